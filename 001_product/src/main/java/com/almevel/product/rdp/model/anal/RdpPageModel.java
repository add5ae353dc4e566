/*
 * Carries the configuration a page needs to render and run: the function and version it belongs
 * to, the initial logic to call and its result keys, page script text, area definitions, row data
 * grouped by key, a layout mode, and button and tab settings. Every field has a Swagger @Schema
 * title, so it appears with that label in the generated API description. The class does no work of
 * its own; getters return the stored lists and maps directly, so a caller that edits a returned
 * collection edits the model. Only layout and onlyChart have defaults, "default" and false; every
 * other field is null until set.
 */
package com.almevel.product.rdp.model.anal;

import com.almevel.product.rdp.model.anal.props.BaseProps;
import com.almevel.product.rdp.model.anal.props.SDButtonProps;
import com.almevel.product.rdp.model.anal.props.SDChildProps;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

@Schema(title = "页面配置信息")
public class RdpPageModel {

    @Schema(title = "功能编号")
    private String prodCode;

    @Schema(title = "功能版本号")
    private String prodVersion;

    @Schema(title = "功能类型")
    private String prodType;

    @Schema(title = "初始化逻辑编号")
    private String logicCode;

    @Schema(title = "逻辑类型")
    private String logicType;

    @Schema(title = "调用状态")
    private String state;

    /**
     * Names the result sets expected from the initial logic; nothing in this class ties these
     * entries to the keys of datas.
     */
    @Schema(title = "结果集key")
    private List<String> resultKeys;

    @Schema(title = "页面逻辑")
    private String jsLogic;

    /**
     * Holds the area definitions as the BaseProps base type, so a list can mix any of its
     * subclasses.
     */
    @Schema(title = "区域数据")
    private List<BaseProps> areaDatas;


    /**
     * Maps a key to its rows, each row a column-name-to-value map; for example one key could hold
     * two rows such as {id=1} and {id=2}.
     */
    @Schema(title = "数据")
    private Map<String, List<Map<String, Object>>> datas;

    @Schema(title = "是否初始化查询")
    private String isInit;

    /**
     * The setter accepts any string, including null, so a value other than "default" or "grid" is
     * stored as is; no check happens here.
     */
    @Schema(title = "布局解析方式，默认使用div进行解析；可选值 grid: 栅格布局解析")
    private String layout = "default";

    /**
     * Keyed by a string to a map of attributes; imOpenPages has the same shape but is a separate
     * field, so filling one leaves the other null.
     */
    @Schema(title = "模板按钮调用功能编号信息")
    private Map<String, Map<String, Object>> openPages;

    /**
     * A primitive boolean, so it reads false when never set, unlike the String flag isInit, which
     * reads null.
     */
    @Schema(title = "是否仅图表")
    private boolean onlyChart;

    /**
     * A single button configuration kept apart from the buttons and expButtons lists.
     */
    @Schema(title = "保存按钮配置")
    private SDButtonProps saveProps;

    @Schema(title = "按钮配置信息列表")
    private List<SDButtonProps> buttons;

    @Schema(title = "扩展按钮配置信息列表")
    private List<SDButtonProps> expButtons;

    @Schema(title = "模板按钮调用功能编号信息")
    private Map<String, Map<String, Object>> imOpenPages;

    @Schema(title = "页签配置信息列表")
    private List<SDChildProps> tabs;

    public Map<String, Map<String, Object>> getImOpenPages() {
        return imOpenPages;
    }

    public void setImOpenPages(Map<String, Map<String, Object>> imOpenPages) {
        this.imOpenPages = imOpenPages;
    }

    public List<SDButtonProps> getExpButtons() {
        return expButtons;
    }

    public void setExpButtons(List<SDButtonProps> expButtons) {
        this.expButtons = expButtons;
    }

    public List<SDChildProps> getTabs() {
        return tabs;
    }

    public void setTabs(List<SDChildProps> tabs) {
        this.tabs = tabs;
    }

    public List<BaseProps> getAreaDatas() {
        return areaDatas;
    }

    public void setAreaDatas(List<BaseProps> areaDatas) {
        this.areaDatas = areaDatas;
    }

    public List<String> getResultKeys() {
        return resultKeys;
    }

    public void setResultKeys(List<String> resultKeys) {
        this.resultKeys = resultKeys;
    }

    public String getJsLogic() {
        return jsLogic;
    }

    public void setJsLogic(String jsLogic) {
        this.jsLogic = jsLogic;
    }

    public Map<String, Map<String, Object>> getOpenPages() {
        return openPages;
    }

    public void setOpenPages(Map<String, Map<String, Object>> openPages) {
        this.openPages = openPages;
    }

    public String getProdType() {
        return prodType;
    }

    public void setProdType(String prodType) {
        this.prodType = prodType;
    }

    public String getProdCode() {
        return prodCode;
    }

    public void setProdCode(String prodCode) {
        this.prodCode = prodCode;
    }

    public String getProdVersion() {
        return prodVersion;
    }

    public void setProdVersion(String prodVersion) {
        this.prodVersion = prodVersion;
    }

    public String getLogicCode() {
        return logicCode;
    }

    public void setLogicCode(String logicCode) {
        this.logicCode = logicCode;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public SDButtonProps getSaveProps() {
        return saveProps;
    }

    public void setSaveProps(SDButtonProps saveProps) {
        this.saveProps = saveProps;
    }

    public List<SDButtonProps> getButtons() {
        return buttons;
    }

    public void setButtons(List<SDButtonProps> buttons) {
        this.buttons = buttons;
    }

    public Map<String, List<Map<String, Object>>> getDatas() {
        return datas;
    }

    public void setDatas(Map<String, List<Map<String, Object>>> datas) {
        this.datas = datas;
    }

    public String getIsInit() {
        return isInit;
    }

    public void setIsInit(String isInit) {
        this.isInit = isInit;
    }

    /**
     * The getter uses the "is" prefix, so JavaBeans-based mappers expose the property as
     * onlyChart.
     */
    public boolean isOnlyChart() {
        return onlyChart;
    }

    public void setOnlyChart(boolean onlyChart) {
        this.onlyChart = onlyChart;
    }

    /**
     * Returns "default" unless setLayout was called, in which case it returns whatever was set,
     * null included.
     */
    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

}
