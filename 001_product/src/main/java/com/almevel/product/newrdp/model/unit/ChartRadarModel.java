/*
 * Radar chart settings: inherits ChartModel's rendering unchanged and adds one unchecked shape
 * string.
 */
package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 雷达图
 */
@Schema(title="雷达图")
public class ChartRadarModel extends ChartModel{

    @Schema(title="图形状")
    private String shape;

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }
}
