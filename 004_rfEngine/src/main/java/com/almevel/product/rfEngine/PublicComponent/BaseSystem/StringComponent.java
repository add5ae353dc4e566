/*
 * Provides string helpers for rule-engine nodes. connectString passes the "str" expression with
 * this instance's JavaScript engine to RfJSParserUtil.toParse and returns the text of the result
 * under "result", wrapping any failure in a BusinessException. substrString takes a plain
 * substring.
 */
package com.almevel.product.rfEngine.PublicComponent.BaseSystem;

import com.almevel.common.exception.BusinessException;
import com.almevel.product.rfEngine.rfAnalyse.util.RfJSParserUtil;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringComponent extends LogBaseComponent {

	private static final Logger LOGGER = LoggerFactory.getLogger(StringComponent.class);

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

    //获取js引擎
	ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");

	/**
	 * 连接多个参数
	 * @return
	 */
	public Map<String, String> connectString(Map<String, Object> map) {
		// A null "str" becomes the text "null" before it is parsed.
		String str = null;
		try {
			str = String.valueOf(map.get("str"));
			String result = String.valueOf(RfJSParserUtil.toParse(engine,str));
			Map<String, String> retmap = new HashMap<String, String>();
			retmap.put("result", result);
			return retmap;
		} catch (Exception e) {
			throw new BusinessException("字符串["+str+"]处理失败", e);
		}
	}

	/**
	 * 截取字符串
	 * @param map
	 * @return
	 */
	@Deprecated
	public Map substrString(Map map) {
		String str = (String) map.get("string");
		// Appending "" accepts numbers or strings; a missing key gives "null" and a
		// NumberFormatException.
		int start = Integer.parseInt(map.get("start") + "");
		int end = Integer.parseInt(map.get("end") + "");
		// The start is inclusive and the end exclusive, so "abcdef" with 1 and 3 gives "bc".
		String result = str.substring(start, end);
		Map map1 = new HashMap();
		map1.put("result", result);
		return map1;

	}
}
