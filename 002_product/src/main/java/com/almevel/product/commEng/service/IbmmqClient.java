/*
 * Builds an XML request from the message template set up for a communication code, sends it over
 * IBM MQ, and waits for the reply whose correlation id equals the sent message id. It then turns
 * that reply into a result map. ibmmqSendAndReceive fills the template placeholders with fragments
 * from PublicCommService. It reuses or opens a queue manager and send and receive queues, held per
 * commCode in the shared map from getQmanageMap. It puts the request, then gets, parses and
 * commits the reply, and extracts head and body fields. ccsid maps the configured encoding to the
 * character set id used for both the connection and the message.
 */
package com.almevel.product.commEng.service;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.ServiceException;
import com.almevel.product.commEng.model.CommSend;
import com.almevel.product.commEng.model.Communication;
import com.almevel.product.commEng.model.IbmmqModel;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.model.Transaction;
import com.almevel.product.commEng.util.Log;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Ibmmq协议客户端
 */
@Service
public class IbmmqClient extends BaseService<CommSend> {

	@Autowired
	private PublicCommService publiccommservice;
	@Autowired
	private TradeCacheService tradeCacheService;
	@Autowired
	private CommCacheService commCacheService;

	@Override
	public BaseMapper<CommSend> getMapper() {
		return null;
	}

	public Map<String, Object> ibmmqSendAndReceive(Map<String, Object> sendMap, String commCode, String tradeCode) throws ServiceException {

		// A millisecond timestamp in yyyyMMddHHmmssSSS form tags this call's log lines, so two
		// calls in the same millisecond share a value.
		String lsh = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		Log log = new Log();
		log.setLsh(lsh);

		Map<String, IbmmqModel> qmanageMap = publiccommservice.getQmanageMap();
		Transaction tradeObj = tradeCacheService.readTransaction(tradeCode);
		Communication commObj = commCacheService.readCommunication(commCode);

		Map<String, Object> retMap = new HashMap<String, Object>();
		Map<String, Object> headDataMap = new HashMap<String, Object>();
		Map<String, Object> bodyDataMap = new HashMap<String, Object>();
		String xmlStr = "";

		CommSend commSend = null;
		String encoding = "";
		commSend = commObj.getCommSend();
		log.debug("主动发送解析");
		log.debug("发送报文信息：" + sendMap);
		log.debug("通讯代码：" + commCode);
		log.debug("交易码：" + tradeCode);
		if (null == commSend) {
			throw new ServiceException("通讯代码不存在！");
		}
		xmlStr = commSend.getMessageModel();
		log.debug("报文模板：" + commSend.getMessageModel() + " 报文集合模板：" + commSend.getBodyListDataModel() + " 报文单值模板：" + commSend.getBodySingleDataModel() + " 报文头模板："
				+ commSend.getHeadDataModel() + " 对方通讯地址：" + commSend.getItSystemAddress());

		// A template made only of whitespace is rejected the same way as an empty one.
		if (xmlStr.trim().equals("")) {
			throw new ServiceException("报文模板未配置！");
		}

		// 包头信息
		StringBuffer dataStr = publiccommservice.responseHead(commSend, sendMap, null);
		log.debug("发送报文头信息：" + dataStr);
		// replace substitutes every occurrence, and a template without the placeholder is left
		// unchanged.
		xmlStr = xmlStr.replace("$HEADDATA", dataStr);

		// 包体信息
		if (xmlStr.contains("$BODYDATA")) {
			dataStr = publiccommservice.responseBody(tradeCode, commSend, sendMap);
			log.debug("发送报文体信息：" + dataStr);
			xmlStr = xmlStr.replace("$BODYDATA", dataStr);
		}
		// 单值信息
		if (xmlStr.contains("$SINGLEBODYDATA")) {
			dataStr = publiccommservice.responseSingleBody(tradeCode, commSend, sendMap);
			log.debug("发送报文体信息：" + dataStr);
			xmlStr = xmlStr.replace("$SINGLEBODYDATA", dataStr);
		}

		// 集合信息
		if (xmlStr.contains("$LISTBODYDATA")) {
			dataStr = publiccommservice.responseListBody(tradeCode, commSend, sendMap);
			log.debug("发送报文体信息：" + dataStr);
			xmlStr = xmlStr.replace("$LISTBODYDATA", dataStr);
		}

		// The detected encoding is only logged; the request bytes and the reply text use the
		// encoding type from commConf instead.
		encoding = publiccommservice.encodingType(xmlStr);
		// dataStr now holds the last fragment built: the list body if that placeholder existed,
		// otherwise the single body, the body or the head. That fragment is what
		// packageRequestInfo receives.
		xmlStr = publiccommservice.packageRequestInfo(xmlStr, dataStr, sendMap);
		log.debug("编码方式：" + encoding);
		log.info("发送报文：" + xmlStr);
		// 获取通讯配置信息
		RtCommConfModel commConf = commObj.getCommConf();

		// Queue manager and queues are cached per commCode. Cached ones are reused only while
		// still connected or open; newly created ones are stored back into ibmmqModel.
		IbmmqModel ibmmqModel = qmanageMap.computeIfAbsent(commCode, k -> new IbmmqModel());

		MQQueueManager qMgr = null;
		MQQueue sendqueue = null;
		MQQueue recvqueue = null;
		MQMessage sendMsg = new MQMessage();
		MQMessage recvMsg = new MQMessage();

		// 队列打开选项
		int openOptions = 41010;

		// For any encoding other than UTF-8 or GBK this is 0, and that 0 still goes into the
		// connection CCSID property.
		int ccsid = ccsid(commConf.getEncodingType());

		// 优先复用已连接的队列管理器
		synchronized (ibmmqModel) {
		// The lock on this commCode's model stops concurrent calls for the same code from each
		// creating a manager. A cached manager that is no longer connected is replaced and stored
		// back.
		if (null != ibmmqModel.getqMgr() && ibmmqModel.getqMgr().isConnected()) {
			qMgr = ibmmqModel.getqMgr();
		} else {
			Hashtable<String, Object> props = new Hashtable<String, Object>();
			props.put("hostname", commConf.getItSystemAddr());
			// A non-numeric port throws NumberFormatException here, outside the try, so it reaches
			// the caller unwrapped.
			props.put("port", Integer.parseInt(commConf.getPort()));
			props.put("channel", commConf.getChannel());
			props.put("CCSID", ccsid);

			try {
				qMgr = new MQQueueManager(commConf.getQmanager(), props);
				ibmmqModel.setqMgr(qMgr);
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new ServiceException("创建队列管理器失败！请确保队列管理器有效且对方服务已经开启！ 对方队列管理器：" + commConf.getQmanager(), e1);
			}
		}
		}

		// The cached send queue is reused only while it is open. Otherwise it is opened on the
		// current qMgr with openOptions and cached for later calls.
		if (null != ibmmqModel.getSendqueue() && ibmmqModel.getSendqueue().isOpen()) {
			sendqueue = ibmmqModel.getSendqueue();
		} else {
			try {
				sendqueue = qMgr.accessQueue(commConf.getSendqueue(), openOptions);
				ibmmqModel.setSendqueue(sendqueue);
			} catch (MQException e2) {
				e2.printStackTrace();
				throw new ServiceException("创建发送队列连接通道失败！请确发送队列有效且对方服务已经开启！ 对方发送队列：" + commConf.getSendqueue(), e2);
			}
		}

		if (null != ibmmqModel.getRecvqueue() && ibmmqModel.getRecvqueue().isOpen()) {
			recvqueue = ibmmqModel.getRecvqueue();
		} else {
			try {
				recvqueue = qMgr.accessQueue(commConf.getRecvqueue(), openOptions);
				ibmmqModel.setRecvqueue(recvqueue);
			} catch (Exception e3) {
				e3.printStackTrace();
				throw new ServiceException("创建接收队列连接通道失败！请确接收队列有效且对方服务已经开启！ 对方接收队列：" + commConf.getRecvqueue(), e3);
			}
		}

		Element ele = null;

		// 填充并发送MQ报文
		try {
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			pmo.options |= 0x2000;

			// The character set is the ccsid of the configured encoding name used for the bytes,
			// falling back to the process-wide MQEnvironment.CCSID for other encodings.
			sendMsg.characterSet = ccsid != 0 ? ccsid : MQEnvironment.CCSID;
			// MQ format names are eight characters long, so the string format name is padded with
			// spaces.
			sendMsg.format = "MQSTR   ";

			// An encoding name the JVM does not know throws here and is reported as a send
			// failure.
			sendMsg.write(xmlStr.getBytes(commConf.getEncodingType()));

			sendqueue.put(sendMsg, pmo);

			// put fills messageId, and its 24 bytes print as 48 hex characters.
			String messageid = DatatypeConverter.printHexBinary(sendMsg.messageId);
			log.info("mq消息ID：" + messageid);

		} catch (Exception e) {
			// If clearing the buffer fails, that exception is thrown in place of the original send
			// error.
			if (sendqueue != null) {
				try {
					sendMsg.clearMessage();
				} catch (Exception mxe) {
					throw new ServiceException("发送报文失败！请确保发送地址有效且对方服务已经开启！ 对方通讯地址：" + commSend.getItSystemAddress(), mxe);
				}
			}

			throw new ServiceException("发送报文失败！请确保发送地址有效且对方服务已经开启！ 对方通讯地址：" + commSend.getItSystemAddress(), e);
		}

		// 接收MQ报文
		String retMessage;
		try {
			MQGetMessageOptions gmo = new MQGetMessageOptions();

			gmo.options++;
			gmo.options += 8192;
			// The configured timeout is in seconds, the wait in milliseconds.
			gmo.waitInterval = commConf.getTimeOut() * 1000;

			// 按发送消息ID匹配应答
			recvMsg.correlationId = sendMsg.messageId;
			// The id has already been copied into the receive message's correlation id before the
			// send buffer is cleared.
			sendMsg.clearMessage();

			// Blocks until a matching reply arrives or the wait runs out; a configured timeout of
			// 30 seconds waits up to 30000 ms.
			recvqueue.get(recvMsg, gmo);

			int strLen = recvMsg.getMessageLength();

			// The whole reply is read into an array of its exact length, for example 512 bytes,
			// and decoded with the same encoding the request was sent with.
			byte strData[] = new byte[strLen];

			recvMsg.readFully(strData, 0, strLen);

			retMessage = new String(strData, commConf.getEncodingType());

			log.info("接收报文：" + retMessage);
			ele = parseXml(retMessage).getRootElement();
			// The commit runs only after the reply has parsed, so a parse failure skips it.
			qMgr.commit();
			recvMsg.clearMessage();

		} catch (Exception e) {
			// Timeouts, decoding errors and parse errors all end here and are reported with the
			// same XML-conversion message.
			if (recvqueue != null) {
				try {
					recvMsg.clearMessage();
					sendMsg.clearMessage();
				} catch (Exception mxe) {
					throw new ServiceException("服务器返回的报文无法转换成XML!", mxe);
				}
			}
			log.error("服务器返回的报文无法转换成XML!");
			throw new ServiceException("服务器返回的报文无法转换成XML!", e);
		}
		// 包头
		headDataMap = publiccommservice.getMessageData(ele, commObj.getCommReceive().getSoapHeadDataConfReceiveMap(), headDataMap, commObj.getCommReceive().getHeadType());
		log.debug("接收报文头信息：" + headDataMap);
		// 包体
		bodyDataMap = publiccommservice.getMessageData(ele, tradeObj.getTradeCommConfReceiveMap(), bodyDataMap, commObj.getCommReceive().getBodyType());
		log.debug("接收报文体信息：" + bodyDataMap);

		// Body entries are added after head entries, so a key found in both keeps the body value.
		retMap.putAll(headDataMap);
		retMap.putAll(bodyDataMap);
		// xml and sendXml both hold the request text, and backXml holds the raw reply.
		retMap.put("xml", xmlStr);
		retMap.put("sendXml", xmlStr);
		try {
			retMap.put("backXml", retMessage);
		} catch (Exception e) {
			throw new ServiceException("保存通讯信息失败！", e);
		}
		// 返回
		return retMap;

	}

	/**
	 * External general and parameter entities and external DTD loading are turned off, so the
	 * reply is parsed from the string alone. A parser that lacks one of these features throws
	 * SAXException.
	 */
	private static Document parseXml(String text) throws DocumentException, SAXException {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

	/**
	 * The coded character set id of an encoding name: 1208 for "UTF-8", 1381 for "GBK" and 0 for
	 * any other.
	 */
	static int ccsid(String encodingType) {
		// 确定编码方式
		if ("UTF-8".equals(encodingType)) {
			return 1208;
		} else if ("GBK".equals(encodingType)) {
			return 1381;
		}
		// equals is case-sensitive, so "utf-8", "gbk" or null all return 0.
		return 0;
	}
}
