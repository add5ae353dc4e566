/*
 * Exposes a single POST endpoint under rdp/rdpAnalysis, the same base path as RdpAnalysisAction,
 * for running component logic. The JSON body is read as a string-to-string map and passed
 * unchanged to ComponentAnalysisService.callLogic. The result is written straight to the HTTP
 * response with the inherited sendTableData, so the method returns nothing itself.
 */
package com.almevel.product.rdp.rdpanalysis.action;

import com.almevel.common.base.BaseAction;
import com.almevel.common.exception.ServiceException;
import com.almevel.product.rdp.rdpanalysis.service.ComponentAnalysisService;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 执行组件逻辑
 * 
 *
 */
@RestController
@RequestMapping("rdp/rdpAnalysis")
public class ComponentAnalysisAction extends BaseAction {

	@Autowired
	private ComponentAnalysisService componentAnalysisService;
	

	
	/**
	 * 执行组件逻辑
	 * @param response
	 * @throws IOException
	 * @throws ServiceException
	 */
	@PostMapping("/analFuncResultArea")
	public void analFuncResultArea(@RequestBody Map<String, String> reqParam, HttpServletResponse response)
			throws IOException, ServiceException {
		// Any IOException or ServiceException from the service or the response writer is passed on
		// to the caller.
		sendTableData(response, componentAnalysisService.callLogic(reqParam));
	}




}
