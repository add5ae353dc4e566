/*
 * Carries a rule test between the front end and the back end. It names the rule and version, picks
 * a single test or a simulation of simcnt runs, and holds the parameter list the front end fills
 * in. For step debugging it also holds the flow XML, the breakpoints, the progress status, the
 * current cell and the serialized RfAnalDebugData, which goes back and forth on every step.
 */
package com.almevel.product.rfEngine.rfAnalyse.model;

import com.almevel.common.util.AutoArrayList;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(title="规则测试信息")
public class RfJobRunTestForm {

	@Schema(title="规则编号")
	private String      systemcode  = "";
	@Schema(title="规则版本")
	private Integer     version     = 1;
	@Schema(title="测试方式，即版本控制的测试方式")
	private String      state       = "";
	@Schema(title="模拟次数")
	private Integer     simcnt;
	@Schema(title="规则参数列表，后台仅查询出定义的参数信息，前台给每一个参数赋值，然后再传回后台使用")
	private List<RfParameter> paramls = new AutoArrayList(RfParameter.class);
	@Schema(title="测试类型，single-单测试 simulatetoTest-模拟测试")
	private String      type;
	@Schema(title="规则图XML")
	private String      xml;
	/**
	 * Breakpoints arrive as a single string; for example, "n1,n5" marks two nodes. This class does
	 * not split the string itself.
	 */
	@Schema(title="设置的断点字符串，多个以英文逗号分隔")
	private String      debugNodes;
	@Schema(title="调试状态标识，0-未开始  1-开始  2-过程中")
	private Integer     status;
	@Schema(title="调试中当前节点id")
	private String      cellId;
	@Schema(title="调试中运行的数据信息json串，由后台生成RfAnalDebugData对象返回到前台，前台每次点击调试时，再传回后台")
	private String      debugData;

	public String getSystemcode() {
		return systemcode;
	}

	public void setSystemcode(String systemcode) {
		this.systemcode = systemcode;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	public Integer getSimcnt() {
		return simcnt;
	}

	public void setSimcnt(Integer simcnt) {
		this.simcnt = simcnt;
	}

	public List<RfParameter> getParamls() {
		return paramls;
	}

	public void setParamls(List<RfParameter> paramls) {
		this.paramls = paramls;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getDebugNodes() {
		return debugNodes;
	}

	public void setDebugNodes(String debugNodes) {
		this.debugNodes = debugNodes;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getDebugData() {
		return debugData;
	}

	public void setDebugData(String debugData) {
		this.debugData = debugData;
	}

}
