package com.almevel.product.rdp.rdpanalysis.service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.almevel.admin.AdminUtil;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.Pager;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.TreeUtil;
import com.almevel.product.rdp.logicmanage.service.LogicManageService;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.model.template.InputTypeDomain;
import com.almevel.product.rdp.model.template.QueryListTemplateDomain;
import com.almevel.product.rdp.model.template.TemplateDomain;
import com.almevel.product.rdp.util.ConfMessCacheManager;
import com.almevel.product.rdp.util.RdpUtil;

import jakarta.servlet.http.HttpServletRequest;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RdpAnalysisService {
	
	private static final Logger userLog = LoggerFactory.getLogger(RdpAnalysisService.class);
	
	
	/**
	 * count stays null unless a logic reports a total. setData turns any single value into a
	 * one-row list: a map gets lowercased keys, and any other value is stored under "value".
	 */
	private class LogicResult{
		String footer = null;
		public String getFooter() {
			return footer;
		}
		public void setFooter(String footer) {
			this.footer = footer;
		}
		List<Map<String, Object>> dataList;
		Integer count = null;
		public List<Map<String, Object>> getDataList() {
			return dataList;
		}
		public void setDataList(List<Map<String, Object>> dataList) {
			this.dataList = dataList;
		}
		
		public void setData(Object data){
			Map<String,Object> map = null;
			try{
				map = (Map)data;
			}catch(ClassCastException e){
				map = new HashMap<>();
				map.put("value",data);
			}
			
			List<Map<String,Object>> list = new ArrayList<>();
			Map<String,Object> newMap = new HashMap<>();
			for(String key : map.keySet()){
				newMap.put(key.toLowerCase(), map.get(key));
			}
			
			list.add(newMap);
			this.dataList = list;
		}
		public Integer getCount() {
			return count;
		}
		public void setCount(Integer count) {
			this.count = count;
		}
		
		
		
	}
	
	private void logInfo(String info){
		if (userLog.isInfoEnabled()) {
			HttpServletRequest request = RequestFilter.getServletRequest();
			String id = (String) request.getSession().getAttribute("UREQUESTID");
			userLog.info("@@D"+" "+id+" "+info+"$$");
		}
	}
	
	/**
	 * params needs at least 9 entries, and indexes 5 and 7 are not read. Without a logic id,
	 * queryCond itself is the result, and a single JSON object is wrapped in brackets to form a
	 * one-element list.
	 */
	private Map<String, List<Map<String, Object>>> callLogic(String[] params) {
		
		try {
			String lId = params[0];
			String queryCond = params[1];
			String otherParam = params[2];
			String rstSet = params[3];
			String rstAreaStr = params[4];
			String logicType = params[6];
			String state = params[8];
			
			Map<String, List<Map<String, Object>>> rstMap = new HashMap<>();
			
			List<Map<String, Object>> rstList = null;
			if (lId != null && !"".equals(lId)) { // 调用逻辑
				rstMap = callLogics(lId, queryCond, otherParam,logicType,state);
				if (rstSet != null && !"".equals(rstSet)) {
					rstList = rstMap.get(rstSet);
				}
				Map<String, Object> paramMap = JsonUtil.jsonToMap(queryCond);
				
				List<Map<String, Object>> queryCondList = new ArrayList<>();
				queryCondList.add(paramMap);
				rstMap.put("queryCond", queryCondList);
			} else {
				if (queryCond != null && queryCond.startsWith("[")) {
					rstList = JsonUtil.jsonToList(queryCond);
				} else {
					rstList = JsonUtil.jsonToList("[" + queryCond + "]");
				}
			}
			
			if(null!= rstAreaStr && !"".equals(rstAreaStr)){
				// Quotes are stripped, and each area gets its own key pointing at the same list:
				// "'a','b'" yields "_a" and "_b".
				String[] rstAreaArray = rstAreaStr.replaceAll("'", "").split(",");
				for (int i = 0; i < rstAreaArray.length; i++) {
					rstMap.put("_" + rstAreaArray[i], rstList);
				}				
			}else{
				if("all".equals(rstSet)){
					// "all" stores only a null marker entry and no data.
					rstMap.put("_AllLOGICRESULT", null);
				}else if(null != rstSet && !"".equals(rstSet)){
					rstMap.put("_LOGICRESULT", rstList);
				}
			}
			
			return rstMap;
		}catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("调用逻辑方法发生异常，请重试！", e);
		}
	}

	/**
	 * An empty jsonPool is passed on as a null parameter map.
	 */
	public Map<String, List<Map<String, Object>>> callLogics(String lsid, String jsonPool, String otherParam, String logicType, String state) {
		Map<String, Object> paramMap = null;
		if(StringUtil.isNotEmpty(jsonPool))
			paramMap = JsonUtil.jsonToMap(jsonPool);
		return callLogics(lsid, paramMap, otherParam,logicType,state);
	}
	
	public Map<String, List<Map<String, Object>>> callLogics(String lsid, Map<String, Object> paramMap,String otherParam, String logicType, String state){
		
		logInfo("callLogics start");
		Map<String, List<Map<String, Object>>> resultMap = new HashMap<>();
		try {
			Map<String,String> paramCfg = null;
			try{
				// _LOGICPARAMCFG maps a logic id or result set code to the paramMap key whose
				// value becomes that logic's own parameters. A failed lookup leaves it null.
				paramCfg = (Map<String,String>)paramMap.get("_LOGICPARAMCFG");
			}catch(Exception e){}
			
			Map<String,Object> otherParMap = null;
			if(StringUtils.isNotEmpty(otherParam)) otherParMap = JsonUtil.jsonToMap(otherParam);
			
			Object obj = null;
			if(otherParMap!=null && !otherParMap.isEmpty()){
				obj = otherParMap.get("pageRstSet");
			}
			String pagecode = null;
			if(obj!=null){
				pagecode = obj.toString();
			}
			logInfo("callLogics selClogicList finished");
			
			// The ruleflow engine is loaded by class name at runtime. It receives the flattened
			// parameters, the logic id and an empty string.
			if("ruleflow".equals(logicType)){
				Map<String,Object> logicParam = paramMap;
				if(paramCfg!=null && paramCfg.containsKey(lsid)){
					Object paramObj = paramMap.get(paramCfg.get(lsid));
					try{
						logicParam = (Map<String, Object>)paramObj;
					}catch(ClassCastException e){
						logicParam = new HashMap<>();
						logicParam.put("value", paramObj);
					}
				}
				
				Class RuleFlowAnalyticIF = Class.forName("com.almevel.product.rfEngine.rfAnalyse.util.RuleFlowAnalyticIF");
				Object ruleFlowAnalytic = RuleFlowAnalyticIF.newInstance();
				Method startRuleflow = RuleFlowAnalyticIF.getDeclaredMethod("startAutoRuleflow", Map.class,String.class,String.class);
				Map<String,Object> ruleMap = (Map<String,Object>) startRuleflow.invoke(ruleFlowAnalytic, flatMap(logicParam,new HashMap<String,Object>(),""), lsid, "");
				Iterator ruleIter = ruleMap.keySet().iterator();
				
				while(ruleIter.hasNext()){
					String ruleKey = ruleIter.next().toString();
					LogicResult result = new LogicResult();
					
					// A non-list result, or a list holding non-map rows, falls back to setData,
					// which turns it into one row.
					try{
						List<Map<String, Object>> listmap = (List<Map<String,Object>>) ruleMap.get(ruleKey);
						List<Map<String, Object>> newlistmap=new ArrayList<>();
						if(listmap!=null){
							for(Map<String, Object> map:listmap){
								Set<String> keySet=map.keySet();
								Map<String, Object> newmap=new HashMap<>();
								for (String key : keySet) {
									String newKey= key.toLowerCase();
									newmap.put(newKey, map.get(key));
								}
								newlistmap.add(newmap);
							}
						}
						result.setDataList(newlistmap);
					}catch(ClassCastException e){
						result.setData(ruleMap.get(ruleKey));
					}
					
					HashMap<String, Object> countParam = new HashMap<>();
					List<Map<String, Object>> count = new ArrayList<>();
					Map<String, Object> dataListMap = new HashMap<>();
					if(result.getDataList().size() > 0){
						dataListMap = (Map<String, Object>) result.getDataList().get(0);
					}
					
					countParam.put(ruleKey, dataListMap.size());
					count.add(countParam);
					resultMap.put("_COUNT", count);
					resultMap.put(ruleKey, result.getDataList());
				}
				return resultMap;
			}else if ("logs".equals(logicType)){
				// Logics come from the cache and run in list order, because later ones may read
				// earlier results.
				List<RdpLogicInfoModel> logicList = ConfMessCacheManager.getInstance().getLogicInfo(lsid, state,logicType);
				List list = new ArrayList<>();
				
				for (RdpLogicInfoModel logic : logicList) {
					String lId = logic.getProd_code();
					String lType = logic.getLtype();
					String lBody = logic.getLogicBody();
					String isRstSet = logic.getIsRstSet();
					String rstSetCode = logic.getRstSetCode();	
					Integer lidverno = logic.getProd_version();
					String sqlExecuteType = logic.getSqlExecuteType();
					
					boolean ispage = false;
					int pageSize = 10;
					int pageNum = 1;
					
					//判断是否获取结果集分页信息
					if(pagecode!=null && !"".equals(pagecode) && pagecode.contains(rstSetCode)){
						ispage = true;
						obj = otherParMap.get("pageSize");
						// Only Integer values override the defaults of 10 rows and page 1. A page
						// number below 1 is raised to 1.
						if(obj!= null && obj instanceof Integer){
							pageSize = (Integer)obj;
						}
						obj = otherParMap.get("pageNum");
						if(obj!= null && obj instanceof Integer){
							pageNum = (Integer)obj;
						}
						if(pageNum<1)pageNum=1;
					}
					
					Map<String,Object> logicParam = paramMap;
					if(paramCfg!=null && paramCfg.containsKey(rstSetCode) && StringUtil.isNotEmpty(paramCfg.get(rstSetCode))){
						Object paramObj = paramMap.get(paramCfg.get(rstSetCode));
						try{
							logicParam = (Map<String, Object>)paramObj;
						}catch(ClassCastException e){
							logicParam = new HashMap<>();
							logicParam.put("value", paramObj);
						}
					}
					
					LogicResult logicResult = callSingleLogic(lId, lidverno, lType, lBody, logicParam,ispage,pageSize,pageNum);
					
					List<Map<String, Object>> rstSetList = logicResult.getDataList();
					//前一个逻辑的返回结果第一条放入逻辑参数中
					if(rstSetList!=null && rstSetList.size()>0){
						List<Map<String, Object>> tmpList = new ArrayList<>();
						tmpList.add(rstSetList.get(0));
						paramMap.put(rstSetCode,tmpList);
					}
					if("1".equals(isRstSet)){
						resultMap.put(rstSetCode, rstSetList);
						Object value;
						// A null count means the logic gave no total, so the row count of the list
						// is used instead.
						if(null == logicResult.getCount() && null != rstSetList){
							value = rstSetList.size();
						}else{
							value = logicResult.getCount();
						}
						
						putObj2MapListMap(rstSetCode, value, resultMap, "_COUNT");
					}
					// Only logics with sqlExecuteType "2" act as checks. On their first row, flag
					// "1" aborts the whole chain with checkmsg, and flag "2" records checkmsg and
					// skips the remaining logics.
					if(!"2".equals(sqlExecuteType))
						continue;
					String flag="";
					String msgString="";
					if(rstSetList.size()>0) {
						Map<String, String> flagString = (Map<String, String>) (Map) rstSetList.get(0);
						flag=flagString.get("flag");
						msgString=flagString.get("checkmsg");
					}
	 				if("1".equals(flag)) { 
	 					throw new BusinessException(msgString);
	 							
	 				}else if("2".equals(flag)) { 
	 					Map<String, String> map  = new HashMap<>();
	 					map.put("checkmsg", msgString);
	 					list.add(map);
	 					break;
	 				}
				}
				if(list.size()>0)
					resultMap.put("checkmsg", list);
			}
		}catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException("调用逻辑组失败", e);
		}
		logInfo("callLogics finished");
		return resultMap;
	}
	
	/**
	 * Keeps a single map in the list under key2 and merges keys into it. For example, rs1=5 then
	 * rs2=3 gives _COUNT = [{rs1:5, rs2:3}].
	 */
	private void putObj2MapListMap(String key,Object value,Map<String, List<Map<String, Object>>> resultMap,String key2){
		Map<String,Object> tmpMap = new HashMap<>();
		tmpMap.put(key,value);
		List<Map<String, Object>> tmpList = new ArrayList<>();
		tmpList.add(tmpMap);
		if(null != resultMap.get(key2)){
			resultMap.get(key2).get(0).put(key, value);
		}else{
			resultMap.put(key2, tmpList);
		}
	}
	
	/**
	 * Null rows are dropped, and a null or empty input gives an empty list. Keys that differ only
	 * in case collapse into one entry.
	 */
	private List<Map<String, Object>> lowerCaseResultMapKey(List<Map<String, Object>> resultList){
		List<Map<String, Object>> newResultMap = new ArrayList<>();
		if(null != resultList && !resultList.isEmpty()){
			for(Map<String, Object> singleResult : resultList){
				if(null != singleResult){
					Map<String,Object> newSingleResult = new HashMap<>();
					for(String key : singleResult.keySet()){
						newSingleResult.put(key.toLowerCase(), singleResult.get(key));
					}
					newResultMap.add(newSingleResult);
				}
			}
		}
		return newResultMap;
	}
	
	private LogicResult callSingleLogic(String lId, Integer lverno, String lType, String lBody,
			Map<String, Object> paramMap,boolean ispage,int pageSize,int pageNum)throws NoRollbackException{
		LogicResult result = new LogicResult();
		String logicid = "";
		try {
			//加入数据权限 机构和账号
			try{
				paramMap.put("_datascopeorg", AdminUtil.getDataScopeOrg(RequestFilter.getServletRequest()));
				paramMap.put("_datascopeaccount", AdminUtil.getDataScopeAccount(RequestFilter.getServletRequest()));
			}catch(Exception e){
				userLog.info("增加数据权限失败！");
			}
			//加入用户参数信息
    		Map<String,String> allUserParam = RdpUtil.getAllUserParam(RequestFilter.getServletRequest());
    		paramMap.putAll(allUserParam);
			if("0".equals(lType)){//调用sql
				// For lId "L01" and version 2 the statement id is "autoSql.logicL01[2]", or
				// "autoSql.logicL01[2]queryPage" when paged.
				String logicSqlMapId = "autoSql.logic"+lId+"["+lverno+"]";
				logicid = lId;
				DnyAnaSqlMapService dnyAnaSqlMapService = (DnyAnaSqlMapService)ServiceAssistant.getServiceBean("dnyAnaSqlMapService");
				lBody = lBody.trim();
				// The statement kind is chosen by the leading tag of the trimmed body. Any other
				// tag leaves the result's data list null.
				if(lBody.startsWith("<select")){//调用查询sql
					if(ispage){
						logicSqlMapId = logicSqlMapId + "queryPage";
						Pager pager = new Pager(pageNum, 0, pageSize);
						paramMap.put("pager", pager);
						List<Map<String,Object>> list = lowerCaseResultMapKey((List<Map<String, Object>>) dnyAnaSqlMapService.selSqlmapForMapList(paramMap, logicSqlMapId));
						result.setDataList(list);
						result.setCount(pager.getRowCount());
					}else{
						// When exportRawDataCsv is present, column names keep their original case
						// instead of being lowercased.
						if(paramMap.get("exportRawDataCsv") != null)
						{
							result.setDataList((List) dnyAnaSqlMapService.selSqlmapForMapList(paramMap, logicSqlMapId));
						}
						else
						{
							result.setDataList(lowerCaseResultMapKey((List<Map<String, Object>>) dnyAnaSqlMapService.selSqlmapForMapList(paramMap, logicSqlMapId)));
						}						
					}	
				}else if(lBody.startsWith("<insert")){
					result.setData(dnyAnaSqlMapService.insSqlmapForObject(paramMap, logicSqlMapId));
				}else if(lBody.startsWith("<update")){
					result.setData(dnyAnaSqlMapService.updSqlmapForInt(paramMap, logicSqlMapId));
				}else if(lBody.startsWith("<delete")){
					result.setData(dnyAnaSqlMapService.delSqlmapForInt(paramMap, logicSqlMapId));
				}
				
			}else if("1".equals(lType)){//调用java逻辑
				// lBody is expected as "beanName.methodName", naming a public method that takes a
				// single Map.
				String serviceBeanName = lBody.split("\\.")[0];
				String methodName = lBody.split("\\.")[1];
				logicid = serviceBeanName+"."+methodName;
				Object serviceBean = ServiceAssistant.getServiceBean(serviceBeanName);
				Class<?> cls = serviceBean.getClass();
				Method targetMe = cls.getMethod(methodName, Map.class);
				Object methodResult = targetMe.invoke(serviceBean, paramMap);
				try {
					if(paramMap.get("exportRawDataCsv") != null)
					{
						result.setDataList((List<Map<String, Object>>)methodResult);
					}
					else
					{
						result.setDataList(lowerCaseResultMapKey((List<Map<String, Object>>) methodResult));
					}
					int allSize = result.getDataList().size();
					int begin = 0;
					int end = allSize;
					result.setCount(allSize);
					if(ispage){
						// Paging for Java logics is done in memory. pageNum 3 with pageSize 10
						// gives begin 20 and end 30, and end is clamped to the list size. The
						// count is set from the full size before slicing.
						begin = (pageNum-1)*pageSize;
						end = pageNum*pageSize;
					}
					if(allSize < end){
						end = allSize;
					}
					result.setDataList(result.getDataList().subList(begin, end));
				}catch(ClassCastException e){
					// A result that is not a list becomes a single row, and a scalar is stored
					// under "value".
					result.setData(methodResult);
				}
			}
			return result;
		}catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException("调用逻辑失败，逻辑编号："+logicid, e);
		}
	}
	
	
	/**
	 * Looks up the logic type, skipping rows with LTYPE '9', then loads the logic body and runs it
	 * without paging.
	 */
	public List<Map<String, Object>> callSingleLogic(
			String prod_code,
			Integer prod_version,
			Map<String, Object> paramMap) throws NoRollbackException{
		Integer ltype = 0;
		// quotes are doubled so the code cannot break out of the SQL literal
		ltype = Integer.valueOf(DBExecutor.doQuery("SELECT LTYPE FROM RDP_LOGICINFO WHERE LID='"+StringUtils.replace(prod_code, "'", "''")+"' AND LVERNO='"+prod_version+ "' AND LTYPE<>'9'"));
		LogicManageService rdpLogicService = (LogicManageService)ServiceAssistant.getServiceBean("logicManageService");
		RdpLogicInfoModel logicdomain = rdpLogicService.queryLogicDetail(new RdpLogicInfoModel(prod_code, prod_version, ltype));
		LogicResult result = new LogicResult();
		result = callSingleLogic(prod_code,prod_version,logicdomain.getLtype(),logicdomain.getLogicBody(),paramMap,false,0,0);
		return result.getDataList();
	}
	
	
	/**
	 * Nested maps are flattened into dotted keys: {a:{b:1}, c:2} becomes {"a.b":1, "c":2}. An
	 * empty parent key marks the top level.
	 */
	private Map<String, Object> flatMap(Map old_logicParam, Map new_logicParam, String parnetKey) {
		Set keySet = old_logicParam.keySet();
	    Iterator iter = keySet.iterator();
	    while (iter.hasNext()) {
	        Object key = iter.next();
	        Object obj = old_logicParam.get(key);
	        if(obj instanceof Map){
	        	if (StringUtils.isEmpty(parnetKey))
	        		flatMap((Map)obj,new_logicParam,key.toString());
	        	else    	
	        		flatMap((Map)obj,new_logicParam,parnetKey+"."+key.toString());
	        }else{
	        	if (StringUtils.isEmpty(parnetKey))
	        		new_logicParam.put(key,obj);
	        	else    	
	        		new_logicParam.put(parnetKey + "." + key, obj);
	        }
	    }
	    return new_logicParam;
	}
	
private List<DictTree> transContentToTree(List<DictContent> contents) {
		
		List<DictTree> trees = new ArrayList<>();
		
		if (null == contents){
			return trees;
		}
		
		for (DictContent content : contents){
			DictTree tree = new DictTree(content);
			trees.add(tree);
		}
		return trees;
		
	}
	
	public List<DictTree> querySelectOptions(String dicT, String dicV, String parentId, Map<String,Object> param) {
		try {
			InputTypeDomain inputDomain = new InputTypeDomain();
			// Only "modifying" and "latest" are accepted, and anything else falls back to
			// "modifying".
			String state = null != param.get("state") ? String.valueOf(param.get("state")):"modifying";
			if (!state.equals("modifying") && !state.equals("latest")) {
				state = "modifying";
			}
			inputDomain.setState(state);
			List<DictContent> dictList = inputDomain
					.getDictList4Linkage(dicT, dicV, param);
			List<DictContent> newDicList = new ArrayList<>();
			for (DictContent dictContent : dictList) {
				// Keeps only the direct children of parentId. Any exception is printed, and an
				// empty list is returned.
				if(dictContent.getParentid().equals(parentId)){
					newDicList.add(dictContent);
				}
			}
			
			
			return transContentToTree(newDicList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
	
	public List<DictTree> queryNounOptions(String dicV, Map<String,Object> param,String state) {
		
		InputTypeDomain inputDomain = new InputTypeDomain();
		inputDomain.setState(state);
			
		List<DictContent> dictList = inputDomain.getDictList4Linkage("logic", dicV, param);
		
		List<DictContent> newDicList = new ArrayList<>();
		for (DictContent dictContent : dictList) {
			// Copies are built so that parseTree does not change the entries returned by
			// getDictList4Linkage.
			newDicList.add(dictContent.clone());
		}
		
		return TreeUtil.parseTree(newDicList);
	}
	
	public static void main(String[] args) {
		test1();
		test2();
	}

	public static class TemplateDomainTypeAdpater implements JsonDeserializer<TemplateDomain>, JsonSerializer<TemplateDomain> {
		@Override
		public JsonElement serialize(TemplateDomain src, Type typeOfSrc, JsonSerializationContext context) {
			return context.serialize(src, typeOfSrc);
		}
		@Override
		public TemplateDomain deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				// Any TemplateDomain is always read as a QueryListTemplateDomain.
				QueryListTemplateDomain xmldomain = context.deserialize(json, QueryListTemplateDomain.class);
		        return xmldomain;
		}
	}
	public static class NumberTypeAdpater implements JsonDeserializer<Number> {
		@Override
		public BigDecimal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Every Number target is read as a BigDecimal.
			BigDecimal dec = context.deserialize(json, BigDecimal.class);
		        return dec;
		}
	}
}
