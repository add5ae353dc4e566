/*
 * Runs a configured data logic for a caller that passes all inputs as one string map, and returns
 * one named result set from it. callLogic reads the request keys, looks up the rdpAnalysisService
 * bean by name and hands the values to its callLogics, which returns result sets keyed by name.
 * RESULT_KEY then picks one of those sets. getFunctionInfo separately resolves function metadata
 * from the ConfMessCacheManager singleton by code and invoke mode.
 */
package com.almevel.product.rdp.rdpanalysis.service;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.util.ConfMessCacheManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ComponentAnalysisService{
	
	//根据功能代码和调用模式获取功能信息
	private RdpFunctionInfoModel getFunctionInfo(String prod_code,String state) throws ServiceException {
		RdpFunctionInfoModel infoModel = ConfMessCacheManager.getInstance().getFunctionInfo(prod_code, state);
		if(null == infoModel){
			throw new ServiceException("\u529f\u80fd\u4e0d\u5b58\u5728\uff01\u4ee3\u7801\u3010" + prod_code + "\u3011\u8c03\u7528\u6a21\u5f0f\u4e3a\u3010" + state + "\u3011");
		}
		return infoModel;
	}
	
	
	/**
	 * 调用逻辑
	 *
	 * @param queryReq ： LID逻辑ID,QUERU_COND查询条件,OTHER_PARAM其他参数,
	 * LOGIC_TYPE逻辑类型（select,insert,update,delete）,INVOKE_STATE调用模式,
	 * RESULT_KEY结果集键值
	 * @return RESULT_KEY对应的结果集
	 * **/
	public List<Map<String, Object>> callLogic(Map<String,String> queryReq)throws ServiceException{
		try{
			String lId = queryReq.get("LID");//逻辑ID
			String queryCond = queryReq.get("QUERU_COND");//查询条件
			String otherParam = queryReq.get("OTHER_PARAM");//其他参数
			String logicType = queryReq.get("LOGIC_TYPE");//逻辑类型
			String state = queryReq.get("INVOKE_STATE");
			String resultKey = queryReq.get("RESULT_KEY");
			
			// Starts empty so that a blank or missing LID skips the call, and the lookup below
			// then returns null instead of failing.
			Map<String,List<Map<String, Object>>> rstMap=new HashMap<String,List<Map<String, Object>>>();
			if(lId!=null && !"".equals(lId)){
				RdpAnalysisService rdpAnalysisService = (RdpAnalysisService)ServiceAssistant.getServiceBean("rdpAnalysisService");
				rstMap = rdpAnalysisService.callLogics(lId, queryCond, otherParam, logicType, state);
			}
			// Returns null when RESULT_KEY is absent or names no set produced by the logic.
			return rstMap.get(resultKey);
		}catch(ServiceException se){
			throw se;
		}catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("\u8c03\u7528\u903b\u8f91\u65b9\u6cd5\u53d1\u751f\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01",e);
		}
		 
	}
}
