/*
 * Manages function products of type "rdp": their definition rows, their parameters, their saved
 * page-template XML, and the product relations that link a function to the logic groups, single
 * logics, rule flows and other functions it references. Saving goes through insertFunc or
 * saveModelParamSetting, and both end by scanning template XML with getChildrenProdMap and
 * rewriting the relation set through createProdsRel. Column lists for page areas are read from
 * database metadata by running a data-source query wrapped so it returns one row or none, and
 * genAreaDomain turns those columns into form or table area models. Several helpers run raw JDBC
 * on the connection of the shared sqlSessionTemplate, so they rely on the class-wide transaction
 * holding that connection.
 */
package com.almevel.product.rdp.functionmanage.service;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.model.ProductParamModel;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.functionmanage.mapper.RdpFunctionInfoMapper;
import com.almevel.product.rdp.logicmanage.service.LogicManageService;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.RdpFunctionParamModel;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.model.template.ConditionDomain;
import com.almevel.product.rdp.model.template.DataItemDomain;
import com.almevel.product.rdp.model.template.DetailTableAreaDomain;
import com.almevel.product.rdp.model.template.FuncsScriptDomain;
import com.almevel.product.rdp.model.template.InfoMaintainTemplateDomain;
import com.almevel.product.rdp.model.template.QueryListTemplateDomain;
import com.almevel.product.rdp.model.template.ReareaDomain;
import com.almevel.product.rdp.model.template.ResultDomain;
import com.almevel.product.rdp.model.template.TabFrameTemplateDomain;
import com.almevel.product.rdp.model.template.TableReareaDomain;
import com.almevel.product.rdp.util.DetailAndList;
import com.almevel.product.rdp.util.RdpUtil;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

// raw JDBC through sqlSessionTemplate.getConnection() needs the connection held by a transaction
@Service
@Transactional
public class FunctionManageService extends BaseService<RdpFunctionInfoModel> {

	/**
	 * Used by insertLogicRel to read and extend logic-group relations; autoComWithResultKey
	 * instead looks the same service up by bean name.
	 */
	@Autowired
	private LogicManageService logicManageService;

	/**
	 * Function mapper returned by getMapper, so the inherited BaseService operations and the calls
	 * here go through the same instance.
	 */
	@Autowired
	private RdpFunctionInfoMapper<RdpFunctionInfoModel> mapper;

	/**
	 * 
	 * <p>
	 * 获取mapper对象
	 * </p>
	 * 
	 * @return
	 * 
	 */
	@Override
	public RdpFunctionInfoMapper<RdpFunctionInfoModel> getMapper() {
		return mapper;
	}

	/**
	 * Picks the MySQL-specific mapper statement when the configured database type is "mysql" and
	 * the generic statement for every other type.
	 */
	public List<RdpFunctionParamModel> queryparamList(RdpFunctionInfoModel model) {
		if ("mysql".equals(SystemUtil.getDbType())){
			return this.mapper.queryparamListMySQL(model);
		}
		return this.mapper.queryparamList(model);
	}

	/**
	 * 根据ProdCode获取功能定义信息获取功能修正信息
	 * 
	 * @param model
	 * @return
	 * 
	 */
	public RdpFunctionInfoModel queryFunctionDetail(RdpFunctionInfoModel model) {
		// With no prod_code the incoming model is returned untouched; if the mapper finds no row
		// the result is null and fillProdBaseInfo is skipped.
		if (StringUtil.isNotEmpty(model.getProd_code())) {
			model = this.getMapper().queryFunctionDetail(model);
			if(null!=model){
				ProductUtil.fillProdBaseInfo(model);
			}
		}
		return model;
	}

	/**
	 * 新增或修改功能定义信息
	 * 
	 * @param model
	 * 
	 */
	public void insertFunc(RdpFunctionInfoModel model) {
		// Modifier account and owning department always come from the logged-in user, overriding
		// anything the caller set.
		model.setRec_modifyid(ActiveUserService.readActiveUser().getAccount());
		model.setProd_dept(ActiveUserService.readActiveUser().getOrgCode());
		// An ftype of "0" clears tcode, so that kind of function never keeps a stored transaction
		// code.
		if ("0".equals(model.getFtype())) {
			model.setTcode("");
		}
		// Only operAtt "create" inserts; any other value, null included, updates the existing row
		// and its product definition.
		if ("create".equals(model.getOperAtt())) {
			this.mapper.insert(model);
			ProductUtil.insertProductDefine(model);
		} else {
			this.mapper.update(model);
			ProductUtil.updateProductDefine(model);
		}
		// Runs after the insert or update so the relation rebuild reads the row just saved in this
		// transaction.
		this.updateFunDflidRelation(model);
	}

	// 更新功能与其默认逻辑组或规则流之间的产品关系
	private void updateFunDflidRelation(RdpFunctionInfoModel funInfo) {
		// Without a default logic id nothing is touched, so relations from an earlier save stay as
		// they were.
		try {
			if (null == funInfo.getDftlid() || "".equals(funInfo.getDftlid().trim())) {
				return;
			}
			// Reloads the stored row to collect the children referenced by its saved xmldata; if
			// no row is found the passed model itself is returned and its xmldata is scanned
			// instead.
			RdpFunctionInfoModel oldFun = this.queryFunctionInfoDetailByFno(funInfo);
			Map<String, String> childMap = new HashMap<String, String>();
			this.getChildrenProdMap(oldFun.getXmldata(), childMap);
			String prod_type = "logs";
			// An empty dftltype or "logs" keeps type "logs"; any other non-empty value is recorded
			// as "ruleflow".
			if (StringUtil.isNotEmpty(funInfo.getDftltype()) && !prod_type.equals(funInfo.getDftltype())) {
				prod_type = "ruleflow";
			}
			String curDflid = funInfo.getDftlid();
			// Keys follow the "code,type" form used by getChildrenProdMap, so the default logic
			// merges with any identical entry already found in the XML.
			childMap.put(curDflid + "," + prod_type, prod_type);
			this.createProdsRel(funInfo.getProd_code(), funInfo.getProd_version(), "rdp", childMap);
		} catch (ServiceException e) {
			throw new ServiceException("更新功能和默认逻辑产品关系失败", e);
		}
	}

	/**
	 * 批量添加功能参数
	 * 
	 * @param Pmodel
	 * @param prod_code
	 * @param prod_version
	 * @param prod_type
	 * 
	 */
	public void insertParamList(List<RdpFunctionParamModel> Pmodel,
			String prod_code, Integer prod_version, String prod_type) {
		// Maps each function parameter to a generic product parameter; every one is stored with
		// paramtype "1" under the given product code, type and version.
		List<ProductParamModel> productParams = new ArrayList<ProductParamModel>();
		for (RdpFunctionParamModel temp : Pmodel) {
			ProductParamModel paramModal = new ProductParamModel();
			paramModal.setParamcode(temp.getPcode());
			paramModal.setParamname(temp.getPname());
			paramModal.setParamdescrib(temp.getDescribe());
			paramModal.setProd_code(prod_code);
			paramModal.setProd_type(prod_type);
			paramModal.setProd_version(prod_version);
			paramModal.setParamtype("1");
			productParams.add(paramModal);
		}
		ProductUtil.insertProdParamBatch(productParams);
	}

	@SuppressWarnings("all")
	public List<?> querySqlForList(String sql) throws BusinessException {
		List<?> result = null;
		try {
			result = this.mapper.selSqlForList(sql);
			return result;
		} catch (BusinessException e) {
			throw new BusinessException("");
		}
	}

	/**
	 * 刷新逻辑
	 * 
	 * @param prod_code
	 * @return
	 * 
	 */
	public List<Map<String, String>> refreshLogic(String prod_code) {
		@SuppressWarnings("all")
		int lsVer = 0;
		// 获取默认逻辑组最新修改版本
		lsVer = ProductUtil.queryVersion("logs", prod_code, "modifying");
		// queryVersion yielding 0 means the logic group has no version in "modifying" state, which
		// is reported as no usable logic group.
		if (lsVer == 0) {
			throw new ServiceException("没有可用的逻辑组");
		}
		// A throwaway model carries the logic-group code and version so getResultSetList can be
		// reused without a stored function.
		RdpFunctionInfoModel funInfo = new RdpFunctionInfoModel();
		funInfo.setDftlid(prod_code);
		funInfo.setDftversion(lsVer);
		List<Map<String, String>> resultSetList = this.getResultSetList(funInfo);
		List<Map<String, String>> resultSetList2Return = new ArrayList<Map<String, String>>();
		// Renames RESULT and RESULTSET to NOUNNAME and NOUNVALUE so the rows match the name/value
		// shape of noun dictionary entries.
		for (Map<String, String> map : resultSetList) {
			Map<String, String> newMap = new HashMap<String, String>();
			newMap.put("NOUNNAME", map.get("RESULT"));
			newMap.put("NOUNVALUE", map.get("RESULTSET"));
			resultSetList2Return.add(newMap);
		}
		return resultSetList2Return;
	}

	/**
	 * 刷新基本信息
	 * 
	 * @param funInfo
	 * @return
	 * 
	 */
	public RdpFunctionInfoModel queryFunctionInfoDetailByFno(RdpFunctionInfoModel funInfo) {
		// Returns the argument itself when no stored function matches, so callers always get a
		// non-null model back.
		RdpFunctionInfoModel fiDomain = this.mapper.queryFunctionDetail(funInfo);
		if (null == fiDomain) {
			return funInfo;
		} else {
			// For a rule flow the latest "modifying" version of the rule flow product supplies the
			// display name and the version shown as the default version.
			if ("ruleflow".equals(fiDomain.getDftltype())) {
				int version = ProductUtil.queryVersion("ruleflow", fiDomain.getDftlid(), "modifying");
				ProductDefineModel pd = new ProductDefineModel();
				pd.setProd_code(fiDomain.getDftlid());
				pd.setProd_type("ruleflow");
				pd.setProd_version(version);
				pd.setModule(fiDomain.getModule());
				ProductUtil.fillProdBaseInfo(pd);
				if (pd != null) {
					fiDomain.setLname(pd.getProd_name());
					fiDomain.setDftversion(pd.getProd_version());
				}
			} else if (null == fiDomain.getDftltype() || "".equals(fiDomain.getDftltype())) {
				// 判断逻辑或者规则流，如果都不是，不查询版本号
			} else {
				// Any non-empty type other than "ruleflow" is treated as a logic group and
				// resolved against product type "logs".
				int dftLidVerno = ProductUtil.queryVersion("logs", fiDomain.getDftlid(), "modifying");
				ProductDefineModel pd = new ProductDefineModel();
				pd.setProd_code(fiDomain.getDftlid());
				pd.setProd_type("logs");
				pd.setProd_version(dftLidVerno);
				pd.setModule(fiDomain.getModule());
				ProductUtil.fillProdBaseInfo(pd);
				if (pd != null) {
					fiDomain.setLname(pd.getProd_name());
					fiDomain.setDftversion(pd.getProd_version());
				}
			}
			return fiDomain;
		}
	}

	/**
	 * 整合该逻辑下的所有逻辑集
	 * 
	 * @param funInfo
	 * @return
	 * 
	 */
	public List<Map<String, String>> getResultSetList(RdpFunctionInfoModel funInfo) {
		// Builds one entry per child logic of the given logic group and version, keeping the
		// relation order given by ONO.
		List<Map<String, String>> resultSetList = new ArrayList<Map<String, String>>();
		String dftlid = funInfo.getDftlid();
		int dftVersion = funInfo.getDftversion();
		List<Map<String, String>> allChildLogic = this.queryRows("SELECT LID AS CHILDLOGICID FROM RDP_LOGICSRELATION WHERE LSID=? AND LSVERNO=? ORDER BY ONO ASC", dftlid,
				String.valueOf(dftVersion));
		for (Map<String, String> t : allChildLogic) {
			String childLogicId = String.valueOf(t.get("CHILDLOGICID"));
			// Each child logic is resolved at its own latest "modifying" version, not at a version
			// stored in the relation.
			int childLogicVersion = ProductUtil.queryVersion("log", childLogicId, "modifying");
			// The LEFT JOIN keeps the relation row when no matching log definition exists, in
			// which case RESULT comes back null while RESULTSET still holds RSTSETCODE.
			List<Map<String, String>> rows = this.queryRows("SELECT PROD_NAME as RESULT,RSTSETCODE as RESULTSET FROM RDP_LOGICSRELATION LEFT JOIN SYS_PROD_DEFINE ON PROD_CODE = ?"
					+ " AND PROD_TYPE = 'log' AND PROD_VERSION = ? WHERE LSID = ? AND LSVERNO = ? AND LID = ?", childLogicId, String.valueOf(childLogicVersion), dftlid,
					String.valueOf(dftVersion), childLogicId);
			// An empty map stands in when no row comes back, so the list still has one entry per
			// child logic.
			Map<String, String> x = rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
			resultSetList.add(x);
		}
		return resultSetList;
	}

	// 以绑定参数方式执行查询，列名统一转为大写
	private List<Map<String, String>> queryRows(String sql, Object... params) {
		// Parameters are bound positionally in the order given, so the placeholders must match
		// that order and count.
		SqlSessionTemplate sqlsession = (SqlSessionTemplate) ServiceAssistant.getServiceBean("sqlSessionTemplate");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The connection is borrowed from the session template and is not closed here; only
			// the result set and statement are.
			ps = sqlsession.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			while (rs.next()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int c = 1; c <= md.getColumnCount(); c++) {
					// Keys use the upper-cased column label, which is why callers read aliases
					// such as CNT or CHILDLOGICID in upper case; every value is read as a string.
					row.put(md.getColumnLabel(c).toUpperCase(), rs.getString(c));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new ServiceException("查询数据失败！", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				throw new ServiceException("查询数据失败！", e);
			}
		}
	}

	// 以绑定参数方式执行更新
	private void modifyRows(String sql, Object... params) {
		// Same binding scheme as queryRows, but for statements that change data; the affected row
		// count is discarded.
		SqlSessionTemplate sqlsession = (SqlSessionTemplate) ServiceAssistant.getServiceBean("sqlSessionTemplate");
		PreparedStatement ps = null;
		try {
			ps = sqlsession.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new ServiceException("更新数据失败！", e);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				throw new ServiceException("更新数据失败！", e);
			}
		}
	}

	// 查询数据源的列信息（列名、类型、长度），不取数据
	public List<Map<String, String>> queryDataSource(String type, String datasource) {
		// Returns only column descriptions, one map per column with keys name, type and size; a
		// null or empty datasource gives an empty list.
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (null == datasource || "".equals(datasource)) {
				return result;
			}
			// Any type other than "sql" treats datasource as a table name and wraps it in a SELECT
			// * query.
			if (!"sql".equals(type)) {
				datasource = "SELECT * FROM " + datasource + " WHERE 1=1";
			}
			// The query is wrapped per database so that it returns no rows (MySQL, Oracle) or a
			// single row (DB2) while the driver still supplies column metadata; other database
			// types run it unchanged.
			if ("mysql".equals(SystemUtil.getDbType())) {
				datasource = "SELECT  t.* FROM (" + datasource + ") t WHERE @ROWNUM = 0  ";
			} else if ("db2".equals(SystemUtil.getDbType())) {
				// A DB2 query already ending in "only" is assumed to carry its own row limit and
				// is not extended.
				if (!datasource.trim().toLowerCase().endsWith("only")) {
					datasource = datasource + " FETCH FIRST 1 ROWS ONLY ";
				}
			} else if ("oracle".equals(SystemUtil.getDbType())) {
				datasource = "SELECT * FROM (" + datasource + ") WHERE ROWNUM = 0 ";
			}
			SqlSessionTemplate sqlsession = (SqlSessionTemplate) ServiceAssistant.getServiceBean("sqlSessionTemplate");
			ps = sqlsession.getConnection().prepareStatement(datasource);
			rs = ps.executeQuery();
			ResultSetMetaData rsMetaData = rs.getMetaData();
			for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
				String columnName = rsMetaData.getColumnName(i).toLowerCase();
				String typeName = rsMetaData.getColumnTypeName(i).toLowerCase();
				int scale = rsMetaData.getScale(i);
				// Size is the display size, with ":scale" appended for decimal columns; a decimal
				// of display size 12 and scale 2 gives "12:2".
				String columnSize = rsMetaData.getColumnDisplaySize(i) + ("decimal".equals(typeName) ? ":" + scale : "");
				Map<String, String> col = new HashMap<String, String>();
				col.put("name", columnName);
				col.put("type", typeName);
				col.put("size", columnSize);
				result.add(col);
			}
		} catch (Exception e) {
			// The failure message includes the final wrapped SQL, which helps when the wrapping
			// itself makes the statement invalid.
			throw new ServiceException("查询数据源内容失败！sql:" + datasource, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
				throw new ServiceException("查询数据源内容失败！", e);
			}
		}
		return result;
	}

	// 通过反射调用规则流引擎获取规则流的入参列表
	@SuppressWarnings("unchecked")
	public List getRuleParam(String ruleCode, int ruleVersion) {
		try {
			// The rule-flow engine classes are loaded by name at run time, so this service
			// compiles without them and fails here with a ServiceException when they are absent.
			Class<?> RuleFlowAnalyticImpl = Class.forName("com.almevel.product.rfEngine.rfAnalyse.util.RuleFlowAnalyticIF");
			Object ruleFlowAnalytic = RuleFlowAnalyticImpl.newInstance();
			Method queryRfParameter = RuleFlowAnalyticImpl.getDeclaredMethod("queryRfParameter", String.class, int.class);
			Class<?> RfParameter = Class.forName("com.almevel.product.rfEngine.rfDefine.model.RfParameter");
			Method getDatatype = RfParameter.getDeclaredMethod("getDatatype");
			Method getParamname = RfParameter.getDeclaredMethod("getParamname");
			Method getParamcode = RfParameter.getDeclaredMethod("getParamcode");
			Method getParamtype = RfParameter.getDeclaredMethod("getParamtype");
			List<?> list = (List<?>) queryRfParameter.invoke(ruleFlowAnalytic, ruleCode, ruleVersion);
			@SuppressWarnings("rawtypes")
			List list1 = new ArrayList();
			for (Object rfp : list) {
				// Only parameters whose paramtype is "1" are returned.
				if ("1".equals(getParamtype.invoke(rfp))) {
					Map<String, String> map = new HashMap<String, String>();
					String paramfn = null;
					String paramcode = String.valueOf(getParamcode.invoke(rfp));
					// Datatypes "1", "2" and "3" use the whole parameter code; any other datatype
					// keeps the text before the first "/", so "cust/name" becomes "cust". A code
					// with no "/" makes substring throw, which surfaces as the ServiceException
					// below.
					if ("1".equals(getDatatype.invoke(rfp)) || "2".equals(getDatatype.invoke(rfp)) || "3".equals(getDatatype.invoke(rfp))) {
						paramfn = paramcode;
					} else {
						paramfn = paramcode.substring(0, paramcode.indexOf("/"));
					}
					// Entries are unique by RESULTSET; for several parameters with the same prefix
					// the name of the first one is kept.
					if (list1.size() == 0) {
						map.put("RESULT", String.valueOf(getParamname.invoke(rfp)));
						map.put("RESULTSET", paramfn);
						list1.add(map);
					} else {
						boolean exists = false;
						for (int i = 0; i < list1.size(); i++) {
							Map<String, String> map1 = new HashMap<String, String>();
							map1 = (Map<String, String>) list1.get(i);
							if (map1.get("RESULTSET").equals(paramfn)) {
								exists = true;
								break;
							}
						}
						if (!exists) {
							map.put("RESULT", String.valueOf(getParamname.invoke(rfp)));
							map.put("RESULTSET", paramfn);
							list1.add(map);
						}
					}
				}
			}
			return list1;
		} catch (Exception e) {
			throw new ServiceException("获取规则参数失败", e);
		}
	}

	public void saveModelParamSetting(Map<String, String> params) {
		// prod_version and useTime must be numeric strings, otherwise parseInt throws
		// NumberFormatException.
		RdpFunctionInfoModel funcInfo = new RdpFunctionInfoModel(params.get("prod_code"), Integer.valueOf(Integer.parseInt(params.get("prod_version"))));
		funcInfo.setDftlid(params.get("dftlid"));
		funcInfo.setUsetime(Integer.parseInt(params.get("useTime")));
		// analType selects the template class the JSON is parsed into; a value other than query,
		// maintain or tabFrame leaves the template unset before the overload is called.
		if ("query".equals(params.get("analType"))) {
			QueryListTemplateDomain domain = null;
			domain = JsonUtil.analJSONString(params.get("template"), QueryListTemplateDomain.class);
			funcInfo.setTemplate(domain);
		} else if ("maintain".equals(params.get("analType"))) {
			InfoMaintainTemplateDomain domain = null;
			domain = JsonUtil.analJSONString(params.get("template"), InfoMaintainTemplateDomain.class);
			funcInfo.setTemplate(domain);
		} else if ("tabFrame".equals(params.get("analType"))) {
			TabFrameTemplateDomain domain = null;
			domain = JsonUtil.analJSONString(params.get("template"), TabFrameTemplateDomain.class);
			funcInfo.setTemplate(domain);
		}
		saveModelParamSetting(funcInfo);
	}

	public void saveModelParamSetting(RdpFunctionInfoModel funcInfo) {
		Map<String, Object> xmlUpdateMap = new HashMap<String, Object>();
		xmlUpdateMap.put("prod_code", funcInfo.getProd_code());
		xmlUpdateMap.put("prod_version", funcInfo.getProd_version());
		// Newlines in the script CDATA are replaced with "&n;" before the template is serialized,
		// so the stored XML keeps the script on a single line.
		FuncsScriptDomain funcs = funcInfo.getTemplate().getFuncs();
		if (funcs != null && funcs.getCdata() != null) {
			funcs.setCdata(funcs.getCdata().replaceAll("\n", "&n;"));
		}
		xmlUpdateMap.put("xmlData", funcInfo.getTemplate().getXmlStr());
		xmlUpdateMap.put("useTime", funcInfo.getUsetime());
		mapper.updateXmldata(xmlUpdateMap);
		HashMap<String, String> children = new HashMap<String, String>();
		// Children are collected from the new XML, not from what was stored before, so the
		// rewritten relation set reflects exactly this save.
		this.getChildrenProdMap(funcInfo.getTemplate().getXmlStr(), children);
		if (null != funcInfo.getDftlid() && !"".equals(funcInfo.getDftlid())) {
			String dftLidType = funcInfo.getDftltype();
			// Unlike updateFunDflidRelation, an empty type defaults to "logs" and any non-empty
			// type is kept as given.
			dftLidType = StringUtil.isEmpty(dftLidType) ? "logs" : dftLidType;
			children.put(funcInfo.getDftlid() + "," + dftLidType, dftLidType);
		}
		this.createProdsRel(funcInfo.getProd_code(), funcInfo.getProd_version(), "rdp", children);
	}

	// 从配置xml中收集下属子产品，键为"产品代码,产品类型"
	private void getChildrenProdMap(String xmldata, Map<String, String> children) {
		try {
			// A null or blank XML string contributes no children, leaving the map as the caller
			// filled it.
			if (null == xmldata || "".equals(xmldata.trim())) {
				return;
			}
			// 文档对象
			Document doc = DocumentHelper.parseText(xmldata);
			// 下属逻辑集合
			List<Node> logicList = doc.selectNodes("//btn[@logic]");
			// 下属规则集合
			List<Node> ruleList = doc.selectNodes("//btn[@logic and @logicType='2']");
			// 下属单个类型逻辑集合
			List<Node> sinLogicNodeList = doc.selectNodes("//*[@dictype='logic']");
			// 下属功能集合
			List<Node> funNodeList = doc.selectNodes("//*[@events='function' or @type='window' or @funurl!='']");
			// js逻辑表达式,可能是单个逻辑  也可能是一个换了js语法的逻辑组
			Element jsLogicElement = (Element) doc.selectSingleNode("//funcs | //jsLogic");
			// All four collectors write into the same map; keys carry the type suffix, so a code
			// used as both logic and function yields two separate entries.
			this.getChiWhichIsLogsOrRuleMap(children, logicList, ruleList);
			this.getChiWhichIsLog(children, sinLogicNodeList);
			this.getChiWhichIsFunc(children, funNodeList);
			this.getChiWhichIsFuncFromJsLogic(children, jsLogicElement);
		} catch (Exception e) {
			throw new ServiceException("获取配置中的子产品过程失败!", e);
		}
	}

	/**
	 * Buttons whose logicType is missing, empty, "logs" or "rmp" count as logic groups; logicType
	 * "2" is handled by the rule-flow loop, and any other value is skipped in both.
	 */
	private void getChiWhichIsLogsOrRuleMap(Map<String, String> children, List<Node> logicList, List<Node> ruleList) {
		// 将逻辑按逻辑集和逻辑两种情况放入map
		for (int i = 0; i < logicList.size(); i++) {
			Element btn = (Element) logicList.get(i);
			String logicType = null == btn.attribute("logicType") ? "logs" : ("".equals(btn.attribute("logicType").getText()) ? "logs" : btn.attribute("logicType").getText());
			if ("rmp".equals(logicType)) {
				logicType = "logs";
			}
			if ("logs".equals(logicType) && btn.attribute("logic") != null && !"".equals(btn.attribute("logic").getText())) {
				String logicsLid = btn.attribute("logic").getStringValue();
				if (!"".equals(logicsLid) && null != logicsLid) {
					logicsLid = logicsLid + ",logs";
					// Because the key already ends in ",logs", the stored value for it can only be
					// "logs"; repeated references collapse into one entry.
					if (!children.containsKey(logicsLid) || !"logs".equals(children.get(logicsLid))) {
						children.put(logicsLid, "logs");
					}
				}
			}
		}
		// 将规则多格式放入map
		for (int i = 0; i < ruleList.size(); i++) {
			Element btn = (Element) ruleList.get(i);
			if (btn.attribute("logic") != null && !"".equals(btn.attribute("logic").getText())) {
				String logicsLid = btn.attribute("logic").getStringValue();
				if (!"".equals(logicsLid) && null != logicsLid) {
					logicsLid = logicsLid + ",ruleflow";
					if (!children.containsKey(logicsLid) || !"ruleflow".equals(children.get(logicsLid))) {
						children.put(logicsLid, "ruleflow");
					}
				}
			}
		}
	}

	private void getChiWhichIsLog(Map<String, String> children, List<Node> logList) {
		for (int i = 0; i < logList.size(); i++) {
			Element singleLogic = (Element) logList.get(i);
			// Each element marked dictype='logic' must carry a dicval attribute; the referenced
			// code is recorded as a single logic of type "log".
			String logicLid = singleLogic.attribute("dicval").getStringValue();
			if (!"".equals(logicLid) && null != logicLid) {
				logicLid = logicLid + ",log";
				if (!children.containsKey(logicLid) || !"log".equals(children.get(logicLid))) {
					children.put(logicLid, "log");
				}
			}
		}
	}

	private void getChiWhichIsFunc(Map<String, String> children, List<Node> funNodeList) {
		for (int i = 0; i < funNodeList.size(); i++) {
			Element fun = (Element) funNodeList.get(i);
			// Elements whose attributes hold no prod_code parameter yield an empty code and are
			// not added.
			String fcode = this.getChildFunctionProdCode(fun);
			if (!"".equals(fcode) && null != fcode) {
				fcode = fcode + ",rdp";
				if (!children.containsKey(fcode) || !"rdp".equals(children.get(fcode))) {
					children.put(fcode, "rdp");
				}
			}
		}
	}

	// 从页面脚本中的utilJs.showModel调用提取被引用的功能产品代码
	private void getChiWhichIsFuncFromJsLogic(Map<String, String> children, Element jsLogic) {
		if (jsLogic == null)
			return;
		String jsStr = jsLogic.asXML();
		String prod_code = "";
		int i = 0;
		int j = 0;
		// Every showModel call in the script is visited in turn, since jsStr is cut after each
		// found code and the search restarts on the remainder.
		for (i = jsStr.indexOf("utilJs.showModel("); i != -1; i = jsStr.indexOf("utilJs.showModel(")) {
			// Skips the 17 characters of "utilJs.showModel(" plus one for the opening quote, so
			// jsStr starts at the first character of the product code.
			jsStr = jsStr.substring(i + 18);
			// The code ends at the next single quote, or at the next double quote if there is
			// none; for utilJs.showModel('F01', x) the code is F01.
			j = jsStr.indexOf("'");
			if (j == -1) {
				j = jsStr.indexOf("\"");
			}
			prod_code = jsStr.substring(0, j);
			// A referenced code is linked only if an rdp product with that code exists; unknown
			// codes are just logged and skipped.
			int count = Integer.valueOf(this.queryRows("SELECT COUNT(*) AS CNT FROM SYS_PROD_DEFINE WHERE PROD_TYPE='rdp' AND PROD_CODE=?", prod_code).get(0).get("CNT"));
			if (count != 0) {
				children.put(prod_code + ",rdp", "rdp");
			} else {
				LogUtil.logger.error("页面逻辑中调用了未定义的功能产品【" + prod_code + "】");
			}
			jsStr = jsStr.substring(j + 1);
		}
	}

	// 从元素的funcode、funurl或onclick属性中解析prod_code参数值
	private String getChildFunctionProdCode(Element fun) {
		String prod_code = "";
		// A window element takes its code from funcode, otherwise funurl is used when non-empty,
		// and onclick otherwise.
		if ("window".equals(fun.attributeValue("type"))) {
			prod_code = fun.attributeValue("funcode");
		} else if (!"".equals(fun.attributeValue("funurl")) && null != fun.attributeValue("funurl")) {
			prod_code = fun.attributeValue("funurl");
		} else {
			prod_code = fun.attributeValue("onclick");
		}
		if (!"".equals(prod_code) && null != prod_code) {
			int start = prod_code.indexOf("prod_code=");
			if (start < 0) {
				return "";
			}
			// Trims from "prod_code=" and stops at the first "&", else the first single quote,
			// else the end; onclick "go('a.do?prod_code=F01&x=1')" yields F01.
			prod_code = prod_code.substring(start);
			int stop = prod_code.indexOf("&");
			if (stop == -1) {
				stop = prod_code.indexOf("'");
			}
			if (stop == -1) {
				stop = prod_code.length();
			}
			prod_code = prod_code.substring(0, stop).split("=")[1];
			return prod_code;
		} else {
			return "";
		}
	}

	/**
	 * 创建产品关系
	 * 
	 * @param prod_code
	 * @param prod_version
	 * @param prod_type
	 * @param childMap
	 * 
	 */
	private void createProdsRel(String prod_code, Integer prod_version, String prod_type, Map<String, String> childMap) {
		// The parent definition is completed from the product tables before relations are saved
		// for it.
		ProductDefineModel pr = new ProductDefineModel();
		pr.setProd_code(prod_code);
		pr.setProd_version(prod_version);
		pr.setProd_type(prod_type);
		ProductUtil.fillProdBaseInfo(pr);
		List<ProductDefineModel> prlist = new ArrayList<ProductDefineModel>();
		// Children carry only a code, split from the "code,type" key, and the type from the map
		// value; no child version is set here.
		for (String childKey : childMap.keySet()) {
			ProductDefineModel prc = new ProductDefineModel();
			prc.setProd_code(childKey.split(",")[0]);
			prc.setProd_type(childMap.get(childKey));
			prlist.add(prc);
		}
		// The full child list is handed over together for the parent, so a save passes every
		// relation the function should have, not just new ones.
		ProductUtil.saveProdRelation(pr, prlist);
	}

	/**
	 * 通过xmldata获得明细表元素
	 * 
	 * @param xmldata
	 * @param dTableId
	 * @return
	 * 
	 */
	private List<Map<String, String>> getDetailTableDataItemListByXmldata(String xmldata, String dTableId) {
		// A null or empty xmldata gives an empty list without parsing.
		List<Map<String, String>> detailTableDataItemList = new ArrayList<Map<String, String>>();
		if (xmldata != null && !"".equals(xmldata)) {
			try {
				Document document = DocumentHelper.parseText(xmldata);
				Element root = document.getRootElement();
				Element detTaAr = null;
				// An id containing "multiTable" switches the lookup to multi-table areas; all
				// other ids are searched among detail table areas.
				if (dTableId.indexOf("multiTable") != -1) {
					detTaAr = root.element("multiTableAreas");
				} else {
					detTaAr = root.element("detailTableAreas");
				}

				if (detTaAr != null) {
					List<Element> DetailTableAreaDomainList = new ArrayList<Element>();
					if (dTableId.indexOf("multiTable") != -1) {
						DetailTableAreaDomainList = detTaAr.elements("MultiTableAreaDomain");
					} else {
						DetailTableAreaDomainList = detTaAr.elements("DetailTableAreaDomain");
					}

					if (DetailTableAreaDomainList != null && DetailTableAreaDomainList.size() != 0) {
						for (int i = 0; i < DetailTableAreaDomainList.size(); i++) {
							Element DetailTableAreaDomain = DetailTableAreaDomainList.get(i);
							// Every area element must have an id attribute, since its text is read
							// before the match test.
							Attribute DetailTableAreaId = DetailTableAreaDomain.attribute("id");
							String dTableIdStr = DetailTableAreaId.getText();
							if (DetailTableAreaDomain != null && dTableId.equals(dTableIdStr)) {
								Element DataItemsDomain = DetailTableAreaDomain.element("dataItems");
								if (DataItemsDomain != null) {
									List<Element> DetailDataItemList = DataItemsDomain.elements("dataItem");

									if (DetailDataItemList != null && DetailDataItemList.size() != 0) {
										for (int j = 0; j < DetailDataItemList.size(); j++) {
											Element dataItem = DetailDataItemList.get(j);
											Attribute type = dataItem.attribute("type");

											// Only data items that have a type attribute and whose
											// type is not "W_E_X" are returned; a missing label
											// becomes an empty string.
											if (type != null && !"W_E_X".equals(type.getText())) {
												Attribute id = dataItem.attribute("id");
												Attribute label = dataItem.attribute("label");
												Map<String, String> itemMap = new HashMap<String, String>();
												itemMap.put("id", id.getText());
												itemMap.put("type", type.getText());
												itemMap.put("label", label == null ? "" : label.getText());
												detailTableDataItemList.add(itemMap);
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any parse or navigation error is reported as a single BusinessException, and the
				// cause is not attached.
				throw new BusinessException("获取配置中元素列表失败!");
			}
		}
		return detailTableDataItemList;
	}

	/**
	 * 获得明细表元素
	 * 
	 * @param funcInfo
	 * @param dTableId
	 * @return
	 * 
	 */
	public List<Map<String, String>> getDetailTableDataItemListByFuncInfo(RdpFunctionInfoModel funcInfo, String dTableId) {
		// Serializes the function's current template, so unsaved template changes are seen as
		// well.
		String xmldata = funcInfo.getTemplate().getXmlStr();
		return getDetailTableDataItemListByXmldata(xmldata, dTableId);
	}

	/**
	 * 获得控件ID
	 * 
	 * @return
	 * 
	 */
	public String getCtrlId() {
		// Removes dashes, spaces and colons from the current time text so the remaining characters
		// can serve as a control id.
		return DateUtil.getCurTime().replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
	}

	/**
	 * 自动配置 - 获取元素名称 及类型 及长度
	 * 
	 * @param prod_code
	 * @return
	 * 
	 */
	private List<Map<String, String>> autoComWithResultKey(String prod_code) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		// 以逻辑为基础
		Integer logic_version = ProductUtil.queryVersion("log", prod_code, "modifying");
		LogicManageService logicService = (LogicManageService) ServiceAssistant.getServiceBean("logicManageService");
		RdpLogicInfoModel logicDomain = logicService.queryLogicDetail(new RdpLogicInfoModel(prod_code, logic_version, "log"));
		String lbody = logicDomain.getLbody();
		// 获取主sql
		String sql = RdpUtil.getMainSql(lbody);
		// Type "sql" means the extracted SQL is run as-is inside the per-database wrapper,
		// returning column name, type and size.
		result = queryDataSource("sql", sql);
		return result;
	}

	/**
	 * 保存功能
	 * 
	 * @param model
	 * 
	 */
	public void saveAllFunctionInfo(DetailAndList<RdpFunctionInfoModel, RdpFunctionParamModel> model) {
		// 获取功能明细
		RdpFunctionInfoModel funcModel = model.getDetail();
		// 获取功能参数集合
		List<RdpFunctionParamModel> paramList = model.getChildList();
		// 删除原有的参数
		ProductUtil.deleteProdparam("rdp", funcModel.getProd_code(), funcModel.getProd_version().intValue());
		// 保存功能参数
		if (paramList.size() > 0) {
			// Existing parameters are deleted before any insert, so an empty list leaves the
			// function with no parameters.
			String prod_code = funcModel.getProd_code();
			Integer prod_version = funcModel.getProd_version().intValue();
			// 再插入功能参数信息
			this.insertParamList(paramList, prod_code, prod_version, "rdp");
		}
		// 保存功能定义信息
		this.insertFunc(funcModel);
	}

	// 生成按产品类型查询名词的sql，querytype为逗号分隔的类型列表
	public String getQueryProdtypeSql(String querytype) {
		// Returns SQL text rather than running it; only valid product-type nouns are listed,
		// ordered by NOUNORDER then nounid.
		String sql = "select nounName,nounvalue from SYS_Noun where nounSuper='prod_type'  and nounvalidity='1'";
		String whereStr = "";
		// querytype must not be null, since it is trimmed before the check.
		if (StringUtils.isNotEmpty(querytype.trim())) {
			// 转义单引号，防止sql注入
			String safeType = querytype.replace("'", "''");
			if (SystemUtil.isUsingMySQL()) {
				safeType = safeType.replace("\\", "\\\\");
			}
			// Each comma-separated type becomes a quoted item, so "rdp,log" turns into 'rdp','log'
			// inside the IN list.
			if (safeType.contains(",")) {
				whereStr = safeType.replaceAll(",", "','");
				whereStr = "'" + whereStr + "'";
			} else {
				whereStr = "'" + safeType + "'";
			}
		}
		if (!"".equals(whereStr)) {
			sql += " and nounvalue in (" + whereStr + ")";
		}
		sql += " order by NOUNORDER ,nounid";
		return sql;
	}

	public TableData<ProductDefineModel> querySelectFunction(ProductDefineModel productDefineModel) {
		List<ProductDefineModel> dataList = null;
		// MySQL uses its own paging statement; every row gets the operation label meaning "view"
		// before the page result is built.
		if (SystemUtil.isUsingMySQL()) {
			dataList = this.getMapper().MySQLquerySelectFunctionqueryPage(productDefineModel);
		} else {
			dataList = this.getMapper().querySelectFunctionqueryPage(productDefineModel);
		}
		for (ProductDefineModel productDefine : dataList) {
			productDefine.setOperstr("查看");
		}
		return buildPageResult(productDefineModel,dataList);
	}

	/**
	 * 描述：前台页面所有字段
	 * 
	 * @param funcInfo
	 * @param tableid
	 * @return 
	 * 
	 */
	public String getPageElement(RdpFunctionInfoModel funcInfo, String tableid) {
		// Result is "id:label" pairs joined by commas, the form that getPageElementDict expects.
		String el = "";
		InfoMaintainTemplateDomain infoMaintainTemplateDomain = new InfoMaintainTemplateDomain();
		QueryListTemplateDomain queryListTemplateDomain = new QueryListTemplateDomain();
		// If reading the info-maintain template throws, the template is treated as a query list;
		// whichever template is not read stays a new, empty domain.
		try {
			infoMaintainTemplateDomain = funcInfo.getInfoMaintainTemplate();
		} catch (Exception e) {
			queryListTemplateDomain = (QueryListTemplateDomain) funcInfo.getTemplate();
		}
		// 查询列表
		if (queryListTemplateDomain.getTableReareas().size() > 0 || queryListTemplateDomain.getConarea().getConditions().size() > 0) {
			// 列表查询条件
			List<ConditionDomain> conareaDomains = queryListTemplateDomain.getConarea().getConditions();
			// 列表查询列表区
			List<TableReareaDomain> tableReareaDomains = queryListTemplateDomain.getTableReareas();
			TableReareaDomain tableReareaDomain = new TableReareaDomain();
			// If no area matches tableid, the new empty area is used and only the conditions are
			// listed.
			for (int i = 0; i < tableReareaDomains.size(); i++) {
				if (tableid.equals(tableReareaDomains.get(i).getId())) {
					tableReareaDomain = tableReareaDomains.get(i);
					break;
				}
			}
			List<ResultDomain> results = tableReareaDomain.getResults();
			for (ResultDomain result : results) {
				// Sequence number, checkbox, operation and file columns are excluded from the
				// element list.
				if ("sno".equals(result.getType()) || "check".equals(result.getType()) || "operate".equals(result.getType()) || "file".equals(result.getType())) {
					continue;
				}
				el += result.getId() + ":" + result.getLabel() + ",";
			}
			for (ConditionDomain conditionDomain : conareaDomains) {
				el += conditionDomain.getId() + ":" + conditionDomain.getLabel() + ",";
			}
		}
		// 信息维护
		if (infoMaintainTemplateDomain.getDetailTableAreas().size() > 0) {
			// Strips "Areas" from the id so it can match the id of a detail table area.
			tableid = tableid.replace("Areas", "");
			List<DetailTableAreaDomain> detailTableAreaDomains = infoMaintainTemplateDomain.getDetailTableAreas();
			List<DataItemDomain> dataItems = new AutoArrayList(DataItemDomain.class);
			for (DetailTableAreaDomain detailTableAreaDomain : detailTableAreaDomains) {
				String id = detailTableAreaDomain.getId();
				if (id.equals(tableid)) {
					dataItems = detailTableAreaDomain.getDataItems();
					break;
				}
			}
			for (DataItemDomain dataItemDomain : dataItems) {
				// Items with no type or type "W_E_X" are left out.
				if (dataItemDomain.getType() == null || "W_E_X".equals(dataItemDomain.getType())) {
					continue;
				}
				el += dataItemDomain.getId() + ":" + dataItemDomain.getLabel() + ",";
			}
		}
		// Drops the trailing comma added after the last pair.
		if (!"".equals(el)) {
			el = el.substring(0, el.length() - 1);
		}
		return el;
	}

	/**
	 * 词典内容格式化处理
	 * 
	 * @param pageelement
	 * @return
	 * 
	 */
	public List<DictContent> getPageElementDict(String pageelement) {
		List<DictContent> lists = new ArrayList<DictContent>();
		// A null or empty string gives an empty list.
		if (pageelement == null || "".equals(pageelement)) {
			return lists;
		}
		String[] dicts = pageelement.split(",");
		for (String key : dicts) {
			// The -1 limit keeps an empty label, so "a:" gives text ""; each entry needs at least
			// one colon or str[1] throws. For "a:Name" the id is "${a}" and the text "Name".
			String[] str = key.split(":", -1);
			DictContent dict = new DictContent();
			dict.setId("${" + str[0] + "}");
			dict.setText(str[1]);
			lists.add(dict);
		}
		return lists;
	}

	/**
	 * 通过funcInfo获得查询列表或者信息维护元素列表
	 * 
	 * @param funcInfo
	 * @param tabResultAreaId
	 * @return
	 * 
	 */
	public List<Map<String, String>> getQueryListTableColnumsByFuncInfo(RdpFunctionInfoModel funcInfo, String tabResultAreaId) {
		return getQueryListTableColnumsByXmldata(funcInfo.getTemplate().getXmlStr(), tabResultAreaId);
	}

	/**
	 * 通过xmlData获得查询列表或者信息维护元素列表
	 * 
	 * @param xmlData
	 * @param tabResultAreaId
	 * @return
	 * 
	 */
	private List<Map<String, String>> getQueryListTableColnumsByXmldata(String xmlData, String tabResultAreaId) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try {
			Document document = DocumentHelper.parseText(xmlData);
			Element rootElement = document.getRootElement();
			// An id such as "tableReareas1" is rewritten to "tabResultArea1" to match the id used
			// in the XML.
			if (tabResultAreaId.startsWith("tableReareas")) {
				tabResultAreaId = "tabResultArea" + tabResultAreaId.replace("tableReareas", "");
			}
			// The id is put directly into the XPath, so it must not contain a single quote.
			List selectNodes = rootElement.selectNodes("//tabrearea[@id='" + tabResultAreaId + "']//res");
			for (Iterator it = selectNodes.iterator(); it.hasNext();) {
				Element element = (Element) it.next();
				if ("operate".equals(element.attributeValue("type"))) {
					continue;
				}
				Map<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("code", element.attributeValue("id"));
				elementMap.put("label", element.attributeValue("label"));
				result.add(elementMap);
			}
			// Conditions are collected from the whole document, not only from the chosen area, and
			// each con element must have a type attribute.
			selectNodes = rootElement.selectNodes("//conditions//con");
			for (Iterator it = selectNodes.iterator(); it.hasNext();) {
				Element element = (Element) it.next();
				Map<String, String> elementMap = new HashMap<String, String>();
				elementMap.put("code", element.attributeValue("id"));
				// Labels are prefixed to say whether the condition is a hidden field or a query
				// condition.
				elementMap.put("label", (element.attributeValue("type").equals("hide") ? "(隐藏域)" : "(查询条件)") + element.attributeValue("label"));
				result.add(elementMap);
			}
		} catch (DocumentException e) {
			throw new BusinessException("获取配置中元素列表失败!");
		}
		return result;
	}

	/**
	 * 查询数据源的列信息，并将数据源登记为逻辑
	 * 
	 * @param maps
	 * @return
	 * 
	 */
	public Map<String, List<Map<String, Object>>> queryColSource(Map<String, Object> maps) {
		String datasource = (String) maps.get("datasource");
		Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try {
			// An empty datasource skips the query but still goes on to insertLogicRel with the
			// same map.
			if (null == datasource || "".equals(datasource)) {
			} else {
				// The wrapped SQL is enclosed in a select element; on DB2 a query already ending
				// in "only" is left without it.
				if ("mysql".equals(SystemUtil.getDbType())) {
					datasource = "<select>SELECT  t.* FROM (" + datasource + ") t WHERE @ROWNUM = 0  </select>";
				} else if ("db2".equals(SystemUtil.getDbType())) {
					if (!datasource.trim().toLowerCase().endsWith("only")) {
						datasource = "<select>" + datasource + " FETCH FIRST 1 ROWS ONLY </select>";
					}
				} else if ("oracle".equals(SystemUtil.getDbType())) {
					datasource = "<select> SELECT * FROM (" + datasource + ") WHERE ROWNUM = 0  </select>";
				}
				// 将#{...}占位符替换为null
				String[] start1 = datasource.split("#");
				for (int j = 0; j < start1.length; j++) {
					if (start1[j].startsWith("{")) {
						int num = start1[j].indexOf("}");
						String param = "#" + start1[j].substring(0, num + 1);
						datasource = datasource.replace(param, "null");
					}
				}
				// 将${...}占位符替换为null
				String[] start2 = datasource.split("\\$");
				// Does the same for ${...} placeholders, rebuilding "$" plus the text from "{" to
				// "}".
				for (int j = 0; j < start2.length; j++) {
					if (start2[j].startsWith("{")) {
						int num = start2[j].indexOf("}");
						int num2 = start2[j].indexOf("{");
						String param = "$" + start2[j].substring(num2, num + 1);
						datasource = datasource.replace(param, "null");
					}
				}
				datasource = RdpUtil.getMainSql(datasource);
				SqlSessionTemplate sqlsession = (SqlSessionTemplate) ServiceAssistant.getServiceBean("sqlSessionTemplate");
				// Try-with-resources closes the statement and result set; the connection remains
				// with the session.
				try (PreparedStatement ps = sqlsession.getConnection().prepareStatement(datasource); ResultSet rs = ps.executeQuery()) {
					ResultSetMetaData rsMetaData = rs.getMetaData();
					// Both the raw column name and the column label are returned in lower case, as
					// id and label.
					for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
						String columnName = rsMetaData.getColumnName(i).toLowerCase();
						String label = rsMetaData.getColumnLabel(i).toLowerCase();
						Map<String, Object> col = new HashMap<String, Object>();
						col.put("id", columnName);
						col.put("label", label);
						result.add(col);
					}
				}
			}
		} catch (Exception e) {
			// The cause is not attached to this exception, and insertLogicRel is not reached on
			// failure.
			throw new BusinessException("查询数据源内容失败！");
		}
		map.put("result", result);
		// 将该datasource插入为RDP_Logicrelation
		this.insertLogicRel(maps);
		return map;
	}

	// 将数据源保存为逻辑，并挂到功能的默认逻辑组下（无默认逻辑组时新建）
	public void insertLogicRel(Map<String, Object> map) {
		RdpFunctionInfoModel rdpFunctionInfoModel = new RdpFunctionInfoModel();
		rdpFunctionInfoModel.setProd_code((String) map.get("funcode"));
		// funcode and fversion must be present; fversion is converted through its string form.
		rdpFunctionInfoModel.setProd_version(Integer.valueOf(map.get("fversion").toString()));
		rdpFunctionInfoModel.setProd_type("rdp");
		rdpFunctionInfoModel = this.getMapper().queryFunctionDetail(rdpFunctionInfoModel);
		String lid = rdpFunctionInfoModel.getDftlid();
		Map<String, String> logicmap = new HashMap<String, String>();
		int version = 1;
		// With a default logic group, the new logic is appended after the relation order returned
		// by selectRelMess.
		if (!"".equals(lid) && lid != null) {
			RdpLogicInfoModel logicrel = logicManageService.selectRelMess(lid);
			version = logicrel.getProd_version();
			int non = logicrel.getOno();
			logicmap.put("LSID", lid);
			logicmap.put("LSVERNO", "" + version);
			logicmap.put("LID", (String) map.get("logiccode"));
			// ONO is one past the order number returned by selectRelMess, so the new logic comes
			// after it.
			logicmap.put("ONO", "" + (non + 1));
			logicManageService.insImpLogicRelationInfo(logicmap);
		} else {
			// Without a default logic group, a public logic group is created under the logic code
			// itself, and the function is then updated to use it as its default.
			DetailAndList<RdpLogicInfoModel, RdpLogicInfoModel> model = new DetailAndList<RdpLogicInfoModel, RdpLogicInfoModel>();
			RdpLogicInfoModel lids = new RdpLogicInfoModel();
			lid = (String) map.get("logiccode");
			lids.setProd_code(lid);
			lids.setProd_name((String) map.get("logicname"));
			lids.setProd_type("logs");
			lids.setSup_type("_PUBLIC");
			lids.setSup_code("_PUBLIC");
			lids.setVisiblerange("public");
			lids.setLtype("9");
			lids.setOperAtt("create");
			lids.setProd_version(1);
			model.setDetail(lids);
			RdpLogicInfoModel lidmodel = new RdpLogicInfoModel();
			lidmodel.setProd_code(lid);
			lidmodel.setProd_name((String) map.get("logicname"));
			lidmodel.setProd_type("log");
			lidmodel.setVisiblerange("public");
			lidmodel.setSup_type("_PUBLIC");
			lidmodel.setSup_code("_PUBLIC");
			lidmodel.setSqlExecuteType("1");
			lidmodel.setProd_version(1);
			List<RdpLogicInfoModel> listLogicModel = new ArrayList<RdpLogicInfoModel>();
			listLogicModel.add(lidmodel);
			model.setChildList(listLogicModel);
			// 插入基本信息
			logicManageService.saveAllLogics(model, null);
			// 将功能和默认逻辑关联产品之间关系
			rdpFunctionInfoModel.setOperAtt("update");
			rdpFunctionInfoModel.setDftlid(lid);
			rdpFunctionInfoModel.setDftltype("logs");
			// insertFunc also rebuilds the function's relations, now including the new logic
			// group.
			this.insertFunc(rdpFunctionInfoModel);
			// Group and child share the logic code here, both at version 1 and order 1.
			logicmap.put("LSID", lid);
			logicmap.put("LSVERNO", "1");
			logicmap.put("LID", lid);
			logicmap.put("ONO", "1");
		}
		// 插入基本模型
		RdpLogicInfoModel logicmodel = new RdpLogicInfoModel();
		logicmodel.setProd_code((String) map.get("logiccode"));
		// sup_code is later set to "_PUBLIC", so the group code does not end up in this field.
		logicmodel.setSup_code(lid);
		logicmodel.setProd_name((String) map.get("logicname"));
		logicmodel.setProd_type("log");
		logicmodel.setSup_type("_PUBLIC");
		logicmodel.setSup_code("_PUBLIC");
		logicmodel.setVisiblerange("public");
		logicmodel.setProd_version(1);
		logicmodel.setLtype("0");
		// The logic body wraps the raw datasource in a select element whose id is built from the
		// group code.
		logicmodel.setLbody("<select id=\"autoSql." + "logic" + lid + "\" >" + (String) map.get("datasource") + "</select>");
		logicmodel.setOperAtt("create");
		logicManageService.saveLogicInfo(logicmodel);
		// 同时将该子产品与版本关系建立
		String sql = "INSERT INTO SYS_PROD_RELATION (PROD_TYPE, PROD_CODE, PROD_VERSION, SUB_PROD_TYPE, SUB_PROD_CODE, SUB_PROD_VERSION) values('logs',?,?,'log',?,1)";
		this.modifyRows(sql, lid, Integer.valueOf(version), String.valueOf(map.get("logiccode")));
	}

	public Map<String, Object> selectprodMess(String prod_code, String prod_type) {
		return this.getMapper().selectprodMess(prod_code, prod_type);
	}

	/**
	 * 通过产品代码 以及版本状态查询RDP数据
	 * 
	 * @param prodCode
	 * @param state
	 * @return
	 * 
	 */
	public RdpFunctionInfoModel queryFuncInfoByState(String prodCode, String state) {
		// The version matching the given state is looked up first, and the function row is then
		// read at that exact version.
		int version = ProductUtil.queryVersion("rdp", prodCode, state);
		RdpFunctionInfoModel cond = new RdpFunctionInfoModel();
		cond.setProd_type("rdp");
		cond.setProd_code(prodCode);
		cond.setProd_version(version);
		RdpFunctionInfoModel result = mapper.queryFunctionDetail(cond);
		return result;
	}

	/**
	 * 区域结果集
	 * 
	 * @param param
	 * @return
	 * 
	 */
	public ReareaDomain genAreaDomain(ReareaDomain param) {
		String areaType = param.getType();
		String areaId = param.getId();
		String resultKey = param.getResultkey();
		// The logic code is the result key without its first "RstSet", so "RstSetL01" becomes
		// "L01".
		String logicId = resultKey.replaceFirst("RstSet", "");
		List<Map<String, String>> fieldList = autoComWithResultKey(logicId);
		// Form and multi-table areas become detail areas; each column becomes a text item whose
		// maximum length is the column size.
		if ("form".equals(areaType) || "multiTable".equals(areaType)) {
			DetailTableAreaDomain detail = new DetailTableAreaDomain();
			detail.setId(areaId);
			detail.setResultkey(resultKey);
			List<DataItemDomain> datas = detail.getDataItems();
			for (Map<String, String> field : fieldList) {
				DataItemDomain data = new DataItemDomain();
				data.setId(field.get("name"));
				data.setLabel(field.get("name"));
				data.setMaxlength(field.get("size"));
				data.setType("text");
				data.setCtype(RdpUtil.genCtype(field.get("type").toLowerCase()));
				// Money columns get datatype money and no maximum length.
				if ("money".equals(RdpUtil.genCtype(field.get("type").toLowerCase()))) {
					data.setDatatype("money");
					data.setMaxlength("");
				}
				// The data item added while the item list is still empty is marked as the key.
				if (datas.size() == 0) {
					data.setIsKey("on");
				}
				datas.add(data);
			}
			return detail;
		}
		if ("table".equals(areaType)) {
			TableReareaDomain table = new TableReareaDomain();
			table.setId(areaId);
			table.setResultkey(resultKey);
			List<ResultDomain> results = table.getResults();
			for (Map<String, String> field : fieldList) {
				String ctype = RdpUtil.genCtype(field.get("type").toLowerCase());
				ResultDomain result = new ResultDomain();
				result.setId(field.get("name"));
				result.setLabel(field.get("name"));
				result.setType("common");
				// In table areas only integer and money columns get a special datatype; every
				// other column is shown as text.
				switch (ctype) {
				case "integer":
					result.setDatatype("number");
					break;
				case "money":
					result.setDatatype("money");
					break;
				default:
					result.setDatatype("text");
					break;
				}
				results.add(result);
			}
			return table;
		}
		// Any area type other than form, multiTable or table gives null.
		return null;
	}

}
