/*
 * Wraps an SLF4J logger so that rule-parsing log lines carry an "[instid-ruleid-version]" prefix.
 * Each level method puts three placeholders in front of the caller's format, and genArgs puts the
 * three values in front of the caller's arguments.
 */
package com.almevel.product.rfEngine.rfAnalyse.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 规则解析日志管理工具类，以简化具体过程中打印日志语句的代码
 *
 */
public class RfLogUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(RfLogUtil.class);

    private static String getDftFmt() {
        return  "规则解析 [{}-{}-{}] ";
    }

    public static void debug(String instid, String ruleid, Integer version, String format, Object... arguments) {
        LOGGER.debug(getDftFmt() + format, genArgs(instid, ruleid, version, arguments));

    }
    public static void info(String instid, String ruleid, Integer version, String format, Object... arguments) {
        LOGGER.info(getDftFmt() + format, genArgs(instid, ruleid, version, arguments));
    }
    public static void error(String instid, String ruleid, Integer version, String format, Object... arguments) {
        LOGGER.error(getDftFmt() + format, genArgs(instid, ruleid, version, arguments));
    }

    private static Object[] genArgs(String instid, String ruleid, Integer version, Object... arguments) {
        // For debug("i1", "r2", 3, "step {}", "x"), the array is i1, r2, 3, x, and the line reads
        // 规则解析 [i1-r2-3] step x.
        Object[] objArr = new Object[arguments.length + 3];
        objArr[0] = instid;
        objArr[1] = ruleid;
        objArr[2] = version;
        for (int i = 0; i < arguments.length; i++) {
            objArr[3 + i] = arguments[i];
        }
        return objArr;
    }

    /**
     * Java chooses this overload over the varargs error when the last argument is a Throwable, so
     * the exception is logged with its stack trace.
     */
    public static void error(String instid, String ruleid, Integer version, String msg, Throwable e) {
        LOGGER.error("规则解析出错 [" + instid + "-" + ruleid + "-" + version + "]： " + msg, e);
    }

}
