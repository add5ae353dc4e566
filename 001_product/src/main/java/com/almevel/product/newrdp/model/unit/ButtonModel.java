/*
 * Holds the settings of a single button as a plain mutable bean: each value is stored by its
 * setter and returned unchanged by its getter, with no checks and no derived values. The Schema
 * titles document the fields for generated API descriptions. The only behaviour beyond the
 * accessors is the xmlTagName override, which names this unit "button". On a freshly built
 * instance, unset strings are null and unset flags are false, so readers must allow for both.
 */
package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 按钮
 */
@Schema(title="按钮")
public class ButtonModel extends UnitModel{

    /**
     * Key of this button, kept separately from any identifier the inherited unit carries.
     */
    @Schema(title="标识")
    private String id;
    @Schema(title="按钮类型")
    private String showType;

    /**
     * The click fields are independent free-form strings, and nothing in this class checks that
     * clickValue, clickValueOther or clickParam fit the chosen clickType.
     */
    @Schema(title="点击事件类型")
    private String clickType;
    @Schema(title="点击事件值")
    private String clickValue;
    @Schema(title="点击事件其它值")
    private String clickValueOther;
    @Schema(title="参数范围")
    private String clickParam;
    /**
     * This is a primitive boolean, so missing configuration reads as false rather than null. The
     * same holds for confirm, execute and submitCheck.
     */
    @Schema(title="回调刷新上级")
    private boolean refreshParent;
    @Schema(title="窗口大小")
    private String winSize;
    @Schema(title="窗口标题")
    private String winTitle;
    @Schema(title="调用模式")
    private String editType;
    /**
     * The flag and its message are separate fields: setting confirmmess does not switch confirm
     * on, so a caller must set both.
     */
    @Schema(title="确认框")
    private boolean confirm;
    @Schema(title="确认框信息")
    private String confirmmess;
    @Schema(title="图标")
    private String icon;
    /**
     * Paired with executemess in the same loose way as confirm and confirmmess. Neither field sets
     * the other.
     */
    @Schema(title="执行成功提示")
    private boolean execute;
    @Schema(title="执行成功提示信息")
    private String executemess;
    /**
     * Held as a single opaque string and never parsed here.
     */
    @Schema(title="逻辑点击事件，单逻辑参数范围")
    private String configs;
    @Schema(title="提交前校验")
    private boolean submitCheck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getClickType() {
        return clickType;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    public String getClickValue() {
        return clickValue;
    }

    public void setClickValue(String clickValue) {
        this.clickValue = clickValue;
    }

    public String getClickValueOther() {
        return clickValueOther;
    }

    public void setClickValueOther(String clickValueOther) {
        this.clickValueOther = clickValueOther;
    }

    public String getClickParam() {
        return clickParam;
    }

    public void setClickParam(String clickParam) {
        this.clickParam = clickParam;
    }

    public boolean isRefreshParent() {
        return refreshParent;
    }

    public void setRefreshParent(boolean refreshParent) {
        this.refreshParent = refreshParent;
    }

    public String getWinSize() {
        return winSize;
    }

    public void setWinSize(String winSize) {
        this.winSize = winSize;
    }

    public String getWinTitle() {
        return winTitle;
    }

    public void setWinTitle(String winTitle) {
        this.winTitle = winTitle;
    }

    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    public String getConfirmmess() {
        return confirmmess;
    }

    public void setConfirmmess(String confirmmess) {
        this.confirmmess = confirmmess;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isExecute() {
        return execute;
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    public String getExecutemess() {
        return executemess;
    }

    public void setExecutemess(String executemess) {
        this.executemess = executemess;
    }

    public String getConfigs() {
        return configs;
    }

    public void setConfigs(String configs) {
        this.configs = configs;
    }

    public boolean isSubmitCheck() {
        return submitCheck;
    }

    public void setSubmitCheck(boolean submitCheck) {
        this.submitCheck = submitCheck;
    }

    /**
     * A fixed tag name that does not depend on any field value.
     */
    @Override
    public String xmlTagName() {
        return "button";
    }
}
