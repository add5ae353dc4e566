/*
 * Returns "" whatever the input, so the analysis service blanks a leaf whose check failed.
 */
package com.almevel.product.commEng.ruleComponent;

import com.almevel.product.commEng.model.RtTradeDataConfModel;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RtDealMethodToEmpty implements RtDealMethodService {

	@Override
	public String dealRuleExecute(Map<String, Object> paramMap,RtTradeDataConfModel cfgModel) {
		return "";
	}

}
