/*
 * Helpers for trade parsing: turning word operators into Java-style ones, whole-string regex
 * checks, and replacing markup-sensitive characters.
 */
package com.almevel.product.commEng.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 交易解析的工具类
 */
public class TradeAnalyUtil {
	/**
     * javaScript与java表达式区别转换
     * @param source
     */
	public static String replaceStringOperators(String source){
		// Only lowercase words with a space on each side change, so "a and b" becomes "a && b"
		// while "a AND b" stays as it is.
		source = source.replaceAll(" and ", " && ");
		source = source.replaceAll(" or ", " || ");
		return source;
	}
	/**
	 * 正则表达式校验
	 * @param valStr 待校验串
	 * @param regEx 正则表达式
	 */
	public static boolean regEx(String valStr, String regEx) {
		boolean isMatch = false;
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(valStr);
		// matches() requires the whole string to fit the pattern, not just part of it.
		isMatch = matcher.matches();
		return isMatch;
	}
    /**
     * 报文特殊字符替换
     * @param tagContent
     */
	public static String replaceSepCode(String tagContent){
		// Null or whitespace-only content becomes empty; other content keeps its spaces.
		if(null == tagContent || "".equals(tagContent.trim())){
			return "";
		}else{
			return tagContent.replaceAll("&", "＆").replaceAll("'", "’").replaceAll("\"", "＂").replaceAll("<", "《").replaceAll(">", "》");
		}		
	}
}
