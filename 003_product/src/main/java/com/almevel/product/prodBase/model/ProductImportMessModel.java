/*
 * Holds one product import message record: the versions before and after, the mode, the outcome,
 * and who loaded it and when. ProductMapper both writes and updates it as a row and uses it as the
 * filter for its paged query and count. It extends BasePageModel and, unlike ProductDefineModel,
 * is not Serializable. Strings default to "" and Integers to 0, except prodtype, which starts as
 * null.
 */
package com.almevel.product.prodBase.model;

import com.almevel.common.base.BasePageModel;

public class ProductImportMessModel extends BasePageModel {
	private String importdate = "";//	加载日期
	private String prod_type = "";//	ProdID
	/**
	 * Independent of prod_type and left out of the 12-argument constructor, so it stays null
	 * unless setProdtype is called.
	 */
	private String prodtype;//	ProdID	
	private String prod_code = "";//	产品代码
	private Integer prod_version = 0;//	产品版本号
	private String importmode = "";//	加载方式	加载是Add，更新是Import
	private Integer newversion = 0;//	导入后的版本号	
	private Integer oldversion = 0;//	导入前的版本号
	private String result = "";//	结果	失败是False，成功是True
	private String processmode = "";//	处理方式	sysoverwrite系统覆盖，userreserve用户保留，accidentstop异常停止
	private String importid = "";//	加载人
	private String messdate = "";//	消息时间
	private String messid = "";//	消息ID
	
	/**
	 * starttime and endtime are not set by the 12-argument constructor and keep their empty-string
	 * defaults there.
	 */
	private String starttime = "";//开始时间
	private String endtime = "";//结束时间
	
	public String getProdtype() {
		return prodtype;
	}

	public void setProdtype(String prodtype) {
		this.prodtype = prodtype;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	/**
	 * Assigns all 12 arguments as given, so a null argument replaces the 0 or "" default.
	 * prod_version, newversion and oldversion are three adjacent Integers, so the compiler cannot
	 * catch them being passed in the wrong order. prodtype, starttime and endtime stay at their
	 * defaults.
	 */
	public ProductImportMessModel(String importdate, String prod_type, String prod_code, Integer prod_version, String importmode, Integer newversion, Integer oldversion,
			String result, String processmode, String importid, String messdate, String messid) {
		super();
		this.importdate = importdate;
		this.prod_type = prod_type;
		this.prod_code = prod_code;
		this.prod_version = prod_version;
		this.importmode = importmode;
		this.newversion = newversion;
		this.oldversion = oldversion;
		this.result = result;
		this.processmode = processmode;
		this.importid = importid;
		this.messdate = messdate;
		this.messid = messid;
	}

	/**
	 * Keeps every field default, for code that builds the record field by field through setters.
	 */
	public ProductImportMessModel() {
		super();
	}
	
	public String getImportdate() {
		return importdate;
	}
	public void setImportdate(String importdate) {
		this.importdate = importdate;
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
	public String getImportmode() {
		return importmode;
	}
	public void setImportmode(String importmode) {
		this.importmode = importmode;
	}
	/**
	 * Returns 0 rather than null for a record never given a version, unless null was set or passed
	 * to the constructor.
	 */
	public Integer getProd_version() {
		return prod_version;
	}

	public void setProd_version(Integer prod_version) {
		this.prod_version = prod_version;
	}

	public Integer getNewversion() {
		return newversion;
	}
	public void setNewversion(Integer newversion) {
		this.newversion = newversion;
	}
	public Integer getOldversion() {
		return oldversion;
	}
	public void setOldversion(Integer oldversion) {
		this.oldversion = oldversion;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getProcessmode() {
		return processmode;
	}
	public void setProcessmode(String processmode) {
		this.processmode = processmode;
	}
	public String getImportid() {
		return importid;
	}
	public void setImportid(String importid) {
		this.importid = importid;
	}
	public String getMessdate() {
		return messdate;
	}
	public void setMessdate(String messdate) {
		this.messdate = messdate;
	}
	public String getMessid() {
		return messid;
	}
	public void setMessid(String messid) {
		this.messid = messid;
	}
	
}
