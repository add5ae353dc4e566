/*
 * Carries the four inputs of a function parse call: function code, state, query conditions and
 * edit type. Each is a String that starts as null and is stored and returned unchanged.
 */
package com.almevel.product.rdp.model.anal.dto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "功能解析方法调用参数")
public class AnalResquestParam {

    /**
     * 功能编号
     */
    @Schema(title = "功能编号")
    private String prodCode;

    /**
     * 状态
     */
    @Schema(title = "状态")
    private String state;

    /**
     * 查询参数
     */
    @Schema(title = "查询参数")
    private String queryCond;

    /**
     * 编辑类型
     */
    @Schema(title = "编辑类型")
    private String editType;

    public String getProdCode() {
        return prodCode;
    }

    public void setProdCode(String prodCode) {
        this.prodCode = prodCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The query text is not parsed here, so an empty or malformed value passes through unchanged.
     */
    public String getQueryCond() {
        return queryCond;
    }

    public void setQueryCond(String queryCond) {
        this.queryCond = queryCond;
    }

    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }
}
