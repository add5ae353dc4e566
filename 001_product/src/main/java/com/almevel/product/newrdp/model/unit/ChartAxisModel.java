/*
 * Describes one chart axis. It keeps settings that map to Echarts axis options, plus a data list
 * that render rebuilds from query rows. render branches on the chart type that ChartModel.render
 * stores under "CHARTTYPE" in the shared result map, so that entry must be written before the axis
 * is rendered. For radar charts each row becomes an indicator map with a name and an optional max.
 * Gauge charts get an empty list. Every other type gets one string label per row.
 */
package com.almevel.product.newrdp.model.unit;

import com.almevel.common.util.StringUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图表轴
 */
@Schema(title="图表轴")
public class ChartAxisModel extends UnitModel{

    /**
     * Name of the row column that render reads, giving either the labels or the radar indicator
     * names.
     */
    @Schema(title="轴数据来源主键")
    private String id;
    /**
     * Not used by this class. ChartModel's no-argument render overwrites it for each y axis with
     * that axis's list position.
     */
    @Schema(title="轴所在的grid的索引，对应 Echarts.Axis.gridIndex 配置")
    private int gridIndex;
    @Schema(title="轴类型，对应 Echarts.Axis.type 配置")
    private String axisType;
    @Schema(title="轴名称显示位置，对应 Echarts.Axis.nameLocation 配置")
    private String nameLocation;
    @Schema(title="轴偏移量，对应 Echarts.Axis.offset 配置")
    private int offset;
    @Schema(title="轴偏位置，对应 Echarts.Axis.position 配置")
    private String position;
    /**
     * Names a row column that holds the maximum. It is not itself a number.
     */
    @Schema(title="数据项最大值来源，用于雷达图")
    private String max;
    @Schema(title="分区颜色，用于仪表盘")
    private String color;
    /**
     * Replaced by render whenever the rows are non-empty.
     */
    @Schema(title="轴标签，','分割，对应 Echarts.Axis.data 配置")
    private List<Object> data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getGridIndex() {
        return gridIndex;
    }

    public void setGridIndex(int gridIndex) {
        this.gridIndex = gridIndex;
    }

    public String getAxisType() {
        return axisType;
    }

    public void setAxisType(String axisType) {
        this.axisType = axisType;
    }

    public String getNameLocation() {
        return nameLocation;
    }

    public void setNameLocation(String nameLocation) {
        this.nameLocation = nameLocation;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

    @Override
    public String xmlTagName() {
        return "axis";
    }

    @Override
    public void render(List<Map<String, Object>> data, Map<String, Object> result, String pk, Map<String, Object> params) {
        if(data != null && data.size() > 0){
            // If the key is missing, String.valueOf returns "null", which matches no named type
            // and falls through to the plain-label branch.
            String chartType = String.valueOf(result.get("CHARTTYPE"));
            List<Object> newData = new ArrayList<>();
            // Each row becomes one indicator. For example, with id NAME and max TOP, the row
            // {NAME:'Speed', TOP:100} gives {name:'Speed', max:100.0}.
            if("ChartRadar".equals(chartType)){
                data.forEach(d -> {
                    Map<String, Object> item = new HashMap<>();
                    item.put("name", d.get(getId()));
                    if(StringUtil.isNotEmpty(getMax()) && d.get(getMax()) != null) {
                        // The value is parsed through its string form, so a non-numeric cell
                        // throws NumberFormatException. A missing or null max column only leaves
                        // out the key.
                        item.put("max", Double.valueOf(String.valueOf(d.get(getMax()))));
                    }
                    newData.add(item);
                });
            }
            else if("ChartGauge".equals(chartType)){
                //仪表盘不使用轴标签
            }
            else{
                // A null cell becomes the string "null" and is not skipped, so the labels stay
                // one-to-one with the rows.
                data.forEach(d -> newData.add(String.valueOf(d.get(getId()))));
            }
            // This also runs for gauge charts, so their axis data becomes an empty list and no
            // configured labels are kept.
            setData(newData);
        }
    }

}
