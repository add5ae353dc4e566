/*
 * Carries the inputs of a quick-prototype request: a function code and name, a template code, a
 * create_type string, an uploaded spreadsheet held as a Spring MultipartFile, and a table name.
 * All fields start null and are plain get/set pairs with no checks, so callers must handle missing
 * values.
 */
package com.almevel.product.rdp.model;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.web.multipart.MultipartFile;

@Schema(title = "快速原型")
public class RdpFunctionFastModel {
	
	@Schema(title = "功能编号")
	private String prod_code;
	@Schema(title = "功能名称")
	private String prod_name;
	@Schema(title = "模板类型")
	private String tcode;
	@Schema(title = "创建日期")
	private String create_type;
	@Schema(title = "数据文件")
	private MultipartFile excel_file;

	/**
	 * Has no Schema annotation, unlike the other fields, so it gets no title in the generated API
	 * docs.
	 */
	private String table_name;
	public String getProd_code() {
		return prod_code;
	}
	public void setProd_code(String prod_code) {
		this.prod_code = prod_code;
	}
	public String getProd_name() {
		return prod_name;
	}
	public void setProd_name(String prod_name) {
		this.prod_name = prod_name;
	}
	public String getTcode() {
		return tcode;
	}
	public void setTcode(String tcode) {
		this.tcode = tcode;
	}
	public String getCreate_type() {
		return create_type;
	}
	public void setCreate_type(String create_type) {
		this.create_type = create_type;
	}
	public MultipartFile getExcel_file() {
		return excel_file;
	}
	public void setExcel_file(MultipartFile excel_file) {
		this.excel_file = excel_file;
	}
	
	public String getTable_name() {
		return table_name;
	}
	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
	@Override
	public String toString() {
		// Prints excel_file through the MultipartFile's own toString rather than reading its
		// bytes.
		return "RdpFunctionFastModel [prod_code=" + prod_code + ", prod_name=" + prod_name + ", tcode=" + tcode
				+ ", create_type=" + create_type + ", excel_file=" + excel_file + ", table_name=" + table_name + "]";
	}
	
	
}
