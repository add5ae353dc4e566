/*
 * Holds one parameter of a function: the owning function code, parameter code, name, description
 * and value, plus parameter and data type codes, on top of the shared ProductDefineModel fields.
 * RdpFunctionInfoModel keeps a list of these in funcParamList.
 */
package com.almevel.product.rdp.model;

import com.almevel.product.prodBase.model.ProductDefineModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 *
 * @Description:功能参数信息
 */

@Schema( title ="功能参数信息")
public class RdpFunctionParamModel extends ProductDefineModel {


	/**
	 * Links the parameter to its function; nothing here checks that it matches the owning model's
	 * fcode.
	 */
	@Schema(title = "功能代码")
	private String fcode;
	@Schema(title = "参数daunting")
	private String pcode;
	@Schema(title = "参数名称")
	private String pname;
	@Schema(title = "参数说明")
	private String describe;
	@Schema(title = "参数值")
	private String pvalue;
	/**
	 * paramtype and datatype both default to "01", so a parameter built without setters still
	 * carries these codes rather than null.
	 */
	@Schema(title = "参数类型")
	private String paramtype = "01";
	@Schema(title = "数据类型")
	private String datatype = "01";



	public String getFcode() {
		return fcode;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getPvalue() {
		return pvalue;
	}

	public void setPvalue(String pvalue) {
		this.pvalue = pvalue;
	}

	public String getParamtype() {
		return paramtype;
	}

	public void setParamtype(String paramtype) {
		this.paramtype = paramtype;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

}
