/*
 * REST handlers under product/rfEngine/rfJobRunTest prepare and start rule tests: a version
 * lookup, init data for single and simulated tests, an Excel template download, and two run entry
 * points. Each run copies request data and the active account onto a new RfJobRunTestThread, hands
 * it the service, and calls run() directly. That call executes synchronously on the request
 * thread, so the HTTP call returns only after the test finishes. The type string in the form
 * selects which parameters reach the thread.
 */
package com.almevel.product.rfEngine.rfAnalyse.action;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rfEngine.rfAnalyse.model.RfJobRunTestForm;
import com.almevel.product.rfEngine.rfAnalyse.model.RfParameter;
import com.almevel.product.rfEngine.rfAnalyse.model.RfTestInitData;
import com.almevel.product.rfEngine.rfAnalyse.service.RfJobRunTestService;
import com.almevel.product.rfEngine.rfAnalyse.util.RfJobRunTestThread;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Tag(name = "RfJobRunTestAction", description = "规则测试运行")
@RestController
@RequestMapping("product/rfEngine/rfJobRunTest")
public class RfJobRunTestAction extends BaseAction {

    @Autowired
    private RfJobRunTestService rfJobRunTestService;
    /**
     * Same property that gates FlinkDataSourceConfig; an empty value disables flink-backed test
     * runs.
     */
    @Value("${flink.server.ip}")
    private String serverIp;

    /**
     * 查询规则版本
     * 
     * @param response
     * @param pd
     * @return
     */
    @Operation(summary = "查询指定状态的规则版本", description = "获取规则基本信息，参数：prod_type、prod_code、state")
    @ApiResponse(description = "指定状态的规则版本")
    @RequestMapping(value = "queryVersion", method = RequestMethod.POST)
    public int queryVersion(HttpServletResponse response,
            @RequestBody ProductDefineModel pd) {

        String prod_type = pd.getProd_type();
        String prod_code = pd.getProd_code();
        String state = pd.getState();
        // Resolves the version number that matches the given type, code and state.
        int version = ProductUtil.queryVersion(prod_type, prod_code, state);

        return version;
    }

    /**
     * 规则测试页面单测试数据初始化
     * 
     * @param response
     * @param pd
     * @return
     */
    @Operation(summary = "单测试数据初始化", description = "单测试页面数据初始化，参数：prod_code、prod_version、state")
    @ApiResponse(description = "单测试数据初始化")
    @RequestMapping(value = "singleInit", method = RequestMethod.POST)
    public RfTestInitData doSingleTest(HttpServletResponse response,
            @RequestBody ProductDefineModel pd) {

        // Maps the product fields onto the rule parameter: prod_code becomes systemcode and
        // prod_version becomes version.
        RfParameter rfParameter = new RfParameter();
        rfParameter.setVersion(pd.getProd_version());
        rfParameter.setSystemcode(pd.getProd_code());
        rfParameter.setState(pd.getState());
        
        // Only the parameter list is filled into RfTestInitData here; every other field stays at
        // its default.
        List<RfParameter> data = rfJobRunTestService
                .queryJobRunTestparam(rfParameter);
        
        RfTestInitData rs = new RfTestInitData();
        rs.setData(data);
        
        return rs;
    }

    /**
     * 规则测试页面模拟测试数据初始化
     * 
     * @param response
     * @param pd
     * @return
     */
    @Operation(summary = "模拟测试数据初始化", description = "模拟测试数据初始化，参数：prod_code、prod_version、state")
    @ApiResponse(description = "单测试数据初始化")
    @RequestMapping(value = "simulateInit", method = RequestMethod.POST)
    public RfTestInitData simulateInit(HttpServletResponse response,
            @RequestBody ProductDefineModel pd) {
        String systemcode = pd.getProd_code();
        int version = pd.getProd_version();
        String state = pd.getState();

        RfParameter rfParameter = new RfParameter();
        rfParameter.setVersion(version);
        rfParameter.setSystemcode(systemcode);
        rfParameter.setState(state);

        // Unlike singleInit, the service builds the whole RfTestInitData for the simulated test.
        RfTestInitData rs = rfJobRunTestService
                .queryJobRunTest(rfParameter);
        
        return rs;
    }

    /**
     * 外部数据导入测试模板下载
     * 
     * @param response
     * @param pd
     */
    @Operation(summary = "外部数据导入测试模板下载", description = "外部数据导入测试模板下载，参数：prod_code、prod_version")
    @RequestMapping(value = "exportExcel", method = RequestMethod.POST)
    public void doExportExcel(HttpServletResponse response,
            @RequestBody ProductDefineModel pd) {

        // State is not set, so the template depends only on code and version.
        RfParameter rfParameter = new RfParameter();
        rfParameter.setVersion(pd.getProd_version());
        rfParameter.setSystemcode(pd.getProd_code());

        // The service writes the workbook straight into the response; nothing is returned through
        // Spring.
        rfJobRunTestService.createExcel(response, rfParameter);
    }

    /**
     * 单测试运行
     * 
     * @param response
     * @param fm
     * @throws IOException
     */
    @Operation(summary = "单测试/模拟测试运行", description = "单测试/模拟测试运行，参数：systemcode、version、state、type、simcnt、paramls")
    @RequestMapping(value = "toTest", method = RequestMethod.POST)
    public void singletoTest(HttpServletResponse response,
            @RequestBody RfJobRunTestForm fm) throws IOException {

        // Only the flinkTest type needs flink; every other type runs even when serverIp is empty.
        if(fm.getType().equals("flinkTest")&&serverIp.isEmpty()){
            throw new BusinessException("尚未开启flink，请联系系统管理员修改配置");
        }

        // Created with new, so it is not a Spring bean; anything it needs, including the service,
        // must be set explicitly before run().
        RfJobRunTestThread rfTestThread = new RfJobRunTestThread();
        rfTestThread.setRequest(RequestFilter.getServletRequest());
        rfTestThread.setVersion(fm.getVersion());
        rfTestThread.setSystemcode(fm.getSystemcode());
        rfTestThread.setState(fm.getState());
        // The user id comes from the active session, never from the form.
        rfTestThread.setUserid(ActiveUserService.readActiveUser().getAccount());

        // Both simulatetoTest and flinkTest repeat the run simcnt times through the cycle count.
        // Every other type gets only the parameter list.
        if(fm.getType().equals("simulatetoTest")||fm.getType().equals("flinkTest")) {
            rfTestThread.setParamls(fm.getParamls());
            rfTestThread.setCyclecnt(fm.getSimcnt());
        }
        else{
            rfTestThread.setParamls(fm.getParamls());
        }

        // 用于标记不同类型测试的标志
        rfTestThread.setTestType(fm.getType());      

        rfTestThread.setRfjobruntestservice(rfJobRunTestService);
        // run() is called directly, so the test executes synchronously here, and any exception it
        // throws reaches the caller.
        rfTestThread.run();

    }

    /**
     * Excel导入测试运行
     * 
     * @param response
     * @param imfile
     * @param systemcode
     * @param version
     * @throws Exception
     */
    @Operation(summary = "Excel导入测试运行", description = "Excel导入测试运行，参数：imfile、systemcode、version")
    @RequestMapping(value = "/toTestExcel")
    public void toTestExcel(HttpServletResponse response,
            @RequestParam("imfile") MultipartFile[] imfile,
            String systemcode, Integer version) throws Exception {
        // Multipart upload, so systemcode and version arrive as request parameters rather than a
        // JSON body. No state is set for this path.
        RfJobRunTestThread rfTestThread = new RfJobRunTestThread();
        rfTestThread.setRequest(RequestFilter.getServletRequest());
        rfTestThread.setVersion(version);
        rfTestThread.setSystemcode(systemcode);
        rfTestThread.setUserid(ActiveUserService.readActiveUser().getAccount());

        // Only the first uploaded file is read; any additional files are ignored.
        rfTestThread.setInputStream(imfile[0].getInputStream());

        // The test type is fixed for this path, and no flink check applies.
        rfTestThread.setTestType("exceltoTest");   

        rfTestThread.setRfjobruntestservice(rfJobRunTestService);
        // Runs synchronously on the request thread, like singletoTest.
        rfTestThread.run();
    }
}
