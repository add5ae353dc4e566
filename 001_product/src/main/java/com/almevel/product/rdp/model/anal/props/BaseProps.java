/*
 * Holds the placement, grid, title, query-handler and result settings shared by page components
 * such as charts, forms and tables; the button, chart, child-page and form-area props extend it
 * directly. Every field is protected, so subclasses can read it directly, and the public accessors
 * store and return values as given, with no validation or copying. Unless set, a component sits at
 * "0%" left and top, fills "100%" of width and height, and takes a 24-span slot at order 0 in grid
 * row "ROOT".
 */
package com.almevel.product.rdp.model.anal.props;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

/**
 * 模板基类
 *     如：柱状图、表单、表格
 */

public class BaseProps {
    //页面唯一标识
    protected String primaryKey;
    //组件 位置 为百分比 如： 50%
    protected String left = "0%";
    //组件 位置 为百分比 如： 50%
    protected String top = "0%";
    //组件 宽度 为百分比 如： 50%
    protected Object width = "100%";
    //组件 高度 为百分比 如： 50%
    protected String height = "100%";

    /**
     * gridRowSpan and gridSpan both default to 24 and the two orders default to 0; no setter
     * checks a range, so zero, negative or larger spans are stored as given.
     */
    @Schema(title = "所在栅格行")
    protected String gridRow = "ROOT";

    @Schema(title = "所在栅格行列数")
    protected int gridRowSpan = 24;

    @Schema(title = "所在栅格行排序")
    protected int gridRowOrder = 0;

    //所占栅格数
    protected int gridSpan = 24;
    //所占栅格位置
    protected int gridOrder = 0;
    //组件标题
    protected String title;

    //查询处理plugins
    protected Map<String,String> contentHandles;

    //查询结果索引
    protected String resultKey;
    //模板初始化时的初始数据
    protected Object data;

    //结果集返回类型
    protected String reaType;
    //自定义属性，如果模板属性不支持，可以存在 other属性里。达到模板扩展别的属性的支持。
    protected Map<String,Object> other;


    public String getResultKey() {
        return resultKey;
    }
    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }
    public Object getData() {
        return data;
    }
    public void setData(Object data) {
        this.data = data;
    }
    public String getReaType() {
        return reaType;
    }
    public void setReaType(String reaType) {
        this.reaType = reaType;
    }
    public String getPrimaryKey() {
        return primaryKey;
    }
    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
    public String getLeft() {
        return left;
    }
    public void setLeft(String left) {
        this.left = left;
    }
    public String getTop() {
        return top;
    }
    public void setTop(String top) {
        this.top = top;
    }
    /**
     * Width is typed Object, unlike left, top and height, so a caller may get a number or any
     * other value here and must not cast it to String; only the default is the string "100%".
     */
    public Object getWidth() {
        return width;
    }
    public void setWidth(Object width) {
        this.width = width;
    }
    public String getHeight() {
        return height;
    }
    public void setHeight(String height) {
        this.height = height;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, String> getContentHandles() {
        return contentHandles;
    }
    /**
     * The map is kept by reference, so a caller that later changes the map it passed in also
     * changes this component's handlers.
     */
    public void setContentHandles(Map<String, String> contentHandles) {
        this.contentHandles = contentHandles;
    }
    public int getGridSpan() {
        return gridSpan;
    }
    public void setGridSpan(int gridSpan) {
        this.gridSpan = gridSpan;
    }
    public int getGridOrder() {
        return gridOrder;
    }
    public void setGridOrder(int gridOrder) {
        this.gridOrder = gridOrder;
    }
    public String getGridRow() {
        return gridRow;
    }

    public void setGridRow(String gridRow) {
        this.gridRow = gridRow;
    }

    public int getGridRowSpan() {
        return gridRowSpan;
    }

    public void setGridRowSpan(int gridRowSpan) {
        this.gridRowSpan = gridRowSpan;
    }

    public int getGridRowOrder() {
        return gridRowOrder;
    }

    public void setGridRowOrder(int gridRowOrder) {
        this.gridRowOrder = gridRowOrder;
    }

    /**
     * Returns null until setOther is called; the returned map is the stored instance, so adding
     * entries to it extends this component directly.
     */
    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }
}
