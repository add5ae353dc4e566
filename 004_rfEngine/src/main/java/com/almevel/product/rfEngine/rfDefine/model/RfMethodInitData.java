/*
 * Result of initializing a component. It bundles the node's configuration argument string, the
 * RfMethod record, the component's configuration template as a json-lib JSONObject, and the method
 * id. The fields are package-private with no defaults, so each is null until set.
 */
package com.almevel.product.rfEngine.rfDefine.model;

import io.swagger.v3.oas.annotations.media.Schema;

import net.sf.json.JSONObject;

@Schema(title="构件初始化结果信息")
public class RfMethodInitData {
	@Schema(title="节点配置参数")
	String funcArg;
	@Schema(title="构件信息")
    RfMethod rfMethod;
	@Schema(title="构件配置模板json对象")
	JSONObject putList;
	@Schema(title="构件id")
	String methodid;
	public String getFuncArg() {
		return funcArg;
	}
	public void setFuncArg(String funcArg) {
		this.funcArg = funcArg;
	}
	public RfMethod getRfMethod() {
		return rfMethod;
	}
	public void setRfMethod(RfMethod rfMethod) {
		this.rfMethod = rfMethod;
	}
	public JSONObject getPutList() {
		return putList;
	}
	public void setPutList(JSONObject putList) {
		this.putList = putList;
	}
	public String getMethodid() {
		return methodid;
	}
	public void setMethodid(String methodid) {
		this.methodid = methodid;
	}


}
