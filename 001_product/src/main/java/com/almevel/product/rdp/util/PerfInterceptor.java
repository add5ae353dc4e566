/*
 * Spring aspect around the analysis service methods and the sel* methods of DnyAnaSqlMapService.
 * It turns every failure except BusinessException into ServiceException. When performanceTestFlag,
 * read once in run at startup, is true, it also times each call and renames the thread for
 * analysis-service calls, so calls logged on that thread meanwhile share a GROUPID. It writes one
 * log row per call through the mapper. A second advice around the analysis action and analysis
 * methods only wraps failures.
 */
package com.almevel.product.rdp.util;

import com.almevel.admin.AdminUtil;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.functionmanage.mapper.RdpFunctionInfoMapper;

import jakarta.servlet.http.HttpServletRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Service;

@Aspect
@Service
public class PerfInterceptor implements CommandLineRunner {

	/**
	 * While this is false, aroundMethod adds no renaming, timing or logging.
	 */
	private boolean flag = false;

	@Autowired
	private RdpFunctionInfoMapper<?> mapper;
	
	@Around("execution(* com.almevel.product.rdp.rdpanalysis.service.RdpAnalysisService.*(..)) "
			+ "|| execution(* com.almevel.product.newrdp.rdpanalysis.service.NewRdpAnalysisService.*(..)) "
			+ "|| execution(* com.almevel.product.rdp.rdpanalysis.service.DnyAnaSqlMapService.sel*(..))")
	public Object aroundMethod(ProceedingJoinPoint jp) throws Throwable {
		// The original name is kept so the finally block can restore it.
		String threadName = Thread.currentThread().getName();
		Object result = null;
		long start = System.currentTimeMillis();

		if (true == flag) {
			String className = jp.getSignature().getDeclaringTypeName();
			if (null != className && className.toString().endsWith("RdpAnalysisService")) {
				// The new name is the millis followed by the thread id, so millis 1000 and id 42
				// give "100042".
				Thread.currentThread().setName(
						String.valueOf(System.currentTimeMillis()) + Thread.currentThread().getId());
			}
			if (null != className && className.toString().endsWith("NewRdpAnalysisService")) {
				Thread.currentThread().setName(
						String.valueOf(System.currentTimeMillis()) + Thread.currentThread().getId());
			}
		}
		
		// BusinessException passes through unchanged. Every other Throwable, Errors included, is
		// wrapped with its message.
		try {
			result = jp.proceed();
		} catch (BusinessException e) {
			throw e;
		} catch (Throwable e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			
			if (true == flag) {
				try {
					// This runs in finally, so failed calls are timed and logged too. A logging
					// failure is only warned about, leaving the call's result or exception in
					// place.
					updateStats(jp, (System.currentTimeMillis() - start));
				} catch (Exception e) {
					LogUtil.logger.warn("performance log not written: " + e.getMessage());
				} finally {
					// The thread name is restored even when logging fails.
					Thread.currentThread().setName(threadName);
				}
			}
		}
		return result;
	}

	/**
	 * Argument positions are fixed. The analysis methods take the function code at index 0 and the
	 * state at index 1. DnyAnaSqlMapService takes the params at 0 and the SQL id at 1; single
	 * quotes in the params become ’ and the text is cut with subGbkString at 256.
	 */
	private void updateStats(ProceedingJoinPoint jp, long elapsedTime) throws UnknownHostException {
		
		String methodName = jp.getSignature().getName();
		// GROUPID is the current thread name as set by aroundMethod, while LOGID is built the same
		// way but at log time.
		String groupid = String.valueOf(Thread.currentThread().getName());
		String threadid = String.valueOf(System.currentTimeMillis())
				+ String.valueOf(Thread.currentThread().getId());
		String className = jp.getSignature().getDeclaringTypeName();
		// An UnknownHostException thrown here reaches aroundMethod's catch and becomes a warning.
		InetAddress localHost = InetAddress.getLocalHost();

		Map<String, Object> logMap = new HashMap<String, Object>();
		logMap.put("LOGID", threadid);
		logMap.put("CLASSNAME", className);
		logMap.put("METHODNAME", methodName);
		logMap.put("ELAPSEDTIME", elapsedTime);
		logMap.put("REMARK", "");
		logMap.put("GROUPID", groupid);
		logMap.put("HOSTNAME", localHost.getHostName());
		if ("com.almevel.product.rdp.rdpanalysis.service.RdpAnalysisService".equals(className) 
				&& "analysisFunction".equals(methodName)) {
			logMap.put("FCODE", jp.getArgs()[0]);
			logMap.put("STATE", jp.getArgs()[1]);
		}
		if ("com.almevel.product.newrdp.rdpanalysis.service.NewRdpAnalysisService".equals(className)
				&& "analysis".equals(methodName)) {
			logMap.put("FCODE", jp.getArgs()[0]);
			logMap.put("STATE", jp.getArgs()[1]);
		}

		if ("com.almevel.product.rdp.rdpanalysis.service.DnyAnaSqlMapService".equals(className)) {				
				
			logMap.put("SQLID", jp.getArgs()[1]);
			logMap.put("SQLPARAM", StringUtil.subGbkString(String.valueOf(jp.getArgs()[0]).replaceAll("'", "’"), 256));
		}
		
		// The insert runs on the calling thread after elapsedTime was measured, so its cost is not
		// counted in the logged time.
		mapper.insPerFormancelog(logMap);
		LogUtil.logger.debug("Logid:" + Thread.currentThread().getName() + "  @@ " + "threadid:" + threadid
				+ " className:" + className + " methodName:" + methodName + " elapsedTime:"
				+ elapsedTime);
	}

	@Around("execution(* com.almevel.product.rdp.rdpanalysis.action.RdpAnalysisAction.analFunc*(..))"
			+ " || execution(* com.almevel.product.newrdp.rdpanalysis.service.NewRdpAnalysisService.analysis*(..))")
	public Object saveLogs(ProceedingJoinPoint jp) throws Throwable {
		Object result = null;
		boolean exp = false;
		try {
			result = jp.proceed();
		} catch (Throwable e) {
			exp = true;
			throw new ServiceException(e.getMessage(), e);
		}
		return result;
	}

	@SuppressWarnings("unused")
	private String getFuncName() {
		// The version is queried from prod_code and state, then ProductUtil fills the model with
		// the base info that holds the name.
		HttpServletRequest request = RequestFilter.getServletRequest();
		String prod_code = request.getParameter("prod_code");
		String state = request.getParameter("state");
		int prod_version = ProductUtil.queryVersion(RdpConst.PROD_RDP, prod_code, state);
		ProductDefineModel prodModel = new ProductDefineModel();
		prodModel.setProd_type(RdpConst.PROD_RDP);
		prodModel.setProd_code(prod_code);
		prodModel.setProd_version(prod_version);
		ProductUtil.fillProdBaseInfo(prodModel);
		return prodModel.getProd_name();
	}

	@Override
	public void run(String... args) throws Exception {
		try{
			flag = AdminUtil.queryParamBooleanValue("performanceTestFlag");
		} catch(Exception e) {
			LogUtil.logger.warn("performanceTestFlag参数未配置，默认不启用性能调试模式!");
		}
	}

}
