/*
 * Plain data holder for one transaction check rule. It has eight String fields, each with a getter
 * and setter and no validation, defaults or other logic, so every field starts as null and holds
 * exactly what a caller last set. The Swagger @Schema titles on the class and fields only describe
 * the model in the generated API documentation.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "交易校验规则表类")
public class RtCheckRuleConfModel {

    @Schema(title = "校验规则代码")
    private String checkRuleCode;
    @Schema(title = "校验规则名称")
    private String checkRuleName;
    /**
     * The rule's class path is kept as a plain String, and nothing in this class loads, resolves
     * or checks the class it names.
     */
    @Schema(title = "校验方法路径")
    private String ruleClassPath;
    @Schema(title = "参数")
    private String parameter;
    /**
     * The constraint text is stored as given; this class does not parse it or check its format,
     * and the same holds for the rule logic and prompt text.
     */
    @Schema(title = "约束条件")
    private String condition;
    @Schema(title = "提示内容")
    private String promptInfo;
    @Schema(title = "规则逻辑")
    private String ruleContent;
    @Schema(title = "说明")
    private String remark;

    public String getCheckRuleCode() {
        return checkRuleCode;
    }

    public void setCheckRuleCode(String checkRuleCode) {
        this.checkRuleCode = checkRuleCode;
    }

    public String getCheckRuleName() {
        return checkRuleName;
    }

    public void setCheckRuleName(String checkRuleName) {
        this.checkRuleName = checkRuleName;
    }

    public String getRuleClassPath() {
        return ruleClassPath;
    }

    public void setRuleClassPath(String ruleClassPath) {
        this.ruleClassPath = ruleClassPath;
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

    public String getPromptInfo() {
        return promptInfo;
    }

    public void setPromptInfo(String promptInfo) {
        this.promptInfo = promptInfo;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    public void setRuleContent(String ruleContent) {
        this.ruleContent = ruleContent;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
