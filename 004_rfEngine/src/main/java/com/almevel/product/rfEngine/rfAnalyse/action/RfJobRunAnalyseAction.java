/*
 * REST handlers under product/rfEngine/rfAnalyse return rule run results in two families: general
 * results, looked up by whatever the request body carries, and the logged-in user's own test
 * results. In the test family, the body's tester field is always overwritten with the active
 * account before the query runs. Each detail endpoint in a family calls the same detail query and
 * differs only in what it returns. It returns either the whole record for a form view, or its
 * trail list or its parameter list wrapped by genTableData for a grid. As a result, loading a form
 * and its list for one instance runs that query twice.
 */
package com.almevel.product.rfEngine.rfAnalyse.action;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.product.rfEngine.rfAnalyse.model.RfAnalTrail;
import com.almevel.product.rfEngine.rfAnalyse.model.RfJobRunInfo;
import com.almevel.product.rfEngine.rfAnalyse.model.RfParameter;
import com.almevel.product.rfEngine.rfAnalyse.service.RfJobRunAnalyseService;
import com.almevel.product.rfEngine.rfAnalyse.service.RfJobRunTestService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler here maps to POST only.
 */
@Tag(name = "RfJobRunAnalyseAction", description = "规则运行结果")
@RestController
@RequestMapping("product/rfEngine/rfAnalyse")
public class RfJobRunAnalyseAction extends BaseAction {

    /**
     * Runs all result and detail queries, both the general ones and the per-tester ones.
     */
    @Autowired
    private RfJobRunAnalyseService rfJobRunAnalyseService;

    /**
     * Used here only to read an account's test run state.
     */
    @Autowired
    private RfJobRunTestService rfJobRunTestService;

    /**
     * 查询试算结果
     * 
     * @param rfJobRunInfo
     * @return
     */
    @Operation(summary = "规则解析查询列表", description = "规则解析查询列表")
    @ApiResponse(description = "解析查询列表")
    @RequestMapping(value = "getDataList", method = RequestMethod.POST)
    public TableData<RfJobRunInfo> doGetDataList(
            @RequestBody RfJobRunInfo rfJobRunInfo) {

        // The service builds the TableData itself, so this result is not wrapped with genTableData
        // the way the list endpoints below are.
        return rfJobRunAnalyseService.queryJobRunAnaly(rfJobRunInfo);
    }

    /**
     * 试算结果详细内容，基本信息
     * 
     * @param rfJobRunInfo
     * @return
     */
    @Operation(summary = "规则解析查询->详细过程-基本信息", description = "规则解析查询->详细过程-基本信息，参数：instanceid")
    @ApiResponse(description = "基本信息")
    @RequestMapping(value = "getDataDetailForm", method = RequestMethod.POST)
    public RfJobRunInfo doGetDataDetailForm(
            @RequestBody RfJobRunInfo rfJobRunInfo) {

        // Returns the whole detail record, including its nested trail and parameter lists, even
        // though this view shows only the basic fields.
        return rfJobRunAnalyseService
                .queryJobRunAnalyDetail(rfJobRunInfo);
    }

    /**
     * 试算结果详细内容，执行轨迹
     * 
     * @param rfJobRunInfo
     * @return
     */
    @Operation(summary = "规则解析查询->详细过程-执行轨迹", description = "规则解析查询->详细过程-执行轨迹，参数：instanceid")
    @ApiResponse(description = "轨迹信息列表")
    @RequestMapping(value = "getDataDetailList", method = RequestMethod.POST)
    public TableData<RfAnalTrail> doGetDataDetailList(
            @RequestBody RfJobRunInfo rfJobRunInfo) {

        // Runs the full detail query again and keeps only its trail list, which genTableData from
        // BaseAction wraps for grid display.
        return genTableData(rfJobRunAnalyseService
                .queryJobRunAnalyDetail(rfJobRunInfo).getRoutels());
    }

    /**
     * 试算结果输出结果，基本信息
     * 
     * @param rfJobRunInfo
     * @return
     */
    @Operation(summary = "规则解析查询->输出结果-基本信息", description = "规则解析查询->输出结果-基本信息，参数：instanceid")
    @ApiResponse(description = "基本信息")
    @RequestMapping(value = "queryDetailparamForm", method = RequestMethod.POST)
    public RfJobRunInfo doQueryDetailParamForm(
            @RequestBody RfJobRunInfo rfJobRunInfo) {

        // Identical to doGetDataDetailForm, exposed on its own path so the output-result view can
        // load independently.
        return rfJobRunAnalyseService
                .queryJobRunAnalyDetail(rfJobRunInfo);
    }

    /**
     * 试算结果输出结果详细内容，输出结果
     * 
     * @param rfJobRunInfo
     * @return
     */
    @Operation(summary = "规则解析查询->输出结果-输出结果", description = "规则解析查询->输出结果-输出结果，参数：instanceid")
    @ApiResponse(description = "输出结果")
    @RequestMapping(value = "queryDetailparamList", method = RequestMethod.POST)
    public TableData<RfParameter> doQueryDetailParamList(
            @RequestBody RfJobRunInfo rfJobRunInfo) {

        // Same detail query, keeping only the parameter value list.
        return genTableData(rfJobRunAnalyseService
                .queryJobRunAnalyDetail(rfJobRunInfo).getParamvalues());
    }
    
    /**
     * 规则测试信息结果查询
     * @return
     */
    @Operation(summary = "规则测试信息结果查询", description = "规则测试信息结果查询，统计规则的测试结果和测试性能。")
    @ApiResponse(description = "测试结果")
    @RequestMapping(value = "showTestRt", method = RequestMethod.POST)
    public RfParameter doGetTestRt(HttpServletResponse response) {
    	
    	// The account comes from the active user, not from the request, so one user cannot query
    	// another user's test statistics here.
    	String account=ActiveUserService.readActiveUser().getAccount();
    	
        String runst = rfJobRunTestService.queryJobRunState(account);
        // Statistics are fetched only when the state is "1", which initTestRt documents as normal
        // completion. For "0" (running), "2" (abnormal) or null, an empty RfParameter is returned;
        // the constant-first equals also handles null without error.
        if("1".equals(runst)){
        	RfParameter rfParameter = new RfParameter();
        	// The statistics query is keyed only by tester, so it reflects that account's latest
        	// recorded run.
        	rfParameter.setTester(account);
            return  rfJobRunAnalyseService.queryJobRunTestInfo(rfParameter);
        }
        
        return new RfParameter();
    }
    /**
	 * 刷新
	 * @return
	 */
    @Operation(summary = "规则测试信息结果查询->刷新", description = "规则测试信息结果查询->刷新")
    @ApiResponse(description = "运行状态，字符型，0-运行中、1-正常完成、2-异常完成")
    @RequestMapping(value = "initTestRt", method = RequestMethod.POST)
    public String doInitTestRt(HttpServletResponse response) {
    	
    	String account=ActiveUserService.readActiveUser().getAccount();
    	
        String runst = rfJobRunTestService.queryJobRunState(account);
        // Returns the raw state string (0, 1 or 2) without fetching statistics; showTestRt
        // performs that fetch only once the state is "1".
        return runst;
    }
    
    /**
     * 明细查看
     * @param rfJoubRunInfo
     * @return
     */
    @Operation(summary = "规则测试信息结果查询->明细查看", description = "规则测试信息结果查询->明细查看，参数：空")
	@ApiResponse(description = "解析查询列表")
	@RequestMapping(value = "queryTest", method = RequestMethod.POST)
	public TableData<RfJobRunInfo> doQueryTest(@RequestBody RfJobRunInfo rfJoubRunInfo){
		// Overwrites any tester sent in the body, so the listing is limited to the logged-in
		// account's test runs.
		rfJoubRunInfo.setTester(ActiveUserService.readActiveUser().getAccount());
		return rfJobRunAnalyseService.queryJobRunTestPg(rfJoubRunInfo);
	}
    
    /**
     * 试算结果详细内容，基本信息
     * 
     * @param rfJobRunInfo
     * @return
     */
    @Operation(summary = "规则测试信息结果查询->明细查看->详细过程-基本信息", description = "规则测试信息结果查询->明细查看->详细过程-基本信息，参数：instanceid")
    @ApiResponse(description = "基本信息")
    @RequestMapping(value = "getTestDataDetailForm", method = RequestMethod.POST)
    public RfJobRunInfo doGetTestDataDetailForm(
            @RequestBody RfJobRunInfo rfJobRunInfo) {
    	
    	// Same tester override as queryTest; the instanceid from the body selects the record
    	// within that account's runs.
    	rfJobRunInfo.setTester(ActiveUserService.readActiveUser().getAccount());

        return rfJobRunAnalyseService
                .queryJobRunTestDetail(rfJobRunInfo);
    }

    /**
     * 试算结果详细内容，执行轨迹
     * 
     * @param rfJobRunInfo
     * @return
     */
    @Operation(summary = "规则测试信息结果查询->明细查看->详细过程-执行轨迹", description = "规则测试信息结果查询->明细查看->详细过程-执行轨迹，参数：instanceid")
    @ApiResponse(description = "轨迹信息列表")
    @RequestMapping(value = "getTestDataDetailList", method = RequestMethod.POST)
    public TableData<RfAnalTrail> doGetTestDataDetailList(
            @RequestBody RfJobRunInfo rfJobRunInfo) {
    	
    	rfJobRunInfo.setTester(ActiveUserService.readActiveUser().getAccount());

        // Keeps only the trail list from the per-tester detail query.
        return genTableData(rfJobRunAnalyseService
                .queryJobRunTestDetail(rfJobRunInfo).getRoutels());
    }

    /**
     * 试算结果输出结果，基本信息
     * 
     * @param rfJobRunInfo
     * @return
     */
    @Operation(summary = "规则测试信息结果查询->明细查看->输出结果-基本信息", description = "规则测试信息结果查询->明细查看->输出结果-基本信息，参数：instanceid")
    @ApiResponse(description = "基本信息")
    @RequestMapping(value = "queryTestDetailparamForm", method = RequestMethod.POST)
    public RfJobRunInfo doQueryTestDetailParamForm(
            @RequestBody RfJobRunInfo rfJobRunInfo) {
    	
    	// Identical to doGetTestDataDetailForm, on its own path for the output-result view.
    	rfJobRunInfo.setTester(ActiveUserService.readActiveUser().getAccount());

        return rfJobRunAnalyseService
                .queryJobRunTestDetail(rfJobRunInfo);
    }

    /**
     * 试算结果输出结果详细内容，输出结果
     * 
     * @param rfJobRunInfo
     * @return
     */
    @Operation(summary = "规则测试信息结果查询->明细查看->输出结果-输出结果", description = "规则测试信息结果查询->明细查看->输出结果-输出结果，参数：instanceid")
    @ApiResponse(description = "输出结果列表")
    @RequestMapping(value = "queryTestDetailparamList", method = RequestMethod.POST)
    public TableData<RfParameter> doQueryTestDetailParamList(
            @RequestBody RfJobRunInfo rfJobRunInfo) {
    	
    	rfJobRunInfo.setTester(ActiveUserService.readActiveUser().getAccount());

        // Keeps only the parameter value list from the per-tester detail query.
        return genTableData(rfJobRunAnalyseService
                .queryJobRunTestDetail(rfJobRunInfo).getParamvalues());
    }
}
