/*
 * Holds the message templates for one communication code. These are templates for building the
 * outgoing message and its single-value and list header and body data, templates for reading a
 * received header and body, an error reply message, and two flags that decide whether empty tags
 * are kept. It extends BasePageModel, so it also carries that class's fields. Every field is a
 * String except rtversion, each has a plain getter and setter with no validation, and each starts
 * as null.
 */
package com.almevel.product.commEng.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * The Swagger titles document the fields for the API description only; none of them restricts a
 * value.
 */
@Schema(title = "通讯模板配置信息")
public class RtCommModelConfModel extends BasePageModel {

    /**
     * 通讯代码
     */
    @Schema(title = "通讯代码")
    private String commCode;

    /**
     * 生成报文的报文模板信息
     */
    @Schema(title = "生成报文的报文模板信息")
    private String messageModel;
    /**
     * 生成报文的报文头（单值）数据模板信息
     */
    @Schema(title = "生成报文的报文头（单值）数据模板信息")
    private String headDataModel;
    /**
     * 生成报文的报文头（集合）数据模板信息
     */
    @Schema(title = "生成报文的报文头（集合）数据模板信息")
    private String headListDataModel;
    /**
     * 生成报文的报文体单值数据模板信息
     */
    @Schema(title = "生成报文的报文体单值数据模板信息")
    private String bodySingleDataModel;
    /**
     * 生成报文的报文体列表数据模板信息
     */
    @Schema(title = "生成报文的报文体列表数据模板信息")
    private String bodyListDataModel;
    /**
     * 生成报文头是否允许空标签 1.值为1时 标签内可以无值 2.值为0时 标签内必须有值，如果没值，则无标签
     */
    @Schema(title = "生成报文头是否允许空标签 1.值为1时 标签内可以无值 2.值为0时 标签内必须有值，如果没值，则无标签")
    private String allowHeadNullLabel;
    /**
     * 生成报文体是否允许空标签 1.值为1时 标签内可以无值 2.值为0时 标签内必须有值，如果没值，则无标签
     */
    @Schema(title = "生成报文体是否允许空标签 1.值为1时 标签内可以无值 2.值为0时 标签内必须有值，如果没值，则无标签")
    private String allowBodyNullLabel;

    /**
     *
     * 接收报文的报文头数据模板信息
     */
    @Schema(title = "接收报文的报文头数据模板信息")
    private String receiveHeadDataModel;
    /**
     * 接收报文的报文体数据模板信息
     */
    @Schema(title = "接收报文的报文体数据模板信息")
    private String receiveBodyDataModel;

    /**
     * 出错时返回的报文
     */
    @Schema(title = "出错时返回的报文")
    private String errorMessage;

    /**
     * 版本
     */
    @Schema(title = "版本")
    private Integer rtversion;

    /**
     * The version is an Integer that stays null until set, and this class never increments or
     * compares it.
     */
    public Integer getRtversion() {
        return rtversion;
    }

    public void setRtversion(Integer rtversion) {
        this.rtversion = rtversion;
    }

    /**
     * The error message is kept as one String and returned as stored, with no template filling
     * done here.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The field comment gives this String flag two values: 1 keeps a body tag that has no value,
     * and 0 drops the tag when it has no value. Other values and null are neither rejected nor
     * mapped.
     */
    public String getAllowBodyNullLabel() {
        return allowBodyNullLabel;
    }

    public void setAllowBodyNullLabel(String allowBodyNullLabel) {
        this.allowBodyNullLabel = allowBodyNullLabel;
    }

    /**
     * The header flag follows the same 1 and 0 rule as the body flag. The two are set
     * independently, so header and body may handle empty tags differently.
     */
    public String getAllowHeadNullLabel() {
        return allowHeadNullLabel;
    }

    public void setAllowHeadNullLabel(String allowHeadNullLabel) {
        this.allowHeadNullLabel = allowHeadNullLabel;
    }

    public String getBodyListDataModel() {
        return bodyListDataModel;
    }

    public void setBodyListDataModel(String bodyListDataModel) {
        this.bodyListDataModel = bodyListDataModel;
    }

    public String getBodySingleDataModel() {
        return bodySingleDataModel;
    }

    public void setBodySingleDataModel(String bodySingleDataModel) {
        this.bodySingleDataModel = bodySingleDataModel;
    }

    public String getHeadDataModel() {
        return headDataModel;
    }

    public void setHeadDataModel(String headDataModel) {
        this.headDataModel = headDataModel;
    }

    /**
     * The whole-message template sits beside separate header and body templates, and nothing in
     * this class combines them or checks that they match.
     */
    public String getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(String messageModel) {
        this.messageModel = messageModel;
    }

    public String getReceiveBodyDataModel() {
        return receiveBodyDataModel;
    }

    public void setReceiveBodyDataModel(String receiveBodyDataModel) {
        this.receiveBodyDataModel = receiveBodyDataModel;
    }

    public String getReceiveHeadDataModel() {
        return receiveHeadDataModel;
    }

    public void setReceiveHeadDataModel(String receiveHeadDataModel) {
        this.receiveHeadDataModel = receiveHeadDataModel;
    }

    /**
     * The list header template is kept apart from the single-value header template in
     * headDataModel, so a change to one does not update the other.
     */
    public String getHeadListDataModel() {
        return headListDataModel;
    }

    public void setHeadListDataModel(String headListDataModel) {
        this.headListDataModel = headListDataModel;
    }

    public String getCommCode() {
        return commCode;
    }

    public void setCommCode(String commCode) {
        this.commCode = commCode;
    }

}
