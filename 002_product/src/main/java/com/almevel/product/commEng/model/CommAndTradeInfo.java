/*
 * Carries the form data of the communication page as one bean: one communication config, one trade
 * base config, separate send and receive lists for message-head fields and for message-body
 * fields, and the raw head and body text of a passively received message. Every field starts as
 * null and the accessors only read or replace the reference, so callers must set the lists before
 * iterating them.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * 通讯前台通讯页面表单属性
 * 
 */
public class CommAndTradeInfo {
	
	@Schema(title = "通讯基本信息")
	private RtCommConfModel rtCommConfModel;
	
	@Schema(title = "交易基本信息")
	private RtTradeBaseConfModel rtTradeBaseConfModel;
	
	/**
	 * Head entries use RtCommHeadDataConfModel while the body lists below use
	 * RtTradeDataConfModel, so a head row cannot be put into a body list without converting it.
	 */
	@Schema(title = "发送报文头信息交易数据接口配置 ")
	private List<RtCommHeadDataConfModel> sendHeadList;
	
	@Schema(title = "接收报文头数据接口配置")
	private List<RtCommHeadDataConfModel> receiveHeadList;
	
	@Schema(title = "发送报文体信息交易数据接口配置")
	private List<RtTradeDataConfModel> sendDataList;
	
	@Schema(title = "接收报文体信息交易数据接口配置")
	private List<RtTradeDataConfModel> receiveDataList;
	
	/**
	 * Nothing in this class parses this text into receiveHeadList; the string and the list are set
	 * independently of each other.
	 */
	@Schema(title = "被动接收报文头")
	private String receiveHead;
	
	@Schema(title = "被动接收报文体")
	private String receiveData;

	public RtCommConfModel getRtCommConfModel() {
		return rtCommConfModel;
	}

	public void setRtCommConfModel(RtCommConfModel rtCommConfModel) {
		this.rtCommConfModel = rtCommConfModel;
	}

	public RtTradeBaseConfModel getRtTradeBaseConfModel() {
		return rtTradeBaseConfModel;
	}

	public void setRtTradeBaseConfModel(RtTradeBaseConfModel rtTradeBaseConfModel) {
		this.rtTradeBaseConfModel = rtTradeBaseConfModel;
	}


	public List<RtCommHeadDataConfModel> getSendHeadList() {
		return sendHeadList;
	}

	public void setSendHeadList(List<RtCommHeadDataConfModel> sendHeadList) {
		this.sendHeadList = sendHeadList;
	}

	public List<RtCommHeadDataConfModel> getReceiveHeadList() {
		return receiveHeadList;
	}

	public void setReceiveHeadList(List<RtCommHeadDataConfModel> receiveHeadList) {
		this.receiveHeadList = receiveHeadList;
	}

	public List<RtTradeDataConfModel> getSendDataList() {
		return sendDataList;
	}

	public void setSendDataList(List<RtTradeDataConfModel> sendDataList) {
		this.sendDataList = sendDataList;
	}

	public List<RtTradeDataConfModel> getReceiveDataList() {
		return receiveDataList;
	}

	public void setReceiveDataList(List<RtTradeDataConfModel> receiveDataList) {
		this.receiveDataList = receiveDataList;
	}

	public String getReceiveHead() {
		return receiveHead;
	}

	public void setReceiveHead(String receiveHead) {
		this.receiveHead = receiveHead;
	}

	public String getReceiveData() {
		return receiveData;
	}

	public void setReceiveData(String receiveData) {
		this.receiveData = receiveData;
	}
	
	
}
