/*
 * Exposes POST endpoints under newrdp/setting that pass request bodies to NewRdpSettingService.
 * One endpoint loads a function's template configuration, one saves an edited template, and one
 * lists single-logic dictionary items.
 */
package com.almevel.product.newrdp.functionmanage.action;

import com.almevel.common.base.BaseAction;
import com.almevel.product.newrdp.functionmanage.service.NewRdpSettingService;
import com.almevel.product.newrdp.model.NewRdpFunctionInfoModel;
import com.almevel.product.newrdp.model.common.SelectItemModel;
import com.almevel.product.newrdp.model.unit.UnitModel;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name="NewRdpSettingAction",description = "功能配置管理")
@RestController
@RequestMapping(value = "newrdp/setting", method = RequestMethod.POST)
public class NewRdpSettingAction extends BaseAction {

    @Autowired
    private NewRdpSettingService newRdpSettingService;

    @PostMapping("/mps")
    @Operation(summary = "获取功能配置信息")
    @ApiResponse(description = "功能配置信息")
    public UnitModel mps(@RequestBody Map<String,String> params){
        // Reads the keys prodCode and version from the body. A missing or non-numeric version
        // makes Integer.parseInt throw NumberFormatException. The product type is fixed to "rdp",
        // and a null result from the service is returned as the response body.
        return newRdpSettingService.queryFunctionInfoDetailByFno(new NewRdpFunctionInfoModel(params.get("prodCode"), Integer.parseInt(params.get("version")),"rdp"));
    }

    @RequestMapping(value = "mpss" ,method = RequestMethod.POST)
    @Operation(summary = "保存功能模板配置")
    @ApiResponse(description = "功能配置信息")
    public void saveModalTemplate(@RequestBody Map<String,String> params){
        // The body is passed through unchanged. The service reads prod_code, prod_version, dftlid
        // and template (a JSON UnitModel), so these key names differ from the prodCode and version
        // keys that mps uses.
        newRdpSettingService.saveModelParamSetting(params);
    }

    @PostMapping("/logicDict")
    @Operation(summary = "获取单逻辑")
    @ApiResponse(description = "单逻辑列表")
    public List<SelectItemModel> logicDict(@RequestBody NewRdpFunctionInfoModel rdpFunctionInfoModel){
        return  newRdpSettingService.logicDict(rdpFunctionInfoModel);
    }
}
