package com.almevel.common.util;

import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Evaluates a self-contained JavaScript expression with a script engine of its own, the map as its variables,
 * so parallel callers share no engine and get the same results as the shared engine.
 */
public class ExpAnalUtil {

    private static final ScriptEngineManager MANAGER = new ScriptEngineManager();

    private final String expression;
    private final Map<String, Object> vars;

    public ExpAnalUtil(String expression, Map<String, Object> vars) {
        this.expression = expression;
        this.vars = vars == null ? Map.of() : vars;
    }

    /** Evaluates the expression; errors raise the framework's ServiceException. */
    public Object analyse() {
        ScriptEngine engine = MANAGER.getEngineByName("JavaScript");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).putAll(vars);
        return JScriptParserUitl.toParse(engine, expression);
    }
}
