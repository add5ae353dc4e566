/*
 * Model for the link between a rule and one node of its graph, adding the node id and label and
 * the component id and type to ProductDefineModel. RfSystemDefineMapper.queryRuleNodeRelaqueryPage
 * takes and returns this type.
 */
package com.almevel.product.rfEngine.rfDefine.model;

import com.almevel.product.prodBase.model.ProductDefineModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.Map;

@Schema(title ="规则与节点关系信息")
public class RfRuleNodeRelaModel extends ProductDefineModel {
	private static final long serialVersionUID = 1L;
	@Schema(title = "构件类型")
	private String methodtype;
	@Schema(title = "节点名称")
	private String nodelabel;
	@Schema(title = "节点id")
	private String nodeid;
	@Schema(title = "构件id")
	private String methodid;
	
	/**
	 * Starts as an empty HashMap, so getParam can be written into without a null check unless
	 * setParam replaces it with null.
	 */
	private Map<String,Object> param=new HashMap<String,Object>();
	public String getMethodtype() {
		return methodtype;
	}
	public void setMethodtype(String methodtype) {
		this.methodtype = methodtype;
	}
	public String getNodelabel() {
		return nodelabel;
	}
	public void setNodelabel(String nodelabel) {
		this.nodelabel = nodelabel;
	}
	public String getNodeid() {
		return nodeid;
	}
	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}
	public String getMethodid() {
		return methodid;
	}
	public void setMethodid(String methodid) {
		this.methodid = methodid;
	}
	public Map<String, Object> getParam() {
		return param;
	}
	public void setParam(Map<String, Object> param) {
		this.param = param;
	}
}
