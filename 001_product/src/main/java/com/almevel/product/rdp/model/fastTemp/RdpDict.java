package com.almevel.product.rdp.model.fastTemp;

/**
 * One entry of a designer select list: value and label.
 */
public class RdpDict {

	private String value;

	private String label;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
