/*
 * Pairs one parent product version with one child product version, each identified by type, code,
 * version and issue date; ProductMapper's relation statements take it as a parameter and return it
 * as rows. Versions are primitive ints defaulting to 0, so they can never be null, and the strings
 * start as empty. It has no paging base class and is not Serializable.
 */
package com.almevel.product.prodBase.model;

/**
 * 产品父子关系
 */
public class ProductRelationModel{
	private String prod_type = ""; 		//	父产品类型
	private String prod_code = ""; 		//	父产品代码
	private int prod_version = 0; 		//	父产品版本
	private String prod_issuedate = "";	//	父产品发行日期
	private String sub_prod_type = ""; 	//	子产品类型
	private String sub_prod_code = ""; 	//	子产品代码
	private int sub_prod_version = 0; 	//	子产品版本
	private String sub_prod_issuedate = "";//	子产品发行日期
	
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
	/**
	 * Returns 0 when no version was set, since the int field cannot hold null.
	 */
	public int getProd_version() {
		return prod_version;
	}
	public void setProd_version(int prod_version) {
		this.prod_version = prod_version;
	}
	public String getProd_issuedate() {
		return prod_issuedate;
	}
	public void setProd_issuedate(String prod_issuedate) {
		this.prod_issuedate = prod_issuedate;
	}
	public String getSub_prod_type() {
		return sub_prod_type;
	}
	public void setSub_prod_type(String sub_prod_type) {
		this.sub_prod_type = sub_prod_type;
	}
	public String getSub_prod_code() {
		return sub_prod_code;
	}
	public void setSub_prod_code(String sub_prod_code) {
		this.sub_prod_code = sub_prod_code;
	}
	public int getSub_prod_version() {
		return sub_prod_version;
	}
	public void setSub_prod_version(int sub_prod_version) {
		this.sub_prod_version = sub_prod_version;
	}
	public String getSub_prod_issuedate() {
		return sub_prod_issuedate;
	}
	public void setSub_prod_issuedate(String sub_prod_issuedate) {
		this.sub_prod_issuedate = sub_prod_issuedate;
	}
}
