/*
 * Manages product configuration rows through ProductMapper, picking the MySQL form of a query
 * whenever SystemUtil reports MySQL. A new version is copied from a base version into modifying,
 * may move to verifying, and on release becomes latest after updateProdstateHistory has run.
 * Deleting a product only archives its versions, while deleteHisProduct removes history rows for
 * good. Copy, release, purge, export and import also call the individual service of the type, so
 * that type-specific data follows the define, parameter and relation rows. Export writes XML that
 * wraps JSON blocks, and import reads that XML back as new modifying versions, logging each
 * outcome.
 */
package com.almevel.product.prodBase.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.prodBase.mapper.ProductMapper;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.model.ProductImportMessModel;
import com.almevel.product.prodBase.model.ProductParamModel;
import com.almevel.product.prodBase.model.ProductRelationModel;
import com.almevel.product.prodBase.util.ProductUtil;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 产品配置版本管理：一个产品(类型+代码)有多个版本，状态为 modifying(修改中)、verifying(审核中)、
 * latest(发布版)、history(历史版)。类型相关的数据由 bean individualprodservice&lt;类型&gt; 处理。
 */
@Service("productService")
public class ProductService extends BaseService<ProductDefineModel> {

	/**
	 * Values stored in prod_state. draft() treats both modifying and verifying as the draft, and
	 * insertmodifyprod refuses to add a second one.
	 */
	public static final String MODIFYING = "modifying";
	public static final String VERIFYING = "verifying";
	public static final String LATEST = "latest";
	public static final String HISTORY = "history";

	@Autowired
	protected ProductMapper<ProductDefineModel> productMapper;

	/**
	 * Read from pattern.model and empty when the property is unset; it is passed only to the cache
	 * refresh on release.
	 */
	@Value("${pattern.model:}")
	private String patternModel;

	@Override
	public ProductMapper<ProductDefineModel> getMapper() {
		return productMapper;
	}

	/**
	 * Looked up by name on every call; for example type "rpt" gives bean
	 * "individualprodservicerpt".
	 */
	protected IIndividualProdService individual(String prod_type) {
		return ServiceAssistant.getServiceBean("individualprodservice" + prod_type);
	}

	/**
	 * A model carrying only the key, used as the parameter for most mapper calls; null parts stay
	 * null.
	 */
	private static ProductDefineModel key(String prod_type, String prod_code, Integer prod_version) {
		ProductDefineModel model = new ProductDefineModel();
		model.setProd_type(prod_type);
		model.setProd_code(prod_code);
		model.setProd_version(prod_version);
		return model;
	}

	/** 审核开关PRODUCTAUDIT是否开启 */
	private static boolean isAudit(String isaudit) {
		// "1", or "true" or "yes" in any case, counts as on, so "YES" is on while "0", null or
		// anything else is off.
		return "1".equals(isaudit) || "true".equalsIgnoreCase(isaudit) || "yes".equalsIgnoreCase(isaudit);
	}

	/** 把 '001', '002' 形式的列表转为 001,002，供 FIND_IN_SET 使用 */
	private static String plainList(String quoted) {
		// For example "'001', '002'" gives "001,002". Every space is removed, including spaces
		// inside values.
		return quoted == null ? "" : quoted.replace("'", "").replace(" ", "");
	}

	/** 当前最大版本号，无则为0 */
	private int maxVersion(String prod_type, String prod_code) {
		ProductDefineModel model = key(prod_type, prod_code, null);
		// A null maximum, when there are no rows, becomes 0, so the first new version is 1.
		Integer max = SystemUtil.isUsingMySQL() ? productMapper.queryProdMaxVersionMySQL(model) : productMapper.queryProdMaxVersion(model);
		return max == null ? 0 : max;
	}

	private List<ProductDefineModel> allVersions(String prod_type, String prod_code) {
		// The order of these rows depends on the mapper query, and draft() takes the first match
		// in it.
		return SystemUtil.isUsingMySQL() ? productMapper.queryAllProdMySQL(prod_type, prod_code) : productMapper.queryAllProd(prod_type, prod_code);
	}

	private ProductDefineModel single(String prod_type, String prod_code, Integer prod_version) {
		// Throws instead of returning null, so callers can use the row directly.
		ProductDefineModel row = productMapper.querysingleprod(key(prod_type, prod_code, prod_version));
		if (row == null) {
			throw new BusinessException("配置[" + prod_type + ":" + prod_code + "]版本[" + prod_version + "]不存在");
		}
		return row;
	}

	/** 修改中或审核中的版本，无则为null */
	private ProductDefineModel draft(String prod_type, String prod_code) {
		// Returns the first modifying or verifying version in query order.
		for (ProductDefineModel version : allVersions(prod_type, prod_code)) {
			if (MODIFYING.equals(version.getProd_state()) || VERIFYING.equals(version.getProd_state())) {
				return version;
			}
		}
		return null;
	}

	public Map<String, String> getFieldNameConfig(String prod_type, String module) {
		Map<String, String> config = productMapper.getFieldNameConfig(prod_type);
		// A null from the mapper becomes an empty map that callers can add to.
		return config == null ? new HashMap<>() : config;
	}

	public TableData<ProductDefineModel> queryProductDefine(ProductDefineModel model, Map<String, String> params) {
		// Data-scope lists come in quoted and are flattened before the paged query.
		model.setDataScopeOrg(plainList(model.getDataScopeOrg()));
		model.setDataScopeAccount(plainList(model.getDataScopeAccount()));
		List<ProductDefineModel> list = productMapper.selProductDefinequeryPage(model);
		return buildPageResult(model, list);
	}

	public int queryProdIsExist(ProductDefineModel model) {
		Integer count = productMapper.queryProdIsExist(model);
		// A null count is treated as 0.
		return count == null ? 0 : count;
	}

	/** 查看方式为latest时取发布版，否则取最新的未归档版本；无则为0 */
	public int queryVersion(String prod_type, String prod_code, String state) {
		Map<String, Object> param = new HashMap<>();
		param.put("prod_type", prod_type);
		param.put("prod_code", prod_code);
		// Any state other than "latest", null and "history" included, is queried as modifying.
		param.put("state", LATEST.equals(state) ? LATEST : MODIFYING);
		List<ProductDefineModel> rows = SystemUtil.isUsingMySQL() ? productMapper.queryProdInfoByStateMySQL(param)
				: productMapper.queryProdInfoByState(param);
		// Takes the version of the first row; an empty result or a null version gives 0.
		return rows.isEmpty() || rows.get(0).getProd_version() == null ? 0 : rows.get(0).getProd_version();
	}

	public ProductDefineModel getTreeNodeProduct(String account, ProductDefineModel model) {
		int version = queryVersion(model.getProd_type(), model.getProd_code(), model.getState());
		// Version 0 means nothing was found, so it returns null without a second query.
		return version == 0 ? null : productMapper.querysingleprod(key(model.getProd_type(), model.getProd_code(), version));
	}

	/** 把产品定义中的基本信息填入子类对象 */
	public void fillProdBaseInfo(ProductDefineModel model) {
		// The model must already carry type, code and version; when no row matches, the model is
		// left unchanged.
		ProductDefineModel row = productMapper.querysingleprod(model);
		if (row == null) {
			return;
		}
		model.setProd_name(row.getProd_name());
		model.setProd_desc(row.getProd_desc());
		model.setProd_state(row.getProd_state());
		model.setIssuedate(row.getIssuedate());
		model.setRec_modifyid(row.getRec_modifyid());
		model.setRec_modifydate(row.getRec_modifydate());
		model.setSup_type(row.getSup_type());
		model.setSup_code(row.getSup_code());
		model.setVisiblerange(row.getVisiblerange());
		model.setProd_dept(row.getProd_dept());
		model.setChangedesc(row.getChangedesc());
	}

	@Transactional
	public void insertProductDefine(ProductDefineModel model) {
		// Checked with a null version, so any existing version of the code blocks the insert.
		if (queryProdIsExist(key(model.getProd_type(), model.getProd_code(), null)) > 0) {
			throw new BusinessException("配置代码[" + model.getProd_code() + "]已存在");
		}
		// The version defaults to 1, and the state is set to modifying whatever the caller passed.
		if (model.getProd_version() == null) {
			model.setProd_version(1);
		}
		model.setProd_state(MODIFYING);
		model.setRec_modifydate(DateUtil.getCurTime());
		productMapper.insertProductDefine(model);
	}

	public void updateProductDefine(ProductDefineModel model) {
		// Only the modify time is stamped here; the state is not touched.
		model.setRec_modifydate(DateUtil.getCurTime());
		productMapper.updateProductDefine(model);
	}

	/** 返回"true"表示可修改，否则为不能修改的原因 */
	public String isUpdate(ProductDefineModel model, Map<String, String> params) {
		ProductDefineModel draft = draft(model.getProd_type(), model.getProd_code());
		// A verifying draft blocks everyone.
		if (draft != null && VERIFYING.equals(draft.getProd_state())) {
			return "配置正在审核中，不能修改";
		}
		// With audit on, a draft blocks anyone but its last modifier; with audit off, or with no
		// modifier recorded, anyone may edit it.
		if (draft != null && isAudit(params.get("isaudit")) && StringUtil.isNotEmpty(draft.getRec_modifyid())
				&& !draft.getRec_modifyid().equals(params.get("operator"))) {
			return "配置正由" + draft.getRec_modifyid() + "修改中";
		}
		return "true";
	}

	/** 没有修改中或审核中的版本时，修改前要先生成新版本 */
	public boolean isModify(ProductDefineModel model) {
		return draft(model.getProd_type(), model.getProd_code()) == null;
	}

	/** 以指定版本(未指定时为发布版)为底生成新的修改中版本 */
	@Transactional
	public void insertmodifyprod(ProductDefineModel model) {
		String type = model.getProd_type();
		String code = model.getProd_code();
		// Checked again here, so a second draft cannot be made even when the caller skipped
		// isModify.
		if (draft(type, code) != null) {
			throw new BusinessException("存在修改中或审核中的版本");
		}
		// The base is the given positive version, else latest; with no latest, queryVersion gives
		// 0 and single throws.
		int from = model.getProd_version() != null && model.getProd_version() > 0 ? model.getProd_version() : queryVersion(type, code, LATEST);
		ProductDefineModel source = single(type, code, from);
		// Numbered from the highest version of any state, so with versions 1 to 3 and latest 2 the
		// new one is 4.
		int to = maxVersion(type, code) + 1;
		source.setNewversion(to);
		source.setProd_state(MODIFYING);
		source.setRec_modifyid(model.getRec_modifyid());
		source.setRec_modifydate(DateUtil.getCurTime());
		// copycode equals code, so the copy mappers write the new rows under the same code and
		// newversion, the same calls insertCopyProd makes for a new code.
		source.setCopycode(code);
		productMapper.copyProductDefine(source);
		productMapper.copyProdParam(source);
		// Relations are copied from the base version; type data is copied last, after the common
		// rows.
		productMapper.copyRelation(code, type, code, from);
		individual(type).copyproduct(code, from, code, to);
		// The caller gets the new version number back on its model.
		model.setProd_version(to);
	}

	public void updateprodtoverifying(ProductDefineModel model) {
		changeDraftState(model, MODIFYING, VERIFYING);
	}

	public void updateprodtomodifying(ProductDefineModel model) {
		changeDraftState(model, VERIFYING, MODIFYING);
	}

	private void changeDraftState(ProductDefineModel model, String from, String to) {
		ProductDefineModel draft = draft(model.getProd_type(), model.getProd_code());
		// Only a draft in the expected state moves, so calling this on a verifying draft to submit
		// it again throws.
		if (draft == null || !from.equals(draft.getProd_state())) {
			throw new BusinessException("没有" + (MODIFYING.equals(from) ? "修改中" : "审核中") + "的版本");
		}
		productMapper.updateProdstate(draft.getProd_type(), draft.getProd_code(), draft.getProd_version(), to);
	}

	/** 发布修改中或审核中的版本；原发布版转为历史版 */
	@Transactional
	public String updateProdRelease(ProductDefineModel model) {
		String type = model.getProd_type();
		String code = model.getProd_code();
		ProductDefineModel draft = draft(type, code);
		if (draft == null) {
			throw new BusinessException("没有可发布的版本");
		}
		// With PRODUCTAUDIT on, only a verifying draft can be released; with it off, a modifying
		// draft can be released directly.
		if (isAudit(AdminUtil.queryParamValue("PRODUCTAUDIT")) && !VERIFYING.equals(draft.getProd_state())) {
			throw new BusinessException("配置未提交审核，不能发布");
		}
		int version = draft.getProd_version();
		String now = DateUtil.getCurTime();
		// Runs before the draft is marked latest.
		productMapper.updateProdstateHistory(key(type, code, version));
		ProductDefineModel release = key(type, code, version);
		release.setProd_state(LATEST);
		release.setIssuedate(now);
		release.setChangedesc(model.getChangedesc());
		// The releasing operator is stored as auditor, while fillRelease keeps the draft's own
		// modifier.
		release.setAuditorid(model.getRec_modifyid());
		productMapper.updateProdstate(type, code, version, LATEST);
		productMapper.updateProductDefine(fillRelease(release, draft));
		// A relation with this product on both sides, used to stamp the issue date on rows where
		// it is parent and where it is child.
		ProductRelationModel relation = relation(type, code, version);
		relation.setProd_issuedate(now);
		productMapper.updateProdRelSupIssuedate(relation);
		productMapper.updateProdRelSubIssuedate(relation);
		individual(type).releaseproduct(code, version);
		// The cache is refreshed only after the database updates and the type release have run.
		ProductUtil.refreshCache("individualprodservice" + type, code, version, patternModel);
		return "配置[" + code + "]版本[" + version + "]发布成功";
	}

	private ProductDefineModel fillRelease(ProductDefineModel release, ProductDefineModel draft) {
		release.setProd_name(draft.getProd_name());
		release.setProd_desc(draft.getProd_desc());
		release.setVisiblerange(draft.getVisiblerange());
		release.setRec_modifyid(draft.getRec_modifyid());
		release.setRec_modifydate(DateUtil.getCurTime());
		return release;
	}

	/**
	 * The child fields start as the product's own key; saveProdrelation overwrites them for each
	 * child.
	 */
	private static ProductRelationModel relation(String prod_type, String prod_code, int prod_version) {
		ProductRelationModel relation = new ProductRelationModel();
		relation.setProd_type(prod_type);
		relation.setProd_code(prod_code);
		relation.setProd_version(prod_version);
		relation.setSub_prod_type(prod_type);
		relation.setSub_prod_code(prod_code);
		relation.setSub_prod_version(prod_version);
		return relation;
	}

	/** 删除一个版本及其参数、关联和类型数据 */
	private void deleteVersion(String prod_type, String prod_code, int prod_version) {
		// Removes the define, parameter, relation and type rows of this one version.
		productMapper.deleteProd(key(prod_type, prod_code, prod_version));
		productMapper.deleteProdparam(prod_type, prod_code, prod_version);
		productMapper.deleteProdrelation(relation(prod_type, prod_code, prod_version));
		individual(prod_type).deleteproduct(prod_code, prod_version);
	}

	/** 取消修改：删除修改中或审核中的版本 */
	@Transactional
	public void deleteCancelHisProduct(ProductDefineModel model, boolean withData) {
		ProductDefineModel draft = draft(model.getProd_type(), model.getProd_code());
		if (draft == null) {
			throw new BusinessException("没有修改中或审核中的版本");
		}
		// Only the draft is deleted; the latest version stays untouched.
		deleteVersion(draft.getProd_type(), draft.getProd_code(), draft.getProd_version());
	}

	/** "0"：存在修改中或审核中的版本；"1"：该版本为发布版；"2"：可以恢复 */
	public String queryModifyProdIsExist(String prod_type, String prod_code, Integer prod_version) {
		if (draft(prod_type, prod_code) != null) {
			return "0";
		}
		// Integer against int compares by number, so version 3 with latest 3 gives "1"; with no
		// latest, queryVersion gives 0.
		return prod_version != null && prod_version == queryVersion(prod_type, prod_code, LATEST) ? "1" : "2";
	}

	@Transactional
	public void insertCopyProd(String prod_type, String prod_code, Integer prod_version, String copycode, String account) {
		if (StringUtil.isEmpty(copycode)) {
			throw new BusinessException("复制后的代码不能为空");
		}
		// The target code must not exist under the same type in any version.
		if (queryProdIsExist(key(prod_type, copycode, null)) > 0) {
			throw new BusinessException("配置代码[" + copycode + "]已存在");
		}
		ProductDefineModel source = single(prod_type, prod_code, prod_version);
		source.setCopycode(copycode);
		// A copy always starts at version 1 in modifying, owned by the given account.
		source.setNewversion(1);
		source.setProd_state(MODIFYING);
		source.setRec_modifyid(account);
		source.setRec_modifydate(DateUtil.getCurTime());
		productMapper.copyProductDefine(source);
		productMapper.copyProdParam(source);
		// Relations of the source version are copied to the new code.
		productMapper.copyRelation(copycode, prod_type, prod_code, prod_version);
		individual(prod_type).copyproduct(prod_code, prod_version, copycode, 1);
	}

	/** 删除配置：被引用时不能删除，各版本转为历史版，可恢复 */
	@Transactional
	public void deleteprod(ProductDefineModel model) {
		// Any non-zero result blocks deletion, including 2 for a failed query.
		if (queryprodrelationisexist(model) != 0) {
			throw new BusinessException("当前记录正在被引用中，不允许删除!");
		}
		for (ProductDefineModel version : allVersions(model.getProd_type(), model.getProd_code())) {
			// Every version, latest included, becomes history; the rows stay, so the product can
			// be restored, and only deleteHisProduct removes them.
			productMapper.updateProdstate(version.getProd_type(), version.getProd_code(), version.getProd_version(), HISTORY);
		}
		// The cache entry of the type service for this code is dropped after archiving.
		individual(model.getProd_type()).removeCache(model.getProd_code());
	}

	/** 彻底删除历史版本；未指定版本时删除全部历史版本 */
	@Transactional
	public void deleteHisProduct(ProductDefineModel model, boolean withData) {
		for (ProductDefineModel version : allVersions(model.getProd_type(), model.getProd_code())) {
			// With no version given, every history version is purged; a given version is purged
			// only if it is history, so drafts and latest are never removed here.
			if (HISTORY.equals(version.getProd_state())
					&& (model.getProd_version() == null || model.getProd_version().equals(version.getProd_version()))) {
				deleteVersion(version.getProd_type(), version.getProd_code(), version.getProd_version());
			}
		}
	}

	/** 各版本列表；onlyHistory时只列历史版 */
	public TableData<ProductDefineModel> queryProductHistory(boolean onlyHistory, ProductDefineModel model) {
		if (onlyHistory) {
			// Changes the caller's model, which then filters the paged query.
			model.setProd_state(HISTORY);
		}
		List<ProductDefineModel> list = SystemUtil.isUsingMySQL() ? productMapper.historyqueryPageMySQL(model) : productMapper.historyqueryPage(model);
		return buildPageResult(model, list);
	}

	/** 类型下处于所给状态('latest','history' 形式)的各版本 */
	public List<ProductDefineModel> queryProductHistory(String prod_type, String stateList) {
		ProductDefineModel model = key(prod_type, null, null);
		// The state list is passed into prod_state unchanged.
		model.setProd_state(stateList);
		return productMapper.queryHistory(model);
	}

	public void updateForFlowEngine(String oper_attr, ProductDefineModel model) {
		// Only "create" inserts; any other value, null included, updates.
		if ("create".equals(oper_attr)) {
			insertProductDefine(model);
		} else {
			updateProductDefine(model);
		}
	}

	/** 以所给子产品列表替换产品的关联 */
	@Transactional
	public void saveProdrelation(ProductDefineModel model, List<ProductDefineModel> children) {
		// Existing relations of this version are deleted first, so a null or empty list leaves
		// none.
		productMapper.deleteProdrelation(relation(model.getProd_type(), model.getProd_code(), model.getProd_version()));
		if (children == null) {
			return;
		}
		for (ProductDefineModel child : children) {
			ProductRelationModel relation = relation(model.getProd_type(), model.getProd_code(), model.getProd_version());
			relation.setSub_prod_type(child.getProd_type());
			relation.setSub_prod_code(child.getProd_code());
			// A child with no version is stored as version 0.
			relation.setSub_prod_version(child.getProd_version() == null ? 0 : child.getProd_version());
			productMapper.saveProdrelation(relation);
		}
	}

	@Transactional
	public void insertProdParamByBatch(List<? extends ProductParamModel> params) {
		// A null or empty list skips the mapper, so no empty batch insert is issued.
		if (params != null && !params.isEmpty()) {
			productMapper.insertProdParamList(params);
		}
	}

	public int deleteProdparam(String prod_type, String prod_code, Integer prod_version) {
		return productMapper.deleteProdparam(prod_type, prod_code, prod_version);
	}

	public List<ProductParamModel> selectProdparamList(String prod_type, String prod_code, int prod_version) {
		return productMapper.selectprodparam(key(prod_type, prod_code, prod_version));
	}

	public String selectProdparam(String prod_type, String prod_code, int prod_version) {
		// The parameter rows of the version as a JSON array.
		return JsonUtil.toJSONString(selectProdparamList(prod_type, prod_code, prod_version));
	}

	public TableData<ProductDefineModel> querySelectProduct(ProductDefineModel model) {
		List<ProductDefineModel> list = SystemUtil.isUsingMySQL() ? productMapper.MySQLquerySelectProductqueryPage(model)
				: productMapper.querySelectProductqueryPage(model);
		return buildPageResult(model, list);
	}

	/** 树节点id为 类型_代码_查看方式 */
	private Map<String, Object> treeNode(String id) {
		// The type runs up to the first underscore and the state after the last, so a code may
		// contain underscores: "rpt_A_B_latest" gives type rpt, code A_B and state latest.
		int first = id.indexOf('_');
		int last = id.lastIndexOf('_');
		if (first < 0 || last <= first) {
			throw new BusinessException("树节点id格式错误：" + id);
		}
		Map<String, Object> param = new HashMap<>();
		param.put("prod_type", id.substring(0, first));
		param.put("prod_code", id.substring(first + 1, last));
		param.put("state", id.substring(last + 1));
		// The version comes from queryVersion and is 0 when none matches.
		param.put("prod_version", queryVersion(id.substring(0, first), id.substring(first + 1, last), id.substring(last + 1)));
		return param;
	}

	private List<DictTree> toTree(List<DictContent> items) {
		List<DictTree> tree = new ArrayList<>();
		for (DictContent item : items) {
			DictTree node = new DictTree(item);
			// Children are cleared, so each item is returned as a flat node.
			node.setChildren(null);
			tree.add(node);
		}
		return tree;
	}

	/** 所给产品引用的产品 */
	public List<DictTree> getQuoteTree(String id) {
		return toTree(productMapper.queryQuoteTree(treeNode(id)));
	}

	/** 引用所给产品的产品 */
	public List<DictTree> getReferencedTree(String id) {
		return toTree(productMapper.queryReferencedTree(treeNode(id)));
	}

	public List<ProductRelationModel> queryprodrelation(String prod_type, String prod_code, Integer prod_version) {
		ProductDefineModel model = key(prod_type, prod_code, prod_version);
		return productMapper.queryProdReledByState(model);
	}

	/** 引用该产品的产品个数 */
	public int queryCountRef(String prod_type, String prod_code, Integer prod_version) {
		// The number of rows the mapper returns.
		return productMapper.queryProductReled(key(prod_type, prod_code, prod_version)).size();
	}

	/** 1：被引用；2：查询失败；0：未被引用 */
	public int queryprodrelationisexist(ProductDefineModel model) {
		// Any exception gives 2.
		try {
			return productMapper.queryProductReled(key(model.getProd_type(), model.getProd_code(), null)).isEmpty() ? 0 : 1;
		} catch (Exception e) {
			return 2;
		}
	}

	/** 类型的页面地址，如 test、edit、lookup */
	public String getProdurl(String prod_type, String urlType) {
		// The key joins type and page, for example "rpt_edit" under prop prod_url.
		return AdminUtil.queryParamProp("prod_url", prod_type + "_" + urlType);
	}

	/** 产品类型字典及各类型的页面地址 */
	public Map<String, Object> doGetProdType() {
		Map<String, Object> result = new HashMap<>();
		Map<String, Object> urls = new LinkedHashMap<>();
		// The dictionary is queried twice, here for the addresses and again for the result.
		for (DictContent type : AdminUtil.queryDictList("prod_type", null)) {
			Map<String, String> url = new HashMap<>();
			// Each type gets its test, edit and lookup addresses, null where none is configured.
			for (String urlType : new String[] {"test", "edit", "lookup"}) {
				url.put(urlType, getProdurl(type.getId(), urlType));
			}
			urls.put(type.getId(), url);
		}
		result.put("prodType", AdminUtil.queryDictList("prod_type", null));
		result.put("prodUrl", urls);
		return result;
	}

	// ---------------------------------------------------------------- 导出与导入

	/** exportJson 为 [{prod_type, prod_code, prod_version}, ...] 或 {"data": [...]} */
	@SuppressWarnings("unchecked")
	public String exportProd(String exportJson) {
		Object parsed = JsonUtil.analJSONString(exportJson, Object.class);
		// A JSON object is read through its "data" key; any other value is cast to a list.
		List<Map<String, Object>> items = parsed instanceof Map ? (List<Map<String, Object>>) ((Map<String, Object>) parsed).get("data")
				: (List<Map<String, Object>>) parsed;
		if (items == null || items.isEmpty()) {
			throw new BusinessException("没有要导出的配置");
		}
		return exportXml(items);
	}

	public String exportQueryConf(Map<String, Object> map) {
		List<Map<String, Object>> items = productMapper.selProductDefineExportConf(map);
		if (items.isEmpty()) {
			throw new BusinessException("没有要导出的配置");
		}
		return exportXml(items);
	}

	public String exportQueryResult(Map<String, Object> map) {
		// A header row, then every field in double quotes with inner quotes doubled, so a"b is
		// written as "a""b", with each line ending in CRLF.
		StringBuilder csv = new StringBuilder("配置类型,配置代码,版本,名称,状态,发布日期,修改人,修改时间\r\n");
		for (ProductDefineModel row : productMapper.selProductDefineExportResult(map)) {
			String[] cells = {row.getProd_type(), row.getProd_code(), String.valueOf(row.getProd_version()), row.getProd_name(),
					row.getProd_state(), row.getIssuedate(), row.getRec_modifyid(), row.getRec_modifydate()};
			for (int i = 0; i < cells.length; i++) {
				String cell = cells[i] == null ? "" : cells[i];
				csv.append(i == 0 ? "" : ",").append('"').append(cell.replace("\"", "\"\"")).append('"');
			}
			csv.append("\r\n");
		}
		return csv.toString();
	}

	private String exportXml(List<Map<String, Object>> items) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("products");
		for (Map<String, Object> item : items) {
			// A case-insensitive copy, so PROD_TYPE from SQL rows and prod_type from JSON both
			// match.
			Map<String, Object> keys = new org.springframework.util.LinkedCaseInsensitiveMap<>();
			keys.putAll(item);
			// A missing value becomes the text "null".
			String type = String.valueOf(keys.get("prod_type"));
			String code = String.valueOf(keys.get("prod_code"));
			// A missing version exports latest; a given one must parse as an int.
			int version = keys.get("prod_version") == null ? queryVersion(type, code, LATEST)
					: Integer.parseInt(String.valueOf(keys.get("prod_version")));
			ProductDefineModel define = single(type, code, version);
			Element product = root.addElement("product").addAttribute("prod_type", type).addAttribute("prod_code", code)
					.addAttribute("prod_version", String.valueOf(version));
			// Each block holds JSON text, and dom4j escapes it when writing the XML.
			product.addElement("define").addText(JsonUtil.toJSONString(define));
			product.addElement("params").addText(JsonUtil.toJSONString(productMapper.selectProdParamRows(define)));
			product.addElement("relations").addText(JsonUtil.toJSONString(queryprodrelation(type, code, version)));
			String content = individual(type).exportproduct(code, version);
			// Null type content is written as an empty element.
			product.addElement("content").addText(content == null ? "" : content);
		}
		return document.asXML();
	}

	/**
	 * 导入导出的配置文件。已存在的配置：importType 为 userreserve 时保留不导入，否则导入为新的修改中版本。
	 */
	@Transactional
	public Map<String, Object> saveImportProd(String deptCode, String account, String importType, MultipartFile file) {
		Element root;
		try {
			SAXReader reader = new SAXReader();
			// External entities and the external DTD are turned off before parsing.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The file bytes are decoded as UTF-8.
			root = reader.read(new StringReader(new String(file.getBytes(), StandardCharsets.UTF_8))).getRootElement();
		} catch (Exception e) {
			throw new BusinessException("导入文件格式错误", e);
		}
		List<ProductImportMessModel> messages = new ArrayList<>();
		// Only direct product children of the root are imported, one after another, each adding
		// one message.
		for (Element product : root.elements("product")) {
			messages.add(importOne(product, deptCode, account, importType));
		}
		Map<String, Object> result = new HashMap<>();
		result.put("rsMessDetail", messages);
		return result;
	}

	private ProductImportMessModel importOne(Element product, String deptCode, String account, String importType) {
		String type = product.attributeValue("prod_type");
		String code = product.attributeValue("prod_code");
		ProductImportMessModel mess = new ProductImportMessModel();
		mess.setImportdate(DateUtil.getcurDate());
		mess.setProd_type(type);
		mess.setProd_code(code);
		// The prod_version attribute must be present and numeric, or Integer.valueOf throws.
		mess.setProd_version(Integer.valueOf(product.attributeValue("prod_version")));
		mess.setImportid(account);
		mess.setMessdate(DateUtil.getCurTime());
		// The message id is a timestamp to the millisecond followed by the code.
		mess.setMessid(DateUtil.dateToStr(new java.util.Date(), "yyyyMMddHHmmssSSS") + code);
		// The highest existing version, 0 when the product is new, which gives mode Add instead of
		// Import.
		int old = maxVersion(type, code);
		mess.setOldversion(old);
		mess.setImportmode(old == 0 ? "Add" : "Import");
		// An existing product is kept when userreserve is chosen, stopped when it has a draft, and
		// otherwise imported as the highest version plus 1.
		if (old > 0 && "userreserve".equals(importType)) {
			mess.setResult("False");
			mess.setProcessmode("userreserve");
			mess.setNewversion(old);
		} else if (old > 0 && draft(type, code) != null) {
			mess.setResult("False");
			mess.setProcessmode("accidentstop");
			mess.setNewversion(old);
		} else {
			int version = old + 1;
			// The exported define is reused, with its version, state, department and owners
			// replaced by the new values.
			ProductDefineModel define = JsonUtil.analJSONString(product.elementText("define"), ProductDefineModel.class);
			define.setProd_version(version);
			define.setProd_state(MODIFYING);
			define.setProd_dept(deptCode);
			define.setRec_modifyid(account);
			define.setDataScopeAccount(account);
			define.setRec_modifydate(DateUtil.getCurTime());
			define.setImp_modifydate(DateUtil.getCurTime());
			productMapper.insertProductDefine(define);
			List<Map<String, Object>> params = JsonUtil.jsonToMapList(product.elementText("params"));
			if (!params.isEmpty()) {
				productMapper.insertProdParamRows(define, params);
			}
			for (Object item : JsonUtil.jsonToList(product.elementText("relations"))) {
				ProductRelationModel relation = JsonUtil.analJSONString(JsonUtil.toJSONString(item), ProductRelationModel.class);
				// Only the relation's own version changes; its other fields stay as exported.
				relation.setProd_version(version);
				productMapper.createImportSaveRelation(relation);
			}
			individual(type).importproduct(code, version, product.elementText("content"));
			mess.setResult("True");
			mess.setProcessmode("sysoverwrite");
			mess.setNewversion(version);
		}
		// A log row is written for every outcome, skipped imports included.
		productMapper.insertprodimport(mess);
		return mess;
	}

	public TableData<ProductImportMessModel> queryprodimport(boolean paged, ProductImportMessModel model) {
		List<ProductImportMessModel> list = productMapper.queryprodimportqueryPage(model);
		return buildPageResult(model, list);
	}
}
