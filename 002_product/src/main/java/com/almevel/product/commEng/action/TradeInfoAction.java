/*
 * Exposes HTTP endpoints for maintaining and testing trade configurations, and for reading
 * communication configuration. Most handlers pass their bound request data straight to
 * TradeInfoService or CommInfoService. Results leave in one of three ways: written to the response
 * through the inherited sendData, returned as the response body (raw or wrapped by genTableData),
 * or merged into a context map and handed to forword with a view path. Only the save,
 * version-check and trade-message handlers change or add to the request data before delegating.
 */
package com.almevel.product.commEng.action;

import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.product.commEng.model.CommAndTradeInfo;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.model.RtTradeBaseConfModel;
import com.almevel.product.commEng.model.RtTradeDataConfModel;
import com.almevel.product.commEng.model.TradeInfoForm;
import com.almevel.product.commEng.service.CommInfoService;
import com.almevel.product.commEng.service.TradeInfoService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

/**
 * The class-level mapping fixes the HTTP method to POST. None of the method-level mappings names a
 * method, so every endpoint under product/commEng/tradeInfo accepts POST only.
 */
@Tag(name = "TradeInfoAction", description = "交易信息详细配置")
@RestController
@RequestMapping(value = "product/commEng/tradeInfo", method = RequestMethod.POST)
public class TradeInfoAction extends BaseAction {

    @Autowired
    private TradeInfoService tradeInfoService;

    @Autowired
    private CommInfoService commInfoService;

    @RequestMapping("/queryTradeInfo")
    @SysLog(funcName = "查询交易配置信息")
    public void doQueryTradeInfo(RtTradeBaseConfModel rtTradeBaseConf, HttpServletResponse response) {
        // The page result is not returned from the method. It goes through sendData, which is
        // handed the servlet response.
        sendData(response, tradeInfoService.queryPage(rtTradeBaseConf));
    }

    @Operation(summary = "详细交易配置信息", description = "rtTradeBaseConf 交易配置基本信息")
    @ApiResponse(description = "交易配置信息")
    @RequestMapping("/detailTradeConf")
    public RtTradeBaseConfModel doQueryDetailTradeConf(@RequestBody RtTradeBaseConfModel rtTradeBaseConf, HttpServletResponse response) {
        // Because the class is a RestController, the returned model is serialized as the response
        // body. The response parameter is not used here.
        RtTradeBaseConfModel tbf = tradeInfoService.selectTradeDataConf(rtTradeBaseConf);
        return tbf;
    }

    @Operation(summary = "查询发送报文体配置", description = "参数 tradeCode 交易码、rtversion 版本号")
    @ApiResponse(description = "发送报文体配置")
    @RequestMapping("/detailSendTradeDataConf")
    public TableData<RtTradeDataConfModel> doQueryDetailSendHeadDataConf(String tradeCode, Integer rtversion, HttpServletResponse response) {
        List<RtTradeDataConfModel> sendList = tradeInfoService.selectSendTradeDataConf(tradeCode, rtversion);
        // genTableData wraps the plain list in a TableData for the grid-style response. The
        // receive-side endpoint below follows the same path with the receive query.
        return genTableData(sendList);
    }

    @Operation(summary = "查询接收报文体配置", description = "参数 tradeCode 交易码、rtversion 版本号")
    @ApiResponse(description = "接收报文体配置")
    @RequestMapping("/detailReceiveTradeDataConf")
    public TableData<RtTradeDataConfModel> doQueryDetailReceiveHeadDataConf(String tradeCode, Integer rtversion, HttpServletResponse response) {
        List<RtTradeDataConfModel> receiveList = tradeInfoService.selectReceiveTradeDataConf(tradeCode, rtversion);
        return genTableData(receiveList);
    }

    @Operation(summary = "交易配置信息维护", description = "tradeInfoForm")
    @RequestMapping("/tradeSave")
    public void saveTrade(@RequestBody TradeInfoForm tradeInfoForm, HttpServletRequest request, HttpServletResponse response) {
        // The account and org code come from the current session user and overwrite whatever the
        // client sent in tbc. These two setters must run before saveTrade so the stored record
        // carries the server-side identity.
        tradeInfoForm.getTbc().setRec_modifyid(ActiveUserService.readActiveUser().getAccount());
        tradeInfoForm.getTbc().setProd_dept(ActiveUserService.readActiveUser().getOrgCode());
        // editType is passed through unchanged, and the service alone decides how the send and
        // receive lists are applied.
        tradeInfoService.saveTrade(tradeInfoForm.getTbc(), tradeInfoForm.getSendList(), tradeInfoForm.getReceiveList(), tradeInfoForm.getEditType());
    }

    @RequestMapping("/tradeMessage")
    public ModelAndView addTradeMessage(@RequestBody RtTradeBaseConfModel rtTradeBaseConf) {
        // The view's keys differ from the model's fields. For example, prod_code becomes
        // tradeCode, type becomes editType, and prod_version becomes rtversion, so templates must
        // use these keys.
        Map<String, Object> context = new HashMap<>();
        context.put("tradeCode", rtTradeBaseConf.getProd_code());
        context.put("editType", rtTradeBaseConf.getType());
        context.put("prod_type", rtTradeBaseConf.getProd_type());
        context.put("sup_type", rtTradeBaseConf.getSup_type());
        context.put("sup_code", rtTradeBaseConf.getSup_code());
        context.put("rtversion", rtTradeBaseConf.getProd_version());
        context.put("visiblerange", rtTradeBaseConf.getVisiblerange());
        // operatorid is taken from the session user, not from the request body.
        context.put("operatorid", ActiveUserService.readActiveUser().getAccount());  //获取操作员工号
        return forword("product/commEng/tradeMessage", context);
    }

    @Operation(summary = "交易码唯一性校验", description = "交易码唯一性校验")
    @ApiResponse(description = "返回代码已存在或true")
    @RequestMapping("/isNotExistTrade")
    public String isNotExistTradeCode(@RequestBody RtTradeBaseConfModel rtTradeBaseConf, HttpServletResponse response) {
        // prod_version is copied into rtversion before the check. The service then receives the
        // version in both fields.
        rtTradeBaseConf.setRtversion(rtTradeBaseConf.getProd_version());
        return tradeInfoService.isNotExist(rtTradeBaseConf);
    }

    @RequestMapping("/isSave")
    @SysLog(funcName = "判断当前版本的交易配置是否已经保存")
    public void isSave(@RequestBody RtTradeBaseConfModel rtTradeBaseConf, HttpServletResponse response) {
        sendData(response, tradeInfoService.isSave(rtTradeBaseConf));
    }

    //交易测试页面
    @RequestMapping("/tradeTest")
    public ModelAndView tradeTest(@RequestBody RtTradeBaseConfModel rtTradeBaseConf, HttpServletResponse response) {
        // 查询交易基本表信息
        RtTradeBaseConfModel rtTrade = tradeInfoService.queryRtTradeBaseConfModel(rtTradeBaseConf);
        // The base record looked up by the service, which may be null if nothing matched, is the
        // only entry the test view receives.
        Map<String, Object> context = new HashMap<>();
        context.put("rtTrade", rtTrade);
        return forword("product/commEng/tradeTest", context);
    }

    @RequestMapping("/executeTest")
    @SysLog(funcName = "执行交易测试")
    public void executeTest(@RequestBody CommAndTradeInfo commAndTradeInfo, HttpServletRequest request, HttpServletResponse response) {
        // The raw request and response are both handed to the service along with the test input.
        // Whatever the service returns is then written out with sendData.
        sendData(response, tradeInfoService.executeTest(commAndTradeInfo, request, response));
    }

    //查询发布版通讯信息
    @RequestMapping("/queryComm")
    @SysLog(funcName = "查询发布版通讯信息")
    public void queryComm(HttpServletRequest request, HttpServletResponse response) {
        // Takes no input, so the same communication list is sent for every caller.
        List<RtCommConfModel> list = commInfoService.queryComm();
        sendData(response, list);
    }

    @RequestMapping("/ReceiveDataConf")
    @SysLog(funcName = "交易测试-查询接收报文体参数配置")
    public void ReceiveDataConf(String tradeCode, Integer rtversion, HttpServletResponse response) {
        // The only difference from sendDataConf is the literal flag passed to DataConf: "1" here
        // and "0" there. The flag therefore selects which side's body parameters come back.
        List<RtTradeDataConfModel> receiveList = tradeInfoService.DataConf(tradeCode, rtversion, "1");
        sendData(response, receiveList);
    }

    @RequestMapping("/sendDataConf")
    @SysLog(funcName = "交易测试-查询发送报文体参数配置")
    public void sendDataConf(String tradeCode, Integer rtversion, HttpServletResponse response) {
        List<RtTradeDataConfModel> receiveList = tradeInfoService.DataConf(tradeCode, rtversion, "0");
        sendData(response, receiveList);
    }

    @RequestMapping("/setParamValue")
    public ModelAndView doSetParamValue(String dGridName) {
        Map<String, Object> context = new HashMap<>();
        // dGridName is passed to the view untouched, and a null value is stored as null.
        context.put("dGridName", dGridName);
        return forword("product/commEng/setParamValue", context);
    }

    // 导出交易报文体
    @Operation(summary = "导出交易体信息", description = "rtTradeDataConfModel")
    @RequestMapping ("importtreadExcelModel")
    public void importtreadExcelModel(@RequestBody RtTradeDataConfModel rtTradeDataConfModel,
                                  HttpServletResponse response) {
        // The servlet response is handed to the service and this method returns nothing, so any
        // export output is produced inside the service.
        tradeInfoService.importtreadExcelModel(response, rtTradeDataConfModel);
    }


    @RequestMapping("/tdataChkcode")
    public void dotdataChkcode(String condition, HttpServletResponse response) {
        // condition goes to the dictionary lookup unchanged, and the result is written out with
        // sendData.
        this.sendData(response, commInfoService.getdataChkcodeDict(condition));
    }

}
