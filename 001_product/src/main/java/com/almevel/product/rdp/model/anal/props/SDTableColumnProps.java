/*
 * Describes one table column by extending SDInputProps with display, search, sort, edit and
 * business-reference settings. A column can hold child columns of the same type, so a header
 * becomes a tree of these objects. Extra control attributes go into a map that is created on first
 * use and filled through chained put calls. There is no no-argument constructor, so every instance
 * starts from a data index and either a title or search and hide settings.
 */
package com.almevel.product.rdp.model.anal.props;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TableColumnProps
 */
public class SDTableColumnProps extends SDInputProps {

	/**
	 * tooltip and tip are separate fields; nothing here copies one into the other.
	 */
	private String tooltip;
	/**
	 * 字段名称
	 */
	private String dataIndex;
	/**
	 * 字段类型
	 */
	private String valueType;
	/**
	 * 请求的表单
	 */
	private String request;
	/**
	 * 初始值
	 */
	private Object initialValue;

	/**
	 * 只读
	 */
	private boolean readonly;

	/**
	 * 是否搜索，值代表默认搜索值false,true,value值为0表示不默认搜索
	 */
	private String search;
	/**
	 * 是否隐藏
	 */
	private boolean hideInTable;
	/**
	 * 是否可拷贝
	 */
	private boolean copyable;
	/**
	 * 是否换行
	 */
	private boolean ellipsis;

	/**
	 * 提示
	 */
	private String tip;

	/**
	 * 排序
	 */
	private int order;
	/**
	 *  编辑
	 */
	private String editable;
	/**
	 * 单元格也的一些事件
	 */
	private String onCell;
	/**
	 * 子节点
	 */
	private List<SDTableColumnProps> children;

	/**
	 * 固定列
	 * 表示固定列的策略  'right' | 'left' ,boolean
	 */
	private String fixed;

	/**
	 * 渲染
	 */
	private String render;

	/**
	 * 对齐方式 left right center
	 */
	private String align;

	/**
	 * 排序 true/ascend/descend
	 */
	private String sortable;

	/**
	 * A single button attached to this column, kept apart from any button lists of the table area.
	 */
	private SDButtonProps buttonProps;

	private String funcType;

	private String busiPkId;

	private String busiType;

	/**
	 * Stored by reference and kept apart from controlAttr; put never touches this map.
	 */
	private Map<String, Object> fieldProps;

	/**
	 * 功能编码
	 */
	private String funcode;


	/**
	 * 源表字段
	 */
	private String sourceCode;


	/**
	 * 目标表编码
	 */
	private String targetCode;


	/**
	 * 列名
	 */
	private String oldTitle;
	/**
	 * oldTitle and oldDataIndex are stored as given, and their setters never compare them with the
	 * current title or dataIndex.
	 */
	private String oldDataIndex;

	// 额外的列
	private boolean exColumn;

	private String dictType;

	/**
	 * hideStatus is a separate switch from hideInTable; setting one leaves the other unchanged.
	 */
	private boolean hideStatus = false;

	private String dateFormat;

	private String timeType;

	/**
	 * Stays null until put or setControlAttr runs.
	 */
	private  Map<String,Object> controlAttr;

	/**
	 * Creates a HashMap on the first call, adds the entry and returns this, so calls chain. For
	 * example, col.put("a", 1).put("b", 2) leaves a map with two entries, and a repeated key
	 * replaces the earlier value as Map.put does. The method reads and writes through
	 * getControlAttr and setControlAttr rather than the field, so a subclass override of those
	 * accessors changes where entries land.
	 */
	public SDTableColumnProps put(String key , Object value){
		if(getControlAttr() == null){
			// This runs only when the map is null, so a map passed in through setControlAttr is
			// reused, not replaced.
			setControlAttr(new HashMap<>());
		}
		getControlAttr().put(key, value);
		return this;
	}

	/**
	 * Sets dataIndex and title through their setters, so any override of those setters applies
	 * here.
	 */
	public SDTableColumnProps(String dataIndex, String title) {
		this.setDataIndex(dataIndex);
		this.setTitle(title);
	}

	/**
	 * Assigns the fields directly and reuses dataIndex as the title. For example, new
	 * SDTableColumnProps("amount", "0", true) gives title "amount", search "0" and a column hidden
	 * in the table.
	 */
	public SDTableColumnProps(String dataIndex, String search, boolean hideInTable) {
		this.dataIndex = dataIndex;
		this.title = dataIndex;
		this.search = search;
		this.hideInTable = hideInTable;
	}


	public String getTimeType() {
		return timeType;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public boolean isExColumn() {
		return exColumn;
	}

	public void setExColumn(boolean exColumn) {
		this.exColumn = exColumn;
	}

	public String getOldTitle() {
		return oldTitle;
	}

	public void setOldTitle(String oldTitle) {
		this.oldTitle = oldTitle;
	}

	public String getOldDataIndex() {
		return oldDataIndex;
	}

	public void setOldDataIndex(String oldDataIndex) {
		this.oldDataIndex = oldDataIndex;
	}

	public String getFuncode() {
		return funcode;
	}

	public void setFuncode(String funcode) {
		this.funcode = funcode;
	}

	public String getSourceCode() {
		return sourceCode;
	}

	public void setSourceCode(String sourceCode) {
		this.sourceCode = sourceCode;
	}

	public String getTargetCode() {
		return targetCode;
	}

	public void setTargetCode(String targetCode) {
		this.targetCode = targetCode;
	}

	public String getFuncType() {
		return funcType;
	}

	public void setFuncType(String funcType) {
		this.funcType = funcType;
	}

	public String getBusiPkId() {
		return busiPkId;
	}

	public void setBusiPkId(String busiPkId) {
		this.busiPkId = busiPkId;
	}

	public String getBusiType() {
		return busiType;
	}

	public void setBusiType(String busiType) {
		this.busiType = busiType;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(String dataIndex) {
		this.dataIndex = dataIndex;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public Object getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(Object initialValue) {
		this.initialValue = initialValue;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public boolean isHideInTable() {
		return hideInTable;
	}

	public void setHideInTable(boolean hideInTable) {
		this.hideInTable = hideInTable;
	}

	public boolean isCopyable() {
		return copyable;
	}

	public void setCopyable(boolean copyable) {
		this.copyable = copyable;
	}

	public boolean isEllipsis() {
		return ellipsis;
	}

	public void setEllipsis(boolean ellipsis) {
		this.ellipsis = ellipsis;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * order is an int, so a column that never calls setOrder reports 0.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public String getOnCell() {
		return onCell;
	}

	public void setOnCell(String onCell) {
		this.onCell = onCell;
	}

	/**
	 * Each child is itself an SDTableColumnProps and may have its own children; the list is null
	 * until set and is kept by reference.
	 */
	public List<SDTableColumnProps> getChildren() {
		return children;
	}

	public void setChildren(List<SDTableColumnProps> children) {
		this.children = children;
	}

	public String getFixed() {
		return fixed;
	}

	/**
	 * The field is a String, so the boolean form named above must be passed as text.
	 */
	public void setFixed(String fixed) {
		this.fixed = fixed;
	}

	public String getRender() {

		return render;
	}

	/**
	 * The parameter is named contentRender but is stored in render, the field read by getRender.
	 */
	public void setRender(String contentRender) {
		this.render = contentRender;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getSortable() {
		return sortable;
	}

	public void setSortable(String sortable) {
		this.sortable = sortable;
	}

	public SDButtonProps getButtonProps() {
		return buttonProps;
	}

	public void setButtonProps(SDButtonProps buttonProps) {
		this.buttonProps = buttonProps;
	}

	public Map<String, Object> getFieldProps() {
		return fieldProps;
	}

	public void setFieldProps(Map<String, Object> fieldProps) {
		this.fieldProps = fieldProps;
	}

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public boolean isHideStatus() {
		return hideStatus;
	}

	public void setHideStatus(boolean hideStatus) {
		this.hideStatus = hideStatus;
	}

	public Map<String, Object> getControlAttr() {
		return controlAttr;
	}

	public void setControlAttr(Map<String, Object> controlAttr) {
		this.controlAttr = controlAttr;
	}
}
