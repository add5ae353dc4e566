/*
 * Describes one header parameter of a communication message. Through two lists of its own type, an
 * instance can also carry a whole set of send and receive header parameters, so it can serve as a
 * single row or as a container. It extends RtDataConfModel and adds the parameter's code, type,
 * external code, source, sort order and URL flag. The full constructor fills the core fields and
 * both lists, while the no-argument constructor leaves everything null for filling by setters. The
 * content list is marked @JsonIgnore, so Jackson skips that property when reading or writing JSON.
 */
package com.almevel.product.commEng.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

@Schema(title = "报文头数据配置 用于存储通讯个性信息")
public class RtCommHeadDataConfModel extends RtDataConfModel {

    /**
     * 代号
     */
    @Schema(title = "代号")
    private String commCode;

    /**
     * 报文类型 0-发送 1-接收
     */
    @Schema(title = "报文类型 0-发送 1-接收")
    private String messageType;

    /**
     * //变量代码 内部程序处理使用的代码 单值：XX List：XX/YY
     */
    @Schema(title = "变量代码 内部程序处理使用的代码 单值：XX List：XX/YY")
    private String paramCode;

    /**
     * //变量名称
     */
    @Schema(title = "变量名称")
    private String paramName;

    /**
     * //变量类型 单值：String，Integer，Double List:List/String,List/Integer,List/Double
     */
    @Schema(title = "变量类型 单值：String，Integer，Double List:List/String,List/Integer,List/Double")
    private String paramType;

    /**
     * //对外代码 规范同变量代码，这是用于对外报送的代码。
     */
    @Schema(title = "对外代码 规范同变量代码，这是用于对外报送的代码。")
    private String outCode;

    /**
     * //获取途径 0-传入参数 1-自动生成 2-定值
     */
    @Schema(title = "获取途径 0-传入参数 1-自动生成 2-定值")
    private String getType;

    /**
     * 新增easyUI combox对应显示字段
     */
    @Schema(title = "新增EasyUI combox对应显示字段")
    private String getTypeName;

    /**
     * //获取参数 对于获取途径为0（业务生成）的此处为空，对于获取途径为1（自动生成）的此处为生成方法名（带类路径），获取途径为2（定值）的此处为值
     */
    @Schema(title = "获取参数 对于获取途径为0（业务生成）的此处为空，对于获取途径为1（自动生成）的此处为生成方法名（带类路径），获取途径为2（定值）的此处为值")
    private String getParam;

    /*
    版本
     */
    @Schema(title = "版本")
    private Integer rtversion;
    /**
     * 序号
     */
    @Schema(title = "序号")
    private Integer sortid;
    /**
     * 是否添加至url 0-否、1-是
     */
    @Schema(title = "是否添加至url 0-否、1-是")
    private String addToUrl;

    /**
     * 新增easyUI combox对应显示字段
     */
    @Schema(title = "新增EasyUI combox对应显示字段")
    private String addToUrlName;

    /**
     * The constructor assigns ten scalar fields and both lists. getTypeName, addToUrlName,
     * rtversion, params and content are not assigned here and stay null. Most parameters are
     * Strings in a fixed order (getType before getParam, addToUrl after sortid), so swapping two
     * String arguments still compiles without error.
     */
    public RtCommHeadDataConfModel(String commCode, String messageType, String paramCode, String paramName, String paramType, String outCode, String getType, String getParam, Integer sortid, String addToUrl, List<RtCommHeadDataConfModel> sendHeadList, List<RtCommHeadDataConfModel> receiveHeadList) {
        this.commCode = commCode;
        this.messageType = messageType;
        this.paramCode = paramCode;
        this.paramName = paramName;
        this.paramType = paramType;
        this.outCode = outCode;
        this.getType = getType;
        // The field comment defines how getParam depends on getType: for 0 (passed in) it is
        // empty, for 1 (generated automatically) it names the generator method with its class
        // path, and for 2 (fixed) it is the value itself. The class does not enforce this pairing.
        this.getParam = getParam;
        this.sortid = sortid;
        this.addToUrl = addToUrl;
        // Both lists are stored by reference, not copied, so later changes to the caller's lists
        // show up in this object, and the reverse also holds.
        this.sendHeadList = sendHeadList;
        this.receiveHeadList = receiveHeadList;
    }

    public String getAddToUrlName() {
        return addToUrlName;
    }

    public void setAddToUrlName(String addToUrlName) {
        this.addToUrlName = addToUrlName;
    }

    /**
     * addToUrl is a 0 or 1 code given as a String. addToUrlName is a separate display field and is
     * not derived from it.
     */
    public String getAddToUrl() {
        return addToUrl;
    }

    public void setAddToUrl(String addToUrl) {
        this.addToUrl = addToUrl;
    }

    /**
     * The sort number is an Integer that stays null until set, so code that orders entries by it
     * must handle null.
     */
    public Integer getSortid() {
        return sortid;
    }

    public void setSortid(Integer sortid) {
        this.sortid = sortid;
    }

    /**
     * sendHeadList and receiveHeadList hold child entries of this same type. Children can hold
     * their own lists, so the type itself puts no limit on nesting depth.
     */
    @Schema(title = "发送信息交易数据接口配置")
    private List<RtCommHeadDataConfModel> sendHeadList;

    @Schema(title = "接收信息交易数据接口配置")
    private List<RtCommHeadDataConfModel> receiveHeadList;

    /**
     * Declaring the full constructor removes Java's implicit default constructor. This explicit
     * no-argument constructor keeps creation through setters possible, which is how Jackson builds
     * beans by default.
     */
    public RtCommHeadDataConfModel() {
    }

    public List<RtCommHeadDataConfModel> getSendHeadList() {
        return sendHeadList;
    }

    public void setSendHeadList(List<RtCommHeadDataConfModel> sendHeadList) {
        this.sendHeadList = sendHeadList;
    }

    public List<RtCommHeadDataConfModel> getReceiveHeadList() {
        return receiveHeadList;
    }

    public void setReceiveHeadList(List<RtCommHeadDataConfModel> receiveHeadList) {
        this.receiveHeadList = receiveHeadList;
    }

    public String getGetParam() {
        return getParam;
    }

    public void setGetParam(String getParam) {
        this.getParam = getParam;
    }

    public String getGetType() {
        return getType;
    }

    public void setGetType(String getType) {
        this.getType = getType;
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

    /**
     * The field comment says a single-value code looks like XX and a list code uses a slash, as in
     * XX/YY. paramType follows the same split (String versus List/String), but nothing here checks
     * that the two agree.
     */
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

    public String getCommCode() {
        return commCode;
    }

    public void setCommCode(String commCode) {
        this.commCode = commCode;
    }

    public List<RtCommHeadDataConfModel> getContent() {
        return content;
    }

    public void setContent(List<RtCommHeadDataConfModel> content) {
        this.content = content;
    }


    /**
     * 测试功能专用
     */
    @Schema(title = "测试功能专用")
    private List<Map<String, Object>> params;


    /**
     * Each map is an untyped name-to-value set marked for test use by its title. This class does
     * not check its keys or value types.
     */
    public List<Map<String, Object>> getParams() {
        return params;
    }

    public void setParams(List<Map<String, Object>> params) {
        this.params = params;
    }

    public String getGetTypeName() {
        return getTypeName;
    }

    public void setGetTypeName(String getTypeName) {
        this.getTypeName = getTypeName;
    }

    public Integer getRtversion() {
        return rtversion;
    }

    public void setRtversion(Integer rtversion) {
        this.rtversion = rtversion;
    }

    @JsonIgnore
    private List<RtCommHeadDataConfModel> content;


}
