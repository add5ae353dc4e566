/*
 * Records one node's run within a rule parse: the rule and node, its place in the sequence, the
 * logic applied, the time taken and the values in and out. Each map can be stored by reference or
 * as a snapshot, depending on which setter is used.
 */
package com.almevel.product.rfEngine.rfAnalyse.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 规则解析轨迹：一个节点的执行记录，含序号、节点、执行逻辑、耗时(毫秒，-1为异常)和出入参
 */
public class RfAnalTrail {

    private String ruleCode;
    private int seqNo;
    private String id;
    private String name;
    private String logic;
    /**
     * Boxed, so it is null until set.
     */
    private Long runtime;
    private Map<String, Object> inputMap;
    private Map<String, Object> outputMap;

    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public Long getRuntime() {
        return runtime;
    }

    public void setRuntime(Long runtime) {
        this.runtime = runtime;
    }

    public Map<String, Object> getInputMap() {
        return inputMap;
    }

    public void setInputMap(Map<String, Object> inputMap) {
        this.inputMap = inputMap;
    }

    /** copy为true时保存当时取值的副本，之后对原map的修改不影响轨迹 */
    public void setInputMap(Map<String, Object> inputMap, boolean copy) {
        // The copy is shallow: a new HashMap holds the same value objects, so a change inside a
        // value object still shows in the trail. A null map stays null even when copy is true.
        this.inputMap = copy && inputMap != null ? new HashMap<>(inputMap) : inputMap;
    }

    public Map<String, Object> getOutputMap() {
        return outputMap;
    }

    public void setOutputMap(Map<String, Object> outputMap) {
        this.outputMap = outputMap;
    }

    public void setOutputMap(Map<String, Object> outputMap, boolean copy) {
        // Same rule as the input setter: a new map is made only when copy is true and the map is
        // not null, otherwise the given reference is kept.
        this.outputMap = copy && outputMap != null ? new HashMap<>(outputMap) : outputMap;
    }
}
