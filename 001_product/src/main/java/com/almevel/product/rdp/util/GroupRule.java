package com.almevel.product.rdp.util;

/**
 * One value group of a gauge or map: bounds (an end is inside when its space flag is 1), colour
 * and legend text.
 */
public class GroupRule {
	private Double min;
	private Double max;
	private int minspace;
	private int maxspace;
	private String color;
	private String remark;

	public Double getMin() {
		return min;
	}

	public Double getMax() {
		return max;
	}

	public int getMinspace() {
		return minspace;
	}

	public int getMaxspace() {
		return maxspace;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getRemark() {
		return remark;
	}
}
