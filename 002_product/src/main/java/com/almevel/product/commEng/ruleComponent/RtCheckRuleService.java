package com.almevel.product.commEng.ruleComponent;

import com.almevel.product.commEng.model.RtTradeDataConfModel;

import java.util.Map;

/***
 * 规则校验规则处理方法的接口
 * */
public interface RtCheckRuleService {
	/***
	 * 校验规则的执行方法，返回true 校验成功，返回false 校验失败
	 * @params Map 参数
	 * @params RtTradeDataConfModel 节点属性
	 * */
	public boolean checkRuleExe(Map<String, Object> paramMap,RtTradeDataConfModel cfgModel);
}
