/*
 * Returns the user stored under ActiveUser.SESSION_KEY in the request's session, or null when
 * there is no request or session.
 */
package com.almevel.common.base;

import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.login.ActiveUser;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 * Reads the signed-in user from the HTTP session.
 */
public class ActiveUserService {

    public static ActiveUser readActiveUser() {
        return readActiveUser(RequestFilter.getServletRequest());
    }

    public static ActiveUser readActiveUser(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        // Passing false means reading the user never creates a session.
        HttpSession session = request.getSession(false);
        return session == null ? null : (ActiveUser) session.getAttribute(ActiveUser.SESSION_KEY);
    }
}
