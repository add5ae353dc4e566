/*
 * Holds one control-condition entry for a form area. The condition and definition fields carry
 * comma-separated JSON objects without enclosing brackets, and DetailTableAreaDomain wraps them
 * into arrays before parsing. render() returns null, so this element produces no props of its own.
 * getMap packs a caller-supplied id with the control name, container name, condition and
 * definition strings. All fields except hideId start as empty strings.
 */
package com.almevel.product.rdp.model.template;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数定位配置项：控制条件 （条件和定义只包含部分json字符串）
 */
public class CtrlConditionDomain extends XmlBaseDomain {
    private String hideId;
    private String ctrlName = "";
    private String contName = "";
    /**
     * May contain user-parameter placeholders, which DetailTableAreaDomain replaces before
     * parsing; the definition gets no such replacement.
     */
    private String condition = "";
    private String definition = "";
    private String onloaddeal = "";
    private String conditionid = "";
    /**
     * DetailTableAreaDomain treats only the value "on" as true.
     */
    private String addElse = "";

    public String getConditionid() {
        return conditionid;
    }
    public void setConditionid(String conditionid) {
        this.conditionid = conditionid;
    }
    public String getOnloaddeal() {
        return onloaddeal;
    }
    public void setOnloaddeal(String onloaddeal) {
        this.onloaddeal = onloaddeal;
    }
    public String getCtrlName() {
        return ctrlName;
    }
    public void setCtrlName(String ctrlName) {
        this.ctrlName = ctrlName;
    }
    public String getCondition() {
        return condition;
    }
    public void setCondition(String condition) {
        this.condition = condition;
    }
    public String getDefinition() {
        return definition;
    }
    public void setDefinition(String definition) {
        this.definition = definition;
    }
    public String getAddElse() {
        return addElse;
    }
    public void setAddElse(String addElse) {
        this.addElse = addElse;
    }
    public String getContName() {
        return contName;
    }
    public void setContName(String contName) {
        this.contName = contName;
    }
    public String getHideId() {
        return hideId;
    }
    public void setHideId(String hideId) {
        this.hideId = hideId;
    }

    @Override
    public String xmlTagName() {
        return "ctrlCondition";
    }

    @Override
    public Object render() {
        // Produces no props; callers read the fields or getMap instead.
        return null;
    }

    /**
     * onloaddeal, conditionid, addElse and hideId are not part of the returned map.
     */
    public Map<String, String> getMap(String id){
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("ctrlName", ctrlName);
        map.put("contName", contName);
        map.put("condition", condition);
        map.put("definition", definition);
        return map;
    }
}
