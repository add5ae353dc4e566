/*
 * Carries one function's configuration as a serializable bean with plain getters and setters that
 * do no checks. It extends ProductDefineModel, and its constructors fill the inherited prod_code,
 * prod_version, prod_type, prod_name, sup_code, sup_type and visiblerange fields. Most String
 * fields start as "", so reads on a new instance return "" unless a setter stores null. operAtt,
 * edit, xmldomain and importfile start as null. The parameter list, parsed XML object and import
 * bytes are held by reference.
 */
package com.almevel.product.newrdp.model;

import com.almevel.common.util.AutoArrayList;
import com.almevel.product.newrdp.model.unit.UnitModel;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.rdp.model.RdpFunctionParamModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

@Schema(title = "功能配置信息")
public class NewRdpFunctionInfoModel extends ProductDefineModel implements Serializable {
    /**
     * Kept fixed so that instances serialized earlier still deserialize after compatible field
     * changes; altering it makes Java serialization reject those older streams.
     */
    private static final long serialVersionUID = -5371041507800204405L;
    @Schema(title = "功能代码")
    private String fcode = "";
    @Schema(title = "功能名称")
    private String fname = "";
    @Schema(title = "是否平台开发：0 非平台开发功能 1 平台开发功能")
    private String ftype = "";
    @Schema(title = "引用模板")
    private String tcode = "";
    @Schema(title = "模块代码")
    private String mcode = "";
    @Schema(title = "默认逻辑")
    private String dftlid = "";
    @Schema(title = "是否初始化调用")
    private String isinit = "";
    @Schema(title = "创建人")
    private String creator = "";
    @Schema(title = "创建时间")
    private String creatdate = "";
    @Schema(title = "功能描述")
    private String describe = "";
    @Schema(title = "配置信息")
    private String xmldata = "";
    @Schema(title = "功能URL")
    private String furl = "";
    /**
     * Boxed Integer starting at 0; setUsetime accepts null, so callers unboxing getUsetime must
     * allow for it, unlike the primitive dftversion.
     */
    @Schema(title = "开发用时")
    private Integer usetime = 0;
    @Schema(title = "创建环境")
    private String createnv = "";
    @Schema(title = "最近修改环境")
    private String updataenv = "";
    @Schema(title = "环境变化前修改时间")
    private String bfudenvudt = "";
    @Schema(title = "最近修改时间")
    private String updatadt = "";
    @Schema(title = "")
    private String revision = "";
    @Schema(title = "描述")
    private String remark = "";
    @Schema(title = "")
    private String backtype = "";
    @Schema(title = "")
    private String tcdt = "";
    @Schema(title = "")
    private String dftltype = "";
    @Schema(title = "逻辑名称")
    private String lname = "";
    /**
     * Starts as an AutoArrayList bound to RdpFunctionParamModel; setFuncParamList replaces the
     * whole list reference, and passing null makes getFuncParamList return null.
     */
    @Schema(title = "功能参数列表")
    private List<RdpFunctionParamModel> funcParamList = new AutoArrayList(RdpFunctionParamModel.class);
    @Schema(title = "功能xml对象")
    private UnitModel xmldomain;
    @Schema(title = "向导页url")
    private String guideUrl = "";
    @Schema(title = "模板页URL")
    private String turl = "";
    @Schema(title = "功能类型中文名称，1 是，0 否")
    private String ftypename = "";
    @Schema(title = "模块名称")
    private String mname = "";
    @Schema(title = "引用模板名称")
    private String tname = "";
    @Schema(title = "查询类型")
    private String logictype = "";
    @Schema(title = "查询内容")
    private String content = "";
    @Schema(title = "导入方式")
    private String importtype = "";
    /**
     * No default; getImportfile and setImportfile hand over the same array reference without
     * copying, so edits by a caller show through this object.
     */
    @Schema(title = "文件导入")
    private byte[] importfile;
    /**
     * Primitive int, so it reads 0 when unset and can never be null.
     */
    @Schema(title = "默认逻辑版本号")
    private int dftversion = 0;
    /**
     * operAtt and edit, unlike the other text fields, default to null; the six-argument
     * constructor is the only place that presets operAtt, to "create".
     */
    @Schema(title = "")
    private String operAtt;
    @Schema(title = "")
    private String edit;

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    /**
     * Reads only this class's own fcode; the constructors store their fcode argument in the
     * inherited prod_code instead, so after new NewRdpFunctionInfoModel("F1", 1) this still
     * returns "" until setFcode is called.
     */
    public String getFcode() {
        return fcode;
    }

    public void setFcode(String fcode) {
        this.fcode = fcode;
    }

    /**
     * As with fcode, a name passed to the six-argument constructor goes to prod_name, leaving this
     * field at "" unless set here.
     */
    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    /**
     * The three- and six-argument constructors put their ftype argument into prod_type; this field
     * changes only through setFtype or the six-argument constructor, which fixes it to "1".
     */
    public String getFtype() {
        return ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public String getTcode() {
        return tcode;
    }

    public void setTcode(String tcode) {
        this.tcode = tcode;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public String getDftlid() {
        return dftlid;
    }

    public void setDftlid(String dftlid) {
        this.dftlid = dftlid;
    }

    public String getIsinit() {
        return isinit;
    }

    public void setIsinit(String isinit) {
        this.isinit = isinit;
    }

    public String getCreator() {
        return creator;
    }

    public String getGuideUrl() {
        return guideUrl;
    }

    public void setGuideUrl(String guideUrl) {
        this.guideUrl = guideUrl;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatdate() {
        return creatdate;
    }

    public void setCreatdate(String creatdate) {
        this.creatdate = creatdate;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getXmldata() {
        return xmldata;
    }

    public void setXmldata(String xmldata) {
        this.xmldata = xmldata;
    }

    public String getFurl() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    public Integer getUsetime() {
        return usetime;
    }

    public void setUsetime(Integer usetime) {
        this.usetime = usetime;
    }

    public String getCreatenv() {
        return createnv;
    }

    public void setCreatenv(String createnv) {
        this.createnv = createnv;
    }

    public String getUpdataenv() {
        return updataenv;
    }

    public void setUpdataenv(String updataenv) {
        this.updataenv = updataenv;
    }

    public String getBfudenvudt() {
        return bfudenvudt;
    }

    public void setBfudenvudt(String bfudenvudt) {
        this.bfudenvudt = bfudenvudt;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getRemark() {
        return remark;
    }

    public String getDftltype() {
        return dftltype;
    }

    public void setDftltype(String dftltype) {
        this.dftltype = dftltype;
    }

    public int getDftversion() {
        return dftversion;
    }

    public void setDftversion(int dftversion) {
        this.dftversion = dftversion;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBacktype() {
        return backtype;
    }

    public void setBacktype(String backtype) {
        this.backtype = backtype;
    }

    public String getTcdt() {
        return tcdt;
    }

    public void setTcdt(String tcdt) {
        this.tcdt = tcdt;
    }

    public String getUpdatadt() {
        return updatadt;
    }

    public void setUpdatadt(String updatadt) {
        this.updatadt = updatadt;
    }

    /**
     * Null until setXmldomain is called; the setter keeps the given UnitModel reference.
     */
    public UnitModel getXmldomain() {
        return xmldomain;
    }

    public void setXmldomain(UnitModel xmldomain) {
        this.xmldomain = xmldomain;
    }

    public String getTurl() {
        return turl;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public String getFtypename() {
        return ftypename;
    }

    public void setFtypename(String ftypename) {
        this.ftypename = ftypename;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getLogictype() {
        return logictype;
    }

    public void setLogictype(String logictype) {
        this.logictype = logictype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImporttype() {
        return importtype;
    }

    public void setImporttype(String importtype) {
        this.importtype = importtype;
    }

    public byte[] getImportfile() {
        return importfile;
    }

    public void setImportfile(byte[] importfile) {
        this.importfile = importfile;
    }

    public String getOperAtt() {
        return operAtt;
    }

    public void setOperAtt(String operAtt) {
        this.operAtt = operAtt;
    }

    public String getEdit() {
        return edit;
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }

    /**
     * Returns the live list, so additions by the caller change this model directly.
     */
    public List<RdpFunctionParamModel> getFuncParamList() {
        return funcParamList;
    }

    public void setFuncParamList(List<RdpFunctionParamModel> funcParamList) {
        this.funcParamList = funcParamList;
    }

    /**
     * Leaves every field of this class at its declared default.
     */
    public NewRdpFunctionInfoModel() {
        super();
    }

    /**
     * Sets only the inherited code and version; for example ("F1", 2) gives prod_code "F1" and
     * prod_version 2 while fcode stays "".
     */
    public NewRdpFunctionInfoModel(String fcode, Integer fverno) {
        super();
        this.prod_code = fcode;
        this.prod_version = fverno;
    }

    /**
     * Adds prod_type to the two-argument form; the ftype argument does not touch this class's own
     * ftype field.
     */
    public NewRdpFunctionInfoModel(String fcode, Integer fverno, String ftype) {
        super();
        this.prod_code = fcode;
        this.prod_version = fverno;
        this.prod_type = ftype;
    }

    /***
     * 功能代码、版本号、功能类型、功能名称、模板代码、默认逻辑代码初始化
     */
    public NewRdpFunctionInfoModel(String fcode, Integer fverno, String ftype, String fname,
                                   String tcode, String dftlid) {
        // Prepares a new function record: tcode and dftlid are the only arguments kept in this
        // class's own fields, the rest go to inherited ones, and the lines below preset the
        // create-time defaults.
        super();
        this.prod_code = fcode;
        this.prod_version = fverno;
        this.prod_type = ftype;
        this.prod_name = fname;
        this.tcode = tcode;
        this.dftlid = dftlid;
        // Marks the instance for creation; the other constructors leave operAtt null.
        this.operAtt = "create";
        // Fixed to "1" whatever ftype argument was given; that argument ends up only in prod_type.
        this.ftype = "1";
        this.dftltype = "logs";
        this.isinit = "1";
        // Presets the inherited sup_code, sup_type and visiblerange to fixed values; callers
        // wanting other values must overwrite them after construction.
        this.sup_code = "_PUBLIC";
        this.sup_type = "_PUBLIC";
        this.visiblerange = "public";
    }
}
