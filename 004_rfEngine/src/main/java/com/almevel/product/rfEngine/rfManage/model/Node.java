/*
 * Serializable holder for one node of a rule-flow graph, filled by
 * RfAnalyticService.analyticXmlOfNode from one XML element under mxGraphModel/root. Most fields
 * copy the attribute of the same name from that element. nodetype holds the element's tag, and
 * isfixedout comes from the cached method list. Every field starts as an empty string, but the
 * setters accept null, which is what dom4j gives for a missing attribute, so parsed nodes can hold
 * null.
 */
package com.almevel.product.rfEngine.rfManage.model;

import java.io.Serializable;

public class Node implements Serializable {
    
    /**
     * id is the key under which the node is stored in its definition's node map, so two nodes with
     * the same id cannot both be kept.
     */
    private String id = "";
    private String label = "";
    private String description = "";
    /**
     * businessLogic and logicArgs keep the raw attribute strings; nothing is parsed or checked
     * when they are set.
     */
    private String businessLogic = "";
    private String logicArgs = "";
    // 节点类型,Shape(中间节点),forstart(循环开始节点),forend（循环结束节点）
    private String nodetype = "";
    
    /** 循环类型 */
    private String loopType = "";
    /** 循环对象变量 */
    private String loopVar = "";
    /**输出参数有无，0,1*/
    private String isfixedout = "";

    /**
     * rulechoose and ruleArgChoose are copied verbatim from the XML attributes of the same name.
     */
    private String rulechoose = "";

    private String ruleArgChoose = "";
    public String getRulechoose() {
        return rulechoose;
    }

    public void setRulechoose(String rulechoose) {
        this.rulechoose = rulechoose;
    }

    public String getRuleArgChoose() {
        return ruleArgChoose;
    }

    public void setRuleArgChoose(String ruleArgChoose) {
        this.ruleArgChoose = ruleArgChoose;
    }

    public String getLoopType() {
        return loopType;
    }

    public void setLoopType(String loopType) {
        this.loopType = loopType;
    }

    public String getLoopVar() {
        return loopVar;
    }

    public void setLoopVar(String loopVar) {
        this.loopVar = loopVar;
    }

    public String getIsfixedout() {
        return isfixedout;
    }

    public void setIsfixedout(String isfixedout) {
        this.isfixedout = isfixedout;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodetype() {
        return nodetype;
    }

    public void setNodetype(String nodetype) {
        this.nodetype = nodetype;
    }

    public String getBusinessLogic() {
        return businessLogic;
    }

    public void setBusinessLogic(String businessLogic) {
        this.businessLogic = businessLogic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLogicArgs() {
        return logicArgs;
    }

    public void setLogicArgs(String logicArgs) {
        this.logicArgs = logicArgs;
    }
    
}
