/*
 * Holds one rule run as shown in analysis and test views: identifiers, timing, the route taken and
 * the parameter values used. It extends RfJobRuninfo, whose name differs from this class only in
 * the case of one letter. String fields start as empty strings and both lists start empty, so
 * those getters return non-null values unless a setter is given null.
 */
package com.almevel.product.rfEngine.rfAnalyse.model;

import com.almevel.product.rfEngine.rfManage.model.RfJobRuninfo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

@Schema(title="规则运行信息")
public class RfJobRunInfo extends RfJobRuninfo{

    @Schema(title="解析流水号")
    private String instanceid = "";
    @Schema(title="规则代码")
    private String systemcode = "";
    @Schema(title="规则名称")
    private String systemname = "";
    @Schema(title="开始时间")
    private String begintime = "";//开始时间
    @Schema(title="结束时间")
    private String endtime = "";//结束时间
    /**
     * This is a Double with no initializer, so it stays null until setRuntimes is called, and any
     * code that unboxes it must check for null first.
     */
    @Schema(title="执行时间")
    private Double runtimes;//执行时间
    private String route   = "";//流转路由拼接字符串
    private String tester = "";
    private String state = "";
    /**
     * A primitive int defaulting to 0, so an unset version reads as 0, not null. By contrast,
     * RfJobRunTestForm's Integer version defaults to 1.
     */
    private int version = 0;
    private List<RfAnalTrail> routels = new ArrayList<RfAnalTrail>();//流转路由列表
    private List<RfParameter> paramvalues = new ArrayList<RfParameter>();//参数取值列表

    public String getSystemcode() {
        return systemcode;
    }

    public void setSystemcode(String systemcode) {
        this.systemcode = systemcode;
    }

    public String getSystemname() {
        return systemname;
    }

    public void setSystemname(String systemname) {
        this.systemname = systemname;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public Double getRuntimes() {
        return runtimes;
    }

    public void setRuntimes(Double runtimes) {
        this.runtimes = runtimes;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getTester() {
        return tester;
    }

    public void setTester(String tester) {
        this.tester = tester;
    }

    /**
     * These override the parent accessors so state lives in this class's own field, which starts
     * as an empty string. Calls to getState or setState through an RfJobRuninfo reference reach
     * this field as well.
     */
    @Override
    public String getState() {
        return state;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<RfAnalTrail> getRoutels() {
        return routels;
    }

    public void setRoutels(List<RfAnalTrail> routels) {
        this.routels = routels;
    }

    public List<RfParameter> getParamvalues() {
        return paramvalues;
    }

    public void setParamvalues(List<RfParameter> paramvalues) {
        this.paramvalues = paramvalues;
    }

}
