/*
 * Pie chart settings: inherits all of ChartModel's axes, series and rendering, and adds only a
 * shape string.
 */
package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 饼图
 */
@Schema(title="饼图")
public class ChartPieModel extends ChartModel{

    /**
     * Stored as given. Nothing here checks it against the values listed in the title.
     */
    @Schema(title="图形状，{value: 'default',label:'圆形'},{value: 'annular',label:'环形'},{value: 'semiring',label:'半环形'},{value: 'rose',label:'玫瑰'},")
    private String shape;

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }
}
