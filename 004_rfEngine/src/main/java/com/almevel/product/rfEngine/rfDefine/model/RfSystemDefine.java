/*
 * Rule definition bean that maps rule names onto fields inherited from ProductDefineModel.
 * systemcode, systemname, systemtype, version, description, state and operatorid read and write
 * prod_code, prod_name, prod_type, prod_version, prod_desc, prod_state and rec_modifyid. It also
 * carries the stored model bytes, the diagram xml, three parameter lists and graph structures: a
 * node map, a start node and a map of transition lists.
 */
package com.almevel.product.rfEngine.rfDefine.model;

import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.rfEngine.rfManage.model.Node;
import com.almevel.product.rfEngine.rfManage.model.Transition;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Schema(title="规则基本信息")
public class RfSystemDefine  extends ProductDefineModel {

	private static final long serialVersionUID = 1L;

    /**
     * Defaults to a zero-length byte array, never null on a new instance. The Newmodelinfo
     * accessors read and write this same array, so the two property names can never hold different
     * values.
     */
    private byte[] modelinfo="".getBytes(); 
	private String oldmodelid = "";
	private String testflag = "";
	/**
	 * Three independent lists, each starting empty; nothing in this class copies entries among
	 * rfparamters, inputParamList and outputParamList.
	 */
	private List<RfParameter> rfparamters = new ArrayList<RfParameter>();
	private List<RfParameter> inputParamList = new ArrayList<RfParameter>();
	private List<RfParameter> outputParamList = new ArrayList<RfParameter>();
	/**
	 * Graph state filled in by callers: nodeMap and nodeidTranMap start as empty HashMaps, but
	 * startNode stays null until setStartNode, so code walking the graph must check it.
	 */
	private Map<String,Node> nodeMap =new HashMap<String,Node>();
	private Node startNode = null;
	private Map<String,List<Transition>> nodeidTranMap =new HashMap<String,List<Transition>>();
	@Schema(title = "规则图xml")
	private String xml;
	@Schema(title = "是否记录解析过程")
	private String isstorage="";
	
	/**
	 * Each new instance is typed ruleflow through prod_type; setSystemtype can overwrite it, and
	 * getSystemtype returns whatever was set last.
	 */
	public RfSystemDefine(){
		this.prod_type="ruleflow";
	}
	
	public String getOldmodelid() {
		return oldmodelid;
	}

	public void setOldmodelid(String oldmodelid) {
		this.oldmodelid = oldmodelid;
	}

	public String getTestflag() {
		return testflag;
	}

	public void setTestflag(String testflag) {
		this.testflag = testflag;
	}
	
	public List<RfParameter> getRfparamters() {
		return rfparamters;
	}

	public void setRfparamters(List<RfParameter> rfparamters) {
		this.rfparamters = rfparamters;
	}

	
	public Map<String, Node> getNodeMap() {
		return nodeMap;
	}

	public void setNodeMap(Map<String, Node> nodeMap) {
		this.nodeMap = nodeMap;
	}

	public Map<String, List<Transition>> getNodeidTranMap() {
		return nodeidTranMap;
	}

	public void setNodeidTranMap(Map<String, List<Transition>> nodeidTranMap) {
		this.nodeidTranMap = nodeidTranMap;
	}

	public String getDescription() {
		return this.prod_desc;
	}

	public void setDescription(String description) {
		this.prod_desc = description;
	}

	public String getIsstorage() {

		return isstorage;
	}

	public void setIsstorage(String isstorage) {
		this.isstorage = isstorage;
	}

	/**
	 * issuedate is inherited; this class only adds its accessors.
	 */
	public String getIssuedate() {
		return issuedate;
	}

	public void setIssuedate(String issuedate) {
		this.issuedate = issuedate;
	}

	public byte[] getModelinfo(){
		return modelinfo;
	}
	
	public void setModelinfo(byte[] modelinfo){
		this.modelinfo = modelinfo;
	}
	
	public byte[] getNewmodelinfo() {
		return modelinfo;
	}

	public void setNewmodelinfo(byte[] modelinfo) {
		this.modelinfo = modelinfo;
	}
	
	/**
	 * The operator id is stored in the inherited rec_modifyid, so setting it changes anything else
	 * that reads that field.
	 */
	public String getOperatorid() {
		return this.rec_modifyid;
	}

	public void setOperatorid(String rec_modifyid) {
		this.rec_modifyid = rec_modifyid;
	}

	@Override
	public String getState() {
		return this.prod_state;
	}

	public void setState(String prod_state) {
		this.prod_state = prod_state;
	}

	public String getSystemcode() {
		return this.prod_code;
	}

	public void setSystemcode(String prod_code) {
		this.prod_code = prod_code;
	}


	public String getSystemname() {
		return this. prod_name;
	}

	public void setSystemname(String prod_name) {
		this. prod_name = prod_name;
	}

	public String getSystemtype() {
		return this.prod_type;
	}

	public void setSystemtype(String prod_type) {
		this.prod_type = prod_type;
	}

	/**
	 * Declared as int, so it never returns null, unlike RfParameter.getVersion, which returns
	 * Integer.
	 */
	public int getVersion()
	{
		return this.prod_version;
	}

	public void setVersion(int prod_version)
	{
		this.prod_version = prod_version;
	}

	public List<RfParameter> getInputParamList() {
		return inputParamList;
	}

	public void setInputParamList(List<RfParameter> inputParamList) {
		this.inputParamList = inputParamList;
	}

	public List<RfParameter> getOutputParamList() {
		return outputParamList;
	}

	public void setOutputParamList(List<RfParameter> outputParamList) {
		this.outputParamList = outputParamList;
	}

	public Node getStartNode() {
		return startNode;
	}

	public void setStartNode(Node startNode) {
		this.startNode = startNode;
	}
	
	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
	
}
