/*
 * Runs the real-time rule flow for a trade in a new transaction that suspends any transaction of
 * the caller, so the flow commits or rolls back apart from the caller's work.
 */
package com.almevel.product.commEng.service;

import com.almevel.common.exception.ServiceException;
import com.almevel.product.commEng.util.Log;
import com.almevel.product.rfEngine.rfAnalyse.util.RuleFlowAnalyticIF;

import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 在独立事务中调用规则流
 */
@Service
public class PublicCommTranService {

	/**
	 * 初始化规则流
	 * 
	 * @param bodyDataMap
	 * @param tradeCode
	 * @param version
	 * @return
	 * @throws ServiceException
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public Map<String, Object> initRuleFlow(Map<String, Object> bodyDataMap, String tradeCode, Integer version) throws ServiceException {

		Log log = new Log();

		//最后进入到业务逻辑中！
		try {

			// The flow name is "RT-" plus the trade code, for example "RT-1001" for trade 1001,
			// and the third argument is empty.
			Map<String, Object> retDataMap = RuleFlowAnalyticIF.startRTRuleflow(bodyDataMap, "RT-" + tradeCode, "", version);
			log.debug("业务逻辑调用结束！" + retDataMap);
			return retDataMap;
		} catch (ServiceException e) {
			log.error("调用业务逻辑的异常信息：", e);
			throw e;
		}
	}
}
