/*
 * Builds, sends and receives HTTP messages for configured communication and trade codes, in XML,
 * query-string GET or JSON form. Outbound XML fills a template's placeholders, posts it with one
 * of two client styles and parses the reply with `publiccommservice`. Outbound GET and JSON map
 * fields through the send configs; JSON is signed and optionally encrypted by
 * `getJsonDataSendDeal`, then posted through `sendPost`. Inbound requests go through
 * `handleHttpReceive`, which dispatches by type to the XML handler or to the JSON path. The JSON
 * path verifies the signature, decrypts, renames fields, runs the rule flow and builds the reply.
 * All configuration comes from `commCacheService` and `tradeCacheService`.
 */
package com.almevel.product.commEng.service;

import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.MD5;
import com.almevel.common.util.RSAUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.model.CommSend;
import com.almevel.product.commEng.model.Communication;
import com.almevel.product.commEng.model.RtCommHeadDataConfModel;
import com.almevel.product.commEng.model.RtTradeDataConfModel;
import com.almevel.product.commEng.model.TradeBody;
import com.almevel.product.commEng.model.Transaction;
import com.almevel.product.commEng.ruleComponent.RtCheckAnalyService;
import com.almevel.product.commEng.util.ContentTransform;
import com.almevel.product.commEng.util.Log;
import com.almevel.product.commEng.util.ParamJava;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HttpCommService extends BaseService<CommSend> {
	/**
	 * Key under which `getJsonDataSendDeal` returns the URL path built from header fields marked
	 * addToUrl "1"; callers remove it before the map is serialized.
	 */
	private static final String RESTURL = "_URL";
	/**
	 * Keys of the status code and error text that `receiveJsonMessage` puts into its JSON reply.
	 */
	private static final String RESPONSECODE = "responsCode";
	private static final String ERRORMESSAGE = "errorMessage";
	/**
	 * Default connect and read timeout in seconds for `handleHttpPostJson` when the communication
	 * config gives none; `sendPost` multiplies it by 1000.
	 */
	private int TIME_OUT=15;
	@Autowired
	private PublicCommTranService publicCommTranService;
	@Autowired
	private PublicCommService publiccommservice;
	@Autowired
	private RtCheckAnalyService rtCheckAnalyService;
	@Autowired
	CommCacheService commCacheService;
	@Autowired
	TradeCacheService tradeCacheService;

	/**
	 * Returns null; everything this service reads comes from the cache services and the injected
	 * helpers.
	 */
	public BaseMapper<CommSend> getMapper() {
		return null;
	}

	/**
	 * 以post形式发送报文
	 */
	public Map<String, Object> sendAndReceive(Map<String, Object> sendMap,
			String commCode, String tradeCode) throws ServiceException {
		// Only public entry to the XML POST path; all work is done in `handleHttpPost`.
		return this.handleHttpPost(sendMap, commCode, tradeCode);
	}
	/**
	 * 以post形式发送报文
	 */
	private Map<String, Object> handleHttpPost(Map<String, Object> sendMap,
			String commCode, String tradeCode) throws ServiceException {
		// Millisecond timestamp used as the log serial so every log line of one exchange can be
		// grouped; two calls in the same millisecond get the same serial.
		String lsh = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		Log log = new Log();
		log.setLsh(lsh);
		Map<String, Object> retMap = new HashMap<String, Object>();
		Map<String, Object> headDataMap = new HashMap<String, Object>();
		Map<String, Object> bodyDataMap = new HashMap<String, Object>();
		String xmlStr = "";
		CommSend commSend = null;
		String encoding = "";
		StringBuffer dataStr = null;
		String retXml = "";
		log.debug("主动发送解析：");
		log.debug("发送报文信息：" + sendMap);
		log.debug("通讯代码：" + commCode);
		log.debug("交易码：" + tradeCode);
		Communication commObject = commCacheService.readCommunication(commCode);
		Transaction tradeObject = tradeCacheService.readTransaction(tradeCode);
		
		// A communication without send configuration cannot build a request, so it fails before
		// any template work.
		commSend = commObject.getCommSend();
		if (null == commSend) {
			throw new ServiceException("通讯代码不存在！");
		}
		xmlStr = commSend.getMessageModel();
		log.debug("报文模板：" + commSend.getMessageModel() + " 报文集合模板："
				+ commSend.getBodyListDataModel() + " 报文单值模板："
				+ commSend.getBodySingleDataModel() + " 报文头模板："
				+ commSend.getHeadDataModel() + " 对方通讯地址："
				+ commSend.getItSystemAddress());
		if (xmlStr.trim().equals("")) {
			throw new ServiceException("报文模板未配置！");
		}

		//将参数放入报文头
		dataStr = publiccommservice.responseHead(commSend, sendMap,null);
		log.debug("发送报文头信息：" + dataStr);
		xmlStr = xmlStr.replace("$HEADDATA", dataStr);
		//将参数放入报文体
		if (xmlStr.contains("$BODYDATA")) {
			dataStr = publiccommservice.responseBody(tradeCode, commSend,
					sendMap);
			log.debug("发送报文体信息：" + dataStr);
			xmlStr = xmlStr.replace("$BODYDATA", dataStr); 
		}
		if (xmlStr.contains("$SINGLEBODYDATA")) {
			dataStr = publiccommservice.responseSingleBody(tradeCode,
					commSend, sendMap);
			log.debug("发送报文体信息：" + dataStr);
			xmlStr = xmlStr.replace("$SINGLEBODYDATA", dataStr);
		}
		if (xmlStr.contains("$LISTBODYDATA")) {
			dataStr = publiccommservice.responseListBody(tradeCode, commSend,
					sendMap);
			log.debug("发送报文体信息：" + dataStr);
			xmlStr = xmlStr.replace("$LISTBODYDATA", dataStr);
		}
		// 未配置或配置为1时，将报文转换为NCR形式
		String isAscii = commObject.getCommConf().getIsAscii();
		// An empty or "1" isAscii setting converts the message to numeric character references
		// before the encoding is detected; any other value sends it unchanged.
		if (StringUtil.isEmpty(isAscii) ||"1".equals(isAscii)) {
			xmlStr = publiccommservice.stringToNcr(xmlStr);
		}
		// The encoding found here is also used to decode the reply in the URLConnection branch.
		encoding = publiccommservice.encodingType(xmlStr);
		// 对发送文进行处理用于发送到外部系统
		xmlStr = publiccommservice.packageRequestInfo(xmlStr, dataStr, sendMap);
		log.debug("编码方式：" + encoding);
		log.info("发送报文：" + xmlStr);
		// 2 以URLConnection发送POST，4 使用httpclient发送
		String commType = ParamJava.getCommType(commCode);
		if (commType.equals("2")) {
			byte[] resp = null;
			OutputStream out = null;
			InputStream in = null;
			URLConnection connection = null;
			try {
				URL url = new URL(commSend.getItSystemAddress());
				connection = url.openConnection();
				connection.setDoOutput(true);
				// Connect and read are each limited to 10 seconds in this branch; the configured
				// timeout is not used here.
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(10000);
				out = connection.getOutputStream();
				out.write(xmlStr.getBytes());
				out.flush();
				in = connection.getInputStream();
				// Reads the whole reply in 1000-byte chunks until end of stream, so replies of any
				// length are collected.
				byte[] value = new byte[1000];
				int n = 0;
				ByteArrayOutputStream write = new ByteArrayOutputStream();
				while ((n = in.read(value)) != -1) {
					write.write(value, 0, n);
				}
				resp = write.toByteArray();
			} catch (Exception e) {
				throw new ServiceException("发送报文失败！请确保发送地址有效且对方服务已经开启！对方通讯地址："+ commSend.getItSystemAddress(), e);// 转换成对外提供异常
			} finally {
				// Runs whether sending succeeded or not, so both streams are released before the
				// exception leaves the method.
				this.close(out, in);
			}
			try {
				// The reply is decoded with the request's detected encoding; an unsupported
				// encoding name becomes a `ServiceException`.
				retXml = new String(resp, encoding);
			} catch (Exception e) {
				throw new ServiceException("返回报文编码失败！", e);

			}
		} else if (commType.equals("4")) {

			DefaultHttpClient client = new DefaultHttpClient();
			String urlStr = commSend.getItSystemAddress();
			HttpPost method = new HttpPost(urlStr);

			try {
				if (null != xmlStr && !xmlStr.equals("")) {
					// The body is sent as UTF-8 text/xml no matter which encoding was detected
					// above.
					StringEntity entity = new StringEntity(xmlStr.toString(),
							"utf-8");// 解决中文乱码问题
					entity.setContentEncoding("UTF-8");
					entity.setContentType("text/xml");
					method.setEntity(entity);
				}
				HttpResponse result = client.execute(method);
				urlStr = URLDecoder.decode(urlStr, "UTF-8");
				// Only a 200 status reads the body. Any other status leaves `retXml` empty, which
				// then fails the XML parse below.
				if (result.getStatusLine().getStatusCode() == 200) {
					try {
						retXml=EntityUtils.toString(result.getEntity());
					} catch (Exception e) {
						// This exception is caught by the enclosing catch and wrapped again in the
						// "httpClient" `ServiceException`.
						throw new ServiceException("无法获取服务器返回的报文",e);// 转换成对外提供异常
					}
				}
			} catch (Exception e) {
				throw new ServiceException("httpClient发送报文失败！对方通讯地址："+ commSend.getItSystemAddress(), e);// 转换成对外提供异常
			} finally {
				// The client is shut down after every call, so no connection is reused between
				// sends.
				client.getConnectionManager().shutdown();
			}
		}

		log.info("接收报文：" + retXml);

		Element ele = null;
		try {
			// 解析返回报文时不加载外部实体
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			ele = reader.read(new StringReader(retXml)).getRootElement();
		} catch (Exception e) {
			log.error("服务器返回的报文无法转换成XML!");
			throw new ServiceException("服务器返回的报文无法转换成XML!", e);
		}
		// Header values are read with the communication's receive header config and head type;
		// body values are read with the trade's receive config and body type.
		headDataMap = publiccommservice.getMessageData(ele, commObject
				.getCommReceive().getSoapHeadDataConfReceiveMap(), headDataMap,
				commObject.getCommReceive().getHeadType());
		log.debug("接收报文头信息：" + headDataMap);
		bodyDataMap = publiccommservice.getMessageData(ele, tradeObject
				.getTradeCommConfReceiveMap(), bodyDataMap, commObject
				.getCommReceive().getBodyType());
		log.debug("接收报文体信息：" + bodyDataMap);
		// Body values are added after header values, so a body key equal to a header key replaces
		// it.
		retMap.putAll(headDataMap);
		retMap.putAll(bodyDataMap);
		// The exact text sent and received is returned with the data so callers can record the
		// exchange.
		retMap.put("sendXml", xmlStr);
		retMap.put("backXml", retXml);
		return retMap;
	}

	/**
	 * Each stream is closed on its own, so a failure closing the output still lets the input
	 * close; null streams are skipped and close errors are only printed.
	 */
	private void close(OutputStream out, InputStream in) {
		if (null != out)
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (null != in)
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * 接收HTTP请求
	 * 
	 * @param messageStr
	 * @return xmlStr 返回字符串
	 * @throws ServiceException 
	 */
	public String handleHttpReceive(String messageStr, String commCode,
			String httpType,String url) throws ServiceException {
		
		String lsh = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		// "5" means JSON and "2" means XML; `getHttpType` supplies this value from the
		// communication config.
		if("5".equals(httpType)){//json以POST提交方式
			return handleHttpJsonReceive(messageStr, commCode,lsh,url);
		}else if("2".equals(httpType)) {
			return handleHttpXMLReceive(messageStr, commCode,lsh);
		}else{
			throw new ServiceException("通讯类型不正确");
		}
	}

	/**
	 * 获取接收报文的类型
	 * 
	 * @param commCode
	 * @return httpType类型，JSON或XML
	 */
	public String getHttpType(String commCode) {
		// Reads the commType of the communication config; `handleHttpReceive` uses it as its
		// httpType.
		String httpType = commCacheService.readCommunication(commCode)
				.getCommConf().getCommType();
		return httpType;
	}

	/**
	 * 以get形式发送请求
	 * 
	 * @param sendMap
	 * @throws NoRollbackException 
	 */
	public Map<String, Object> handleHttpGet(Map<String, Object> sendMap,
			String commCode, String tradeCode) throws NoRollbackException {
		// Only type "3" builds and sends a request. For any other type `checkType` stays empty and
		// an empty map is returned.
		String type = ParamJava.getCommType(commCode);
		String tmpValue = "";
		String sendValue = "";
		String returnjson = "";
		String checkType = "";
		Log log=new Log();
		Map<String, Object> rstmap = new HashMap<String, Object>();
		Map<String,Object> retmap = new HashMap<String,Object>();
		// Receive header JSON config first, then trade receive JSON config, so a trade entry
		// replaces a header entry with the same key; the merged map drives the check analysis at
		// the end.
		Map<String, RtTradeDataConfModel> cfgMap = new HashMap<String, RtTradeDataConfModel>();
		Map<String,Object> tmpDataMap = new HashMap<String,Object>();
		if (type.equals("3")) {
			
			String lsh = new SimpleDateFormat("yyyyMMddHHmmssSSS")
					.format(new Date());
			log.setLsh(lsh);
			log.info("发送sendMap为：" + sendMap);
			log.debug("通讯代码：" + commCode);
			log.debug("交易代码：" + tradeCode);
			Communication commObject = commCacheService
					.readCommunication(commCode);
			Transaction transObject = tradeCacheService
					.readTransaction(tradeCode);
			checkType = commObject.getCommConf().getCheckType();
			CommSend commSend = commObject.getCommSend();
			cfgMap.putAll(commObject.getCommReceive()
					.getSoapHeadDataConfReceiveJsonMap());
			cfgMap.putAll(transObject.getTradeCommConfReceiveJsonMap());
			List<TradeBody> tradeBody = transObject.getTradeCommConfSendList();
			// Each body field that has a value in `sendMap` is copied under its outer code; fields
			// missing from `sendMap` are left out of the request.
			for (int i = 0; i < tradeBody.size(); i++) {
				TradeBody tb = tradeBody.get(i);
				if(sendMap.get(tb.getParamCode()) != null){
					tmpDataMap.put(tb.getOutCode(), StringUtil.replaceParam("${" + tb.getParamCode()+ "}", sendMap));
				}				
			}
			List<RtCommHeadDataConfModel> headDtatList = commSend
					.getSoapHeadDataConfSendList();
			for (int j = 0; j < headDtatList.size(); j++) {
				RtCommHeadDataConfModel headData = headDtatList.get(j);
				// The trade code header keeps only its last four characters, e.g. "ABC1234"
				// becomes "1234". A value shorter than four characters makes substring throw.
				if (headData.getParamCode().equals("tradeCode")) {
					String tradeCodeValue = StringUtil.replaceParam("${"
							+ headData.getParamCode() + "}", sendMap);
					sendMap.put(headData.getParamCode(), tradeCodeValue
							.substring(tradeCodeValue.length() - 4,
									tradeCodeValue.length()));
				}

				// The sign field is skipped in this pass and built in the next one, so its
				// generator sees every other header value already in `tmpDataMap`.
				if (!headData.getParamCode().equals("sign")) {
					// getType "0" takes the value from `sendMap` and falls back to getParam when
					// it is null or empty. "1" generates the value with `ParamJava`, and "2" uses
					// getParam as a constant.
					if (headData.getGetType().equals("0")) {
						if (sendMap.get(headData.getParamCode()) == null||sendMap.get(headData.getParamCode()).equals("")) {
							tmpDataMap.put(headData.getOutCode(), headData
									.getGetParam());
						} else {
							tmpDataMap.put(headData.getOutCode(), StringUtil.replaceParam("${" + headData
									.getParamCode() + "}", sendMap));
						}
					} else if (headData.getGetType().equals("1")) {
						try {
							tmpValue = new ParamJava().getType(headData
									.getGetParam(), headData.getCommCode(),
									sendMap);
							log.debug("自动生成的参数"
									+ headData.getGetParam() + "的值为:"
									+ tmpValue);
						} catch (Exception e) {
							e.printStackTrace();
							throw new NoRollbackException("自动生成参数异常", e);
						}
						 tmpDataMap.put(headData.getOutCode(), tmpValue);
					} else if (headData.getGetType().equals("2")) {
						tmpDataMap.put(headData.getOutCode(), headData
								.getGetParam());
					}
				}
			}
			// Second pass: only sign fields generated with getType "1" are computed, from
			// `tmpDataMap` rather than `sendMap`, so the signature covers the outgoing values.
			for (int j = 0; j < headDtatList.size(); j++) {
				RtCommHeadDataConfModel headData = headDtatList.get(j);
				if (headData.getParamCode().equals("sign")
						&& headData.getGetType().equals("1")) {
					try {
						tmpValue = new ParamJava().getType(headData
								.getGetParam(), headData.getCommCode(),
								tmpDataMap);
						log.debug("自动生成的参数"
								+ headData.getGetParam() + "的值为:"
								+ tmpValue);
					} catch (Exception e) {
						e.printStackTrace();
						throw new NoRollbackException("自动生成参数异常", e);
					}
                    tmpDataMap.put(headData.getOutCode(), tmpValue);
				}
			}
			log.info("发送tmpDataMap为：" + tmpDataMap);
                  // Builds key=value pairs joined by "&", skipping null or empty values. Keys
                  // ending in name, sname or svalue are URL-encoded; other values go in raw. For
                  // example, {id=7, uname="a b"} gives "id=7&uname=a+b", in HashMap order.
                  if(tmpDataMap.size()>0){
				for (String key : tmpDataMap.keySet()) {
					if(tmpDataMap.get(key)!=null&&!tmpDataMap.get(key).equals("")){
					if(key.endsWith("name")||key.endsWith("sname")||key.endsWith("svalue")){
						sendValue += key + "=" +
						          encoding(tmpDataMap.get(key).toString()) + "&";
					}else{
					sendValue += key + "=" + tmpDataMap.get(key) + "&";
				}
					}
				}
				// Removes the single trailing "&" left by the loop.
				if(sendValue.endsWith("&")){
					sendValue =	sendValue.substring(0, sendValue.length()-1);
				}
                  }
			log.debug("拼装后的参数为：" + sendValue);
			
			// Full request URL kept only to be returned as sendMsg; `sendGet` builds its own copy.
			String urlNameString =commSend.getItSystemAddress() + "?" + sendValue;
			try {
				 returnjson = sendGet(commSend.getItSystemAddress(),
						sendValue, lsh);
			} catch (Exception e) {
				throw new NoRollbackException("发送GET请求出现异常！", e);
			}
			log.debug("返回的字符串returnjson为：" + returnjson);
			// The JSON reply becomes the result map, and a second parse of it is stored under
			// backMsg.
			rstmap = JsonUtil.jsonToMap(returnjson);
			rstmap.put("sendMsg", urlNameString);
			rstmap.put("backMsg", JsonUtil.jsonToMap(returnjson));
			Map<String, TradeBody> tradeCommConfReceiveMap = transObject
					.getTradeCommConfReceiveMap();
			// For each receive entry whose outer code has no "/", the reply value at the outer
			// code is copied under the inner code. This happens only when the inner code is not
			// itself a key of the same config map.
			for (Map.Entry<String, TradeBody> entry : tradeCommConfReceiveMap
					.entrySet()) {
				if (!tradeCommConfReceiveMap.containsKey(entry.getValue()
						.getParamCode())
						&& entry.getValue().getOutCode().indexOf("/") == -1)
					rstmap.put(entry.getValue().getParamCode(), StringUtil.replaceParam("${" + entry
							.getValue().getOutCode() + "}", rstmap));
			}
			Map<String, TradeBody> soapHeadDataConfReceiveMap = commObject
					.getCommReceive().getSoapHeadDataConfReceiveMap();
			for (Map.Entry<String, TradeBody> entry : soapHeadDataConfReceiveMap
					.entrySet()) {
				// Same outer-to-inner copy for the communication's receive header config, with the
				// same "/" and key checks.
				if (entry.getValue().getOutCode().indexOf("/") == -1) {
					if (!soapHeadDataConfReceiveMap.containsKey(entry
							.getValue().getParamCode())) {
						rstmap.put(entry.getValue().getParamCode(), StringUtil.replaceParam("${" + entry
								.getValue().getOutCode() + "}", rstmap));
					}
				}
			}
		}
		// With a check type configured, the result is replaced by the output of `outAnalysisMap`
		// using the merged `cfgMap`.
		if (StringUtil.isNotEmpty(checkType)) {
			retmap =  rtCheckAnalyService.outAnalysisMap(rstmap,cfgMap,checkType);
			rstmap = retmap;
		}
		log.debug("返回的map为：" + rstmap);
		return rstmap;
	}

	/**
	 * 以JAVA http url连接发送GET请求
	 * 
	 * @param param
	 * @param lsh
	 * @return
	 * @throws NoRollbackException 
	 */
	public String sendGet(String url, String param, String lsh) throws NoRollbackException {
		// The "?" is appended even when the query is empty. The reply is read in 1024-byte chunks
		// and decoded as UTF-8. Every failure, including the inner decode error, is rewrapped as a
		// `NoRollbackException` by the outer catch.
		String result = "";
		InputStream in = null;
		Log log=new Log();
		try {
			log.setLsh(lsh);
			String urlNameString = url + "?" + param;
			log.debug("通讯地址为：" + urlNameString);
			URL realUrl = new URL(urlNameString);
			URLConnection connection = realUrl.openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			connection.connect();
			in = connection.getInputStream();
			byte[] value = new byte[1024];
			int n = 0;
			ByteArrayOutputStream write = new ByteArrayOutputStream();
			while ((n = in.read(value)) != -1) {
				write.write(value, 0, n);
			}
			byte[] resp = write.toByteArray();
			try {
				result = new String(resp, "UTF-8");
			} catch (Exception e) {
				throw new NoRollbackException("返回报文编码失败！", e);
			}
		} catch (Exception e) {
			log.error("发送GET请求出现异常！" + e);
			throw new NoRollbackException(e);
		} finally {
			this.close(null, in);
		}
		return result;
	}
   
	/**
	 * URL-encodes with UTF-8. If the charset were unsupported, the input would be returned
	 * unchanged.
	 */
	public static String encoding(String string) {
		try {
			string = URLEncoder.encode(string, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}
	
	/**
	 * 处理接收到的XML请求
	 * 
	 * @param messageStr
	 * @return
	 */
	public String handleHttpXMLReceive(String messageStr, String commCode,String lsh) {
		// Any failure while building the response falls back to the configured error template
		// filled by `getxmlData`. Without one, the received message is echoed, so this method
		// itself does not throw on processing errors.
		Log log=new Log();
		log.setLsh(lsh);
		String xmlStr = "";
		String encoding = "";
		try {
			log.info("接收报文：" + messageStr);
			try {
				xmlStr = publiccommservice.receiveMessage(lsh,messageStr,commCode);
			} catch (NoRollbackException e) {
				throw new ServiceException("根据所配置交易码未能找到报文体！", e);//转换成对外提供的异常
			}
		} catch (Exception e) {
			log.error("通讯代码：" + commCode);
			Communication commOjbect = commCacheService
					.readCommunication(commCode);
			CommSend commSend = commOjbect.getCommSend();
			if (commSend != null) {
				log.error("发送报文集合模板：" + commSend.getBodyListDataModel() + "  发送报文单值模板：" +commSend.getBodySingleDataModel() + 
						  "  错误报文：" + commSend.getErrorMessage() + "  发送报文头模板：" + commSend.getHeadDataModel() +
						  "  报文模板：" + commSend.getMessageModel() + "  接收报文体模板："+ commOjbect.getCommReceive().getReceiveBodyDataModel() + 
				          "   接收报文头模板："+ commOjbect.getCommReceive().getReceiveHeadDataModel() + 
				          "   AllowBodyNullLabel:" + commSend.getAllowBodyNullLabel() + "   AllowHeadNullLabel:" +commSend.getAllowHeadNullLabel());
				
				log.error("返回xmlStr：" + xmlStr);
				log.error("编码方式：" + encoding);
				try {
					// A null error template throws here and is caught below, so the request text
					// is echoed just as when the template is blank.
					if (!commSend.getErrorMessage().trim().equals("")) {
						String errorStr = commSend.getErrorMessage();
						String retStr = publiccommservice.getxmlData(errorStr,messageStr, commCode);
						xmlStr = retStr;
					} else {
						xmlStr = messageStr;
					}
				} catch (Exception e1) {
					xmlStr = messageStr;
				}
			} else {
				log.error("发送通讯配置为空！");
				xmlStr = messageStr;
			}
		}
		log.info("返回报文：" + xmlStr);
		return xmlStr;
	}
	
	/**
	 * 处理接收到的json请求
	 * 
	 * @param messageStr
	 * @return
	 */
	public String handleHttpJsonReceive(String messageStr , String commCode,String lsh,String url) {

		// Never throws to the caller: any exception is logged and the original request text is
		// returned as the reply.
		Log log = new Log();
		try {
			log.info("接收报文:" + messageStr);
			String jsonStr = receiveJsonMessage(lsh,messageStr, commCode,url);
			log.info("返回报文:" + jsonStr);
			return jsonStr;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(messageStr);
			return messageStr;
		}
	}
	
	/**
	 * Errors are reported as a JSON reply with `responseCode`: 403 for a missing or wrong
	 * signature, 404 when no trade code is found, and 500 when the rule flow fails. `errorCode`
	 * and `errorMessage` are set before each throw so the outer catch can build the reply.
	 */
	public String receiveJsonMessage(String lsh,String messageStr, String commCode,
			String url) {
		Log log = new Log();
		String tradeCode = null;
		Integer errorCode = null;
		String errorMessage = null;
		Map<String, Object> retMap = new HashMap<String, Object>();	
		LinkedHashMap<String, Object> endmap = new LinkedHashMap<String, Object>();
		Map<String, Object> map = JsonUtil.jsonToMap(messageStr);
		Communication commObject = commCacheService.readCommunication(commCode);
		String checkType = commObject.getCommConf().getCheckType();
		List<TradeBody> ListUrl = commObject.getCommReceive().getListUrl();
		// The signature and encrypted body are taken from request fields whose names come from the
		// communication config; a non-string value there makes the cast throw.
		String signNatureCode = (String)map.get(commObject.getCommConf().getSignatureCode());
		String encryptCode = (String)map.get(commObject.getCommConf().getEncryptCode());
		List<RtCommHeadDataConfModel> tradeSendList = commObject.getCommSend().getSoapHeadDataConfSendList();
		Map<String, RtTradeDataConfModel> tradeCheckCfgMap = new HashMap<String, RtTradeDataConfModel>();
		tradeCheckCfgMap.putAll(commObject.getCommReceive().getSoapHeadDataConfReceiveJsonMap());
		List<TradeBody> tradeSendBody = new ArrayList<TradeBody>();
    	try {
    		// If a signature field is configured but the request carries no value for it, the
    		// request is rejected as unsigned.
    		if (StringUtil.isEmpty(signNatureCode) && StringUtil.isNotEmpty(commObject.getCommConf().getSignatureCode())) {
    			errorCode = 403;
    			errorMessage = "签名未通过";
    			throw new ServiceException("签名未通过");
    		}
    		if (StringUtil.isNotEmpty(signNatureCode)) {//如果签名数据不为空，进行签名校验
    			//获取到签名算法，报文头和报文体全部解析出来
    			if(ListUrl.size()>0){
    				Map<String, Object> urlMap =matchingUrl (ListUrl, url);
    				map.putAll(urlMap);
    				String urlParam = JsonUtil.toJSONString(urlMap);
    				messageStr = messageStr.substring(0, messageStr.length()-1)+ ","+urlParam.substring(1);
    			}
    			// All values except the signature itself are concatenated in the iteration order
    			// of map, and the result is checked against the signature with `MD5.verify`.
    			endmap.putAll(map);
    			endmap.remove(commObject.getCommConf().getSignatureCode());
				StringBuffer yzvalue = new StringBuffer();
				for(Map.Entry<String, Object> entry:endmap.entrySet()){
					yzvalue.append(entry.getValue());
				}
				boolean asc= MD5.verify(yzvalue.toString(), signNatureCode);
				log.debug(String.valueOf(asc));
				if(!asc) {
					errorCode = 403;
					errorMessage = "签名未通过";
					throw new ServiceException("签名未通过");
				}
		  }
			//RSA解密
			if(StringUtil.isNotEmpty(encryptCode)){
				RSAUtil rsa = new RSAUtil();
				String jsonBody = rsa.decryText((String.valueOf(map.get(commObject.getCommConf().getEncryptCode()))));
				Map<String, Object> amap = JsonUtil.jsonToMap(jsonBody);
				map.putAll(amap);
			}
			// Snapshot taken before renaming; `getDataOutToIn` searches it with a regex to find
			// the trade code under its outer name.
			String headJson = JsonUtil.toJSONString(map);
		    // First renaming pass uses only the header config, since the trade config cannot be
		    // loaded until the trade code is known.
		    getDataOutToIn(map,tradeCheckCfgMap,headJson);
		    try {
		    	// The trade code is read directly first. If that fails, it is searched for by the
		    	// regex, which throws `ServiceException` when nothing matches; that is reported as
		    	// 404.
		    	tradeCode = (String)map.get("tradeCode");//获取交易码
		    	if (StringUtil.isEmpty(tradeCode)) {//如果为空继续获取
					tradeCode = getJsonTrade(JsonUtil.toJSONString(map), "tradeCode");
				}
		    	log.info("交易码：" + tradeCode);	
				log.debug("报文数据map:" + map.toString());
			}catch (ServiceException e) {
				log.debug("报文数据:" + map.toString());
				errorCode = 404;
				errorMessage = "未能获取交易码";
				throw e;
			}			
		    Transaction transObject = tradeCacheService.readTransaction(tradeCode);//获取交易码对象
		    Map<String, RtTradeDataConfModel> tradeBody = transObject.getTradeCommConfReceiveJsonMap();		    	
		    // Trade receive config is added after the header config, so the check analysis sees
		    // both, with trade entries taking precedence.
		    tradeCheckCfgMap.putAll(tradeBody);
		    tradeSendBody = transObject.getTradeCommConfSendList();
			try {
					// Second renaming pass with the trade's own config; it still reads the
					// pre-rename `headJson` for the tradeCode lookup.
					getDataOutToIn(map,transObject.getTradeCommConfReceiveJsonMap(),headJson);
					log.debug("内外转换后的报文:" + map.toString());
					Map<String, Object> inputParamMap = map;
					if (StringUtil.isNotEmpty(checkType)){
						inputParamMap =  rtCheckAnalyService.outAnalysisMap(map,tradeCheckCfgMap,checkType);	
					}
					log.info("传入规则图参数:" + inputParamMap.toString());
					//获取交易处理，并获取返回值
					retMap = publicCommTranService.initRuleFlow(inputParamMap, tradeCode,
							tradeCacheService.readTradeVersion(tradeCode));		
					
					Map<String, Object> sendAfterDeal = new HashMap<String,Object>();
					// The success reply is built from the rule output. The path key is removed,
					// and `responseCode` 200 is added last.
					sendAfterDeal.putAll(getJsonDataSendDeal(retMap, tradeSendList,tradeSendBody,commObject));
					sendAfterDeal.remove(HttpCommService.RESTURL);
				    sendAfterDeal.put(HttpCommService.RESPONSECODE, 200);
					return JsonUtil.toJSONString(sendAfterDeal);
			 } catch (ServiceException e) {
				e.printStackTrace();
				// Marks the failure as 500 with the message passed through `tagContentTransform`,
				// then rethrows so the outer catch builds the error reply.
				errorCode = 500;
				errorMessage = ContentTransform.tagContentTransform(e.getMessage());
				throw e;

			}
	    } catch (ServiceException e) {			

			log.error("交易处理出错，交易码：" + tradeCode, e);
			// Failures that set no message, such as errors from the check analysis, fall back to
			// the exception text; `errorCode` then stays null.
			if(StringUtil.isEmpty(errorMessage)){
				errorMessage=e.getMessage();
			}
			retMap = new HashMap<String, Object>();
			retMap.put(HttpCommService.RESPONSECODE, errorCode);
			retMap.put(HttpCommService.ERRORMESSAGE, errorMessage);
			// The error reply goes through the same send mapping as a success reply, so configured
			// header fields and the signature are included.
			return JsonUtil.toJSONString(getJsonDataSendDeal(retMap, tradeSendList,tradeSendBody,commObject));
		}
}

	/**
	 * 对Json数据进行内外转换处理
	 * @param messageStr
	 * @param cfgMap
	 * @param checkType
	 * 
	 */
	private Map<String,Object> getJsonDataDeal(String messageStr,Map<String, RtTradeDataConfModel> cfgMap,String checkType) {
		// Converts the reply with `outAnalysisJson` and the given config and check type, then
		// parses the result into a map.
		String json = null;
		json = rtCheckAnalyService.outAnalysisJson(messageStr,cfgMap,checkType);
		return JsonUtil.jsonToMap(json);
    }
	
	/**
	 * 对Json数据进行内外转换处理
	 * @param inParamMap
	 * @param tradeMap
	 * @param jsonStr
	 * 
	 */
	private Map<String,Object> getDataOutToIn(Map<String, Object> inParamMap,
			Map<String, RtTradeDataConfModel> tradeMap, String jsonStr) {
		// For entries whose paramType has no "/" after position 0 (a leading "/" counts as plain)
		// and whose codes differ, the value moves from the outer key to the inner key. For
		// example, outCode "txn_id" and paramCode "tradeId" turn {"txn_id":"5"} into
		// {"tradeId":"5"}, and a missing outer key yields null. A tradeCode entry is instead found
		// by regex in jsonStr. Entries with "/" must use equal codes or a `ServiceException` is
		// thrown.
		for (Map.Entry<String, RtTradeDataConfModel> map : tradeMap.entrySet()) {
			RtTradeDataConfModel tradeBody =  map.getValue();
			if (tradeBody.getParamType().indexOf("/") <= 0 && !tradeBody.getOutCode().equals(tradeBody.getParamCode())) {
				if ("tradeCode".equals(tradeBody.getParamCode())){				
			    	String tradeCode = getJsonTrade(jsonStr, tradeBody.getOutCode());
					inParamMap.put("tradeCode", tradeCode);
					continue;
				}
			    inParamMap.put(tradeBody.getParamCode(), inParamMap.get(tradeBody.getOutCode()));
			    inParamMap.remove(tradeBody.getOutCode());
			    continue;
		    }
			if (tradeBody.getParamType().indexOf("/") > 0 && !tradeBody.getOutCode().equals(tradeBody.getParamCode())) {//集合对象内外部标识必须一致
				throw new ServiceException("集合或对象内的属性的内外代码必须一致,内部代码:"
						+ tradeBody.getParamCode() + "外部代码:" + tradeBody.getOutCode());
			}
		}
		return inParamMap;
	}
	
	
	 /**递归取计深层次数据
     * @param map
     * @param length
     * @param curCnt
     * @param str
     */
    public String  recursionTrade(Map<String,Object> map,int length,int curCnt,String[] str)  
    {  
        // Walks nested maps along str up to index length. For example, str {"head","code"} with
        // length 1 returns map.get("head").get("code") as text. A missing key or a non-map value
        // in the middle makes it throw.
        if(curCnt==length){  
        	  return map.get(str[curCnt]).toString();
        }else{
         map = (Map<String, Object>) map.get(str[curCnt]);
         return recursionTrade(map,length,curCnt+1,str); 
        }
    }  
	

	/**
	 * 对Json数据处理并返回报文
	 * @param retMap
	 * @param tradeSendHeadList
	 * @param tradeSendBody
	 * @param commObj
	 * 
	 */
	private Map<String,Object> getJsonDataSendDeal(Map<String,Object> retMap,
			 List<RtCommHeadDataConfModel> tradeSendHeadList,List<TradeBody> tradeSendBody,
			Communication commObj) {
		// Builds the outgoing map in header-config order, then the body. `sbf` collects path
		// segments for fields marked addToUrl. `sbf1` concatenates every header value, including
		// path values, plus the encrypted body, and its MD5 becomes the signature. The returned
		// map always has the path key, empty when no segment was added.
		StringBuffer sbf = new StringBuffer();
		StringBuffer sbf1 = new StringBuffer();
		Map<String,Object> bodyMap = new HashMap<String,Object>();
		LinkedHashMap<String,Object> map = new LinkedHashMap<String, Object>();
		for (RtCommHeadDataConfModel model : tradeSendHeadList) {
			if(StringUtil.isEmpty(model.getOutCode())){
				continue;
			}
			Object tmp_single = null;
			if ("0".equals(model.getGetType())) {
				tmp_single = retMap.get(model.getParamCode());
				// The text "null" is treated like a missing value, so the configured default is
				// sent instead.
				if(tmp_single == null || "null".equals(tmp_single) ||
				   tmp_single.equals("")) {
					tmp_single = model.getGetParam();
				}
			} else if ("1".equals(model.getGetType())) {// 自动生成方式
				try {
					tmp_single = new ParamJava().getType(model.getGetParam(), model.getCommCode(),retMap);
				} catch (Exception e) {
					throw new ServiceException("自动生成方法获取参数异常");
				}
			} else if ("2".equals(model.getGetType())) {//常量
				if(null == model.getGetParam()){
					// A null constant is stored back as "" on the config object itself and sent as
					// an empty string.
					model.setGetParam("");
				}
				tmp_single = model.getGetParam();
			}
			if("1".equals(model.getAddToUrl())){//如果是地址
				// Path values become "/value" segments in config order; for example, "v1" then
				// "42" give "/v1/42".
				sbf.append("/"+tmp_single.toString());
			}else{
				map.put(model.getOutCode(),tmp_single);
			}
			sbf1.append(tmp_single);
		}
       //报文体
		if(StringUtil.isNotEmpty(commObj.getCommConf().getEncryptCode())){//是否需要加密
			String jsoninfo = "";
				// Body fields are renamed to their outer codes and serialized. Only the "PEM"
				// encrypt way encrypts them, so any other way sends an empty string under the
				// encrypt field.
				for (TradeBody tradeBody : tradeSendBody) {//重新对map进行内外部名称的定义
					if(StringUtil.isEmpty(tradeBody.getOutCode())){
						continue;
					}
					    bodyMap.put(tradeBody.getOutCode(), retMap.get(tradeBody.getParamCode()));
				}
				String sendJsonStr = JsonUtil.toJSONString(bodyMap);
				if("PEM".equals(commObj.getCommConf().getEncryptWay())){//RSA加密
					RSAUtil rSAUtil = new RSAUtil("PEM",commObj.getCommConf().getSecretKey());
					jsoninfo = rSAUtil.encryText(sendJsonStr);
				}
				map.put(commObj.getCommConf().getEncryptCode(),jsoninfo);
				sbf1.append(jsoninfo);		
	   }else{
			  // Without encryption, body fields go into the map in plain form and are not part of
			  // the signed text.
			  for (TradeBody tradeBody : tradeSendBody) {
				  if(StringUtil.isEmpty(tradeBody.getOutCode())){
						continue;
				  }
				  map.put(tradeBody.getOutCode(), retMap.get(tradeBody.getParamCode()));
			  }
	   }
	  //签名算法
	    if(StringUtil.isNotEmpty(commObj.getCommConf().getSignatureCode())){
			// The signature is the MD5 of the concatenated header values and encrypted body;
			// unencrypted body values do not affect it.
			String md5=MD5.encrypt(sbf1.toString());
			map.put(commObj.getCommConf().getSignatureCode(),md5);
		}
			
	    if (StringUtil.isNotEmpty(sbf.toString())) {
			map.put(HttpCommService.RESTURL,sbf.toString());
	    }else {
			map.put(HttpCommService.RESTURL,"");
		}
		return map;
	}

	private String getJsonTrade(String jsonStr,String key) {
		String tradeCode = null;;
		// Matches only string values written as "key":"value" with no space around the colon; the
		// last match wins. For example, {"tradeCode":"T01"} gives T01. The key is inserted into
		// the pattern unescaped.
		String regex = "\"" + key + "\":\"(.*?)\"";
		Matcher matcher = Pattern.compile(regex).matcher(jsonStr);
        while(matcher.find()){
        	tradeCode = matcher.group(1);            		
        }     
        if(StringUtil.isEmpty(tradeCode)){
        	throw new ServiceException("交易对象不存在");
        }
		return tradeCode;
	}
	


	/**
	 * 以post形式发送json请求
	 * 
	 * @param sendMap
	 * @throws NoRollbackException 
	 */
	public Map<String, Object> handleHttpPostJson(Map<String, Object> sendMap,
			String commCode, String tradeCode) throws NoRollbackException {
		Map<String, Object> rstmap = new HashMap<String, Object>();
		String lsh = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		Log log=new Log();
		log.setLsh(lsh);
		log.info("发送sendMap为：" + sendMap);
		log.debug("通讯代码：" + commCode);
		log.debug("交易代码：" + tradeCode);
		// Fails fast on missing trade or communication config. The trade must be of type "0", the
		// outbound kind.
		Transaction transObj = tradeCacheService.readTransaction(tradeCode);
		Communication commObj = commCacheService.readCommunication(commCode);
		if (transObj == null) {
			throw new NoRollbackException("交易配置不能为空");
		}
		if (commObj == null) {
			throw new NoRollbackException("通讯配置不能为空");
		}
		if ( !"0".equals(transObj.getTradeType())) {
			throw new NoRollbackException("配置错误，通讯类型不是主动发送");
		}
		// For example, a configured timeout of 30 gives 30000 ms in `sendPost`, and none gives
		// 15000 ms.
		int timeOut = commObj.getCommConf().getTimeOut()!=null ? commObj.getCommConf().getTimeOut() : TIME_OUT;
		String checkType  = commObj.getCommConf().getCheckType();
		Map<String, RtTradeDataConfModel> tradeCheckCfgMap = commObj.getCommReceive()
																	.getSoapHeadDataConfReceiveJsonMap();
		// The trade's receive config is merged into the map returned by the communication's
		// receive config, so trade entries replace header entries with the same key.
		tradeCheckCfgMap.putAll(transObj.getTradeCommConfReceiveJsonMap());
		List<RtCommHeadDataConfModel> tradeSendList = commObj.
				                                               getCommSend().getSoapHeadDataConfSendList();
		List<TradeBody> tradeSendBody = transObj.getTradeCommConfSendList();
		try {
			Map<String, Object> sendAfterDeal = getJsonDataSendDeal(sendMap, tradeSendList, tradeSendBody, commObj);
			String url =sendAfterDeal.get(HttpCommService.RESTURL).toString();
			sendAfterDeal.remove(HttpCommService.RESTURL);
			String sendJsonStr = JsonUtil.toJSONString(sendAfterDeal);
			String urlStr = commObj.getCommConf().getItSystemAddr().trim();
			// Avoids a double slash when joining the base address and the path, for example "a/b/"
			// plus "/c" gives "a/b/c"; otherwise the path is appended as is.
			if("/".equals(urlStr.substring(urlStr.length()-1)) && url.length()>0){
				urlStr =  urlStr+url.substring(1);
			}else{
			urlStr =  urlStr+url;
			}
			String recevieStr = sendPost(urlStr,sendJsonStr,lsh,"UTF-8",timeOut); 
			// Removes the two-character escape sequences backslash-n and backslash-r from the JSON
			// text, not real line breaks.
			recevieStr = recevieStr.replace("\\n","").replace("\\r","");
			log.info("替换特殊字符后的json报文" + recevieStr);
			rstmap = getJsonDataDeal(recevieStr, tradeCheckCfgMap, checkType);				
			log.info("返回的map为：" + rstmap);
			return rstmap;
		} catch (Exception e) {
			// Every failure, including the earlier `NoRollbackException` from `sendPost`, is
			// wrapped once more here.
			throw new NoRollbackException("交易发送异常",e);
		}
	}

	/**
	 * 以JAVA http url连接，post方式发送json
	 * 
     * @param urlStr 通讯地址
     * @param sendJosnStr 要发送的json字符串
     * @param lsh 日志流水号
     * @param encoding 编码方式
     * @param timeOut 连接和读取的超时时间(秒)
     * @return
     * @throws NoRollbackException 
     */
    public String sendPost(String urlStr,String sendJosnStr,String lsh,String encoding,int timeOut) throws NoRollbackException {
    	byte[] resp = null;
		OutputStream out = null;
		InputStream in = null;
		HttpURLConnection connection = null;
		Log log=new Log();
		try {
			log.setLsh(lsh);
			log.debug("通讯地址为：" + urlStr);
			log.info("发送的报文为:" + sendJosnStr);
			URL url = new URL(urlStr);
			// Sends the body as UTF-8 JSON with caching off and both timeouts set from the seconds
			// given. Only a 200 status is read; any other status throws. The reply is decoded with
			// the encoding argument, and every failure is rewrapped as a `NoRollbackException`.
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			connection.setReadTimeout(timeOut*1000);
			connection.setConnectTimeout(timeOut*1000);
			out = connection.getOutputStream();
			out.write(sendJosnStr.getBytes("UTF-8"));
			out.flush();	
			//200时才接收报文
			int responseCode = connection.getResponseCode();
			if(responseCode != 200){
				log.info("返回状态异常,状态码为"+ responseCode);
				throw new ServiceException("返回状态异常,状态码为"+ responseCode);
			}
			in = connection.getInputStream();
			byte[] value = new byte[1024];
			ByteArrayOutputStream write = new ByteArrayOutputStream();
			int n = 0;
			while ((n = in.read(value)) != -1) {
				write.write(value, 0, n);
			}
			resp = write.toByteArray();
			String result = "";
			try {	
				result = new String(resp,encoding);
			} catch (Exception e) {
				throw new NoRollbackException("返回报文编码失败！", e);
			}
			log.info("收到的响应报文=[" + result + "]");
			return result;
		} catch (Exception e) {
			log.error("发送POST请求出现异常！" + e);
			throw new NoRollbackException("发送POST请求出现异常",e);
		}finally {
			// Streams are closed and the connection disconnected on both success and failure.
			this.close(out, in);
			if (connection != null) {
				connection.disconnect();
			}
		}
    }

    /**
     * Maps the URL's trailing path segments to the configured param codes, last to last. For
     * example, codes [a,b] with url "/x/1/2" give b=2, a=1. More codes than segments make the
     * index go out of range.
     */
    public Map<String, Object> matchingUrl(List<TradeBody> listUrl,String url) {
    	LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    	String[] urlstr = url.split("/");	
        for(int i=0;i<listUrl.size();i++){      			
        	String aa = listUrl.get(listUrl.size()-1-i).getParamCode();
        	map.put(aa,urlstr[urlstr.length-i-1]); 	
        }
    	return map;
    }
}
