/*
 * Bundles what the single-test and simulation-test screens load at start: the rule's test
 * parameters and the dictionary entries for simulation dropdowns. Both fields are public as well
 * as having accessors, and neither has a default, so each one is null until it is filled.
 */
package com.almevel.product.rfEngine.rfAnalyse.model;

import com.almevel.admin.nounmanage.model.DictTree;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 *  * @ClassName: RfTestInitData
 *  * @Description: 规则单测试和模拟测试初始化
 *  
 */
@Schema(title="规则单测试和模拟测试初始化")
public class RfTestInitData {

    @Schema(title="规则测试参数列表")
    public List<RfParameter> data;

    @Schema(title="模拟测试字典下拉列表")
    public List<DictTree> nounls;

    public List<RfParameter> getData() {
        return data;
    }

    public void setData(List<RfParameter> data) {
        this.data = data;
    }

    public List<DictTree> getNounls() {
        return nounls;
    }

    public void setNounls(List<DictTree> nounls) {
        this.nounls = nounls;
    }
}
