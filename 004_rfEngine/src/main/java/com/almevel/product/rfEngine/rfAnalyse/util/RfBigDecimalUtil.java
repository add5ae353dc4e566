package com.almevel.product.rfEngine.rfAnalyse.util;

import java.math.BigDecimal;

/**
 * BigDecimal工具类
 */
public class RfBigDecimalUtil {

    /**
     * 算数加法
     * @param num1 被加数
     * @param num2 加数
     */
    public static String doubleAdd(String num1, String num2){
        //去掉小数点后无意义的0，例如23.0000把后面的0去掉变成23，这里stripTrailingZeros()用了科学计数法表示，所以后面要用toPlainString()
        return new BigDecimal(num1).add(new BigDecimal(num2)).stripTrailingZeros().toPlainString();
    }

    /**
     * 算数乘法
     * @param num1 被乘数
     * @param num2 乘数
     */
    public static String doubleMultiply(String num1, String num2){
        //去掉小数点后无意义的0，例如23.0000把后面的0去掉变成23，这里stripTrailingZeros()用了科学计数法表示，所以后面要用toPlainString()
        return new BigDecimal(num1).multiply(new BigDecimal(num2)).stripTrailingZeros().toPlainString();
    }

    /**
     * 算数除法（保留17位小数）
     * @param num1 被除数
     * @param num2 除数
     */
    public static String doubleDivide(String num1, String num2){
        //ROUND_UP 远离零方向舍入
        //去掉小数点后无意义的0，例如23.0000把后面的0去掉变成23，这里stripTrailingZeros()用了科学计数法表示，所以后面要用toPlainString()
        return new BigDecimal(num1).divide(new BigDecimal(num2), 17, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString();
    }
}
