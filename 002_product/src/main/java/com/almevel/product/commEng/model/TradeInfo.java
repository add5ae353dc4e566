/*
 * Bundles the full configuration of one trade: the protocol model, a data interface row, the
 * communication settings, the base trade settings and the send and receive row lists. Every field
 * starts as a new empty instance, so a getter returns null only after its setter has been given
 * null. The two lists use TradeDataConfList, so callers can read any row position and set fields
 * on it without sizing the list first.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

@Schema(title = "协议详细配置")
public class TradeInfo {

    private static final long serialVersionUID = 1L;

    @Schema(title = "SOAP协议配置信息")
    private RtCommModelConfModel scf = new RtCommModelConfModel();
    @Schema(title = "交易的数据接口配置")
    private RtTradeDataConfModel tdc = new RtTradeDataConfModel();
    @Schema(title = "通讯方式配置")
    private RtCommConfModel rccm = new RtCommConfModel();
    @Schema(title = "交易信息配置")
    private RtTradeBaseConfModel tbc = new RtTradeBaseConfModel();
    @Schema(title = "发送信息交易数据接口配置")
    private List<RtTradeDataConfModel> sendList = new TradeDataConfList();
    @Schema(title = "接收信息交易数据接口配置")
    private List<RtTradeDataConfModel> receiveList = new TradeDataConfList();

    // List that grows with empty entries when an index past its end is read
    private class TradeDataConfList extends ArrayList<RtTradeDataConfModel> {
        private static final long serialVersionUID = 1L;

        /**
         * Pads the list with new empty rows until the index exists: on an empty list, get(2) adds
         * three rows and returns the third. A negative index adds nothing, and super.get throws
         * IndexOutOfBoundsException. Even a plain read can grow the list.
         */
        @Override
        public RtTradeDataConfModel get(int index) {
            while (index >= size())
                add(new RtTradeDataConfModel());
            return super.get(index);
        }
    }

    public List<RtTradeDataConfModel> getSendList() {
        return sendList;
    }

    /**
     * Passing a different list drops the padding behaviour, so reading past the end then depends
     * on the list that was passed in.
     */
    public void setSendList(List<RtTradeDataConfModel> sendList) {
        this.sendList = sendList;
    }

    public List<RtTradeDataConfModel> getReceiveList() {
        return receiveList;
    }

    public void setReceiveList(List<RtTradeDataConfModel> receiveList) {
        this.receiveList = receiveList;
    }

    public RtTradeDataConfModel getTdc() {
        return tdc;
    }

    public void setTdc(RtTradeDataConfModel tdc) {
        this.tdc = tdc;
    }

    public RtCommModelConfModel getScf() {
        return scf;
    }

    public void setScf(RtCommModelConfModel scf) {
        this.scf = scf;
    }

    public RtCommConfModel getRccm() {
        return rccm;
    }

    public void setRccm(RtCommConfModel rccm) {
        this.rccm = rccm;
    }

    public RtTradeBaseConfModel getTbc() {
        return tbc;
    }

    public void setTbc(RtTradeBaseConfModel tbc) {
        this.tbc = tbc;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
