/*
 * Dispatches an outbound call to the transport configured for a communication code. ParamJava
 * supplies the type, and sendAndReceive passes the request map to the matching SOAP, HTTP, socket
 * or ibmmq client and returns that client's result map.
 */
package com.almevel.product.commEng.service;

import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.product.commEng.model.CommSend;
import com.almevel.product.commEng.util.ParamJava;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommunicationService extends BaseService<CommSend> {
	
	@Autowired
	SoapCommService soapCommService;
	
	@Autowired
	HttpCommService httpCommService;
	
	@Autowired
	SocketClient socketClient;
	
	@Autowired
	IbmmqClient ibmmqClient;
	

	@Override
	public BaseMapper<CommSend> getMapper() {

		return null;
	}
	
	/**
	 * A type that matches no branch returns the empty map created here. A null type from ParamJava
	 * fails at the first equals inside the try, so it surfaces as NoRollbackException, as any
	 * client failure does.
	 */
	public Map<String, Object> sendAndReceive(Map<String, Object> map, String commCode, String tradeCode) throws NoRollbackException {
		Map<String, Object> retMap = new HashMap<>(); // 调用第三方返回结果
		// 获取通讯方式
		String commType = ParamJava.getCommType(commCode);
		try {
			if (commType.equals("0")) { // 调用第三方方式(webService)
				retMap = soapCommService.sendAndReceive(map, commCode, tradeCode);
			} else if (commType.equals("2")|| commType.equals("4")) { // 调用第三方方式(http)
				retMap = httpCommService.sendAndReceive(map, commCode, tradeCode);
			} else if (commType.equals("1")) {
				// 调用第三方方式(socket)
				
				retMap = socketClient.SocketSendAndReceive(map, commCode, tradeCode);
			} else if ( commType.equals("3")) {
				// 调用第三方方式(http)-get
				retMap = httpCommService.handleHttpGet(map, commCode, tradeCode);
			} else if ( commType.equals("5")) {
				// 调用第三方方式(http)-post
				retMap = httpCommService.handleHttpPostJson(map, commCode, tradeCode);
			} else if ( commType.equals("6")) {
				// 调用第三方方式(ibmmq)
				retMap = ibmmqClient.ibmmqSendAndReceive(map, commCode, tradeCode);
			}
			
		} catch (Exception e) {
			// The wrapped exception keeps the original as its cause.
			throw new NoRollbackException("交易发送异常", e);
		}
		return retMap;
	}

}
