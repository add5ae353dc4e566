/*
 * Carries the fields shared by rule run records and the paging fields of BasePageModel. Every
 * string field here starts as an empty string, not null.
 */
package com.almevel.product.rfEngine.rfManage.model;

import com.almevel.common.base.BasePageModel;

/**
 * 规则运行记录的公共部分：解析流水号、结束时间、参数取值(JSON)和状态，带分页参数
 */
public class RfJobRuninfo extends BasePageModel {
    /**
     * Pins the serialization version so that it does not come from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These defaults mean the getters return "" until a setter is called, though a setter can
     * still store null.
     */
    private String instanceid = "";//解析流水号
    private String endtime = "";//结束时间
    private String paramvalue = "";//参数取值
    private String state = "";//状态

    public String getInstanceid() {
        return instanceid;
    }

    public void setInstanceid(String instanceid) {
        this.instanceid = instanceid;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getParamvalue() {
        return paramvalue;
    }

    public void setParamvalue(String paramvalue) {
        this.paramvalue = paramvalue;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
