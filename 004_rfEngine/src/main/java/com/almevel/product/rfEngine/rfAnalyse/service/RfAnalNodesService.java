/*
 * Chooses the rule-flow definition a run executes against. It returns the cached published
 * definition by default, or loads one exact version through the analytic service. It overrides the
 * base class's getRfDefine, and RfAnalyze calls it before every run.
 */
package com.almevel.product.rfEngine.rfAnalyse.service;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rfEngine.rfAnalyse.util.BaseRfAnalNodes;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;
import com.almevel.product.rfEngine.rfManage.service.RfAnalyticService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RfAnalNodesService  extends BaseRfAnalNodes {
	@Autowired
	private RfAnalyticService         rfanalyticservice;
	
	@Override
	public RfSystemDefine getRfDefine(String systemcode,String state,Integer version){
		RfSystemDefine rfSystemDefineExt=null;
		Integer realVersion=null;
		//空的话路由按照已发布的解析，有的话解析没有发布的，可以是已发布也可以是未发布
		if(version!=null)
			realVersion=version;
		else if(StringUtil.isEmpty(state))
			realVersion=null;
		else
			realVersion=ProductUtil.queryVersion("ruleflow", systemcode, state);
		Map<String, RfSystemDefine> rfmap =rfanalyticservice.getRfInfoMapCache();
		if(rfmap!=null)
			rfSystemDefineExt=rfmap.get(systemcode);
		// With no requested version only the cache can answer, so a missing cache entry means the
		// rule has no published version.
		if(realVersion==null&&(rfSystemDefineExt==null)){
			throw new ServiceException("规则["+systemcode+"]没有已发布版本");
		}
		// The cache is reused when no version was asked for or when its prod_version matches; for
		// example, version 3 requested while the cache holds 2 forces a database lookup.
		if(realVersion==null||(rfSystemDefineExt!=null&&realVersion==rfSystemDefineExt.getProd_version())){
			return rfSystemDefineExt;
		}else {
			rfSystemDefineExt = rfanalyticservice.selectSimpleruleflow(systemcode, realVersion);
			if (rfSystemDefineExt == null) {
				throw new ServiceException("规则["+systemcode+"]不存在版本["+realVersion+"]");
			} else {
					return rfSystemDefineExt;
			}
		}
	}

	

}
