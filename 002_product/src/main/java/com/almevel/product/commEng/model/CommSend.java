/*
 * Holds the settings for sending a message: the head-field configs, the template text for the
 * whole message and for single-value and list parts of head and body, switches for emitting empty
 * labels, the error reply with its code and text, and the peer address and port. All fields are
 * plain strings or a list with no defaults and no checks, so values are null until set and any
 * meaning is given by whoever reads them.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * 发送报文通讯配置对象
 * 
 */
@Schema(title = "发送报文通讯配置")
public class CommSend {
	@Schema(title = "发送报文头配置")
	private List<RtCommHeadDataConfModel> soapHeadDataConfSendList;
	
	@Schema(title = "报文模板")
	private String messageModel;
	
	/**
	 * Head and body each have a single-value and a list template held in separate fields; the head
	 * list template is the next field, headListDataModel.
	 */
	@Schema(title = "发送报文的报文头（单值）模板")
	private String headDataModel;
	
	@Schema(title = "发送报文的报文头（集合）模板")
	private String headListDataModel;
	
	@Schema(title = "发送报文的报文体单值模板")
	private String bodySingleDataModel;
	
	@Schema(title = "发送报文的报文体列表模板")
	private String bodyListDataModel;
	
	/**
	 * Uses the text codes 0 and 1 rather than a boolean, so a null or any other string is neither
	 * value and its effect depends on the reader.
	 */
	@Schema(title = "报文头数据为空时是否生成标签   0.不生成 1.生成")
	private String allowHeadNullLabel;
	
	@Schema(title = "报文体数据为空时是否生成标签   0.不生成 1.生成")
	private String allowBodyNullLabel;
	
	/**
	 * errorMessage holds a whole reply while errorCode and errorInfo hold its parts; the three are
	 * set independently and nothing here keeps them consistent.
	 */
	@Schema(title = "出错时返回的报文")
	private String errorMessage;
	
	@Schema(title = "错误码")
	private String errorCode;
	
	@Schema(title = "错误信息")
	private String errorInfo;
	
	@Schema(title = "对方系统通讯地址")
	private String itSystemAddress;
	
	@Schema(title = "端口号")
	private String port;

	public String getItSystemAddress() {
		return itSystemAddress;
	}

	public void setItSystemAddress(String itSystemAddress) {
		this.itSystemAddress = itSystemAddress;
	}

	public List<RtCommHeadDataConfModel> getSoapHeadDataConfSendList() {
		return soapHeadDataConfSendList;
	}

	public void setSoapHeadDataConfSendList(
			List<RtCommHeadDataConfModel> soapHeadDataConfSendList) {
		this.soapHeadDataConfSendList = soapHeadDataConfSendList;
	}
	

	public String getMessageModel() {
		return messageModel;
	}
	public void setMessageModel(String messageModel) {
		this.messageModel = messageModel;
	}

	public String getHeadDataModel() {
		return headDataModel;
	}

	public void setHeadDataModel(String headDataModel) {
		this.headDataModel = headDataModel;
	}
	
	public String getBodySingleDataModel() {
		return bodySingleDataModel;
	}

	public void setBodySingleDataModel(String bodySingleDataModel) {
		this.bodySingleDataModel = bodySingleDataModel;
	}

	public String getBodyListDataModel() {
		return bodyListDataModel;
	}

	public void setBodyListDataModel(String bodyListDataModel) {
		this.bodyListDataModel = bodyListDataModel;
	}

	public String getAllowHeadNullLabel() {
		return allowHeadNullLabel;
	}

	public void setAllowHeadNullLabel(String allowHeadNullLabel) {
		this.allowHeadNullLabel = allowHeadNullLabel;
	}

	public String getAllowBodyNullLabel() {
		return allowBodyNullLabel;
	}

	public void setAllowBodyNullLabel(String allowBodyNullLabel) {
		this.allowBodyNullLabel = allowBodyNullLabel;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getHeadListDataModel() {
		return headListDataModel;
	}

	public void setHeadListDataModel(String headListDataModel) {
		this.headListDataModel = headListDataModel;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
	
	
}
