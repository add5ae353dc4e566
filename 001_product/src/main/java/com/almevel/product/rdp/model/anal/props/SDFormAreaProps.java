/*
 * Groups the items of one form with their default values and dynamic-control definitions; the
 * lists and the map are stored and returned as the same instances, and all three are null until
 * set.
 */
package com.almevel.product.rdp.model.anal.props;

import java.util.List;
import java.util.Map;

public class SDFormAreaProps extends BaseProps{
	//表单项目 集合
	private List<SDFormItemProps> dataItems;
	//表单项默认值
	private Map<String,Object> defaultValues;
	//表单项动态控制器 定义
	private List<Map<String,Object>> dynControlDefs;

	/**
	 * List order is kept as given, and nothing here checks for duplicate item names.
	 */
	public List<SDFormItemProps> getDataItems() {
		return dataItems;
	}
	public void setDataItems(List<SDFormItemProps> dataItems) {
		this.dataItems = dataItems;
	}

	public Map<String, Object> getDefaultValues() {
		return defaultValues;
	}

	public void setDefaultValues(Map<String, Object> defaultValues) {
		this.defaultValues = defaultValues;
	}

	public List<Map<String, Object>> getDynControlDefs() {
		return dynControlDefs;
	}
	public void setDynControlDefs(List<Map<String, Object>> dynControlDefs) {
		this.dynControlDefs = dynControlDefs;
	}

}
