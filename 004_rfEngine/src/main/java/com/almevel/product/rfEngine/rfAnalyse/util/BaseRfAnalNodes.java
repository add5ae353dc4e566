/*
 * Runs a rule flow defined as a graph of nodes and transitions over one shared, mutable data pool.
 * It builds the pool from the declared inputs and starts at the start node. Each node is executed
 * according to its type: a reflective method call, loop start or end, a nested flow, or a model
 * node. It then follows the first outgoing transition whose condition holds, or an exception
 * transition if the node failed. Each step appends an RfAnalTrail to one ordered list, and a stack
 * tracks nested loops. At the end node, the pool is projected onto the declared outputs; with a
 * breakpoint list, the walk state is returned instead.
 */
package com.almevel.product.rfEngine.rfAnalyse.util;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rfEngine.PublicComponent.BaseSystem.LogBaseComponent;
import com.almevel.product.rfEngine.rfAnalyse.model.RfAnalDebugData;
import com.almevel.product.rfEngine.rfAnalyse.model.RfAnalLoopCtrl;
import com.almevel.product.rfEngine.rfAnalyse.model.RfAnalTrail;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;
import com.almevel.product.rfEngine.rfManage.model.Node;
import com.almevel.product.rfEngine.rfManage.model.Transition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public abstract class BaseRfAnalNodes {
    
    /**
     * One engine held in a static field and shared by every instance; transition conditions are
     * evaluated through it in checkTransitionlineCondition.
     */
    private static final ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
    /**
     * Pool key holding the system code of the flow that is currently running. It is copied into
     * every trail entry, removed from the start entry's input map, and put back after a child flow
     * returns.
     */
    public static final String RULE_CODE = "_RULE_CODE";
    
    // 节点类型
    private static final String NODE_TYPE_START = "start";
    /**
     * Reaching a node of this type stops the walk in analRuleNodes and produces the final
     * "completed" trail entry; such a node is never dispatched as a step.
     */
    public static final String NODE_TYPE_END = "end";
    /**
     * For Task nodes, the method path is taken after the colon in the business logic; for PC_
     * nodes it is taken before it.
     */
    private static final String NODE_TYPE_TASK = "Task";
    private static final String NODE_TYPE_FORSTART = "forstart";
    private static final String NODE_TYPE_FOREND = "forend";
    private static final String NODE_TYPE_CHILD = "child";
	private static final String NODE_TYPE_MODELCHILD = "modelchild";
    /**
     * Turns numeric inputs into strings with at least 2 and at most 18 fraction digits and no
     * grouping. For example, 12.5 gives "12.50" and 3.14159 gives "3.14159". Because the integer
     * part is all '#', 0.5 gives ".50" with no leading zero.
     */
    private DecimalFormat df4 = new DecimalFormat("#######################.00################");

    /**
     * 执行业务规则
     * @param instid
     * @param parammap
     * @param verType 版本类型
     * @param rfSystemDefineExt
     * @param trailList
     * @param BreakNodeIds 断点节点ID列表
     * @return
     */
    public Map<String,Object> analRuleFlow(
            String instid,
            Map<String, Object> parammap,
            String verType,
            RfSystemDefine rfSystemDefineExt,
            List<RfAnalTrail> trailList,
            List<String> BreakNodeIds) {
        // Holds the result of the normal run; it is not used in breakpoint mode.
        Map<String, Object> outputmap;
        // Marks where this flow's entries begin in a trail list that may already hold a parent
        // flow's entries. The entry at this index is the one added for this flow's start node.
        int startTrailIdx = trailList.size();
        // 1、根据入参定义生成输入参数数据总线
        List<RfParameter> inputlist = rfSystemDefineExt.getInputParamList();
        // When no inputs are defined, the caller's map itself becomes the pool, so the RULE_CODE
        // put below and every later node write land in the caller's map.
        Map<String, Object> poolmap = genInputDataMap(parammap, inputlist);
        poolmap.put(RULE_CODE, rfSystemDefineExt.getSystemcode());
        
        try{
            // 从开始节点解析流程图，直至结束
            Node startNode = rfSystemDefineExt.getStartNode();
            Map<String, Node> nodemap = rfSystemDefineExt.getNodeMap();
            Map<String,List<Transition>> relationmap = rfSystemDefineExt.getNodeidTranMap();
            Stack<RfAnalLoopCtrl> loopStack = new Stack<RfAnalLoopCtrl>();
            // Returns the node where the walk stopped, either the end node or the first breakpoint
            // node reached after at least one step.
            Node curNode = this.analRuleNodes(instid, verType, startNode, poolmap, nodemap, relationmap, trailList,loopStack,BreakNodeIds);
            // Any non-null list, including an empty one, takes this branch, whether the walk
            // stopped at a breakpoint or at the end node. The pool, trail and loop stack are
            // handed back live so a later call can resume from curNode.
            if (BreakNodeIds != null) {
                // 当前执行到了断点，返回断点信息，不再继续
                RfAnalDebugData debugData = new RfAnalDebugData();
                debugData.setInstid(instid);
                debugData.setVersion(rfSystemDefineExt.getProd_version());
                debugData.setCurNode(curNode);
                debugData.setPoolmap(poolmap);
                debugData.setTrailList(trailList);
                debugData.setLoopStack(loopStack);
                Map<String, Object> rstMap = new HashMap<String, Object>();
                rstMap.put("debugData", debugData);
                return rstMap;
            } else {
                // 2、根据出参定义生成出参数据并返回
                List<RfParameter> outlist = rfSystemDefineExt.getOutputParamList();
                // Projects the pool onto the output definitions; when there are no output
                // definitions, the whole pool is returned.
                outputmap = this.genOutputDataMap(outlist, poolmap);
                // The last entry is the end-node entry that analRuleNodes appends. It is given
                // this flow's start input and final output, so a parent child-node step can copy
                // both from it.
                trailList.get(trailList.size() - 1).setInputMap(trailList.get(startTrailIdx).getInputMap());
                trailList.get(trailList.size() - 1).setOutputMap(outputmap);
                return outputmap;
            }
        } catch (RuntimeException e) {
            // Rethrows unchanged, so ServiceExceptions from node handling reach the caller as they
            // are.
            throw e;
        }
    }

    /**
     * 根据入参定义，生成入参数据map
     * @param parammap 传入参数
     * @param inputlist 入参定义List
     * @return
     */
    private Map<String, Object> genInputDataMap(Map<String, Object> parammap, List<RfParameter> inputlist) {
        // Returns the incoming map itself, not a copy, so the caller sees all later pool changes.
        if (inputlist == null || inputlist.isEmpty()) {
            // 入参定义为空时，直接使用传入参数
            return parammap;
        }
        Map<String, Object> inputDataMap = new HashMap<String, Object>();
        // Each definition reads the incoming value under paramvalue and stores it under paramcode.
        // The datatype codes are "1" String, "2" decimal text, "3" Integer and "4" List. A
        // non-null value with any other datatype adds no entry.
        for (int i=0; i<inputlist.size(); i++) {
            RfParameter tempmap = inputlist.get(i);
            String paramcode = tempmap.getParamcode();
            String paramvalue = tempmap.getParamvalue();
            String datatype = tempmap.getDatatype();
            // 传入参数中不存在定义的入参时置为null
            if (parammap.get(paramvalue) == null) {
                inputDataMap.put(paramcode, null);
            } else if (datatype.equals("1")) {
                // 如果传入的入参是String类型的，直接赋值
                try {
                    // Any non-null object is accepted and stored as its string form.
                    String param_s_value = String.valueOf(parammap.get(paramvalue));
                    inputDataMap.put(paramcode, param_s_value);
                } catch (Exception e) {
                    throw new ServiceException("\u8f93\u5165\u53c2\u6570\u8f6c\u6362\u51fa\u9519\uff0c\u53d8\u91cf["+paramvalue+"]\u7684\u503c["+ parammap.get(paramvalue) +"]\u4e0d\u80fd\u8f6c\u6362\u4e3aString\u7c7b\u578b", e);
                }
            } else if (datatype.equals("2")) {
                Double param_d_value = null;
                // Double, numeric String and BigDecimal are the only types accepted here; an
                // Integer or Long value falls to the else branch and throws.
                Object obj = parammap.get(paramvalue);
                if (obj instanceof Double) {
					param_d_value = (Double) obj;
				 } else if (obj instanceof String) {
                	 try {
                         param_d_value = Double.valueOf((String) parammap.get(paramvalue));
                     } catch (NumberFormatException e) {
                         throw new ServiceException("\u8f93\u5165\u53c2\u6570\u8f6c\u6362\u51fa\u9519\uff0c\u53d8\u91cf["+paramvalue+"]\u7684\u503c["+ parammap.get(paramvalue) +"]\u4e0d\u80fd\u8f6c\u6362\u4e3aDouble\u7c7b\u578b", e);
                     }
                 } else if (obj instanceof BigDecimal){
                	 param_d_value = ((BigDecimal)obj).doubleValue();
                 } else {
                	 throw new ServiceException("\u8f93\u5165\u53c2\u6570\u8f6c\u6362\u51fa\u9519\uff0c\u53d8\u91cf["+paramvalue+"]\u7684\u503c["+ parammap.get(paramvalue) +"]\u4e0d\u662fDouble\u6216String\u7c7b\u578b\uff0c\u65e0\u6cd5\u5904\u7406");
                 }
                // The pool receives formatted text, not a number. For example, BigDecimal 5
                // becomes "5.00" and the String "0.125" becomes ".125".
                inputDataMap.put(paramcode, df4.format(param_d_value));
            } else if (datatype.equals("3")) {
                Object obj = parammap.get(paramvalue);
                if (obj instanceof String) {
                    try {
                        // For example, "12" becomes Integer 12; text such as "12.0" or a value out
                        // of int range throws.
                        inputDataMap.put(paramcode, Integer.valueOf((String) obj));
                    } catch (NumberFormatException e) {
                        throw new ServiceException("\u8f93\u5165\u53c2\u6570\u8f6c\u6362\u51fa\u9519\uff0c\u53d8\u91cf["+paramvalue+"]\u7684\u503c["+ parammap.get(paramvalue) +"]\u4e0d\u80fd\u8f6c\u6362\u4e3aInteger\u7c7b\u578b", e);
                    }
                } else if (obj instanceof Integer) {
                    inputDataMap.put(paramcode, obj);
                } else {
                    throw new ServiceException("\u8f93\u5165\u53c2\u6570\u8f6c\u6362\u51fa\u9519\uff0c\u53d8\u91cf["+paramvalue+"]\u7684\u503c["+ parammap.get(paramvalue) +"]\u4e0d\u662fInteger\u6216String\u7c7b\u578b\uff0c\u65e0\u6cd5\u5904\u7406");
                }
            } else if (datatype.equals("4")) {
                Object param_l_value = parammap.get(paramvalue);
                if (param_l_value instanceof String) {
                    try {
                        // A String is parsed as a JSON array; a List instance is stored as it is.
                        inputDataMap.put(paramcode, JsonUtil.jsonToList((String) param_l_value));
                    } catch (Exception e) {
                        throw new ServiceException("\u8f93\u5165\u53c2\u6570\u8f6c\u6362\u51fa\u9519\uff0c\u53d8\u91cf["+paramvalue+"]\u7684\u503c["+ parammap.get(paramvalue) +"]\u4e0d\u80fd\u8f6c\u6362\u4e3aList<Object>\u7c7b\u578b", e);
                    }
                } else if (param_l_value instanceof List) {
                    inputDataMap.put(paramcode, param_l_value);
                } else {
                    throw new ServiceException("\u8f93\u5165\u53c2\u6570\u8f6c\u6362\u51fa\u9519\uff0c\u53d8\u91cf["+paramvalue+"]\u7684\u503c["+ parammap.get(paramvalue) +"]\u4e0d\u662fList\u6216String\u7c7b\u578b\uff0c\u65e0\u6cd5\u5904\u7406");
                }
            }
        }
        return inputDataMap;
    }

    /**
     * 从startNode开始解析规则流程节点
     * @param instid
     * @param verType
     * @param startNode
     * @param poolmap
     * @param nodemap
     * @param relationmap
     * @param trailList
     * @param loopStack
     * @param BreakNodeIds 断点节点ID列表
     * @return
     */
    public Node analRuleNodes(
            String instid,
            String verType,
            Node startNode, 
            Map<String, Object> poolmap,
            Map<String, Node> nodemap,
            Map<String, List<Transition>> relationmap, 
            List<RfAnalTrail> trailList,
            Stack<RfAnalLoopCtrl> loopStack,
            List<String> BreakNodeIds) {
        // currNode and currNodeId can differ after a forend step, because transitions are looked
        // up by currNodeId while the trail and error texts use currNode.
        Node currNode = startNode;
        String currNodeId = currNode.getId();
        String currNodeType = currNode.getNodetype();
        // Start time of the whole walk; the end trail entry records the elapsed time since this
        // point.
        long starttime = new Date().getTime();
        while (true) {
            try {
                // The start node only writes a trail entry with the pool's state; it changes
                // nothing in the pool.
                if (NODE_TYPE_START.equals(currNodeType)) {
                    RfAnalTrail trail = new RfAnalTrail();
                    trail.setRuleCode(poolmap.get(RULE_CODE).toString());
                    trail.setId(currNode.getId());
                    trail.setName(currNode.getLabel());
                    trail.setLogic("\u89c4\u5219\u89e3\u6790\u5f00\u59cb");
                    // The input map held by the trail has RULE_CODE removed on the next line, so
                    // the start entry shows only business inputs.
                    trail.setInputMap(poolmap, true);
                    trail.getInputMap().remove(RULE_CODE);
                    trail.setOutputMap(null);
                    trail.setRuntime(null);
                    // Sequence numbers are 1-based positions in the whole list, so they keep
                    // counting across parent and child flows.
                    trail.setSeqNo(trailList.size()+1);
                    trailList.add(trail);
                } else if (currNodeType.startsWith("PC_") || NODE_TYPE_TASK.equals(currNodeType)) {
                    // 自动化节点：前缀为PC_的自定义节点及Task节点
                    analAutoNode(currNode, poolmap, trailList);
                } else if (NODE_TYPE_FORSTART.equals(currNodeType)) {
                    //循环开始节点
                    this.analLoopStartNode(currNode, poolmap, trailList, loopStack);
                } else if (NODE_TYPE_FOREND.equals(currNodeType)) {
                    //循环结束节点
                    currNodeId = this.analLoopEndNode(currNode, poolmap, trailList, loopStack);
                } else if(NODE_TYPE_MODELCHILD.equals(currNodeType)){
					// 大模型子图
					Map<String, Object> rstMap = this.analModelNode(poolmap.get(RULE_CODE).toString(), currNode, trailList);
					// The model node returns at most one entry, and it is merged into the pool.
					poolmap.putAll(rstMap);
				} else if (NODE_TYPE_CHILD.equals(currNodeType)) {
                    //子图节点
                    this.analChildNode(instid, poolmap, currNode, verType, trailList);
                } else {
					// Unknown node types throw. The throw is caught below like any other node
					// failure, so an exception transition can still handle it.
					throw new ServiceException(new StringBuilder("\u8282\u70b9\u7c7b\u578b[").append(currNodeType).append("]\u4e0d\u652f\u6301").append("\uff0c\u8282\u70b9id[").append(currNodeId).append("]\uff0c\u8282\u70b9\u540d\u79f0[").append(currNode.getLabel()).append("]").toString());
				}
                
                // 判断是否有后续连线
                List<Transition> tranlist = relationmap.get(currNodeId);
                if (tranlist == null || tranlist.isEmpty()) {
                    throw new ServiceException("\u8282\u70b9\u6ca1\u6709\u540e\u7eed\u8fde\u7ebf\uff0c\u8282\u70b9id["+currNodeId+"]\uff0c\u8282\u70b9\u540d\u79f0["+currNode.getLabel()+"]");
                }
                
                // 寻找满足条件的连线
                Transition tran = null;
                // Type "1" transitions are exception routes and are skipped here. An empty
                // condition, or one starting with "1", is a default that is taken but does not
                // stop the scan, so a later default replaces it. The first conditional transition
                // that evaluates true wins at once. For example, [default A, condition B true]
                // gives B, and [condition B false, default A] gives A.
                for (Transition tmptran : tranlist) {
                    if ("1".equals(tmptran.getType())) {
                        //跳过异常处理类型的连线
                        continue;
                    }
                    String lineCondition = tmptran.getLineCondition();
                    if (StringUtil.isEmpty(lineCondition) || lineCondition.startsWith("1")) {
                        tran = tmptran;
                    } else {
                        boolean tempflag = this.checkTransitionlineCondition(lineCondition, poolmap, tmptran.getLabel());
                        if (tempflag) {
                            tran = tmptran;
                            break;
                        }
                    }
                }

                //没有满足条件的连线,抛出例外
                if (tran == null) {
                    throw new ServiceException("\u672a\u627e\u5230\u6ee1\u8db3\u6761\u4ef6\u7684\u540e\u7eed\u8fde\u7ebf\uff0c\u8282\u70b9id["+currNodeId+"]\uff0c\u8282\u70b9\u540d\u79f0["+currNode.getLabel()+"]");
                }
                // The next step runs the target node; the end check after the try decides whether
                // to stop before that.
                currNode = nodemap.get(tran.getTarget());
                if (currNode == null) {
                    //指向了一个不存在的节点id,抛出例外
                    throw new ServiceException("\u8fde\u7ebf\u6307\u5411\u8282\u70b9\u4e0d\u5b58\u5728\uff0c\u8fde\u7ebfid["+tran.getId()+"]\uff0c\u8fde\u7ebf\u540d\u79f0["+tran.getLabel()+"]\uff0c\u8282\u70b9id["+tran.getTarget()+"]");
                }
                currNodeId = currNode.getId();
                currNodeType = currNode.getNodetype();

            } catch (Exception e) {
                //记录节点执行异常
                RfAnalTrail trail = new RfAnalTrail();
                trail.setRuleCode(poolmap.get(RULE_CODE).toString());
                trail.setSeqNo(trailList.size()+1);
                trail.setId(currNode.getId());
                trail.setName(currNode.getLabel());
                trail.setLogic("\u8282\u70b9\u6267\u884c\u5f02\u5e38:"+e.getMessage());
                trail.setRuntime(-1L);
                trail.setInputMap(null);
                trail.setOutputMap(null);
                trailList.add(trail);

                //查找异常类型的后续连线
                Transition exceptionTran=null;
                List<Transition> tranlist = relationmap.get(currNodeId);
                // With no outgoing transitions at all, this throws the same error the try block
                // raised, because no exception route can exist.
                if (tranlist == null || tranlist.isEmpty()) {
                    throw new ServiceException("\u8282\u70b9\u6ca1\u6709\u540e\u7eed\u8fde\u7ebf\uff0c\u8282\u70b9id["+currNodeId+"]\uff0c\u8282\u70b9\u540d\u79f0["+currNode.getLabel()+"]");
                }
                for (Transition tmptran : tranlist) {
                    if ("1".equals(tmptran.getType())) {
                        exceptionTran = tmptran;
                        break;
                    }
                }
                // Without an exception route, a ServiceException propagates unchanged and any
                // other exception is wrapped with the node's id and label.
                if (exceptionTran == null) {//流图未定义异常流路线
                    if(e instanceof ServiceException){//自身运行例外
                        throw (ServiceException)e;
                    }else{//其他运行时例外
                        throw new ServiceException("\u89c4\u5219\u89e3\u6790\u5f02\u5e38\uff0c\u5f53\u524d\u8282\u70b9id["+currNodeId+"]\uff0c\u8282\u70b9\u540d\u79f0["+currNode.getLabel()+"]", e);
                    }
                }
                // The error is logged and the walk continues at the exception target; the trail
                // already holds the failure entry.
                RfLogUtil.error(instid, poolmap.get(RULE_CODE).toString(),null,"\u89c4\u5219\u89e3\u6790\u5f02\u5e38\uff0c\u5df2\u6309\u9884\u8bbe\u5904\u7406\u65b9\u5f0f\u7ee7\u7eed\u6267\u884c\uff0c\u5f53\u524d\u8282\u70b9id["+currNodeId+"]\uff0c\u8282\u70b9\u540d\u79f0["+currNode.getLabel()+"]", e);
                currNode = nodemap.get(exceptionTran.getTarget());
                if (currNode == null) {
                    //指向了一个不存在的节点id,抛出例外
                    throw new ServiceException("\u5f02\u5e38\u7ebf\u6307\u5411\u8282\u70b9\u4e0d\u5b58\u5728\uff0c\u8fde\u7ebfid["+exceptionTran.getId()+"]\uff0c\u8fde\u7ebf\u540d\u79f0["+exceptionTran.getLabel()+"]\uff0c\u8282\u70b9id["+exceptionTran.getTarget()+"]");
                }
                currNodeId = currNode.getId();
                currNodeType = currNode.getNodetype();
            }
            // Checked after every step, so the end node and a breakpoint node are not executed by
            // this call. The node passed in as startNode is always executed, even if it is a
            // breakpoint, which lets a resumed walk get past the breakpoint it stopped at.
            if (NODE_TYPE_END.equals(currNodeType) || (BreakNodeIds != null && BreakNodeIds.contains(currNodeId))) {
                break;
            }
        }
        // A breakpoint stop adds no completion entry; only reaching the end node does.
        if (NODE_TYPE_END.equals(currNodeType)) {
            long endtime =new Date().getTime();

            RfAnalTrail trail = new RfAnalTrail();
            trail.setRuleCode(poolmap.get(RULE_CODE).toString());
            trail.setId(currNode.getId());
            trail.setName(currNode.getLabel());
            trail.setLogic("\u89c4\u5219\u89e3\u6790\u5b8c\u6210");
            trail.setInputMap(null);
            trail.setOutputMap(null);
            trail.setRuntime(endtime-starttime);
            trail.setSeqNo(trailList.size()+1);
            trailList.add(trail);
        }
        return currNode;
    }

    /**
     * 根据出参定义，生成出参数据
     * @param paramlist 出参定义list
     * @param poolmap 数据总线
     * @return
     */
    public Map<String, Object> genOutputDataMap(List<RfParameter> paramlist, Map<String, Object> poolmap) {
        // With no output definitions, the whole pool is returned, including RULE_CODE and any "@"
        // loop keys.
        if (paramlist == null || paramlist.isEmpty()) {
        	return poolmap;
        }
        if (poolmap == null) {
            throw new ServiceException("\u6570\u636e\u603b\u7ebf\u4e0d\u80fd\u4e3a\u7a7a");
        }
        // 循环出参定义
        List<Object> save_list  = new ArrayList<Object>(); 
        Map<String, Object> outputmap = new HashMap<String, Object>();
        try{
            // An empty saveValKey means no group is pending; saveOutKey is the output key the
            // pending group is written under.
            String saveOutKey = "";
            String saveValKey = "";
            for (int i=0; i<paramlist.size(); i++) {
                RfParameter tempmap = paramlist.get(i);
                // paramvalue is the output key and paramcode is the pool key it reads from, the
                // reverse of how genInputDataMap uses them.
                String outKey = tempmap.getParamvalue();
                String valueKey = tempmap.getParamcode();
                if (!valueKey.contains("/")) {
                	//不是子项值 
					outputmap.put(outKey, poolmap.get(valueKey));
					// A plain key ends any pending group, which is written now. For example, [a,
					// items/x, items/y, b] copies a, collects [x, y] under items, and writes items
					// when b is reached.
					if (StringUtil.isNotEmpty(saveValKey)) {// 同时也保存之前的子栏位
						outputmap.put(saveOutKey, genOutput(poolmap, save_list, saveValKey));
						saveValKey = "";
						save_list.clear();
					}
                	continue;
                }
                String[] valKeyArray = valueKey.split("/");
                // Groups are formed from consecutive entries only. If a list prefix appears again
                // after a different key, its list is rebuilt with only the later fields and
                // replaces the earlier one under the same output key.
                if (!saveValKey.equals(valKeyArray[0])) {
                	if (StringUtil.isNotEmpty(saveValKey)) {//保存子项
    					outputmap.put(saveOutKey, genOutput(poolmap, save_list, saveValKey));
    					save_list.clear();
                	}
                	saveValKey = valKeyArray[0];
                	// Only the first segment of the output key names the resulting list; the rest
                	// of that key is ignored.
                	saveOutKey = outKey.split("/")[0];
                }
                // 子项
    			save_list.add(valKeyArray[1]);
                // The final entry closes the pending group, because no later key will trigger the
                // flush.
                if (i == paramlist.size() - 1) {//最后一个了
					outputmap.put(saveOutKey, genOutput(poolmap, save_list, saveValKey));
                }
            }
        } catch (ServiceException e) {
        	throw e;
        } catch (Exception e) {
            // Other failures, such as a pool value that is not a list of maps, are wrapped in one
            // generic ServiceException.
            throw new ServiceException("\u5904\u7406\u8f93\u51fa\u53c2\u6570\u51fa\u9519!", e);
        }
        return outputmap;
    }
	/**
	 * 生成子项数据
	 * @param poolmap
	 * @param save_list
	 * @param saveValKey
	 * @return
	 */
	private List<Object> genOutput(Map<String, Object> poolmap, List<Object> save_list, String saveValKey) {
		@SuppressWarnings("unchecked")
		List<Object> tmp_list = (List<Object>) poolmap.get(saveValKey);
		List<Object> new_list = new ArrayList<Object>();
		for (int j = 0; j < tmp_list.size(); j++) {
			@SuppressWarnings("unchecked")
			Map<String, Object> tmp_map = (Map<String, Object>) tmp_list.get(j);
			Map<String, Object> new_map = new HashMap<String, Object>();
			for (int k = 0; k < save_list.size(); k++) {
				String tmp_name = (String) save_list.get(k);
				// A field that an element lacks is still put, with a null value.
				new_map.put(tmp_name, tmp_map.get(tmp_name));
			}
			new_list.add(new_map);
		}
		return new_list;
	}    
    /**
     * Does not run the chosen model. It stores the chosen code, the text before the first ':' of
     * rulechoose, as the value of the first configured output variable.
     */
    private Map<String, Object> analModelNode(String ruleCode,Node node, List<RfAnalTrail> trailList){
		long starttime = new Date().getTime();
		Map<String, Object> outputmap = new HashMap<String, Object>();
		String ruleChoose = node.getRulechoose();
		String[] child = ruleChoose.split(":");
		String systemcode = child[0];
		String logicArgs = node.getRuleArgChoose();
		// "[]" means no argument configuration, and an empty map is returned. Otherwise, element 1
		// of the parsed JSON list holds the "output" list.
		if(!"[]".equals(logicArgs)){
			Map<Object, Object> paramMap = (Map)JsonUtil.jsonToMapList(logicArgs).get(1);
			List<?> output = this.getList(paramMap, "output");
			Map map = (Map)output.get(0);
			// For example, rulechoose "M1:x" and first output code "res" give {res="M1"}, which
			// analRuleNodes merges into the pool.
			outputmap.put((String) map.get("code"), systemcode);
		}

		// 生成执行日志
		long endtime = new Date().getTime();
		RfAnalTrail trail = new RfAnalTrail();
		trail.setRuleCode(ruleCode);
		trail.setSeqNo(trailList.size() + 1);
		trail.setId(node.getId());
		trail.setName(node.getLabel());
		trail.setLogic(logicArgs);
		trail.setRuntime(endtime - starttime);
		trail.setInputMap(null);
		trail.setOutputMap(outputmap);
		trailList.add(trail);
		return outputmap;
    }
    
    /**
     * 子图节点逻辑解析
     *
     * @param instid
     * @param poolMap
     * @param curNode
     * @param verType 版本类型
     */
    private void analChildNode(String instid, Map<String, Object> poolMap, Node curNode, String verType, List<RfAnalTrail> trailList) {
        long starttime = new Date().getTime();
        
        // Only the text before the first ':' is used as the child flow's system code.
        String businessLogic = curNode.getRulechoose();
        // 1、获取规则子图id
        if (StringUtil.isEmpty(businessLogic)) {
            throw new ServiceException("\u5b50\u56fe\u8282\u70b9\u672a\u6307\u5b9a\u5f85\u8c03\u7528\u5b50\u56fe\uff0c\u8282\u70b9id["+curNode.getId()+"]\uff0c\u8282\u70b9\u540d\u79f0["+curNode.getLabel()+"]");
        }
        String[] child = businessLogic.split(":");
        String systemcode = child[0];

        // 2、获取流程定义信息
        RfSystemDefine rfSystemDefineExt = this.getRfDefine(systemcode, verType, null);

        // 3、获取子图入参，替换公式和变量为实际值，并获取子图出参定义
        String logicArgs = curNode.getRuleArgChoose();
        // Turns escaped quotes \" into plain quotes so the text parses as JSON after substitution.
        logicArgs = logicArgs.replace("\\\"", "\"");
        // Replaces $name$ tokens with pool values before parsing, so configured values can come
        // from the parent pool.
        logicArgs = this.replaceParam(logicArgs, poolMap);
        if (!"[]".equals(logicArgs)) {
			// Element 0 holds the input config and element 1 the output config; they are merged so
			// both "input" and "output" can be read from one map.
			List<Map<Object, Object>> argList = JsonUtil.jsonToMapList(logicArgs);
			Map<Object, Object> paramMap = argList.get(0);
			Map<Object, Object> tmpOutMap = argList.get(1);
			paramMap.putAll(tmpOutMap);
			//入参列表
			if (paramMap.containsKey("input")) {
				List<Object> confInputlist = (List<Object>) paramMap.get("input");
				List<RfParameter> defInputList = rfSystemDefineExt.getInputParamList();
				// Rewrites the paramvalue of the child's input definitions. genInputDataMap will
				// then read each child input from the parent pool key named here.
				this.fillParamValue(confInputlist, defInputList);
			}
			//出参列表
			if (paramMap.containsKey("output")) {
				List<Object> confOutputlist = (List<Object>) paramMap.get("output");
				List<RfParameter> defOutputList = rfSystemDefineExt.getOutputParamList();
				// Rewrites the output definitions the same way, so each child output lands under
				// the parent key named in the config.
				this.fillParamValue(confOutputlist, defOutputList);
			}
		}

        // 4、跳转到此子图的逻辑节点进行解析
        Object parentRuleCode = poolMap.get(RULE_CODE);
        Map<String, Object> outputMap;
        try {
            // The parent pool serves as the child's incoming parameters. A null breakpoint list
            // means breakpoints never stop a child flow.
            outputMap = this.analRuleFlow(instid, poolMap, verType, rfSystemDefineExt, trailList,null);
            // Child outputs overwrite parent pool entries with the same keys.
            poolMap.putAll(outputMap);
        } finally {
            // The child run can overwrite RULE_CODE, either through a shared pool map or through
            // its outputs, so the parent code is restored even when the child throws.
            poolMap.put(RULE_CODE, parentRuleCode);
        }

        // 5、生成子图节点执行日志
        long endtime = new Date().getTime();
        RfAnalTrail trail = new RfAnalTrail();
        trail.setRuleCode(poolMap.get(RULE_CODE).toString());
        trail.setSeqNo(trailList.size()+1);
        trail.setId(curNode.getId());
        trail.setName(curNode.getLabel());
        trail.setLogic(logicArgs);
        trail.setRuntime(endtime-starttime);
        // The last entry is the child's end entry, which analRuleFlow filled with the child's
        // start input and final output.
        RfAnalTrail LastTrail = trailList.get(trailList.size()-1);
        trail.setInputMap(LastTrail.getInputMap());
        trail.setOutputMap(LastTrail.getOutputMap());

        trailList.add(trail);

    }

	/**
	 * 根据子图编辑后的配置，填充基础定义中的参数值，便于子图调用
	 *
	 * @param confList
	 * @param defList
	 */
	private void fillParamValue(List<Object> confList, List<RfParameter> defList) {
		// Each config entry sets the paramvalue of the first definition whose paramcode equals its
		// code; a config code with no matching definition changes nothing.
		for (int i=0; i<confList.size(); i++) {
			Map<String, Object> paramsubvalue = (Map<String, Object>) confList.get(i);
			String code = (String) paramsubvalue.get("code");
			String value = (String) paramsubvalue.get("paramvalue");
			for(RfParameter param:defList){
				if(code.equals(param.getParamcode())){
					param.setParamvalue(value);
					break;
				}
			}
		}
	}

    /**
     * 自动节点解析，处理含有公式的入参、调用自动逻辑及其出参处理
     * @param curNode 当前节点
     * @param poolmap 数据总线
     */
    private void analAutoNode(
            Node curNode,
            Map<String, Object> poolmap,
            List<RfAnalTrail> trailList) {
        long starttime = new Date().getTime();
        // 1、生成自动节点输入数据map
        Map<String, List<Map<String, Object>>> paramMap = this.genParamMap(curNode.getLogicArgs(), poolmap);
        Map<String, Object> inputmap = this.genInputParamDataMap(paramMap, poolmap,curNode.getIsfixedout());
        // 2、调用节点自动逻辑进行推理解析 
        String businessLogic = curNode.getBusinessLogic();
        if(StringUtil.isEmpty(businessLogic)){
        	throw new ServiceException("\u81ea\u52a8\u8282\u70b9\u65b9\u6cd5\u4e3a\u7a7a\uff0cid["+curNode.getId() + "]\u540d\u79f0[" +curNode.getLabel() + "]");
        }
        // For example, a Task node with "a:pkg.Cls.run" calls pkg.Cls.run, while a PC_ node with
        // "pkg.Cls.run:a" calls the same method.
        String[] methodpathname = businessLogic.split(":");
        if (NODE_TYPE_TASK.equals(curNode.getNodetype())) {
            businessLogic = methodpathname[1];
        } else {
            businessLogic = methodpathname[0];
        }
        Map<String, Object> outputDatamap = this.callNodeLogic(businessLogic, curNode, inputmap);
        List<Map<String, Object>> outlist = null;
        Map<String, Object> outputmap = new HashMap<String, Object>();
        // When isfixedout is "4", every key the method returns goes into the pool unchanged.
        if(outputDatamap != null && "4".equals(curNode.getIsfixedout())){// 出参个数不固定时直接拼装
        	outputmap.putAll(outputDatamap);
        }else{
        	outlist = paramMap.get("output");
        	// A null return, or no output config, adds nothing to the pool.
        	if (outlist == null  || outlist.size() == 0 || outputDatamap == null) {
        		// 无出参定义或无返回数据时不处理
        	} else {
        		for (int i=0; i<outlist.size(); i++) {
        			Map<String, Object> tmpmap = outlist.get(i);
        			// Each output config copies the returned value under its code into the pool
        			// key given by its paramvalue. If that value is null, the upper-cased code is
        			// tried instead. For example, code "amt" with a returned key "AMT" still maps.
        			outputmap.put((String) tmpmap.get("paramvalue"), outputDatamap.get(tmpmap.get("code"))==null?outputDatamap.get(String.valueOf(tmpmap.get("code")).toUpperCase()):outputDatamap.get(tmpmap.get("code")));
        		}
        	}
        }
        // Node results become visible to later transitions and nodes through the pool.
        poolmap.putAll(outputmap);
        // 生成执行日志
        long endtime =new Date().getTime();
        RfAnalTrail trail = new RfAnalTrail();
        trail.setRuleCode(poolmap.get(RULE_CODE).toString());
        trail.setSeqNo(trailList.size()+1);
        trail.setId(curNode.getId());
        trail.setName(curNode.getLabel());
        trail.setLogic(businessLogic);
        trail.setRuntime(endtime-starttime);
        trail.setInputMap(inputmap, true);
        trail.setOutputMap(outputmap, true);

        trailList.add(trail);
    }

    /**
     * 循环开始节点解析
     * @param currNode
     * @param poolmap
     * @param trailList
     * @param loopStack
     */
    private void analLoopStartNode(Node currNode, Map<String, Object> poolmap,
                                   List<RfAnalTrail> trailList, Stack<RfAnalLoopCtrl> loopStack) {
        // Loop type "1" takes a literal count, "2" the size of a pool list, and any other value
        // parses a pool variable as an int.
        String loopType = currNode.getLoopType();
        String loopVar = currNode.getLoopVar().trim();
        Integer loopCount = null;
        if("1".equals(loopType)){
            try {
                loopCount = Integer.parseInt(loopVar);
            } catch (NumberFormatException e) {
                throw new ServiceException("\u5faa\u73af\u8282\u70b9\u6307\u5b9a\u4f7f\u7528\u5e38\u91cf\u63a7\u5236\u5faa\u73af\u6b21\u6570\uff0c\u4f46\u6307\u5b9a\u503c\u4e0d\u662f\u6574\u6570\u3002\u8282\u70b9id[" + currNode.getId() + "]\uff0c\u8282\u70b9\u540d\u79f0[" + currNode.getLabel() + "]\uff0c\u6307\u5b9a\u503c[" + loopVar + "]");
            }
        }else if("2".equals(loopType)){
            try {
                // A missing list makes getList return null and size() throw. The throw is caught
                // and reported like a non-list value.
                loopCount = this.getList(poolmap, loopVar).size();
            } catch (Exception e) {
                throw new ServiceException("\u5faa\u73af\u8282\u70b9\u6307\u5b9a\u4f7f\u7528List\u63a7\u5236\u5faa\u73af\u6b21\u6570\uff0c\u4f46\u6307\u5b9a\u53d8\u91cf\u4e0d\u662fList\u3002\u8282\u70b9id[" + currNode.getId() + "]\uff0c\u8282\u70b9\u540d\u79f0[" + currNode.getLabel() + "]\uff0c\u6307\u5b9a\u53d8\u91cf[" + loopVar + "]");
            }
        }else{
            try {
                // A missing variable becomes the text "null", which fails to parse and is reported
                // as a non-integer.
                loopCount = Integer.valueOf(String.valueOf(poolmap.get(loopVar)));
            } catch (NumberFormatException e) {
                throw new ServiceException("\u5faa\u73af\u8282\u70b9\u6307\u5b9a\u4f7f\u7528\u53d8\u91cf\u63a7\u5236\u5faa\u73af\u6b21\u6570\uff0c\u4f46\u6307\u5b9a\u53d8\u91cf\u503c\u4e0d\u662f\u6574\u6570\u3002\u8282\u70b9id[" + currNode.getId() + "]\uff0c\u8282\u70b9\u540d\u79f0[" + currNode.getLabel() + "]\uff0c\u6307\u5b9a\u53d8\u91cf[" + loopVar + "]\uff0c\u53d8\u91cf\u503c[" + poolmap.get(loopVar) +"]");
            }
        }
        // Counts below 1 are rejected, so a list loop over an empty list fails here rather than
        // skipping the body.
        if (loopCount < 1) {
            throw new ServiceException("\u5faa\u73af\u8282\u70b9\u6307\u5b9a\u5faa\u73af\u6b21\u6570\u4e0d\u80fd\u5c0f\u4e8e1\u3002\u8282\u70b9id[" + currNode.getId() + "]\uff0c\u8282\u70b9\u540d\u79f0[" + currNode.getLabel() + "]\uff0c\u6307\u5b9a\u53d8\u91cf[" + loopVar + "]\uff0c\u53d8\u91cf\u503c[" + poolmap.get(loopVar) +"]");
        }
        // 记录循环开始节点的信息
        RfAnalTrail trail = new RfAnalTrail();
        trail.setRuleCode(poolmap.get(RULE_CODE).toString());
        trail.setSeqNo(trailList.size()+1);
        trail.setId(currNode.getId());
        trail.setName(currNode.getLabel());
        trail.setLogic(loopVar);
        trail.setRuntime(null);
        trail.setInputMap(null);
        trail.setOutputMap(null);

        trailList.add(trail);

        // 生成循环开始节点的控制信息，并入栈
        RfAnalLoopCtrl loopCtrl = new RfAnalLoopCtrl();
        loopCtrl.setStartNodeId(currNode.getId());
        loopCtrl.setMaxCount(loopCount);
        loopCtrl.setLoopType(loopType);
        loopCtrl.setLoopVar(loopVar);
        loopCtrl.setCurCount(0);
        loopCtrl.setStartTime( new Date().getTime() );
        // The loop control must be pushed before the body runs, because analLoopEndNode always
        // works on the top of the stack.
        loopStack.push(loopCtrl);

        // Exposes index 0 and, for list loops, the first element's fields before the body runs.
        this.loopPrepare(loopCtrl, poolmap);
    }

    private void loopPrepare(RfAnalLoopCtrl loopCtrl, Map<String, Object> poolmap) {
        // 准备循环内循环下标
        poolmap.put("@", loopCtrl.getCurCount());
        // 准备循环内当前循环变量
        if (!"2".equals(loopCtrl.getLoopType())) {
            // 不是List时不用继续操作
            return;
        }
        List<?> tmpList = this.getList(poolmap, loopCtrl.getLoopVar());
        if (tmpList == null || tmpList.isEmpty()) {
            return;
        }
        // Elements of the loop list must be Maps. For loop variable "rows" and element {amt=5},
        // the pool receives "@rows/amt"=5.
        Map<String, Object> tempmap = (Map) tmpList.get(loopCtrl.getCurCount());
        for (Map.Entry<String, Object> entry : tempmap.entrySet()) {
            poolmap.put("@" + loopCtrl.getLoopVar() + "/" + entry.getKey(), entry.getValue());
        }
    }

    /**
     * 循环结束节点解析
     * @param currNode
     * @param poolmap
     * @param trailList
     * @param loopStack
     * @return
     */
    private String analLoopEndNode(Node currNode, Map<String, Object> poolmap,
                                   List<RfAnalTrail> trailList, Stack<RfAnalLoopCtrl> loopStack) {
        // A forend reached with an empty stack makes peek throw EmptyStackException, which
        // analRuleNodes handles like any node failure.
        RfAnalLoopCtrl loopCtrl = loopStack.peek();
        loopCtrl.addOne();
        // When the loop continues, the next element is exposed. The forstart id is returned so the
        // walk follows forstart's transitions into the body again.
        if (loopCtrl.continueLoop()) {
            // 准备下一次循环
            this.loopPrepare(loopCtrl, poolmap);
            return loopCtrl.getStartNodeId();
        } else {
            // 循环结束，栈顶的循环信息出栈，写入循环完成日志
            long startTime = loopCtrl.getStartTime();//循环开始节点时间
            String startNodeId = loopCtrl.getStartNodeId();
            // The loop keys are removed before the pop, while this loop's control is still in
            // hand.
            loopDispose(loopCtrl, poolmap);
            loopStack.pop();
            if (!loopStack.empty()) {
                // 栈中还有外层循环，恢复其循环变量
                loopCtrl = loopStack.peek();
                // The outer loop's "@" and element fields are exposed again, since the inner loop
                // overwrote or removed them.
                this.loopPrepare(loopCtrl, poolmap);
            }

            RfAnalTrail trail = new RfAnalTrail();
            trail.setRuleCode(poolmap.get(RULE_CODE).toString());
            trail.setSeqNo(trailList.size()+1);
            trail.setId(currNode.getId());
            trail.setName(currNode.getLabel());
            trail.setLogic("\u5faa\u73af\u5b8c\u6210\uff0c\u5faa\u73af\u5f00\u59cb\u8282\u70b9ID\uff1a"+startNodeId);
            // Runtime covers all iterations, measured from the push in analLoopStartNode.
            trail.setRuntime(new Date().getTime()-startTime);
            trail.setInputMap(null);
            trail.setOutputMap(null);

            trailList.add(trail);
            // Returning its own id makes the walk continue along forend's outgoing transitions.
            return currNode.getId();
        }
    }

    private void loopDispose(RfAnalLoopCtrl loopCtrl, Map<String, Object> poolmap) {
        // 删除循环内循环下标
        poolmap.remove("@");
        // 删除循环内当前循环变量
        if (!"2".equals(loopCtrl.getLoopType())) {
            // 不是List时不用继续操作
            return;
        }
        // Removes the pool keys named after the first element's fields; this matches loopPrepare
        // when all elements share the same field names.
        List<?> tmpList = this.getList(poolmap, loopCtrl.getLoopVar());
        if (tmpList == null || tmpList.isEmpty()) {
            return;
        }
        Map<String,Object> tempmap = (Map<String, Object>) tmpList.get(0);
        for (Map.Entry<String, Object> entry : tempmap.entrySet()) {
            poolmap.remove("@"+loopCtrl.getLoopVar()+"/"+entry.getKey());
        }
    }
    
    /**
     * 通过入参模板设置，以及数据池中数据，生成入参map
     * @param logicArgs 入参模板
     * @param poolmap 数据池
     * @return
     */
    private Map<String, List<Map<String, Object>>> genParamMap(String logicArgs, Map<String, Object> poolmap) {
        // The substituted template must parse as a JSON object whose "input" and "output" values
        // are lists of maps.
        return JsonUtil.jsonToMap(this.replaceParam(logicArgs, poolmap));
    }

    private String replaceParam(String str, Map<String, Object> poolmap) {
        // A token is a $...$ span with at least one character and no '$' inside; the inner text is
        // trimmed before the pool lookup.
        String regexp = "\\$[^$]+\\$";
        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(str);
        while (m.find()) {
            String temp = m.group();
            String tempstr = temp.substring(1,temp.length()-1);
            // Every occurrence of the same token is replaced in one pass. A missing or null pool
            // value inserts the text "null"; a non-string value inserts its toString form, for
            // example Integer 5 gives "5".
            str = str.replaceAll("\\$" + tempstr + "\\$", convertSpecChar(poolmap.get(tempstr.trim())) + "");
        }
        return str;
    }

    private Object convertSpecChar(Object str) {
        if(str instanceof String){
            String resultStr = (String) str;
            // Backslashes are doubled first, so the backslashes added for '$' and quotes are not
            // doubled again. After replaceAll undoes one level, a"b ends up as a\"b, a valid JSON
            // string escape.
            resultStr = resultStr.replace("\\", "\\\\\\\\").replace("$","\\$").replace("\"", "\\\\\"");
            return resultStr;
        }
        return str;
    }

    /**
     * 根据模板入参信息，处理其中含有公式的输入参数
     * @param paramMap 入参模板信息解析出的map，包含input和output
     * @param poolmap 数据总线
     * @return 返回的自动逻辑入参数据map
     */
    private Map<String, Object> genInputParamDataMap(
            Map<String, List<Map<String, Object>>> paramMap, 
            Map<String, Object> poolmap,
            String isfixedout) {
        Map<String, Object> inputmap = new HashMap<String,Object>();
        List<Map<String, Object>> inputlist = paramMap.get("input");
        // When isfixedout is "4", the method receives the raw input config list under "input"
        // instead of resolved values.
        if("4".equals(isfixedout)){//出参数量不固定时，直接传递输入参数集合
        	inputmap.put("input", inputlist);
        	return inputmap;
        }
        for (int i=0; i<inputlist.size(); i++) {
            Map<String, Object> paramsubvalue = inputlist.get(i);
            // State "1" resolves the value from the pool key named in paramvalue; a missing key
            // gives null.
            if (paramsubvalue.get("state").equals("1")) {
                // 此为公式，从数据总线取值
                String code = (String) paramsubvalue.get("code");
                String value = (String) paramsubvalue.get("paramvalue");
                inputmap.put(code, poolmap.get(value));
            } else {
                // 不是公式
                if (paramsubvalue.get("type").equals("List") || paramsubvalue.get("type").equals("decision")) {
                    // 此为List公式
                    if (paramsubvalue.get("type").equals("List")) {
                        String code = (String) paramsubvalue.get("code");
                        Object value = paramsubvalue.get("paramvalue");
                        // A List-typed entry passes its configured paramvalue through unchanged,
                        // without a pool lookup.
                        inputmap.put(code, value);
                    }
                    // 此为决策表公式
                    else if (paramsubvalue.get("type").equals("decision")) {
                        String code = (String) paramsubvalue.get("code");
                        Object index = paramsubvalue.get("index");
                        Object decisiontree = paramsubvalue.get("decisiontree");
                        // A decision entry passes its index and decisiontree as one map under the
                        // entry's code.
                        Map<String, Object> value = new HashMap<String,Object>();
                        value.put("index", index);
                        value.put("decisiontree", decisiontree);
                        inputmap.put(code, value);
                    }
                } else {
                    String code = (String) paramsubvalue.get("code");
                    String value = (String) paramsubvalue.get("paramvalue");
                    // Any other entry passes its configured paramvalue as a string literal.
                    inputmap.put(code, value);
                }
            }
        }
        return inputmap;
    }

    private Map<String, Object> callNodeLogic(String businessLogic, Node curNode, Map<String, Object> inputmap) {
        Map<String, Object> outputDatamap;
        try {
            // Splits at the last dot; for example, "pkg.Cls.run" loads class pkg.Cls and calls
            // run.
            String classpath = businessLogic.substring(0, businessLogic.lastIndexOf("."));
            String methname = businessLogic.substring(businessLogic.lastIndexOf(".")+1);
            Class[] pramClass = new Class[1];
            pramClass[0] = Map.class;
            Object[] paramValue = new Object[1];
            paramValue[0] = inputmap;
            //取得对应类的Class对象
            Class<?> ownerClass = Class.forName(classpath);
            // A fresh instance is made on each call through the no-arg constructor, so the target
            // class needs an accessible one.
            Object obj = ownerClass.newInstance();
            Map<String, String> logDataMap = null;
            //日志记录生成
            if(obj instanceof LogBaseComponent){
            	
                LogBaseComponent log =  (LogBaseComponent) obj;
                logDataMap = log.beginLog(inputmap,businessLogic,curNode.getLabel());
            }
            
            // getMethod finds only a public method whose single declared parameter type is Map.
            Method method = ownerClass.getMethod(methname, pramClass);
            //调用方法
            outputDatamap = (Map<String, Object>) method.invoke(obj, paramValue);
            
            //如果该对象是日志组件，则进行日志记录方法调用
            if(obj instanceof LogBaseComponent){
            	
                LogBaseComponent log =  (LogBaseComponent) obj;
                // endLog is reached only when the call succeeds; if the invoked method throws,
                // endLog is not called.
                log.endLog(logDataMap);
            }
            return outputDatamap;
        } catch (ServiceException e){
            throw new ServiceException("\u8282\u70b9\u903b\u8f91\u8c03\u7528\u51fa\u9519\uff0cid["+curNode.getId()+"]\u540d\u79f0["+curNode.getLabel()+"]"+",\u8f93\u5165\u53c2\u6570\uff1a"+inputmap.toString(),e);
        } catch (InvocationTargetException e){
            // The target method's own exception message is added to the error text.
            throw new ServiceException("\u8282\u70b9\u903b\u8f91\u8c03\u7528\u51fa\u9519\uff0cid["+curNode.getId()+"]\u540d\u79f0["+curNode.getLabel()+"]"+",\u8f93\u5165\u53c2\u6570\uff1a"+inputmap.toString()+"    \u51fa\u9519\u539f\u56e0\uff1a"+e.getTargetException().getMessage(),e);
        } catch (Exception e) {
            throw new ServiceException("\u8282\u70b9\u903b\u8f91\u8c03\u7528\u51fa\u9519\uff0cid["+curNode.getId()+"]\u540d\u79f0["+curNode.getLabel()+"]"+",\u8f93\u5165\u53c2\u6570\uff1a"+inputmap.toString(),e);
        }
    }

    /**
     * 推理连线条件是否满足，返回boolean
     * @param lineCondition 连线条件配置
     * @param poolmap 数据总线
     * @param label 连线名称，便于问题排查
     * @return boolean 满足返回true，不满足返回false
     */
    private boolean checkTransitionlineCondition(
            String lineCondition, 
            Map<String, Object> poolmap,
            String label) {
        // The first two characters of the condition are dropped; analRuleNodes treats a leading
        // "1" as a default route.
        String lineCond = lineCondition.substring(2);
        // For example, "$age$ > 18 and $vip$ == 1" becomes "$age$ > 18 && $vip$ == 1" before the
        // pool values are substituted.
        lineCond = RfJSParserUtil.replaceParam(this.replaceStringOperators(lineCond), '$', poolmap);
        boolean flag = false;
        try {
            // A result that is not a Boolean fails the cast and is reported with both the
            // configured and the substituted condition.
            flag = (Boolean) RfJSParserUtil.toParse(engine, lineCond,true,false);
            return flag;
        } catch (Exception e) {
            throw new ServiceException("\u89e3\u6790\u8fde\u7ebf\u6761\u4ef6\u51fa\u9519\uff0c\u8fde\u7ebf\u540d\u79f0["+label+"]\uff0c\u914d\u7f6e\u6761\u4ef6["+lineCondition.substring(2)+"]\uff0c\u89e3\u6790\u540e\u6761\u4ef6["+lineCond+"]", e);
        }
    }
    
    private String replaceStringOperators(String source){
        // Only lowercase "and" and "or" with a space on each side are converted, so "AND" or "x
        // and(" stays unchanged.
        source  = source.replaceAll(" and "," && ");
        source  = source.replaceAll(" or "," || ");
        return source;
    }

    /**
     * Resolves a flow definition by system code and version type, with an optional explicit
     * version. Child nodes call it with a null version.
     */
    public abstract RfSystemDefine getRfDefine(String methodname,String verType,Integer prodVersion);

    /**
     * 获取指定key的value，value是List则直接返回，value无值则返回null，value非List抛出例外
     * @param poolmap 数据总线
     * @param key 指定key
     * @return
     */
    private List<?> getList(Map<? extends Object, Object> poolmap, String key) {
        // Returns null for a missing key and throws for a non-list value; callers that use the
        // result without a check must handle both cases.
        Object obj = poolmap.get(key);
        if (obj == null) {
            return null;
        }
        if (obj instanceof List) {
            return (List<?>) obj;
        } else {
            throw new ServiceException("key["+key+"]\u5bf9\u5e94value\u4e0d\u662fList\u7c7b\u578b");
        }
    }

}
