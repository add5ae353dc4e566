/*
 * Carries one query-list template entry as plain fields with getters and setters (product code and
 * name, paging mode, data source, column, dictionary, display, hide, event and function settings,
 * and a sort order), where only getType does more than pass the stored value through.
 */
package com.almevel.product.rdp.model.fastTemp;

public class RdpQueryListTemplateDomain {
	
	/**
	 * Like prod_name, paging, reladress, coltype, operstr, createtime, temptype, tabname and oper,
	 * this field has no initializer, so its getter returns null until a setter runs, whereas
	 * funparamname, id and every field declared at the end of the class start as the empty string.
	 */
	private String prod_code;
	
	private String  prod_name;
	
	// 1 前台分页 2 后台分页
	private String paging;
	
	//数据来源表名或者存储过程
	private String reladress;
	
	private String coltype;
	
	private String operstr;
	
	private String createtime;
	
	//setid左匹配模板排序元素
	private int sort;
	
	public String getTabname() {
		return tabname;
	}

	public void setTabname(String tabname) {
		this.tabname = tabname;
	}

	public String getTemptype() {
		return temptype;
	}

	public void setTemptype(String temptype) {
		this.temptype = temptype;
	}

	private String temptype;
	
	private String tabname;
	
	//索引
	private String oper;

	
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

	public String getPaging() {
		return paging;
	}

	public void setPaging(String paging) {
		this.paging = paging;
	}

	public String getReladress() {
		return reladress;
	}

	public void setReladress(String reladress) {
		this.reladress = reladress;
	}

	public String getColtype() {
		return coltype;
	}

	public void setColtype(String coltype) {
		this.coltype = coltype;
	}

	public String getOperstr() {
		return operstr;
	}

	public void setOperstr(String operstr) {
		this.operstr = operstr;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * An entry whose sort was never set reads back as 0, the int default, so all such entries
	 * share the same sort value.
	 */
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getFunctioncode() {
		return functioncode;
	}

	public void setFunctioncode(String functioncode) {
		this.functioncode = functioncode;
	}

	public String getEventsname() {
		return eventsname;
	}

	public void setEventsname(String eventsname) {
		this.eventsname = eventsname;
	}
	 
	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getFunctionname() {
		return functionname;
	}

	public void setFunctionname(String functionname) {
		this.functionname = functionname;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getFunparamname() {
		return funparamname;
	}

	public void setFunparamname(String funparamname) {
		this.funparamname = funparamname;
	}

	/**
	 * Starts as "" rather than null, so a caller that never sets it still gets a non-null string.
	 */
	private String funparamname="";
    

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Like funparamname, id starts as "", unlike prod_code, which starts as null.
	 */
	private String id="";
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Trims on every read but leaves the stored value untouched, so a type set as " text " returns
	 * "text"; a type explicitly set to null makes this getter throw NullPointerException, whereas
	 * the default "" returns "".
	 */
	public String getType() {
		return type.trim();
	}

	/**
	 * Stores the value exactly as given; trimming happens only when getType reads it.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getNotnull() {
		return notnull;
	}

	public void setNotnull(String notnull) {
		this.notnull = notnull;
	}

	public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	public String getFunparam() {
		return funparam;
	}

	public void setFunparam(String funparam) {
		this.funparam = funparam;
	}

	public String getDictype() {
		return dictype;
	}

	public void setDictype(String dictype) {
		this.dictype = dictype;
	}

	public String getDictsqlval() {
		return dictsqlval;
	}

	public void setDictsqlval(String dictsqlval) {
		this.dictsqlval = dictsqlval;
	}

	public String getDicval() {
		return dicval;
	}

	public void setDicval(String dicval) {
		this.dicval = dicval;
	}

	public String getOperhidesel() {
		return operhidesel;
	}

	public void setOperhidesel(String operhidesel) {
		this.operhidesel = operhidesel;
	}

	public String getOperhide() {
		return operhide;
	}

	public void setOperhide(String operhide) {
		this.operhide = operhide;
	}

	
	/**
	 * These descriptor fields default to "", so their getters return "" rather than null until
	 * replaced; a setter passed null still stores null, and getType then throws when it trims.
	 */
	private String label="";
	private String type="";
	private String notnull="";
	private String events="";
	private String funparam="";
	private String dictype="";
	private String datatype="";/**列表的数据类型 item 文字/money 金钱 rate 小数% int 整型 date 日期*/
	private String dictsqlval="";
	private String dicval="";
	/** 显示字段*/
	private String operhidesel="";
	/** hide 字段*/
	private String operhide="";
	private String  functionname="";
	private String functioncode="";
	private String eventsname="";
	private String type_name="";
	


}
