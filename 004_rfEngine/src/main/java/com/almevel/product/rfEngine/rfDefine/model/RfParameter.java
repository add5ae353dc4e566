/*
 * Rule parameter bean built on ProductParamModel. systemcode and version are not fields of their
 * own but aliases for the inherited prod_code and prod_version, so either name reads and writes
 * the same value. Jackson skips unknown JSON properties, and every String field except state
 * starts empty.
 */
package com.almevel.product.rfEngine.rfDefine.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.model.ProductParamModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title="规则参数信息")
@JsonIgnoreProperties(ignoreUnknown=true)
public class RfParameter extends ProductParamModel{
	@Schema(title = "规则状态")
	private String state;
	@Schema(title = "参数代码")
	private String paramcode = "";
	@Schema(title = "参数名称")
	private String paramname = "";
	@Schema(title = "参数值")
	private String paramvalue = "";
	@Schema(title = "参数类型")
	private String paramtype = "";
	@Schema(title = "参数类型显示中文")
	private String distype = "";
	@Schema(title = "数据类型")
	private String datatype = "";
	@Schema(title = "数据类型显示中文")
	private String disdatatype = "";
	@Schema(title = "检查方法")
	private String checkfun = "";
	@Schema(title = "缺省值")
	private String defaultvalue = "";
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * Exposes the inherited code under the name systemcode, the same name RfSystemDefine uses for
	 * its own code.
	 */
	public String getSystemcode() {
		return this.getProd_code();
	}
	public void setSystemcode(String systemcode) {
		this.setProd_code(systemcode);
	}
	public Integer getVersion() {
		return this.getProd_version();
	}
	public void setVersion(Integer version) {
		this.setProd_version(version);
	}

	public String getDisdatatype() {
		return disdatatype;
	}

	public void setDisdatatype(String disdatatype) {
		this.disdatatype = disdatatype;
	}

	public String getDistype() {
		return distype;
	}

	public void setDistype(String distype) {
		this.distype = distype;
	}

	public String getCheckfun(){
		return checkfun;
	}

	public void setCheckfun(String checkfun){
		this.checkfun = checkfun;
	}


	public String getDatatype(){
		return datatype;
	}

	public void setDatatype(String datatype){
		this.datatype = datatype;
	}

	public String getDefaultvalue(){
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue){
		this.defaultvalue = defaultvalue;
	}
	public String getParamcode() {
		return paramcode;
	}
	public void setParamcode(String paramcode) {
		this.paramcode = paramcode;
		// paramvalue takes the code only while StringUtil.isEmpty reports it empty, so the code
		// acts as a default value, and the order of setter calls decides the result. With no value
		// set, setParamcode("AGE") makes paramvalue "AGE", and a later setParamvalue("18")
		// replaces it. If setParamvalue("18") runs first, setParamcode("AGE") leaves "18" in
		// place.
		if(StringUtil.isEmpty(paramvalue)) {
			this.paramvalue = paramcode;
		}
	}
	public String getParamname() {
		return paramname;
	}
	public void setParamname(String paramname) {
		this.paramname = paramname;
	}
	public String getParamvalue() {
		return paramvalue;
	}
	public void setParamvalue(String paramvalue) {
		this.paramvalue = paramvalue;
	}
	public String getParamtype() {
		return paramtype;
	}
	public void setParamtype(String paramtype) {
		this.paramtype = paramtype;
	}

}
