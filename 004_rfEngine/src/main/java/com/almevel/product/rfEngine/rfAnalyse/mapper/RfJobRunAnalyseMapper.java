/*
 * Declares reads of rule run records on top of BaseMapper<RfJobRunInfo>. List queries feed paged
 * views and detail queries return one record, each split into analysis runs and test runs. One
 * further query takes and returns an RfParameter.
 */
package com.almevel.product.rfEngine.rfAnalyse.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.rfEngine.rfAnalyse.model.RfJobRunInfo;
import com.almevel.product.rfEngine.rfAnalyse.model.RfParameter;

import java.util.List;

/**
 *  * @ClassName: RfJobRunAnalyseMapper
 *  * @Description: 规则调度管理运行分析信息mapper接口
 *  
 */
public interface RfJobRunAnalyseMapper extends BaseMapper<RfJobRunInfo>{


    List<RfJobRunInfo> queryJobRunAnalyqueryPage(RfJobRunInfo info);

    RfJobRunInfo queryJobRunAnalyDetail(RfJobRunInfo info);

    RfJobRunInfo queryJobRunTestDetail(RfJobRunInfo info);


    List<RfJobRunInfo> queryJobRunTestqueryPage(RfJobRunInfo info);

    RfParameter queryJobRunTestInfo(RfParameter info);
}
