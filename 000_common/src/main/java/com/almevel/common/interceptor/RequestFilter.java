/*
 * Holds the current HTTP request in a static thread-local while the filter chain runs, so static
 * code on the same thread can read it through getServletRequest.
 */
package com.almevel.common.interceptor;

import java.io.IOException;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

/**
 * Servlet filter keeping the current request in a thread-local for code that has no request at hand.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class RequestFilter implements Filter {

    public static ThreadLocal<HttpServletRequest> requestthreadLocal = new ThreadLocal<>();

    public static HttpServletRequest getServletRequest() {
        return requestthreadLocal.get();
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        requestthreadLocal.set((HttpServletRequest) request);
        try {
            chain.doFilter(request, response);
        } finally {
            // Removing it in finally keeps a pooled thread from passing a finished request on to
            // the next one, even when the chain throws.
            requestthreadLocal.remove();
        }
    }
}
