/*
 * A grid column unit, tagged "gridcol", that only stores how many grid columns it spans.
 */
package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "栅格列")
public class GridColModel extends UnitModel {

    @Schema(title="栅格占比")
    private int colSpan=12;

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    @Override
    public String xmlTagName() {
        return "gridcol";
    }
}
