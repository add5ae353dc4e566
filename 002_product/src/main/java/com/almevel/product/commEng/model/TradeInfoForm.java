/*
 * Holds a trade's send and receive data rows, its base settings and an edit type, and every field
 * except editType starts non-null. Unlike in TradeInfo, the lists here are plain ArrayLists, so
 * reading an index past the end throws IndexOutOfBoundsException instead of adding rows.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

@Schema(title = "交易配置信息")
public class TradeInfoForm {

    @Schema(title = "发送信息交易数据接口配置")
    private List<RtTradeDataConfModel> sendList = new ArrayList<RtTradeDataConfModel>();
    @Schema(title = "接收信息交易数据接口配置")
    private List<RtTradeDataConfModel> receiveList = new ArrayList<RtTradeDataConfModel>();
    private RtTradeBaseConfModel tbc = new RtTradeBaseConfModel();

    /**
     * Separate from the editType inside tbc; nothing here keeps the two in step.
     */
    @Schema(title = "编辑状态 create update display")
    private String editType;

    public List<RtTradeDataConfModel> getSendList() {
        return sendList;
    }

    public void setSendList(List<RtTradeDataConfModel> sendList) {
        this.sendList = sendList;
    }

    public List<RtTradeDataConfModel> getReceiveList() {
        return receiveList;
    }

    public void setReceiveList(List<RtTradeDataConfModel> receiveList) {
        this.receiveList = receiveList;
    }

    public RtTradeBaseConfModel getTbc() {
        return tbc;
    }

    public void setTbc(RtTradeBaseConfModel tbc) {
        this.tbc = tbc;
    }

    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }
}
