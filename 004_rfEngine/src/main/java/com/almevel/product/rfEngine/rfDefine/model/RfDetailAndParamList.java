/*
 * Holder that pairs a rule's RfSystemDefine with a list of RfParameter entries so both move as one
 * object. Neither field has a default, so both stay null until set.
 */
package com.almevel.product.rfEngine.rfDefine.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(title="规则基本信息和规则参数信息")
public class RfDetailAndParamList {
	@Schema(title = "规则基本信息")
	private RfSystemDefine rfSystemDefine;
	@Schema(title = "规则参数列表")
	private List<RfParameter> rfParameters;
	public RfSystemDefine getRfSystemDefine() {
		return rfSystemDefine;
	}
	public void setRfSystemDefine(RfSystemDefine rfSystemDefine) {
		this.rfSystemDefine = rfSystemDefine;
	}
	public List<RfParameter> getRfParameters() {
		return rfParameters;
	}
	public void setRfParameters(List<RfParameter> rfParameters) {
		this.rfParameters = rfParameters;
	}
}
