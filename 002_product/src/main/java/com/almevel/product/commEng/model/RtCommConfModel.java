/*
 * Holds the settings of one communication channel as a mutable bean. They cover the connection
 * target (address, port, encoding, write timeout and concurrency), message framing (header length
 * and length conversion), encryption, signing and check settings, compression options and MQ queue
 * settings, plus display names that go with some coded values. It extends ProductDefineModel, so
 * it also carries whatever that class defines. Every field is private with a plain getter and
 * setter, none validates or converts its value, and all start as null because no constructor or
 * initializer sets them.
 */
package com.almevel.product.commEng.model;

import com.almevel.product.prodBase.model.ProductDefineModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "通讯配置信息")
public class RtCommConfModel extends ProductDefineModel {
    /**
     * With a fixed serialVersionUID, Java serialization treats recompiled versions of the class as
     * compatible as long as this number stays the same. Changing it makes streams written earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = 7627126520178929524L;
    /**
     * 通讯代号
     */
    @Schema(title = "通讯代号")
    private String commCode;
    /**
     * 通讯名称
     */
    @Schema(title = "通讯名称")
    private String commName;
    /**
     * 通讯类型 0.soap 1.socket 2.……
     */
    @Schema(title = "通讯类型  0.soap  1.socket 2.……")
    private String commType;
    /**
     * 对方系统地址
     */
    @Schema(title = "对方系统地址")
    private String itSystemAddr;
    /**
     * 端口号
     */
    @Schema(title = "端口号")
    private String port;
    /**
     * 编码方式
     */
    @Schema(title = "编码方式")
    private String encodingType;
    /**
     * 超时时间（写）
     */
    @Schema(title = "超时时间（写）")
    private Integer timeOut;
    /**
     * 并发数量
     */
    @Schema(title = "并发数量")
    private String concurrency;


    /*
     * 版本
     */
    @Schema(title = "版本")
    private Integer rtversion;

    /**
     * 编辑类型
     */
    @Schema(title = "编辑类型")
    private String editType;

    /**
     * 通讯类型name
     */
    @Schema(title = "通讯类型名称，字典commEng_commtype")
    private String commTypeName;

    /**
     * 报文头长度 字节数
     */
    @Schema(title = "报文头长度字节数")
    private Integer commLengthHead;

    /**
     * 长度转换方式
     */
    @Schema(title = "长度转换方式")
    private String lengthTransform;


    private String type;


    /**
     * 加密代码
     */
    @Schema(title = "加密代码")
    private String encryptCode;

    /**
     * 签名代码
     */
    @Schema(title = "签名代码")
    private String signatureCode;

    /**
     * 加密方式
     */
    @Schema(title = "加密方式")
    private String encryptWay;

    /**
     * 加密方式名称
     */
    @Schema(title = "加密方式名称")
    private String encryptWayName;

    /**
     * 密钥
     */
    @Schema(title = "密钥")
    private String secretKey;


    /**
     * 校验方式
     */
    @Schema(title = "校验方式")
    private String checkType;

    /**
     * 校验方式名称
     */
    @Schema(title = "校验方式名称")
    private String checkTypeName;


    /**
     * 报文压缩
     */
    @Schema(title = "报文是否压缩")
    private String wonzip;
    /**
     * 报文格式
     */
    @Schema(title = "报文格式")
    private String zipformat;
    /**
     * 报文范围
     */
    @Schema(title = "报文范围")
    private String zipscope;
    /**
     * 报文标签路径
     */
    @Schema(title = "报文标签路径")
    private String ziplabpath;


    /*------------------MQ接口属性------------------*/

    /**
     * 队列管理器
     */
    @Schema(title = "队列管理器")
    private String qmanager;

    /**
     * 服务器连接通道
     */
    @Schema(title = "服务器连接通道")
    private String channel;

    /**
     * 发送队列
     */
    @Schema(title = "发送队列")
    private String sendqueue;

    /**
     * 接收队列
     */
    @Schema(title = "接收队列")
    private String recvqueue;


    /**
     * This getter appears above the isAscii field, which is allowed because Java resolves field
     * references regardless of declaration order. It returns the field's current value, which is
     * null until it is set.
     */
    public String getIsAscii() {
        return isAscii;
    }

    public void setIsAscii(String isAscii) {
        this.isAscii = isAscii;
    }

    /**
     * The title marks this as the flag for escaping Chinese text to ASCII when sending. It is a
     * String, so callers compare codes rather than booleans.
     */
    @Schema(title = "发送中文是否转义ASCII码")
    private String isAscii;



    public String getCheckTypeName() {
        return checkTypeName;
    }

    public void setCheckTypeName(String checkTypeName) {
        this.checkTypeName = checkTypeName;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getEncryptCode() {
        return encryptCode;
    }

    public void setEncryptCode(String encryptCode) {
        this.encryptCode = encryptCode;
    }

    public String getSignatureCode() {
        return signatureCode;
    }

    public void setSignatureCode(String signatureCode) {
        this.signatureCode = signatureCode;
    }

    public String getEncryptWay() {
        return encryptWay;
    }

    public void setEncryptWay(String encryptWay) {
        this.encryptWay = encryptWay;
    }

    public String getEncryptWayName() {
        return encryptWayName;
    }

    public void setEncryptWayName(String encryptWayName) {
        this.encryptWayName = encryptWayName;
    }

    /**
     * The key is returned exactly as stored; this bean applies no masking or transformation to it.
     */
    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The header length in bytes is an Integer that stays null until set, so unboxing it in
     * arithmetic before it is set throws NullPointerException.
     */
    public Integer getCommLengthHead() {
        return commLengthHead;
    }

    public void setCommLengthHead(Integer commLengthHead) {
        this.commLengthHead = commLengthHead;
    }

    public String getLengthTransform() {
        return lengthTransform;
    }

    public void setLengthTransform(String lengthTransform) {
        this.lengthTransform = lengthTransform;
    }

    public String getCommTypeName() {
        return commTypeName;
    }

    public void setCommTypeName(String commTypeName) {
        this.commTypeName = commTypeName;
    }

    /**
     * The compression flag is a String code. The format, scope and label path fields beside it are
     * independent Strings, and nothing checks that they are set together.
     */
    public String getWonzip() {
        return wonzip;
    }

    public void setWonzip(String wonzip) {
        this.wonzip = wonzip;
    }

    public String getZipformat() {
        return zipformat;
    }

    public void setZipformat(String zipformat) {
        this.zipformat = zipformat;
    }

    public String getZipscope() {
        return zipscope;
    }

    public void setZipscope(String zipscope) {
        this.zipscope = zipscope;
    }

    public String getZiplabpath() {
        return ziplabpath;
    }

    public void setZiplabpath(String ziplabpath) {
        this.ziplabpath = ziplabpath;
    }

    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }

    /**
     * The port is held as a String, not a number, so code that opens a connection must parse it,
     * and a non-numeric value is not rejected here.
     */
    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getEncodingType() {
        return encodingType;
    }

    public void setEncodingType(String encodingType) {
        this.encodingType = encodingType;
    }

    /**
     * The write timeout is an Integer with no unit conversion and no default. A null value unboxed
     * to int throws NullPointerException.
     */
    public Integer getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Concurrency is stored as a String even though it is a count, so whoever uses it must parse
     * it and handle a null or non-numeric value.
     */
    public String getConcurrency() {
        return concurrency;
    }

    public void setConcurrency(String concurrency) {
        this.concurrency = concurrency;
    }

    public String getCommCode() {
        return commCode;
    }

    public void setCommCode(String commCode) {
        this.commCode = commCode;
    }

    public String getCommName() {
        return commName;
    }

    public void setCommName(String commName) {
        this.commName = commName;
    }

    /**
     * commType holds a code (the field comment gives 0 for soap and 1 for socket), while
     * commTypeName holds a display name from the commEng_commtype dictionary. The two are set
     * separately, so nothing keeps them in step.
     */
    public String getCommType() {
        return commType;
    }

    public void setCommType(String commType) {
        this.commType = commType;
    }

    public String getItSystemAddr() {
        return itSystemAddr;
    }

    public void setItSystemAddr(String itSystemAddr) {
        this.itSystemAddr = itSystemAddr;
    }

    /*------------------MQ接口属性------------------*/

    public String getQmanager() {
        // The queue manager, channel, send queue and receive queue are plain Strings kept apart
        // from the address and port fields, and this bean does not link them to commType.
        return qmanager;
    }

    public void setQmanager(String qmanager) {
        this.qmanager = qmanager;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSendqueue() {
        return sendqueue;
    }

    public void setSendqueue(String sendqueue) {
        this.sendqueue = sendqueue;
    }

    public String getRecvqueue() {
        return recvqueue;
    }

    public void setRecvqueue(String recvqueue) {
        this.recvqueue = recvqueue;
    }

    /**
     * The version is an Integer that this class never increments or compares; it only stores what
     * is set.
     */
    public Integer getRtversion() {
        return rtversion;
    }

    public void setRtversion(Integer rtversion) {
        this.rtversion = rtversion;
    }
}
