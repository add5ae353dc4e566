/*
 * Carries the four text inputs of a dictionary lookup call: a type, a dictionary key, a query
 * parameter string and a state. All start as null and are stored exactly as set, with no checks.
 */
package com.almevel.product.rdp.model.anal.dto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "字典查询方法调用参数")
public class AnalResquestDictParam {
    /**
     * 地点类型
     */
    @Schema(title = "地点类型")
    private String dictType;

    /**
     * 字典编号
     */
    @Schema(title = "字典编号")
    private String dictKey;

    /**
     * 字典查询参数
     */
    @Schema(title = "字典查询参数")
    private String dictParam;

    /**
     * 状态
     */
    @Schema(title = "状态")
    private String state;

    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }

    public String getDictKey() {
        return dictKey;
    }

    public void setDictKey(String dictKey) {
        this.dictKey = dictKey;
    }

    /**
     * Returns the parameter text as received; this class does not parse or split it.
     */
    public String getDictParam() {
        return dictParam;
    }

    public void setDictParam(String dictParam) {
        this.dictParam = dictParam;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
