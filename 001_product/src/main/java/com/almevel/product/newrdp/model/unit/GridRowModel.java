/*
 * A grid row unit, tagged "gridrow", that stores horizontal and vertical gutter sizes for its
 * column children.
 */
package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "栅格行")
public class GridRowModel extends UnitModel implements UnitInterface {

    @Schema(title="栅格水平间距")
    private int gutterX=0;

    @Schema(title="栅格水平垂直")
    private int gutterY=0;

    public int getGutterX() {
        return gutterX;
    }

    public void setGutterX(int gutterX) {
        this.gutterX = gutterX;
    }

    public int getGutterY() {
        return gutterY;
    }

    public void setGutterY(int gutterY) {
        this.gutterY = gutterY;
    }

    @Override
    public String xmlTagName() {
        return "gridrow";
    }
}
