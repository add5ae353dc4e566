/*
 * Declares the persistence calls behind rule testing: loading parameter definitions, saving a run
 * record and its analysis detail, and reading dictionary entries and a run state. It extends
 * BaseMapper without a type argument.
 */
package com.almevel.product.rfEngine.rfAnalyse.mapper;

import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.base.BaseMapper;
import com.almevel.product.rfEngine.rfAnalyse.model.RfJobRunInfo;
import com.almevel.product.rfEngine.rfAnalyse.model.RfParameter;

import java.util.List;

/**
 *  * @ClassName: RfJobRunTestMapper
 *  * @Description: 规则调度管理模拟测试信息mapper接口
 *  
 */

public interface RfJobRunTestMapper extends BaseMapper{


    List<RfParameter> queryJobRunTestparam(RfParameter para);

    void insertJobRunInfo(RfJobRunInfo info);

    void insertJobRunAnalyticInfo(RfJobRunInfo info);

    List<DictTree> queryJobRunNounls();

    String queryJobRunState(String queryField);

}
