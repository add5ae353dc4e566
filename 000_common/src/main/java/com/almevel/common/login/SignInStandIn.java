/*
 * Spring MVC interceptor that puts a user built from the almevel.user.* settings into the session
 * when the session has none.
 */
package com.almevel.common.login;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

import com.almevel.common.annotation.Auth;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * Stand-in for the sign-in service, which is not part of this program: a session without a user
 * gets the user described by the settings almevel.user.*. Handlers marked
 * {@code @Auth(verifyLogin = false)} need no user.
 */
@Component
public class SignInStandIn implements HandlerInterceptor {

    @Value("${almevel.user.user-id}")
    private String userId;
    @Value("${almevel.user.account}")
    private String account;
    @Value("${almevel.user.user-name}")
    private String userName;
    @Value("${almevel.user.org-code}")
    private String orgCode;
    /**
     * Only devaccount has a default, the empty string. The other settings must exist, or the bean
     * cannot be created.
     */
    @Value("${almevel.user.devaccount:}")
    private String devaccount;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Handlers whose @Auth sets verifyLogin to false pass through without the session being
        // touched.
        if (handler instanceof HandlerMethod) {
            Auth auth = ((HandlerMethod) handler).getMethodAnnotation(Auth.class);
            if (auth != null && !auth.verifyLogin()) {
                return true;
            }
        }
        // getSession creates a session when the request has none.
        HttpSession session = request.getSession();
        // An existing user is kept, so a change made to the session user lasts across later
        // requests.
        if (session.getAttribute(ActiveUser.SESSION_KEY) == null) {
            ActiveUser user = new ActiveUser();
            user.setUserId(userId);
            user.setAccount(account);
            user.setUserName(userName);
            user.setOrgCode(orgCode);
            // The current organisation starts out as the user's own org code.
            user.setCurOrgCode(orgCode);
            user.setDevaccount(devaccount);
            session.setAttribute(ActiveUser.SESSION_KEY, user);
        }
        return true;
    }
}
