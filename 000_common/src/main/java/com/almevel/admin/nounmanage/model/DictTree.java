/*
 * A tree node made from a DictContent, which NounManageService.children nests by parentid. Both
 * title and label take the item's text, so either name can be read for the same text. children
 * starts as an empty list, so a leaf holds an empty list rather than null.
 */
package com.almevel.admin.nounmanage.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A dictionary item as a tree node: value (the item's id), title and label (its text), children.
 */
public class DictTree implements Serializable {
    private static final long serialVersionUID = 1L;

    private String value;
    private String title;
    private String label;
    private String parentid;
    private String attributes;
    /**
     * Starts empty rather than null; setChildren replaces the whole list.
     */
    private List<DictTree> children = new ArrayList<>();

    public DictTree() {
    }

    /**
     * Copies the item's fields except state, and leaves children as the empty list until it is
     * set.
     */
    public DictTree(DictContent content) {
        this.value = content.getId();
        this.title = content.getText();
        this.label = content.getText();
        this.parentid = content.getParentid();
        this.attributes = content.getAttributes();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public List<DictTree> getChildren() {
        return children;
    }

    public void setChildren(List<DictTree> children) {
        this.children = children;
    }
}
