/*
 * Holds a function's configuration on top of ProductDefineModel: its code, name, type and module
 * codes, default logic, authoring and environment metadata, stored XML, URLs, import data and a
 * list of RdpFunctionParamModel parameters. A single template field backs three accessor pairs,
 * and whichever getter first finds it null creates it: getTemplate creates a
 * QueryListTemplateDomain, while the info-maintain and tab-frame getters create and cast to their
 * own types. Most string fields default to "" rather than null. The constructors fill the
 * inherited prod_ fields, and the six-argument one also sets defaults for a new public platform
 * function.
 */
package com.almevel.product.rdp.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.common.util.AutoArrayList;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.rdp.model.template.InfoMaintainTemplateDomain;
import com.almevel.product.rdp.model.template.QueryListTemplateDomain;
import com.almevel.product.rdp.model.template.TabFrameTemplateDomain;
import com.almevel.product.rdp.model.template.TemplateDomain;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

/**
 *
 * @Description:功能配置信息
 */


@Schema(title = "功能配置信息")
public class RdpFunctionInfoModel extends ProductDefineModel implements Serializable {


    /**
     * Explicit serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -5371041507800204405L;

    @Schema(title = "功能代码")
    private String fcode = "";
    @Schema(title = "功能名称")
    private String fname = "";
    /**
     * The six-argument constructor sets "1" here; the two- and three-argument constructors leave
     * the "" default.
     */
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
     * usetime is an Integer defaulting to 0, so it is not null unless a caller passes null to the
     * setter.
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
     * Starts as a non-null AutoArrayList built with the RdpFunctionParamModel class, so
     * getFuncParamList needs no null check until setFuncParamList replaces it.
     */
    @Schema(title = "功能参数列表")
    private List<RdpFunctionParamModel> funcParamList = new AutoArrayList<RdpFunctionParamModel>(RdpFunctionParamModel.class);
    /**
     * Separate from template; nothing in this class copies between xmldomain and template, and
     * getXmldomain returns null until it is set.
     */
    @Schema(title = "功能xml对象")
    private TemplateDomain xmldomain;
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

    @Schema(title = "文件导入")
    private byte[] importfile;

    @Schema(title = "默认逻辑版本号")
    private int dftversion = 0;

    @Schema(title = "")
    private String operAtt;

    @Schema(title = "")
    private String edit;

    /**
     * Null until a getter or setter fills it; the first getter called on a null value picks the
     * concrete template type.
     */
    @Schema(title = "模板信息")
    private TemplateDomain template = null;

    /**
     * Lazily creates a QueryListTemplateDomain when nothing is set. Because JSON serialization
     * reads this getter, writing a model that has no template also stores a new
     * QueryListTemplateDomain here.
     */
    public TemplateDomain getTemplate() {
        if (template == null)
            template = new QueryListTemplateDomain();
        return template;
    }

    public void setTemplate(TemplateDomain template) {
        this.template = template;
    }

    /**
     * Creates an InfoMaintainTemplateDomain only when template is null; otherwise it casts what is
     * held, so the held template must be an InfoMaintainTemplateDomain or a subtype, or a
     * ClassCastException follows. Example: after getTemplate has created a
     * QueryListTemplateDomain, this call succeeds only if that class extends
     * InfoMaintainTemplateDomain. JsonIgnore keeps it from being written as a separate JSON
     * property.
     */
    @JsonIgnore
    public InfoMaintainTemplateDomain getInfoMaintainTemplate() {
        if (template == null)
            template = new InfoMaintainTemplateDomain();
        return (InfoMaintainTemplateDomain) template;
    }

    /**
     * Writes the same template field as setTemplate and setTabFrameTemplate, so the last of these
     * calls wins.
     */
    public void setInfoMaintainTemplate(InfoMaintainTemplateDomain infoMaintainTemplate) {
        this.template = infoMaintainTemplate;
    }

    /**
     * Same create-if-null-then-cast pattern as getInfoMaintainTemplate, with
     * TabFrameTemplateDomain as the required type.
     */
    @JsonIgnore
    public TabFrameTemplateDomain getTabFrameTemplate() {
        if (template == null)
            template = new TabFrameTemplateDomain();
        return (TabFrameTemplateDomain) template;
    }

    public void setTabFrameTemplate(TabFrameTemplateDomain tabFrameTemplate) {
        this.template = tabFrameTemplate;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getFcode() {
        return fcode;
    }

    public void setFcode(String fcode) {
        this.fcode = fcode;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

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

    public TemplateDomain getXmldomain() {
        return xmldomain;
    }

    public void setXmldomain(TemplateDomain xmldomain) {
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

    public List<RdpFunctionParamModel> getFuncParamList() {
        return funcParamList;
    }

    /**
     * Accepts null or any List, replacing the initial AutoArrayList; getFuncParamList then returns
     * exactly what was set.
     */
    public void setFuncParamList(List<RdpFunctionParamModel> funcParamList) {
        this.funcParamList = funcParamList;
    }

    public RdpFunctionInfoModel() {
        super();
    }

    /**
     * Fills only the inherited prod_code, prod_version and prod_type; fcode keeps its "" default,
     * unlike the two-argument constructor.
     */
    public RdpFunctionInfoModel(String fcode, Integer fverno, String ftype) {
        super();
        this.prod_code = fcode;
        this.prod_version = fverno;
        this.prod_type = ftype;
    }

    /**
     * Copies the code into both fcode and prod_code, so getFcode and the inherited code agree;
     * prod_type stays at whatever the superclass constructor gave it.
     */
    public RdpFunctionInfoModel(String fcode, Integer fverno) {
        super();
        this.fcode = fcode;
        this.prod_code = fcode;
        this.prod_version = fverno;
    }

    /**
     * Builds a new platform function: the prod_ fields come from the arguments, while tcode and
     * dftlid are stored on this class. fcode is not set, so it stays "".
     */
    public RdpFunctionInfoModel(String fcode, Integer fverno, String ftype, String prod_name, String tcode, String dftlid) {
        super();
        this.prod_code = fcode;
        this.prod_version = fverno;
        this.prod_type = ftype;
        this.prod_name = prod_name;
        this.tcode = tcode;
        this.dftlid = dftlid;
        // Marks the model as a create operation and fixes defaults: ftype "1", isinit "1" and
        // dftltype "logs", the same prod_type RdpLogicInfoModel uses for ltype "9".
        this.operAtt = "create";
        //平台功能
        this.ftype = "1";
        this.dftltype = "logs";
        this.isinit = "1";
        // sup_code and sup_type both become "_PUBLIC" and visiblerange "public", the same values
        // RdpLogicInfoModel's six-argument constructor uses.
        this.sup_code = "_PUBLIC";
        this.sup_type = "_PUBLIC";
        this.visiblerange = "public";
    }
}
