/*
 * Evaluates rule formulas as script expressions and substitutes parameter values into formula
 * text. On each call toParse reads the admin parameter rf_jsparsemethod. An empty value or serial
 * wraps the formula in return statements and runs it on the given ScriptEngine under a lock held
 * by the class. Any other value builds an expression for a new ExpAnalUtil per call, without the
 * lock. replaceParam, quote and literal build formula text before evaluation.
 */
package com.almevel.product.rfEngine.rfAnalyse.util;

import com.almevel.admin.AdminUtil;
import com.almevel.common.util.ExpAnalUtil;
import com.almevel.common.util.JScriptParserUitl;
import com.almevel.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;

import org.springframework.util.StringUtils;

public class RfJSParserUtil {
    //规则定义公式解析方式参数，未定义或serial为串行解析，其他值为并行解析
    private static final String rf_jsParseMethod = "rf_jsparsemethod";
    /**
     * Matches an optional minus, digits, an optional fraction and an optional exponent, or exactly
     * true or false. For example, -3.5e2 matches, while 1. and abc do not.
     */
    private static final Pattern LITERAL = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?|true|false");
    //解析条件公式
    public static Object toParse(ScriptEngine engine, String formula, Object trueResult, Object falseResult){
        String jsParseMethod = AdminUtil.queryParamValue(rf_jsParseMethod);
        if(StringUtils.isEmpty(jsParseMethod) || "serial".equals(jsParseMethod)){
            return toParseObjectSerial(engine,
                    new StringBuilder("if (").append(formula).append(") { return ")
                            .append(trueResult).append("; } else { return ")
                            .append(falseResult).append("; }").toString());
        }else{
            return toParseObjectParallel(new StringBuilder(String.valueOf(formula)).append("?")
                    .append(trueResult).append(":").append(falseResult).toString());
        }
    }
    //解析公式
    public static Object toParse(ScriptEngine engine, String formula){
        String jsParseMethod = AdminUtil.queryParamValue(rf_jsParseMethod);
        if(StringUtils.isEmpty(jsParseMethod) || "serial".equals(jsParseMethod)){
            return toParseObjectSerial(engine, new StringBuilder("return ").append(formula).append(";").toString());
        }else{
            return toParseObjectParallel(formula);
        }
    }
    //串行解析Js表达式
    private static synchronized Object toParseObjectSerial(ScriptEngine engine, String jsstr){
        return JScriptParserUitl.toParse(engine, jsstr);
    }
    //并行解析Js表达式
    private static Object toParseObjectParallel(String jsstr){
        ExpAnalUtil util = new ExpAnalUtil(jsstr, new HashMap<>());
        return util.analyse();
    }
    //将公式中mark包围的参数名（如$x$）替换为values中的值：引号内的值按字符串转义，引号外的值按literal写入，使数据不会成为脚本代码
    public static String replaceParam(String formula, char mark, Map<String, ?> values){
        StringBuilder sb = new StringBuilder();
        char open = 0;
        for (int i = 0; i < formula.length(); i++) {
            char c = formula.charAt(i);
            int end = c == mark ? formula.indexOf(mark, i + 1) : -1;
            if (end > i + 1) {
                Object value = values.get(formula.substring(i + 1, end).trim());
                sb.append(open != 0 ? StringUtil.escapeJs(String.valueOf(value)) : literal(value));
                i = end;
                continue;
            }
            sb.append(c);
            if (open == 0 && (c == '\'' || c == '"')) {
                open = c;
            } else if (open != 0 && c == '\\' && i + 1 < formula.length()) {
                sb.append(formula.charAt(++i));
            } else if (c == open) {
                open = 0;
            }
        }
        return sb.toString();
    }
    //值写成带引号的字符串
    public static String quote(Object value){
        return "'" + StringUtil.escapeJs(String.valueOf(value)) + "'";
    }
    //数字、布尔值及null原样写入，其他值写成带引号的字符串
    public static String literal(Object value){
        // For example, 12 and true are written bare, while 12a is quoted.
        return value == null || value instanceof Number || value instanceof Boolean
                || LITERAL.matcher(String.valueOf(value)).matches() ? String.valueOf(value) : quote(value);
    }
}
