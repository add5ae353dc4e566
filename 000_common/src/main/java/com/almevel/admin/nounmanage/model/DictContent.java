/*
 * A serializable bean for one dictionary item. NounManageService fills it with
 * BeanPropertyRowMapper, which matches the query's aliases id, text, parentid and attributes to
 * the setters, so state is not set by that query.
 */
package com.almevel.admin.nounmanage.model;

import java.io.Serializable;

/**
 * One item of a data dictionary (value as id, name as text, parent id, attributes, tree state).
 */
public class DictContent implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String text;
    private String parentid;
    private String attributes;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * This is a shallow copy made by Object.clone, and since every field is a String, the copy
     * shares nothing that can change. CloneNotSupportedException can't occur because the class
     * implements Cloneable, so it is wrapped in an unchecked exception.
     */
    @Override
    public DictContent clone() {
        try {
            return (DictContent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
