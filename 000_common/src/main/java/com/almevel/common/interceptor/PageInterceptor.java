/*
 * Adds counting and LIMIT paging to MyBatis queries whose statement id ends in "queryPage".
 * intercept reads the page settings from the parameter, runs count() and writes the total back,
 * then reruns the statement with LIMIT appended. copy() builds each rewritten BoundSql with the
 * original parameter mappings and bound values. Other statements, and parameters without a
 * BasePageModel or Pager, pass through unchanged.
 */
package com.almevel.common.interceptor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.property.PropertyTokenizer;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.springframework.stereotype.Component;

import com.almevel.common.base.BasePageModel;
import com.almevel.common.util.Pager;

/**
 * Pages every statement whose id ends in "queryPage": counts its rows, writes the total back to
 * the BasePageModel or to the Pager under "pager", and fetches the page asked for with LIMIT.
 * Without a page size the whole result is returned and counted.
 */
@Component
@Intercepts(@Signature(type = Executor.class, method = "query",
        args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}))
public class PageInterceptor implements Interceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Object[] args = invocation.getArgs();
        MappedStatement ms = (MappedStatement) args[0];
        Object param = args[1];
        if (!ms.getId().endsWith("queryPage")) {
            return invocation.proceed();
        }
        BasePageModel model = find(param, BasePageModel.class);
        // A Pager is read only from the map entry "pager", and it takes precedence over a
        // BasePageModel when both are present.
        Pager pager = param instanceof Map ? find(((Map<?, ?>) param).get("pager"), Pager.class) : null;
        int page = pager != null ? pager.getCurrentPage() : model != null && model.getPage() != null ? model.getPage() : 1;
        // A model without rows gives size 0, which later means the whole result is returned
        // without LIMIT.
        int size = pager != null ? pager.getPageSize() : model != null && model.getRows() != null ? model.getRows() : 0;
        if (model == null && pager == null) {
            return invocation.proceed();
        }
        Executor executor = (Executor) invocation.getTarget();
        BoundSql boundSql = ms.getBoundSql(param);
        // The count runs even when no page size is set, so the caller still gets a total.
        int total = count(executor, ms, param, boundSql);
        if (pager != null) {
            pager.setRowCount(total);
        } else {
            model.setTotal(total);
        }
        if (size <= 0) {
            return invocation.proceed();
        }
        // Pages count from 1: page 3 with size 20 gives offset 40 and "LIMIT 40, 20", and page 0
        // or below is treated as page 1.
        int offset = Math.max(page - 1, 0) * size;
        BoundSql paged = copy(ms, boundSql, boundSql.getSql() + " LIMIT " + offset + ", " + size, param);
        RowBounds rowBounds = (RowBounds) args[2];
        // The cache key is built from the rewritten SQL, so different pages of one statement are
        // cached separately.
        CacheKey key = executor.createCacheKey(ms, param, rowBounds, paged);
        return executor.query(ms, param, rowBounds, (ResultHandler<?>) args[3], key, paged);
    }

    private int count(Executor executor, MappedStatement ms, Object param, BoundSql boundSql) throws Exception {
        // Neither wrapper adds placeholders, so the original parameter mappings still line up with
        // the rewritten SQL.
        BoundSql countSql = copy(ms, boundSql, "SELECT COUNT(1) FROM (" + boundSql.getSql() + ") page_count", param);
        // The count uses the executor's transaction connection, so it runs in the same transaction
        // as the query. Only the statement and the result set are closed here.
        Connection connection = executor.getTransaction().getConnection();
        try (PreparedStatement ps = connection.prepareStatement(countSql.getSql())) {
            new DefaultParameterHandler(ms, param, countSql).setParameters(ps);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    private BoundSql copy(MappedStatement ms, BoundSql boundSql, String sql, Object param) {
        List<ParameterMapping> mappings = boundSql.getParameterMappings();
        BoundSql copy = new BoundSql(ms.getConfiguration(), sql, mappings, param);
        for (ParameterMapping mapping : mappings) {
            // PropertyTokenizer keeps the name before the first dot or bracket, so "item.name"
            // gives "item". Values bound by foreach or bind are stored under that name, and the
            // placeholders of the copy are filled from them.
            String property = new PropertyTokenizer(mapping.getProperty()).getName();
            if (boundSql.hasAdditionalParameter(property)) {
                copy.setAdditionalParameter(property, boundSql.getAdditionalParameter(property));
            }
        }
        return copy;
    }

    /** the parameter itself, or one of the named parameters of a mapper method */
    private <T> T find(Object param, Class<T> type) {
        if (type.isInstance(param)) {
            return type.cast(param);
        }
        // Named mapper parameters arrive as a Map, so its values are scanned and the first one of
        // the wanted type is returned.
        if (param instanceof Map && !(param instanceof BasePageModel)) {
            for (Object value : ((Map<?, ?>) param).values()) {
                if (type.isInstance(value)) {
                    return type.cast(value);
                }
            }
        }
        return null;
    }
}
