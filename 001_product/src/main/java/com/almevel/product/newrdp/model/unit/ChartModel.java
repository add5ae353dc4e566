/*
 * Configures a chart built from a query: its x axes, y axes and series are kept in AutoArrayList
 * lists created for those element types. The no-argument render numbers the y axes. The data
 * render runs only for rows addressed to this chart's pk. It records the chart type under
 * "CHARTTYPE" in the shared result map, then fills the x axes and the series from the rows.
 * Finally it stores the chart itself in the result under "chart".
 */
package com.almevel.product.newrdp.model.unit;

import com.almevel.common.util.AutoArrayList;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 柱线图
 */
@Schema(title="柱线图")
public class ChartModel extends UnitModel {
    //查询逻辑
    @Schema(title="查询逻辑")
    private String logic;
    //绑定查询条件
    @Schema(title="绑定查询条件")
    private String queryForm;
    //图表高度
    @Schema(title="图表高度")
    private double height;
    /**
     * legend and tooltip are plain on/off flags and default to false.
     */
    @Schema(title="图例")
    private boolean legend;
    @Schema(title="悬浮提示")
    private boolean tooltip;
    //X轴
    @Schema(title="X轴")
    private List<ChartAxisModel> xaxis = new AutoArrayList(ChartAxisModel.class);
    //Y轴
    @Schema(title="Y轴")
    private List<ChartAxisModel> yaxis = new AutoArrayList(ChartAxisModel.class);
    //数据
    @Schema(title="图表数据")
    private List<ChartSeriesModel> series = new AutoArrayList(ChartSeriesModel.class);

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getQueryForm() {
        return queryForm;
    }

    public void setQueryForm(String queryForm) {
        this.queryForm = queryForm;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public boolean isLegend() {
        return legend;
    }

    public void setLegend(boolean legend) {
        this.legend = legend;
    }

    public boolean isTooltip() {
        return tooltip;
    }

    public void setTooltip(boolean tooltip) {
        this.tooltip = tooltip;
    }

    public List<ChartAxisModel> getXaxis() {
        return xaxis;
    }

    public void setXaxis(List<ChartAxisModel> xaxis) {
        this.xaxis = xaxis;
    }

    public List<ChartAxisModel> getYaxis() {
        return yaxis;
    }

    public void setYaxis(List<ChartAxisModel> yaxis) {
        this.yaxis = yaxis;
    }

    public List<ChartSeriesModel> getSeries() {
        return series;
    }

    public void setSeries(List<ChartSeriesModel> series) {
        this.series = series;
    }

    @Override
    public String xmlTagName(){
        return "chart";
    }

    @Override
    public UnitModel render() {
        // A local int cannot be changed inside the lambda, so a counter object is used. For
        // example, three y axes get gridIndex 0, 1 and 2 in list order, overwriting any values
        // already set.
        AtomicInteger i = new AtomicInteger(0);
        yaxis.forEach(y -> y.setGridIndex(i.getAndIncrement()));
        return this;
    }

    @Override
    public void render(List<Map<String, Object>> data, Map<String, Object> result, String pk, Map<String, Object> params){
        // pk.equals throws if pk is null. A call that carries another unit's pk leaves result
        // untouched.
        if(data != null && data.size() > 0 && pk.equals(getPk())){
            // This must come before the child renders, because they choose their output format by
            // reading this key.
            result.put("CHARTTYPE", this.getType());
            // The y axes receive no row data here. Only the x axes and the series are filled.
            xaxis.forEach(x -> x.render(data, result, pk, params));
            series.forEach(s -> s.render(data, result, pk, params));

            // Stores this same instance, now holding the rendered child data, and not a copy.
            result.put("chart", this);
        }
    }

}
