/*
 * Holds toolbar settings: vertical position, how many buttons are shown, and alignment. It has
 * plain accessors and uses the tag name "extend". It declares no button fields and no render logic
 * of its own.
 */
package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 按钮工具栏
 */
@Schema(title="按钮工具栏")
public class ExtendModel extends UnitModel{

    @Schema(title="固定位置")
    private String vertical;
    /**
     * A primitive int, so it reads 0 when not configured. Nothing here limits its range.
     */
    @Schema(title="按钮展示数量")
    private int shows;
    @Schema(title="按钮对齐方式")
    private String align;

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public int getShows() {
        return shows;
    }

    public void setShows(int shows) {
        this.shows = shows;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    @Override
    public String xmlTagName() {
        return "extend";
    }

}
