package com.almevel.common.util;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.almevel.common.exception.ServiceException;

/**
 * String helpers: emptiness, ${key} substitution, GBK byte lengths and JavaScript string escapes.
 */
public class StringUtil {

    private static final Pattern PARAM = Pattern.compile("\\$\\{([^}]*)\\}");
    private static final Charset GBK = Charset.forName("GBK");

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** Replaces each ${key} with the value of key; a key missing from params is an error. */
    public static String replaceParam(String template, Map<String, ?> params) {
        if (template == null) {
            return null;
        }
        Matcher m = PARAM.matcher(template);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String key = m.group(1).trim();
            if (params == null || !params.containsKey(key)) {
                throw new ServiceException("参数[" + key + "]未定义");
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(params.get(key))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Cuts the string to at most maxBytes bytes of GBK without splitting a character. */
    public static String subGbkString(String str, int maxBytes) {
        if (str == null) {
            return null;
        }
        int bytes = 0;
        for (int i = 0; i < str.length(); i++) {
            bytes += String.valueOf(str.charAt(i)).getBytes(GBK).length;
            if (bytes > maxBytes) {
                return str.substring(0, i);
            }
        }
        return str;
    }

    public static int getGbkLength(String str) {
        return str == null ? 0 : str.getBytes(GBK).length;
    }

    public static String decodeUrl(String str) {
        return str == null ? null : URLDecoder.decode(str, StandardCharsets.UTF_8);
    }

    /**
     * Escapes text to sit between the quotes of a JavaScript string: backslash, both quotes (the double
     * quote as \x22, which holds no double quote) and line breaks.
     */
    public static String escapeJs(String str) {
        return str.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\x22").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static String listToString(List<?> list) {
        StringBuilder sb = new StringBuilder();
        for (Object item : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
