/*
 * Exposes logic configuration over HTTP POST under product/rdp/logicInfoManage: reading one
 * logic's detail, listing its child logics, saving logics and importing data from an uploaded
 * file. Each handler passes its input straight to LogicManageService and returns its result, if
 * any, keeping no state of its own.
 */
package com.almevel.product.rdp.logicmanage.action;

import com.almevel.common.base.BaseAction;
import com.almevel.product.rdp.logicmanage.service.LogicManageService;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.util.DetailAndList;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * The class-level mapping prefixes every handler path and limits requests to POST.
 */
@Tag(name = "LogicManageAction", description = "逻辑配置管理")
@RestController
@RequestMapping(value = "product/rdp/logicInfoManage", method = RequestMethod.POST)
public class LogicManageAction extends BaseAction {

	/**
	 * Injected by Spring; every handler delegates to it.
	 */
	@Autowired
	private LogicManageService logicManageService;

	/**
	 * The request body is bound into the model that names the logic to read.
	 */
	@RequestMapping(value = "getDetail", method = RequestMethod.POST)
	@Operation(summary = "获取逻辑组/单逻辑定义详细信息")
	@ApiResponse(description = "逻辑配置信息")
	public RdpLogicInfoModel getDetail(@RequestBody RdpLogicInfoModel model) {
		return logicManageService.queryLogicDetail(model);
	}

	/**
	 * Returns the child logics of the logic given in the body.
	 */
	@RequestMapping(value = "getChildrenList", method = RequestMethod.POST)
	@Operation(summary = "获取子逻辑信息")
	@ApiResponse(description = "逻辑配置信息列表")
	public List<RdpLogicInfoModel> getChildrenList(@RequestBody RdpLogicInfoModel model) {
		return logicManageService.queryChildrenList(model);
	}

	/**
	 * The servlet request is passed to the service together with the body.
	 */
	@RequestMapping(value = "saveLogicInfo", method = RequestMethod.POST)
	@Operation(summary = "保存逻辑组/逻辑定义")
	public void saveLogicInfo(HttpServletRequest request,@RequestBody DetailAndList<RdpLogicInfoModel, RdpLogicInfoModel> model) {
		logicManageService.saveAllLogics(model,request);
	}

	/**
	 * The request is multipart, so the model is bound from request parameters rather than a body.
	 * The file comes from the part named dataFile, and a missing part reaches the service as null.
	 */
	@RequestMapping(value = "impData", method = RequestMethod.POST)
	@Operation(summary = "从excle导入生成虚数据")
	@ApiResponse(description = "逻辑配置信息列表")
	public void impDataForCreateResult(RdpLogicInfoModel model,MultipartHttpServletRequest request) {
        logicManageService.impDataForCreateResult(model,request.getFile("dataFile"));
    }
}
