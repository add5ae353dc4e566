/*
 * Tests and formats cell numbers: isInteger accepts 3.0 but rejects 2.5, the infinities and NaN.
 */
package com.almevel.common.util;

import java.text.DecimalFormat;

/**
 * Number helpers for spreadsheet cells.
 */
public class DoubleUtil {

    public static boolean isInteger(double value) {
        return value == Math.rint(value) && !Double.isInfinite(value);
    }

    public static String doubleToStr(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }
}
