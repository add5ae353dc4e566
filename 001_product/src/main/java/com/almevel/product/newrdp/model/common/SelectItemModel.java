/*
 * Plain bean of one option's value and label, with an optional list of nested options and three
 * nullable Boolean flags. A null flag means it was never set, which is not the same as false.
 */
package com.almevel.product.newrdp.model.common;

import com.almevel.product.newrdp.model.unit.XmlBaseModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * An option of a select unit or of a designer list; a tree option has children.
 */
@Schema(title = "下拉选项")
public class SelectItemModel extends XmlBaseModel {
    /**
     * The value is a String even when the option stands for a number.
     */
    @Schema(title = "值")
    private String value;
    @Schema(title = "显示文本")
    private String label;
    /**
     * Each child is another SelectItemModel, so options can nest to any depth; the list stays null
     * until it is set.
     */
    @Schema(title = "子选项")
    private List<SelectItemModel> children;
    /**
     * Boolean wrappers rather than booleans, so a serialized option can leave the flag out.
     */
    @Schema(title = "可勾选")
    private Boolean checkable;
    @Schema(title = "可选择")
    private Boolean selectable;
    @Schema(title = "叶子节点")
    private Boolean leaf;

    /**
     * No-argument constructor that bean and JSON tools can use; it leaves every field null.
     */
    public SelectItemModel() {
    }

    /**
     * Sets only value and label; children and the three flags stay null.
     */
    public SelectItemModel(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<SelectItemModel> getChildren() {
        return children;
    }

    public void setChildren(List<SelectItemModel> children) {
        this.children = children;
    }

    public Boolean getCheckable() {
        return checkable;
    }

    public void setCheckable(Boolean checkable) {
        this.checkable = checkable;
    }

    public Boolean getSelectable() {
        return selectable;
    }

    public void setSelectable(Boolean selectable) {
        this.selectable = selectable;
    }

    public Boolean getLeaf() {
        return leaf;
    }

    public void setLeaf(Boolean leaf) {
        this.leaf = leaf;
    }
}
