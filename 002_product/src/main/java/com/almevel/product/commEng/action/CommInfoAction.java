/*
 * Exposes the endpoints for maintaining communication configurations, all of them POST under the
 * class-level mapping. A configuration has a main record, a protocol template structure, and send
 * and receive message-head lists. Each handler hands off to the injected CommInfoService. Lookups
 * keyed by commCode and rtversion take them as plain request parameters, while the query, save and
 * uniqueness checks read a JSON body. A save submits all four parts in one form so the service
 * receives them together, after the handler stamps the current user onto the main record.
 */
package com.almevel.product.commEng.action;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.product.commEng.model.CommInfoForm;
import com.almevel.product.commEng.model.Method;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.model.RtCommHeadDataConfModel;
import com.almevel.product.commEng.model.RtCommModelConfModel;
import com.almevel.product.commEng.service.CommInfoService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "CommInfoAction", description = "通讯信息配置")
@RestController
@RequestMapping(value="/product/commEng/commInfo" ,method= RequestMethod.POST)
public class CommInfoAction extends BaseAction {

    /**
     * Injected service that performs every lookup, check and save; the handlers add nothing beyond
     * small field adjustments.
     */
    @Autowired
    private CommInfoService commInfoService;


    /**
     * 查询通讯信息
     * @param rtCommConfModel
     * @param response
     */
    @RequestMapping("/queryCommInfo")
    @SysLog(funcName = "查询通讯配置信息")
    public void doQueryCommInfo(@RequestBody RtCommConfModel rtCommConfModel, HttpServletResponse response) {
        // This handler writes the page result through the inherited sendData helper instead of
        // returning it, so its output format is whatever BaseAction produces.
        sendData(response,commInfoService.queryPage(rtCommConfModel));
    }

    @Operation(summary = "查询详细通讯配置信息", description="查询详细通讯配置信息")
    @ApiResponse(description="通讯配置信息")
    @RequestMapping("/detailCommConf")
    public RtCommConfModel doQueryDetailCommConf(@RequestBody RtCommConfModel rtCommConfModel,HttpServletResponse response){
        RtCommConfModel ccf = commInfoService.selectCommConf(rtCommConfModel);
        return ccf;
    }

    @Operation(summary = "查询协议模板结构信息配置", description="参数commCode 通讯代码,rtversion 版本号")
    @ApiResponse(description="协议模板结构信息配置")
    @RequestMapping("/detailCommModelConf")
    public RtCommModelConfModel doQueryDetailConf(String commCode,Integer rtversion,HttpServletResponse response){
        // commCode and rtversion carry no binding annotation, so Spring fills them from request
        // parameters rather than a JSON body; a missing rtversion binds as null.
        RtCommModelConfModel scf = commInfoService.selectCommConf(commCode,rtversion);
        return scf;
    }

    @Operation(summary = "查询发送的报文头数据配置", description="参数commCode 通讯代码,rtversion 版本号")
    @ApiResponse(description="发送的报文头数据配置")
    @RequestMapping("/detailSendHeadDataConf")
    public TableData<RtCommHeadDataConfModel> doQueryDetailSendHeadDataConf(String commCode,Integer rtversion,HttpServletResponse response){
        List<RtCommHeadDataConfModel> sendList = commInfoService.selectSendSoapHeadDataConf(commCode,rtversion);
        // The list is wrapped by the inherited genTableData helper, whereas ReceiveHeadConf and
        // SendHeadConf return the bare list.
        return genTableData(sendList);
    }


    @Operation(summary = "查询接收的报文头数据配置", description="参数commCode 通讯代码,rtversion 版本号")
    @ApiResponse(description="接收的报文头数据配置")
    @RequestMapping("/detailReceiveHeadDataConf")
    public TableData<RtCommHeadDataConfModel> doQueryDetailReceiveHeadDataConf(String commCode,Integer rtversion,HttpServletResponse response){
        List<RtCommHeadDataConfModel> receiveList = commInfoService.selectReceiveSoapHeadDataConf(commCode,rtversion);
        return genTableData(receiveList);
    }


    @Operation(summary = "通讯配置信息维护", description="通讯配置信息维护")
    @RequestMapping("/commSave")
    public void saveComm(@RequestBody CommInfoForm commInfoForm, HttpServletRequest request, HttpServletResponse response){
        // The modifier account and department are overwritten from the logged-in user, so
        // client-sent values for these fields are discarded; getCcf() must be non-null or this
        // line throws NullPointerException.
        commInfoForm.getCcf().setRec_modifyid(ActiveUserService.readActiveUser().getAccount());
        commInfoForm.getCcf().setProd_dept(ActiveUserService.readActiveUser().getOrgCode());
        // scf and both head lists are forwarded exactly as received, including null, so the
        // service alone decides how a missing part is treated.
        commInfoService.saveAllCommInfo(commInfoForm.getCcf(),commInfoForm.getScf(),commInfoForm.getSendList(),commInfoForm.getReceiveList());
    }

    @Operation(summary = "查询获取参数所有方法", description="查询获取参数所有方法")
    @ApiResponse(description="查询获取参数所有方法")
    @RequestMapping("/queryMethodAll")
    public List<Method> doQueryMethodAll(HttpServletResponse response){
        return commInfoService.selectMethodAll();
    }

    @Operation(summary = "通讯代码唯一性校验", description="rtCommConfModel 通讯配置")
    @ApiResponse(description="返回代码已存在或true")
    @RequestMapping("/isNotExist")
    public String isNotExist(@RequestBody RtCommConfModel rtCommConfModel,HttpServletResponse response){
        // The body carries the version as prod_version; it is copied into rtversion before the
        // call, so the check runs against that version and not any rtversion the client sent.
        rtCommConfModel.setRtversion(rtCommConfModel.getProd_version());
        return commInfoService.isNotExist(rtCommConfModel);
    }

    @RequestMapping("/ReceiveHeadConf")
    @SysLog(funcName = "交易测试-查询接收报文头参数配置")
    public List<RtCommHeadDataConfModel> ReceiveHeadConf(String commCode,Integer rtversion,HttpServletResponse response){
        // Shares HeadConf with SendHeadConf, and the only difference is the flag, "1" here and "0"
        // there, which picks the head list returned.
        List<RtCommHeadDataConfModel> receiveList = commInfoService.HeadConf(commCode,rtversion,"1");
        return receiveList;
    }

    @RequestMapping("/SendHeadConf")
    @SysLog(funcName = "交易测试-查询发送报文头参数配置")
    public List<RtCommHeadDataConfModel> SendHeadConf(String commCode,Integer rtversion,HttpServletResponse response){
        List<RtCommHeadDataConfModel> receiveList = commInfoService.HeadConf(commCode,rtversion,"0");
        return receiveList;
    }

    @Operation(summary = "监听端口号唯一性校验", description="rtCommConfModel 通讯配置")
    @ApiResponse(description="false或true")
    @RequestMapping("/isNotExistPort")
    public boolean isNotExistPort(@RequestBody RtCommConfModel rtCommConfModel, HttpServletResponse response){
        // The service's boolean is returned as the response body with no further handling.
        return commInfoService.isNotExistPort(rtCommConfModel);
    }

    @RequestMapping("/cdataChkcode")
    public List<DictContent> dodataChkcode(String condition, HttpServletResponse response){
        // condition is a plain request parameter passed unchanged to the dictionary lookup, and it
        // is null when absent.
        return commInfoService.getdataChkcodeDict(condition);
    }
}
