/*
 * MyBatis mapper for rule-flow definitions and their parameters, called by RfAnalyticService.
 */
package com.almevel.product.rfEngine.rfManage.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RfAnalyticMapper extends BaseMapper<RfSystemDefine> {

    /**
     * Returns the released definitions that RfAnalyticService parses and caches at application
     * start.
     */
    List<RfSystemDefine> selectReleaseRuleflow();

    /**
     * Takes a system code and version; the service calls the ForCommEng variant instead for codes
     * starting with RT-.
     */
    RfSystemDefine selectSimpleruleflow(@Param("systemcode")String systemcode, @Param("version")int version);

    RfSystemDefine selectSimpleruleflowForCommEng(@Param("systemcode")String systemcode, @Param("version")int version);

    /**
     * 单独查询modelinfo数据
     */
    RfSystemDefine selectModeltype(RfSystemDefine data);

    List<RfParameter> selectRfParameter(RfSystemDefine define);
}
