/*
 * Exposes template-setting endpoints under rdp/setting. Most handlers forward JSON bodies to
 * RdpSettingService, while saving model settings and generating result areas go to
 * FunctionManageService. mps reads prodCode, version and template from a string map and builds the
 * lookup model itself. The dictionary endpoints return RdpDict lists; two of them force prod_type
 * to rdp and one passes the client's model through as sent.
 */
package com.almevel.product.rdp.functionmanage.action;

import com.almevel.common.base.BaseAction;
import com.almevel.product.rdp.functionmanage.service.FunctionManageService;
import com.almevel.product.rdp.functionmanage.service.RdpSettingService;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.fastTemp.RdpDict;
import com.almevel.product.rdp.model.template.DetailTableAreaDomain;
import com.almevel.product.rdp.model.template.ReareaDomain;
import com.almevel.product.rdp.model.template.TemplateDomain;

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

@Tag(name = "RdpSettingAction", description = "功能配置管理")
@RestController
@RequestMapping(value = "rdp/setting", method = RequestMethod.POST)
public class RdpSettingAction extends BaseAction {

    /**
     * Handles the template lookup, the upgrade, and the dictionary queries.
     */
    @Autowired
    private RdpSettingService rdpSettingService;
    /**
     * Handles saving model settings and generating area configuration.
     */
    @Autowired
    private FunctionManageService functionManageService;

    /**
     * 获取功能模板配置信息
     * @param params 功能参数
     * @return 功能配置信息
     */
    @PostMapping("/mps")
    @Operation(summary = "获取功能配置信息")
    @ApiResponse(description = "功能配置信息")
    public TemplateDomain mps(@RequestBody Map<String, String> params)
    {
        // version must be a numeric string, because Integer.parseInt throws NumberFormatException
        // for null or text. For example, {prodCode:"F1", version:"2", template:"T"} builds the
        // model (F1, 2, rdp) and asks the service for template T.
        return rdpSettingService.queryFunctionInfoDetailByFno(new RdpFunctionInfoModel(params.get("prodCode"), Integer.parseInt(params.get("version")), "rdp"), params.get("template"));
    }

    /**
     * 保存功能模板配置
     * @param params 功能参数
     */
    @RequestMapping(value = "mpss", method = RequestMethod.POST)
    @Operation(summary = "保存功能模板配置")
    @ApiResponse(description = "功能配置信息")
    public void saveModalTemplate(@RequestBody Map<String, String> params)
    {
        // The string map is passed to the service as received.
        functionManageService.saveModelParamSetting(params);
    }

    /**
     * 功能升级
     * @return 功能升级信息
     */
    @RequestMapping(value = "v2tov3", method = RequestMethod.POST)
    @Operation(summary = "功能升级")
    @ApiResponse(description = "功能升级")
    public List<Map<String, Object>> v2ToV3(){
        // Takes no input and returns the service's list of maps as the response body.
        return rdpSettingService.v2ToV3();
    }

    /**
     * 获取指定字典项
     * @return 字典项列表
     */
    @PostMapping("/dictParams")
    @Operation(summary = "获取指定字典项")
    @ApiResponse(description = "字典项列表")
    public List<RdpDict> dictParams(@RequestBody RdpFunctionInfoModel rdpFunctionInfoModel) {
        // Sets prod_type to rdp before the lookup, replacing any value the client sent.
        rdpFunctionInfoModel.setProd_type("rdp");
        return rdpSettingService.dictParams(rdpFunctionInfoModel);
    }

    /**
     * 获取单逻辑
     * @return 单逻辑列表
     */
    @PostMapping("/dictLogResult")
    @Operation(summary = "获取单逻辑")
    @ApiResponse(description = "单逻辑列表")
    public List<RdpDict> dictLogResult(@RequestBody RdpFunctionInfoModel rdpFunctionInfoModel) {
        // Unlike dictParams and dictResultSetList, prod_type is not set here, so the client's
        // value, or its absence, reaches the service.
        return rdpSettingService.dictLogResult(rdpFunctionInfoModel);
    }

    /**
     * 获取单逻辑
     * @return 单逻辑列表
     */
    @PostMapping("/dictResultSetList")
    @Operation(summary = "获取单逻辑")
    @ApiResponse(description = "单逻辑列表")
    public List<RdpDict> dictResultSetList(@RequestBody RdpFunctionInfoModel rdpFunctionInfoModel) {
        // Same override as dictParams, so result-set options are always looked up for rdp.
        rdpFunctionInfoModel.setProd_type("rdp");
        return rdpSettingService.dictResultSetList(rdpFunctionInfoModel);
    }

    /**
     * 结果集自动生成配置信息
     * @return 结果区域配置信息
     */
    @PostMapping("/genAreaDomain")
    @Operation(summary = "结果集自动生成配置信息")
    @ApiResponse(description = "结果区域配置信息")
    public ReareaDomain genAreaDomain(@RequestBody DetailTableAreaDomain data) {
        // Builds result-area configuration from the posted table-area data and returns it without
        // saving here.
        return functionManageService.genAreaDomain(data);
    }




}
