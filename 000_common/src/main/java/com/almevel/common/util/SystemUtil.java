/*
 * Holds the database type, read once from the JDBC URL when Spring builds this bean, and exposes
 * it through static methods so any code can branch on it without an injected instance. It also
 * picks the client IP of a request.
 */
package com.almevel.common.util;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

import com.almevel.common.exception.ServiceException;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Knows the database type ("mysql", "oracle" or "db2"), read from the JDBC URL when the bean starts.
 */
@Component("systemUtil")
public class SystemUtil {

    /**
     * Static, and "mysql" until the constructor runs, so static calls made before the bean is
     * created see mysql.
     */
    private static String dbType = "mysql";

    public SystemUtil(DataSource dataSource) {
        try (Connection connection = dataSource.getConnection()) {
            String url = connection.getMetaData().getURL().toLowerCase();
            // For example "jdbc:oracle:thin:..." gives "oracle"; any prefix other than oracle or
            // db2 falls back to "mysql".
            dbType = url.startsWith("jdbc:oracle") ? "oracle" : url.startsWith("jdbc:db2") ? "db2" : "mysql";
        } catch (Exception e) {
            // Failing to read the URL stops bean creation instead of keeping the default.
            throw new ServiceException("无法读取数据库类型", e);
        }
    }

    public static String getDbType() {
        return dbType;
    }

    public static boolean isUsingMySQL() {
        return "mysql".equals(getDbType());
    }

    public static boolean isUsingDB2() {
        return "db2".equals(getDbType());
    }

    public static String getIpAddr(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (ip != null && !ip.isBlank() && !"unknown".equalsIgnoreCase(ip)) {
            return ip.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
