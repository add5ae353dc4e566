/*
 * Carries one step-by-step debug session of a rule flow from one call to the next. It holds where
 * execution stopped, the working and output data, the path walked so far, the loops still open and
 * the outcome text. RfJobRunTestForm's debugData field describes this object as sent to the front
 * end as JSON and posted back on each debug click. Every field therefore has to survive that
 * serialization round trip, and nothing is kept on the server between clicks.
 */
package com.almevel.product.rfEngine.rfAnalyse.model;

import com.almevel.product.rfEngine.rfManage.model.Node;

import java.util.List;
import java.util.Map;
import java.util.Stack;

public class RfAnalDebugData {

	private Node                    curNode;
	private Integer                 version;
	private String                  instid;
	private Map<String, Object>     poolmap;
	private Map<String, Object>     outputMap;
	private List<RfAnalTrail>       trailList;//调试节点流转列表
	/**
	 * A stack lets nested loops unwind innermost first: the last loop pushed is the first one
	 * popped.
	 */
	private Stack<RfAnalLoopCtrl>   loopStack;//循环节点处理栈
	private String                  status;
	private String                  throwMsg;

	public Node getCurNode() {
		return curNode;
	}
	public void setCurNode(Node curNode) {
		this.curNode = curNode;
	}
	public Integer getVersion() {
		return version;
	}
	public void setVersion(Integer version) {
		this.version = version;
	}
	public String getInstid() {
		return instid;
	}
	public void setInstid(String instid) {
		this.instid = instid;
	}
	public Map<String, Object> getPoolmap() {
		return poolmap;
	}
	public void setPoolmap(Map<String, Object> poolmap) {
		this.poolmap = poolmap;
	}
	public Map<String, Object> getOutputMap() {
		return outputMap;
	}
	public void setOutputMap(Map<String, Object> outputMap) {
		this.outputMap = outputMap;
	}
	public List<RfAnalTrail> getTrailList() {
		return trailList;
	}
	public void setTrailList(List<RfAnalTrail> trailList) {
		this.trailList = trailList;
	}
	public Stack<RfAnalLoopCtrl> getLoopStack() {
		return loopStack;
	}
	public void setLoopStack(Stack<RfAnalLoopCtrl> loopStack) {
		this.loopStack = loopStack;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getThrowMsg() {
		return throwMsg;
	}
	public void setThrowMsg(String throwMsg) {
		this.throwMsg = throwMsg;
	}

}
