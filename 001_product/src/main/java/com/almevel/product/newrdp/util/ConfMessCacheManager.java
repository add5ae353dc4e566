/*
 * Serves function definitions, logic groups and rule-flow parameter lists from cache services
 * looked up through ServiceAssistant. It loads from mappers, services or a reflectively loaded
 * rule-flow engine when the cache has no entry or the usecache parameter reads "false".
 * getFunctionInfo and getLogicInfo build a versioned cache key from ProductUtil.queryVersion; on a
 * miss they call the private load methods, which query the data and write it back to a cache.
 * Function loading ends in handleFunctionInfo, which parses the stored XML into a UnitModel with
 * XmlBuilder and caches the model. The two defuleRefresh methods rebuild or evict one versioned
 * entry on demand.
 */
package com.almevel.product.newrdp.util;

import com.almevel.admin.AdminUtil;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.newrdp.functionmanage.mapper.NewRdpFunctionInfoMapper;
import com.almevel.product.newrdp.model.NewRdpFunctionInfoModel;
import com.almevel.product.newrdp.model.unit.UnitModel;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.functionmanage.service.RdpFunCacheService;
import com.almevel.product.rdp.logicmanage.service.LogicManageService;
import com.almevel.product.rdp.logicmanage.service.RdpLogicCacheService;
import com.almevel.product.rdp.logicmanage.service.RdpRuleCacheService;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.rdpanalysis.service.DnyAnaSqlMapService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton whose static flag drives every cache decision: reads are bypassed only
 * when it equals "false", and handleFunctionInfo stores only when it equals "true", so any other
 * value reads the cache but skips that store.
 */
public class ConfMessCacheManager {
	private static ConfMessCacheManager instance;
	private static String flag = "true";
	private String CONST_NOT_USE_CACHE_VALUE = "false";
	private String CONST_USE_CACHE_PARAM = "usecache";
	private ConfMessCacheManager() {
		try {
			// The parameter is read once, when the single instance is built; if the lookup throws,
			// flag keeps its initial "true" and only a debug message is logged.
			flag = AdminUtil.queryParamValue(CONST_USE_CACHE_PARAM);
		}catch (Exception e) {
			LogUtil.logger.debug("usecache参数未配置，默认采用缓存模式！");
		}
	}
	public static ConfMessCacheManager getInstance() {
		if (instance == null) {
			instance = new ConfMessCacheManager();
		}
		return instance;
	}
	
	/**
	 * 功能加载与处理（重要）
	 * @param prod_code String 产品代码
	 * @param state String 状态值(null 默认为latest)
	 * @throws BusinessException 
	 */
	@SuppressWarnings("unchecked")
	public NewRdpFunctionInfoModel getFunctionInfo(String prod_code, String state) throws BusinessException {
		RdpFunCacheService rdpFunCacheService = (RdpFunCacheService)(ServiceAssistant.getServiceBean("rdpFunCacheService"));
		NewRdpFunctionInfoModel funInfo = null;
		// Cache key is the code plus the version in brackets, e.g. prod_code "P01" and version 3
		// give "P01[3]"; state only selects the version and is not part of the key.
		Integer prod_version = ProductUtil.queryVersion("rdp", prod_code, state);
		funInfo = (NewRdpFunctionInfoModel)(rdpFunCacheService.readCache(prod_code + "[" + prod_version + "]"));
		// Defaulting happens after the version lookup, so queryVersion gets the caller's raw state
		// while the loader and the parsed model get "latest".
		if (state == null || "".equals(state)) {
			state = "latest";
		}
		if (funInfo == null || CONST_NOT_USE_CACHE_VALUE.equals(flag)) {
			funInfo = loadFunctionInfo(prod_code, prod_version, state);
		}
		return funInfo;
	}
	
	/**
	 * 逻辑加载与处理（重要） 
	 * @param lsid 逻辑组ID
	 * @param state 逻辑组状态
	 * @param logicType 逻辑类型
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<RdpLogicInfoModel> getLogicInfo(String lsid, String state, String logicType) {
		// Rule flows skip the versioned lookup: lsid is used as the rule id and state is ignored.
		if ("ruleflow".equals(logicType)) {
			return getRuleInfo(lsid);
		}
		RdpFunCacheService rdpFunCacheService = (RdpFunCacheService)(ServiceAssistant.getServiceBean("rdpFunCacheService"));
		List<RdpLogicInfoModel> logicInfoList = null;
		Integer lverno = ProductUtil.queryVersion("logs", lsid, state);
		// Key also carries the state, e.g. lsid "L1", version 2, state "latest" give
		// "L1[2.latest]".
		String groupsId = lsid + "[" + lverno + "." + state + "]";
		logicInfoList = (List<RdpLogicInfoModel>)(rdpFunCacheService.readCache(groupsId));
		if (logicInfoList == null || CONST_NOT_USE_CACHE_VALUE.equals(flag)) {
			logicInfoList = loadLogicInfo(lsid, lverno, state);
		}
		return logicInfoList;
	}
	
	/**
	 * 规则加载与处理（重要）
	 * @param ruleid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<RdpLogicInfoModel> getRuleInfo(String ruleid) {
		RdpRuleCacheService rdpRuleCacheService = (RdpRuleCacheService)(ServiceAssistant.getServiceBean("rdpRuleCacheService"));
		List<RdpLogicInfoModel> ruleInfoList = null;
		ruleInfoList = (List<RdpLogicInfoModel>)(rdpRuleCacheService.readCache(ruleid));
		if (ruleInfoList == null || CONST_NOT_USE_CACHE_VALUE.equals(flag)) {
			ruleInfoList = loadRuleInfo(ruleid);
		}
		return ruleInfoList;
	}
	
	private List<RdpLogicInfoModel> loadRuleInfo(String ruleid) {
		List<RdpLogicInfoModel> logicInfoList = new ArrayList<RdpLogicInfoModel>();
		try {
			// The engine classes are reached only by reflection, so a missing class surfaces as an
			// exception at this call rather than at compile time.
			Class<?> ruleFlowAnalyticClass = Class.forName("com.shunde.rfEngine.rfManage.Interface.RuleFlowAnalyticImpl");
			Object ruleFlowAnalytic = ruleFlowAnalyticClass.newInstance();
			Method queryRfParameter = ruleFlowAnalyticClass.getDeclaredMethod("ruleFlowAnalytic", 
					String.class, 
					String.class);
			List<?> rfParamList = (List<?>)queryRfParameter.invoke(ruleFlowAnalytic, ruleid, "1");
			Class<?> rfParameterClass = Class.forName("com.shunde.rfEngine.rfDefine.domain.RfParameter");
			Method getParamtype = rfParameterClass.getDeclaredMethod("getParamtype");
			Method getParamcode = rfParameterClass.getDeclaredMethod("getParamcode");
		
			for (Object rfp : rfParamList) {
				// Only parameters whose type is "1" become entries; each carries the rule id as
				// prod_code, ltype "2" and the parameter code as result-set code.
				if ("1".equals(getParamtype.invoke(rfp))) {
					RdpLogicInfoModel logicDomain = new RdpLogicInfoModel();
			    	logicDomain.setProd_code(ruleid);
			    	logicDomain.setLtype("2");
			    	logicDomain.setRstSetCode(String.valueOf(getParamcode.invoke(rfp)));
			    	logicInfoList.add(logicDomain);
				}
			}
		}catch (Exception e) {
			// Any reflective failure is rethrown with the rule id, so callers see an error instead
			// of an empty list.
			throw new IllegalStateException("规则流信息加载失败: " + ruleid, e);
		}
		
		RdpFunCacheService rdpFunCacheService = (RdpFunCacheService)(ServiceAssistant.getServiceBean("rdpFunCacheService"));
		// Written to the function cache service under "LOGIC" plus the rule id.
		rdpFunCacheService.storeCache("LOGIC" + ruleid, logicInfoList);
		
		return logicInfoList;
	}
	
	/**
	 * 加载所有产品并处理与渲染
	 */
	@SuppressWarnings("unchecked")
	public void loadFunctionInfo() {
		try {
			// Uses the "rdpFunctionInfoMapper" bean; each model is rendered and cached by
			// handleFunctionInfo, and an exception stops the rest of the list and is only printed.
			NewRdpFunctionInfoMapper<NewRdpFunctionInfoModel> rdpFunctionInfoMapper = (NewRdpFunctionInfoMapper<NewRdpFunctionInfoModel>)ServiceAssistant.getServiceBean("rdpFunctionInfoMapper");
			List<NewRdpFunctionInfoModel> funList = rdpFunctionInfoMapper.queryFunctionInfoList(new NewRdpFunctionInfoModel());
			for (NewRdpFunctionInfoModel data : funList) {
				handleFunctionInfo(data);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载产品并处理与渲染
	 * @param prod_code String 产品代码
	 * @param prod_version Integer 产品版本号
	 * @param state String 状态值
	 */
	@SuppressWarnings("unchecked")
	private NewRdpFunctionInfoModel loadFunctionInfo(String prod_code, Integer prod_version, String state) {
		try {
			// Uses the "newRdpFunctionInfoMapper" bean, not the one the bulk loader uses.
			NewRdpFunctionInfoMapper<NewRdpFunctionInfoModel> rdpFunctionInfoMapper = (NewRdpFunctionInfoMapper<NewRdpFunctionInfoModel>)ServiceAssistant.getServiceBean("newRdpFunctionInfoMapper");
			NewRdpFunctionInfoModel functionInfo = null;
			functionInfo = rdpFunctionInfoMapper.queryFunctionDetail(new NewRdpFunctionInfoModel(prod_code, prod_version, "rdp"));
			// State must be set before rendering because it is passed into the parsed model and
			// decides whether the result is cached.
			functionInfo.setState(state);
			functionInfo = handleFunctionInfo(functionInfo);
			return functionInfo;
		} catch (Exception e) {
			// Any failure, including a null detail result, is logged at debug level and turned
			// into a null return.
			LogUtil.logger.debug("导入功能信息失败!",e);
		}
		return null;
	}
	
	/**
	 * 渲染功能数据
	 * @param functionInfo 渲染的功能数据。
	 * @return  功能数据
	 */
	@SuppressWarnings("unchecked")
	private NewRdpFunctionInfoModel handleFunctionInfo(NewRdpFunctionInfoModel functionInfo) {
		try {
			String xmlData = functionInfo.getXmldata();
			// A model without XML is still cached and returned, just without an xmldomain.
			if (xmlData != null && !"".equals(xmlData)) {
				Map<String, String> prodParam = new HashMap<String, String>();
				prodParam.put("PROD_CODE", functionInfo.getProd_code());
				prodParam.put("PROD_VERSION", String.valueOf(functionInfo.getProd_version()));
				prodParam.put("STATE", functionInfo.getState());
				// prodParam lets XmlBuilder stamp code, version and state on the parsed root and
				// its list children; a failed parse returns null, making render throw into the
				// catch below.
				UnitModel xmlDomain = (UnitModel)new XmlBuilder().xml2Obj(xmlData, prodParam);
				xmlDomain.render();
				xmlDomain.setDefaultLogic(functionInfo.getDftlid());
				xmlDomain.setIsNeedInit(functionInfo.getIsinit());
				functionInfo.setXmldomain(xmlDomain);
			}
			
			// Entries in state "modifying" are never stored, so edits in progress are rebuilt on
			// each request.
			if ("true".equals(flag) && !"modifying".equals(functionInfo.getState())) {
				RdpFunCacheService rdpFunCacheService = (RdpFunCacheService)(ServiceAssistant.getServiceBean("rdpFunCacheService"));
				rdpFunCacheService.storeCache(functionInfo.getProd_code() + "[" + functionInfo.getProd_version()+"]", functionInfo);
			}
			
			return functionInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 加载子逻辑信息
	 * @param sup_code String 逻辑分组代码
	 * @param sup_version Integer 逻辑版本号
	 * @param state String 逻辑状态值
	 */
	@SuppressWarnings("unchecked")
	private List<RdpLogicInfoModel> loadLogicInfo(String sup_code, Integer sup_version, String state) {
		LogicManageService rdpLogicInfoService = (LogicManageService)(ServiceAssistant.getServiceBean("logicManageService"));
		List<RdpLogicInfoModel> logicInfoList = null;
		try {
			// An empty or null state becomes "latest" both for the query and in the cache key.
			state = StringUtil.isNotEmpty(state) ? state : "latest";
			logicInfoList = rdpLogicInfoService.queryChildLogicsDetail(new RdpLogicInfoModel(sup_code, sup_version, "log", state));
			//将逻辑信息放入缓存
			RdpFunCacheService rdpFunCacheService = (RdpFunCacheService)(ServiceAssistant.getServiceBean("rdpFunCacheService"));
			// Key is "LOGIC" plus code, version and state, e.g. "LOGICL1[2.latest]".
			rdpFunCacheService.storeCache("LOGIC" + sup_code + "[" + sup_version +"." + state + "]", logicInfoList);
		} catch (Exception e) {
			LogUtil.logger.debug("导入子逻辑失败!");
			// Failures are rethrown unchecked, unlike function loading, which returns null.
			throw new IllegalStateException("导入子逻辑失败!", e);
		}
		return logicInfoList;
	}
	
	public void defuleRefreshFunCache(String code, int version) {
		String key = code+"["+version+"]";
		// Loading with an empty state already caches the model inside handleFunctionInfo when flag
		// is "true"; the explicit store covers other flag values, and the removal evicts an entry
		// whose load failed.
		NewRdpFunctionInfoModel functionInfo = loadFunctionInfo(code, version, "");
		RdpFunCacheService funCache = (RdpFunCacheService)ServiceAssistant.getServiceBean("rdpFunCacheService");
		if (functionInfo == null) {
			funCache.removeCache(key);
		}else {
			funCache.storeCache(key, functionInfo);
		}
	}
	
	public void defuleRefreshLogicCache(String code, int version) throws NoRollbackException {
		RdpLogicCacheService logicCache = (RdpLogicCacheService)ServiceAssistant.getServiceBean("rdpLogicCacheService");
		String key = code+"["+version+"]";
		LogicManageService rdpLogicInfoService = (LogicManageService)(ServiceAssistant.getServiceBean("logicManageService"));
		// Queries with type "logs" and an empty state, and writes to the logic cache service
		// rather than the function cache, under "code[version]".
		List<RdpLogicInfoModel> logicInfoList = rdpLogicInfoService.queryChildLogicsDetail(new RdpLogicInfoModel(code, version,"logs",""));
		if (logicInfoList == null || logicInfoList.size() == 0) {
			logicCache.removeCache(key);
		}else {
			logicCache.storeCache(key, logicInfoList);
		}
		DnyAnaSqlMapService anaSqlMapService = (DnyAnaSqlMapService)ServiceAssistant.getServiceBean("dnyAnaSqlMapService");
		// All logic SQL maps are re-analysed after every refresh, whether the entry was stored or
		// removed.
		anaSqlMapService.dnyAnaAllLogicSqlMap();
	}
}
