/*
 * MINA event handler that logs send, receive, error and idle events and keeps the latest received
 * message as text in retXml.
 */
package com.almevel.product.commEng.service;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketClientHandler extends IoHandlerAdapter {
	private Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Starts empty and holds only the most recent message, as each receipt overwrites it.
	 */
	private String retXml = "";
	
	public String getRetXml() {
		return retXml;
	}

	public void setRetXml(String retXml) {
		this.retXml = retXml;
	}
	
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		log.error("客户端发送异常..." + cause);
	}
	
	public void messageReceived(IoSession session, Object message) throws Exception {
		// Stores the message's toString form, so the stored text depends on what the codec
		// decoded.
		setRetXml(message.toString());
		log.debug("服务器返回数据： " + message.toString());
	}
	
	public void messageSent(IoSession session, Object message) throws Exception {
		log.debug("客户端发送的报文为：" + message.toString());
		log.debug("客户端发送信息成功...");
	}
	
	public void sessionClosed(IoSession session) throws Exception { //连接关闭
		
	}
	
	public void sessionCreated(IoSession session) throws Exception {  //连接成功

	}
	
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		log.debug("客户端进入空闲状态...");
		log.debug("IDLE " + session.getIdleCount(status));
		
	}
	
	public void sessionOpened(IoSession session) throws Exception { //连接打开

	}
	
	
}
