/*
 * Collects request context into a caller-supplied parameter map: the current user is stored under
 * "activeUser" and the request parameters under "urlParam", and each method also returns what it
 * stored. Both read their source from static accessors rather than from arguments.
 */
package com.almevel.product.rdp.util;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.login.ActiveUser;

import jakarta.servlet.ServletRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * common逻辑
 */
@Service
public class CommonLogics {
	
	/**
	 * 获取用户活动信息
	 * @param paramMap
	 * @return
	 */
	public ActiveUser getActiveUser(Map<String,Object> paramMap){
		ActiveUser activeUser = ActiveUserService.readActiveUser();
		paramMap.put("activeUser", activeUser);
		return activeUser;
	}
	
	/**
	 * 获取地址参数信息，返回为Map
	 * @param paramMap
	 * @return
	 */
	public Map<String,Object> getUrlParams(Map<String,Object> paramMap){
		// A new map is built on every call, so it holds the request parameters as they stand at
		// call time.
		Map<String,Object> urlParams = new HashMap<String,Object>();
		ServletRequest request = RequestFilter.getServletRequest();
		for(Object key : request.getParameterMap().keySet()){
			// getParameter returns only the first value of a repeated parameter, so ?a=1&a=2
			// stores just 1.
			urlParams.put(key.toString(), request.getParameter(key.toString()));
		}
		paramMap.put("urlParam", urlParams);
		return urlParams;
	}
	
}
