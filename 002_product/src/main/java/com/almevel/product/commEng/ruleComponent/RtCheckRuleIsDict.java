/*
 * Checks a node value against a configured dictionary, and an empty dictionary setting passes
 * every value. A value in parentheses is an inline list: "(1,2,3)" accepts "2" and rejects "4",
 * and its items are compared exactly with no trimming. Any other value is looked up with
 * AdminUtil.queryParamName, and an empty name fails the check.
 */
package com.almevel.product.commEng.ruleComponent;

import com.almevel.admin.AdminUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.model.RtTradeDataConfModel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RtCheckRuleIsDict implements RtCheckRuleService {

	@Override
	public boolean checkRuleExe(Map<String, Object> paramMap, RtTradeDataConfModel cfgModel) {

		boolean flag = true;
		if(StringUtil.isNotEmpty(cfgModel.getDict())){
			if(cfgModel.getDict().startsWith("(")&&cfgModel.getDict().endsWith(")")){   // 简单枚举，如(1,2,3)
				String dict = cfgModel.getDict().replace("(","").replace(")","");//简单枚举的多个元素
				List<String> dictlist = Arrays.asList(dict.split(","));
				if(!dictlist.contains(cfgModel.getInfoItemValue())) {
					flag = false;
				}
			}else{
				//需要判断该节点元素是否来自于数据字典表
				String paramName = AdminUtil.queryParamName(cfgModel.getDict(),cfgModel.getInfoItemValue());
				if(StringUtil.isEmpty(paramName)){
					flag = false;
				}
			}
		}
		return flag;
	}
}
