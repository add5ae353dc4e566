/*
 * Holds the values a gauge chart is rendered from: the value, the bounds and the bands from
 * GroupRule entries. The getters format numbers with two decimals. getIntervals fills
 * intervalColors as a side effect, so it must run before getIntervalColors for the bands' own
 * colours to be used.
 */
package com.almevel.product.rdp.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述文件功能: (各数据结果存储对象) <br>
 */
public class GaugeData {
	// 需要外部传入的变量
	private String renderTo = "";
	private String title = "";
	private double value = 0;
	private Double min;
	private Double max;
	private List<GroupRule> groupList = new ArrayList<GroupRule>();
	private String intervalColors = "";
	private String templateName = "gauge";
	private DecimalFormat decFormat = new DecimalFormat(("#0.00"));

	public GaugeData() {
	}

	/**
	 * For bands with max 30 and 100, this returns "30.00,100.00," with a trailing comma. The band
	 * colours are kept only if at least one is non-blank; otherwise they are cleared so that
	 * template colours are used.
	 */
	public String getIntervals() {
		String returnData = "";
		boolean colorBol = true;
		try {
			for (GroupRule group : groupList) {
				returnData += decFormat.format(group.getMax()) + ",";

				String color = group.getColor();
				intervalColors += "'" + color + "',";
				if (color != null && !"".equals(color.trim())) {
					colorBol = false;
				}
			}
			if (colorBol) {
				intervalColors = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnData;
	}

	public String getIntervalColors() {
		String returnData = "";
		// When no band colours were collected, it asks GraphicUtil for as many template colours as
		// there are bands. A failure there is printed, and the result is an empty string.
		if ("".equals(intervalColors)) {
			if (groupList != null && !groupList.isEmpty()) {
				String[] colors = null;
				try {
					colors = GraphicUtil.getTemplateColors(templateName,
							groupList.size());
				} catch (Exception e) {
					new Exception("请检查模板" + templateName + "颜色配置项")
							.printStackTrace();
				}
				if (colors != null) {
					for (String color : colors) {
						returnData += "'" + color + "',";
					}
				}
			}
		} else {
			returnData = intervalColors;
		}
		return returnData;
	}

	public String getValue() {
		return decFormat.format(value);
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getMin() {
		// A missing min falls back to the first band's min, and a missing max falls back to the
		// last band's max, which assumes the bands are in ascending order. The fallback is saved
		// into the field, and 0.00 is returned when neither value exists.
		if (min == null && groupList != null && !groupList.isEmpty()) {
			min = groupList.get(0).getMin();
		}
		return decFormat.format(min != null ? min : 0);
	}

	public void setMin(Double min) {
		this.min = min;
	}

	public String getMax() {
		if (max == null && groupList != null && !groupList.isEmpty()) {
			max = groupList.get(groupList.size() - 1).getMax();
		}
		return decFormat.format(max != null ? max : 0);
	}

	public void setMax(Double max) {
		this.max = max;
	}

	public List<GroupRule> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<GroupRule> groupList) {
		this.groupList = groupList;
	}

	public String getRenderTo() {
		return renderTo;
	}

	public void setRenderTo(String renderTo) {
		this.renderTo = renderTo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTemplateName() {
		return templateName;
	}

}
