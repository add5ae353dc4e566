/*
 * Carries one product definition, meaning type, code, version, name, state, issue, audit and
 * environment data, together with query filters and relation rows; ProductMapper reads it as
 * statement parameters and fills it from result rows. Most String fields start as an empty string,
 * so their getters return "" rather than null until set, while prod_version and the String fields
 * without an initializer start as null. Each accessor reads or writes one field with no checks. It
 * extends BasePageModel and is Serializable with a fixed serialVersionUID.
 */
package com.almevel.product.prodBase.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 产品定义，带分页参数
 */
public class ProductDefineModel extends BasePageModel implements Serializable {
	/**
	 * An explicit value stops Java serialization from computing one from the class shape, so
	 * adding a field does not by itself make serialized instances unreadable.
	 */
	private static final long serialVersionUID = -7959047335392641012L;
	@Schema(title = "配置类型")
	protected String prod_type = "";// 产品类型，数据字典表，存于表prod_define中

	/**
	 * A separate field from prod_type with its own accessors and a null default; setting one never
	 * changes the other.
	 */
	protected String prodtype;

	@Schema(title = "产品代码")
	protected String prod_code = "";// 产品代码
	/**
	 * Integer with no initializer, so it is null until set; passing it to
	 * ProductRelationModel.setProd_version, which takes an int, throws NullPointerException when
	 * it is null.
	 */
	@Schema(title = "产品版本号")
	protected Integer prod_version;// 产品版本号
	protected String prod_name = "";// 产品名称
	protected String prod_desc = "";// 产品描述，历史
	protected String prod_state = "";// 配置状态,数据字典：开发，配置，发行
	protected String issuedate = "";// 发行日期,与prod_relation联合使用
	protected String rec_modifyid = "";// 记录修改人ID
	protected String rec_modifydate = "";// 记录修改日期时间
	protected String sup_type = "";// 父产品类型
	protected String sup_code = "";// 父产品代码
	protected String auditorid = "";// 审核人ID
	protected String visiblerange = "";// 可见范围
	protected String createenv = "";// 创建环境
	protected String updateenv = "";// 最新更新环境
	protected String imp_modifydate = "";// 导入修改日期,与prod_relation联合使用
	protected String prod_dept = "";// 配置orgcode
	protected String orgname = "";// 机构名称
	protected String changedesc = "";// 变更说明
	/**
	 * issuename, issueversion, issueid and issuerecdate are private, unlike the protected fields
	 * above, so subclasses reach them only through their accessors.
	 */
	private String issuename = "";
	private String issueversion = "";
	private String issueid = "";
	private String issuerecdate = "";
	/**
	 * Starts at 1, not 0, and as an int it can never be null, unlike prod_version.
	 */
	private int newversion = 1;

	private String copycode = "";

	/**
	 * Has no initializer, so state is null until set, unlike most String fields here.
	 */
	@Schema(title = "查看方式")
	private String state;

	public String getProd_statename() {
		return prod_statename;
	}

	public void setProd_statename(String prod_statename) {
		this.prod_statename = prod_statename;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Returns the type field declared further down, which starts as null.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private String type;

	private String prod_statename;

	private String module = "";

	/**
	 * dataScopeAccount and dataScopeOrg start as null and do not appear in toString.
	 */
	private String dataScopeAccount;
	private String dataScopeOrg;

	private String prod_orgCode;

	/**
	 * The names pair these as a start and an end; the class stores both as given, with no ordering
	 * or format check.
	 */
	private String issuedateStart;
	private String issuedateEnd;

	private String prodparam;
	private String querytype;

	private String callbackfunc;
	private String operstr;

	public String getProd_orgCode() {
		return prod_orgCode;
	}

	public void setProd_orgCode(String prod_orgCode) {
		this.prod_orgCode = prod_orgCode;
	}

	public String getDataScopeAccount() {
		return dataScopeAccount;
	}

	public void setDataScopeAccount(String dataScopeAccount) {
		this.dataScopeAccount = dataScopeAccount;
	}

	public String getDataScopeOrg() {
		return dataScopeOrg;
	}

	public void setDataScopeOrg(String dataScopeOrg) {
		this.dataScopeOrg = dataScopeOrg;
	}

	public String getProdtype() {
		return prodtype;
	}

	public void setProdtype(String prodtype) {
		this.prodtype = prodtype;
	}

	public String getProdparam() {
		return prodparam;
	}

	public void setProdparam(String prodparam) {
		this.prodparam = prodparam;
	}

	public String getQuerytype() {
		return querytype;
	}

	public void setQuerytype(String querytype) {
		this.querytype = querytype;
	}

	public String getCallbackfunc() {
		return callbackfunc;
	}

	public void setCallbackfunc(String callbackfunc) {
		this.callbackfunc = callbackfunc;
	}

	public String getOperstr() {
		return operstr;
	}

	public void setOperstr(String operstr) {
		this.operstr = operstr;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * Starts as an empty ArrayList, so getRelList returns a list and not null unless setRelList is
	 * given null.
	 */
	private List<Map<String, Object>> relList = new ArrayList<>();

	public String getCopycode() {
		return copycode;
	}

	public void setCopycode(String copycode) {
		this.copycode = copycode;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it change this model.
	 */
	public List<Map<String, Object>> getRelList() {
		return relList;
	}

	/**
	 * Stores the given list reference, not a copy; passing null makes later getRelList calls
	 * return null.
	 */
	public void setRelList(List<Map<String, Object>> relList) {
		this.relList = relList;
	}

	/**
	 * Primitive int getter, so callers always get a number, 1 unless set otherwise.
	 */
	public int getNewversion() {
		return newversion;
	}

	public void setNewversion(int newversion) {
		this.newversion = newversion;
	}

	public String getIssuename() {
		return issuename;
	}

	public void setIssuename(String issuename) {
		this.issuename = issuename;
	}

	public String getIssueversion() {
		return issueversion;
	}

	public void setIssueversion(String issueversion) {
		this.issueversion = issueversion;
	}

	public String getIssueid() {
		return issueid;
	}

	public void setIssueid(String issueid) {
		this.issueid = issueid;
	}

	public String getIssuerecdate() {
		return issuerecdate;
	}

	public void setIssuerecdate(String issuerecdate) {
		this.issuerecdate = issuerecdate;
	}

	public String getChangedesc() {
		return changedesc;
	}

	public void setChangedesc(String changedesc) {
		this.changedesc = changedesc;
	}

	public String getProd_dept() {
		return prod_dept;
	}

	public void setProd_dept(String prod_dept) {
		this.prod_dept = prod_dept;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getCreateenv() {
		return createenv;
	}

	public void setCreateenv(String createenv) {
		this.createenv = createenv;
	}

	public String getUpdateenv() {
		return updateenv;
	}

	public void setUpdateenv(String updateenv) {
		this.updateenv = updateenv;
	}

	public String getImp_modifydate() {
		return imp_modifydate;
	}

	public void setImp_modifydate(String imp_modifydate) {
		this.imp_modifydate = imp_modifydate;
	}

	public String getProd_type() {
		return prod_type;
	}

	public void setProd_type(String prod_type) {
		this.prod_type = prod_type;
	}

	public String getProd_code() {
		return prod_code;
	}

	public void setProd_code(String prod_code) {
		this.prod_code = prod_code;
	}

	/**
	 * Can return null, because prod_version has no default; unbox only after a null check.
	 */
	public Integer getProd_version() {
		return prod_version;
	}

	public void setProd_version(Integer prod_version) {
		this.prod_version = prod_version;
	}

	public String getProd_name() {
		return prod_name;
	}

	public void setProd_name(String prod_name) {
		this.prod_name = prod_name;
	}

	public String getProd_desc() {
		return prod_desc;
	}

	public void setProd_desc(String prod_desc) {
		this.prod_desc = prod_desc;
	}

	public String getProd_state() {
		return prod_state;
	}

	public void setProd_state(String prod_state) {
		this.prod_state = prod_state;
	}

	public String getIssuedate() {
		return issuedate;
	}

	public void setIssuedate(String issuedate) {
		this.issuedate = issuedate;
	}

	public String getRec_modifyid() {
		return rec_modifyid;
	}

	public void setRec_modifyid(String rec_modifyid) {
		this.rec_modifyid = rec_modifyid;
	}

	public String getRec_modifydate() {
		return rec_modifydate;
	}

	public void setRec_modifydate(String rec_modifydate) {
		this.rec_modifydate = rec_modifydate;
	}

	public String getSup_type() {
		return sup_type;
	}

	public void setSup_type(String sup_type) {
		this.sup_type = sup_type;
	}

	public String getSup_code() {
		return sup_code;
	}

	public void setSup_code(String sup_code) {
		this.sup_code = sup_code;
	}

	public String getAuditorid() {
		return auditorid;
	}

	public void setAuditorid(String auditorid) {
		this.auditorid = auditorid;
	}

	public String getVisiblerange() {
		return visiblerange;
	}

	public void setVisiblerange(String visiblerange) {
		this.visiblerange = visiblerange;
	}

	public String getIssuedateStart() {
		return issuedateStart;
	}

	public void setIssuedateStart(String issuedateStart) {
		this.issuedateStart = issuedateStart;
	}

	public String getIssuedateEnd() {
		return issuedateEnd;
	}

	public void setIssuedateEnd(String issuedateEnd) {
		this.issuedateEnd = issuedateEnd;
	}

	/**
	 * Lists 30 fields, from prod_type through relList, with relList rendered through each map's
	 * toString and unset fields printed as null; prodtype, orgname, state, type, prod_statename,
	 * the data-scope and org-code fields, the issuedate range and the base class's fields do not
	 * appear.
	 */
	@Override
	public String toString() {
		return "ProductDefineModel [prod_type=" + prod_type + ", prod_code=" + prod_code + ", prod_version="
				+ prod_version + ", prod_name=" + prod_name + ", prod_desc=" + prod_desc + ", prod_state=" + prod_state
				+ ", issuedate=" + issuedate + ", rec_modifyid=" + rec_modifyid + ", rec_modifydate=" + rec_modifydate
				+ ", sup_type=" + sup_type + ", sup_code=" + sup_code + ", auditorid=" + auditorid + ", visiblerange="
				+ visiblerange + ", createenv=" + createenv + ", updateenv=" + updateenv + ", imp_modifydate="
				+ imp_modifydate + ", prod_dept=" + prod_dept + ", changedesc=" + changedesc + ", issuename="
				+ issuename + ", issueversion=" + issueversion + ", issueid=" + issueid + ", issuerecdate="
				+ issuerecdate + ", newversion=" + newversion + ", copycode=" + copycode + ", module=" + module
				+ ", prodparam=" + prodparam + ", querytype=" + querytype + ", callbackfunc=" + callbackfunc
				+ ", operstr=" + operstr + ", relList=" + relList + "]";
	}

}
