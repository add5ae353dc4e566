/*
 * Static gateway that runs SQL text or mapped statements through the sqlSessionTemplate bean. Raw
 * SQL goes to the statements doQueryMapList and doModify in this class's namespace. doQuery and
 * doQueryMap take one value or one row from doQueryMapList, and doQueryObjectList turns its rows
 * into beans. Every map row passes through caseInsensitive, so callers can read "NAME" or "name"
 * whatever case the database reports.
 */
package com.almevel.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.util.LinkedCaseInsensitiveMap;

import com.almevel.common.exception.ServiceException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Runs raw SQL and registered statements through MyBatis (namespace of DBExecutor.xml). Rows come
 * back as maps whose keys are read in any case.
 */
public class DBExecutor {

    private static final String NAMESPACE = DBExecutor.class.getName();
    /**
     * Columns are matched to bean properties ignoring case, so column USERNAME fills userName.
     * Columns with no matching property are skipped.
     */
    private static final ObjectMapper BEAN_MAPPER = JsonMapper.builder()
            .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).build();

    private static SqlSession session() {
        return ServiceAssistant.getServiceBean("sqlSessionTemplate");
    }

    /**
     * Only the leading keyword decides, after trimming and lower-casing. "  WITH t AS ..." counts
     * as a query, while insert, update, delete or call statements go to doModify inside doQuery.
     */
    private static boolean isQuery(String sql) {
        String head = sql.trim().toLowerCase();
        return head.startsWith("select") || head.startsWith("with") || head.startsWith("show") || head.startsWith("(");
    }

    /** first column of the first row as text, or null; a statement that is no query is executed */
    public static String doQuery(String sql) {
        if (!isQuery(sql)) {
            doModify(sql);
            return null;
        }
        List<Map<String, Object>> rows = doQueryMapList(sql);
        if (rows.isEmpty() || rows.get(0) == null || rows.get(0).isEmpty()) {
            return null;
        }
        // Takes the first value the row map yields; a null value there gives null.
        Object value = rows.get(0).values().iterator().next();
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so a value of 1E+3 becomes "1000" instead of
            // "1E+3".
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : String.valueOf(value);
    }

    /** the first row, or null when there is none */
    public static Map<String, Object> doQueryMap(String sql) {
        List<Map<String, Object>> rows = doQueryMapList(sql);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Map<String, Object>> doQueryMapList(String sql) {
        try {
            return caseInsensitive(session().selectList(NAMESPACE + ".doQueryMapList", sql));
        } catch (Exception e) {
            // The failing SQL is put into the message so the statement can be identified.
            throw new ServiceException("执行SQL失败：" + sql, e);
        }
    }

    public static int doModify(String sql) {
        try {
            return session().update(NAMESPACE + ".doModify", sql);
        } catch (Exception e) {
            throw new ServiceException("执行SQL失败：" + sql, e);
        }
    }

    /** rows mapped onto the properties of type, matching column names in any case */
    public static <T> List<T> doQueryObjectList(String sql, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Map<String, Object> row : doQueryMapList(sql)) {
            list.add(BEAN_MAPPER.convertValue(row, type));
        }
        return list;
    }

    public static List<?> doQueryObjectList(String sqlMapId, Map<String, ?> params) {
        // Unlike the raw-SQL methods, errors from mapped statements here are not wrapped in
        // ServiceException.
        return caseInsensitive(session().selectList(sqlMapId, params));
    }

    public static Map<String, Object> doQueryMap(String sqlMapId, Map<String, ?> params) {
        // selectOne expects at most one row, and MyBatis raises an error when the statement
        // returns more.
        Object row = session().selectOne(sqlMapId, params);
        if (row == null) {
            return null;
        }
        List<Map<String, Object>> rows = caseInsensitive(List.of(row));
        return rows.get(0);
    }

    public static int doModify(String sqlMapId, Map<String, ?> params) {
        return session().update(sqlMapId, params);
    }

    @SuppressWarnings("unchecked")
    private static <E> List<E> caseInsensitive(List<?> rows) {
        List<Object> result = new ArrayList<>(rows.size());
        for (Object row : rows) {
            // Rows that are not maps, such as beans of a result type, pass through unchanged.
            if (row instanceof Map) {
                // The copy keeps the row's iteration order and looks up keys ignoring case.
                Map<String, Object> map = new LinkedCaseInsensitiveMap<>();
                map.putAll((Map<String, Object>) row);
                result.add(map);
            } else {
                result.add(row);
            }
        }
        return (List<E>) result;
    }
}
