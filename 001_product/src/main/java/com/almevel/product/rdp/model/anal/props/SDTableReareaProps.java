/*
 * Holds the settings of one table area as a mutable bean that extends BaseProps. It keeps a list
 * of column definitions, paging and sum switches, several lists of buttons, the row data and
 * permission settings stored as strings. Most accessors only store and return references.
 * setExpButtons is the exception: it stamps each button with this area's primary key, so that key
 * must be set before the buttons are.
 */
package com.almevel.product.rdp.model.anal.props;

import java.util.List;
import java.util.Map;

/**
 * 表格区属性
 */
public class SDTableReareaProps extends BaseProps {

	private List<SDTableColumnProps> columns;

	/**
	 * paging is the only switch that starts true; pageSum, logicSum and haveSearch default to
	 * false, and autoWidth and fullDisplay are set to false explicitly.
	 */
	private boolean paging = true;

	private boolean pageSum;

	private boolean logicSum;

	private boolean autoWidth = false;

	private boolean fullDisplay = false;

	private String rowKey;

	private String displayColumn;

	// 列上的按钮
	private List<SDButtonProps> operateButtons;

	/**
	 * Because the field name starts with a capital letter, the setter's parameter operateWidth
	 * does not shadow it.
	 */
	private String OperateWidth;

	private List<SDButtonProps> columnButtons;


	private boolean haveSearch;

	private SDButtonProps deleteProps;

	private List<SDButtonProps> expButtons;

	/**
	 * Each row is a map from string keys to values; the list is kept by reference.
	 */
	private List<Map<String,Object>> dataSource;


	private String chooseType;

	/**
	 * canAdd, canEditNo and canDelNo are held as raw strings, and nothing here parses or checks
	 * them.
	 */
	private String canAdd;

	private String canEditNo;

	private String canDelNo;
	/**
	 * 说明文字
	 */
	private String notes;


	public String getChooseType() {
		return chooseType;
	}

	public void setChooseType(String chooseType) {
		this.chooseType = chooseType;
	}

	public List<Map<String, Object>> getDataSource() {
		return dataSource;
	}

	public void setDataSource(List<Map<String, Object>> dataSource) {
		this.dataSource = dataSource;
	}

	public boolean isHaveSearch() {
		return haveSearch;
	}

	public void setHaveSearch(boolean haveSearch) {
		this.haveSearch = haveSearch;
	}

	public List<SDButtonProps> getExpButtons() {
		return expButtons;
	}

	/**
	 * Before storing the list, copies getPrimaryKey() into every button's parent key, changing the
	 * caller's button objects in place. The key is read at call time, so a primary key set later
	 * is not passed on to these buttons. A null list makes the for-each loop throw
	 * NullPointerException, and the field then keeps its previous value.
	 */
	public void setExpButtons(List<SDButtonProps> expButtons) {
		for(SDButtonProps btnProps:expButtons){
			btnProps.setParentKey(this.getPrimaryKey());
		}
		this.expButtons = expButtons;
	}

	public List<SDButtonProps> getOperateButtons() {
		return operateButtons;
	}

	/**
	 * Unlike setExpButtons, this setter leaves the buttons' parent keys untouched.
	 */
	public void setOperateButtons(List<SDButtonProps> operateButtons) {
		this.operateButtons = operateButtons;
	}

	public String getRowKey() {
		return rowKey;
	}

	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	public String getDisplayColumn() {
		return displayColumn;
	}

	public void setDisplayColumn(String displayColumn) {
		this.displayColumn = displayColumn;
	}

	public List<SDTableColumnProps> getColumns() {
		return columns;
	}

	/**
	 * Stores the list by reference and stamps nothing onto the columns.
	 */
	public void setColumns(List<SDTableColumnProps> columns) {
		this.columns = columns;
	}

	public boolean isPaging() {
		return paging;
	}

	public void setPaging(boolean paging) {
		this.paging = paging;
	}

	public SDButtonProps getDeleteProps() {
		return deleteProps;
	}

	public void setDeleteProps(SDButtonProps deleteProps) {
		this.deleteProps = deleteProps;
	}

	public String getCanAdd() {
		return canAdd;
	}

	public void setCanAdd(String canAdd) {
		this.canAdd = canAdd;
	}

	public String getCanEditNo() {
		return canEditNo;
	}

	public void setCanEditNo(String canEditNo) {
		this.canEditNo = canEditNo;
	}

	public String getCanDelNo() {
		return canDelNo;
	}

	public void setCanDelNo(String canDelNo) {
		this.canDelNo = canDelNo;
	}

	public boolean isAutoWidth() {
		return autoWidth;
	}

	public void setAutoWidth(boolean autoWidth) {
		this.autoWidth = autoWidth;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isPageSum() {
		return pageSum;
	}

	public void setPageSum(boolean pageSum) {
		this.pageSum = pageSum;
	}

	public boolean isLogicSum() {
		return logicSum;
	}

	public void setLogicSum(boolean logicSum) {
		this.logicSum = logicSum;
	}

	public boolean isFullDisplay() {
		return fullDisplay;
	}

	public void setFullDisplay(boolean fullDisplay) {
		this.fullDisplay = fullDisplay;
	}

	public String getOperateWidth() {
		return OperateWidth;
	}

	public void setOperateWidth(String operateWidth) {
		// The bare name resolves to the capitalised field, because the parameter differs from it
		// only in the case of its first letter.
		OperateWidth = operateWidth;
	}

	public List<SDButtonProps> getColumnButtons() {
		return columnButtons;
	}

	/**
	 * Like setOperateButtons, this setter stores the list without setting any parent key.
	 */
	public void setColumnButtons(List<SDButtonProps> columnButtons) {
		this.columnButtons = columnButtons;
	}
}
