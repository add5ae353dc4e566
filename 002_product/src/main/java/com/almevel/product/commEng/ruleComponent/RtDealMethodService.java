package com.almevel.product.commEng.ruleComponent;

import com.almevel.product.commEng.model.RtTradeDataConfModel;

import java.util.Map;

/***
 * 规则校验规则处理方法的接口
 * */
public interface RtDealMethodService {
	/***
	 * 校验规则的执行方法，返回校验并处理后的值
	 * @params Map 参数
	 * @params RtTradeDataConfModel 节点属性
	 * */
	public String dealRuleExecute(Map<String, Object> paramMap,RtTradeDataConfModel cfgModel);

}
