/*
 * Groups one communication code with its protocol template, head-data and transport configs and
 * two head-field lists, all created at construction so every getter returns a non-null value until
 * a setter stores null. The send and receive lists grow on demand, which lets indexed access such
 * as get(3) on a fresh list succeed instead of failing.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

@Schema(title = "通讯信息")
public class CommInfo {
	/** 序列号 */
	private static final long serialVersionUID = 1L;
	
	@Schema(title = "通讯代码")
	private String commCode = "";
	
	@Schema(title ="协议模板结构信息配置")
	private RtCommModelConfModel scf = new RtCommModelConfModel();
	
	@Schema(title ="协议的报文头数据配置")
	private RtCommHeadDataConfModel shdc = new RtCommHeadDataConfModel();
	
	@Schema(title ="通讯方式配置")
	private RtCommConfModel rccm = new RtCommConfModel();
	
	@Schema(title ="发送信息交易数据接口配置")
	private List<RtCommHeadDataConfModel> sendList = new SoapHeadDataConfList();
	
	@Schema(title = "接收信息交易数据接口配置")
	private List<RtCommHeadDataConfModel> receiveList = new SoapHeadDataConfList();
	
	
	/**
	 * Inner list whose get pads the list with new empty RtCommHeadDataConfModel entries up to the
	 * requested index; a negative index skips the loop and ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	private class SoapHeadDataConfList extends ArrayList<RtCommHeadDataConfModel> {
		
		private static final long serialVersionUID = 1L;

		@Override
		public RtCommHeadDataConfModel get(int index) {
			// Example: on an empty list get(2) adds three entries, taking the size to 1, 2 and 3,
			// then returns the third.
			while (index >= size()) {
				add(new RtCommHeadDataConfModel());
			}
			return super.get(index);
		}
		
	}

	public RtCommModelConfModel getScf() {
		return scf;
	}

	public void setScf(RtCommModelConfModel scf) {
		this.scf = scf;
	}

	public String getCommCode() {
		return commCode;
	}

	public void setCommCode(String commCode) {
		this.commCode = commCode;
	}

	public RtCommConfModel getRccm() {
		return rccm;
	}

	public void setRccm(RtCommConfModel rccm) {
		this.rccm = rccm;
	}

	public List<RtCommHeadDataConfModel> getSendList() {
		return sendList;
	}

	/**
	 * The passed list replaces the padding list, so get on it follows that list's own rules.
	 */
	public void setSendList(List<RtCommHeadDataConfModel> sendList) {
		this.sendList = sendList;
	}

	public List<RtCommHeadDataConfModel> getReceiveList() {
		return receiveList;
	}

	public void setReceiveList(List<RtCommHeadDataConfModel> receiveList) {
		this.receiveList = receiveList;
	}

	public RtCommHeadDataConfModel getShdc() {
		return shdc;
	}

	public void setShdc(RtCommHeadDataConfModel shdc) {
		this.shdc = shdc;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	
}
