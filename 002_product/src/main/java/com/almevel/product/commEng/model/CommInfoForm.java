/*
 * Bundles all settings of one communication: transport config, protocol template config and send
 * and receive head-field lists, each initialised at construction so getters are non-null until a
 * setter stores null.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

@Schema(title = "通讯所有配置信息")
public class CommInfoForm {
	/** 序列号 */
	private static final long serialVersionUID = 1L;

	@Schema(title ="通讯方式配置")
	private RtCommConfModel ccf = new RtCommConfModel();
	
	@Schema(title ="协议模板结构信息配置")
	private RtCommModelConfModel scf = new RtCommModelConfModel();
	
	/**
	 * Unlike CommInfo, these are plain ArrayLists, so get beyond the size throws
	 * IndexOutOfBoundsException rather than adding entries.
	 */
	@Schema(title ="发送信息交易数据接口配置 ")
	private List<RtCommHeadDataConfModel> sendList = new ArrayList<RtCommHeadDataConfModel>();
	
	@Schema(title = "接收信息交易数据接口配置")
	private List<RtCommHeadDataConfModel> receiveList = new ArrayList<RtCommHeadDataConfModel>();

	public List<RtCommHeadDataConfModel> getSendList() {
		return sendList;
	}

	public void setSendList(List<RtCommHeadDataConfModel> sendList) {
		this.sendList = sendList;
	}

	public List<RtCommHeadDataConfModel> getReceiveList() {
		return receiveList;
	}

	public void setReceiveList(List<RtCommHeadDataConfModel> receiveList) {
		this.receiveList = receiveList;
	}

	public RtCommConfModel getCcf() {
		return ccf;
	}

	public void setCcf(RtCommConfModel ccf) {
		this.ccf = ccf;
	}

	public RtCommModelConfModel getScf() {
		return scf;
	}

	public void setScf(RtCommModelConfModel scf) {
		this.scf = scf;
	}

	/**
	 * Exposes the serialVersionUID constant as a static value.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

}
