/*
 * Escapes text for use as XML tag content; null gives an empty string.
 */
package com.almevel.product.commEng.util;

/**
 * 报文标签内容转换
 */
public class ContentTransform {

	/**
	 * 将文本转为可放入报文标签的内容，XML特殊字符转为实体引用
	 * @param tagContent
	 */
	public static String tagContentTransform(String tagContent) {
		if (tagContent == null) {
			return "";
		}
		// & is replaced first, so the entities added after it are not escaped a second time.
		return tagContent.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
