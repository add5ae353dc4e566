/*
 * Passes when the node value is null or when its StringUtil.getGbkLength result is at most
 * dataSize. dataSize goes through Integer.valueOf, so a non-numeric value throws
 * NumberFormatException.
 */
package com.almevel.product.commEng.ruleComponent;

import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.model.RtTradeDataConfModel;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RtCheckRuleIsLength implements RtCheckRuleService {

	@Override
	public boolean checkRuleExe(Map<String, Object> paramMap, RtTradeDataConfModel cfgModel) {
		//不为空 的判断已经在方法处理中进行了
		if(cfgModel.getInfoItemValue() == null )
			return true;
		int len = StringUtil.getGbkLength(cfgModel.getInfoItemValue());
		return len <= Integer.valueOf(cfgModel.getDataSize());
	}
}
