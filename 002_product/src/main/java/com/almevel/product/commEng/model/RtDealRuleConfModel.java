/*
 * A plain bean for one handling-method entry, holding its code, name, class path, parameter,
 * constraint and remark as strings with bare getters and setters. Unlike RtDataConfModel, it does
 * not implement Serializable.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title="易处理方法表类")
public class RtDealRuleConfModel {
    @Schema(title = "处理方法代码")
    private String dealMethCode;
    @Schema(title = "处理方法名称")
    private String dealMethName;
    /**
     * Stored only as text: nothing in this class loads or checks the class named here, so a bad
     * path shows up only in whatever code later uses it.
     */
    @Schema(title = "方法路径")
    private String dealClassPath;
    @Schema(title = "参数")
    private String parameter;
    @Schema(title = "约束条件")
    private String condition;
    @Schema(title = "说明")
    private String remark;

    public String getDealMethCode() {
        return dealMethCode;
    }

    public void setDealMethCode(String dealMethCode) {
        this.dealMethCode = dealMethCode;
    }

    public String getDealMethName() {
        return dealMethName;
    }

    public void setDealMethName(String dealMethName) {
        this.dealMethName = dealMethName;
    }

    public String getDealClassPath() {
        return dealClassPath;
    }

    public void setDealClassPath(String dealClassPath) {
        this.dealClassPath = dealClassPath;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
