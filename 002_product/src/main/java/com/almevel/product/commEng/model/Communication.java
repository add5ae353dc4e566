/*
 * Combines the send config, receive config and communication config of one link into a single
 * serializable object.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 通讯对象
 * 
 *
 */
@Schema(title = "通讯对象")
public class Communication implements Serializable{
	/**
	 * Java serialization writes the three referenced objects too, so each non-null one must itself
	 * be Serializable or writing fails with NotSerializableException.
	 */
	private static final long serialVersionUID = 5273370144568927862L;

	@Schema(title = "发送通讯配置对象")
	private CommSend commSend;
	
	@Schema(title = "接收通讯配置对象")
	private CommReceive commReceive;
	
	@Schema(title = "通讯信息")
	private RtCommConfModel commConf;

	public CommSend getCommSend() {
		return commSend;
	}

	public void setCommSend(CommSend commSend) {
		this.commSend = commSend;
	}

	public CommReceive getCommReceive() {
		return commReceive;
	}

	public void setCommReceive(CommReceive commReceive) {
		this.commReceive = commReceive;
	}

	public RtCommConfModel getCommConf() {
		return commConf;
	}

	public void setCommConf(RtCommConfModel commConf) {
		this.commConf = commConf;
	}

	
	

	
}
