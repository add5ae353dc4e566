package com.almevel.product.rdp.model.template;

/**
 * A coloured band of a chart axis up to a ratio of the axis, rendered as a plotBands entry.
 */
public class ChartPlotbandDomain extends XmlBaseDomain {

    private String ratio = null;

    private String color = null;

    @Override
    public String render() {
        return "{to:" + ratio + ",color:'" + color + "'}";
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
