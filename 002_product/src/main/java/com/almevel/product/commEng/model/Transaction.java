/*
 * A serializable holder for a trade's message body configuration. The receive side is kept twice,
 * as TradeBody values and as RtTradeDataConfModel rows, each in a map keyed by String. The send
 * side is an ordered list of TradeBody values. No field has an initializer, so each getter returns
 * null until its setter is called.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Schema(title = "交易对象")
public class Transaction implements Serializable {

    /**
     * Serializing an instance also needs the map and list objects passed in to be serializable;
     * both value types, TradeBody and RtTradeDataConfModel, implement Serializable.
     */
    private static final long serialVersionUID = 5982356990952323864L;

    @Schema(title = "交易信息报文体数据配置(接收)")
    private Map<String, TradeBody> tradeCommConfReceiveMap;

    @Schema(title = "交易信息报文体数据配置JSON(接收)")
    private Map<String, RtTradeDataConfModel> tradeCommConfReceiveJsonMap;

    @Schema(title = "交易信息报文体数据配置(发送)")
    private List<TradeBody> tradeCommConfSendList;

    @Schema(title = "交易类型 0、发送 1、接收")
    private String tradeType;


    public Map<String, RtTradeDataConfModel> getTradeCommConfReceiveJsonMap() {
        return tradeCommConfReceiveJsonMap;
    }

    public void setTradeCommConfReceiveJsonMap(Map<String, RtTradeDataConfModel> tradeCommConfReceiveJsonMap) {
        this.tradeCommConfReceiveJsonMap = tradeCommConfReceiveJsonMap;
    }

    public Map<String, TradeBody> getTradeCommConfReceiveMap() {
        return tradeCommConfReceiveMap;
    }

    public void setTradeCommConfReceiveMap(Map<String, TradeBody> tradeCommConfReceiveMap) {
        this.tradeCommConfReceiveMap = tradeCommConfReceiveMap;
    }


    public List<TradeBody> getTradeCommConfSendList() {
        return tradeCommConfSendList;
    }


    public void setTradeCommConfSendList(List<TradeBody> tradeCommConfSendList) {
        this.tradeCommConfSendList = tradeCommConfSendList;
    }


    public String getTradeType() {
        return tradeType;
    }


    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }


}
