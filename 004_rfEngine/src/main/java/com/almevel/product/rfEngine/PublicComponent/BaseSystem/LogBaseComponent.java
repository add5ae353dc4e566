/*
 * Base class for components that write paired debug lines around a call. Each subclass supplies
 * its logger. beginLog builds a correlation id and a request description and returns them in a
 * map, which the caller must pass to endLog. When debug is disabled, beginLog returns null and
 * endLog returns before reading its map.
 */
package com.almevel.product.rfEngine.PublicComponent.BaseSystem;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.SystemUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;

/**
 * 构件日志输出基类
 */
public abstract class LogBaseComponent {
	/**
	 * Shared runtime used only to print total and free heap in kilobytes on each log line.
	 */
	private static Runtime rt = Runtime.getRuntime();
	
	/**
	 * 输出日志的Logger
	 * @return
	 */
	protected abstract Logger getLogger();

	/**
	 * 获取输出日志中处理的内容
	 * @param nodeName
	 * @return
	 */
	protected String getExecContent(Map<String, Object> map, String funcName, String nodeName) {
		// The default uses only nodeName. Subclasses can override this to add details from map or
		// funcName.
		return nodeName;
	}
	
	/**
	 * 日志输出开始处理
	 * @param nodeName
	 * @return 返回记录的数据，需要结束执行时传递
	 */
	public Map<String, String> beginLog(Map<String, Object> map, String funcName, String nodeName) {
		if(!getLogger().isDebugEnabled()){
			return null;
		}
		
		Map<String, String> logMap = new HashMap<String,String>();
		
		// The id is a millisecond timestamp (yyyyMMddHHmmssSSS), a dash and a random 0 to 9999. It
		// ties the Begin and End lines together but can repeat.
		String instid = new StringBuilder(String.valueOf(DateUtil.dateToStr(new Date(), "yyyyMMddHHmmssSSS"))).append("-").append(new Random().nextInt(10000)).toString();
		logMap.put("instid", instid);
		String oper = "auto";
		String ipAddr = "localhost";
		String contextPath = "batch";
		// Any failure leaves "auto", "localhost" and "batch" in place. If a step fails after oper
		// is set, oper keeps the real user and the others keep their defaults.
		try {
			HttpServletRequest req = RequestFilter.getServletRequest();
			ActiveUser user = ActiveUserService.readActiveUser();
			oper = new StringBuilder(String.valueOf(user.getAccount())).append(user.getUserName()).toString();
			ipAddr = SystemUtil.getIpAddr(req);
			contextPath = req.getContextPath();
		} catch(Exception e) {
			//无请求上下文(如批量执行)时使用默认值
		}
		// Bracket-separated fields, in order: content, an empty field, funcName, ip, contextPath
		// and operator.
		String reqData = new StringBuilder(String.valueOf(getExecContent(map, funcName, nodeName))).append("][][") 
				.append(funcName).append("][")
				.append(ipAddr).append("][")
				.append(contextPath).append("][")
				.append(oper).toString();
		
		logMap.put("reqData", reqData);
		
		// Line format: instid][D][Begin][reqData][totalK][freeK][. endLog writes the same with
		// End.
		getLogger().debug(new StringBuilder(String.valueOf(instid)).append("][D][").append("Begin").append("][").append(reqData)
				.append("][").append(rt.totalMemory() / 1024).append("K][").append(rt.freeMemory() / 1024).append("K][").toString());
		return logMap;
	}
	
	/**
	 * 输出日志结束处理
	 * @param logMap 开始处理时返回的数据
	 */
	public void endLog(Map<String, String> logMap) {
		if(!getLogger().isDebugEnabled()){
			return ;
		}
		getLogger().debug(new StringBuilder(String.valueOf(logMap.get("instid"))).append("][D][").append("End").append("][")
				.append(logMap.get("reqData")).append("][").append(rt.totalMemory() / 1024).append("K][")
				.append(rt.freeMemory() / 1024).append("K][").toString());
	}
}
