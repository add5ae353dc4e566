/*
 * Describes one entry of the method library: its name, the function it runs and a remark, held as
 * plain strings that start null and are never checked here.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "方法库实体类")
public class Method {
	@Schema(title = "方法名")
	private String methodName;
	
	@Schema(title = "执行函数")
	private String implementFun;
	
	@Schema(title = "备注说明")
	private String remarks;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getImplementFun() {
		return implementFun;
	}

	public void setImplementFun(String implementFun) {
		this.implementFun = implementFun;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
