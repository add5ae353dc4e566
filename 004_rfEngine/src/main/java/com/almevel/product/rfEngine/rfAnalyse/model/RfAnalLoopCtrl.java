/*
 * Holds the running state of one loop in a rule flow: where it starts, its kind and variable, the
 * limit, the passes so far and a start time. addOne and continueLoop share curCount, so the limit
 * must be set before continueLoop is asked.
 */
package com.almevel.product.rfEngine.rfAnalyse.model;

/**
 * 循环控制信息：循环开始节点、循环类型(1常量，2List，其他变量)、循环变量、最大次数、当前次数和开始时间
 */
public class RfAnalLoopCtrl {

    private String startNodeId;
    private String loopType;
    private String loopVar;
    /**
     * Boxed, but continueLoop unboxes it, so calling continueLoop while this is null throws a
     * NullPointerException.
     */
    private Integer maxCount;
    /**
     * An int field, so it starts at 0; only addOne and setCurCount change it.
     */
    private int curCount;
    private long startTime;

    public String getStartNodeId() {
        return startNodeId;
    }

    public void setStartNodeId(String startNodeId) {
        this.startNodeId = startNodeId;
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

    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public int getCurCount() {
        return curCount;
    }

    public void setCurCount(int curCount) {
        this.curCount = curCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** 当前次数加一 */
    public void addOne() {
        curCount++;
    }

    /** 当前次数未达最大次数时继续循环 */
    public boolean continueLoop() {
        // With maxCount 3 and curCount from 0, this is true after zero, one and two addOne calls
        // and false after the third, so the loop runs three passes.
        return curCount < maxCount;
    }
}
