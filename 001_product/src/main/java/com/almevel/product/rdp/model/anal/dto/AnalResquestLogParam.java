/*
 * Carries the inputs of a logic-run call: which logic and function to use, the JSON query
 * conditions, optional backend sort fields and directions, a result key, a result-area string, a
 * call type, a unit primary key, and state and other-parameter text. All fields are Strings that
 * start as null and have plain getters and setters, so the object can be filled and read field by
 * field in any order.
 */
package com.almevel.product.rdp.model.anal.dto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "逻辑解析方法调用参数")
public class AnalResquestLogParam {

    @Schema(title = "逻辑编号")
    private String logicCode;

    @Schema(title = "执行参数json字符串")
    private String queryCond;

    /**
     * Several fields may be listed, such as "name,code", while order carries the directions, such
     * as "ASC,DESC"; this class does not check that the two lists have the same count.
     */
    @Schema(title = "后端排序字段，逗号分隔")
    private String sort;

    @Schema(title = "后端排序顺序ASC/DESC，逗号分隔")
    private String order;

    @Schema(title = "其它参数")
    private String otherParam;

    @Schema(title = "逻辑类型")
    private String logicType;

    @Schema(title = "状态")
    private String state;

    /**
     * A single key held as text, unlike the list of result keys in the page model.
     */
    @Schema(title = "当前要返回的结果集")
    private String resultKey;

    @Schema(title = "刷新结果区")
    private String rstAreaStr;

    @Schema(title = "逻辑调用方式")
    private String callType;


    @Schema(title = "功能编号")
    private String prodCode;

    /**
     * Held as text, so numeric and compound keys both arrive as strings.
     */
    @Schema(title = "数据处理的单元主键")
    private String pk;

    public String getLogicCode() {
        return logicCode;
    }

    public void setLogicCode(String logicCode) {
        this.logicCode = logicCode;
    }

    public String getQueryCond() {
        return queryCond;
    }

    public void setQueryCond(String queryCond) {
        this.queryCond = queryCond;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOtherParam() {
        return otherParam;
    }

    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getResultKey() {
        return resultKey;
    }

    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }

    public String getRstAreaStr() {
        return rstAreaStr;
    }

    public void setRstAreaStr(String rstAreaStr) {
        this.rstAreaStr = rstAreaStr;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getProdCode() {
        return prodCode;
    }

    public void setProdCode(String prodCode) {
        this.prodCode = prodCode;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }
}
