package com.almevel.product.newrdp.model.common;

import com.almevel.product.newrdp.model.unit.XmlBaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A rule item or a controlled item of a rule group; a value ${...} is filled from the user's
 * parameters when the page renders.
 */
@Schema(title = "规则项")
public class RuleControlModel extends XmlBaseModel {
    @Schema(title = "值")
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
