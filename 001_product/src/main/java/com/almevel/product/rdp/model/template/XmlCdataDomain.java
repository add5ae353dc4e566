/*
 * A domain whose text goes into an XML CDATA section rather than an attribute. It also carries an
 * ischeck attribute, and its render() returns null.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.product.rdp.model.anal.props.BaseProps;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashMap;

@Schema(title = "CDATA类型基础类")
public class XmlCdataDomain extends XmlBaseDomain {
	
	//==============属性列表=====================
	@Schema(title = "是否选中")
	private String ischeck = null;
	@Schema(title = "信息文本")
	private String cdata = null;
	
	
	@Override
	public LinkedHashMap<String, String> xmlBuilderMap() {
		LinkedHashMap<String, String> xmlBuilderMap = super.xmlBuilderMap();
		// Because cdata is a String, the parent map marks it ATTRIBUTE. Here it is overwritten
		// with CDATA, keeping its place in the order, so the builder writes it as character data.
		xmlBuilderMap.put("cdata", CDATA);
		return xmlBuilderMap;
	}

	public BaseProps render() {
		return null;
	}

	//==============属性列表访问方法=============

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}


	public String getCdata() {
		return cdata;
	}


	public void setCdata(String cdata) {
		this.cdata = cdata;
	}


}
