/*
 * Wraps each @SysLog method, runs it, and writes one "oper" row through AdminUtil.saveLog whether
 * the call returns or throws. The log's content is the request URI, or the method signature when
 * no request is bound.
 */
package com.almevel.common.config;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

import com.almevel.admin.AdminUtil;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.interceptor.RequestFilter;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Writes an operation log row for each call of a method marked @SysLog, with its outcome.
 */
@Aspect
@Component
public class SysLogAspect {

    @Around("@annotation(sysLog)")
    public Object log(ProceedingJoinPoint point, SysLog sysLog) throws Throwable {
        HttpServletRequest request = RequestFilter.getServletRequest();
        // A call made outside a web request, such as from a scheduled task, has no request, so the
        // short method signature identifies it instead.
        String url = request == null ? point.getSignature().toShortString() : request.getRequestURI();
        try {
            Object result = point.proceed();
            AdminUtil.saveLog("oper", sysLog.funcName(), url, null);
            return result;
        } catch (Throwable e) {
            AdminUtil.saveLog("oper", sysLog.funcName(), url, String.valueOf(e));
            throw e;
        }
    }
}
