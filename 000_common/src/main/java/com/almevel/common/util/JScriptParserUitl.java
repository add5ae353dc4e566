package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * Evaluates JavaScript snippets with a JSR-223 {@link ScriptEngine} (e.g. Nashorn) in the engine's default context.
 * Scripts using a top-level {@code return} (e.g. {@code if (x > 1) { return true; } return false;}) are wrapped
 * in an immediately invoked function; plain expressions (e.g. {@code 1+2*3}) are evaluated as they are.
 */
public final class JScriptParserUitl {

    private JScriptParserUitl() {
    }

    /**
     * Evaluates the script and returns the engine's raw result.
     *
     * @throws ServiceException if the script is null or fails to compile or run
     */
    public static Object toParse(ScriptEngine engine, String script) {
        if (engine == null || script == null) {
            throw new ServiceException("Script engine and script must not be null, script: " + script);
        }
        try {
            return engine.eval(script);
        } catch (ScriptException e) {
            if (String.valueOf(e.getMessage()).contains("Invalid return statement")) {
                try {
                    return engine.eval(wrap(script));
                } catch (ScriptException e2) {
                    e = e2;
                } catch (RuntimeException e2) {
                    throw fail(script, e2);
                }
            }
            throw fail(script, e);
        } catch (RuntimeException e) {
            throw fail(script, e);
        }
    }

    private static String wrap(String script) {
        return "(function(){ " + script + "\n})()";
    }

    private static ServiceException fail(String script, Exception e) {
        return e instanceof ServiceException se ? se
                : new ServiceException("Failed to evaluate script: " + script + " -> " + e.getMessage(), e);
    }
}
