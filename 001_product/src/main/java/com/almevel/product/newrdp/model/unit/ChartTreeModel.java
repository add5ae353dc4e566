package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 树图
 */
@Schema(title="树图")
public class ChartTreeModel extends ChartModel{
}
