/*
 * Describes one logic definition on top of ProductDefineModel: its type code ltype, a generic body
 * and per-database bodies, reflective method details and result-set settings. ltype and the
 * inherited prod_type are kept in step: setLtype derives prod_type, with "9" giving "logs" and any
 * other value "log", and setProd_type forces ltype to "9" whenever the type is "logs".
 * Constructors route through setProd_Param or assign both fields directly, and a later direct
 * assignment can still override the pairing. getLogicBody picks the body for the running database
 * and falls back to lbody.
 */
package com.almevel.product.rdp.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.prodBase.model.ProductDefineModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 *
 * @Description: 逻辑配置信息
 */
@Schema(title = "逻辑配置信息")
public class RdpLogicInfoModel extends ProductDefineModel {

    @Schema(title = "逻辑类型 0 业务逻辑(sql) 1 业务逻辑(反射方法) 2 js逻辑  9逻辑组")
    private String ltype = "";


    /**
     * Generic body; getLogicBody returns it only when the body for the current database is empty.
     */
    @Schema(title = "逻辑体")
    private String lbody = "";

    @Schema(title = "逻辑体")
    private String lbodyDbt = "";

    @Schema(title = "逻辑体")
    private String lbodyOra = "";

    @Schema(title = "逻辑体")
    private String lbodyMysql = "";

    @Schema(title = "开发用时")
    private Integer useTime = 0;

    @Schema(title = "返回结果集代码")
    private String rstSetCode = "";

    @Schema(title = "是否返回结果集")
    private String isRstSet = "";

    @Schema(title = "按钮")
    private String operAtt = "";

    /**
     * sup_version and ono start at 1 and state at "modifying", so a new model has these values
     * before any setter runs.
     */
    @Schema(title = "")
    private Integer sup_version = 1;

    @Schema(title = "")
    private Integer ono = 1;

    @Schema(title = "")
    private String state = "modifying";

    @Schema(title = "最近修改人中文")
    private String rec_modifyidStr = "";

    @Schema(title = "方法名称")
    private String methodName = "";

    @Schema(title = "方法参数")
    private String methodParam = "";

    @Schema(title = "返回值类型")
    private String returnType = "";

    @Schema(title = "异常提示信息")
    private String errormsg = "";

    @Schema(title = "sql类型")
    private String sqlExecuteType = "";


    public String getLbodyMysql() {
        return lbodyMysql;
    }

    public void setLbodyMysql(String lbodyMysql) {
        this.lbodyMysql = lbodyMysql;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodParam() {
        return methodParam;
    }

    public void setMethodParam(String methodParam) {
        this.methodParam = methodParam;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getRec_modifyidStr() {
        return rec_modifyidStr;
    }

    public void setRec_modifyidStr(String rec_modifyidStr) {
        this.rec_modifyidStr = rec_modifyidStr;
    }

    /**
     * Overrides the inherited accessors to use this class's own state field, so the "modifying"
     * default applies here.
     */
    @Override
    public String getState() {
        return state;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }

    public Integer getOno() {
        return ono;
    }

    public void setOno(Integer ono) {
        this.ono = ono;
    }

    public Integer getSup_version() {
        return sup_version;
    }

    public void setSup_version(Integer sup_version) {
        this.sup_version = sup_version;
    }

    public String getLtype() {
        return ltype;
    }

    /**
     * Example: setLtype("9") sets prod_type to "logs", which through the overridden setProd_type
     * writes "9" back into ltype; setLtype("0") or even null gives "log" and leaves ltype as
     * passed.
     */
    public void setLtype(String ltype) {
        this.ltype = ltype;
        if ("9".equals(ltype)) {
            setProd_type("logs");
        } else {
            setProd_type("log");
        }
    }

    public String getLbody() {
        return lbody;
    }

    public void setLbody(String lbody) {
        this.lbody = lbody;
    }

    public Integer getUseTime() {
        return useTime;
    }

    public void setUseTime(Integer useTime) {
        this.useTime = useTime;
    }

    public String getRstSetCode() {
        return rstSetCode;
    }

    public void setRstSetCode(String rstSetCode) {
        this.rstSetCode = rstSetCode;
    }

    public String getIsRstSet() {
        return isRstSet;
    }

    public void setIsRstSet(String isRstSet) {
        this.isRstSet = isRstSet;
    }

    public String getOperAtt() {
        return operAtt;
    }

    public void setOperAtt(String operAtt) {
        this.operAtt = operAtt;
    }

    public String getLbodyDbt() {
        return lbodyDbt;
    }

    public void setLbodyDbt(String lbodyDbt) {
        this.lbodyDbt = lbodyDbt;
    }

    public String getLbodyOra() {
        return lbodyOra;
    }

    public void setLbodyOra(String lbodyOra) {
        this.lbodyOra = lbodyOra;
    }


    /**
     * Only "logs" changes ltype; any other value leaves ltype as it was, so a model with ltype "9"
     * keeps it after setProd_type("log").
     */
    @Override
    public void setProd_type(String prod_type) {
        this.prod_type = prod_type;
        if ("logs".equals(prod_type)) {
            ltype = "9";
        }
    }

    /**
     * Goes through setProd_type rather than assigning the field, so passing "logs" also sets ltype
     * to "9".
     */
    public void setProd_Param(String prod_code, Integer prod_version, String prod_type) {
        this.prod_code = prod_code;
        this.prod_version = prod_version;
        setProd_type(prod_type);
    }

    public RdpLogicInfoModel() {
        super();
    }


    /**
     * The state argument replaces the "modifying" default after the product fields are set.
     */
    public RdpLogicInfoModel(String prod_code, Integer prod_version, String prod_type, String state) {
        super();
        setProd_Param(prod_code, prod_version, prod_type);
        this.state = state;
    }

    public RdpLogicInfoModel(String prod_code, Integer prod_version, String prod_type) {
        super();
        setProd_Param(prod_code, prod_version, prod_type);
    }

    /**
     * ltype must be non-null, since the == comparisons unbox it. Values other than 9, 0 and 1
     * leave prod_type as the superclass constructor set it; prod_type is assigned directly, so
     * setProd_type is not called.
     */
    public RdpLogicInfoModel(Integer ltype, Integer prod_version) {
        super();
        this.ltype = String.valueOf(ltype);
        this.prod_version = prod_version;
        if (ltype == 9)
            this.prod_type = "logs";
        else if (ltype == 0)
            this.prod_type = "log"; //sql
        else if (ltype == 1)
            this.prod_type = "log"; //自定义方法
    }

    /**
     * Same type mapping as the (ltype, prod_version) constructor, but also sets prod_code.
     */
    public RdpLogicInfoModel(String prod_code, Integer prod_version, Integer ltype) {
        super();
        this.prod_code = prod_code;
        this.prod_version = prod_version;
        this.ltype = String.valueOf(ltype);
        if (ltype == 9)
            this.prod_type = "logs";
        else if (ltype == 0)
            this.prod_type = "log"; //sql
        else if (ltype == 1)
            this.prod_type = "log"; //自定义方法
    }

    /**
     * lType is assigned after setProd_Param, so it wins: with prod_type "logs" and lType "0", the
     * result has ltype "0" and prod_type "logs".
     */
    public RdpLogicInfoModel(String prod_code, Integer prod_version, String prod_type, String lType, String lBody, String prod_name) {
        super();
        setProd_Param(prod_code, prod_version, prod_type);
        this.ltype = lType;
        this.lbody = lBody;
        this.prod_name = prod_name;
        this.operAtt = "create";
        this.sup_code = "_PUBLIC";
        this.sup_type = "_PUBLIC";
        this.visiblerange = "public";
    }

    /**
     * JsonIgnore keeps this derived value out of JSON output.
     */
    @JsonIgnore
    public String getLogicBody() {
        String lbody = "";
        // The DB2 check comes first, so DB2 uses lbodyDbt whatever getDbType returns; "mysql"
        // selects lbodyMysql and every other database lbodyOra.
        if (SystemUtil.isUsingDB2()) {
            lbody = getLbodyDbt();
        } else if ("mysql".equals(SystemUtil.getDbType())) {
            lbody = getLbodyMysql();
        } else {
            lbody = getLbodyOra();
        }
        // When StringUtil.isEmpty reports the chosen body empty, falls back to lbody even if that
        // is empty too. Example: on MySQL with lbodyMysql "" and lbody "select 1", the result is
        // "select 1".
        if (StringUtil.isEmpty(lbody)) {
            lbody = getLbody();
        }
        return lbody;

    }

    public String getSqlExecuteType() {
        return sqlExecuteType;
    }

    public void setSqlExecuteType(String sqlExecuteType) {
        this.sqlExecuteType = sqlExecuteType;
    }
}
