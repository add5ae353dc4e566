/*
 * Holds one chart axis's settings and renders part of them as a comma-separated run of key:value
 * text with no surrounding braces. render writes the plot bands, then the plot lines, each list
 * made from its elements' own render output. It then adds min and max when set and the reversed
 * pair when OTHER asks for it. Title, categories, the min/max type fields and the log values are
 * stored and exposed through accessors but are not written by render.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.StringUtil;

import java.util.List;

public class ChartAxisDomain extends XmlBaseDomain {

    private String title = null;

    private String minvalType = null;

    private String maxvalType = null;

    private String minLogVal = null;

    private String maxLogVal = null;

    private String minval = null;

    private String maxval = null;

    private String categories = null;

    private List<ChartAxisPlotDomain> plotlines = new AutoArrayList<ChartAxisPlotDomain>(ChartAxisPlotDomain.class);

    private List<ChartPlotbandDomain> plotbands = new AutoArrayList<ChartPlotbandDomain>(ChartPlotbandDomain.class);

    /**
     * Example: two bands rendering {a} and {b}, no lines, and minval "0" give
     * plotBands:[{a},{b}],plotLines:[],min:0; min and max are appended as raw, unquoted text.
     */
    @Override
    public String render() {
        StringBuffer html = new StringBuffer();
        html.append("plotBands:[");
        for (ChartPlotbandDomain plot : getPlotbands()) {
            html.append(plot.render()).append(",");
        }
        // Drops only the comma left after the last element; with no elements the last character is
        // "[", so nothing is removed and the list renders as [].
        if (",".equals(String.valueOf(html.charAt(html.length() - 1)))) {
            html.replace(html.length() - 1, html.length(), "");
        }
        html.append("]");
        html.append(",plotLines:[");
        for (ChartAxisPlotDomain plot : plotlines) {
            html.append(plot.render()).append(",");
        }
        // Same trailing-comma trim for the plot lines, so an empty list again renders as [].
        if (",".equals(String.valueOf(html.charAt(html.length() - 1)))) {
            html.replace(html.length() - 1, html.length(), "");
        }
        html.append("]");
        if (minval != null) html.append(",min:").append(minval);
        if (maxval != null) html.append(",max:").append(maxval);

        // getOTHER gives "" for a missing entry, so any set value reverses the axis. When the
        // check passes, reversed and inverse are always emitted together.
        if (StringUtil.isNotEmpty(String.valueOf(getOTHER("reversed")))) {
            html.append(",reversed: true");
            html.append(",inverse: true");
        }
        return html.toString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMinvalType() {
        return minvalType;
    }

    public void setMinvalType(String minvalType) {
        this.minvalType = minvalType;
    }

    public String getMaxvalType() {
        return maxvalType;
    }

    public void setMaxvalType(String maxvalType) {
        this.maxvalType = maxvalType;
    }

    public String getMinLogVal() {
        return minLogVal;
    }

    public void setMinLogVal(String minLogVal) {
        this.minLogVal = minLogVal;
    }

    public String getMaxLogVal() {
        return maxLogVal;
    }

    public void setMaxLogVal(String maxLogVal) {
        this.maxLogVal = maxLogVal;
    }

    public String getMinval() {
        return minval;
    }

    public void setMinval(String minval) {
        this.minval = minval;
    }

    public String getMaxval() {
        return maxval;
    }

    public void setMaxval(String maxval) {
        this.maxval = maxval;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public List<ChartAxisPlotDomain> getPlotlines() {
        return plotlines;
    }

    public void setPlotlines(List<ChartAxisPlotDomain> plotlines) {
        this.plotlines = plotlines;
    }

    public List<ChartPlotbandDomain> getPlotbands() {
        return plotbands;
    }

    public void setPlotbands(List<ChartPlotbandDomain> plotbands) {
        this.plotbands = plotbands;
    }
}
