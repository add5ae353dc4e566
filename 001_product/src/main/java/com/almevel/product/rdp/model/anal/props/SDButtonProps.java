/*
 * Describes a page button: its text, style and icon, the logic code and type it runs, a
 * confirmation prompt, result binding, import and export details, and the conditions under which
 * it is hidden. Values are plain state filled through setters and read back unchanged; nothing
 * here evaluates paramcfg, logic codes or hide conditions. The only non-null defaults are a window
 * size of "m", a false style flag and the layout defaults inherited from BaseProps.
 */
package com.almevel.product.rdp.model.anal.props;

import java.util.List;
import java.util.Map;

public class SDButtonProps extends BaseProps{
	private String parentKey;
	//按钮文本
	private String label;
	//按钮类型
	private String type;
	//按钮执行逻辑，一般需要传递到后台的参数就指定
	private String paramcfg;
	//固化
	private String events ;
	//固化
	private String onClick ;
	//按钮所关联的逻辑代号 ，和接口联系
 	private String logicCode;
 	//按钮所关联的逻辑类型 
 	private String logicType;
 	//返回结果集
 	private String resultkey;
 	//返回在当前模板中的集合类型的id值，这里的集合类型指 表格 和图表 
	private String rstAreaStr;
 	private String callbackfun;
 	private String openProdCode;
 	/**
 	 * The three booleans here default to false, so a new button neither refreshes, asks for
 	 * confirmation nor sets nshowDisply until a setter is called.
 	 */
 	private boolean doReFresh;
 	/**
 	 * needConfirm and confirmMsg are independent: a true flag with a null message, or a message
 	 * with a false flag, is stored as given.
 	 */
 	private boolean needConfirm;
 	private String confirmMsg;
 	private boolean nshowDisply;
 	//触发终端交换
 	private boolean termre;
	//导出文件名称
 	private String exportfilename;
 	//模板编码
 	private String templateCode;
	//导入类型
 	private String importType;
 	
 	//**************************  其他操作的公共页面模块handle  ***************************
        //页面配置的弹出框标题, 用于其他操作标题的显示
        private String funcTitle;	
        
        //页面配置的启动时，初始化参数, 用于其他操作中需要的业务功能配置
        private Map<String, Object> initParams;
	
 	//条件参数设置 在两个集合中：一个集合内的每个对象是"且"关系，集合之间是"或"关系
 	//[{key：字段条件，operator 运算符，value真实值}]
 	private List<List<Map<String,String>>> btnHidConditions;
 	//图标样式
 	private String icon;

        //窗口大小定义
        private String winSize = "m";
        
 	//是主按钮而不是辅助按钮
 	private boolean primaryBtn;
 	
 	/**
 	 * Boxed so it can hold null: setStyleflag(null) is accepted, and getStyleflag then returns
 	 * null, which throws NullPointerException if a caller unboxes it to boolean.
 	 */
 	private Boolean styleflag = false;

 	/**
 	 * Init params here are typed Map<String, Object>, unlike the string-only map in SDChildProps,
 	 * and the map is stored and returned as the same instance.
 	 */
 	public Map<String, Object> getInitParams() {
		return initParams;
	}

	public void setInitParams(Map<String, Object> initParams) {
		this.initParams = initParams;
	}

	public String getFuncTitle() {
		return funcTitle;
	}

	public void setFuncTitle(String funcTitle) {
		this.funcTitle = funcTitle;
	}

	public String getParentKey() {
		return parentKey;
	}
 	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}
	public String getEvents() {
		return events;
	}
	public void setEvents(String events) {
		this.events = events;
	}
	public String getOnClick() {
		return onClick;
	}
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLogicCode() {
		return logicCode;
	}
	public void setLogicCode(String logicCode) {
		this.logicCode = logicCode;
	}
	public String getLogicType() {
		return logicType;
	}
	public void setLogicType(String logicType) {
		this.logicType = logicType;
	}
	public String getParamcfg() {
		return paramcfg;
	}
	public void setParamcfg(String paramcfg) {
		this.paramcfg = paramcfg;
	}

	/**
	 * resultkey with a lowercase k is a separate field from the resultKey inherited from
	 * BaseProps; getResultkey and getResultKey read different values, and setting one leaves the
	 * other unchanged.
	 */
	public String getResultkey() {
		return resultkey;
	}
	public void setResultkey(String resultkey) {
		this.resultkey = resultkey;
	}
	public String getOpenProdCode() {
		return openProdCode;
	}
	public void setOpenProdCode(String openProdCode) {
		this.openProdCode = openProdCode;
	}
	public boolean isDoReFresh() {
		return doReFresh;
	}
	public void setDoReFresh(boolean doReFresh) {
		this.doReFresh = doReFresh;
	}
	public String getRstAreaStr() {
		return rstAreaStr;
	}
	public void setRstAreaStr(String rstAreaStr) {
		this.rstAreaStr = rstAreaStr;
	}
	public String getCallbackfun() {
		return callbackfun;
	}
	public void setCallbackfun(String callbackfun) {
		this.callbackfun = callbackfun;
	}
	public boolean isNeedConfirm() {
		return needConfirm;
	}
	public void setNeedConfirm(boolean needConfirm) {
		this.needConfirm = needConfirm;
	}
	public String getConfirmMsg() {
		return confirmMsg;
	}
	public void setConfirmMsg(String confirmMsg) {
		this.confirmMsg = confirmMsg;
	}
	public String getExportfilename() {
		return exportfilename;
	}
	public void setExportfilename(String exportfilename) {
		this.exportfilename = exportfilename;
	}
	public String getTemplateCode() {
		return templateCode;
	}
	public void setTemplateCode(String templateCode) {
		this.templateCode = templateCode;
	}
	public String getImportType() {
		return importType;
	}
	public void setImportType(String importType) {
		this.importType = importType;
	}
	/**
	 * Returns null until set; the nested lists are stored and returned as the same instances, and
	 * nothing in this class evaluates them.
	 */
	public List<List<Map<String, String>>> getBtnHidConditions() {
		return btnHidConditions;
	}
	public void setBtnHidConditions(List<List<Map<String, String>>> btnHidConditions) {
		this.btnHidConditions = btnHidConditions;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public boolean isNshowDisply() {
		return nshowDisply;
	}
	public void setNshowDisply(boolean nshowDisply) {
		this.nshowDisply = nshowDisply;
	}

	public boolean isPrimaryBtn() {
		return primaryBtn;
	}

	public void setPrimaryBtn(boolean primaryBtn) {
		this.primaryBtn = primaryBtn;
	}

	public Boolean getStyleflag() {
		return styleflag;
	}

	public void setStyleflag(Boolean styleflag) {
		this.styleflag = styleflag;
	}

	/**
	 * Defaults to "m"; setWinSize accepts any text, null included, with no check against a set of
	 * sizes.
	 */
	public String getWinSize() {
		return winSize;
	}

	public void setWinSize(String winSize) {
		this.winSize = winSize;
	}

	public boolean isTermre() {
		return termre;
	}

	public void setTermre(boolean termre) {
		this.termre = termre;
	}
 	
}
