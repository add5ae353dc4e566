/*
 * Holds the settings of one input control as a mutable bean that extends BaseProps. It stores a
 * rule string, untyped min and max bounds, several boolean switches, a dictionary object and a map
 * of window parameters, each read and written through a plain getter and setter with no checks.
 */
package com.almevel.product.rdp.model.anal.props;

import java.util.Map;

/**
 * InputProps
 */
public class SDInputProps extends BaseProps {

	protected String rules;

	/**
	 * min and max are typed Object, so a bound of any kind can be stored; nothing here compares
	 * them or checks that min is not above max.
	 */
	protected Object min;

	protected Object max;

	protected boolean required;

	/**
	 * The explicit false matches Java's default, so every boolean here starts false unless a
	 * setter changes it.
	 */
	protected boolean multiple = false;

	protected boolean onlyLeafCheck;

	protected Object logicDict;

	protected String contentHandle;

	/**
	 * The setter stores the caller's map reference, so later changes to that map show through
	 * getWinParam.
	 */
	protected Map<String, String> winParam;

	protected boolean cascadeCheck;

	protected boolean customWin;

	/**
	 * ruleCheck and datatype are private, unlike the protected fields above, so subclasses such as
	 * SDTableColumnProps reach them only through their accessors.
	 */
	private String ruleCheck;

	private String datatype;

	/**
	 * Leaves every reference null and every flag false until the setters fill them in.
	 */
	public SDInputProps() {
	}

	public Object getLogicDict() {
		return logicDict;
	}

	public void setLogicDict(Object logicDict) {
		this.logicDict = logicDict;
	}


	public boolean isOnlyLeafCheck() {
		return onlyLeafCheck;
	}

	public void setOnlyLeafCheck(boolean onlyLeafCheck) {
		this.onlyLeafCheck = onlyLeafCheck;
	}


	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public Object getMin() {
		return min;
	}

	public void setMin(Object min) {
		this.min = min;
	}

	public Object getMax() {
		return max;
	}

	public void setMax(Object max) {
		this.max = max;
	}


	public String getContentHandle() {
		return contentHandle;
	}

	public void setContentHandle(String contentHandle) {
		this.contentHandle = contentHandle;
	}


	public Map<String, String> getWinParam() {
		return winParam;
	}

	public void setWinParam(Map<String, String> winParam) {
		this.winParam = winParam;
	}

	public String getRuleCheck() {
		return ruleCheck;
	}

	public void setRuleCheck(String ruleCheck) {
		this.ruleCheck = ruleCheck;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public boolean isCascadeCheck() {
		return cascadeCheck;
	}

	public void setCascadeCheck(boolean cascadeCheck) {
		this.cascadeCheck = cascadeCheck;
	}

	public boolean isCustomWin() {
		return customWin;
	}

	public void setCustomWin(boolean customWin) {
		this.customWin = customWin;
	}
}
