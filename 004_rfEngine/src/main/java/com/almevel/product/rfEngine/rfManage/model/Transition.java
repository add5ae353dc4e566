/*
 * Describes one edge of a rule graph, joining a source node id to a target node id with an
 * optional condition and a type. It is Serializable and every field starts as an empty string, so
 * an edge built without setters has no null parts.
 */
package com.almevel.product.rfEngine.rfManage.model;

import java.io.Serializable;

/**
 * 规则图中的连线：源节点、目标节点、条件和类型(1为异常连线)
 */
public class Transition implements Serializable {

    private String id = "";
    private String label = "";
    private String description = "";
    /**
     * Kept as plain text; nothing in this class parses or checks it.
     */
    private String lineCondition = "";
    /**
     * source and target hold node ids; this class does not check that they name existing nodes.
     */
    private String source = "";
    private String target = "";
    /**
     * A string compared as text, so the exception edge is the value "1", not the number 1.
     */
    private String type = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLineCondition() {
        return lineCondition;
    }

    public void setLineCondition(String lineCondition) {
        this.lineCondition = lineCondition;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
