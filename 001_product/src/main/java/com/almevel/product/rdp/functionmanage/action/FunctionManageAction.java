/*
 * Offers JSON endpoints under product/rdp/functionInfoManage for reading and saving function
 * definitions. Each handler takes a request body, passes it to FunctionManageService, and returns
 * the service result, which Spring serializes because the class is a RestController. getDetail and
 * fetchFunctionInfo both return an RdpFunctionInfoModel but look it up differently.
 */
package com.almevel.product.rdp.functionmanage.action;

import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.product.rdp.functionmanage.service.FunctionManageService;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.RdpFunctionParamModel;
import com.almevel.product.rdp.util.DetailAndList;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能定义
 **/
@Tag(name = "FunctionManageAction", description = "功能定义管理")
@RestController
@RequestMapping(value = "product/rdp/functionInfoManage", method = RequestMethod.POST)
public class FunctionManageAction extends BaseAction
{

    /**
     * Single service behind every endpoint in this controller.
     */
    @Autowired
    private FunctionManageService functionManageService;

    /**
     * 获取功能配置信息
     *
     * @param model
     * @return 功能配置信息
     */
    @RequestMapping(value = "getDetail", method = RequestMethod.POST)
    @Operation(summary = "获取功能配置信息")
    @ApiResponse(description = "功能配置信息")
    public RdpFunctionInfoModel getDetail(@RequestBody RdpFunctionInfoModel model)
    {
        // The whole model is forwarded, so the service decides which fields select the record.
        return functionManageService.queryFunctionInfoDetailByFno(model);
    }

    /**
     * 获取功能参数列表
     */
    @RequestMapping(value = "getparamList", method = RequestMethod.POST)
    @Operation(summary = "获取功能参数信息")
    @ApiResponse(description = "功能参数列表")
    public TableData getparamList(@RequestBody RdpFunctionInfoModel model)
    {
        // Wraps the service list in a TableData through BaseAction's genTableData.
        return genTableData(functionManageService.queryparamList(model));
    }

    /**
     * 功能定义保存,添加或修改
     */
    @RequestMapping(value = "save", method = RequestMethod.POST)
    @Operation(summary = "保存功能定义信息")
    public void save(@RequestBody DetailAndList<RdpFunctionInfoModel, RdpFunctionParamModel> model)
    {
        // The function header and its parameter rows arrive together as one DetailAndList and are
        // saved in a single service call.
        functionManageService.saveAllFunctionInfo(model);
    }

    /**
     * 获取功能配置信息, 功能测试初始化时调用，以获取功能模板类型，决定使用哪个模板组件
     */
    @PostMapping("/fetchFunctionInfo")
    @Operation(
            summary = "获取功能配置信息，功能测试初始化时调用，以获取功能模板类型，决定使用哪个模板组件"
    )
    @ApiResponse(description = "功能配置信息")
    public RdpFunctionInfoModel fetchFunctionInfo(@RequestBody RdpFunctionInfoModel model)
    {
        // Only prod_code and state are read from the body, so any other fields sent by the client
        // have no effect.
        return functionManageService.queryFuncInfoByState(model.getProd_code(), model.getState());
    }

}
