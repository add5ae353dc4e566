/*
 * Holds string constants shared by the rdp module, among them PROD_RDP, which PerfInterceptor
 * passes as the product type. It also holds a table from Chinese button labels to icon names.
 */
package com.almevel.product.rdp.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class RdpConst {
	public static final String NOUNNAME = "text";
	public static final String NOUNVALUE = "id";
	public static final String NOUNSTATE = "state";
	public static	final String NOUNPROP = "attributes";
	public static final String NOUN_PARENTID = "parentid";
	public static final String PROD_RDP = "rdp";
	public static final String PROD_LOGS = "logs";
	public static final String PROD_LOG = "log";
	public static final String PROD_RULEFLOW = "ruleflow";
	
	public static final String STATE_MODIFYING_FIRST = "modifying";
	
	public static final String STATE_RELEASE_FIRST = "latest";

	public static final String INTERVAL_MIN_PREFIX = "_min_";

	public static final String INTERVAL_MAX_PREFIX = "_max_";
	
	public static final String ELEMENT_NOT_HANDLE = "W_E_X";
	
	public static final String ELEMENT_OPERATE_COLUMN = "operate";

	/**
	 * LinkedHashMap keeps the insertion order below, and several labels share one icon. The
	 * double-brace initialiser creates an anonymous subclass, hence its serialVersionUID. The map
	 * stays mutable despite the final reference.
	 */
	public final static Map<String, String> BUTTON_NAME_ICON_RELATION = new LinkedHashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("新增", "icon-add");
			put("复制", "icon-add");

			put("取消", "icon-undo");

			put("修改", "icon-edit");
			put("维护", "icon-edit");
			put("处理", "icon-edit");
			put("修订", "icon-edit");

			put("查看", "icon-search");
			put("选择", "icon-search");
			put("历史", "icon-search");

			put("删除", "icon-remove");

			put("返回", "icon-back");
			put("退回", "icon-back");

			put("测试", "icon-test");

			put("领取", "icon-receive");

			put("通过", "icon-ok");

			put("否决", "icon-cancel");

			put("发布", "icon-save");

			put("审核", "icon-check");

			put("帮助", "icon-help");

			put("配置", "icon-set");
			
			put("预览", "icon-view");
			put("提交", "icon-do");
			
			put("收藏", "icon-collect");

			put("导出", "icon-exportExcel");
			put("导入", "icon-upload");
		}
	};
	public static final String BUTTON_DEFAULT_ICON = "icon-default";

	/**
	 * Unlike the other members, this is neither final nor primitive, so it starts as null and can
	 * be reassigned from anywhere.
	 */
	public static Boolean IS_OPERATOR_MENU = null;

	public static final String DICT_TYPE = "dicT";

	public static final String DICT_VAL = "dicV";

	public static final String DICT_PARENTID = "dictParam";

}
