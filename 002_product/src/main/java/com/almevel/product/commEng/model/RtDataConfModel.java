/*
 * A serializable bean of string fields that describe how one data item is checked and handled: its
 * length, dictionary, non-empty flag, data-type rule code, length check, handling-method code,
 * execution condition and item value. Each getter and setter passes its value through with no
 * validation or conversion, and the Swagger @Schema titles only document the fields in the API
 * schema. RtTradeDataConfModel extends this class with per-trade fields.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

public class RtDataConfModel implements Serializable {

    /**
     * Kept fixed so that serialized instances can still be read after compatible edits; fields
     * added later come back null when older data is read.
     */
    private static final long serialVersionUID = 9015321712056430452L;
    /*标准接口数据模型*/

    @Schema(title = "长度")
    private String dataSize; //长度

    /**
     * Code and display name sit in separate fields (dict/dictName, dataChkcode/dataChkcodeName,
     * dealMethCode/dealMethCodeName), and nothing in this class keeps each pair consistent.
     */
    @Schema(title = "字典项")
    private String dict;

    @Schema(title = "字典项")
    private String dictName;

    /**
     * Held as a String rather than a boolean, so this class enforces no encoding of the flag;
     * isLength below works the same way.
     */
    @Schema(title = "是否非空")
    private String isEmpty; //是否非空

    @Schema(title = "数据类型规则编码")
    private String dataChkcode; //数据类型规则编码

    @Schema(title = "数据类型规则编码")
    private String dataChkcodeName; //数据类型规则名称

    @Schema(title = "长度校验")
    private String isLength; //长度校验

    @Schema(title = "处理方法编号")
    private String dealMethCode;//处理方法编号

    @Schema(title = "处理方法编号")
    private String dealMethCodeName;

    @Schema(title = "执行条件")
    private String exeCondition;

    @Schema(title = "信息项值")
    private String infoItemValue;

    public String getInfoItemValue() {
        return infoItemValue;
    }

    public void setInfoItemValue(String infoItemValue) {
        this.infoItemValue = infoItemValue;
    }

    public String getExeCondition() {
        return exeCondition;
    }

    public void setExeCondition(String exeCondition) {
        this.exeCondition = exeCondition;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDataChkcodeName() {
        return dataChkcodeName;
    }

    public void setDataChkcodeName(String dataChkcodeName) {
        this.dataChkcodeName = dataChkcodeName;
    }

    public String getDealMethCodeName() {
        return dealMethCodeName;
    }

    public void setDealMethCodeName(String dealMethCodeName) {
        this.dealMethCodeName = dealMethCodeName;
    }

    public String getDataSize() {
        return dataSize;
    }

    public void setDataSize(String dataSize) {
        this.dataSize = dataSize;
    }

    public String getDict() {
        return dict;
    }

    public void setDict(String dict) {
        this.dict = dict;
    }

    public String getIsEmpty() {
        return isEmpty;
    }

    public void setIsEmpty(String isEmpty) {
        this.isEmpty = isEmpty;
    }

    public String getDataChkcode() {
        return dataChkcode;
    }

    public void setDataChkcode(String dataChkcode) {
        this.dataChkcode = dataChkcode;
    }

    public String getIsLength() {
        return isLength;
    }

    public void setIsLength(String isLength) {
        this.isLength = isLength;
    }

    public String getDealMethCode() {
        return dealMethCode;
    }

    public void setDealMethCode(String dealMethCode) {
        this.dealMethCode = dealMethCode;
    }

}
