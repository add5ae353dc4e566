/*
 * Extends the rule-definition RfParameter with test-time data: the values a tester enters, how
 * simulated values are produced, and run statistics. Both classes share the simple name
 * RfParameter, which is why the parent must be written fully qualified in the extends clause. Code
 * that uses both classes must qualify one of them in the same way.
 */
package com.almevel.product.rfEngine.rfAnalyse.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

@Schema(title="规则测试参数信息")
public class RfParameter extends com.almevel.product.rfEngine.rfDefine.model.RfParameter{

    @Schema(title="参数值")
    private String datavalue = "";
    /**
     * When a simulation test uses a range, datavalue and datavalue1 hold its two ends, for example
     * 10 and 20.
     */
    @Schema(title="参数值2，模拟测试范围时使用")
    private String datavalue1 = "";
    @Schema(title="业务类型，1-字典 2-日期 3-固定值 4-自增")
    private String busitype = "";

    @Schema(title="规则名称")
    private String systemname = "";
    /**
     * simcnt is a String here but an Integer in RfJobRunTestForm, so copying it between the two
     * needs a conversion such as Integer.valueOf.
     */
    @Schema(title="测试条数")
    private String simcnt;
    /**
     * The counts and times are wrapper types with no default. A statistic that was never computed
     * reads as null rather than 0.
     */
    @Schema(title="正常次数")
    private Integer normalcnt;
    @Schema(title="异常次数")
    private Integer exceptcnt;
    @Schema(title="最长时间")
    private Double maxtime;
    @Schema(title="最短时间")
    private Double mintime;
    @Schema(title="平均时间")
    private Double avgtime;
    private String datatypenm = "";

    /**
     * A primitive double defaulting to 0.0, so an unset step looks the same as an explicit step of
     * zero.
     */
    private double difference;            //步长
    /**
     * nounls starts as an empty list, so a parameter with no dictionary entries still returns a
     * non-null list.
     */
    private List<String> nounls = new ArrayList<String>();//字典列表
    /**
     * Unlike nounls, array has no initializer and stays null until setArray is called.
     */
    private String[] array;

    private String tester = "";

    public String getDatatypenm() {
        return datatypenm;
    }

    public void setDatatypenm(String datatypenm) {
        this.datatypenm = datatypenm;
    }

    public String getDatavalue() {
        return datavalue;
    }

    public void setDatavalue(String datavalue) {
        this.datavalue = datavalue;
    }

    public String getDatavalue1() {
        return datavalue1;
    }

    public void setDatavalue1(String datavalue1) {
        this.datavalue1 = datavalue1;
    }

    public String getBusitype() {
        return busitype;
    }

    public void setBusitype(String busitype) {
        this.busitype = busitype;
    }

    public double getDifference() {
        return difference;
    }

    public void setDifference(double difference) {
        this.difference = difference;
    }

    public List<String> getNounls() {
        return nounls;
    }

    public void setNounls(List<String> nounls) {
        this.nounls = nounls;
    }

    public String[] getArray() {
        return array;
    }

    public void setArray(String[] array) {
        this.array = array;
    }

    public Integer getNormalcnt() {
        return normalcnt;
    }

    public void setNormalcnt(Integer normalcnt) {
        this.normalcnt = normalcnt;
    }

    public Integer getExceptcnt() {
        return exceptcnt;
    }

    public void setExceptcnt(Integer exceptcnt) {
        this.exceptcnt = exceptcnt;
    }

    public Double getMaxtime() {
        return maxtime;
    }

    public void setMaxtime(Double maxtime) {
        this.maxtime = maxtime;
    }

    public Double getMintime() {
        return mintime;
    }

    public void setMintime(Double mintime) {
        this.mintime = mintime;
    }

    public Double getAvgtime() {
        return avgtime;
    }

    public void setAvgtime(Double avgtime) {
        this.avgtime = avgtime;
    }

    public String getTester() {
        return tester;
    }

    public void setTester(String tester) {
        this.tester = tester;
    }

    public String getSystemname() {
        return systemname;
    }

    public void setSystemname(String systemname) {
        this.systemname = systemname;
    }

    public String getSimcnt() {
        return simcnt;
    }

    public void setSimcnt(String simcnt) {
        this.simcnt = simcnt;
    }
}
