/*
 * Loads message-parsing configuration for communication codes and trade codes from the database
 * into caches at startup, then uses it to parse inbound XML messages and to build XML responses.
 * Spring calls run once the context is up; initPublicCommService reads the latest "comm" and
 * "trade" products, runs the Oracle or DB2 queries, builds one Communication per comm code and one
 * Transaction per trade code, and opens MQ queues for comm type "6" into qmanageMap, which destory
 * later closes. receiveMessage strips any text before the first "<", parses and optionally
 * decompresses the XML, and extracts header and body fields with getMessageData. It then calls the
 * rule flow and fills the response template's $HEADDATA, $BODYDATA, $SINGLEBODYDATA, $LISTBODYDATA
 * and $ATTRn placeholders. The defuleXxx methods patch the cached objects one code at a time. The
 * instance field log is shared: commConfConstructor replaces it, and initRuleFlow and
 * checkDataType write to it.
 */
package com.almevel.product.commEng.service;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.commEng.mapper.CommInfoMapper;
import com.almevel.product.commEng.mapper.PublicCommMapper;
import com.almevel.product.commEng.model.CommReceive;
import com.almevel.product.commEng.model.CommSend;
import com.almevel.product.commEng.model.Communication;
import com.almevel.product.commEng.model.IbmmqModel;
import com.almevel.product.commEng.model.ModelType;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.model.RtCommHeadDataConfModel;
import com.almevel.product.commEng.model.RtCommModelConfModel;
import com.almevel.product.commEng.model.RtTradeBaseConfModel;
import com.almevel.product.commEng.model.RtTradeDataConfModel;
import com.almevel.product.commEng.model.TradeBody;
import com.almevel.product.commEng.model.Transaction;
import com.almevel.product.commEng.ruleComponent.RtCheckAnalyService;
import com.almevel.product.commEng.util.ContentTransform;
import com.almevel.product.commEng.util.Log;
import com.almevel.product.commEng.util.ParamJava;
import com.almevel.product.prodBase.mapper.ProductMapper;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.rfEngine.rfAnalyse.util.RuleFlowAnalyticIF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * A Spring singleton. Because it implements CommandLineRunner, Spring Boot calls run once at
 * startup, so the comm and trade caches are filled before requests are parsed. All mutable state
 * (qmanageMap, commMap, log) is shared by every caller of this bean.
 */
@Service
public class PublicCommService extends BaseService<RtCommModelConfModel> implements CommandLineRunner {
	
	/**
	 * Key under which the trade code is read from the parsed header map. receiveMessage writes it
	 * back into the response map under the same key.
	 */
	protected static final String CONSTANT_TRADECODE = "tradeCode";
	
	@Autowired
	private PublicCommMapper<RtCommModelConfModel> publicCommMapper;
	@Autowired
	private CommInfoMapper<RtCommConfModel> commConfMapper;
	@Autowired
	ProductMapper<?> productMapper;
	@Autowired
	PublicCommTranService publicCommTranService;
	@Autowired
	private RtCheckAnalyService rtCheckAnalyService;
	/**
	 * The field has the same name as its type, so the call PublicCheckInitService.initCheckRule()
	 * further down is an instance call on this injected bean.
	 */
	@Autowired
	private PublicCheckInitService PublicCheckInitService;
	@Autowired
	private TradeCacheService tradeCacheService;
	@Autowired
	private CommCacheService commCacheService;

	// 作用：将通讯报文解析规则存储到对应的PUBLIC类中

	private Log log;

	/**
	 * BaseService uses this mapper for its generic operations on RtCommModelConfModel.
	 */
	@Override
	public BaseMapper<RtCommModelConfModel> getMapper() {
		return publicCommMapper;
	}
	/**
	 * 储存ibm的映射关系
	 */
	private Map<String,IbmmqModel> qmanageMap = new HashMap<String,IbmmqModel>();

	public Map<String, IbmmqModel> getQmanageMap() {
		return qmanageMap;
	}
	/**
	 * Replaces the whole map, so destory only closes connections held in the map that is current
	 * when it runs.
	 */
	public void setQmanageMap(Map<String, IbmmqModel> qmanageMap) {
		this.qmanageMap = qmanageMap;
	}

	/**
	 * Spring Boot calls this once after the context refreshes. The arguments are ignored. A
	 * ServiceException thrown during the load aborts application startup.
	 */
	@Override
	public void run(String... args) throws Exception {
		initPublicCommService();
	}
	
	private Map<String, Communication> commMap;
	
	public Map<String, Communication> getCommMap() {
		return commMap;
	}

	public void setCommMap(Map<String, Communication> commMap) {
		this.commMap = commMap;
	}

	// 将报文处理规则表中数据取出存入缓存
	public void initPublicCommService() {
		// Any value other than "oracle" selects the DB2 query variants. Both branches run the same
		// five queries in the same order.
		String dbType = SystemUtil.getDbType();
		try {
			ProductDefineModel p = new ProductDefineModel();
			// The state value is passed with its single quotes included. The same filter object is
			// reused for the trade query, and only prod_type changes between the two calls.
			p.setProd_state("'latest'");
			p.setProd_type("comm");

			List<ProductDefineModel> commProductList = new ArrayList<>();
			commProductList = productMapper.queryHistory(p);
			p.setProd_type("trade");
			List<ProductDefineModel> tradeProductList = new ArrayList<>();
			// Each trade product's version is cached per code. initRuleFlow and receiveMessage
			// later pass it to the rule flow through readTradeVersion.
			tradeProductList = productMapper.queryHistory(p);
			// A null or empty product list skips the caching. The code still goes on to run the
			// trade queries with that list.
			if (tradeProductList != null && tradeProductList.size() > 0) {
				for (ProductDefineModel pdm : tradeProductList) {
					tradeCacheService.storeTradeVersion(pdm.getProd_code(), pdm.getProd_version());
				}
			}
			//根据dbType判断是oracle还是db2进行查询
			List<RtCommModelConfModel> allSoapList = new ArrayList<>();
			Map<String,List<RtCommHeadDataConfModel>> commCodeMap = new HashMap<>();
			List<RtCommConfModel> commCodeList =new ArrayList<>();
			List<RtTradeDataConfModel> allBody= new ArrayList<>();
			List<RtTradeBaseConfModel> tradeCodeList = new ArrayList<>();
			if (dbType.equals("oracle")) {
				//根据通讯交易码编码存储报文解析信息
				allSoapList = publicCommMapper.selectCommConfAnalyOracle(commProductList);
				// Head rows are grouped per comm code. groupHeadDataByCommCode only merges
				// adjacent rows, so it relies on this query returning rows ordered by comm code.
				commCodeMap = groupHeadDataByCommCode(publicCommMapper.selectHeadDataConfAnalyOracle(commProductList));
				commCodeList = publicCommMapper.selectCommCodeListOracle(commProductList);
	
				//根据交易码存储报文解析
				allBody = publicCommMapper.selectTradeDataConfAnalyOracle(tradeProductList);
				tradeCodeList = publicCommMapper.selectTradeBaseConfAnalyOracle(tradeProductList);
	
			} else {
				allSoapList = publicCommMapper.selectCommConfAnalyDb2(commProductList);
				commCodeMap = groupHeadDataByCommCode(publicCommMapper.selectHeadDataConfAnalyDb2(commProductList));
				commCodeList = publicCommMapper.selectCommCodeListDb2(commProductList);
	
				allBody = publicCommMapper.selectTradeDataConfAnalyDb2(tradeProductList);
				tradeCodeList = publicCommMapper.selectTradeBaseConfAnalyDb2(tradeProductList);
			}
			// One Communication is built for each configured comm code. Its template row is found
			// by a linear scan of allSoapList, so the cost is proportional to codes × templates.
			for (int i = 0; i < commCodeList.size(); i++) {
				//取出通讯编码，遍历所有通讯码数据
				RtCommConfModel commConf = commCodeList.get(i);
				String commCode = commConf.getCommCode();
				RtCommModelConfModel soapConf = null;
				boolean flag = false;
				
				// The first template row with a matching comm code wins. soapConf may be left
				// pointing at the last row when nothing matches, but the flag check below then
				// replaces it.
				for (int j = 0; j < allSoapList.size(); j++) {
					soapConf = allSoapList.get(j);
					if (soapConf.getCommCode().equals(commCode)) {
						flag = true;
						break;
					}
				}
				// A code with no template row gets an empty model, so commConfConstructor copies
				// null templates into CommSend and CommReceive.
				if (!flag) {
					//如果配置文件中未找到，则新建一个空对象
					soapConf = new RtCommModelConfModel();
				}
				//构造通讯对象
				Communication communication = new Communication();
				// This must run first: it creates the CommReceive and CommSend objects that
				// headDataConfConstructor and the address and port setters below write into.
				communication = commConfConstructor(communication,soapConf,commConf);
				// A code with no head rows gets an empty list, which leaves its receive map, send
				// list and URL list empty but non-null.
				communication = headDataConfConstructor(commCode,communication,commCodeMap.getOrDefault(commCode, new ArrayList<>()));
				// Head and body ModelTypes are derived only when a template row was found and the
				// comm type is 0, 1, 2, 4 or 6. For other codes headType and bodyType stay unset,
				// while getMessageData in receiveMessage expects them.
				if(flag && (commConf.getCommType().equals("0")||commConf.getCommType().equals("1")
						||commConf.getCommType().equals("2")||commConf.getCommType().equals("4")||commConf.getCommType().equals("6"))){
					communication = modelTypeConstructor(communication);
				}
				// The peer address and port are copied onto CommSend after construction, because
				// commConfConstructor does not set them.
				communication.getCommSend().setItSystemAddress(commConf.getItSystemAddr());
				communication.getCommSend().setPort(commConf.getPort());
				// Stored under the comm code. A second load of the same code replaces the earlier
				// object.
				commCacheService.storeCommunication(commCode, communication);
				//PORT端口记录通讯编码，供tcp通讯使用
				if ("1".equals(communication.getCommConf().getCommType())) {
					// Builds a reverse lookup from port to comm code, so an incoming connection on
					// a port can be mapped back to its configuration.
					commCacheService.storeCommCodeByPort(communication.getCommConf().getPort(), commCode);
				}
				
				//IBMMQ
				if("6".equals(commConf.getCommType())){
					//报文编码 CCSID
					int ccsid = IbmmqClient.ccsid(commConf.getEncodingType());

					Hashtable<String, Object> props = new Hashtable<String, Object>();
					props.put("hostname",commConf.getItSystemAddr());
					// Integer.parseInt throws NumberFormatException on a missing or non-numeric
					// port. The catch below handles only ServiceException, so such a port stops
					// the whole load.
					props.put("port",Integer.parseInt(commConf.getPort()));
					props.put("channel",commConf.getChannel());
					props.put("CCSID",ccsid);
					//队列打开方式
					int openOptions = 8242;
					MQQueueManager qMgr = null;
					MQQueue sendqueue = null;
					MQQueue recvqueue = null;
					// If the connect or either accessQueue call fails, the exception is only
					// printed. The model is still stored, with null for every handle not yet
					// obtained, so code that reads qmanageMap has to check for nulls, as destory
					// does.
					try{
						qMgr = new MQQueueManager(commConf.getQmanager(),props);
						sendqueue = qMgr.accessQueue(commConf.getSendqueue(), openOptions);
						recvqueue = qMgr.accessQueue(commConf.getRecvqueue(), openOptions);
					}catch (MQException e){
						e.printStackTrace();
					}
					IbmmqModel ibmmqModel = new IbmmqModel();
					ibmmqModel.setqMgr(qMgr);
					ibmmqModel.setSendqueue(sendqueue);
					ibmmqModel.setRecvqueue(recvqueue);
					qmanageMap.put(commCode,ibmmqModel);
				}
			}
			// Builds each Transaction from the data rows that share its trade code, found by a
			// linear scan of allBody. tradeType comes from the base row and is set after
			// construction, because null is passed to the constructor.
			for (int i = 0; i < tradeCodeList.size(); i++) {
				String tradeCode = tradeCodeList.get(i).getTradeCode();
				Transaction transaction = new Transaction();
				List<RtTradeDataConfModel> tradeList = new ArrayList<>();
				for (int j = 0; j < allBody.size(); j++) {
					RtTradeDataConfModel tdc = allBody.get(j);
					if (tdc.getTradeCode().equals(tradeCode)) {
						tradeList.add(tdc);
					}
				}
				transaction = tradeDataConfConstructor(tradeCode,transaction,tradeList,null);
				transaction.setTradeType(tradeCodeList.get(i).getTradeType());
				tradeCacheService.storeTransaction(tradeCode, transaction);
			}
			
			// Check rules are initialised last, after both caches are filled.
			PublicCheckInitService.initCheckRule();
		} catch (ServiceException e) {
			e.printStackTrace();
			throw new ServiceException("内存自动加载失败!", e);
		}
	}
	
	/**
	 * Closes every stored MQ connection. An entry is skipped when its manager is null or not
	 * connected. The send queue, the receive queue and the disconnect each sit in their own try,
	 * so one failure does not stop the remaining closes or entries.
	 */
	public void destory(){
		if(!qmanageMap.isEmpty()){
			MQException failure = null;
			Set<String> set = qmanageMap.keySet();
			Iterator<String> it=set.iterator();
			while(it.hasNext()){
				String key = it.next();
				IbmmqModel ibmmqModel = qmanageMap.get(key);
				if(null != ibmmqModel.getqMgr()){
					if(ibmmqModel.getqMgr().isConnected()){
						try {
							if(null != ibmmqModel.getSendqueue()){
								ibmmqModel.getSendqueue().close();
							}
						} catch (MQException e) {
							e.printStackTrace();
							failure = e;
						}
						try {
							if(null != ibmmqModel.getRecvqueue()){
								ibmmqModel.getRecvqueue().close();
							}
						} catch (MQException e) {
							e.printStackTrace();
							failure = e;
						}
						try {
							ibmmqModel.getqMgr().disconnect();
						} catch (MQException e) {
							e.printStackTrace();
							failure = e;
						}
					}
				}
			}
			// Only the last MQException seen is kept as the cause. It is rethrown after every
			// entry has been processed. The map is not cleared.
			if(null != failure){
				throw new ServiceException("断开IBM MQ队列连接失败",failure);
			}
		}
	}

	// 通讯码编码下对应的所有报文信息List按hmap的形式存储 Map<String,List<RtCommHeadDataConfModel>>
	private Map<String, List<RtCommHeadDataConfModel>> groupHeadDataByCommCode(
			List<RtCommHeadDataConfModel> allHeadMessageList) {
		// Splits a flat row list into runs of equal comm code. Example: codes [A, A, B]. At i=0
		// the row is added and commCode becomes A. At i=1 the next code B differs, so A→[r0, r1]
		// is stored and a new list starts for B. At i=2, the last row, B→[r2] is stored. An empty
		// input gives an empty map. A code that reappears after a gap replaces its earlier list.
		Map<String, List<RtCommHeadDataConfModel>> retMap = new HashMap<>();
		List<RtCommHeadDataConfModel> list = new ArrayList<>();
		RtCommHeadDataConfModel shdc;
		int length = 0;
		String commCode = "";
		length = allHeadMessageList.size();
		for (int i = 0; i < length; i++) {
			shdc = allHeadMessageList.get(i);
			list.add(shdc);
			if (i == 0) {
				commCode = shdc.getCommCode();
			}
			if (i < length - 1) {
				if (!commCode.equals(allHeadMessageList.get(i + 1).getCommCode())) {
					retMap.put(commCode, list);
					list = new ArrayList<>();
					commCode = allHeadMessageList.get(i + 1).getCommCode();
				}
			}
			if (i == length - 1) {
				retMap.put(commCode, list);
			}
		}
		return retMap;
	}

	// 通讯 通讯设置的构造
	private Communication commConfConstructor(Communication communication,
			RtCommModelConfModel soapTemp,RtCommConfModel commConf){
		// Replaces the shared log field on every construction. initRuleFlow and checkDataType
		// later write through it.
		log = new Log();
		CommReceive commReceive = new CommReceive();
		CommSend commSend = new CommSend();
		commReceive.setReceiveBodyDataModel(soapTemp.getReceiveBodyDataModel());
		commReceive.setReceiveHeadDataModel(soapTemp.getReceiveHeadDataModel());
		//初始化内存标签
		if(commConf.getCommCode()!=null){
			commReceive.setConcurrency(commConf.getConcurrency());
			commReceive.setPort(commConf.getPort());
			commReceive.setTimeOut(commConf.getTimeOut());
		}
		commSend.setAllowBodyNullLabel(soapTemp.getAllowBodyNullLabel());
		commSend.setAllowHeadNullLabel(soapTemp.getAllowHeadNullLabel());
		log.debug("初始化内存标签生成标示：  体："+soapTemp.getAllowBodyNullLabel()+" 头： "+soapTemp.getAllowHeadNullLabel());
		commSend.setBodyListDataModel(soapTemp.getBodyListDataModel());
		commSend.setBodySingleDataModel(soapTemp.getBodySingleDataModel());
		commSend.setErrorMessage(soapTemp.getErrorMessage());
		commSend.setHeadDataModel(soapTemp.getHeadDataModel());
		commSend.setHeadListDataModel(soapTemp.getHeadListDataModel());
		commSend.setMessageModel(soapTemp.getMessageModel());
		communication.setCommReceive(commReceive);
		communication.setCommSend(commSend);
		// For comm type "1", these defaults are written into commConf only after commReceive has
		// already copied timeout and concurrency above. commReceive therefore keeps the unfilled
		// values, and the defaults reach callers only through getCommConf.
		if(null != commConf.getCommType() && commConf.getCommType().equals("1")){
			if(null == commConf.getEncodingType() || commConf.getEncodingType().equals("")){
				commConf.setEncodingType("UTF-8");
			}
			if(null == commConf.getTimeOut()){
				commConf.setTimeOut(10);
			}
			if(null == commConf.getConcurrency() || commConf.getConcurrency().equals("")){
				commConf.setConcurrency("50");
			}
		}
		communication.setCommConf(commConf);
		return communication;
	}

	// 通讯 报文头数据的构造
	private Communication headDataConfConstructor(String commCode,
			Communication communication,List<RtCommHeadDataConfModel> shdcList) {
		// 构造交易生成的对象
		Map<String, TradeBody> mapTemp = new HashMap<>();
		// Send-side head rows (message type "0"), kept in input order. responseHead emits header
		// fields in this order.
		List<RtCommHeadDataConfModel> listTemp = new ArrayList<>();
		// Names of receive-side lists already expanded, so each list is built only once.
		Map<String, String> listTempMap = new HashMap<>();
		// Same de-duplication for send-side lists.
		Map<String, String> listTempMap1 = new HashMap<>();
		RtCommHeadDataConfModel shdc;
		// Maps paramCode to a copy of its check settings. receiveMessage passes this map as the
		// check configuration to rtCheckAnalyService.
		Map<String, RtTradeDataConfModel> rtMap = new HashMap<>();
		// Receive entries flagged addToUrl "1" are collected here.
		List<TradeBody> listUrl = new ArrayList<>();
		for (int i = 0; i < shdcList.size(); i++) {
			shdc = shdcList.get(i);
			// Message type "1" rows feed the receive-side lookup map, keyed by the outer XML name
			// that getMessageData matches against.
			if (shdc.getCommCode().equals(commCode) && shdc.getMessageType().equals("1")) {
				TradeBody tradeBody = new TradeBody();
				// Any paramType beginning with "List" is normalised to "List", so later checks
				// compare against that exact string.
				if (shdc.getParamType().startsWith("List")) {
					tradeBody.setParamType("List");
				} else {
					tradeBody.setParamType(shdc.getParamType());
				}

				// A paramCode containing "/" marks a list member. Example: paramCode "items/amt",
				// outCode "ITEMS/ITEM/AMT" gives list name "ITEMS", outCode "ITEMS/ITEM" and
				// paramCode "items". The first row of the list calls packageContent to gather all
				// its members. Later rows of the same list are not stored in mapTemp, but they are
				// still added to rtMap and listUrl.
				if (shdc.getParamCode().split("/").length > 1) {
					String listName = shdc.getOutCode().split("/")[0];
					tradeBody.setOutCode(shdc.getOutCode().substring(0,shdc.getOutCode().lastIndexOf("/")));
					tradeBody.setParamCode(shdc.getParamCode().split("/")[0]);
					if (!listName.equals(listTempMap.get(listName))) {
						tradeBody = packageContent(tradeBody,shdcList);
						listTempMap.put(listName, listName);
						mapTemp.put(listName, tradeBody);
					}
				} else if (shdc.getOutCode() != null && shdc.getOutCode().split("/").length > 1) {
					tradeBody.setParamCode(shdc.getParamCode());
					tradeBody.setOutCode(shdc.getOutCode());
					mapTemp.put(shdc.getOutCode().split("/")[0], tradeBody);
				} else {
					tradeBody.setParamCode(shdc.getParamCode());
					tradeBody.setOutCode(shdc.getOutCode());
					mapTemp.put(shdc.getOutCode(), tradeBody);
				}

				//构造Json报文
				RtTradeDataConfModel rf = new RtTradeDataConfModel();
				rf.setOutCode(shdc.getOutCode());
				rf.setParamCode(shdc.getParamCode());
				rf.setDataSize(shdc.getDataSize());
				rf.setDealMethCode(shdc.getDealMethCode());
				rf.setIsEmpty(shdc.getIsEmpty());
				rf.setIsLength(shdc.getIsLength());
				rf.setDict(shdc.getDict());
				rf.setDataChkcode(shdc.getDataChkcode());
				rf.setParamType(shdc.getParamType());
				rtMap.put(shdc.getParamCode(), rf);
				if ("1".equals(shdcList.get(i).getAddToUrl())) {
					listUrl.add(tradeBody);
				}
			} else if (shdc.getCommCode().equals(commCode) && shdc.getMessageType().equals("0")) {
				// Mutates the input row, setting its paramType to "List". The first row of each
				// list name gets content: every send row whose outCode has the same first segment,
				// itself included. Later rows of that list get no content, and responseHead skips
				// them through its own name map.
				if (shdc.getParamType().startsWith("List")) {
					shdc.setParamType("List");
					String listName = shdc.getOutCode().split("/")[0];
					if (!listName.equals(listTempMap1.get(listName))) {
						List<RtCommHeadDataConfModel> content = new ArrayList<>();
						for (RtCommHeadDataConfModel commHeadData : shdcList) {
							if (commHeadData.getOutCode().split("/")[0].equals(listName) && commHeadData.getMessageType().equals("0")) {
								content.add(commHeadData);
							}
						}
						shdc.setContent(content);
						listTempMap1.put(listName, listName);
					}
				}
				// Every send row is appended, list members included, in input order.
				listTemp.add(shdc);
			}
		}
		communication.getCommReceive().setSoapHeadDataConfReceiveJsonMap(rtMap);
		communication.getCommReceive().setSoapHeadDataConfReceiveMap(mapTemp);
		communication.getCommSend().setSoapHeadDataConfSendList(listTemp);
		communication.getCommReceive().setListUrl(listUrl);
		return communication;
	}

	// 拼装列表数据
	private TradeBody packageContent(TradeBody tradeBody,
			List<RtCommHeadDataConfModel> shdcList) {
		// Collects the receive rows whose outCode, minus its last segment, equals the list's
		// outCode. Example: list outCode "ITEMS/ITEM", row outCode "ITEMS/ITEM/AMT", paramCode
		// "items/amt", paramType "List/Double" gives child paramCode "amt", type "Double" and
		// outCode "AMT". A two-segment "ITEMS/AMT" uses segment 1, "AMT". The child type is read
		// from the second part of paramType, so list rows need a "/" in paramType.
		List<TradeBody> list = new ArrayList<>();
		RtCommHeadDataConfModel shdc;
		for (int i = 0; i < shdcList.size(); i++) {
			shdc = shdcList.get(i);
			// The indexOf > 0 test skips outCodes without a "/" or starting with one, so substring
			// never sees -1.
			if (shdc.getOutCode().indexOf("/") > 0 && tradeBody.getOutCode().equals(shdc.getOutCode().substring(0, shdc.getOutCode().lastIndexOf("/")))
					&& shdc.getMessageType().equals("1")) {
				TradeBody tb = new TradeBody();
				tb.setParamCode(shdc.getParamCode().split("/")[1]);
				tb.setParamType(shdc.getParamType().split("/")[1]);
				if (shdc.getOutCode().split("/").length > 2) {
					tb.setOutCode(shdc.getOutCode().split("/")[2]);
				} else {
					tb.setOutCode(shdc.getOutCode().split("/")[1]);
				}
				list.add(tb);
			}
		}
		tradeBody.setContent(list);

		return tradeBody;
	}

	// 通讯 交易码构造
	private Transaction tradeDataConfConstructor(String tradeCode,
			Transaction transaction,List<RtTradeDataConfModel> tradeList,String tradeType) {
		// Receive fields are keyed by outer XML name for lookup while parsing. Send fields are
		// kept as an ordered list for building responses.
		Map<String, TradeBody> mapTemp = new HashMap<>();
		List<TradeBody> listTemp = new ArrayList<>();
		// These two maps record the list names already built per direction, so each list is
		// expanded once, from its first row.
		Map<String, String> mapReceive = new HashMap<>();
		Map<String, String> mapSend = new HashMap<>();
		RtTradeDataConfModel tdc;
		int i = 0;
		// Every row is indexed by paramCode, list members included. receiveMessage merges this map
		// into the check configuration.
		Map<String, RtTradeDataConfModel> rtMap = new HashMap<>();
		for (i = 0; i < tradeList.size(); i++) {
			tdc = tradeList.get(i);
			rtMap.put(tdc.getParamCode(), tdc);
			// For a list-typed row, only the first row of each list name per direction builds the
			// whole list through transformTradeBodyType2. The remaining rows only reach rtMap.
			if (tdc.getParamType().startsWith("List")) {
				// 调用函数构造list对象
				String listName = tdc.getOutCode().split("/")[0];
				// "1" means receive. Any other message type is treated as send.
				if (tdc.getMessageType().equals("1")) {
					if (!listName.equals(mapReceive.get(listName))) {
						mapTemp.put(listName,transformTradeBodyType2(tradeList, tdc, "1"));
						mapReceive.put(listName, listName);
					}
				} else {
					if (!listName.equals(mapSend.get(listName))) {
						listTemp.add(transformTradeBodyType2(tradeList, tdc, "0"));
						mapSend.put(listName, listName);
					}
				}
			} else if (tdc.getMessageType().equals("1")) {
				// A non-list receive field with a nested outCode is keyed by its first segment, so
				// fields sharing that segment replace one another in the map.
				if (tdc.getOutCode().split("/").length > 1) {
					mapTemp.put(tdc.getOutCode().split("/")[0], transformTradeBodyType(tdc, 1, 2));
				} else {
					mapTemp.put(tdc.getOutCode(), transformTradeBodyType(tdc, 1, 2));
				}
			} else {
				// Non-list send fields are appended unchanged, in row order. responseBody relies
				// on that order.
				listTemp.add(transformTradeBodyType(tdc, 1, 2));
			}
		}
		// Replaces all three config collections on the passed object. tradeType is changed only
		// when a non-null value is given.
		transaction.setTradeCommConfReceiveJsonMap(rtMap);
		transaction.setTradeCommConfReceiveMap(mapTemp);
		transaction.setTradeCommConfSendList(listTemp);
		if(tradeType != null){
			transaction.setTradeType(tradeType);
		}
		return transaction;
	}
	
	// 将tdc 转为 tradeBody
	private TradeBody transformTradeBodyType(RtTradeDataConfModel tdc,
			int type, int number) {
		// Type 1 copies the row as is. Any other type takes the second "/" part of paramCode and
		// paramType, and picks outCode part number−1. Example: paramCode "items/amt", outCode
		// "LIST/OBJ/AMT", number 3 gives paramCode "amt" and outCode "AMT". A number other than 2
		// or 3 leaves outCode unset.
		TradeBody tradeBody = new TradeBody();
		if (type == 1) {
			tradeBody.setParamCode(tdc.getParamCode());
			tradeBody.setOutCode(tdc.getOutCode());
			tradeBody.setParamType(tdc.getParamType());
		} else {
			tradeBody.setParamCode(tdc.getParamCode().split("/")[1]);
			tradeBody.setParamType(tdc.getParamType().split("/")[1]);
			if (number == 2) {
				tradeBody.setOutCode(tdc.getOutCode().split("/")[1]);
			}
			if (number == 3) {
				tradeBody.setOutCode(tdc.getOutCode().split("/")[2]);
			}
		}
		return tradeBody;
	}
	
	/**
	 * 将tdc 转为tradeBody 类型的对象
	 * @param tradeList
	 * @param tdc
	 * @param type
	 *            1:表示接收 0表示发送
	 * @return
	 */
	private TradeBody transformTradeBodyType2(
			List<RtTradeDataConfModel> tradeList, RtTradeDataConfModel tdc,
			String type) {
		// Builds one List TradeBody plus its members. With more than two outCode segments, the
		// list outCode is the path without its last segment ("LIST/OBJ/AMT" → "LIST/OBJ").
		// Otherwise it is the first segment.
		TradeBody tradeBody = new TradeBody();
		if (tdc.getOutCode().split("/").length > 2) {
			tradeBody.setOutCode(tdc.getOutCode().substring(0, tdc.getOutCode().lastIndexOf("/")));
		} else {
			tradeBody.setOutCode(tdc.getOutCode().split("/")[0]);
		}

		tradeBody.setParamCode(tdc.getParamCode().split("/")[0]);
		tradeBody.setParamType("List");
		List<TradeBody> content = new ArrayList<>();
		RtTradeDataConfModel tdcTemp;
		for (int j = 0; j < tradeList.size(); j++) {
			tdcTemp = tradeList.get(j);
			// The member test depends on tdc's depth. A three-level list takes rows of the same
			// direction that match both leading segments. A two-level list takes every
			// same-direction row whose first segment matches. tdc itself is included either way.
			if (tdc.getOutCode().split("/").length > 2) {
				if (tdcTemp.getOutCode().split("/").length > 2
						&& tdcTemp.getOutCode().split("/")[0].equals(tdc
								.getOutCode().split("/")[0])
						&& tdcTemp.getMessageType().equals(type)
						&& tdcTemp.getOutCode().split("/")[1].equals(tdc
								.getOutCode().split("/")[1])) {
					content.add(transformTradeBodyType(tdcTemp, 2, 3));
				}

			} else {
				if (tdcTemp.getOutCode().split("/")[0].equals(tdc.getOutCode()
						.split("/")[0])
						&& tdcTemp.getMessageType().equals(type)) {
					content.add(transformTradeBodyType(tdcTemp, 2, 2));
				}
			}
		}
		tradeBody.setContent(content);
		return tradeBody;
	}
	
	/**
	 * 报文模型类型构造
	 * @param communication
	 * @return
	 */
	private Communication modelTypeConstructor(Communication communication) {
		// Derives receive-side head and body structures from the templates. Both calls share one
		// try, so if the head template fails to parse, the body type is not computed either. The
		// failure is only printed, and the affected types stay unset.
		try{
			String aa = communication.getCommReceive().getReceiveHeadDataModel();
			communication.getCommReceive().setHeadType(judgeModelType(aa));
			String bb = communication.getCommReceive().getReceiveBodyDataModel();
			communication.getCommReceive().setBodyType(judgeModelType(bb));
		}catch (ServiceException e) {
			e.printStackTrace();
		}
		return communication;
	}
	
	/*
	 * 通讯相关操作切入
	 */

// begin 报文模板   ----------------------------------------
	/**
	 * 报文模板  --> 根据报文模板重新构造通讯对象
	 * @param soapConf
	 */
	public void defuleUpdateCommunication(RtCommModelConfModel soapConf,Communication communication) {
		// Reloads the stored comm config for this code and version, then rebuilds the send and
		// receive parts on the passed object in place. commConfConstructor creates fresh CommSend
		// and CommReceive objects, so head-data settings built earlier on the old ones are dropped
		// until the head-data overload runs again. The new CommSend gets no address or port here.
		RtCommConfModel rtCommConfModel =new RtCommConfModel();
		rtCommConfModel.setCommCode(soapConf.getCommCode());
		rtCommConfModel.setRtversion(soapConf.getRtversion());
		rtCommConfModel = commConfMapper.selectCommConf(rtCommConfModel);
		String commType = rtCommConfModel.getCommType();
		communication = commConfConstructor(communication,soapConf,rtCommConfModel);
		if(commType.equals("0")||commType.equals("1")
		   ||commType.equals("2")||commType.equals("4")||commType.equals("6")){
			communication = modelTypeConstructor(communication);
		}
	}
    /**
     * 报文模板  --> 将通讯表的信息复制给通讯对象
     * @param commConf
     */
	public void defuleUpdateCommunication(RtCommConfModel commConf,Communication communication) {
		// Swaps in the new config row and refreshes only the peer address. Port and receive limits
		// are not copied.
		communication.setCommConf(commConf);
		communication.getCommSend().setItSystemAddress(commConf.getItSystemAddr());
	}
// end 报文模板   ----------------------------------------

// begin 报文头数据   ---------------------------------------- 
	/**
	 * 报文头数据  --> 获取对应的 Communication
	 * @param shdcList
	 * @param commCode
	 */
	public void defuleUpdateCommunication(List<RtCommHeadDataConfModel> shdcList,String commCode,Communication communication) {
		// Rebuilds head-data maps and lists on the passed object in place. Its CommReceive and
		// CommSend must already exist.
		communication = headDataConfConstructor(commCode,communication,shdcList);
	}
// end 报文头数据  ----------------------------------------
	
// begin 交易码构造   ----------------------------------------
	/**
	 * 交易码构造  --> 根据tdcList更新交易对象
	 * @param tdcList
	 * @param tradeCode
	 */
	public void defuleUpdateTransaction(List<RtTradeDataConfModel> tdcList,String tradeCode,String tradeType) {
		// The cached Transaction is reused and mutated when present, so holders of that object see
		// the change. It is stored again at the end.
		Transaction transaction = tradeCacheService.readTransaction(tradeCode);
		if (transaction == null) {
			transaction = new Transaction();
		}
		tradeDataConfConstructor(tradeCode,transaction,tdcList,tradeType);
		tradeCacheService.storeTransaction(tradeCode, transaction);
	}
// end 交易码构造  ----------------------------------------

// begin 新增通讯码   ----------------------------------------
	/**
	 * 新增通讯码  --> 新建一个空的Communication
	 * @param commCode
	 */
	public void defuleAddCommunication(String commCode) {
		// Creates empty send and receive parts so later update calls have objects to fill. The
		// comm config stays unset until the template overload runs.
		Communication communication = new Communication();
		communication.setCommReceive(new CommReceive());
		communication.setCommSend(new CommSend());
		commCacheService.storeCommunication(commCode, communication);
	}
// end 新增通讯码   ----------------------------------------

// begin 新增交易码   ----------------------------------------
	/**
	 * 新增交易码  --> 新建一个空的Transaction
	 * @param tradeCode
	 */
	public void defuleAddTransaction(String tradeCode) {
		tradeCacheService.storeTransaction(tradeCode, new Transaction());
	}
// end 新增交易码   ----------------------------------------

// begin 删除通讯码   ----------------------------------------
	/**
	 * 删除通讯码
	 * @param commCode
	 */
	public void defuleDeleteCommunication(String commCode) {
		commCacheService.removeCommunication(commCode);
	}
// end 删除通讯码   ----------------------------------------

// begin 删除交易码   ----------------------------------------
	/**
	 * 删除交易码 --> 从缓存中移除交易对象
	 * @param tradeCode
	 */
	public void defuleDeleteTransaction(String tradeCode) {
		tradeCacheService.removeTransaction(tradeCode);
	}
// end 删除交易码   ----------------------------------------	
	
	/**
	 * 模型类型判定
	 * @param xml
	 * @throws ServiceException
	 */
	public  ModelType  judgeModelType(String xml) {
		// Classifies a template and builds a ModelType tree that describes where field names and
		// values sit. Placeholders are swapped for long marker strings so the template parses as
		// XML, then searchNodes walks it. Flag "0" marks a $NAME/$VALUE template. Flag "1" marks
		// $SINGLE_NAME/$LIST_NAME without an object wrapper. Flag "2" marks one with $OBJ_NAME or
		// $OBJECT_NAME.
		Document doc = null;
		ModelType mt = new ModelType();
		// Only the literal "$NAME" triggers this branch. "$SINGLE_NAME", "$LIST_NAME" and
		// "$OBJ_NAME" do not contain it.
		int wz = xml.indexOf("$NAME");
		if (wz != -1) {
			mt.setFlag("0");
			xml = xml.replace("$NAME",
					"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			xml = xml
					.replace(
							"$VALUE",
							"YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
		} else {
			int ww = xml.indexOf("$OBJ_NAME");
			int xx = xml.indexOf("$OBJECT_NAME");
			xml = xml.replace(
					"$SINGLE_NAME",
					"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			xml = xml
					.replace(
							"$SINGLE_VALUE",
							"YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
			xml = xml.replace(
					"$LIST_NAME",
					"ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ");
			// Neither object-name placeholder is present, so the template uses the plain
			// single/list form.
			if (ww == -1 && xx == -1) { // 第一种模式
				mt.setFlag("1");
			} else {
				mt.setFlag("2");
				// $OBJECT_NAME wrappers are deleted outright, leaving the list element directly
				// around the fields.
				if (xml.contains("$OBJECT_NAME")) { //$OBJECT_NAME格式的
					xml = xml.replace("<$OBJECT_NAME>", "");
					xml = xml.replace("</$OBJECT_NAME>", "");
				} else { //$OBJ_NAME格式的
					// Deletes the second opening tag and the matching closing tag. Example:
					// "<Z…><$OBJ_NAME><A>Y…</A></$OBJ_NAME></Z…>" gives begin "<$OBJ_NAME>" and
					// end "</$OBJ_NAME>", and removing both leaves the list element around its
					// fields. replace removes every occurrence of each tag.
					String begin = xml.substring(xml.indexOf(">") + 1);
					begin = begin.substring(0, begin.indexOf(">") + 1);
					String end = xml.substring(0, xml.lastIndexOf("<"));
					end = end.substring(end.lastIndexOf("<"));
					xml = xml.replace(begin, "");
					xml = xml.replace(end, "");
				}
			}
		}
		
		try {
			// A template that still fails to parse raises a ServiceException carrying the parser
			// message.
			doc = DocumentHelper.parseText(xml);
			Element rootElt = doc.getRootElement();
			mt = searchNodes(mt,rootElt);
			return mt;
		} catch (DocumentException e) {
			e.printStackTrace();
			mt = null;
			throw new ServiceException("解析报文结构类型失败！"+e.getMessage()); 
		}
	}
	
	/**
	 * 递归遍历整个XML报文文档，获取报文模型
	 * @param node
	 * @return
	 */
	private  ModelType searchNodes(ModelType mt, Element node) throws ServiceException {
		// Elements with a fixed name take type "1", or "3" when an attribute holds the value
		// marker. The attribute whose value is a name marker is recorded as the name attribute.
		// Elements whose own name is a marker take type "0", or "2" for a value attribute.
		if (!node.getName().equals(
				"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX")
				&& !node.getName()
						.equals("ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ")
				&& !node.getName()
				.equals("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")) {
			List<?> list = node.attributes();
			for (Iterator<?> iter = list.iterator(); iter.hasNext();) {
				Attribute attr = (Attribute) iter.next();
				if (attr.getValue()
						.equals("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX") 
						|| attr.getValue().equals(
								"ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ")
						|| attr.getValue()
						.equals("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")	) {
					mt.setName(attr.getName());
				}
				if (attr.getValue()
						.equals("YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY")) {
					mt.setType("3");
					mt.setValue(attr.getName());
				}
			}
			// 对节点值判断
			if (node.getTextTrim().equals(
					"YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY")) {
				mt.setType("1");
			}
			// If no rule above set a type, the fixed-name default "1" applies.
			if(mt.getType().equals("")){
				mt.setType("1");
			}
		} else {
			List<?> list = node.attributes();
			for (Iterator<?> iter = list.iterator(); iter.hasNext();) {
				Attribute attr = (Attribute) iter.next();
				if (attr.getValue()
						.equals("YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY")) {
					mt.setType("2");
					mt.setValue(attr.getName());
				}
			}
			// 对节点值判断
			if (node.getTextTrim()
					.equals("YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY")) {
				mt.setType("0");
			}
			// The marker-named default is "0".
			if(mt.getType().equals("")){
				mt.setType("0");
			}
		}
		// Each child builds a fresh ModelType, and every call to setModelType replaces the
		// previous one, so only the last child's structure is kept on this node.
		for (Iterator<?> it = node.elementIterator(); it.hasNext();) {
			Element e = (Element) it.next();
			mt.setModelType(searchNodes(new ModelType(),e));
		}
		return mt;
	}

	/**
	 * 将String中的非ASCII字符转换成16进制的字符引用
	 * @param str
	 * @return
	 */
	public String stringToNcr(String str) {
		// Leaves ASCII as is. Each char above 127 becomes "&#x" plus upper-case hex plus ";", for
		// example 'é' (0xE9) → "&#xE9;". The loop runs over UTF-16 units, so a supplementary
		// character comes out as two references, one per surrogate.
		StringBuffer sBuffer = new StringBuffer();
		char num;
		for (int i = 0; i < str.length(); i++) {
			num = str.charAt(i);
			if (num > 127) {
				sBuffer.append("&#x"+Integer.toHexString(str.charAt(i)).toUpperCase()+";");
			} else {
				sBuffer.append(num);
			}

		}
		return sBuffer.toString();
	}

	/**
	 * 调用规则流进行业务处理，得到响应报文内容
	 * @param bodyDataMap
	 * @param tradeCode
	 * @return
	 */
	public Map<String, Object> initRuleFlow(
			Map<String, Object> bodyDataMap, String tradeCode)
					throws ServiceException {
		Map<String, Object> retDataMap;
		try {
			// The rule flow is looked up as "RT-" plus the trade code, with the version cached at
			// load time. The catch rethrows unchanged, so callers get the original
			// ServiceException.
			retDataMap = RuleFlowAnalyticIF.startRTRuleflow(bodyDataMap,"RT-" + tradeCode,"",tradeCacheService.readTradeVersion(tradeCode));
		} catch (ServiceException e) {
			throw e;
		}
		log.debug("业务逻辑返回数据：" + retDataMap);
		return retDataMap;
	}

	/**
	 * 填充响应报文头信息
	 * @param commSend  通讯对象sendModel
	 * @param retDataMap 返回map
	 * @param encryMap 加密map
	 * @return
	 */
	public StringBuffer responseHead(CommSend commSend,Map<String, Object> retDataMap,Map<String, Object> encryMap) {
		// Builds the response header fields in send-list order and records each emitted value in
		// encryMap under its paramCode. When the caller passes null, a new map is created, and it
		// is not returned.
		if(encryMap==null){
			encryMap = new HashMap<>();
		}
		RtCommHeadDataConfModel shdc;
        String tmp_listSingle = null;
        String tmp_single = null;

		StringBuffer dataStr = new StringBuffer("");
		String listModel,listModel1,singleModel,listName,replaceFlag,str,str1,strTemp,headFlag;
		StringBuffer listStr,listStrTemp;
		Map<String, String> listNameMap = new HashMap<>();
		try{
		for (int i = 0; i < commSend.getSoapHeadDataConfSendList().size(); i++) {
			shdc = commSend.getSoapHeadDataConfSendList().get(i);
			// For list rows, only the first row of each list name is rendered, using the content
			// set by headDataConfConstructor. The row data comes from retDataMap under the first
			// part of paramCode.
			if (shdc.getParamType().equals("List")) {
				listName = shdc.getOutCode().split("/")[0];
				if (listNameMap.get(listName) == null) {
					listModel = commSend.getHeadListDataModel();
					listStr = new StringBuffer("");
					List<Map<String, String>> dataList = (List<Map<String, String>>) retDataMap
							.get(shdc.getParamCode().split("/")[0]);
					// Three-level outCode LIST/OBJ/FIELD. The object template is the list template
					// between its first ">" and last "<". Example:
					// "<$LIST_NAME><$OBJ_NAME>$FIELD</$OBJ_NAME></$LIST_NAME>" gives
					// "<$OBJ_NAME>$FIELD</$OBJ_NAME>". It is repeated once per data row, and the
					// result is put back into the list template with $LIST_NAME set.
					if (shdc.getOutCode().split("/").length == 3) {
						if (dataList != null&&dataList.size()!=0) {
							// 构造3层嵌套的列表
							listModel1 = listModel.substring(listModel.indexOf(">") + 1, listModel.lastIndexOf("<"));
							singleModel = commSend.getHeadDataModel();
							Map<String, String> singleMap;
							int length = dataList.size();
							for (int j = 0; j < length; j++) {
								singleMap = dataList.get(j);
								listStrTemp = new StringBuffer("");
								for (RtCommHeadDataConfModel commHeadData : shdc
										.getContent()) {
									strTemp = singleModel.replace("$NAME",
											commHeadData.getOutCode().split(
													"/")[2]);
									tmp_listSingle = shdc.getGetParam();
									// With getType "0", an empty row value falls back to the
									// getParam of the send row that has the same paramCode. Row
									// values are read with the second part of paramCode, so
									// "items/amt" reads key "amt".
									if("0".equals(shdc.getGetType())){
										List<RtCommHeadDataConfModel> listSend = commSend.getSoapHeadDataConfSendList();
										for(int h=0; h<listSend.size(); h++){
											RtCommHeadDataConfModel rtcommhead = listSend.get(h);
											if(rtcommhead.getParamCode().equals(commHeadData.getParamCode())){
												tmp_listSingle = rtcommhead.getGetParam();
												strTemp = strTemp.replace("$VALUE",StringUtil.isEmpty(singleMap.get(commHeadData.getParamCode().split("/")[1]))?tmp_listSingle:singleMap.get(commHeadData.getParamCode().split("/")[1]));
												encryMap.put(commHeadData.getParamCode(), 
														StringUtil.isEmpty(singleMap.get(commHeadData.getParamCode().split("/")[1]))?tmp_listSingle:singleMap.get(commHeadData.getParamCode().split("/")[1])
														);
											}
										}
									}else{
										// With any other getType, missing values render as empty,
										// and only non-empty values reach encryMap.
										strTemp = strTemp.replace("$VALUE",StringUtil.isEmpty(singleMap.get(commHeadData.getParamCode().split("/")[1]))?"":singleMap.get(commHeadData.getParamCode().split("/")[1]));
										if(StringUtil.isNotEmpty(singleMap.get(commHeadData.getParamCode().split("/")[1]))){
											encryMap.put(commHeadData.getParamCode(), singleMap.get(commHeadData.getParamCode().split("/")[1]));
										}
									}
									listStrTemp.append(strTemp);
								}
								str = listModel1.replace("$FIELD",listStrTemp);

								str = str.replace("$OBJ_NAME", shdc.getOutCode()
										.split("/")[1]);

								listStrTemp = new StringBuffer("");
								listStr.append(str);
							}
							str1 = listModel.replace(listModel1,listStr.toString());
							str1= str1.replace("$LIST_NAME", shdc.getOutCode().split("/")[0]);

							dataStr.append(str1);
						} else if (!commSend.getAllowHeadNullLabel().equals("0")) {
							listModel1 = listModel.substring(listModel.indexOf(">") + 1, listModel.lastIndexOf("<"));
							singleModel = commSend.getHeadDataModel();
							listStrTemp = new StringBuffer("");

							for(RtCommHeadDataConfModel commHeadData : shdc.getContent()){
								str = singleModel.replace("$NAME", commHeadData.getOutCode().split("/")[2]);
								if("0".equals(shdc.getGetType())){
									tmp_listSingle = shdc.getGetParam();
									str = str.replace("$VALUE", tmp_listSingle);
									encryMap.put(commHeadData.getParamCode(), tmp_listSingle);
								}else{
									str = str.replace("$VALUE","");
								}
								listStrTemp.append(str);
							}
							str = listModel1.replace("$FIELD", listStrTemp);

							str = str.replace("$OBJ_NAME", shdc.getOutCode().split("/")[1]);

							listStrTemp = new StringBuffer("");

							str1 = listModel.replace(listModel1,str);
							str1= str1.replace("$LIST_NAME", shdc.getOutCode().split("/")[0]);

							dataStr.append(str1);
						}
					} else {
						// Two-level outCode LIST/FIELD: the whole list template is repeated per
						// row, with $NAME set to the list name and field names taken from the
						// second outCode part.
						listModel1 = commSend.getHeadListDataModel();
						singleModel = commSend.getHeadDataModel();
						Map<String, String> singleMap;
						if (dataList != null&&dataList.size()!=0) {
							int length = dataList.size();
							for (int j = 0; j < length; j++) {
								singleMap = dataList.get(j);
								listStrTemp = new StringBuffer("");
								for (RtCommHeadDataConfModel commHeadData : shdc
										.getContent()) {
									strTemp = singleModel.replace("$NAME",commHeadData.getOutCode().split("/")[1]);
									if("0".equals(shdc.getGetType())){
										List<RtCommHeadDataConfModel> listSend = commSend.getSoapHeadDataConfSendList();
										for(int k=0; k<listSend.size(); k++){
											RtCommHeadDataConfModel rtcommhead = listSend.get(k);
											if(rtcommhead.getParamCode().equals(commHeadData.getParamCode())){
												tmp_listSingle = commHeadData.getGetParam();
												strTemp = strTemp.replace("$VALUE",StringUtil.isEmpty(singleMap.get(commHeadData.getParamCode().split("/")[1]))?tmp_listSingle:singleMap.get(commHeadData.getParamCode().split("/")[1]));
												String a = StringUtil.isEmpty(singleMap.get(commHeadData.getParamCode().split("/")[1]))?tmp_listSingle:singleMap.get(commHeadData.getParamCode().split("/")[1]);
												//额外以固定键保存该取值
												encryMap.put("ext_wer/wers", a);

												// Each matching send row writes again, so the last
												// match's value is what remains under both keys.
												encryMap.put(commHeadData.getParamCode(),
														StringUtil.isEmpty(singleMap.get(commHeadData.getParamCode().split("/")[1]))?tmp_listSingle:singleMap.get(commHeadData.getParamCode().split("/")[1])
														);
											}
										}
									}else{
										strTemp = strTemp.replace("$VALUE",StringUtil.isEmpty(singleMap.get(commHeadData.getParamCode().split("/")[1]))?"":singleMap.get(commHeadData.getParamCode().split("/")[1]));
										if(StringUtil.isNotEmpty(singleMap.get(commHeadData.getParamCode().split("/")[1]))){
											encryMap.put(commHeadData.getParamCode(), singleMap.get(commHeadData.getParamCode().split("/")[1]));
										}
									}
									listStrTemp.append(strTemp);
								}
								str = listModel1.replace("$FIELD", listStrTemp);
								str= str.replace("$NAME", shdc.getOutCode().split("/")[0]);
								listStrTemp = new StringBuffer("");
								dataStr.append(str);
							}
						} else if (!commSend.getAllowHeadNullLabel().equals("0")) {
							listStrTemp = new StringBuffer("");
							for(RtCommHeadDataConfModel commHeadData : shdc.getContent()){
								str = singleModel.replace("$NAME",commHeadData.getOutCode().split("/")[1]);
								// An empty rendered string means the single-field template itself
								// is empty. It is only logged, and rendering continues.
								if (StringUtil.isEmpty(str)) {
									log.debug("信息项配置错误,该信息项外部代码为："+commHeadData.getOutCode());
								}
								if("0".equals(shdc.getGetType())){
									List<RtCommHeadDataConfModel> listSend = commSend.getSoapHeadDataConfSendList();
									for (int j = 0; j < listSend.size(); j++) {
										RtCommHeadDataConfModel rtcommhead = listSend.get(j);
										if (rtcommhead.getParamCode().equals(commHeadData.getParamCode())) {
											tmp_listSingle = rtcommhead.getGetParam();
											str = str.replace("$VALUE", tmp_listSingle);
											encryMap.put(commHeadData.getParamCode(),tmp_listSingle);
										}
									}
								}else{
									str = str.replace("$VALUE","");
								}
								listStrTemp.append(str);
							}
							str = listModel1.replace("$FIELD", listStrTemp);
							str= str.replace("$NAME", shdc.getOutCode().split("/")[0]);
							listStrTemp = new StringBuffer("");
							dataStr.append(str);
						}
					}
					listNameMap.put(listName, listName);
				}
			} else {
				// Non-list header field. getType "0" reads retDataMap. A missing key yields the
				// text "null", which falls back to getParam. getType "1" computes the value with
				// ParamJava from getParam, the comm code and the data. getType "2" is the constant
				// getParam, with null stored back as "". Other values leave it null.
				tmp_single = null;
				headFlag = commSend.getAllowHeadNullLabel();
				replaceFlag = commSend.getHeadDataModel();
				if ("0".equals(shdc.getGetType())) {
					tmp_single = String.valueOf(retDataMap.get(shdc.getParamCode()));
					if (tmp_single == null || tmp_single=="null" || tmp_single.equals("")) {
						tmp_single = shdc.getGetParam();
					}
				} else if("1".equals(shdc.getGetType())){
					tmp_single = new ParamJava().getType(shdc.getGetParam(),shdc.getCommCode(),retDataMap);
				}else if("2".equals(shdc.getGetType())){
					if(null==shdc.getGetParam()){
						shdc.setGetParam("");
					}
					tmp_single = shdc.getGetParam();
				}

				// The value is recorded even when null, so encryMap keys match every single header
				// field.
				encryMap.put(shdc.getParamCode(), tmp_single);

				// doMethod drops empty values unless allowHeadNullLabel is "1".
				dataStr = doMethod(tmp_single, replaceFlag, String.valueOf(shdc.getOutCode()), dataStr,"head", headFlag);
					
			}
		}
		return dataStr;
		}catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("业务逻辑返回数据："+retDataMap+";发送时报文头配置要求map="+
		JsonUtil.toJSONString(commSend.getSoapHeadDataConfSendList()), e);
		}
	}
	
	public StringBuffer doMethod(String value,String replaceFlag,
			String outname,StringBuffer dataStr,String type,String flag) throws ServiceException{
		String tmpStr2 = "";
		// Null, "", or the text "null" (which String.valueOf produces for a missing key) counts as
		// empty. An empty value is emitted with a blank value only when flag is "1". Example:
		// template "<$NAME>$VALUE</$NAME>", outname "AMT", value "12" appends "<AMT>12</AMT>".
		if (value!= null && !value.equals("null")&&!value.equals("")) {
			tmpStr2 = replaceFlag.replace("$NAME", outname);
			tmpStr2 = tmpStr2.replace("$VALUE", value);
			dataStr.append(tmpStr2);
		} else if (flag.equals("1")) {
			tmpStr2 = replaceFlag.replace("$NAME", outname);
			tmpStr2 = tmpStr2.replace("$VALUE", "");
			dataStr.append(tmpStr2);
		}
		return dataStr;
	}
	
	public String encodingType(String xmlStr){
		String aa = "Encoding=\"\\w*\"";
		// Case-insensitive search for encoding="word". The last match wins, and substring(10)
		// skips the ten characters encoding=". Example: encoding="GBK" → "GBK". \w excludes "-",
		// so a value such as ISO-8859-1 does not match and the default "UTF-8" is returned.
		Pattern p1 = Pattern.compile(aa, Pattern.CASE_INSENSITIVE);
		Matcher m = p1.matcher(xmlStr);
		String result = "";
		while (m.find()) {
			result = m.group();
		}
		String retStr = "";
		if (result.equals("")) {
			retStr = "UTF-8";
		} else {
			retStr = result.substring(10, result.length() - 1);
		}
		return retStr;
	}
	
	/**
	 * 进行一些简单的类型转换判断
	 * @param tb
	 * @param str
	 * @return
	 */
	public  boolean checkDataType(TradeBody tb,String str){
		// Only Integer and Double are checked, and an empty string passes for both. Any other type
		// returns true. A null string or type throws inside the try and returns false after
		// logging the outCode.
		try{
			String type = tb.getParamType();
			if(type.equals("Integer")){
				if(str.equals("")){
					str = null;
				}else{
					Integer.parseInt(str);
				}
			}else if(type.equals("Double")){
				if(str.equals("")){
					str = null;
				}else{
					Double.parseDouble(str);
				}
			}
			return true;
		}catch(Exception e){
			log.error("外部代码"+tb.getOutCode()+"类型转换错误");
			return false;
		}
	}
	
	/**
	 * Walks the parsed message recursively and fills retMap with paramCode → value. Each element's
	 * name comes from the model's name attribute, or from the element name when there is none, and
	 * is looked up in dataMap. Unmatched elements are descended into. retMap is one shared
	 * accumulator, so a later match for the same paramCode replaces the earlier value.
	 */
	public Map<String,Object> getMessageData(Element root,Map<String, TradeBody> dataMap,Map<String,Object> retMap,ModelType mt)throws ServiceException {
		try{
			String tmpName = "";
			String tmpValue = "";
			List<Attribute> list = root.attributes();
			
			tmpName = getAttributeNameOrValue(list, mt,"name");
			if (tmpName == null || tmpName.equals("")) {
				tmpName = root.getName();
			}
			
			TradeBody tb = dataMap.get(tmpName);
					
			if (tb != null) {
				if (!tb.getParamType().startsWith("List")) {
					// Model types "2" and "3" put the value in an attribute. Otherwise, and when
					// that attribute is empty, the trimmed text is used.
					if(mt.getType().equals("2")||mt.getType().equals("3")){
						tmpValue = getAttributeNameOrValue(list, mt, "value");
					}
					if (tmpValue == null || tmpValue.equals("")) {
						tmpValue = root.getTextTrim();
					}
					// An element with no text takes the concatenated XML of its children as its
					// value. A nested outCode uses the whole subtree's text instead.
					if(tmpValue == null||tmpValue.equals("")){
						Iterator<Element> i = root.elementIterator();
						while(i.hasNext()){
							Element foo = i.next();
							tmpValue = tmpValue+foo.asXML();
						}
						if (tb.getOutCode().split("/").length > 1) {
							tmpValue = root.getStringValue();
						} else if (tmpValue != null && !tmpValue.equals("")) {
							// The children are also searched for other configured fields. This
							// element keeps the child XML as its own value.
							for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
								Element e = it.next();
								retMap = getMessageData(e, dataMap, retMap,mt);
							}
						}
					}
					retMap.put(tb.getParamCode(), tmpValue);
				}else{
					// List entries are expanded into a list of maps by messageListData.
					retMap = messageListData(root,retMap,tb,mt);
				}
			} else {
				for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
					Element e = it.next();
					retMap = getMessageData(e, dataMap, retMap,mt);
				}
			}
			return retMap;
		}catch(ServiceException e){
			throw new ServiceException("获取报文数据异常！",e);
		}
	}
	
	/**
	 * Like getMessageData, but it only extracts entries whose paramCode is ATTR1–ATTR5, the keys
	 * packageRequestInfo later writes into the $ATTRn placeholders. Non-scalar types go through
	 * messageListData.
	 */
	public Map<String,Object> getAttrData(Element root,Map<String, TradeBody> dataMap,Map<String,Object> retMap,ModelType mt)throws ServiceException {
		try{
			String tmpName = "";
			String tmpValue = "";
			List<Attribute> list = root.attributes();
			
			tmpName = getAttributeNameOrValue(list, mt,"name");
			if (tmpName == null || tmpName.equals("")) {
				tmpName = root.getName();
			}
			
			TradeBody tb = dataMap.get(tmpName);
			
			if(tb != null && (tb.getParamCode().equals("ATTR1")||tb.getParamCode().equals("ATTR2")
					||tb.getParamCode().equals("ATTR3")||tb.getParamCode().equals("ATTR4")
					||tb.getParamCode().equals("ATTR5"))) {
				if(!tb.getParamType().equals("String")&&!tb.getParamType().equals("Double")&&!tb.getParamType().equals("Integer")){
					retMap = messageListData(root,retMap,tb,mt);
				}else{
					if(mt.getType().equals("2")||mt.getType().equals("3")){
						tmpValue = getAttributeNameOrValue(list, mt, "value");
					}
					if (tmpValue == null || tmpValue.equals("")) {
						tmpValue = root.getTextTrim();
					}
					if(tmpValue == null||tmpValue.equals("")){
						Iterator<Element> i = root.elementIterator();
						while(i.hasNext()){
							Element foo = i.next();
							tmpValue = tmpValue+foo.asXML();
						}
						if (tb.getOutCode().split("/").length > 1) {
							tmpValue = root.getStringValue();
						}
					}
					retMap.put(tb.getParamCode(), tmpValue);
				}
			}else{
				// When the root does not match, the children are handled by getMessageData, not
				// this method, so below the root every configured field is extracted, not only
				// ATTRn.
				for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
					Element e = it.next();
					retMap = getMessageData(e, dataMap, retMap,mt);
				}
			}
			return retMap;
		}catch(ServiceException e){
			throw new ServiceException("获取报文数据异常！",e);
		}
	}
	
	
	/**
	 * 解析列表节点下的数据
	 * @param root
	 * @param ret
	 * @param tf
	 * @param modelType
	 * @return
	 */
	private Map<String, Object> messageListData(Element root,
			Map<String, Object> ret, TradeBody tf,ModelType modelType) throws ServiceException {
		// 子节点的属性列表
		List<Attribute> list;
		// 取出子标签的类型
		String outcode = tf.getOutCode();
		// 判断外部代码的层级关系
		int num = outcode.split("/").length;
		// 取出当前逻辑层次的模型
		ModelType mt;
		// Picks the model level for list items. If the model has a child and that child has no
		// child, the child is used. Otherwise the given model is used. The top-level flag is
		// copied onto the chosen model, so a child model is mutated.
		if(modelType.getModelType()!=null){
			if(modelType.getModelType().getModelType()==null){
				mt = modelType.getModelType();
			}else{
				mt = modelType;
			}
		}else{
			mt = modelType;
		}
		mt.setFlag(modelType.getFlag());
		// New rows are appended to any list already stored under this paramCode, so repeated list
		// elements accumulate into one list.
		List<Map<String,Object>> tmpList =  (ArrayList<Map<String,Object>>) ret.get(tf.getParamCode());
		if(tmpList==null){
			tmpList = new ArrayList<Map<String,Object>>();
		}
		Map<String, Object> tmpMap = new HashMap<String, Object>();
		// 获得List下的所有子元素并遍历
		Iterator<Element> it = root.elementIterator();
		// With object-wrapped templates (flag "2") and a two-part outCode, each child of the list
		// element is an object and its children are fields. Example:
		// <L><O><A>1</A></O><O><A>2</A></O></L> gives two maps. In every other case, all children
		// of the list element fill a single map.
		if(mt.getFlag().equals("2")&&num==2){
			while (it.hasNext()) {
				Element e = it.next();
				Iterator<Element> iter = e.elementIterator();
				while(iter.hasNext()){
					Element ele = iter.next();
					list = ele.attributes();
					tmpMap = getListSingData(list,ele,mt,tf,tmpMap);
				}
				tmpList.add(tmpMap);
				tmpMap = new HashMap<String, Object>();
			}
		}else{
			while (it.hasNext()) {
				Element e = it.next();
				list = e.attributes();
				tmpMap = getListSingData(list,e,mt,tf,tmpMap);
			}
			tmpList.add(tmpMap);
		}
		ret.put(tf.getParamCode(), tmpList);
		return ret;
	}
	
	
	/**
	 * 解析列表中单个子标签的数据
	 * @param list
	 * @param ele
	 * @param mt
	 * @param tf
	 * @param ret
	 * @return
	 */
	private Map<String, Object> getListSingData(List<Attribute> list,
			Element ele, ModelType mt, TradeBody tf, Map<String, Object> ret )throws ServiceException {
		// Name and value come from the model's attributes when the element has any. Otherwise the
		// element name and trimmed text are used.
		String name = "";
		String value = "";
		try{
			//获取定义的字段list的属性
			if(list.size()>0){
				name = getAttributeNameOrValue(list, mt, "name");
				value = getAttributeNameOrValue(list, mt, "value");
			}
			if (name.equals("")){
				name = ele.getName();
			}
			if (value.equals("")){
				value = ele.getTextTrim();
			}
			
			TradeBody tb = new TradeBody();
			boolean flag = false;
			// The first list member whose outCode equals the element name is taken. Elements
			// matching no member are ignored.
			if(tf!=null && tf.getContent()!=null && tf.getContent().size()>0){
				for(int i = 0; i < tf.getContent().size(); i++) { 
					tb = tf.getContent().get(i);
					if(tb.getOutCode().equals(name)){
						flag = true;
						break;
					}
				}
			}
			//判断此子标签是否需要解析
			if (flag) { 
					if(!checkDataType(tb,value)){
						throw new ServiceException("内部代码为\""+tf.getParamCode()+"/"+tb.getParamCode()+"\"的"+
								"数据\""+value+"\""+
								"与所定义的数据类型\"List/"+tb.getParamType()+"\"不匹配！");
					}
					// Numbers are stored as their original strings. An empty Integer or Double
					// value is stored as null rather than "".
					if((tb.getParamType().equals("Integer")||tb.getParamType().equals("Double"))
							&&!value.equals("")){
						ret.put(tb.getParamCode(), value);
					}else if(tb.getParamType().equals("Integer")||tb.getParamType().equals("Double")){
						Integer tmpValueInt = null;
						ret.put(tb.getParamCode(), tmpValueInt);
					}else{
						ret.put(tb.getParamCode(), value);
					}
				}
		
			return ret;
		}catch(ServiceException e){
			// Rewrapped with an empty message. The type-mismatch text stays on the cause.
			throw new ServiceException("",e);
		}
	}

	/**
	 * 按模型取属性名或属性值，当前层取不到时递归取下一层模型
	 * @param list
	 * @param mt
	 * @param type
	 * @return
	 * @throws ServiceException 
	 */
	private String getAttributeNameOrValue(List<Attribute> list, ModelType mt,
			String type) throws ServiceException {
		// Looks up the attribute name that the model recorded for names or values, and returns
		// that attribute's value from list. Example: for "<ITEM name=\"$NAME\" value=\"$VALUE\"/>"
		// the child model records "name" and "value", so for <ITEM name="AMT" value="5"/> it
		// returns "AMT" or "5".
		String tmp = "";
		String str = "";
		if(type.equals("name")){
			if (mt.getName() != null) {
				str = mt.getName();
			}
		}else if(type.equals("value")){
			if (mt.getValue() != null) {
				str = mt.getValue();
			}
		}
		for (Iterator<Attribute> iter = list.iterator(); iter.hasNext();) {
			Attribute attr = iter.next();
			if (attr.getName().equals(str)) {
				tmp = attr.getValue();
				break;
			}
		}
		// Nothing found at this level, so the lookup descends one child model at a time until the
		// chain ends, then returns "".
		if(tmp.equals("")){
			if(mt.getModelType()==null){
				return tmp;
			}else{
				return getAttributeNameOrValue(list,mt.getModelType(),type);
			}
		}else{
			return tmp;
		}
	}
	
	/**
	 * Builds the response body in send-list order. The first pass regroups two-part single fields
	 * into per-object maps inside retDataMap, and that map is changed in place. The second pass
	 * renders lists and single fields with the body templates.
	 */
	public StringBuffer responseBody(String tradeCode,CommSend commSend,Map<String, Object> retDataMap){
		String tmp_type;
		String tmpStr1 = null;
		String tmp_value = "";
		StringBuffer tmpListStr = new StringBuffer("");
		StringBuffer dataStr = new StringBuffer("");
		String outName = "";
		Map<String, Object> tmpoutMap = new HashMap<>();
		TradeBody tradeBody;
		Transaction tradeObject;
		int len =1;
		try{
			tradeObject = tradeCacheService.readTransaction(tradeCode);
			for (int i = 0; i < tradeObject.getTradeCommConfSendList().size(); i++) {
				tradeBody = tradeObject.getTradeCommConfSendList().get(i);//给外部代码赋值
				tmp_type = String.valueOf(tradeBody.getParamType());
				if (!tmp_type.equals("List")) {
					// Regroups fields such as "CUST/NAME" (paramCode "name"): {name: "v1"} becomes
					// {CUST: {name: "v1"}}, and the flat key is removed. tmpoutMap is restarted
					// only when no map exists yet under the object name, so fields of one object
					// gather in one map.
					if (tradeBody.getOutCode().split("/").length == 2) {
		                String out = tradeBody.getOutCode().split("/")[1];
	                    for (int j = 0; j < tradeObject.getTradeCommConfSendList().size(); j++) {
	                    	tradeBody = tradeObject.getTradeCommConfSendList().get(j);//给外部代码赋值
                            tmp_type = String.valueOf(tradeBody.getParamType());
                            if (!tmp_type.equals("List")) {
                                if (tradeBody.getOutCode().split("/").length == 2) {
                                    String outTemp = tradeBody.getOutCode().split("/")[1];
                                    Object outValue = retDataMap.get(tradeBody.getParamCode());
                                    if(outTemp.equals(out)){
                                    	if (retDataMap.get(tradeBody.getOutCode().split("/")[0]) == null ||
    							    			retDataMap.get(tradeBody.getOutCode().split("/")[0]).equals("")) {
                                                tmpoutMap = new HashMap<>();
                                            }
                                    	tmpoutMap.put(tradeBody.getParamCode(),outValue);
                                        retDataMap.put(tradeBody.getOutCode().split("/")[0], tmpoutMap);
                                        retDataMap.remove(tradeBody.getParamCode());
                                    }
                                }
                            }
                        }
                    }
                }
            }
			for (int i = 0; i < tradeObject.getTradeCommConfSendList().size(); i++) {
				tradeBody = tradeObject.getTradeCommConfSendList().get(i);//给外部代码赋值
				tmp_type = String.valueOf(tradeBody.getParamType());
				if (tmp_type.equals("List")) {
					List<Map<String, String>> tmp_list = (ArrayList<Map<String, String>>) retDataMap
							.get(tradeBody.getParamCode());
					Map<String, String> tmp_list_d;
					int List_num = 0;
					// A missing list is emitted as an empty skeleton unless allowBodyNullLabel is
					// "0". $LIST_NUM is 0 in that case.
					if (tmp_list == null) {
						if (!commSend.getAllowBodyNullLabel().equals("0")) {
							if (tradeBody.getOutCode().split("/").length > 1) {
								tmpStr1 = commSend.getBodyListDataModel().replace(
										"$LIST_NAME",
										tradeBody.getOutCode().split("/")[0]);
								tmpStr1 = tmpStr1
										.replace(
												"$OBJ_NAME",
												tradeBody.getOutCode().split("/")[1]);
								tmpStr1 = tmpStr1.replace("$LIST_NUM", String.valueOf(List_num));
							} else {
								tmpStr1 = commSend.getBodyListDataModel().replace(
										"$NAME", tradeBody.getOutCode());
							}
							String tmpStr2 = tmpStr1.replace("$FIELD", "");
							dataStr.append(tmpStr2);
						}
					} else {
						// Splits the list template into an outer part and an object part. Example:
						// "<$LIST_NAME><$OBJ_NAME>$FIELD</$OBJ_NAME></$LIST_NAME>" gives object
						// "<$OBJ_NAME>$FIELD</$OBJ_NAME>" and outer
						// "<$LIST_NAME>$LISTFIELD</$LIST_NAME>". Objects are numbered from 1 in
						// $LIST_NUM.
						if (tradeBody.getOutCode().split("/").length > 1) {
							StringBuffer retStr = new StringBuffer("");
							String listModel2 = commSend.getBodyListDataModel();
							String tmp = listModel2.substring(listModel2.indexOf(">") + 1);
							String objModel = tmp.substring(0, tmp.lastIndexOf("<"));
							String listModel = listModel2.replace(objModel, "$LISTFIELD");
							for (int j = 0; j < tmp_list.size(); j++) {
								tmpListStr = new StringBuffer("");
								List_num++;
								tmpStr1 = objModel.replace("$LIST_NUM", String.valueOf(List_num));
								tmpStr1 = tmpStr1.replace("$OBJ_NAME", tradeBody.getOutCode().split("/")[1]);
								tmp_list_d = (HashMap<String, String>) tmp_list
										.get(j);
								for (int k = 0; k < ((ArrayList) tradeBody
										.getContent()).size(); k++) {
									TradeBody tmpLp = (TradeBody) ((ArrayList) tradeBody
											.getContent()).get(k);
									if(tmp_list_d!=null && !tmp_list_d.equals("")){
										tmp_value = String.valueOf(tmp_list_d.get(tmpLp
												.getParamCode()));
									}
									// A "<$OBJNAME>" template is stripped of its object tags, so
									// each list field is emitted bare inside the object part.
									if(commSend.getBodySingleDataModel().contains("$OBJNAME")){
										//判断内字段的格式是否是<$OBJNAME>
										String replaceFlag= commSend.getBodySingleDataModel();
										outName=replaceFlag.replace("<$OBJNAME>", "");
										outName=outName.replace("</$OBJNAME>",  "");
										tmpListStr = doMethod(tmp_value, outName, tmpLp.getOutCode(), tmpListStr,"body", commSend.getAllowBodyNullLabel());
									}else{
										//说明是<$OBJ_NAME>
										tmpListStr = doMethod(tmp_value, commSend.getBodySingleDataModel(), tmpLp.getOutCode(), tmpListStr,"body", commSend.getAllowBodyNullLabel());
									}
								}
								tmpStr1 = tmpStr1.replace("$FIELD", tmpListStr);
								retStr.append(tmpStr1);
							}
							listModel = listModel.replace("$LISTFIELD",retStr.toString());
							listModel = listModel.replace("$LIST_NAME", tradeBody.getOutCode().split("/")[0]);
							dataStr.append(listModel);
						} else {
							// Single-part list outCode: the whole list template is repeated per
							// row, with $NAME set to the outCode.
							for (int j = 0; j < tmp_list.size(); j++) {
								tmpListStr = new StringBuffer("");
								tmpStr1 = commSend.getBodyListDataModel().replace("$NAME",tradeBody.getOutCode());
								tmp_list_d = (HashMap<String, String>) tmp_list.get(j);
								if(commSend.getBodySingleDataModel().contains("$OBJNAME")){
									String replaceFlag= commSend.getBodySingleDataModel();
									outName=replaceFlag.replace("<$OBJNAME>", "");
									outName=outName.replace("</$OBJNAME>",  "");
								}
								for (int k = 0; k < ((ArrayList) tradeBody
										.getContent()).size(); k++) {
									TradeBody tmpLp = (TradeBody) ((ArrayList) tradeBody
											.getContent()).get(k);
									if(tmp_list_d!=null && !tmp_list_d.equals("")){
										tmp_value = String.valueOf(tmp_list_d.get(tmpLp
												.getParamCode()));
									}
									if(commSend.getBodySingleDataModel().contains("$OBJNAME")){
										tmpListStr = doMethod(tmp_value, outName, tmpLp.getOutCode(), tmpListStr,"body", commSend.getAllowBodyNullLabel());
									}else{
										//说明是<$OBJ_NAME>
										tmpListStr = doMethod(tmp_value, commSend.getBodySingleDataModel(), tmpLp.getOutCode(), tmpListStr,"body", commSend.getAllowBodyNullLabel());
									}
								}
								tmpStr1 = tmpStr1.replace("$FIELD", tmpListStr);
								dataStr.append(tmpStr1);
							}
						}
					}
				} else {
					String outCode = tradeBody.getOutCode();//外部代码
					String replaceFlag = commSend.getBodySingleDataModel();//具体的模板<$NAME>|<$OBJ_NAME>|<$OBJNAME>
					// Fields of one object share a single wrapper. The first field opens "<OBJ>"
					// (keeping the close only when the object has one field), the last adds
					// "</OBJ>", and middle fields are bare. Example with two fields:
					// "<CUST><N>..</N>" then "<A>..</A></CUST>". len counts position, so an
					// object's fields must be consecutive in the send list.
					if(commSend.getBodySingleDataModel().contains("$OBJNAME") && tradeBody.getOutCode().split("/").length == 2){
						//当模板为第二种的时候，结合有对象名的现象
		                String objName=tradeBody.getOutCode().split("/")[0];
		                tmpoutMap = (Map<String, Object>)retDataMap.get(objName);
	                    // Reads from the per-object map built in the first pass.
	                    String tmp_single = String.valueOf(tmpoutMap.get(tradeBody.getParamCode()));
	                    String str1 = new String(dataStr);
	                    String objNameString="<"+objName+">";
	                    // The opening tag is written only when the body built so far does not
	                    // already contain "<OBJ>", which marks this field as the object's first.
	                    if(!str1.contains(objNameString)){
	                    	//说明是第一个进行判断
	                    	outName=replaceFlag.replace("<$OBJNAME>","<"+tradeBody.getOutCode().split("/")[0]+">");
	                    	if(tmpoutMap.size()>1){
	                    		outName=outName.replace("</$OBJNAME>", "");
	                    	}
	                    	len =1;
	                    }
	                    if(len==tmpoutMap.size()){
	                    	if(tmpoutMap.size()>1){
	                    		outName=replaceFlag.replace("<$OBJNAME>","");
	                    	}
	                    	outName=outName.replace("</$OBJNAME>", "</"+tradeBody.getOutCode().split("/")[0]+">") ;
	                    	len =1;
	                    }
	                    if(1<len &&  len<tmpoutMap.size() ){
	                    	//说明是中间的元素
	                    	outName=replaceFlag.replace("<$OBJNAME>","");
	                    	outName=outName.replace("</$OBJNAME>", "");
	                    }
	                    outCode = outCode.split("/")[1];
	                    //根据不同的模板执行替换逻辑
	                    dataStr = doMethod(tmp_single, outName, outCode, dataStr,"body", commSend.getAllowBodyNullLabel());
	                    len = len+1;
	                }else if(commSend.getBodySingleDataModel().contains("$OBJNAME") && tradeBody.getOutCode().split("/").length != 2){
	                    //说明外部代码没有对象名
	                    //但是使用的模板是有有对象名的情况
	                    outName=replaceFlag.replace("<$OBJNAME>","");
	                    outName=outName.replace("</$OBJNAME>", "");
	                    String tmp_single = String.valueOf(retDataMap.get(tradeBody.getParamCode()));
	                    dataStr = doMethod(tmp_single,outName,outCode,dataStr,"body",commSend.getAllowBodyNullLabel());
	                }else{
	                    //说明外部代码和模板都只有一个对象格式
	                    String tmp_single = String.valueOf(retDataMap.get(tradeBody.getParamCode()));
	                    dataStr = doMethod(tmp_single, replaceFlag, outCode, dataStr,"body", commSend.getAllowBodyNullLabel());
	                }
				}
			}
		}catch(ServiceException e)
		{
			dataStr = new StringBuffer("");
			e.printStackTrace();
		}
		return dataStr;
	}
	/**
	 * 拼装集合类型的响应报文体
	 * @param tradeCode
	 * @param commSend
	 * @param retDataMap
	 * @return
	 */
	public StringBuffer responseListBody(String tradeCode,CommSend commSend,Map<String, Object> retDataMap){
		// Renders only list entries, in send-list order, the same way as the list branch of
		// responseBody. It does not fill $LIST_NUM or handle the $OBJNAME template.
		String tmp_type;
		String tmpStr1 = null;
		String tmp_value;
		StringBuffer tmpListStr = new StringBuffer("");
		StringBuffer dataStr = new StringBuffer("");
		TradeBody tradeBody;
		Transaction tradeObject;
		try{
			tradeObject = tradeCacheService.readTransaction(tradeCode);
			for (int i = 0; i < tradeObject.getTradeCommConfSendList().size(); i++) {
				tradeBody = tradeObject.getTradeCommConfSendList().get(i);//给外部代码赋值
				tmp_type = String.valueOf(tradeBody.getParamType());
				if (tmp_type.equals("List")) {
					List<Map<String, String>> tmp_list = (ArrayList<Map<String, String>>) retDataMap
							.get(tradeBody.getParamCode());
					Map<String, String> tmp_list_d;
					if (tmp_list == null) {
						if (!commSend.getAllowBodyNullLabel().equals("0")) {
							if (tradeBody.getOutCode().split("/").length > 1) {
								tmpStr1 = commSend.getBodyListDataModel().replace(
										"$LIST_NAME",
										tradeBody.getOutCode().split("/")[0]);
								tmpStr1 = tmpStr1
										.replace(
												"$OBJ_NAME",
												tradeBody.getOutCode().split("/")[1]);
							} else {
								tmpStr1 = commSend.getBodyListDataModel().replace(
										"$NAME", tradeBody.getOutCode());
							}
							String tmpStr2 = tmpStr1.replace("$FIELD", "");
							dataStr.append(tmpStr2);
						}
					} else {
						if (tradeBody.getOutCode().split("/").length > 1) {
							StringBuffer retStr = new StringBuffer("");
							String listModel2 = commSend.getBodyListDataModel();
							String tmp = listModel2.substring(listModel2.indexOf(">") + 1);
							String objModel = tmp.substring(0, tmp.lastIndexOf("<"));
							String listModel = listModel2.replace(objModel, "$LISTFIELD");
							for (int j = 0; j < tmp_list.size(); j++) {
								tmpListStr = new StringBuffer("");
								tmpStr1 = objModel.replace("$OBJ_NAME", tradeBody.getOutCode().split("/")[1]);
								tmp_list_d = (HashMap<String, String>) tmp_list.get(j);
								for (int k = 0; k < ((ArrayList) tradeBody.getContent()).size(); k++) {
									TradeBody tmpLp = (TradeBody) ((ArrayList) tradeBody.getContent()).get(k);
									// A missing key renders as the text "null", which doMethod
									// treats as empty.
									tmp_value = String.valueOf(tmp_list_d.get(tmpLp.getParamCode()));
									tmpListStr = doMethod(tmp_value, commSend.getBodySingleDataModel(), tmpLp.getOutCode(), tmpListStr, "body", commSend.getAllowBodyNullLabel());
								}
								tmpStr1 = tmpStr1.replace("$FIELD", tmpListStr);
								retStr.append(tmpStr1);//增加数据
							}
							listModel = listModel.replace("$LISTFIELD",retStr.toString());
							listModel = listModel.replace("$LIST_NAME", tradeBody.getOutCode().split("/")[0]);
							dataStr.append(listModel);
						} else {
							for (int j = 0; j < tmp_list.size(); j++) {
								tmpListStr = new StringBuffer("");
								tmpStr1 = commSend.getBodyListDataModel().replace("$NAME",tradeBody.getOutCode());
								tmp_list_d = (HashMap<String, String>) tmp_list.get(j);
								for (int k = 0; k < ((ArrayList) tradeBody.getContent()).size(); k++) {
									TradeBody tmpLp = (TradeBody) ((ArrayList) tradeBody.getContent()).get(k);
									tmp_value = String.valueOf(tmp_list_d.get(tmpLp.getParamCode()));
									tmpListStr = doMethod(tmp_value, commSend.getBodySingleDataModel(), tmpLp.getOutCode(), tmpListStr, "body", commSend.getAllowBodyNullLabel());
								}
								tmpStr1 = tmpStr1.replace("$FIELD", tmpListStr);
								dataStr.append(tmpStr1);
							}
						}
					}
				}
			}
		}catch(ServiceException e)
		{
			dataStr = new StringBuffer("");
			e.printStackTrace();
		}
		return dataStr;
	}
	
	/**
	 * Renders only non-list entries with the single template and the flat retDataMap keys. The
	 * object regrouping done in responseBody is not applied here.
	 */
	public StringBuffer responseSingleBody(String tradeCode,CommSend commSend,Map<String, Object> retDataMap){
		String tmp_type = null;
		String tmp_single = null;
		StringBuffer dataStr = new StringBuffer("");
		TradeBody tradeBody;
		Transaction tradeObject;
		try{
			tradeObject = tradeCacheService.readTransaction(tradeCode);
		for (int i = 0; i < tradeObject.getTradeCommConfSendList().size(); i++) {
			tradeBody = tradeObject.getTradeCommConfSendList().get(i);//给外部代码赋值
			tmp_type = String.valueOf(tradeBody.getParamType());
			if (!tmp_type.equals("List")) {
				tmp_single = String.valueOf(retDataMap.get(tradeBody.getParamCode()));
				dataStr = doMethod(tmp_single, commSend.getBodySingleDataModel(), tradeBody.getOutCode(), dataStr,"body", commSend.getAllowBodyNullLabel());
			}
		}
		}catch(ServiceException e)
		{
			dataStr = new StringBuffer("");
			e.printStackTrace();
		}
		return dataStr;
	}
	/**
	 * 被动接收报文，解析后调用业务处理并拼装响应报文
	 * @param lsh
	 * @param xml
	 * @param commCode
	 * @return
	 * @throws NoRollbackException 
	 */
	public String receiveMessage(String lsh,String xml,String commCode) throws NoRollbackException {
		// 将通讯码对象取出，进行解析
		Log log = new Log();
		// The local Log shadows the field and tags every line with the serial number passed in.
		log.setLsh(lsh);
		CommSend commSend = null;
		Document doc = null;
		String tradeCode = "";
		String xmlStr = "";
		Map<String, Object> headMap = new HashMap<>();
		Map<String, Object> bodyMap = new HashMap<>();
		Map<String, Object> retMap = new HashMap<>();
		Map<String, Object> jsonMap = new HashMap<>();
		Communication commObject = commCacheService.readCommunication(commCode);
		// The cached head check config. It is copied before trade entries are added below, so the
		// cached map itself is left untouched.
		Map<String, RtTradeDataConfModel> tradeCheckCfgMap = commObject.getCommReceive().getSoapHeadDataConfReceiveJsonMap();
		//过滤报文前面的头信息
		String commHead = "";
		commSend = commObject.getCommSend();
		String checkType = commObject.getCommConf().getCheckType();
		log.info("被动接收解析：");
		log.debug("通讯代码：" + commCode);
		log.debug(" 报文模板：" + commSend.getMessageModel() + " 报文集合模板："
				+ commSend.getBodyListDataModel() + " 报文单值模板："
				+ commSend.getBodySingleDataModel() + " 报文头模板："
				+ commSend.getHeadDataModel() + " 对方通讯地址："
				+ commSend.getItSystemAddress());
		
		// Text before the first "<" is kept as a raw prefix for commHeadHandle. Example:
		// "0000123<ROOT>…" gives commHead "0000123" and xml "<ROOT>…".
		if(xml.contains("<")){
			int idexnum = xml.indexOf("<");
			if(!xml.substring(0,idexnum).equals("")&& xml.substring(0,idexnum)!=null){
				commHead = xml.substring(0,idexnum);
				xml = xml.substring(idexnum);
			}
		}
		
		// Parses the message and, if the comm code is configured for it, inlines the decompressed
		// content.
		doc = wonZipXml(commCode,xml);
		Element rootElt = doc.getRootElement(); // 获取根节点
		// 通过报文模板进行导航
		Map<String, TradeBody> receiveHeadMap = commObject.getCommReceive()
				.getSoapHeadDataConfReceiveMap();
		headMap = getMessageData(rootElt, receiveHeadMap, new HashMap<>(),
				commObject.getCommReceive().getHeadType());
		//对通讯头的特殊数据进行处理
		headMap = commHeadHandle(headMap,commHead,receiveHeadMap);
		jsonMap.putAll(headMap);
		log.debug("接收报文头数据：" + headMap);
		try{
			// A header without a trade code yields the text "null".
			tradeCode = String.valueOf(headMap.get(CONSTANT_TRADECODE));
			log.debug("交易码：" + tradeCode);
			// 根据接收到的交易码获取交易对象
			Transaction tradeObject = tradeCacheService.readTransaction(tradeCode);
			if(tradeObject == null ){
				throw new NoRollbackException("交易对象不存在！");
			}
			// headMap is passed as the accumulator and returned, so bodyMap and headMap are the
			// same object and body fields also land in the header map.
			bodyMap = getMessageData(rootElt, tradeObject.getTradeCommConfReceiveMap(), headMap,commObject.getCommReceive().getBodyType());
			
			//获取zip压缩标签中的属性
			if("1".equals(commObject.getCommConf().getWonzip())){
				Document doczip = null;
				try {
					doczip = parseXml(xml);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
				Element rootEltzip = doczip.getRootElement(); // 获取根节点
				bodyMap = getAttrData(rootEltzip, receiveHeadMap,bodyMap,commObject.getCommReceive().getHeadType());
				bodyMap = getAttrData(rootEltzip,tradeObject.getTradeCommConfReceiveMap(),bodyMap,commObject.getCommReceive().getBodyType());
			}
			
			//报文验签验密操作
			if(StringUtil.isNotEmpty(checkType)){
				tradeCheckCfgMap = new HashMap<>(tradeCheckCfgMap);
				tradeCheckCfgMap.putAll(tradeObject.getTradeCommConfReceiveJsonMap());
				jsonMap.putAll(bodyMap);
				bodyMap = rtCheckAnalyService.outAnalysisMap(jsonMap, tradeCheckCfgMap, checkType);
			}	
			
			log.debug("报文体数据：" + bodyMap);
			// The rule flow is started through publicCommTranService, not through this class's
			// initRuleFlow.
			retMap = publicCommTranService.initRuleFlow(bodyMap,tradeCode,tradeCacheService.readTradeVersion(tradeCode));
			log.debug("业务逻辑返回数据：" + retMap);
		}catch(ServiceException e){
			log.error("交易处理出错，交易码：" + tradeCode,e);
			// On a ServiceException the response is built from the header values plus an
			// errorMessage made from the exception text. retMap holds only these values, because
			// the rule-flow result was never assigned.
			retMap.putAll(headMap);
			retMap.put("errorMessage", ContentTransform.tagContentTransform(e.getMessage()));
			if(null==tradeCacheService.readTransaction(tradeCode)){
				log.error("交易对象不存在！");
			}
		}
		
		// The trade code is always written back, so the templates and the $ATTRn values can use
		// it.
		retMap.put(CONSTANT_TRADECODE, tradeCode);
		
		log.debug("发送报文信息Map：" + retMap);
		
		// 根据返回的数据拼装报文，返回给客户
		// 响应报文头
		xmlStr = commSend.getMessageModel();
		StringBuffer dataStr = responseHead(commSend, retMap, null);
		log.debug("发送报文头信息：" + dataStr);
		// $HEADDATA is always replaced. Each body placeholder below is rendered only if the
		// template contains it.
		xmlStr = xmlStr.replace("$HEADDATA",dataStr);
		// 响应报文体
		if (xmlStr.contains("$BODYDATA")) {
			dataStr = responseBody(tradeCode, commSend, retMap);
			log.debug("发送报文体信息：" + dataStr);
			xmlStr = xmlStr.replace("$BODYDATA", dataStr);
		}
		if (xmlStr.contains("$SINGLEBODYDATA")) {
			dataStr = responseSingleBody(tradeCode, commSend, retMap);
			log.debug("发送单值报文体信息：" + dataStr);
			xmlStr = xmlStr.replace("$SINGLEBODYDATA", dataStr);
		}
		if (xmlStr.contains("$LISTBODYDATA")) {
			dataStr = responseListBody(tradeCode, commSend, retMap);
			log.debug("发送集合报文体信息：" + dataStr);
			xmlStr = xmlStr.replace("$LISTBODYDATA", dataStr);
		}
		// The dataStr passed in is replaced before use for each $ATTRn found.
		xmlStr = packageRequestInfo(xmlStr,dataStr,retMap);
		return xmlStr;
	}
	
	/**
	 * 对报文请求这块区域进行处理
	 * @param xmlStr
	 * @param dataStr
	 * @param retMap
	 * @return
	 */
	public String packageRequestInfo(String xmlStr,StringBuffer dataStr,Map<String, Object> retMap){
		// Each $ATTRn placeholder is replaced with String.valueOf(retMap.get("ATTRn")), so a
		// missing key inserts the text "null".
		if (xmlStr.contains("$ATTR1")) {
			String placeholder = "ATTR1";
			dataStr = getRequestInfo(retMap,placeholder);
			log.debug("发送报文($ATTR1)数据信息：" + dataStr);
			xmlStr = xmlStr.replace("$ATTR1", dataStr);
		}
		if (xmlStr.contains("$ATTR2")) {
			String placeholder = "ATTR2";
			dataStr = getRequestInfo(retMap,placeholder);
			log.debug("发送报文($ATTR2)数据信息：" + dataStr);
			xmlStr = xmlStr.replace("$ATTR2", dataStr);
		}
		if (xmlStr.contains("$ATTR3")) {
			String placeholder = "ATTR3";
			dataStr = getRequestInfo(retMap,placeholder);
			log.debug("发送报文($ATTR3)数据信息：" + dataStr);
			xmlStr = xmlStr.replace("$ATTR3", dataStr);
		}
		if (xmlStr.contains("$ATTR4")) {
			String placeholder = "ATTR4";
			dataStr = getRequestInfo(retMap,placeholder);
			log.debug("发送报文($ATTR4)数据信息：" + dataStr);
			xmlStr = xmlStr.replace("$ATTR4", dataStr);
		}
		if (xmlStr.contains("$ATTR5")) {
			String placeholder = "ATTR5";
			dataStr = getRequestInfo(retMap,placeholder);
			log.debug("发送报文($ATTR5)数据信息：" + dataStr);
			xmlStr = xmlStr.replace("$ATTR5", dataStr);
		}
		
		return xmlStr;
	}
	
	/**
	 * 从Map中获取数据信息
	 * @param retMap
	 * @param placeholder
	 * @return
	 */
	public StringBuffer getRequestInfo(Map<String, Object> retMap,String placeholder){
		StringBuffer dataStr = new StringBuffer("");
		String reqStr = String.valueOf(retMap.get(placeholder));
		dataStr.append(reqStr);
		return dataStr;
	}
	
	/**
	 * 交易异常时，拼装好相关报文头然后返回给服务端
	 * @param errorxml  返回错误报文模板
	 * @param recexml   原始接收报文
	 * @param commCode  具体的通讯编码
	 * @return
	 * @throws ServiceException 
	 */
	public String getxmlData(String errorxml,String recexml,String commCode) throws ServiceException{
		// Builds an error reply. It parses the received message without decompression, takes its
		// header fields, applies commHeadHandle, and fills only the $ATTRn placeholders of
		// errorxml.
		String returnxml = "";
		Map<String, Object> retMap = null;
		StringBuffer dataStr = null;
		Document doc;
		String commHead = "";
		if(recexml.contains("<")){
			int idexnum = recexml.indexOf("<");
			if(!recexml.substring(0,idexnum).equals("")&& recexml.substring(0,idexnum)!=null){
				commHead = recexml.substring(0,idexnum);
				recexml = recexml.substring(idexnum);
			}
		}
		try {
			doc = parseXml(recexml);
		} catch (DocumentException e1) {
			e1.printStackTrace();
			throw new ServiceException("转换document异常", e1);
		}
		Element root = doc.getRootElement();
		Communication commObject = commCacheService.readCommunication(commCode);
		Map<String, TradeBody> receiveHeadMap = commObject.getCommReceive()
				.getSoapHeadDataConfReceiveMap();
		retMap = getMessageData(root, receiveHeadMap, new HashMap<>(),commObject.getCommReceive().getHeadType());
		//对通讯头的特殊数据进行处理
		retMap = commHeadHandle(retMap,commHead,receiveHeadMap);
		// dataStr is null here. packageRequestInfo assigns it before any use.
		returnxml = packageRequestInfo(errorxml,dataStr,retMap);
		return returnxml;
	}
	

	/**
	 * 如果接到的报文有COMMHEAD标签，可以判断对于通讯头对内应该采用其他的标签方式
	 * @param headMap
	 * @param commHead
	 * @param receiveHeadMap 
	 * @return
	 */
	public Map<String, Object> commHeadHandle(Map<String,Object> headMap,String commHead,Map<String, TradeBody> receiveHeadMap){
		// For each receive head entry whose outCode contains "COMMHEAD", the raw prefix is put
		// under "COMMHEAD", "${outCode}" is resolved against headMap, and the trimmed result is
		// stored under the paramCode. commHead then holds that result, so a later COMMHEAD entry
		// starts from it. HashMap iteration order decides which entry comes first.
		for(Map.Entry<String, TradeBody> entry : receiveHeadMap.entrySet()){
			if(StringUtil.isNotEmpty(commHead) && entry.getValue().getOutCode().contains("COMMHEAD")){
				headMap.put("COMMHEAD", commHead);
				commHead = StringUtil.replaceParam("${"+entry.getValue().getOutCode()+"}",headMap);
				headMap.put(entry.getValue().getParamCode(), commHead.trim());
			}
			// When the trade-code entry's outCode contains "${", it is resolved with
			// StringUtil.replaceParam against the header map, and the result replaces the parsed
			// trade code.
			if(CONSTANT_TRADECODE.equals(entry.getValue().getParamCode())&&entry.getValue().getOutCode().contains("${")){
				String tradeCode = StringUtil.replaceParam(entry.getValue().getOutCode(), headMap);
				headMap.put(CONSTANT_TRADECODE, tradeCode);
			}
		}
		return headMap;
	}
	
	/**
	 * 将报文进行解压缩
	 * @param commCode
	 * @param xml
	 * @return
	 */
	public Document wonZipXml(String commCode,String xml){
		// Parses the message. When wonzip is "0" the document is returned as is. Any other value,
		// null included, goes on to decompression, but only zip scope "body" changes the document.
		Communication commObject = commCacheService.readCommunication(commCode);
		RtCommConfModel commConf = commObject.getCommConf();
		ModelType modelType = commObject.getCommReceive().getBodyType();
		String wonzip = commConf.getWonzip();
		Document doc = null;
		try {
			doc = parseXml(xml);
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new ServiceException("转换document异常", e);
		}
		
		//判断通讯编码是否zip压缩
		if("0".equals(wonzip)){//不压缩则直接返回
			return doc;
		}
		String zipformat = commConf.getZipformat();//压缩格式
		String zipscope = commConf.getZipscope();//压缩范围
		String ziplabpath = commConf.getZiplabpath();//压缩标签路径
		String encode = commConf.getEncodingType();//报文编码格式
		Element rootElt = doc.getRootElement(); // 获取根节点
		
		Map<String, Object> map;
		if("body".equals(zipscope)){
			//将压缩标签和压缩标签之前的元素返回
			map= getZipXml(rootElt,ziplabpath,zipformat,encode, modelType);
			// An empty map means the compressed element was not found, or the path did not start
			// with "/", so the document is returned unchanged.
			if(!map.isEmpty()){
				Element contactElem = (Element) map.get("preEle");
				contactElem.remove((Element) map.get("ziplab"));
				
				//解压缩后添加根节点生成新document
				StringBuffer strBuffer = new StringBuffer();
				// The decompressed text may hold several top-level elements, so it is wrapped in a
				// temporary <CR> root to parse.
				strBuffer.append("<CR>") ;
				strBuffer.append(map.get("unzipxml")) ;
				strBuffer.append("</CR>") ;
				Document docCr = null;
				try {
					docCr = parseXml(strBuffer.toString());
				} catch (DocumentException e) {
					e.printStackTrace();
				}
				Element rootEltCr = docCr.getRootElement(); // 获取根节点
				
				//将新生成document中的内容添加到返回的document中
				List<Element> list = rootEltCr.elements();
				// Each element is detached from <CR> and appended to the end of the compressed
				// element's former parent, not at its old position.
				for(int i = 0; i < list.size(); i++){
					list.get(i).setParent(null);
					contactElem.add(list.get(i));
				}
			}
		}
		
		return doc;
	}

	/**
	 * 解析外部报文，禁止加载外部实体
	 * @param xml
	 * @return
	 * @throws DocumentException
	 */
	private Document parseXml(String xml) throws DocumentException {
		// External general and parameter entities and external DTD loading are turned off. If the
		// parser rejects a feature, the error is printed and parsing goes on with its defaults.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// 解析器不支持时保持默认设置
			e.printStackTrace();
		}
		return reader.read(new StringReader(xml));
	}
	
	/**
	 * 循环判断，获取压缩标签
	 * @param rootElt    根节点
	 * @param ziplabpath    压缩标签所在路径
	 * @param zipformat   压缩方式
	 * @param encode   报文编码格式
	 * @param mt  模板
	 * @return
	 */
	private Map<String, Object> getZipXml(Element rootElt,String ziplabpath,String zipformat,String encode,ModelType mt){
		Map<String, Object> map = new HashMap<String, Object>();
		String tmpName = null;
		Element ele = null;
		Element preEle = null;
		Element temp = null;
		String unzipxml;
		String[] zippath = ziplabpath.split("/");
		// Only absolute paths are handled. Example: "/ROOT/BODY/ZIP" splits to ["", "ROOT",
		// "BODY", "ZIP"], and matching starts at index 2 because the root element itself is not
		// compared against "ROOT".
		if(ziplabpath.substring(0, 1).equals("/")){//压缩范围指定的路径从根节点开始
			for(int i=2;i<zippath.length;i++){
				if(tmpName != null){
					// Each step moves down to the child found on the previous level. element()
					// matches by XML element name, while the match itself may have used the
					// model's name attribute.
					temp = temp.element(tmpName);
				}else{
					temp = rootElt;
				}
				
				List<Attribute> list = temp.attributes();
				tmpName = getAttributeNameOrValue(list, mt,"name");
				if (tmpName == null || tmpName.equals("")) {
					tmpName = temp.getName();
				}
				if(!tmpName.equals(zippath[i])){
					//循环比较子标签，中间层找到则退出循环，最后一层取最后一个匹配的标签
					List<Element> listElement = temp.elements();
					// At an intermediate level the first matching child ends the scan. At the last
					// level every matching child is visited, so the last one and its parent are
					// kept.
					for(Element e:listElement){
						List<Attribute> listattr = e.attributes(); //所有属性
						tmpName = getAttributeNameOrValue(listattr, mt,"name");
						if (tmpName == null || tmpName.equals("")) {
							tmpName = e.getName();
						}
						if(tmpName.equals(zippath[i])){
							if(i == zippath.length -1){
								preEle = temp;
								ele = e;
								continue;
							}
							break;
						}
					}
				}else{
					ele = temp;
				}
				
				if(i == zippath.length -1 && null != ele){
					// The element text is Base64-decoded, which throws IllegalArgumentException on
					// invalid input. Only "gzip" is decompressed. Any other format leaves unzipxml
					// null.
					byte[] bytes = Base64.getDecoder().decode(ele.getTextTrim());
					unzipxml = null;
					if("gzip".equals(zipformat)){
						unzipxml = gzipdecopxml(bytes,encode);
					}
					map.put("preEle", preEle);
					map.put("ziplab", ele);
					map.put("unzipxml", unzipxml);
				}
			}
		}
		return map;
	}
	
	/**
	 * gzip解压缩
	 * @param bytes  待解压内容
	 * @param encode  解压后reponse的响应报文编码
	 * @return
	 */
	public String gzipdecopxml(byte[] bytes,String encode){
		String xml = null;
		// Null or empty input returns null instead of throwing.
		if(bytes == null || bytes.length == 0){
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		try{
			GZIPInputStream ungzip = new GZIPInputStream(in);
			byte[] buffer = new byte[1024];
			int n;
			// Reads in 1 KB chunks until end of stream, then decodes the bytes with the given
			// charset. Corrupt data or an unknown charset ends in a ServiceException.
			while ((n = ungzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			xml = out.toString(encode);
		}catch(Exception e){
			e.printStackTrace();
			throw new ServiceException("报文解压缩失败", e);
		}
		return xml;
	}

	
	/**
	 * 通过通讯编码获取通讯对象
	 * @param commCode
	 * @return
	 */
	public RtCommConfModel getCommConfModel(String commCode){
		// Finds the latest "comm" product for the code, takes the first row's version, and loads
		// that version's config. It returns null when no product exists.
		ProductDefineModel p = new ProductDefineModel();
		p.setProd_state("'latest'");
		p.setProd_type("comm");
		p.setProd_code(commCode);
		List<ProductDefineModel> commProductList = new ArrayList<>();
		commProductList = productMapper.queryHistory(p);
		if(commProductList != null && commProductList.size() > 0){
			RtCommConfModel model = new RtCommConfModel();
			model.setCommCode(commCode);
			model.setRtversion(commProductList.get(0).getProd_version());
			return commConfMapper.queryOne(model);
		}
		return null;
	}
}
