/*
 * Carries the settings of one form field on top of SDInputProps: name, label, type, placeholder,
 * validation and read-only rules, dictionary lookup, date and number formats, attachment-upload
 * limits, linked fields, default values and an attached button. Only name, label, disabled,
 * placeholder, bgValidater, readonlyCond, type, range, dictKey, dictType, dateFmt and timeType are
 * protected for subclasses; the rest are private behind accessors. Nothing here validates or
 * combines the values; they are stored and returned as given.
 */
package com.almevel.product.rdp.model.anal.props;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单项的父类，将公共属性都放在此类
 */
public class SDFormItemProps extends SDInputProps {
	
	//表单的 输入框标识 name值
	protected String name;
	//标签文字
	protected String label;
	/**
	 * disabled, readonly and readonlyCond are three separate settings, and none of them is derived
	 * from another here.
	 */
	protected boolean disabled;
	//占位符
	protected String placeholder;
	//验证规则
	protected String bgValidater;
	//是否只读条件
	protected String readonlyCond;
	//表单项的类型
	protected String type;
	//true为双输入框
	protected boolean range;
	//取对应的字典
	protected String dictKey;
	//字典的加载方式
	protected String dictType;
	//日期格式
	protected String dateFmt;
	//对应时间的类别
	protected String timeType;
	//附件上传 功能类型
	private String funcType;
	/**
	 * For attachments, maxFileNum defaults to 0 and accepts any int, negative included, and
	 * fileForbidDownload defaults to false.
	 */
	private String busiPkId;
	private String busiType;
	private int maxFileNum;
	private String filetype;
	private boolean fileForbidDownload;

	private boolean readonly;
	private boolean showImage = false;

	private String relNames;
	private String relLables;
	/**
	 * Starts as an empty list rather than null, so entries can be appended to a new item at once;
	 * setRelRequireds may still replace it with null. Nothing keeps its length in step with the
	 * relNames and relLables strings.
	 */
	private List<Boolean> relRequireds = new ArrayList<>();

	//默认值
	private Object defaultVal;
	//默认值项目2
	private String defaultValII;						
	//tooltip属性
	private String tooltip;
	
	//表单项目的键盘事件状态
	private boolean keyStatus;

	/**
	 * funcode is a separate field from funcType above; setting one does not change the other.
	 */
	private String funcode; 
	
	//源代码编集项目编码
	private String sourceCode;
	//选择的目标项目编码
	private String targetCode;

	//创建按钮的onclick函数
	private String onclick;
	//创建按钮的handle
	private String handle;
	private String btnName;

	private boolean winOkNo;

	/**
	 * A single text value, unlike the map-typed initParams of the button and child-page props.
	 */
	private String initParam;
	
	//所占的列个数
	private int colspan;

	/**
	 * singleLine, like precision below, is held as text rather than as a boolean or number, so
	 * callers compare or parse it themselves.
	 */
	private String singleLine;
	
	//(number项专用)
	//生成number输入项时，设定number类型的数据小数点后的精度
	private  String precision;

	public String getTimeType() {
		return timeType;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	public String getBtnName() {
		return btnName;
	}

	public void setBtnName(String btnName) {
		this.btnName = btnName;
	}

	public boolean isWinOkNo() {
		return winOkNo;
	}

	public void setWinOkNo(boolean winOkNo) {
		this.winOkNo = winOkNo;
	}

	/**
	 * Defaults to 0 when never set, and any int is accepted.
	 */
	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public String getInitParam() {
		return initParam;
	}

	public void setInitParam(String initParam) {
		this.initParam = initParam;
	}

	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public boolean isKeyStatus() {
		return keyStatus;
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

	public String getFuncode() {
		return funcode;
	}

	public void setFuncode(String funcode) {
		this.funcode = funcode;
	}

	public void setKeyStatus(boolean keyStatus) {
		this.keyStatus = keyStatus;
	}

	/**
	 * defaultVal may hold any type, while defaultValII is text only.
	 */
	public Object getDefaultVal() {
		return defaultVal;
	}

	public void setDefaultVal(Object defaultVal) {
		this.defaultVal = defaultVal;
	}

	public String getDefaultValII() {
		return defaultValII;
	}

	public void setDefaultValII(String defaultValII) {
		this.defaultValII = defaultValII;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getRelNames() {
		return relNames;
	}

	public void setRelNames(String relNames) {
		this.relNames = relNames;
	}

	public String getRelLables() {
		return relLables;
	}

	public void setRelLables(String relLables) {
		this.relLables = relLables;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this item.
	 */
	public List<Boolean> getRelRequireds() {
		return relRequireds;
	}

	public void setRelRequireds(List<Boolean> relRequireds) {
		this.relRequireds = relRequireds;
	}

	public boolean isShowImage() {
		return showImage;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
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

	public int getMaxFileNum() {
		return maxFileNum;
	}

	public void setMaxFileNum(int maxFileNum) {
		this.maxFileNum = maxFileNum;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public boolean isFileForbidDownload() {
		return fileForbidDownload;
	}

	public void setFileForbidDownload(boolean fileForbidDownload) {
		this.fileForbidDownload = fileForbidDownload;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public String getDictKey() {
		return dictKey;
	}

	public void setDictKey(String dictKey) {
		this.dictKey = dictKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRange() {
		return range;
	}

	public void setRange(boolean range) {
		this.range = range;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public String getBgValidater() {
		return bgValidater;
	}

	public void setBgValidater(String bgValidater) {
		this.bgValidater = bgValidater;
	}

	public String getReadonlyCond() {
		return readonlyCond;
	}

	public void setReadonlyCond(String readonlyCond) {
		this.readonlyCond = readonlyCond;
	}

	public String getDateFmt() {
		return dateFmt;
	}

	public void setDateFmt(String dateFmt) {
		this.dateFmt = dateFmt;
	}

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String getSingleLine() {
		return singleLine;
	}

	public void setSingleLine(String singleLine) {
		this.singleLine = singleLine;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

}
