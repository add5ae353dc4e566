/*
 * A row of a trade's data interface configuration. It inherits the checking and handling fields of
 * RtDataConfModel and adds the trade code, send or receive direction, internal and external
 * parameter codes, type, version, sort order and test values. The class nests itself through
 * sendDataList and receiveDataList, so one instance can carry a trade's send and receive rows as
 * child lists. TradeInfo and TradeInfoForm hold lists of these rows, and Transaction maps String
 * keys to them.
 */
package com.almevel.product.commEng.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

@Schema(title = "交易码")
public class RtTradeDataConfModel extends RtDataConfModel {
    /**
     * A separate serialization id from the parent's; the fields of both classes are written when
     * an instance is serialized.
     */
    private static final long serialVersionUID = -7607408700767244747L;
    @Schema(title = "代号")
    private String tradeCode;


    @Schema(title = "0-发送 1-接收")
    private String messageType;


    /**
     * The formats given in this title and in paramType's, such as XX/YYY for a list code or
     * List/Integer for a list type, are only documented here; the setters accept any string.
     */
    @Schema(title = "内部程序处理使用的代码 单值：XX  List：XX/YYY")
    private String paramCode;

    @Schema(title = "变量名称")
    private String paramName;

    @Schema(title = "变量类型 单值：String，Integer，Double List:List/String,List/Integer,List/Double")
    private String paramType;

    @Schema(title = "对外代码 规范同变量代码，这是用于对外报送的代码")
    private String outCode;

    @Schema(title = "测试参数值")
    private String getParam;

    /**
     * Like the list setters below, setParams stores the caller's list reference as given, so later
     * changes to that list show through this object.
     */
    @Schema(title = "测试功能专用")
    private List<Map<String, Object>> params;

    @Schema(title = "版本管理的版本号")
    private Integer rtversion;

    @Schema(title = "序号")
    private Integer sortid;

    @Schema(title = "发送信息交易数据接口配置")
    private List<RtTradeDataConfModel> sendDataList;
    @Schema(title = "接收信息交易数据接口配置")
    private List<RtTradeDataConfModel> receiveDataList;
    @Schema(title = "导入模板编号")
    private String mtype;

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    /**
     * The arguments come in a different order from the assignments: getParam is the third argument
     * but is set after outCode. rtversion, sortid, params, mtype and every inherited field stay
     * null.
     */
    public RtTradeDataConfModel(String tradeCode, String messageType, String getParam, String paramCode, String paramName, String paramType, String outCode,
                                List<RtTradeDataConfModel> sendDataList, List<RtTradeDataConfModel> receiveDataList) {

        this.tradeCode = tradeCode;
        this.messageType = messageType;
        this.paramCode = paramCode;
        this.paramName = paramName;
        this.paramType = paramType;
        this.outCode = outCode;
        this.getParam = getParam;
        this.sendDataList = sendDataList;
        this.receiveDataList = receiveDataList;

    }

    /**
     * Needed because declaring the constructor above removes Java's implicit no-argument one.
     * TradeInfo calls new RtTradeDataConfModel() both for its tdc field and when padding its
     * lists.
     */
    public RtTradeDataConfModel() {
    }

    public Integer getSortid() {
        return sortid;
    }

    public void setSortid(Integer sortid) {
        this.sortid = sortid;
    }

    public List<Map<String, Object>> getParams() {
        return params;
    }

    public void setParams(List<Map<String, Object>> params) {
        this.params = params;
    }

    public List<RtTradeDataConfModel> getSendDataList() {
        return sendDataList;
    }

    public void setSendDataList(List<RtTradeDataConfModel> sendDataList) {
        this.sendDataList = sendDataList;
    }

    public List<RtTradeDataConfModel> getReceiveDataList() {
        return receiveDataList;
    }

    public void setReceiveDataList(List<RtTradeDataConfModel> receiveDataList) {
        this.receiveDataList = receiveDataList;
    }


    public String getGetParam() {
        return getParam;
    }

    public void setGetParam(String getParam) {
        this.getParam = getParam;
    }


    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }


    public String getOutCode() {
        return outCode;
    }

    public void setOutCode(String outCode) {
        this.outCode = outCode;
    }


    public String getParamCode() {
        return paramCode;
    }

    public void setParamCode(String paramCode) {
        this.paramCode = paramCode;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public Integer getRtversion() {
        return rtversion;
    }

    public void setRtversion(Integer rtversion) {
        this.rtversion = rtversion;
    }
}
