/*
 * Turns an int into a fixed-width byte array holding its decimal digits as characters.
 */
package com.almevel.product.commEng.util;

public class Constant {
	/**
	 * int转byte
	 * @param iSource 原值
	 * @param iArrayLen  Byte数组长度
	 */
	public static byte[] intTobytes(int iSource, int iArrayLen,String lengthTransform) {
		byte[] result = new byte[iArrayLen];
		String sourceStr = String.valueOf(iSource);
		String lengthstr = "";
		// Left-pads with '0' up to iArrayLen, so 42 with length 5 becomes "00042".
		for(int i = 0; i < iArrayLen-sourceStr.length(); i++){
			lengthstr += "0";
		}
		lengthstr += sourceStr;
		char[] chars = lengthstr.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			result[i] = (byte) chars[i];
		}
		return result;
	}
}
