package com.almevel.product.newrdp.model.common;

import com.almevel.product.newrdp.model.unit.XmlBaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * The state (hidden, required or read-only) a rule group sets on its controlled items.
 */
@Schema(title = "控制状态")
public class RuleStatusModel extends XmlBaseModel {
}
