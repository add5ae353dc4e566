/*
 * Serializable bean for one parameter row of a product version, keyed by type, code and version,
 * with the parameter's code, name, description, type and value. ProductService batch-inserts lists
 * of this type or its subclasses.
 */
package com.almevel.product.prodBase.model;

import java.io.Serializable;

/**
 * 产品参数，存于表SYS_PROD_PARAM
 */
public class ProductParamModel implements Serializable {
	/**
	 * An explicit serial version, so the value does not depend on one the runtime would compute
	 * from the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The key fields are protected so subclasses can reach them directly, and String fields start
	 * as "" instead of null.
	 */
	protected String prod_type = "";// 产品类型
	protected String prod_code = "";// 产品代码
	/**
	 * Integer and null by default, unlike the String fields; code that unboxes it must check for
	 * null first.
	 */
	protected Integer prod_version;// 产品版本号
	private String paramcode = "";// 参数代码
	private String paramname = "";// 参数名称
	private String paramdescrib = "";// 参数描述
	private String paramtype = "";// 参数类型
	private String paramvalue = "";// 参数值

	public String getProd_type() {
		return prod_type;
	}

	public void setProd_type(String prod_type) {
		this.prod_type = prod_type;
	}

	public String getProd_code() {
		return prod_code;
	}

	public void setProd_code(String prod_code) {
		this.prod_code = prod_code;
	}

	public Integer getProd_version() {
		return prod_version;
	}

	public void setProd_version(Integer prod_version) {
		this.prod_version = prod_version;
	}

	public String getParamcode() {
		return paramcode;
	}

	public void setParamcode(String paramcode) {
		this.paramcode = paramcode;
	}

	public String getParamname() {
		return paramname;
	}

	public void setParamname(String paramname) {
		this.paramname = paramname;
	}

	public String getParamdescrib() {
		return paramdescrib;
	}

	public void setParamdescrib(String paramdescrib) {
		this.paramdescrib = paramdescrib;
	}

	public String getParamtype() {
		return paramtype;
	}

	public void setParamtype(String paramtype) {
		this.paramtype = paramtype;
	}

	public String getParamvalue() {
		return paramvalue;
	}

	public void setParamvalue(String paramvalue) {
		this.paramvalue = paramvalue;
	}
}
