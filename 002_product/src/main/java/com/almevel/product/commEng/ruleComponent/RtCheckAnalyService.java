/*
 * Walks a JSON message recursively, matches each leaf to a configuration entry by its slash-joined
 * key path, runs the configured checks on that leaf, and then either throws or rewrites the leaf
 * with a configured deal method, depending on the mode. Both public entry points create one script
 * engine per call. They pass that engine, the message text as it was before the walk, and the
 * config map down through analysisJson, checkTradeInfo and checkExecute. Leaves are changed in
 * place on the parsed JSONObject, so each entry point builds its result from that object after the
 * walk.
 */
package com.almevel.product.commEng.ruleComponent;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.JScriptParserUitl;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.model.RtCheckRuleConfModel;
import com.almevel.product.commEng.model.RtTradeDataConfModel;
import com.almevel.product.commEng.service.PublicCheckCacheService;
import com.almevel.product.commEng.service.PublicCheckInitService;
import com.almevel.product.commEng.util.Log;
import com.almevel.product.commEng.util.TradeAnalyUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RtCheckAnalyService {

	private static final String CHECKRULEISEMPTY = "rtCheckRuleIsEmpty";
	private static final String CHECKRULEISLENGTH = "rtCheckRuleIsLength";
	private static final String CHECKRULEDATACHECK = "rtCheckRuleDataCheck";
	/**
	 * The key under which checkTradeInfo stores all prompt texts joined together; an empty value
	 * means every check passed.
	 */
	private static final String CHECKRESULTINFO = "checkResultInfo";
	/**
	 * Compared against the configured deal code so that truncation runs only when the length check
	 * itself failed.
	 */
	private static final String DEALMETHODSUBGBKSTRING = "rtDealMethodSubGbkString";

	@Autowired
	private PublicCheckInitService publicCheckInitService;
	@Autowired
	private PublicCheckCacheService publicCheckCacheService;
	/**
	 * 对程序控制的json串，进行节点分析和校验处理
	 * @param messageStr  json串
	 * @param cfgMap  配置Map
	 * @param checkType 处理/检查 方式
	 * @return 处理后的json串
	 */
	public String outAnalysisJson(String messageStr, Map<String, RtTradeDataConfModel> cfgMap, String checkType){
		// The path starts empty, so top-level keys become paths without a leading slash.
		StringBuffer url = new StringBuffer();
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("javascript");
		JSONObject jsonObj = JSONObject.fromObject(messageStr);
		analysisJson(jsonObj,url,cfgMap,checkType,messageStr,manager,engine);
		// 还原分析时替换成中文方括号的数组值
		return jsonObj.toString().replace("［","[").replace("］","]");
	}

	/**
	 * 入口是Map的情形外部分析引擎
	 * @param messageMap  Map串
	 * @param cfgMap  配置Map
	 * @param checkType 处理/检查 方式
	 * @return 处理后的Map
	 */
	public Map<String,Object> outAnalysisMap(Map<String,Object> messageMap, Map<String, RtTradeDataConfModel> cfgMap, String checkType){
		StringBuffer url = new StringBuffer();
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("JavaScript");
		JSONObject jsonObj = JSONObject.fromObject(messageMap);
		// The condition scripts see the message as it was before any leaf was rewritten.
		analysisJson(jsonObj,url,cfgMap,checkType,jsonObj.toString(),manager,engine);
		// 还原分析时替换成中文方括号的数组值
		String jsonStr = jsonObj.toString().replace("［","[").replace("］","]");
		// Converts the rewritten JSON text back into a map.
		return JsonUtil.jsonToMap(jsonStr);
	}

	/***
	 * 递归解析Json串
	 * */
	private void analysisJson(Object objJson, StringBuffer url, Map<String, RtTradeDataConfModel> cfgMap, String checkType, String jsonStr,ScriptEngineManager manager,ScriptEngine engine) {
		// Array elements add nothing to the path, so {"a":[{"b":1}]} checks its leaf under the
		// path "a/b".
		if (objJson instanceof JSONArray){ //判断属性值类型,
			JSONArray objArray = (JSONArray)objJson;
			for(int i=0; i<objArray.size(); i++){
				analysisJson(objArray.get(i),url,cfgMap,checkType,jsonStr,manager,engine);
			}
		}else if (objJson instanceof JSONObject){
			JSONObject jsonObject=(JSONObject)objJson;
			Iterator<?> it= jsonObject.keys();
			while (it.hasNext()) {
				// Each key gets its own copy of the parent path, so sibling keys never see each
				// other's segments; {"a":{"b":"x"}} yields the path "a/b".
				StringBuffer newsf = new StringBuffer(url);
				String key = it.next().toString(); //获得key
				if(newsf.length()!=0){
					newsf.append("/").append(key);
				}
				if(newsf.length()==0){
					newsf.append(key);
				}
				Object object = jsonObject.get(key);
				// Only non-empty arrays whose text has no braces count as a value; "[]" falls
				// through and recurses into nothing, so it is never checked.
				if(object instanceof JSONArray && object.toString().indexOf("{")==-1 && object.toString().indexOf("}")==-1
						&& !"[]".equals(object.toString())	) { // 如果节点类型是JSONArray,且里面的元素不是对象，则作为节点值存储
					// For example, [1,2] becomes the string "［1,2］" and is checked as one leaf;
					// the public methods turn these brackets back into ASCII in the output text.
					object = object.toString().replace("[","［").replace("]","］"); //中文标识来代替数组的方括号
					jsonObject.put(key, object);
				}
				if(object instanceof JSONArray) {
					JSONArray objArray = (JSONArray)object;
					analysisJson(objArray,newsf,cfgMap,checkType,jsonStr,manager,engine);
				}else if(object instanceof JSONObject){
					analysisJson((JSONObject)object,newsf,cfgMap,checkType,jsonStr,manager,engine);
				}else{ //获取到了数据末节点
					// A path with no config entry yields null, but its value is still rewritten
					// just below.
					RtTradeDataConfModel rtData = cfgMap.get(newsf.toString());
					String str = "";
					//此处需先对节点值做替换处理
					if(StringUtil.isNotEmpty(object.toString())){
						str = TradeAnalyUtil.replaceSepCode(object.toString());
						jsonObject.put(key, str);
					}

					if(rtData == null)
						continue; //没有配置的节点 不需要处理
					// The value is stored on the shared config model that the check and deal
					// classes read.
					rtData.setInfoItemValue(str);
					// A null result means the execution condition was false and no check ran.
					Map<String,String> chkRes = checkTradeInfo(rtData,manager,engine,jsonStr);
					if(chkRes!=null) {
						// In "Check" mode, the first failing leaf aborts the whole walk; in any
						// other mode, failures lead to the deal method instead.
						if ("Check".equals(checkType) && StringUtil.isNotEmpty(chkRes.get(CHECKRESULTINFO)))
							throw new ServiceException("信息项：" + rtData.getParamName() + "代码：" + rtData.getOutCode() + "校验不通过：" + chkRes);
						if (StringUtil.isNotEmpty(chkRes.get(CHECKRESULTINFO)) && StringUtil.isNotEmpty(rtData.getDealMethCode())) {
							//从左往右截取，只有在长度超出的情况下才截取，如果是数据类型的校验错误，则没有必要截取
							if(DEALMETHODSUBGBKSTRING.equals(rtData.getDealMethCode())){
								if(StringUtil.isNotEmpty(chkRes.get(CHECKRULEISLENGTH))){
									jsonObject.put(key, dealExecute(rtData.getDealMethCode(), rtData));
								}
							}else {
								jsonObject.put(key, dealExecute(rtData.getDealMethCode(), rtData));
							}
						}
					}
				}
			}
		}
	}

	/*** 执行相应的检查处理 */
	private Map<String,String> checkTradeInfo(RtTradeDataConfModel rtData, ScriptEngineManager manager, ScriptEngine engine,String jsonStr) {
		Log log = new Log();
		StringBuffer sbf = new StringBuffer();
		Boolean result = true;
		Map<String,String> resMap = new HashMap<>();
		// With no condition configured, result stays true and the checks always run.
		if(StringUtil.isNotEmpty(rtData.getExeCondition())){
			engine.put("_jsonStr", jsonStr);
			// The configured condition is wrapped in an if/else that yields a boolean, and it
			// reads the message through _data, which is parsed from the bound _jsonStr.
			String script = "var _data = JSON.parse(_jsonStr); if (" + TradeAnalyUtil.replaceStringOperators(rtData.getExeCondition()) + ") { return true; } else { return false; }";
			result = (boolean)JScriptParserUitl.toParse(engine, script);
		}
		if(!result){
			log.debug("外部代码:"+rtData.getOutCode()+ "不满足执行条件，不校验");
			return null;
		}
		//对于是否为空的检查特殊处理
		if("1".equals(rtData.getIsEmpty())) {
			// The checks run in a fixed order (empty, custom, length), and each one records its
			// own prompt under its own key.
			String rst = checkExecute(CHECKRULEISEMPTY, rtData);
			resMap.put(CHECKRULEISEMPTY,rst);
			sbf.append(rst).append(" ");
		}
		//自定义的数据校验, 不等于空，则进行数据校验及处理
		if(StringUtil.isNotEmpty(rtData.getDataChkcode())){
			String rst = checkExecute(rtData.getDataChkcode(), rtData);
			resMap.put(CHECKRULEDATACHECK,rst);
			sbf.append(rst).append(" ");
		}
		if("1".equals(rtData.getIsLength())) {
			String rst = checkExecute(CHECKRULEISLENGTH, rtData);
			resMap.put(CHECKRULEISLENGTH,rst);
			sbf.append(rst).append(" ");
		}
		// Each prompt is followed by a space, so " too long " becomes "too long" after trim when
		// only the length check fails.
		resMap.put(CHECKRESULTINFO,sbf.toString().trim());
		log.debug("外部代码:"+rtData.getOutCode()+ "的校验信息:" + sbf.toString());
		return resMap;
	}
	/*** 执行校验， 配置校验信息*/
	private String checkExecute(String checkCode, RtTradeDataConfModel rtcfg) {
		boolean res = true;
		//根据校验配置的代码，从配置中读出校验规则的配置，如果没有RULE规则的校验，则找校验类，否则本方法体内处理
		RtCheckRuleConfModel rc = publicCheckCacheService.readRtCheckRuleConf(checkCode);
		// An unknown check code is a configuration error and stops processing.
		if(rc == null)
			throw new ServiceException("未找到代码为" + checkCode + "的校验方法的配置信息");
		// A non-empty rule content means the rule is a regular expression; otherwise the code
		// names a bean that implements RtCheckRuleService.
		if(StringUtil.isNotEmpty(rc.getRuleContent())){
			// The empty check fails on a null value; a non-null value is matched against the
			// pattern instead.
			if(rtcfg.getInfoItemValue() == null && CHECKRULEISEMPTY.equals(checkCode)){ //校验是否为空，如果获取的节点值为空，则校验不通过
				res = false;
			}
			if(rtcfg.getInfoItemValue() != null)
				res = TradeAnalyUtil.regEx(rtcfg.getInfoItemValue(), rc.getRuleContent());
		}else{
			try{
				// The bean is called with a null paramMap; the implementations here read only the
				// config model.
				RtCheckRuleService rtExecute = (RtCheckRuleService)ServiceAssistant.getServiceBean(checkCode);
				res = rtExecute.checkRuleExe(null, rtcfg);
			}catch (Exception e){
				throw new ServiceException("未找到代码为" + checkCode + "的校验方法或执行失败" , e);
			}
		}
		// A failure returns the configured prompt text, and a pass returns "", which keeps the
		// joined result empty.
		if(!res)
			return rc.getPromptInfo();
		return "";
	}

	/*** 执行处理方法的实现类 */
	private String dealExecute(String dealCode, RtTradeDataConfModel rtcfg) {
		// The bean is looked up by the model's deal code; dealCode only appears in the error
		// message.
		RtDealMethodService rtExecute = (RtDealMethodService)ServiceAssistant.getServiceBean(rtcfg.getDealMethCode());
		if(rtExecute == null)
			throw new ServiceException("未找到代码为" + dealCode + "的处理方法");
		return rtExecute.dealRuleExecute(null,rtcfg);
	}
}
