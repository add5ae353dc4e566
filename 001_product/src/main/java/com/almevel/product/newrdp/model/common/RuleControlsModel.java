/*
 * Holds one rule group: a key, a RuleStatusModel, optional RuleSeniorModel settings and two lists
 * of RuleControlModel, rules and controls. It extends XmlBaseModel and names its element "rcs"
 * through xmlTagName.
 */
package com.almevel.product.newrdp.model.common;

import com.almevel.common.util.AutoArrayList;
import com.almevel.product.newrdp.model.unit.XmlBaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(title = "规则组配置")
public class RuleControlsModel extends XmlBaseModel {
    @Schema(title = "唯一标志")
    private String pk;
    @Schema(title = "控制状态，隐藏|必输|只读")
    private RuleStatusModel status;
    @Schema(title = "高级配置")
    private RuleSeniorModel senior;
    /**
     * Both lists start as AutoArrayList instances of RuleControlModel; their setters swap in the
     * given reference, so a null is stored as given.
     */
    @Schema(title = "规则项")
    private List<RuleControlModel> rules = new AutoArrayList(RuleControlModel.class);
    @Schema(title = "被控制项")
    private List<RuleControlModel> controls = new AutoArrayList(RuleControlModel.class);

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public RuleStatusModel getStatus() {
        return status;
    }

    public void setStatus(RuleStatusModel status) {
        this.status = status;
    }

    public RuleSeniorModel getSenior() {
        return senior;
    }

    public void setSenior(RuleSeniorModel senior) {
        this.senior = senior;
    }

    public List<RuleControlModel> getRules() {
        return rules;
    }

    public void setRules(List<RuleControlModel> rules) {
        this.rules = rules;
    }

    public List<RuleControlModel> getControls() {
        return controls;
    }

    public void setControls(List<RuleControlModel> controls) {
        this.controls = controls;
    }

    /**
     * Other model types override the same method with their own names, such as "senior" in
     * RuleSeniorModel.
     */
    @Override
    public String xmlTagName() {
        return "rcs";
    }
}
