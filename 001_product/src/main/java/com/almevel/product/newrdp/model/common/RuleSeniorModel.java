/*
 * Holds two flags for a rule group's senior settings, both false on a new instance, and names its
 * XML element "senior" via XmlBaseModel's xmlTagName.
 */
package com.almevel.product.newrdp.model.common;

import com.almevel.product.newrdp.model.unit.XmlBaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "规则高级配置")
public class RuleSeniorModel extends XmlBaseModel {
    /**
     * Primitive booleans, so an unset flag reads false rather than null.
     */
    @Schema(title = "双向控制，规则逻辑不成立时，被控单元状态取反向状态")
    private boolean twoWay;
    @Schema(title = "逻辑取反，规则逻辑值取反；true则为false，false则为true")
    private boolean inversion;

    public boolean isTwoWay() {
        return twoWay;
    }

    public void setTwoWay(boolean twoWay) {
        this.twoWay = twoWay;
    }

    public boolean isInversion() {
        return inversion;
    }

    public void setInversion(boolean inversion) {
        this.inversion = inversion;
    }

    @Override
    public String xmlTagName() {
        return "senior";
    }
}
