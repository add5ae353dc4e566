/*
 * Configures one table column. copy builds a plain "Column" that takes a new id and header but
 * keeps this column's display settings. When headName is set, render replaces the column with a
 * chain of generated header columns. Each comma-separated name becomes a wrapper with exactly one
 * child, outermost first, and the innermost wrapper's child is this column. With no headName,
 * render returns the column unchanged.
 */
package com.almevel.product.newrdp.model.unit;

import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.StringUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

/**
 * 表格列
 */
@Schema(title="表格列")
public class ColumnModel extends UnitModel{

    /**
     * Column key. copy takes a new value from the caller and does not reuse this one.
     */
    @Schema(title="唯一标识")
    private String id;
    @Schema(title="数据展示类型")
    private String dataType;
    @Schema(title="数据展示格式化")
    private String dataFormat;
    @Schema(title="小数位数")
    private int precision;
    @Schema(title="列宽")
    private int width;
    /**
     * Comma-separated parent header labels, outermost first. A non-empty value makes render wrap
     * this column.
     */
    @Schema(title="上层表头")
    private String headName;
    @Schema(title="参数范围")
    private String clickParam;
    @Schema(title="固定位置")
    private String fixedType;
    /**
     * Copied by copy but not used by any logic in this class.
     */
    @Schema(title="相同行合并")
    private boolean rowMerge;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getHeadName() {
        return headName;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public String getClickParam() {
        return clickParam;
    }

    public void setClickParam(String clickParam) {
        this.clickParam = clickParam;
    }

    public String getFixedType() {
        return fixedType;
    }

    public void setFixedType(String fixedType) {
        this.fixedType = fixedType;
    }

    public boolean isRowMerge() {
        return rowMerge;
    }

    public void setRowMerge(boolean rowMerge) {
        this.rowMerge = rowMerge;
    }

    @Override
    public String xmlTagName() {
        return "column";
    }

    /**
     * 创建新Column列
     */
    public ColumnModel copy(String id, String headName){
        // Always builds a base ColumnModel with type "Column", even when called on a subclass such
        // as a hidden or operate column. pk and childs are not set.
        ColumnModel columnModel = new ColumnModel();
        columnModel.setId(id);
        columnModel.setHeadName(headName);
        // The label is taken from this column, while id and headName come from the arguments.
        columnModel.setLabel(this.getLabel());
        columnModel.setType("Column");
        columnModel.setClickParam(this.getClickParam());
        columnModel.setDataFormat(this.getDataFormat());
        columnModel.setDataType(this.getDataType());
        columnModel.setPrecision(this.getPrecision());
        columnModel.setWidth(this.getWidth());
        columnModel.setFixedType(this.getFixedType());
        columnModel.setRowMerge(this.isRowMerge());
        return columnModel;
    }

    /**
     * Builds the wrapper for names[index], whose single child is the wrapper for the next name, or
     * this column after the last name. For example, "Sales,Q1" gives Sales → Q1 → this column.
     */
    private UnitModel handleMultilevel(String[] names, int index){
        // Reached at index 0 when the header has no names, such as ",", which splits into an empty
        // array. In that case the column is returned unwrapped.
        if(index >= names.length){
            return this;
        }
        ColumnModel column = new ColumnModel();
        // The wrapper takes a freshly generated pk as its id, so wrapper ids differ from one
        // render to the next.
        column.setPk("Column_" + UUID(6));
        column.setId(column.getPk());
        column.setLabel(names[index]);
        column.setType("Column");
        // Wrappers copy the leaf's fixed position so the header and the column are pinned
        // together.
        column.setFixedType(this.getFixedType());
        if(index < names.length){
            List<Object> childs = new AutoArrayList(UnitModel.class);
            // Every name except the last recurses, so the depth equals the number of names.
            if(index < names.length - 1){
                childs.add(handleMultilevel(names, index + 1));
            }
            else{
                childs.add(this);
            }
            column.setChilds(childs);
        }
        return column;
    }

    @Override
    public UnitModel render(Map<String, Object> query, ActiveUser user) {
        if(StringUtil.isNotEmpty(this.getHeadName())){
            return handleMultilevel(this.getHeadName().split(","), 0);
        }
        return this;
    }
}
