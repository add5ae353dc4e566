/*
 * Adds an IBM MQ queue manager and separate send and receive queues to the product-definition
 * model; the accessors only store and return these references, without opening, connecting or
 * closing anything.
 */
package com.almevel.product.commEng.model;

import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.almevel.product.prodBase.model.ProductDefineModel;

/**
 *	ibmmq消息队列类
 *
 */
public class IbmmqModel extends ProductDefineModel{
	
	private MQQueueManager qMgr;
	
	private MQQueue sendqueue;
	
	private MQQueue recvqueue;


	public MQQueueManager getqMgr() {
		return qMgr;
	}

	public void setqMgr(MQQueueManager qMgr) {
		this.qMgr = qMgr;
	}

	public MQQueue getSendqueue() {
		return sendqueue;
	}

	public void setSendqueue(MQQueue sendqueue) {
		this.sendqueue = sendqueue;
	}

	public MQQueue getRecvqueue() {
		return recvqueue;
	}

	public void setRecvqueue(MQQueue recvqueue) {
		this.recvqueue = recvqueue;
	}
	
}
