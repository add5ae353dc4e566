package com.almevel.product.commEng.util;

/**
 * 公用常量类
 *
 */
public class commEngConst {
	/**项目使用的rtengine路径**/
	public static final String PATH_RTENGINE = "product/commEng/";
	
	/**字典id常量--通讯构件**/
	public static final String COMMENG_COMM = "comm";
	
	/**字典id常量--交易构件**/
	public static final String COMMENG_TRADE = "trade";
}
