/*
 * REST endpoints under product/rfEngine/rfDefine for editing a rule identified by prod_code and
 * prod_version. They read its definition and parameters, save it, load and save its graph XML,
 * list the components for the graph editor, run or debug the graph, and look up the version in
 * modifying state. Most handlers pass request fields to RfSystemDefineService. save first stamps
 * the active user's account and organisation code, fetchGraph streams output straight into the
 * response, and queryVersion goes through ProductUtil. saveGraphBeforeValite is the check meant to
 * run before saveGraph, but saveGraph here does not call it itself.
 */
package com.almevel.product.rfEngine.rfDefine.action;

import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rfEngine.rfAnalyse.model.RfJobRunTestForm;
import com.almevel.product.rfEngine.rfDefine.model.RfDetailAndParamList;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;
import com.almevel.product.rfEngine.rfDefine.service.RfSystemDefineService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "RfSystemDefineAction", description = "规则信息")
@RestController
@RequestMapping(value = "product/rfEngine/rfDefine")
public class RfSystemDefineAction extends BaseAction {
    @Autowired
    private RfSystemDefineService rfSystemDefineService;

    @Operation(summary = "获取规则基本信息", description = "获取规则基本信息，参数：prod_code、prod_version")
    @ApiResponse(description = "规则基本信息")
    @RequestMapping(value = "doGetDetail", method = RequestMethod.POST)
    public RfSystemDefine doGetDetail(@RequestBody RfSystemDefine rfSystemDefine) {
        // The whole body is passed to the service as the lookup criteria.
        return rfSystemDefineService.selectRfSystemdefine(rfSystemDefine);
    }

    @Operation(summary = "获取规则参数信息", description = "获取规则参数信息，参数：prod_code、prod_version")
    @ApiResponse(description = "规则参数信息")
    @RequestMapping(value = "getRfParameters", method = RequestMethod.POST)
    public List<RfParameter> getRfParameters(@RequestBody RfSystemDefine rfSystemDefine) {
        // Only prod_code and prod_version are read from the body.
        return rfSystemDefineService.selectRfParameter(rfSystemDefine.getProd_code(), rfSystemDefine.getProd_version());
    }

    @Operation(summary = "保存规则信息", description = "保存规则信息")
    @RequestMapping(value = "save", method = RequestMethod.POST)
    public void doSaveRfSystemDefine(@RequestBody RfDetailAndParamList detailAndList) {
        // Any operatorid sent by the client is overwritten with the logged-in user's account, so
        // the stored operator always comes from the session.
        detailAndList.getRfSystemDefine().setOperatorid(ActiveUserService.readActiveUser().getAccount());
        // The department is taken from the active user's organisation code and set on the same
        // RfSystemDefine before the service receives the detail and its parameter list together.
        detailAndList.getRfSystemDefine().setProd_dept(ActiveUserService.readActiveUser().getOrgCode());
        rfSystemDefineService.saveRfSystemDefine(detailAndList);
    }

    @Operation(summary = "获取规则图配置", description = "获取规则图配置，打开规则图时调用，参数：prod_code、prod_version")
    @RequestMapping("fetchGraph")
    public void doFetchGraph(HttpServletResponse response, String prod_code, int prod_version) throws IOException {
        // The service writes the graph directly to the servlet output stream, which is why the
        // handler returns nothing.
        rfSystemDefineService.fetchGraph(prod_code, prod_version, response.getOutputStream());
    }

    @Operation(summary = "保存规则图前的构件检查", description = "保存规则图前的构件检查，参数：systemcode、version、xml")
    @ApiResponse(description = "_success为检查标识，true-检查通过，false-检查不通过；resultStr为检查不通过的提示信息；")
    @RequestMapping(value = "saveGraphBeforeValite", method = RequestMethod.POST)
    public Map<String, Object> saveGraphBeforeValite(@RequestBody RfSystemDefine param) {
        // The service takes the XML first, then the code and the version. This differs from the
        // order of the other calls in this class.
        return rfSystemDefineService.saveGraphBeforeValite(param.getXml(), param.getProd_code(), param.getProd_version());
    }

    @Operation(summary = "保存规则图信息", description = "保存规则图信息，参数：systemcode、version、xml")
    @RequestMapping(value = "saveGraph", method = RequestMethod.POST)
    public void doSaveGraph(@RequestBody RfSystemDefine param, HttpServletResponse response) {
        rfSystemDefineService.saveGraph(param.getXml(), param.getProd_code(), param.getProd_version());
    }

    @Operation(summary = "交易调用规则处理", description = "交易调用规则处理，参数：prod_code、prod_version")
    @ApiResponse(description = "处理结果，0或异常，表示失败；否则，表示成功")
    @RequestMapping(value = "realtimetrading", method = RequestMethod.POST)
    public int doRealTimeTrading(HttpServletResponse response, @RequestBody RfSystemDefine rfSystemDefine) {
        // The service's int is returned without being translated, so the caller has to treat 0 as
        // failure itself.
        return rfSystemDefineService.updatertsystem(rfSystemDefine);
    }

    @Operation(summary = "获取构件列表", description = "获取构件列表，参数：prod_code、prod_version")
    @ApiResponse(description = "用于规则图中左侧构件树，两层结果，第1层为构件分类，第2层为构件名称")
    @RequestMapping(value = "fetchGraphList", method = RequestMethod.POST)
    public List<DictTree> dofetchGraphList(HttpServletResponse response, @RequestBody RfSystemDefine param) {
        // Only prod_code and prod_version are used to build the two-level component tree.
        return rfSystemDefineService.fetchGraphList(param.getProd_code(), param.getProd_version());
    }

    @Operation(summary = "直接运行/断点调试规则图", description = "直接运行/断点调试规则图，参数：")
    @ApiResponse(description = "解析的Map结果，直接运行时，为当前规则运行的输出结果，key为当前规则的输出参数；断点调试时，为当前断点构件的输出结果，key为debugData；")
    @RequestMapping(value = "runGraph")
    public Map<String, Object> doRunGraph(@RequestBody RfJobRunTestForm fmForm, HttpServletResponse response) {
        // The same form serves both a plain run and a breakpoint run. Choosing between them and
        // deciding the keys of the returned map are left to the service.
        Map<String, Object> context = rfSystemDefineService.doRunGraph(fmForm);
        return context;
    }

    @Operation(summary = "设置debug节点", description = "设置debug节点，参数：节点id")
    @ApiResponse(description = "debug操作，返回Map，key为cellId，将节点ID储存起来，用来控制debug，注意，如果此节点已经设置debug了，则此次操作是取消debug")
    @RequestMapping(value = "setBreakpoint")
    public Map<String, Object> setBreakpoint(String cellId, HttpServletResponse response) {
        // Nothing is stored or toggled here. A new map containing only the given cellId is
        // returned, so a missing parameter comes back as a null value under that key.
        Map<String, Object> context = new HashMap<>();
        context.put("cellId", cellId);
        return context;
    }

    @Operation(summary = "查询规则版本，修改中状态为主", description = "查询规则版本，修改中状态为主，参数：prod_type、systemcode")
    @ApiResponse(description = "修改中状态为主的规则版本")
    @RequestMapping(value = "queryVersion", method = RequestMethod.POST)
    public int queryVersion(HttpServletResponse response, @RequestBody RfSystemDefine param) {
        // The rule code is passed to ProductUtil together with the fixed state "modifying", so
        // this only ever looks up the version that is being modified.
        int version = ProductUtil.queryVersion(param.getProd_type(), param.getProd_code(), "modifying");
        return version;
    }
}
