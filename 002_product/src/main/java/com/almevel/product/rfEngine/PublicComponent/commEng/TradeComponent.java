/*
 * Sends a trade message through the communication service bean and returns its reply map, wrapping
 * any failure in a NoRollbackException.
 */
package com.almevel.product.rfEngine.PublicComponent.commEng;

import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.commEng.service.CommunicationService;

import java.util.HashMap;
import java.util.Map;

public class TradeComponent {
	
	CommunicationService communicationService;
	
	/**
	 * 发送和接收通讯信息的过程公用
	 * rtCommCode	代码表RT_COMM中的代码
	 * tradeCode	交易代码
	 * @param params 发送参数
	 * @return 返回信息集合；
	 */
	public  Map<String, Object>  SendMessageEp(Map<String, Object> params) throws NoRollbackException{
		Map<String, Object> retMap = new HashMap<String, Object>();
		// A missing key becomes the string "null" rather than null, since String.valueOf renders
		// null that way.
		String commCode = String.valueOf(params.get("rtCommCode"));
		String tradeCode = String.valueOf(params.get("tradeCode"));
		// Looked up on every call and stored in the shared field, overwriting any earlier value.
		communicationService = (CommunicationService) ServiceAssistant.getServiceBean("communicationService");
		try {
			retMap = communicationService.sendAndReceive(params, commCode, tradeCode);
		} catch (Exception e) {
			throw new NoRollbackException("交易发送异常",e);
		}
		return retMap;
	}
}
