/*
 * Serves the POST endpoints for analysing platform functions under rdp/rdpAnalysis. These build a
 * page model, run result-area logic, export data and load cascading dropdown options. Each handler
 * unpacks its request DTO and delegates to RdpAnalysisService, so the request classes and the
 * service method signatures must change together. The class-level mapping limits every route here
 * to POST.
 */
package com.almevel.product.rdp.rdpanalysis.action;

import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.base.BaseAction;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.RdpPageModel;
import com.almevel.product.rdp.model.anal.dto.AnalResquestDictParam;
import com.almevel.product.rdp.model.anal.dto.AnalResquestExpParam;
import com.almevel.product.rdp.model.anal.dto.AnalResquestLogParam;
import com.almevel.product.rdp.model.anal.dto.AnalResquestParam;
import com.almevel.product.rdp.rdpanalysis.service.RdpAnalysisService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 开发平台功能解析逻辑
 * 
 *
 */
@Tag(name = "RdpAnalysisAction", description = "功能解析管理")
@RestController
@RequestMapping(value = "rdp/rdpAnalysis", method = RequestMethod.POST)
public class RdpAnalysisAction extends BaseAction {
	
	@Autowired
	private RdpAnalysisService rdpAnalysisService;	
	
	@Value("${pattern.model}")
	private String PATTERN_MODEL;//查询模式
	
	/**
	 * The template and prodCode path segments are not bound to any parameter; the product code is
	 * taken from the request body instead.
	 */
	@RequestMapping(value = "/analTemplate/{template}/{prodCode}", method = RequestMethod.POST)
	@Operation(summary = "开发平台功能解析")
	@ApiResponse(description = "功能解析信息")
	public RdpPageModel analTemplate(HttpServletResponse response,@RequestBody AnalResquestParam params){
		String prodCode = params.getProdCode();
		String state = params.getState();
		String queryCond = params.getQueryCond();
		String editType = params.getEditType();
		// The arguments are passed in the order prodCode, state, editType, queryCond, unlike the
		// order of the locals above. The last argument is always null from this endpoint.
		return rdpAnalysisService.analysisFunction(prodCode, state, editType, queryCond, null);
	}
	
	@RequestMapping(value = "/analResultArea/{callType}/{prodCode}", method = RequestMethod.POST)
	@Operation(summary = "开发平台逻辑执行")
	@ApiResponse(description = "结果集key：结果集数据List，chartDatas：若干图表数据List，其他为后端解析过程中使用的临时数据")
	public Map<String,List<Map<String,Object>>> analResultArea(@RequestBody AnalResquestLogParam params, HttpServletResponse response)
			throws IOException, ServiceException {
		return rdpAnalysisService.analResultArea(params);
	}
	
	@PostMapping("/exportPage/{callType}/{prodCode}")
	@Operation(summary = "导出")
	public void exportPage(@RequestBody AnalResquestExpParam reqParam,HttpServletResponse response) throws ServiceException{
		String prod_code = reqParam.getProdCode();
		String state = reqParam.getState();
		// 获取导出所需基础数据
		String exportMethod = reqParam.getExportMethod();//导出类型
		// The service reads export inputs by position from a ten-slot array. Only slots 0, 1, 6, 7
		// and 8 are always set, and slot 2 is set only for raw-data export. All other slots stay
		// null.
		String[] params = new String[10];
		params[0] = reqParam.getLogicCode(); // 逻辑参数
		params[1] = reqParam.getQueryCond(); // 查询条件
		params[6] = reqParam.getLogicType();// 执行方式
		// If the request gives no logic type, execution falls back to "logs".
		if (StringUtil.isEmpty((params[6]))) {
			params[6] = "logs";
		}
		params[7] = reqParam.getExportFileName();
		params[8] = state;
		// 分派导出方法
		if ("exportPage".equals(exportMethod)) {
			String allTables = reqParam.getAllTables();
			rdpAnalysisService.pageExport(prod_code, allTables, params, response);
		}
		// 自定义格式导出
		if ("exportRawData".equals(exportMethod)) {
			// Only the raw-data export receives the extra JSON parameters. The CSV branch sees
			// params[2] as null.
			params[2] = reqParam.getOtherParam();// 其它参数JSON字符串
			rdpAnalysisService.exportRawData(prod_code, params, response);
		}
		
		// 自定义格式导出（CSV）
		if ("exportRawDataCsv".equals(exportMethod)) {
			rdpAnalysisService.exportRawDataCsv(prod_code, params, response);
		}
		
		// 导出模型数据
		if ("exportModelData".equals(exportMethod)) {
			String fileCode=reqParam.getFileCode();
			// The model-data export also needs a file code, which is passed apart from the params
			// array.
			rdpAnalysisService.exportModelDate(prod_code, fileCode, params, response);
		}
	}
	
	
	
	@PostMapping("/querySelectOptions")
	@Operation(summary = "查询级联下拉列表项")
	@ApiResponse(description = "下拉列表项")
	public List<DictTree> querySelectOptions(HttpServletRequest request, HttpServletResponse response,
			@RequestBody AnalResquestDictParam param) {
		// The service receives only the request state through this context map, along with the
		// dictionary type, key and parameter.
		Map<String, Object> context = new HashMap<>();
		context.put("state", param.getState());
		return rdpAnalysisService.querySelectOptions(param.getDictType(), param.getDictKey(), param.getDictParam(),
				context);
	}
}
