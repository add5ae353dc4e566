/*
 * Exposes one REST endpoint that runs a rule flow from a JSON body and returns the engine's output
 * map. It takes the rule code, the call mode and the input parameter map out of the body. It
 * normalises the mode, then passes all three to RuleFlowAnalyticIF.startAutoRuleflow.
 */
package com.almevel.product.rfEngine.rfAnalyse.action;

import com.almevel.common.base.BaseAction;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rfEngine.rfAnalyse.util.RuleFlowAnalyticIF;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/** 
 * ClassName: RuleFlowItfJsAction 
 * Description: 规则引擎js接口访问后台请求类 
 */
@Tag(name="RuleFlowItfJsAction",description="规则引擎js接口访问后台请求类")
@RestController
@RequestMapping("/product/rfEngine/ruleFlowItfJsAction")
public class RuleFlowItfJsAction extends BaseAction{
	
	
	@Operation(summary = "JS调用规则图",description = "JS调用规则图，参数：{rulecode:规则代码,state:调用方式 空-正式调用 其他-测试调用,inputparam:规则图输入参数Map，规则图的输入参数代码-参数值必须以key-value的形式存到此对象中}")
    @ApiResponse(description="规则输出参数Map")
	@RequestMapping("startRuleFlow")
	public Map<String,Object> startRuleFlow(@RequestBody Map<String,Object> map){
		// Both rulecode and state must be JSON strings or absent, because each value is cast
		// straight to String.
		String rulecode=(String) map.get("rulecode");
		String state=(String) map.get("state");
		// Any non-empty state becomes "modifying", whatever its text, so "x" and "test" both reach
		// the engine as "modifying". An absent state stays null and an empty one stays empty.
		if(StringUtil.isNotEmpty(state)) {
			state="modifying";
		}
		//输入参数Map，规则图的输入参数代码-参数值必须以key-value的形式存到此对象中
		Map<String,Object> inputparamMap=(Map<String, Object>) map.get("inputparam");
		Map<String,Object> outparam=RuleFlowAnalyticIF.startAutoRuleflow(inputparamMap, rulecode, state);
		return outparam;
	}
	
}
