/*
 * Registers SQL text as MyBatis mapped statements at runtime. addSqlToMybatis wraps the text in a
 * script element and parses it with XMLScriptBuilder, so dynamic tags work. It then builds a
 * statement with a shared Map result map, removes any statement with the same id through
 * reflection, and adds the new one. getLBodySql strips the outer tag from a stored body.
 */
package com.almevel.product.rdp.util;

import com.almevel.common.exception.ServiceException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.scripting.xmltags.XMLScriptBuilder;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;

public class DynSqlParser {

    private XMLScriptBuilder xmlScritpBuilder = null;
    private ArrayList<ResultMap> rmList = new ArrayList<ResultMap>();
    private Configuration sqlConf = null;

    public void addSqlToMybatis(String sqlId, String sqlContent,
            String sqlType, SqlSessionFactory sqlSessionFactory) {

        // The Configuration comes from the first factory passed in. Later calls register into it
        // even if they pass a different factory.
        if (null == sqlConf) {
            sqlConf = sqlSessionFactory.getConfiguration();
        }

        // One default result map is built once and shared by every statement, so select rows come
        // back as Map instances. Non-select statements get it too.
        if (rmList.size() == 0) {
            // 以下几行代码目的为放入默认的返回值类型 用于select语句
            rmList.add(new ResultMap.Builder(sqlSessionFactory.getConfiguration(),
                    "defaultResultMap", Map.class, new ArrayList<ResultMapping>(
                            0)).build());
        }

        SqlCommandType sqlCmdType = null;
        if ("select".equals(sqlType)) {
            sqlCmdType = SqlCommandType.SELECT;
        } else if ("insert".equals(sqlType)) {
            sqlCmdType = SqlCommandType.INSERT;
        } else if ("update".equals(sqlType)) {
            sqlCmdType = SqlCommandType.UPDATE;
        } else if ("delete".equals(sqlType)) {
            sqlCmdType = SqlCommandType.DELETE;
        } else {
            // Matching is case-sensitive, so null, "SELECT" or any other string maps to UNKNOWN.
            sqlCmdType = SqlCommandType.UNKNOWN;
        }

        MappedStatement ms = null;
        SqlSource sqlSource = null;
        try {
            // Wrapping the content lets it hold MyBatis dynamic tags such as if. The wrapped text
            // must be well-formed XML, or parsing fails and is reported as a format error.
            XPathParser parser = new XPathParser("<script>" + sqlContent + "</script>");
            XNode context = parser.evalNode("/script");
            xmlScritpBuilder = new XMLScriptBuilder(sqlConf, context);

            sqlSource = xmlScritpBuilder.parseScriptNode();
            ms = new MappedStatement.Builder(sqlConf, sqlId, sqlSource,
                    sqlCmdType).resultMaps(rmList).build();
        } catch (Exception e) {
            throw new ServiceException("构建sqlMap失败,sqlMap格式出错", e);
        }

        try {
            // 先移除同名的已注册语句，再重新注册
            Field msField = Configuration.class
                    .getDeclaredField("mappedStatements");
            msField.setAccessible(true);
            Map<String, MappedStatement> stmtMap = (Map<String, MappedStatement>) msField
                    .get(sqlConf);
            // Configuration's statement map rejects a key that is already present, so without this
            // step re-registering the same sqlId would fail. Reflection is needed because the
            // field is private, and a MyBatis build without this field ends in the catch.
            stmtMap.remove(sqlId);
        } catch (Exception e) {
            throw new ServiceException("mybatis版本错误！", e);
        }

        sqlConf.addMappedStatement(ms);
    }

    public String getLBodySql(String lbody) {
        // For example, "<sql id='a'>select 1</sql>" gives "select 1", the text between the first
        // '>' and the last '<'. Input without a '<' throws StringIndexOutOfBoundsException.
        String lbodySql = lbody.substring(lbody.indexOf(">") + 1, lbody.lastIndexOf("<"));
        return lbodySql;
    }

}
