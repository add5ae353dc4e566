/*
 * Caches product function definitions, sub-logic lists and rule-flow parameters. Each get method
 * reads a service cache first and, on a miss, falls back to database queries or the rule-flow
 * engine. A single lazily created instance loads the usecache setting into the static flag, and
 * the value "false" makes every get method reload. Function loads go through handleFunctionInfo,
 * which parses the stored XML into a rendered TemplateDomain and writes the model back to the
 * cache. The refresh methods rebuild one function or logic entry by code and version, and remove
 * the entry when nothing is found.
 */
package com.almevel.product.rdp.util;

import com.almevel.admin.AdminUtil;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.functionmanage.mapper.RdpFunctionInfoMapper;
import com.almevel.product.rdp.functionmanage.service.RdpFunCacheService;
import com.almevel.product.rdp.logicmanage.service.LogicManageService;
import com.almevel.product.rdp.logicmanage.service.RdpLogicCacheService;
import com.almevel.product.rdp.logicmanage.service.RdpRuleCacheService;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.model.template.TemplateDomain;
import com.almevel.product.rdp.rdpanalysis.service.DnyAnaSqlMapService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * <p>Title: ConfMessCacheManager</p> 
 * <p>Description: 缓存管理类</p>     
 */
public class ConfMessCacheManager {
	private static ConfMessCacheManager instance;
	private static String flag = "true";//是否更新缓存,默认取true,false:不使用缓存，从数据库里取数据
	private String CONST_NOT_USE_CACHE_VALUE = "false";
	private String CONST_USE_CACHE_PARAM = "usecache";
	
	/**
	 * If the parameter lookup throws, flag keeps "true". A null result still leaves cache reads
	 * on, but it stops handleFunctionInfo from writing, since that check needs exactly "true".
	 */
	private ConfMessCacheManager() {
		try {
			flag = AdminUtil.queryParamValue(CONST_USE_CACHE_PARAM);
		} catch (Exception e) {
			LogUtil.logger.debug("usecache参数未配置，默认采用缓存模式！");
		}
	}
	/**
	 * 直接返回缓存单例
	 * 
	 * @return
	 */
	public static ConfMessCacheManager getInstance() {
		// The setting is read only once, when the first call creates the instance, so later
		// changes to the usecache parameter are not seen.
		if (instance == null) {
			instance = new ConfMessCacheManager();
		}
		return instance;
	}
	
	/**
	 * 查看缓存或者再加载
	 * 
	 * @param prod_code 
	 * @param state
	 * @return
	 */
	public RdpFunctionInfoModel getFunctionInfo(String prod_code, String state) throws BusinessException {
		RdpFunCacheService rdpFunCacheService = (RdpFunCacheService) ServiceAssistant
				.getServiceBean("rdpFunCacheService");
		// The cache key is the code plus the version in brackets. For example, "F01" with version
		// 5 gives "F01[5]", the same key handleFunctionInfo stores under.
		RdpFunctionInfoModel funInfo = null;
		//获取最新的功能版本号
		Integer prod_version  = ProductUtil.queryVersion("rdp", prod_code, state);
		//获取缓存数据
		funInfo = (RdpFunctionInfoModel) rdpFunCacheService.readCache(prod_code + "[" + prod_version + "]");
		// State defaults to "latest" only after the cache read, so the default affects only the
		// reload path, where it is set on the model and passed to template parsing.
		if (state == null || "".equals(state)) {
			state = "latest";
		}
		// A null from loadFunctionInfo, caused by a missing row or a parse failure, is returned to
		// the caller as it is.
		if (funInfo == null || CONST_NOT_USE_CACHE_VALUE.equals(flag)) {
			funInfo = loadFunctionInfo(prod_code, prod_version, state);
		} 
		return funInfo;
	}

	/**
	 * 查看缓存或者再加载 如果无缓存，则调用加载
	 * 
	 * @param lsid
	 * @param state
	 * @param logicType
	 * @return
	 */
	public List<RdpLogicInfoModel> getLogicInfo(String lsid, String state, String logicType) {
		// Rule flows skip the version lookup and the state entirely, and lsid is used as the rule
		// id.
		if ("ruleflow".equals(logicType)) {
			return getRuleInfo(lsid);
		}
		RdpFunCacheService rdpFunCacheService = (RdpFunCacheService) ServiceAssistant
				.getServiceBean("rdpFunCacheService");
		List<RdpLogicInfoModel> logicInfoList = null;
		//最新的逻辑父节点版本号
		Integer lverno = ProductUtil.queryVersion("logs", lsid, state);
		// The key holds the version and the raw state. For example, "L1" with version 2 and state
		// "latest" gives "L1[2.latest]". A blank state is not defaulted here, unlike in
		// loadLogicInfo.
		String groupsId = lsid + "[" + lverno + "." + state + "]";
		//获取子逻辑缓存数据
		logicInfoList = (List<RdpLogicInfoModel>)rdpFunCacheService.readCache(groupsId);
		if (logicInfoList == null || CONST_NOT_USE_CACHE_VALUE.equals(flag)) {
			logicInfoList = loadLogicInfo(lsid, lverno, state);
		}
		return logicInfoList;
	}

	/**
	 * 查看缓存或者再加载 如果无缓存，则调用加载
	 * 
	 * @param ruleid
	 * @return
	 */
	public List<RdpLogicInfoModel> getRuleInfo(String ruleid) {
		RdpRuleCacheService rdpRuleCacheService = (RdpRuleCacheService) ServiceAssistant
				.getServiceBean("rdpRuleCacheService");
		List<RdpLogicInfoModel> ruleInfoList = null;
		// This reads the rule cache service, keyed by the bare rule id.
		ruleInfoList =  (List<RdpLogicInfoModel>) rdpRuleCacheService.readCache(ruleid);
		if (ruleInfoList == null || CONST_NOT_USE_CACHE_VALUE.equals(flag)) {
			ruleInfoList = loadRuleInfo(ruleid);
		} 
		return ruleInfoList;
	}
	
	/**
	 * 加载规则流配置，转换成java对象，并放入缓存
	 * 
	 * @param ruleid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<RdpLogicInfoModel> loadRuleInfo(String ruleid) {
		List<RdpLogicInfoModel> logicInfoList = new ArrayList<RdpLogicInfoModel>();
		
		try {
			// The rule-flow engine is reached by reflection, so it is not a compile-time
			// dependency; a failure to load it is passed to the caller.
			Class<?> RuleFlowAnalyticImpl = Class.forName("com.shunde.rfEngine.rfManage.Interface.RuleFlowAnalyticImpl");
			Object ruleFlowAnalytic = RuleFlowAnalyticImpl.newInstance();
			Method queryrfParameter = RuleFlowAnalyticImpl.getDeclaredMethod("ruleFlowAnalytic", new Class[] {String.class, String.class});
			List<?> rfParamList = (List<?>) queryrfParameter.invoke(ruleFlowAnalytic,new Object[]{ruleid, "1"});
			
			Class<?> RfParameter = Class.forName("com.shunde.rfEngine.rfDefine.domain.RfParameter");
			Method getParamtype = RfParameter.getDeclaredMethod("getParamtype");
			Method getParamcode = RfParameter.getDeclaredMethod("getParamcode");

		
			// Only parameters whose type equals the string "1" are kept. Each one becomes a logic
			// model of ltype "2" whose result-set code is the parameter code, so a null code
			// becomes the text "null".
			for(Object rfp:rfParamList){
				if("1".equals(getParamtype.invoke(rfp))){
					RdpLogicInfoModel logicDomain = new RdpLogicInfoModel();
					logicDomain.setProd_code(ruleid);
					logicDomain.setLtype("2");
					logicDomain.setRstSetCode(String.valueOf(getParamcode.invoke(rfp)));
					logicInfoList.add(logicDomain);
				}
			}
		} catch (Exception e) {
			// Any reflection or engine failure, including a missing engine class, is rethrown
			// unchecked with the rule id, and nothing is cached.
			throw new IllegalStateException("规则流信息加载失败: " + ruleid, e);
		} 
		RdpFunCacheService rdpFunCacheService = (RdpFunCacheService)ServiceAssistant.getServiceBean("rdpFunCacheService");
		// The list is stored in the function cache service under "LOGIC" plus the rule id,
		// whatever the usecache setting is.
		rdpFunCacheService.storeCache("LOGIC"+ ruleid, logicInfoList);
		return logicInfoList;
	}

	/**
	 * [一望全部]读取所有功能信息(启动时用)
	 */
	public void loadFunctionInfo() {
		try {
			RdpFunctionInfoMapper<RdpFunctionInfoModel> rdpFunctionInfoMapper = (RdpFunctionInfoMapper<RdpFunctionInfoModel>) ServiceAssistant
					.getServiceBean("rdpFunctionInfoMapper");
			// An empty model is passed as the filter to fetch every function row.
			List<RdpFunctionInfoModel> funList = rdpFunctionInfoMapper.queryFunctionInfoList(new RdpFunctionInfoModel());
			// 单个信息初始化
			for (RdpFunctionInfoModel data : funList) {
				handleFunctionInfo(data);
			}
		}catch (Exception e) {
			// Only failures in the mapper lookup or query reach this catch. Per-row parse errors
			// are caught inside handleFunctionInfo, so the loop goes on past them.
			e.printStackTrace();
		} 
	}
	/**
	 * [一望全部]读取单条功能信息(点击用)
	 * 
	 * @param prod_code
	 *            功能编码
	 */
	private RdpFunctionInfoModel loadFunctionInfo(String prod_code, Integer prod_version, String state) {
		try {
			RdpFunctionInfoMapper<RdpFunctionInfoModel> rdpFunctionInfoMapper = (RdpFunctionInfoMapper<RdpFunctionInfoModel>) ServiceAssistant
					.getServiceBean("rdpFunctionInfoMapper");
			RdpFunctionInfoModel functionInfo = null;
			functionInfo = rdpFunctionInfoMapper.queryFunctionDetail(new RdpFunctionInfoModel(prod_code, prod_version, "rdp"));
			// If no row matches, functionInfo is null and this call throws. The catch then logs at
			// debug level and the method returns null.
			functionInfo.setState(state);
			functionInfo = handleFunctionInfo(functionInfo);
			return functionInfo;
		} catch (Exception e) {
			LogUtil.logger.debug("导入功能信息失败!", e);
		} 
		return null;
	}
	
	/**
	 * 初始化功能结果集
	 */
	private RdpFunctionInfoModel handleFunctionInfo(RdpFunctionInfoModel functionInfo){
		try {
			String xmlData = functionInfo.getXmldata();
			// Without XML, the model gets no domain but can still be cached below.
			if(xmlData != null && !"".equals(xmlData)){
				Map<String, String> prodParam = new HashMap<String, String>();
				prodParam.put("PROD_CODE", functionInfo.getProd_code());
				// A null version becomes the text "null" through String.valueOf.
				prodParam.put("PROD_VERSION", String.valueOf(functionInfo.getProd_version()));
				prodParam.put("STATE", functionInfo.getState());
				TemplateDomain xmlDomain = (TemplateDomain) new XmlBuilder().xml2Obj(xmlData, prodParam);
				xmlDomain.render();//初始化渲染
				xmlDomain.setDefaultLogic(functionInfo.getDftlid());//设置默认子逻辑
				xmlDomain.setIsNeedInit(functionInfo.getIsinit());//设置是否需要初始化
				functionInfo.setXmldomain(xmlDomain);
			}
			// Models in the "modifying" state are never cached, so each read of such a version
			// reloads from the database.
			if("true".equals(flag) && !"modifying".equals(functionInfo.getState())){//不是待修改版本则放进缓存，待修改版本不放进缓存
				RdpFunCacheService rdpFunCacheService = (RdpFunCacheService)ServiceAssistant.getServiceBean("rdpFunCacheService");
				rdpFunCacheService.storeCache(functionInfo.getProd_code()+"[" + functionInfo.getProd_version() + "]", functionInfo);
			}
		} catch (Exception e) {
			// Any failure in parsing or rendering returns null and leaves the cache untouched.
			// Callers treat null as not found.
			e.printStackTrace();
			return null;
		}
		return functionInfo;
	}

	/**
	 * 导入子节点结果集
	 * 
	 * @param sup_code
	 * @param sup_version
	 * @param state
	 */
	@SuppressWarnings("unchecked")
	private List<RdpLogicInfoModel> loadLogicInfo(String sup_code, Integer sup_version, String state) {
		LogicManageService rdpLogicInfoService = (LogicManageService) ServiceAssistant
				.getServiceBean("logicManageService");
		List<RdpLogicInfoModel> logicInfoList = null;
		try {
			// A blank state becomes "latest", so the stored key always carries a state, for
			// example "LOGICL1[2.latest]".
			state = StringUtil.isNotEmpty(state) ? state : "latest";
			logicInfoList = rdpLogicInfoService.queryChildLogicsDetail(new RdpLogicInfoModel(sup_code, sup_version, "log",state));
			RdpFunCacheService rdpFunCacheService = (RdpFunCacheService)ServiceAssistant.getServiceBean("rdpFunCacheService");
			// Unlike the store for function models, this store ignores the usecache setting.
			rdpFunCacheService.storeCache("LOGIC"+ sup_code + "[" + sup_version + "." + state + "]", logicInfoList);
			
		} catch (Exception e) {
			LogUtil.logger.debug("导入子逻辑失败!");
			// The exception is wrapped as unchecked, so a failed sub-logic load reaches the caller
			// of getLogicInfo.
			throw new IllegalStateException("导入子逻辑失败!", e);
		} 
		return logicInfoList;
	}
	
	/**
	 * 刷新功能的缓存
	 * @param code
	 * @param version
	 */
	public void defuleRefreshFunCache(String code, int version){
		// For example, "F01" with version 3 gives "F01[3]".
		String key = code + "[" + version + "]";
		//加载功能到内存
		RdpFunctionInfoModel functionInfo = loadFunctionInfo(code,version,"");
		
		RdpFunCacheService rdpFunCacheService = (RdpFunCacheService)ServiceAssistant.getServiceBean("rdpFunCacheService");
		
		// loadFunctionInfo gets an empty state, and handleFunctionInfo may already have cached the
		// model under this key. A null result, from a missing row or a parse error, removes the
		// entry instead.
		if(functionInfo == null){
			rdpFunCacheService.removeCache(key);
		}else{
			rdpFunCacheService.storeCache(key, functionInfo);
		}
			
	}


	/**
	 * 刷新逻辑的缓存
	 * @param code
	 * @param version
	 */
	public void defuleRefreshLogicCache(String code, int version)
			throws NoRollbackException {
		RdpLogicCacheService rdpLogicCacheService = (RdpLogicCacheService) ServiceAssistant
				.getServiceBean("rdpLogicCacheService");
		String key = code + "[" + version + "]";
		//加载逻辑到内存
		LogicManageService rdpLogicInfoService = (LogicManageService) ServiceAssistant
				.getServiceBean("logicManageService");
		// This uses type "logs" and an empty state, unlike loadLogicInfo, and stores into the
		// logic cache service under "code[version]".
		List<RdpLogicInfoModel> logicInfoList = rdpLogicInfoService
				.queryChildLogicsDetail(new RdpLogicInfoModel(code,version, "logs",""));

		// An empty list is treated like a missing one and removes the entry.
		if (logicInfoList == null || logicInfoList.size() == 0) {
			rdpLogicCacheService.removeCache(key);
		} else {
			rdpLogicCacheService.storeCache(key, logicInfoList);
		}

		//将逻辑解析后放入到缓存
    	DnyAnaSqlMapService anaSqlMapService = (DnyAnaSqlMapService)ServiceAssistant.getServiceBean("dnyAnaSqlMapService");
    	// All logic SQL maps are re-analysed after every refresh, including when the entry was
    	// removed.
    	anaSqlMapService.dnyAnaAllLogicSqlMap();
	}
	
}
