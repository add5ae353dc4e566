/*
 * Settings for a component that loads a child page: the product code, string-only init params,
 * template type, label, and a load-once value kept as text rather than a boolean, all stored and
 * returned as given.
 */
package com.almevel.product.rdp.model.anal.props;

import java.util.Map;

public class SDChildProps  extends BaseProps {
	//子页面 productcode
	private String prodCode;
	//子页面 初始化参数
	private Map<String,String> initParams ;
	//子页面模板类型
	private String templateType;
	//iframe标签
	private String label;
	//参数判断是否加载一次
	private String loadonce;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getTemplateType() {
		return templateType;
	}
	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}
	public String getProdCode() {
		return prodCode;
	}
	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}
	/**
	 * Null until set; the map is stored and returned as the same instance.
	 */
	public Map<String, String> getInitParams() {
		return initParams;
	}
	public void setInitParams(Map<String, String> initParams) {
		this.initParams = initParams;
	}
	public String getLoadonce() {
		return loadonce;
	}
	public void setLoadonce(String loadonce) {
		this.loadonce = loadonce;
	}
}
