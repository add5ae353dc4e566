/*
 * Holds the settings for receiving messages: the head and body templates with their ModelType
 * layouts, the listening port, concurrency and timeout, plus lookups for received fields. Two maps
 * key received field definitions by String, one to TradeBody and one to RtTradeDataConfModel, and
 * a list marks head values that go into the URL. No field has a default, so each getter returns
 * null until its setter runs.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

/**
 * 接收报文通讯配置
 * 
 *
 */
@Schema(title = "接收报文通讯配置")
public class CommReceive {
	
	private Map<String, TradeBody> soapHeadDataConfReceiveMap;
	
	/**
	 * Kept apart from the map above; nothing here keeps the two maps' keys in step, so each must
	 * be filled separately.
	 */
	private Map<String, RtTradeDataConfModel> soapHeadDataConfReceiveJsonMap;
	
	@Schema(title = "接收报文的报文头模板")
	private String receiveHeadDataModel;
	
	@Schema(title = "接收报文的报文体模板")
	private String receiveBodyDataModel;
	
	@Schema(title = "接收报文头模板类型")
	private ModelType headType;
	
	@Schema(title = "接收报文体模板类型")
	private ModelType bodyType;
	
	/**
	 * Port and concurrency are stored as text, so any number check or conversion happens where
	 * they are read.
	 */
	@Schema(title = "端口号")
	private String port;
	
	@Schema(title = "并发数量")
	private String concurrency;
	
	/**
	 * Boxed Integer, so an unset timeout is null, and unboxing it into an int throws
	 * NullPointerException.
	 */
	@Schema(title = "超时时间（写）")
	private Integer timeOut;
	
	@Schema(title = "接收报文头 添加到url 参数集合 只试用于单值")
	private List<TradeBody> listUrl;

	public Map<String, RtTradeDataConfModel> getSoapHeadDataConfReceiveJsonMap() {
		return soapHeadDataConfReceiveJsonMap;
	}

	public void setSoapHeadDataConfReceiveJsonMap(
			Map<String, RtTradeDataConfModel> soapHeadDataConfReceiveJsonMap) {
		this.soapHeadDataConfReceiveJsonMap = soapHeadDataConfReceiveJsonMap;
	}

	public List<TradeBody> getListUrl() {
		return listUrl;
	}

	public void setListUrl(List<TradeBody> listUrl) {
		this.listUrl = listUrl;
	}

	public Map<String, TradeBody> getSoapHeadDataConfReceiveMap() {
		return soapHeadDataConfReceiveMap;
	}

	public void setSoapHeadDataConfReceiveMap(
			Map<String, TradeBody> soapHeadDataConfReceiveMap) {
		this.soapHeadDataConfReceiveMap = soapHeadDataConfReceiveMap;
	}
	public String getReceiveHeadDataModel() {
		return receiveHeadDataModel;
	}
	public void setReceiveHeadDataModel(String receiveHeadDataModel) {
		this.receiveHeadDataModel = receiveHeadDataModel;
	}
	public String getReceiveBodyDataModel() {
		return receiveBodyDataModel;
	}
	public void setReceiveBodyDataModel(String receiveBodyDataModel) {
		this.receiveBodyDataModel = receiveBodyDataModel;
	}

	public ModelType getHeadType() {
		return headType;
	}

	public void setHeadType(ModelType headType) {
		this.headType = headType;
	}

	public ModelType getBodyType() {
		return bodyType;
	}

	public void setBodyType(ModelType bodyType) {
		this.bodyType = bodyType;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getConcurrency() {
		return concurrency;
	}

	public void setConcurrency(String concurrency) {
		this.concurrency = concurrency;
	}

	public Integer getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(Integer timeOut) {
		this.timeOut = timeOut;
	}
	
}
