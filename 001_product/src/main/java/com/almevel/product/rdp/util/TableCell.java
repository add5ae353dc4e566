/*
 * Holds one table cell's value, its row and column spans and a data type string. setValue turns a
 * java.sql.Date into a java.util.Date with the same millisecond time.
 */
package com.almevel.product.rdp.util;

/**
 * 最基本的单元格对象
 *
 *
 */
public class TableCell {
    /**
     * 单元格内容
     */
    private Object value;
    /**
     * 列合并 n列
     */
    private int colspan;
    /**
     * 行合并
     */
    private int rowspan;

    /**
     * 数据类型，默认为 "1"
     */
    private String datatype = "1";

    /**
     * Takes rowspan before colspan. It goes through setValue, so a java.sql.Date is converted,
     * whereas the one-argument constructor assigns the value directly and keeps it.
     */
    public TableCell(Object value, int rowspan, int colspan) {
        this.setValue(value);
        this.colspan = colspan;
        this.rowspan = rowspan;
    }

    public TableCell(Object value) {
        this.value = value;
        this.colspan = 1;
        this.rowspan = 1;
    }

    /**
     * Both spans stay 0 here, unlike the 1 set by the one-argument constructor.
     */
    public TableCell() {
    }

    @Override
    public String toString() {
        if (value == null) {
            // An empty cell returns null, not the string "null".
            return null;
        }
        return value.toString();
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        if (value instanceof java.sql.Date) {
            value = new java.util.Date(((java.sql.Date) value).getTime());
        }
        this.value = value;
    }

    public int getColspan() {
        return colspan;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public int getRowspan() {
        return rowspan;
    }

    public void setRowspan(int rowspan) {
        this.rowspan = rowspan;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }
}
