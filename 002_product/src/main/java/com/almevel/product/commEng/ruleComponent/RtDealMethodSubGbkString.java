/*
 * Cuts the node value with StringUtil.subGbkString to the configured dataSize, which is parsed
 * with Integer.valueOf. The analysis service calls it only after the length check fails.
 */
package com.almevel.product.commEng.ruleComponent;

import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.model.RtTradeDataConfModel;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RtDealMethodSubGbkString implements RtDealMethodService {

	@Override
	public String dealRuleExecute(Map<String, Object> paramMap,RtTradeDataConfModel cfgModel) {
		return StringUtil.subGbkString(cfgModel.getInfoItemValue(),Integer.valueOf(cfgModel.getDataSize()));
	}

}
