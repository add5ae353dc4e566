package com.almevel.product.rfEngine.rfAnalyse.util;

import com.almevel.admin.AdminUtil;
import com.almevel.common.util.ExpAnalUtil;
import com.almevel.common.util.JScriptParserUitl;

import java.util.HashMap;

import javax.script.ScriptEngine;

import org.springframework.util.StringUtils;

/**
 * The evaluation mode is read from parameter rf_jsparsemethod on every call. Empty or "serial"
 * uses the script engine under one class-wide lock. Any other value evaluates through ExpAnalUtil.
 */
public class RfJSParserUtil {
    //规则定义公式解析方式参数，未定义或serial为串行解析，其他值为并行解析
    private static final String rf_jsParseMethod = "rf_jsparsemethod";
    //解析条件公式
    public static Object toParse(ScriptEngine engine, String formula, Object trueResult, Object falseResult){
        // trueResult and falseResult are inserted as their string form, so string results must
        // already be quoted literals. The serial form is an if/else with returns; the parallel
        // form is a ternary.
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
        // Creates a new evaluator per call with an empty variable map, so the formula must be
        // self-contained.
        ExpAnalUtil util = new ExpAnalUtil(jsstr, new HashMap<>());
        return util.analyse();
    }
}
