/*
 * Runs rule flows and answers lookups over their cached definitions. startAutoRuleflow resolves a
 * definition through RfAnalNodesService.getRfDefine and runs it with analRuleFlow, which fills a
 * trail of visited nodes. It then returns early for breakpoints, returns trail plus result for
 * versioned runs, or optionally stores a run record. continueRuleflow resumes a paused run from a
 * given node with the caller's variable pool, trail and loop stack, and packs the resulting state
 * into RfAnalDebugData. The remaining methods read a stored parameter pool back from the job
 * tables and search cached nodes by the method their business logic names.
 */
package com.almevel.product.rfEngine.rfAnalyse.service;

import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rfEngine.rfAnalyse.mapper.RfJobRunTestMapper;
import com.almevel.product.rfEngine.rfAnalyse.model.RfAnalDebugData;
import com.almevel.product.rfEngine.rfAnalyse.model.RfAnalLoopCtrl;
import com.almevel.product.rfEngine.rfAnalyse.model.RfAnalTrail;
import com.almevel.product.rfEngine.rfAnalyse.model.RfJobRunInfo;
import com.almevel.product.rfEngine.rfAnalyse.util.RfLogUtil;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;
import com.almevel.product.rfEngine.rfManage.model.Node;
import com.almevel.product.rfEngine.rfManage.service.RfAnalyticService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RfAnalyze{
	@Autowired
	private RfAnalyticService         rfanalyticservice;
	
	@Autowired
	private RfAnalNodesService        rfAnalNodesService;
	
	/**
	 * 自动规则流处理
	 * @param parammap
	 * @param systemcode
	 * @param verType
	 * @param version
	 * @param BreakNodeIds
	 * @return
	 */
	public Map<String,Object> startAutoRuleflow(Map<String, Object> parammap, String systemcode,String verType,Integer version, List<String> BreakNodeIds){
		String instid = null;
		// Holds the requested version until the definition is resolved, so errors raised before
		// then are logged with that value, possibly null.
		Integer realVer = version;
		List<RfAnalTrail> trailList=new ArrayList<>();
		if (StringUtil.isEmpty(systemcode)) {
			throw new ServiceException("传入规则代码systemcode为空");
		}
		// A null parameter map becomes an empty one, so the analysis always receives a pool to
		// read and write.
		if (parammap == null) {
			parammap = new HashMap<String, Object>();
		}
		try {
			// 生成实例号id（时间戳加随机数）

			String starttime = DateUtil.getCurTime();
			long stime = new Date().getTime();
			// A millisecond timestamp (17 digits) is followed by an unpadded random number from 0
			// to 9999, so ids are 18 to 21 characters long.
			instid = DateUtil.dateToStr(new Date(), "yyyyMMddHHmmssSSS")
					+ new Random().nextInt(10000);
			// getRfDefine throws ServiceException when no matching definition exists, which is
			// handled by the ServiceException catch below.
			RfSystemDefine rfSystemDefineExt=rfAnalNodesService.getRfDefine(systemcode,verType,version);
			realVer= rfSystemDefineExt.getVersion();
			Map<String, Object> outputMap = rfAnalNodesService.analRuleFlow(instid, parammap, verType, rfSystemDefineExt,trailList,BreakNodeIds);
			// Any non-null breakpoint list, even an empty one, returns the raw output at once and
			// skips the timing logs, the trail result and storage.
			if(BreakNodeIds!=null){
				return outputMap;
			}
			String endtime = DateUtil.getCurTime();
			long etime = new Date().getTime();
			RfLogUtil.info(instid, systemcode,realVer, "规则解析完成。开始时间{}，完成时间{}", starttime, endtime);
			RfLogUtil.debug(instid, systemcode,realVer, "执行轨迹：{}", JsonUtil.toJSONString(trailList));
			// A non-empty verType returns the trail together with the JSON-encoded output and
			// never writes a run record.
			if(!StringUtil.isEmpty(verType)){
				Map<String,Object> retMap = new HashMap<>();
				retMap.put("trail", trailList);
				retMap.put("result", JsonUtil.toJSONString(outputMap));
				return retMap;
			}
			// Only definitions whose isstorage is "1" persist a record; the mapper bean is looked
			// up by name on each call.
			if ("1".equals(rfSystemDefineExt.getIsstorage())) {
				RfJobRunTestMapper rfJobRunTestMapper = (RfJobRunTestMapper) ServiceAssistant.getServiceBean("rfJobRunTestMapper");
				RfJobRunInfo rfjr = new RfJobRunInfo();
				rfjr.setInstanceid(instid);
				rfjr.setSystemcode(systemcode);
				rfjr.setVersion(realVer);
				rfjr.setBegintime(starttime);
				rfjr.setEndtime(endtime);
				// The millisecond difference is converted to seconds, e.g. 1530 ms gives 1.53.
				rfjr.setRuntimes(((double) (etime - stime) / 1000));
				rfjr.setParamvalue(JsonUtil.toJSONString(outputMap));
				rfjr.setState("1");
				// The trail is wrapped as {"ROUTE":[...]}, the shape RfJobRunAnalyseService reads
				// back through its "ROUTE" key.
				rfjr.setRoute("{\"ROUTE\":" + JsonUtil.toJSONString(trailList) + "}");
				rfJobRunTestMapper.insertJobRunAnalyticInfo(rfjr);
			}
			return outputMap;
		} catch (BusinessException e) {
			RfLogUtil.error(instid, systemcode,realVer, "执行轨迹：" + JsonUtil.toJSONString(trailList));
			throw e;
		}  catch (ServiceException e) {
			RfLogUtil.error(instid, systemcode,realVer, e.getMessage(), e);
			RfLogUtil.error(instid, systemcode,realVer,"执行轨迹：" + JsonUtil.toJSONString(trailList));
			throw e;
		} catch (Exception e) {
			RfLogUtil.error(instid, systemcode,realVer, e.getMessage(), e);
			RfLogUtil.error(instid, systemcode,realVer, "执行轨迹：" + JsonUtil.toJSONString(trailList));
			throw new ServiceException("规则解析出现异常，请联系系统管理员!",e);
		}

	}


	/**
	 * 继续执行规则流
	 *
	 * @param continueNodeId 开始进行解析的节点id
	 * @param instid         实例id
	 * @param poolmap        变量池数据
	 * @param trailList      执行轨迹
	 * @return
	 */
	public RfAnalDebugData continueRuleflow(String systemcode, String verType, Integer version,List<String> BreakNodeIds,
											String continueNodeId, String instid, Map<String, Object> poolmap, List<RfAnalTrail> trailList, Stack<RfAnalLoopCtrl> loopStack) {
		// This object is returned on every path, including the error paths, so callers inspect its
		// status instead of catching exceptions.
		RfAnalDebugData debugData=new RfAnalDebugData();
		// 填充系统定义对象初始化
		RfSystemDefine rfSystemDefineExt=rfAnalNodesService.getRfDefine(systemcode,verType,version);
		// 节点Map（id，node）
		Map<String, Node> nodemap = rfSystemDefineExt.getNodeMap();
		// 规则流出参对象
		Map<String, Object> outputmap = null;
		Node startNode = nodemap.get(continueNodeId);
		Node curNode=startNode;
		try {
			// The caller's pool is changed in place and receives the rule code under _RULE_CODE
			// before the nodes run.
			poolmap.put("_RULE_CODE", systemcode);
			// analRuleNodes returns the node it stopped at; if it throws, curNode still holds
			// startNode, and that node is what the debug data reports.
			curNode = rfAnalNodesService.analRuleNodes(instid, verType, startNode, poolmap, nodemap, rfSystemDefineExt.getNodeidTranMap(), trailList,loopStack,BreakNodeIds);
			// Output parameters are built only when the run reached an end node, and they are
			// attached to the latest trail entry.
			if ("end".equals(curNode.getNodetype())) {
				List<RfParameter> outlist = rfSystemDefineExt.getOutputParamList();
				outputmap = rfAnalNodesService.genOutputDataMap(outlist, poolmap);

				trailList.get(trailList.size() - 1).setOutputMap(outputmap);
			}
			makeCurNodeStatusInfo(debugData,null);
		} catch (BusinessException e) {
			makeCurNodeStatusInfo(debugData,e);
			RfLogUtil.error(instid,systemcode, version, "执行轨迹：" + JsonUtil.toJSONString(trailList));
			return debugData;
		} catch (ServiceException e) {
			makeCurNodeStatusInfo(debugData,e);
			RfLogUtil.error(instid, systemcode,version, e.getMessage(), e);
			RfLogUtil.error(instid,systemcode, version, "执行轨迹：" + JsonUtil.toJSONString(trailList));
			return debugData;
		}catch(Exception e){
			makeCurNodeStatusInfo(debugData,e);
			RfLogUtil.error(instid, systemcode,version, e.getMessage(), e);
			RfLogUtil.error(instid,systemcode, version, "执行轨迹：" + JsonUtil.toJSONString(trailList));
			return debugData;
		} finally {
			debugData.setInstid(instid);
			debugData.setVersion(rfSystemDefineExt.getProd_version());
			debugData.setCurNode(curNode);
			debugData.setPoolmap(poolmap);
			debugData.setOutputMap(outputmap);
			debugData.setTrailList(trailList);
			debugData.setLoopStack(loopStack);
		}
		return  debugData;

	}


	/**
	 * A null exception means success ("run" with a fixed message); otherwise "error" with the
	 * exception's message.
	 */
	private  void makeCurNodeStatusInfo(RfAnalDebugData debugData, Exception e){
		if(e==null) {
			debugData.setStatus("run");
            debugData.setThrowMsg("运行成功");
		} else {
			debugData.setStatus("error");
            debugData.setThrowMsg(e.getMessage());
        }
	}
	/**
	 * 查询参数池数据MAP
	 * @param instanceid  实例id
	 * @return
	 */
	public Map<String, Object> queryParamPoolMap(String instanceid) {
		String paramvalue="";
		StringBuffer buff=new StringBuffer();
		Map<String, Object> poolmap = new HashMap<>();
		try{
			// 单引号转义，防止拼接的SQL被注入
			String safeInstanceid = instanceid == null ? null : instanceid.replace("'", "''");
			buff.append("SELECT TMP.PARAMVALUE FROM  ")
					.append("(SELECT A.PARAMVALUE ,ROW_NUMBER()OVER(ORDER BY NVL(A.ENDTIME,'1900-01-01 00:00:00') DESC )RN ")
					.append(" FROM RF_JOBTRACKINFO A WHERE A.INSTANCEID='"+safeInstanceid+"' )TMP WHERE TMP.RN='1' ");
			paramvalue= DBExecutor.doQuery(buff.toString());
			// The job run table is read only when no track row exists or its value is empty.
			if(paramvalue==null||"".equals(paramvalue)){
				buff.setLength(0);
				buff.append("SELECT B.PARAMVALUE FROM RF_JOBRUNINFO B WHERE B.INSTANCEID='"+safeInstanceid+"'");
				paramvalue= DBExecutor.doQuery(buff.toString());
			}
			poolmap = JsonUtil.jsonToMap(paramvalue);
			return poolmap;
		}catch(ServiceException e){
			throw e;
		}catch (Exception e) {
			throw new ServiceException("查询变量出错!", e);
		}
	}
	public List<Map<String, String>> queryComponentList(String systemcode, String methodid) {
		RfSystemDefine rfSystemDefineExt=null;
		List<Map<String,String>> retlist=new ArrayList<Map<String,String>>();

		Map<String, RfSystemDefine> rfmap =rfanalyticservice.getRfInfoMapCache();
		// An empty systemcode scans every cached definition; any other value looks only at that
		// one.
		if("".equals(systemcode)){
            for (Map.Entry<String, RfSystemDefine> entry : rfmap.entrySet()) {
    				rfSystemDefineExt=entry.getValue();
    					Map<String, Node> nodemap = rfSystemDefineExt.getNodeMap();
    					for (Map.Entry<String, Node> entry1 : nodemap.entrySet()) {
    						Node node=entry1.getValue();
    						// The third ':'-separated segment of businessLogic is compared with
    						// methodid, e.g. "a:b:m1" matches "m1".
    						if(!"".equals(node.getBusinessLogic())&&node.getBusinessLogic()!=null&&node.getBusinessLogic().split(":")[2].equals(methodid)){
    							Map<String, String> tempmap=new HashMap<String, String>();
    							tempmap.put("id", node.getId());
    							tempmap.put("label", node.getLabel());
    							tempmap.put("systemcode", rfSystemDefineExt.getSystemcode());
    							tempmap.put("systemname", rfSystemDefineExt.getSystemname());
								retlist.add(tempmap);
       						}
       					}
    			}
		}else{
			// An unknown system code yields an empty list rather than an error.
			if(rfmap.get(systemcode)!=null){
				rfSystemDefineExt=rfmap.get(systemcode);
				Map<String, Node> nodemap = rfSystemDefineExt.getNodeMap();
				for (Map.Entry<String, Node> entry : nodemap.entrySet()) {
					Node node=entry.getValue();
					if(!"".equals(node.getBusinessLogic())&&node.getBusinessLogic()!=null&&node.getBusinessLogic().split(":")[2].equals(methodid)){
						Map<String, String> tempmap=new HashMap<String, String>();
						tempmap.put("id", node.getId());
						tempmap.put("label", node.getLabel());
						tempmap.put("systemcode", rfSystemDefineExt.getSystemcode());
						tempmap.put("systemname", rfSystemDefineExt.getSystemname());
						retlist.add(tempmap);
   					}
   				}
			}
		}
		return retlist;
	}



	public String queryComponentDetail(String systemcode, String id) {
		RfSystemDefine rfSystemDefineExt=null;
		Map<String, RfSystemDefine> rfmap =rfanalyticservice.getRfInfoMapCache();
		Node node=null;
		// An unknown rule raises BusinessException; otherwise nodes are scanned linearly by getId,
		// and the first match's logicArgs are returned.
		if(rfmap.get(systemcode)!=null){
			rfSystemDefineExt=rfmap.get(systemcode);
			Map<String, Node> nodemap = rfSystemDefineExt.getNodeMap();
			for (Map.Entry<String, Node> entry : nodemap.entrySet()) {
				if(entry.getValue().getId().equals(id)){
					node=entry.getValue();
					break;
				}
			}
		}else{
			throw new BusinessException("查无此规则!");
		}
		if(node!=null){
			return node.getLogicArgs();
		}else{
			throw new BusinessException("规则中没有此节点!");
		}
	}
}
