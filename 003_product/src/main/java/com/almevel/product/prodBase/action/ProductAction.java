/*
 * Exposes the product configuration module as POST endpoints under /product/prodBase, and nearly
 * every handler hands its work to the injected ProductService. Before delegating, handlers often
 * overwrite fields with values from the active user, such as the org code through initModel or
 * directly, and the account as modifier or operator. Listing handlers also pass audit settings
 * read from the PRODUCTAUDIT parameter. Other handlers fill in defaults, such as the state
 * "modifying", the type "ruleflow", or a type taken from prodparam or querytype. Export handlers
 * share exportFile to stream text as a dated attachment, and the cache refresh runs on its own
 * thread.
 */
package com.almevel.product.prodBase.action;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.annotation.Auth;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.model.ProductImportMessModel;
import com.almevel.product.prodBase.model.ProductRelationModel;
import com.almevel.product.prodBase.service.IIndividualProdService;
import com.almevel.product.prodBase.service.ProductService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 产品配置标准版本管理模块
 */
@RestController
@Tag(name = "ProductAction", description = "产品配置标准版本管理公共信息")
@RequestMapping(value = "/product/prodBase", method = { RequestMethod.POST })
public class ProductAction extends BaseAction {

	// Single service instance that every endpoint below delegates to; this class keeps no other
	// per-request state.
	@Autowired
	private ProductService productService;
	private String path = "product/prodBase";

	/**
	 * 入口初始化页面
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/init")
	@Operation(summary = "初始化产品信息", description = "", parameters = { @Parameter(name = "prod_type", description = "产品类型", required = true),
	        @Parameter(name = "module", description = "模块代码") })
	@ApiResponse(description = "产品初始化信息map")
	public Map<String, Object> doInit(HttpServletRequest request, HttpServletResponse response, String prod_type, String module) {

		// Page context for the entry view: caller org, requested type, module and the field-name
		// configuration for that type and module.
		Map<String, Object> context = new HashMap<>();
		context.put("orgcode", ActiveUserService.readActiveUser(request).getOrgCode());
		context.put("prod_type", prod_type);
		// Null module becomes "", so the context holds an empty string rather than null and the
		// same value goes to getFieldNameConfig.
		module = module == null ? "" : module;
		context.put("module", module);
		// The data-scope string is passed on only when it contains a space followed by a single
		// quote; otherwise dataScopeOrg stays the empty string created below.
		String str = AdminUtil.getDataScopeOrg(request);
		String y = new String();
		if (StringUtil.isNotEmpty(str) && str.contains(" '")) {
			// Every single quote becomes "[", e.g. " 'A'" turns into " [A[", while a scope without
			// " '" yields "".
			y = str.replaceAll("'", "[");
		}
		context.put("dataScopeOrg", y);// 用于页面数据处理
		context.put("fieldNameConfig", productService.getFieldNameConfig(prod_type, module));
		return context;

	}

	// The scope filter is applied here on the server, so fields the client sends for department,
	// data-scope account and data-scope org are overwritten.
	@RequestMapping("/getDataList")
	@Operation(summary = "查询数据列表", description = "参数对象查询条件")
	@ApiResponse(description = "分页列表数据")
	public TableData<ProductDefineModel> doQueryDataList(@RequestBody ProductDefineModel productDefineModel, HttpServletResponse response, HttpServletRequest request) {
		// Department is forced to the caller's org code, whatever the request body held.
		productDefineModel.setProd_dept(ActiveUserService.readActiveUser(request).getOrgCode());
		productDefineModel.setDataScopeAccount(AdminUtil.getDataScopeAccount(request));
		String info = new String();
		String scopeOrg = AdminUtil.getDataScopeOrg(request);
		// Same " '" test as doInit, but here the raw scope string is kept unchanged; if the test
		// fails an empty string is set.
		if (StringUtil.isNotEmpty(scopeOrg) && scopeOrg.contains(" '")) {
			info = scopeOrg;
		}
		productDefineModel.setDataScopeOrg(info);
		Map<String, String> params = new HashMap<>();
		params.put("operator", ActiveUserService.readActiveUser(request).getAccount());// 查询人为 当前操作用户
		// The isaudit flag comes from the PRODUCTAUDIT system parameter, so audit behaviour
		// follows configuration rather than the request.
		params.put("isaudit", AdminUtil.queryParamValue("PRODUCTAUDIT"));
		return productService.queryProductDefine(productDefineModel, params);
	}

	@RequestMapping("/isUpdate")
	@Operation(summary = "查询数据列表", description = "参数对象查询条件")
	@ApiResponse(description = "分页列表数据")
	public String isUpdate(@RequestBody ProductDefineModel productDefineModel, HttpServletResponse response, HttpServletRequest request) {
		Map<String, String> params = new HashMap<>();
		params.put("operator", ActiveUserService.readActiveUser(request).getAccount());// 查询人为 当前操作用户
		params.put("isaudit", AdminUtil.queryParamValue("PRODUCTAUDIT"));
		// A missing state is treated as "modifying" before the service decides; a state sent by
		// the client is left as is.
		if (StringUtil.isEmpty(productDefineModel.getState())) {
			productDefineModel.setState("modifying");
		}
		return productService.isUpdate(productDefineModel, params);
	}

	/**
	 * 查询产品具体信息
	 * 
	 * @param productDefineModel
	 *        产品属性
	 * @return
	 */
	@RequestMapping("/getDetail")
	@Operation(summary = "查询产品详细信息", description = "参数对象需要参数产品类型prod_type,产品代码prod_code,产品版本prod_version")
	@ApiResponse(description = "产品对象")
	public ProductDefineModel getDetail(@RequestBody ProductDefineModel productDefineModel, HttpServletResponse response) {
		// Looks up a single product by the type, code and version carried in the body.
		return productService.queryOne(productDefineModel);
	}

	/**
	 * 查询是否已经存在的产品
	 * 
	 * @param code
	 *        产品代码
	 * @param type
	 *        产品类型
	 * @param response
	 */
	@RequestMapping("/queryProdIsExist")
	@Operation(summary = "查询产品代码是否存在", description = "", parameters = { @Parameter(name = "code", description = "产品类型", required = true),
	        @Parameter(name = "type", description = "产品类型", required = true) })
	@ApiResponse(description = "返回值大于0存在,等于0不存在")
	@ResponseBody
	public int doQueryProdIsExist(String code, String type, HttpServletResponse response) {
		// Builds a probe model with only code and type set, so any version or state is not part of
		// the existence check.
		ProductDefineModel productDefine = new ProductDefineModel();
		productDefine.setProd_code(code);
		productDefine.setProd_type(type);
		return productService.queryProdIsExist(productDefine);

	}

	/**
	 * 取消准备好的待修改产品
	 * 
	 * @param productDefine
	 *        产品属性
	 * @param response
	 */
	@RequestMapping("/cancelupdate")
	@Operation(summary = "取消产品修改", description = "参数对象需要产品代码code,产品类型type")
	public void doCancelUpdate(@RequestBody ProductDefineModel productDefine, HttpServletResponse response) {
		// Stamps the caller's org before the service removes the pending modification; the true
		// flag is passed unchanged to deleteCancelHisProduct.
		initModel(productDefine);
		productService.deleteCancelHisProduct(productDefine, true);
	}

	/**
	 * 查询可选择的配置信息
	 * 
	 * @param productDefine
	 *        产品属性
	 * 
	 * @param response
	 */
	@RequestMapping("/selectprod")
	@Operation(summary = "配置信息选择", description = "参数对象需要产品代码prod_code,产品类型prod_type,产品参数列表prodparam,上级代码sup_code,上级类型sup_type,可查询条件类型querytype")
	@ApiResponse(description = "可选择配置列表")
	public TableData<ProductDefineModel> doQueryProduct(@RequestBody ProductDefineModel productDefine, HttpServletResponse response) {
		// 未指定产品类型时, 先取产品参数中的类型, 否则取可查询类型中的第一个
		if (StringUtils.isEmpty(productDefine.getProd_type())) {
			// prodparam is consulted only when prod_type is empty, and it can set both type and
			// code.
			if (!StringUtils.isEmpty(productDefine.getProdparam())) {
				// Single quotes are turned into double quotes so the JSON parser accepts it, e.g.
				// {'prodtype':'x'} becomes {"prodtype":"x"}; the keys read are prodtype and
				// prodcode.
				Map map = JsonUtil.jsonToMap(productDefine.getProdparam().replaceAll("'", "\""));
				if (!map.isEmpty()) {
					productDefine.setProd_type((String) map.get("prodtype"));
					productDefine.setProd_code((String) map.get("prodcode"));

				}
			}
			// Fallback when prodparam is absent or gave no type: the first comma-separated entry
			// of querytype is used, e.g. "a,b" gives "a". querytype must be non-null on this path
			// or split throws.
			if (StringUtils.isEmpty(productDefine.getProd_type())) {
				productDefine.setProd_type(productDefine.getQuerytype().split(",")[0]);
			}
		}

		return productService.querySelectProduct(productDefine);
	}

	/**
	 * 更改产品状态为审核中
	 * 
	 * @param productDefine
	 *        产品属性
	 * @param response
	 */
	@Operation(summary = "提交审核", description = "参数对象需要产品代码prod_code,产品类型prod_type")
	@RequestMapping(value = "/updateprodoveryfying", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	public void doUpdateOveryfying(@RequestBody ProductDefineModel productDefine, HttpServletResponse response) {
		// Org and modifier account are set from the active user before the state change to
		// verifying, so the body cannot name another modifier.
		initModel(productDefine);
		productDefine.setRec_modifyid(ActiveUserService.readActiveUser().getAccount()); // 修改人
		productService.updateprodtoverifying(productDefine);

	}

	/**
	 * 更改待审核产品状态为修改中或者 已修改
	 * 
	 * @param productDefine
	 *        产品属性
	 * @param response
	 */
	@Operation(summary = "审核否决", description = "参数对象需要产品代码prod_code,产品类型prod_type")
	@RequestMapping("/updateprodtomodifying")
	public void doUpdateModifying(@RequestBody ProductDefineModel productDefine, HttpServletResponse response) {
		// Same stamping as submission; the service then moves the product back as the rejection
		// path.
		initModel(productDefine);
		productDefine.setRec_modifyid(ActiveUserService.readActiveUser().getAccount()); // 修改人
		productService.updateprodtomodifying(productDefine);
	}

	// verifyLogin and verifyURL are declared false on this endpoint; serviceName is the only gate
	// the handler applies itself.
	@Auth(verifyLogin = false, verifyURL = false)
	@RequestMapping("/refacecache")
	@Operation(summary = "刷新缓存", description = "", parameters = { @Parameter(name = "serviceName", description = "产品类型", required = true),
	        @Parameter(name = "code", description = "产品代码", required = true), @Parameter(name = "version", description = "产品版本", required = true) })
	public void doRefaceCache(HttpServletResponse response, String serviceName, String code, String version) {
		// Only bean names starting with "individualprodservice" are accepted; anything else,
		// including null, raises a BusinessException that echoes the name in brackets.
		if (serviceName == null || !serviceName.startsWith("individualprodservice")) {
			throw new BusinessException("[" + serviceName + "]不是产品服务");
		}
		// Copies captured by the anonymous thread below.
		final String serviceNamef = serviceName;
		final String codef = code;
		final String versionf = version;
		// The refresh runs on a new thread so the response is not held up. The caller gets no
		// result from it: any exception there, including a non-numeric version failing parseInt,
		// is caught and dropped.
		new Thread() {
			@Override
			public void run() {
				try {
					IIndividualProdService pi = (IIndividualProdService) ServiceAssistant.getServiceBean(serviceNamef);
					pi.refreshCache(codef, Integer.parseInt(versionf));
				} catch (Exception e) {
				}
			}
		}.start();
		// Success is sent right after the thread starts, before and regardless of whether the
		// refresh completes.
		sendSuccessMessage(response);
	}

	/**
	 * 产品发布
	 * 
	 * @param productDefineModel
	 *        产品属性
	 * @param response
	 */
	@RequestMapping("/release")
	@Operation(summary = "产品发布", description = "对象参数需要产品代码prod_code,产品类型prod_type,产品版本prod_version,发布信息changedesc")
	@ApiResponse(description = "成功或失败信息")
	public String doRelease(@RequestBody ProductDefineModel productDefineModel, HttpServletResponse response) {
		// Org is stamped before release; the service's result string is returned to the client as
		// is.
		initModel(productDefineModel);
		String detail = productService.updateProdRelease(productDefineModel);
		return detail;
	}

	/**
	 * 查询是否有修改中或审核中的版本
	 * 
	 * @param productDefine
	 *        产品属性
	 * @param response
	 */
	@RequestMapping("/querymodifyingProdIsExist")
	@Operation(summary = "查询是否有修改中或审核中的版本", description = "对象参数需要产品代码prod_code,产品类型prod_type,产品版本prod_version")
	public void querymodifyingProdIsExist(@RequestBody ProductDefineModel productDefine, HttpServletResponse response) {
		// Passes type, code and version separately; this handler returns nothing to the client.
		productService.queryModifyProdIsExist(productDefine.getProd_type(), productDefine.getProd_code(), productDefine.getProd_version());
	}

	/**
	 * 复制配置信息
	 * 
	 */
	@RequestMapping("/copy")
	@Operation(summary = "配置信息复制", description = "对象参数需要产品代码prod_code,产品类型prod_type,产品版本prod_version,复制后的代码copycode")
	public void doCopy(@RequestBody ProductDefineModel productDefine, HttpServletResponse response) {
		// 产品类型,产品代码,产品版本,复制后的代码,操作人
		productService.insertCopyProd(productDefine.getProd_type(), productDefine.getProd_code(), productDefine.getProd_version(), productDefine.getCopycode(),
		        ActiveUserService.readActiveUser().getAccount());
	}

	/**
	 * 删除配置信息
	 * 
	 * @param productDefine
	 * @param response
	 */
	@RequestMapping("/delete")
	@Operation(summary = "配置信息删除", description = "对象参数需要产品代码prod_code,产品类型prod_type")
	public void doDelete(@RequestBody ProductDefineModel productDefine, HttpServletResponse response) {
		// Delegates deletion with the body as sent; unlike most state-changing handlers, initModel
		// is not called, so no org is stamped here.
		productService.deleteprod(productDefine);
	}

	/**
	 * 配置信息导出动作
	 * 
	 * @param exportJson
	 * @param response
	 */
	@RequestMapping("/exporttrue")
	@Operation(summary = "产品信息导出", description = "", parameters = @Parameter(name = "exportJson", description = "导出信息json格式参数", required = true))
	public void doExport(String exportJson, HttpServletResponse response) throws IOException {
		// The service builds the export text from the JSON request parameter, and exportFile sends
		// it with a "cfg" extension.
		String confXml = productService.exportProd(exportJson);
		exportFile(response, confXml, "cfg");
	}

	@RequestMapping("/exportQueryConf")
	@Operation(summary = "产品信息导出查询配置", description = "", parameters = @Parameter(name = "exportJson", description = "导出信息json格式参数", required = true))
	public void exportQueryConf(String exportJson, HttpServletResponse response) throws IOException {
		// The JSON parameter is parsed into a map before the service sees it, unlike doExport,
		// which passes the raw string.
		Map map = JsonUtil.jsonToMap(exportJson);
		String confXml = productService.exportQueryConf(map);
		exportFile(response, confXml, "cfg");
	}

	@RequestMapping("/exportQueryResult")
	@Operation(summary = "产品信息导出查询结果", description = "", parameters = @Parameter(name = "exportJson", description = "导出信息json格式参数", required = true))
	public void exportQueryResult(String exportJson, HttpServletResponse response) throws IOException {
		Map map = JsonUtil.jsonToMap(exportJson);
		// Result text goes out as a "csv" attachment, which makes exportFile prepend the
		// byte-order mark.
		String text = productService.exportQueryResult(map);

		exportFile(response, text, "csv");
	}

	// Shared download writer: it clears the response, sets headers and writes the content as
	// UTF-8, then closes the stream, so nothing can be written after it returns.
	private void exportFile(HttpServletResponse response, String confXml, String suffix) throws IOException {

		// reset discards any status, headers or buffered body set earlier, so only the headers
		// below reach the client.
		response.reset();
		// Expires is set to one millisecond past the epoch, so the file is already stale and
		// clients are told not to reuse a cached copy.
		response.setDateHeader("Expires", 1);
		// The file name is the current date-time string, e.g. the export timestamp plus "." +
		// suffix, so repeated exports get distinct names down to the formatter's precision.
		String filename = DateUtil.dateTimeToStr(new java.util.Date());
		// The name's GB2312 bytes are re-read as ISO-8859-1, so the header carries those raw bytes
		// unchanged.
		response.addHeader("Content-Disposition", "attachment;filename=" + new String(filename.trim().getBytes("GB2312"), "ISO_8859_1") + "." + suffix);
		OutputStream os = response.getOutputStream();

		// Only CSV output gets the mark; cfg exports start directly with the content.
		if ("csv".equals(suffix)) {
			// 写入UTF-8 BOM, 解决excel乱码
			byte uft8bom[] = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
			os.write(uft8bom);
		}

		// Content is always encoded as UTF-8, which matches the mark written for CSV.
		os.write(confXml.getBytes("UTF-8"));
		os.flush();
		os.close();

	}

	// 导入文件
	@RequestMapping("/saveimport")
	@Operation(summary = "导入文件", description = "对象参数需要导入模式importType,导入文件file")
	@ApiResponse(description = "导入后的配置信息列表")
	@ResponseBody
	public TableData doImport(HttpServletResponse response, HttpServletRequest request) {
		// The cast requires a multipart request; a plain request fails here with a
		// ClassCastException before any service call.
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
		// Reads the upload from the "file" part; importType and the caller's org and account
		// travel with it to the service.
		MultipartFile file = multipartRequest.getFile("file");
		String importType = request.getParameter("importType");
		String deptCode = ActiveUserService.readActiveUser(request).getOrgCode();
		String account = ActiveUserService.readActiveUser(request).getAccount();
		Map<String, Object> retMap = productService.saveImportProd(deptCode, account, importType, file);
		@SuppressWarnings("rawtypes")
		List dataList = retMap.get("rsMessDetail") != null ? (List) retMap.get("rsMessDetail") : new ArrayList();
		return genTableData(dataList);
	}

	@RequestMapping("/queryimport")
	@Operation(summary = "导入信息查询", description = "对象参数需要prod_type,prod_code,starttime,endtime")
	@ApiResponse(description = "导入后的配置信息列表")
	public TableData<ProductImportMessModel> doQueryImport(@RequestBody ProductImportMessModel productImportMess, HttpServletResponse response) {
		// The true flag is passed to the import query as is; the filters come from the body.
		return productService.queryprodimport(true, productImportMess);
	}

	@RequestMapping("/history")
	@Operation(summary = "历史记录查询", description = "对象参数需要prod_type prod_code")
	@ApiResponse(description = "历史记录查询列表")
	public TableData<ProductDefineModel> doQueryHistory(@RequestBody ProductDefineModel productDefineModel, HttpServletResponse response) {
		// Org is stamped, then history is queried with the flag false, whereas doDeleteProduct
		// queries with true after deleting.
		initModel(productDefineModel);
		return productService.queryProductHistory(false, productDefineModel);
	}

	@RequestMapping("/inithistory")
	@Operation(summary = "历史记录查询", description = "", parameters = { @Parameter(name = "prod_type", description = "产品类型", required = true),
	        @Parameter(name = "prod_code", description = "产品代码", required = true), @Parameter(name = "module", description = "模块代码")
	        , @Parameter(name = "model", description = "") })
	@ApiResponse(description = "返回当前用户机构,产品的字段名配置")
	public Map<String, Object> doInitHistory(HttpServletRequest request, HttpServletResponse response, String prod_type, String prod_code, String module, Model model) {

		// Context for the history view; unlike doInit, module is passed on without a null default.
		Map<String, Object> context = new HashMap<>();
		context.put("orgcode", ActiveUserService.readActiveUser(request).getOrgCode());
		context.put("prod_type", prod_type);
		context.put("prod_code", prod_code);
		String prod_state = request.getParameter("prod_state");
		// prod_state is added only when non-empty, so the key is absent otherwise.
		if (StringUtil.isNotEmpty(prod_state)) {
			// The value is wrapped in single quotes, e.g. released becomes 'released'.
			prod_state = "'" + prod_state + "'";
			context.put("prod_state", prod_state);
		}
		// Field-name configuration is looked up by type and module, as in doInit.
		context.put("fieldNameConfig", productService.getFieldNameConfig(prod_type, module));
		return context;
	}

	@RequestMapping("/deleteprod")
	@Operation(summary = "彻底删除配置信息", description = "对象参数需要prod_type prod_code")
	@ApiResponse(description = "产品历史记录查询列表")
	public TableData<ProductDefineModel> doDeleteProduct(@RequestBody ProductDefineModel productDefineModel, HttpServletResponse response) {
		// Deletion comes first and the history is re-queried afterwards, so the returned list
		// shows the state after the delete.
		initModel(productDefineModel);
		productService.deleteHisProduct(productDefineModel, true);
		return productService.queryProductHistory(true, productDefineModel);
	}

	@RequestMapping("/recover")
	@Operation(summary = "恢复配置信息", description = "对象参数需要prod_type prod_code prod_version")
	public void doRecover(@RequestBody ProductDefineModel productDefineModel, HttpServletResponse response, HttpServletRequest request) {
		// Recovery stamps org and the modifier from the request-bound user, then reuses
		// insertmodifyprod, the same call updateProd makes.
		initModel(productDefineModel);
		productDefineModel.setRec_modifyid(ActiveUserService.readActiveUser(request).getAccount());
		productService.insertmodifyprod(productDefineModel);
	}

	@RequestMapping("/busininit")
	@Operation(summary = "查询配置信息,含发版和未发版", description = "")
	@ApiResponse(description = "配置信息列表")
	public TableData<ProductDefineModel> doBusinInit(ProductDefineModel productDefineModel, HttpServletResponse response, HttpServletRequest request) {
		productDefineModel.setProd_dept(ActiveUserService.readActiveUser(request).getOrgCode()); // 所属部门
		// An empty type defaults to "ruleflow"; the department is always the caller's org.
		if (StringUtil.isEmpty(productDefineModel.getProd_type())) {
			productDefineModel.setProd_type("ruleflow"); // 设置产品类型默认
		}
		// Same operator and audit parameters as doQueryDataList, so both lists share one service
		// query.
		Map<String, String> params = new HashMap<>();
		params.put("operator", ActiveUserService.readActiveUser(request).getAccount());// 查询人为 当前操作用户
		params.put("isaudit", AdminUtil.queryParamValue("PRODUCTAUDIT"));// 设置是否启用审核
		return productService.queryProductDefine(productDefineModel, params);
	}

	@RequestMapping("doGetQuoteTree")
	@Operation(summary = "获取引用关系树", description = "", parameters = { @Parameter(name = "id", description = "树节点id格式 prod_type_prod_code_state", required = true) })
	@ApiResponse(description = "List<DictTree>列表")
	public List<DictTree> doGetQuoteTree(HttpServletResponse response, String id) {
		// The node id is passed through unparsed; its format is described in the operation's
		// parameter annotation.
		List<DictTree> list = productService.getQuoteTree(id);
		return list;
	}

	@RequestMapping("doGetReferencedTree")
	@Operation(summary = "获取被引用关系树", description = "", parameters = { @Parameter(name = "id", description = "树节点id格式 prod_type_prod_code_state", required = true) })
	@ApiResponse(description = "List<DictTree>列表")
	public List<DictTree> doGetReferencedTree(HttpServletResponse response, String id) {
		List<DictTree> list = productService.getReferencedTree(id);
		return list;
	}

	@RequestMapping("/queryProdRelation")
	@Operation(summary = "查询产品关联列表", description = "对象参数需要prod_type prod_code prod_version")
	public List<ProductRelationModel> doQueryProdRelation(HttpServletResponse response, @RequestBody ProductDefineModel productDefine) {
		// Relation lookup keyed by the body's type, code and version.
		return productService.queryprodrelation(productDefine.getProd_type(), productDefine.getProd_code(), productDefine.getProd_version());
	}

	@RequestMapping("/queryCountRef")
	@Operation(summary = "递归查询当前配置是否被多个配置引用", description = "对象参数需要prod_type prod_code prod_version")
	@ApiResponse(description = "返回引用信息")
	public Map<String, Object> doQueryCountRef(HttpServletResponse response, @RequestBody ProductDefineModel productDefine) {
		Map<String, Object> map = new HashMap<>();
		// The count result is wrapped under "data" rather than returned bare.
		map.put("data", productService.queryCountRef(productDefine.getProd_type(), productDefine.getProd_code(), productDefine.getProd_version()));
		return map;
	}

	// Sets the department to the active user's org, taken without the request object. Handlers
	// call it before cancel, submit, reject, release, history, hard delete and recover, so those
	// service calls see the caller's org.
	public void initModel(ProductDefineModel productDefineModel) {
		productDefineModel.setProd_dept(ActiveUserService.readActiveUser().getOrgCode());
	}

	@RequestMapping("isRelExist")
	@SysLog(funcName = "判断是否被引用")
	@Operation(summary = "判断是否被引用", description = "对象参数需要prod_type prod_code")
	public int isProductRelExist(HttpServletResponse response, @RequestBody ProductDefineModel productDefine) {
		// The integer from the service is returned unchanged; how it is counted is up to the
		// service.
		return productService.queryprodrelationisexist(productDefine);
	}

	// 查询树节点对应的版本
	@RequestMapping("/getTreeNodeProduct")
	@Operation(summary = "树节点信息查询", description = "对象参数需要prod_type prod_code state")
	@ApiResponse(description = "历史记录查询列表")
	public ProductDefineModel getTreeNodeProduct(@RequestBody ProductDefineModel productDefine, HttpServletRequest request, HttpServletResponse response) {
		// Like isUpdate, an empty state defaults to "modifying" before the lookup, which also
		// receives the caller's account.
		if (StringUtil.isEmpty(productDefine.getState())) {
			productDefine.setState("modifying");
		}
		ProductDefineModel retModel = productService.getTreeNodeProduct(ActiveUserService.readActiveUser(request).getAccount(), productDefine);
		return retModel;
	}

	@RequestMapping("/updateprod")
	@Operation(summary = "产品修改", description = "对象参数需要prod_type prod_code prod_version")
	@ApiResponse(description = "返回modify或update")
	public String updateProd(HttpServletResponse response, HttpServletRequest request, @RequestBody ProductDefineModel productDefine) {
		// 定义一个返回修改和新增的标记
		String message = "";
		// 设置修改人
		productDefine.setRec_modifyid(ActiveUserService.readActiveUser(request).getAccount());
		// Only when isModify holds is a modifying copy inserted and "modify" returned; otherwise
		// nothing is written and "update" is returned.
		if (productService.isModify(productDefine)) {
			productService.insertmodifyprod(productDefine);
			message = "modify";
		} else {
			message = "update";
		}
		return message;
	}

	/**
	 * 查询配置参数
	 * 
	 * @param type
	 * @param code
	 * @param version
	 * @return
	 */
	@RequestMapping("/selectProdparam")
	@ResponseBody
	@Deprecated
	public String selectProdparam(String type, String code, int version) {
		// Returns the parameter string as the service builds it; version must parse as an int or
		// request binding fails.
		return productService.selectProdparam(type, code, version);
	}

	/**
	 * 查询配置参数, 以TableData返回
	 * 
	 * @param type
	 * @param code
	 * @param version
	 * @return
	 */
	@RequestMapping("/selectProdparamVoid")
	@ResponseBody
	@Operation(summary = "查询产品参数", description = "", parameters = { @Parameter(name = "type", description = "产品类型", required = true), @Parameter(name = "code", description = "产品代码", required = true),
	        @Parameter(name = "version", description = "产品版本", required = true) })
	@ApiResponse(description = "历史记录查询列表")
	public TableData selectProdparamVoid(HttpServletResponse response, String type, String code, int version) {
		// The same lookup in list form, wrapped by genTableData for table views.
		return genTableData(productService.selectProdparamList(type, code, version));
	}

	/**
	 * 查询版本
	 * 
	 * @param type
	 * @param code
	 * @param state
	 * @return
	 */
	@RequestMapping("queryVersion")
	@ResponseBody
	@Operation(summary = "版本查询", description = "", parameters = { @Parameter(name = "type", description = "产品类型", required = true), @Parameter(name = "code", description = "产品代码", required = true),
	        @Parameter(name = "version", description = "产品版本", required = true) })
	@ApiResponse(description = "历史记录查询列表")
	public int queryVersion(String type, String code, String state) {
		// The state argument is passed through; the returned int comes straight from the service.
		return productService.queryVersion(type, code, state);
	}

	@RequestMapping("getTestUrl")
	@ResponseBody
	@Operation(summary = "获取产品测试URL", description = "", parameters = { @Parameter(name = "type", description = "产品类型", required = true) })
	@ApiResponse(description = "产品测试URL")
	public String doGetTestUrl(String type) {
		// Asks the service for the URL of the given type under the fixed key "test".
		return productService.getProdurl(type, "test");
	}

	@RequestMapping("doGetProdType")
	@Operation(summary = "获取产品类型字典及参数", description = "")
	@ApiResponse(description = "产品类型字典")
	public Map<String, Object> doGetProdType() {
		// The type dictionary and its parameters come straight from the service map.
		return productService.doGetProdType();
	}

}
