/*
 * A bean for the basic settings of one trade, adding trade code, name, type, operator, version,
 * state and edit type to the fields inherited from ProductDefineModel. The getters and setters
 * pass values through unchanged. The allowed values named in the @Schema titles, such as 0 or 1
 * for tradeType and modify or latest for state, are not checked here.
 */
package com.almevel.product.commEng.model;

import com.almevel.product.prodBase.model.ProductDefineModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "交易配置基本信息")
public class RtTradeBaseConfModel extends ProductDefineModel {

    @Schema(title = "交易码")
    private String tradeCode;

    @Schema(title = "交易名称")
    private String tradeName;

    @Schema(title = "交易类型 0-主动发送交易  1-被动接收交易")
    private String tradeType;


    @Schema(title = "操作员名称")
    private String operatorid;

    /**
     * Integer rather than int, so an unset version stays null instead of reading as 0.
     */
    @Schema(title = "版本")
    private Integer rtversion;

    @Schema(title = "modify修改中、latest已发布")
    private String state;


    @Schema(title = "编辑类型")
    private String editType;

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperatorid() {
        return operatorid;
    }

    public void setOperatorid(String operatorid) {
        this.operatorid = operatorid;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }


    public Integer getRtversion() {
        return rtversion;
    }

    public void setRtversion(Integer rtversion) {
        this.rtversion = rtversion;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }
}
