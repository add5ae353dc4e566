/*
 * Exposes two POST endpoints for migrating stored rule graphs. The first lists the graphs whose
 * saved model text still holds relative "../../../" paths. The second rewrites those paths in
 * place. Both pass the request body to the upgrade service as the query filter, and the service
 * does all the querying and rewriting.
 */
package com.almevel.product.rfEngine.rfUpgrade.action;

import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;
import com.almevel.product.rfEngine.rfUpgrade.service.RfUpgradeService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "RfUpgradeAction", description = "规则升级")
@RestController
@RequestMapping("product/rfEngine/rfUpgrade")
public class RfUpgradeAction extends BaseAction {
	/**
	 * Uses a wildcard type because the controller only calls service methods whose signatures use
	 * RfSystemDefine.
	 */
	@Autowired
	private RfUpgradeService<?> rfUpgradeService;
	
	/**获取可以升级的规则图列表**/
	@Operation(summary = "获取可以升级的规则图列表", description = "获取可以升级的规则图列表，参数：prod_code")
	@ApiResponse(description = "可以升级的规则图列表")
	@RequestMapping(value = "/getBlobUprgadeData", method = RequestMethod.POST)
	public TableData<RfSystemDefine> getBlobUprgadeData(HttpServletResponse response, @RequestBody RfSystemDefine bbfm){
		// Returns the service's filtered list wrapped by genTableData. The list is empty when no
		// graph matches.
		return genTableData(rfUpgradeService.queryMaxVersionFlowList(bbfm));
	}
	
	/**规则图升级**/
	@Operation(summary = "规则图升级", description = "规则图升级，参数：prod_code")
	@RequestMapping(value = "/blobUprgade", method = RequestMethod.POST)
	public void blobUprgade(HttpServletResponse response, @RequestBody RfSystemDefine bbfm){
		// Returns no body. Any failure arrives as the ServiceException thrown by the service.
		rfUpgradeService.blobUprgade(bbfm);
	}
}
