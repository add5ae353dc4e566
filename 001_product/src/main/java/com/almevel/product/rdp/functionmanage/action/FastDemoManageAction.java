/*
 * Exposes one POST endpoint under product/rdp/fastDemoManage. Spring binds the request parameters
 * into an RdpFunctionFastModel, and the handler passes it to FastDemoManageService.saveDemo.
 */
package com.almevel.product.rdp.functionmanage.action;

import com.almevel.common.base.BaseAction;
import com.almevel.product.rdp.functionmanage.service.FastDemoManageService;
import com.almevel.product.rdp.model.RdpFunctionFastModel;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * description DEMO简单功能快速实现
 *
 */
@Tag(name = "FastDemoManageAction", description = "快速原型")
@RestController
@RequestMapping(value = "product/rdp/fastDemoManage", method = RequestMethod.POST)
public class FastDemoManageAction extends BaseAction

{
    /**
     * Service that performs the demo save; this controller holds no other state.
     */
    @Autowired
    private FastDemoManageService fastDemoManageService;

    /**
     * 功能保存
     */
    @RequestMapping(value = "savedemo", method = RequestMethod.POST)
    @Operation(summary = "DEMO功能保存")
    public void save(RdpFunctionFastModel rdpFunctionFastModel, HttpServletResponse response)
    {
        // Nothing is written to the response here, unlike the other save handlers, which send a
        // success message. The caller sees only what the framework returns for a void handler.
        fastDemoManageService.saveDemo(rdpFunctionFastModel);
    }

}
