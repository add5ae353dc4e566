/*
 * Bean for one component record, extending BasePageModel. Every String field starts as an empty
 * string rather than null, so a new instance reads blank everywhere. Two display-text fields sit
 * beside coded ones: methodtypename beside methodtype, and isfixedoutname beside isfixedout. No
 * code here derives one from the other.
 */
package com.almevel.product.rfEngine.rfDefine.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title="构件基本信息")
public class RfMethod extends BasePageModel{

	/**
	 * Blank by default like every field here; it becomes null only if a setter is passed null.
	 */
	@Schema(title = "构件编号")
	private String methodid="";
	@Schema(title = "构件名称")
	private String methodname="";
	@Schema(title = "构件类型")
	private String methodtype="";
	/**
	 * Display text for the methodtype code; it must be set on its own, since setMethodtype leaves
	 * it unchanged.
	 */
	@Schema(title = "构件类型名称")
	private String methodtypename="";
	@Schema(title = "构件模块")
	private String methodmodule="";
	@Schema(title = "构件类名")
	private String methodclass="";
	@Schema(title = "构件路径")
	private String patch="";
	@Schema(title = "构件描述")
	private String description="";
	@Schema(title = "是否是固定输出")
	private String isfixedout="";
	/**
	 * Display text for isfixedout, likewise set separately from the code it describes.
	 */
	@Schema(title = "是否是固定输出名称")
	private String isfixedoutname="";
	@Schema(title = "构件属性(0:公有；1:私有)")
	private String methodstate="";
	@Schema(title = "构件配置模板")
	private String paramdesc="";
	@Schema(title = "使用示例")
	private String example="";

	/**
	 * Accessors store and return values as given, without trimming or checks, so a null passed in
	 * replaces the blank default.
	 */
	public String getMethodid() {
		return methodid;
	}
	public void setMethodid(String methodid) {
		this.methodid = methodid;
	}
	public String getMethodname() {
		return methodname;
	}
	public void setMethodname(String methodname) {
		this.methodname = methodname;
	}
	public String getMethodtype() {
		return methodtype;
	}
	public void setMethodtype(String methodtype) {
		this.methodtype = methodtype;
	}
	public String getMethodmodule() {
		return methodmodule;
	}
	public void setMethodmodule(String methodmodule) {
		this.methodmodule = methodmodule;
	}
	public String getMethodclass() {
		return methodclass;
	}
	public void setMethodclass(String methodclass) {
		this.methodclass = methodclass;
	}
	public String getPatch() {
		return patch;
	}
	public void setPatch(String patch) {
		this.patch = patch;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIsfixedout() {
		return isfixedout;
	}
	public void setIsfixedout(String isfixedout) {
		this.isfixedout = isfixedout;
	}
	public String getMethodstate() {
		return methodstate;
	}
	public void setMethodstate(String methodstate) {
		this.methodstate = methodstate;
	}
	public String getParamdesc() {
		return paramdesc;
	}
	public void setParamdesc(String paramdesc) {
		this.paramdesc = paramdesc;
	}
	public String getExample() {
		return example;
	}
	public void setExample(String example) {
		this.example = example;
	}
	public String getMethodtypename() {
		return methodtypename;
	}
	public void setMethodtypename(String methodtypename) {
		this.methodtypename = methodtypename;
	}
	public String getIsfixedoutname() {
		return isfixedoutname;
	}
	public void setIsfixedoutname(String isfixedoutname) {
		this.isfixedoutname = isfixedoutname;
	}

}
