/*
 * Tests whether a number lies in a range expression, which is either a single interval with ( or [
 * at the start and ) or ] at the end, or a bare number. An empty interval bound means unbounded. A
 * bare number is matched by exact Double equality. Null or blank input returns false, and a
 * non-interval that is not a number throws BusinessException.
 */
package com.almevel.product.rfEngine.rfAnalyse.util;

import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.StringUtil;

//解析范围表达式，返回输入值是否在范围之内
public class RangeUtil {
    public static Boolean inRange(Double value, String range) {
        if (range == null)
            return false;

        range = range.trim();
        if (value == null || StringUtil.isEmpty(range))
            return false;

        String tmpStr = null;
        // The pattern requires exactly one comma and a bracket at each end, so "(1,2,345.23]" and
        // "(0,345.23" fall through to the number branch and throw BusinessException.
        if (range.matches("^[\\(\\[][^,]*,[^,]*[\\)\\]]$")) {// 区间
            char start = range.charAt(0);
            char end = range.charAt(range.length() - 1);

            String[] strArr = range.split(",");

            Double min = null;
            Double max = null;

            // Bounds are parsed with Double.valueOf. A non-numeric bound such as "(a,2)" throws
            // NumberFormatException from here, not BusinessException.
            tmpStr = strArr[0].substring(1).trim();
            if (StringUtil.isEmpty(tmpStr))
                min = -Double.MAX_VALUE;
            else
                min = Double.valueOf(tmpStr);

            // For "(0,1.23]", the pieces are "(0" and "1.23]", so min = 0 and max = 1.23. With
            // value 1.23, the '(' and ']' case checks 1.23 > 0 and 1.23 <= 1.23, which gives true.
            tmpStr = strArr[1].substring(0, strArr[1].length() - 1).trim();
            if (StringUtil.isEmpty(tmpStr))
                max = Double.MAX_VALUE;
            else
                max = Double.valueOf(tmpStr);

            // (12,3)
            if (start == '(' && end == ')') {
                if (value > min && value < max)
                    return true;
            }else if (start == '[' && end == ')') {
                if (value >= min && value < max)
                    return true;
            }else if (start == '(' && end == ']') {
                if (value > min && value <= max)
                    return true;
            }else if (start == '[' && end == ']') {
                // [12,3]
                if (value >= min && value <= max)
                    return true;
            }
        }else {// 判断相等
            Double comp = null;
            try{
                comp = Double.valueOf(range);
            }catch(Exception e){
                throw new BusinessException("范围表达式配置错误，应为区间或数值，实际为：" + range);
            }
            // Double.equals compares exact bit values. "1.22999999999999999" parses to the same
            // double as 1.23 and matches, while "+1.2300000000000001" does not.
            if (value.equals(comp))
                return true;
        }
        return false;
    }

    /**
     * Self-check: each case prints a line only when inRange disagrees with the expected value. A
     * null expectation marks input that should throw, and in that case only the exception message
     * is printed.
     */
    public static void main(String[] args) {
        test(1.23, "+1.23", true);
        test(1.23, "1.22999999999999999", true); // 1.23
        test(1.23, "+1.230000000000000000000000000001", true); // 1.23
        test(1.23, "+1.2300000000000001", false);
        test(-1.23, "-1.23", true);
        test(0.23, ".23", true);
        test(-1.0, "-1.", true);

        test(1.23, "(,1.23]", true);
        test(1.23, "(0,1.23]", true);
        test(1.23, "(0,1.23)", false);
        test(1.23, "[1.23,)", true);
        test(1.23, "[1.23,100)", true);
        test(1.23, "(1.23,)", false);
        test(1.23, "(-100,+100)", true);

        test(1.23, "12,345.23", null);
        test(1.23, "(0,345.23", null);
        test(1.23, "0,345]", null);
        test(1.23, "(345]", null);
        test(1.23, "(1,2,345.23]", null);
    }

    public static void test(Double value, String range, Boolean isEqual) {
        try{
            Boolean result = inRange(value, range);
            if (result != isEqual)
                System.out.println("result of" + value + " in range " + range + " is incorrect!" + Double.valueOf(range));
        }catch(Exception e){
            if (isEqual != null) {
                System.out.println("result of" + value + " in range " + range + " is incorrect!");
                e.printStackTrace();
            }else {
                System.out.println(e.getMessage());
            }
        }
    }
}
