/*
 * Describes the labels a message template uses for its data: the layout form, whether single
 * values and lists are told apart, the single and list label names and the attribute names for
 * name and value. A nested ModelType describes the next level down, forming a chain that ends
 * where modelType is null.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(title = "通讯模板标签")
public class ModelType implements Serializable{
	private static final long serialVersionUID = -1148521538745004550L;

	@Schema(title = "报文模板中数据存放的四种基本形式：①、②、③、④")
	private String type = "";
	
	/**
	 * The flag codes 0, 1 and 2 are held as strings; every string field starts as empty text
	 * rather than null.
	 */
	@Schema(title = "0不区分单值与集合  1.区分单值和列表标签 2.集合-对象-属性 三层结构")
	private String flag = "";

	@Schema(title = "数据体的单值标签名称：")
	private String singleLabel = "";
	
	@Schema(title = "数据体的列表标签名称：")
	private String listLabel = "";
	
	@Schema(title = "数据体的名称的属性名称：")
	private String name = "";
	
	@Schema(title = "数据体的值的属性名称：")
	private String value = "";
	
	@Schema(title = "递归")
	private ModelType modelType;

	
	public ModelType getModelType() {
		return modelType;
	}

	public void setModelType(ModelType modelType) {
		this.modelType = modelType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getListLabel() {
		return listLabel;
	}

	public void setListLabel(String listLabel) {
		this.listLabel = listLabel;
	}

	public String getSingleLabel() {
		return singleLabel;
	}

	public void setSingleLabel(String singleLabel) {
		this.singleLabel = singleLabel;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
	
}
