/*
 * Describes one data series of a chart, and rebuilds its data from query rows when rendered. The
 * output format depends on the chart type that ChartModel.render stores under "CHARTTYPE" in the
 * shared result map. Pie charts get one name/value map per row. Radar charts get a single map
 * holding every row's value. Gauge charts get a single map taken from the first row. Every other
 * type gets a flat list of values. Null cells become 0 in every branch except gauge.
 */
package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图表图数据
 */
@Schema(title="图表图数据")
public class ChartSeriesModel extends UnitModel{

    /**
     * Name of the row column that supplies the values.
     */
    @Schema(title="图表数据来源主键")
    private String id;
    /**
     * Name of the row column used for the item names. Only the pie branch reads it; radar and
     * gauge use the unit label instead.
     */
    @Schema(title="图表数据名称来源")
    private String title;
    @Schema(title="图表类型，对应 Echarts.series[].type 配置")
    private String seriesType;
    /**
     * Defaults to 0, which is the first y axis.
     */
    @Schema(title="数据绑定Y轴，对应 Echarts.series[].yAxisIndex 配置")
    private int yaxisIndex = 0;
    /**
     * Kept as a raw JSON string and not parsed by this class.
     */
    @Schema(title="图表其它配置，使用JSON字符串存储，不同图表配置不同")
    private String option;
    @Schema(title="图表数据，对应 Echarts.series[].data 配置")
    private List<Object> data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSeriesType() {
        return seriesType;
    }

    public void setSeriesType(String seriesType) {
        this.seriesType = seriesType;
    }

    public int getYaxisIndex() {
        return yaxisIndex;
    }

    public void setYaxisIndex(int yaxisIndex) {
        this.yaxisIndex = yaxisIndex;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

    @Override
    public String xmlTagName(){
        return "series";
    }

    @Override
    public void render(List<Map<String, Object>> data, Map<String, Object> result, String pk, Map<String, Object> params) {
        if(data != null && data.size() > 0){
            String chartType = String.valueOf(result.get("CHARTTYPE"));
            List<Object> newData = new ArrayList<>();
            if("ChartPie".equals(chartType)){
                data.forEach(d -> {
                    Map<String, Object> item = new HashMap<>();
                    item.put("name", d.get(getTitle()));
                    // Replacing a missing value with 0 keeps every slice numeric and keeps one
                    // slice per row.
                    if(d.get(getId()) == null){
                        item.put("value", 0);
                    }
                    else{
                        item.put("value", d.get(getId()));
                    }
                    newData.add(item);
                });
            }
            else if("ChartRadar".equals(chartType)){
                // All rows collapse into a single item. For example, with id A the rows
                // [{A:3},{A:null}] give {name: label, value:[3,0]}.
                Map<String, Object> item = new HashMap<>();
                item.put("name", getLabel());
                List<Object> value = new ArrayList<>();
                data.forEach(d -> {
                    if(d.get(getId()) == null){
                        value.add(0);
                    }
                    else{
                        value.add(d.get(getId()));
                    }
                });
                item.put("value", value);
                newData.add(item);
            }
            else if("ChartGauge".equals(chartType)){
                Map<String, Object> item = new HashMap<>();
                item.put("name", getLabel());
                // Only the first row is read, and its value is passed through even when it is
                // null.
                item.put("value", data.get(0).get(getId()));
                newData.add(item);
            }
            else{
                // One value per row, in row order. For example, values 5, null and 7 give [5,0,7].
                data.forEach(d -> {
                    if(d.get(getId()) == null){
                        newData.add(0);
                    }
                    else{
                        newData.add(d.get(getId()));
                    }
                });
            }
            // Replaces any configured data with the newly built list.
            setData(newData);
        }
    }

}
