package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * Evaluates JavaScript snippets with a JSR-223 {@link ScriptEngine} (e.g. Nashorn) in the engine's default context.
 * Scripts using a top-level {@code return} (e.g. {@code if (x > 1) { return true; } return false;}) are wrapped
 * in an immediately invoked function; plain expressions (e.g. {@code 1+2*3}) are evaluated as they are.
 */
public final class JScriptParserUitl {

    private static final String REGEX_PREFIX = "(,=:[!&|?{};+-*%<>~^";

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
        boolean wrap = hasTopLevelReturn(script);
        try {
            return engine.eval(wrap ? wrap(script) : script);
        } catch (ScriptException e) {
            String msg = String.valueOf(e.getMessage());
            if (!wrap && msg.contains("Invalid return statement")) {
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

    /** True if {@code return} occurs as a token outside strings, comments, regex literals and function bodies. */
    static boolean hasTopLevelReturn(String s) {
        Deque<Boolean> braces = new ArrayDeque<>();
        int fnDepth = 0;
        boolean pendingFn = false;
        char prev = '(';          // last significant char; '(' means "an operand may follow"
        String prevWord = "";
        int n = s.length();
        for (int i = 0; i < n; ) {
            char c = s.charAt(i);
            char next = i + 1 < n ? s.charAt(i + 1) : 0;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '/' && next == '/') {
                while (i < n && s.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '/' && next == '*') {
                int end = s.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
            } else if (c == '\'' || c == '"' || c == '`'
                    || c == '/' && (REGEX_PREFIX.indexOf(prev) >= 0 || prevWord.equals("return")
                    || prevWord.equals("typeof"))) {
                boolean inClass = false;
                for (i++; i < n; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        i++;
                    } else if (c == '/' && d == '[') {
                        inClass = true;
                    } else if (c == '/' && d == ']') {
                        inClass = false;
                    } else if (d == c && !inClass) {
                        break;
                    }
                }
                i++;
                prev = 'x';
                prevWord = "";
            } else if (Character.isJavaIdentifierPart(c)) {
                int j = i;
                while (j < n && Character.isJavaIdentifierPart(s.charAt(j))) {
                    j++;
                }
                String word = s.substring(i, j);
                if (word.equals("return") && fnDepth == 0) {
                    return true;
                }
                pendingFn |= word.equals("function");
                prev = 'x';
                prevWord = word;
                i = j;
            } else {
                if (c == '{') {
                    braces.push(pendingFn);
                    fnDepth += pendingFn ? 1 : 0;
                    pendingFn = false;
                } else if (c == '}' && !braces.isEmpty() && braces.pop()) {
                    fnDepth--;
                }
                prev = c;
                prevWord = "";
                i++;
            }
        }
        return false;
    }
}
