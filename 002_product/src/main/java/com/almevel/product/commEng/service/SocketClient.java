/*
 * Builds an outbound XML message from a configured template, sends it over TCP with a length
 * header, and parses the XML reply into a flat map. SocketSendAndReceive looks up communication
 * and transaction settings by code, fills the template placeholders through PublicCommService, may
 * insert an encryption string, then stores host, port, encoding, header width, length format and
 * timeout in instance fields. socketSentAndReceiveMessage reads those fields to connect, write one
 * length-prefixed frame and read the reply frame; mina2SentAndReceiveMessage performs the same
 * exchange through Apache MINA with a codec filter. The reply is split into header and body
 * values, optionally passed through the rule engine, and returned with the sent and received text.
 */
package com.almevel.product.commEng.service;

import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.model.CommSend;
import com.almevel.product.commEng.model.Communication;
import com.almevel.product.commEng.model.RtTradeDataConfModel;
import com.almevel.product.commEng.model.TradeBody;
import com.almevel.product.commEng.model.Transaction;
import com.almevel.product.commEng.ruleComponent.RtCheckAnalyService;
import com.almevel.product.commEng.util.EsbEncry;
import com.almevel.product.commEng.util.LenheadConversion;
import com.almevel.product.commEng.util.Log;
import com.almevel.product.commEng.util.MyCodecFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 主动发送报文并接收服务端返回的数据
 */
@Service
public class SocketClient extends BaseService<CommSend> {
	
	@Autowired
	private PublicCommService   publiccommservice;
	
	@Autowired //规则引擎
	private RtCheckAnalyService rtCheckAnalyService;
	
	@Autowired
	private TradeCacheService  tradeCacheService;
	
	@Autowired
	private CommCacheService   commCacheService;
	
	/**
	 * Replaced on every call with a new Log tagged with that call's timestamp serial, so each
	 * exchange's log lines can be told apart.
	 */
	private Log log;
	
	@Override
	public BaseMapper<CommSend> getMapper() {
		return null;
	}
	

	/**
	 * Bytes read per chunk when collecting the reply body, and the MINA read buffer size.
	 */
	private final int READBUFFERSIZE = 2048;
	/**
	 * Idle time in seconds for both directions of a MINA session.
	 */
	private final int IDLETIME = 10;
	/**
	 * Transport settings below are overwritten by each SocketSendAndReceive call before either
	 * transport method runs, and only read by those methods.
	 */
	private String HOST;
	private int PORT;
	private String ENCODING;
	private int COMMLENGTHHEAD;
	private String LENGTHTRANSFORM;
	
	private final int PROCESSORCOUNT = 1;
	/**
	 * Held in milliseconds once set; used for connect, socket read and MINA read waits.
	 */
	private int TIME_OUT;
	

	/**
	 * Synchronized because the transport settings are instance fields: two overlapping calls would
	 * otherwise overwrite each other's host, port, encoding and timeout mid-exchange. Throws
	 * ServiceException when the send config, template or address is missing, when the address
	 * lacks a colon, on any transport failure or empty reply, and when the reply does not parse as
	 * XML.
	 */
	public synchronized Map<String,Object> SocketSendAndReceive(Map<String,Object> sendMap, String commCode, String tradeCode) throws ServiceException{
		// Serial is the current time to the millisecond, a 17-digit string.
		String lsh = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		log = new Log();
		log.setLsh(lsh);
	
		Map<String,Object> retMap = new HashMap<String,Object>();
		Map<String,Object> headDataMap = new HashMap<String,Object>();
		Map<String,Object>bodyDataMap = new HashMap<String,Object>();		
		String xmlStr = "";
		CommSend commSend = null;
		StringBuffer dataStr = null;
		String retXml = "";
		log.debug("主动发送解析：");
		log.debug("发送报文信息：" + sendMap);      //打印入参
		log.debug("通讯代码：" + commCode); 
		log.debug("交易码：" + tradeCode); 
		
		Communication commObj = commCacheService.readCommunication(commCode);     //通讯对象
		Transaction tradeObj = tradeCacheService.readTransaction(tradeCode);      //交易对象
		String checkType = commObj.getCommConf().getCheckType();
		
		Map<String,Object> bodyMap = new HashMap<String,Object>();
		Map<String, RtTradeDataConfModel> tradeCheckCfgMap = commObj.getCommReceive().getSoapHeadDataConfReceiveJsonMap();
		
		commSend = commObj.getCommSend();
		
		if(null==commSend) throw new ServiceException("通讯代码不存在！");
		
		xmlStr = commSend.getMessageModel();  //通讯对象发送模板
		log.debug("报文模板：" + commSend.getMessageModel()+ " 报文集合模板：" + commSend.getBodyListDataModel() + " 报文单值模板：" + commSend.getBodySingleDataModel() + " 报文头模板：" + commSend.getHeadDataModel() +  " 对方通讯地址：" + commSend.getItSystemAddress());
		
		if(xmlStr.trim().equals(""))
			throw new ServiceException("报文模板未配置！");
		
		Map<String,Object> encryMap = new HashMap<String,Object>();
		//获取通信头	
		dataStr = publiccommservice.responseHead(commSend, sendMap, encryMap);
		log.debug("发送报文头信息：" + dataStr);
		
		xmlStr = xmlStr.replace("$HEADDATA", dataStr);
		
		//获取通信体信息
		if (xmlStr.contains("$BODYDATA"))
		{
			dataStr = publiccommservice.responseBody(tradeCode, commSend, sendMap);
			log.debug(lsh + "发送报文体信息："+ dataStr);
			
			String regex = "<[^>]*>";
			// Tags are stripped so only the body's text content goes into the encryption input,
			// under the key _BODYENCRY.
			encryMap.put("_BODYENCRY", dataStr.toString().replaceAll(regex, ""));
			xmlStr = xmlStr.replace("$BODYDATA", dataStr);
		}
		
		//响应单交易的返回信息
		if (xmlStr.contains("$SINGLEBODYDATA"))
		{
			dataStr = publiccommservice.responseSingleBody(tradeCode, commSend, sendMap);
			log.debug("发送报文体信息："+ dataStr);
			xmlStr = xmlStr.replace("$SINGLEBODYDATA", dataStr);
		}

		//响应多交易的返回信息
		if (xmlStr.contains("$LISTBODYDATA"))
		{
			dataStr = publiccommservice.responseListBody(tradeCode, commSend, sendMap);
			log.debug("发送报文体信息："+ dataStr);
			xmlStr = xmlStr.replace("$LISTBODYDATA", dataStr);
		}
		
		// Encoding is taken from the assembled XML before packaging; it later converts the message
		// to bytes and decodes the reply.
		ENCODING = publiccommservice.encodingType(xmlStr);
		// dataStr here is whichever body section was built last, or the header if the template has
		// no body placeholder.
		xmlStr = publiccommservice.packageRequestInfo(xmlStr,dataStr,sendMap); //打包
		
		if(xmlStr.contains("$ATTR99"))
		{
			EsbEncryInterface esbEncry = new EsbEncry();
			String encryStr = esbEncry.getEncry(encryMap);
			log.debug("返回的加密串：" + encryStr);
			xmlStr = xmlStr.replace("$ATTR99", encryStr);
		}
		log.debug("编码方式："+ ENCODING);
		log.info("发送报文：" + xmlStr);
		
		String itSystemAddress = commSend.getItSystemAddress();	
		
		if(itSystemAddress==null||itSystemAddress.equals("")) throw new ServiceException("通讯地址为空！");
		String[] HostAndPort;
		try {
			// With no colon, HostAndPort has one element and reading index 1 throws, which is
			// caught and reported as a bad address format.
			HostAndPort = itSystemAddress.split(":");
			log.debug("服务器IP：" + HostAndPort[0] + "  服务器端口号：" + HostAndPort[1]);
		} catch (Exception e) {
			System.out.println("======" + itSystemAddress);
			throw new ServiceException("通讯地址格式有误！");
		}
		
		COMMLENGTHHEAD = commObj.getCommConf().getCommLengthHead();
		LENGTHTRANSFORM = commObj.getCommConf().getLengthTransform();
		TIME_OUT = commObj.getCommConf().getTimeOut();
		// Configured in seconds; for example 30 becomes 30000 ms.
		TIME_OUT *= 1000;
		HOST = HostAndPort[0];
		// A non-numeric port throws NumberFormatException here, outside the address try block.
		PORT = Integer.parseInt(HostAndPort[1]);

		retXml = socketSentAndReceiveMessage(xmlStr); //socket发送报文接收返回报文
		
		//解析返回报文非规则编码
		Element ele = null;
		String commHead = "";
		try {
			// Any text before the first '<' is treated as a communication header and removed so
			// the remainder parses as XML; for example "00012<root/>" gives commHead "00012" and
			// retXml "<root/>".
			if(retXml.contains("<")){
				int idexnum = retXml.indexOf("<");
				if(!retXml.substring(0, idexnum).equals("")&&retXml.substring(0, idexnum)!=null){
					commHead = retXml.substring(0, idexnum);
					retXml = retXml.substring(idexnum);
				}
			}
			ele = DocumentHelper.parseText(retXml).getRootElement();
		} catch (Exception e) {
			log.error("服务器返回的报文无法转换成XML!");
			throw new ServiceException("服务器返回的报文无法转换成XML!", e);
		}
		

		//接收头信息拆分
		Map<String,TradeBody> receiveHeadMap = commObj.getCommReceive().getSoapHeadDataConfReceiveMap(); //获取返回头信息组织
		headDataMap = publiccommservice.getMessageData(ele, receiveHeadMap, headDataMap, commObj.getCommReceive().getHeadType());
		// Merges the stripped prefix into the header values according to the receive header
		// configuration.
		headDataMap = publiccommservice.commHeadHandle(headDataMap,commHead,receiveHeadMap);
		log.debug("接收报文头信息："+headDataMap);
				
		//接收体信息拆分
		Map<String,TradeBody> receiveBodyMap = tradeObj.getTradeCommConfReceiveMap();  //获取返回体信息组织
		bodyDataMap = publiccommservice.getMessageData(ele, receiveBodyMap, bodyDataMap, commObj.getCommReceive().getBodyType());
		log.debug("接收报文体信息："+bodyDataMap);
	
		
		// Body values are added after header values, so on a duplicate key the body value wins.
		retMap.putAll(headDataMap);
		retMap.putAll(bodyDataMap);
					
		if(StringUtil.isNotEmpty(checkType)){ //处理报文信息
			tradeCheckCfgMap.putAll(tradeObj.getTradeCommConfReceiveJsonMap());
			// When a check type is configured, the transaction's receive rules are added to the
			// header rules and the rule engine's output replaces the whole result map.
			bodyMap = 	rtCheckAnalyService.outAnalysisMap(retMap, tradeCheckCfgMap, checkType);
			retMap = bodyMap;
		}
				
		log.debug("报文体数据：" + retMap);
		// Added after the optional replacement so the sent and received text are always in the
		// result.
		retMap.put("sendXml", xmlStr);
		retMap.put("backXml", retXml);
		
		log.debug("主动发送构件 接收报文:" + retXml);
		return retMap;
	}
	
	private String mina2SentAndReceiveMessage(String sentMessage) {
        String ret_message ="";
        IoConnector connector = null;
        ConnectFuture connectFuture =  null;
        IoSession session = null ;
        SocketClientHandler sch = null ;
        
        try {
            // A new connector per call with one I/O processor; it is disposed in the finally
            // block.
            connector = new NioSocketConnector(PROCESSORCOUNT);
            connector.setConnectTimeoutMillis(TIME_OUT); // 设置连接超时
            // Enabling read operations lets session.read() below return a future for the reply
            // instead of relying only on a handler callback.
            connector.getSessionConfig().setUseReadOperation(true); // 设置是否启用NIO的读操作
            IoSessionConfig sessionConfig = connector.getSessionConfig();
            sessionConfig.setReadBufferSize(READBUFFERSIZE); // 读取数据缓冲区大小
            sessionConfig.setIdleTime(IdleStatus.BOTH_IDLE, IDLETIME); // 设置连接空闲时间以秒为单位
            connector.getFilterChain().addLast("logger", new LoggingFilter()); //日志过滤器
            // 设置编码解码类
            connector.getFilterChain().addLast("codec",
                    new ProtocolCodecFilter(new MyCodecFactory(Charset.forName(ENCODING), COMMLENGTHHEAD, LENGTHTRANSFORM)));
            
            connectFuture =  connector.connect(new InetSocketAddress(HOST, PORT));
            connectFuture.awaitUninterruptibly(); // 等待连接创建完成
            
            // A finished but unconnected future means the connection failed; the ServiceException
            // thrown here is caught below and rewrapped with the generic send/receive message.
            if(connectFuture!=null && connectFuture.isDone() && !connectFuture.isConnected()){
                connector.dispose();
                throw new ServiceException("主动发送构件:mina无法连接服务端!服务端(" + HOST + ":" + PORT +")");
            } 
            log.debug("mina2 主动构件:连接成功！");
            session = connectFuture.getSession(); // 获得session
                
            session.write(sentMessage).awaitUninterruptibly(); // 发送数据并等待发送完毕
            ReadFuture readFuture = session.read();
            
            // Waits at most TIME_OUT milliseconds for one decoded message, which the codec
            // delivers as a String.
            if(!readFuture.awaitUninterruptibly(TIME_OUT, TimeUnit.MILLISECONDS)){
            	throw new ServiceException("主动发送构件:mina接收数据超时!服务端(" + HOST + ":" + PORT +")");            	
            }
            // 读取信息
            ret_message = (String) readFuture.getMessage();
        } catch (Exception e) {
        	throw new ServiceException("主动发送构件:接收和发送数据报错!服务端(" + HOST + ":" + PORT +")", e);
        } finally {
        	if (session != null) {
        	    session.close(true);
                session.getService().dispose();
            }
            if (connector != null) {
                connector.dispose(); // 关闭会话后关闭connector
            }
        }
        
        // Checked after cleanup so an empty or blank reply is reported even when no exception
        // occurred.
        if (ret_message==null||"".equals(ret_message.trim())) 
        	throw new ServiceException("主动发送构件:mina接收报文为空,请查看是否超时或者服务端报错！服务端(" + HOST + ":" + PORT +")");
        
        return ret_message;
    }   
	
	private String socketSentAndReceiveMessage(String sentMessage)
	{
		int len = 0;
		String ret_message = "";
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		
		try {
			
			log.debug("socket: " + HOST + "  " + PORT + " " + PROCESSORCOUNT + " " + TIME_OUT + " " + READBUFFERSIZE + "  " + IDLETIME + "  " + ENCODING + "  " + LENGTHTRANSFORM);
			socket = new Socket();
			// Connect and each later read use the same millisecond timeout; a timeout surfaces as
			// SocketTimeoutException and becomes the timeout ServiceException.
			socket.connect(new InetSocketAddress(HOST, PORT), TIME_OUT);

			socket.setSoTimeout(TIME_OUT);
			
			if(!socket.isConnected()){
				throw new ServiceException("主动发送构件:socket无法连接服务端!服务端(" + HOST + ":" + PORT +")");
			}
			
			log.debug("socket 主动构件:连接成功！");
			
			out = socket.getOutputStream(); 
			
			// Frame size comes from LenheadConversion applied to the message's byte length in
			// ENCODING, not its character count, so multibyte text is measured correctly.
			int head_length = LenheadConversion.getHeadLengthOfInt(sentMessage.getBytes(ENCODING).length,COMMLENGTHHEAD,LENGTHTRANSFORM);

			ByteBuffer buffer = ByteBuffer.allocate(head_length + COMMLENGTHHEAD);

			byte[] head_length_info = LenheadConversion.lenHeadConversion(sentMessage.getBytes(ENCODING).length, COMMLENGTHHEAD, LENGTHTRANSFORM);
			
			// The length header is written first, then the message bytes, and the whole backing
			// array is sent in one write.
			buffer.put(head_length_info);
			buffer.put(sentMessage.getBytes(ENCODING));
			out.write(buffer.array());
			out.flush();
			
			in = socket.getInputStream();
	        byte[] head = new byte[COMMLENGTHHEAD];
	        
	        int off = 0;
	        // One read may return fewer bytes than asked, so this loops until the full header is
	        // read or the stream ends; with an 8-byte header, reads of 3 and then 5 bytes complete
	        // it.
	        while(off < COMMLENGTHHEAD && (len = in.read(head, off, COMMLENGTHHEAD - off)) >= 0){
	        	off += len;
	        }
	        if(off < COMMLENGTHHEAD){
	        	throw new ServiceException("主动发送构件:socket读取报文头失败,报文头长度信息不存在!服务端(" + HOST + ":" + PORT +")");
	        }
	        String head_length_ret = new String(head,ENCODING);
	        
	        // The header is text: hexadecimal when LENGTHTRANSFORM is "1", decimal otherwise, so
	        // "0010" means 16 or 10 bytes; non-numeric text throws NumberFormatException, reported
	        // as a transfer failure.
	        len = Integer.parseInt(head_length_ret, "1".equals(LENGTHTRANSFORM) ? 16 : 10);
	        if(len < 0){
	        	throw new ServiceException("主动发送构件:socket报文头长度信息有误!服务端(" + HOST + ":" + PORT +")");
	        }
	        // Initial capacity is capped at the chunk size so a large declared length does not
	        // preallocate a large array.
	        ByteArrayOutputStream rec_message = new ByteArrayOutputStream(Math.min(len, READBUFFERSIZE));
	        byte[] chunk = new byte[READBUFFERSIZE];
	        int remaining = len;
	        // Reads the body in chunks of at most 2048 bytes, for example 2048, 2048 and 904 for a
	        // length of 5000; if the stream ends early the shorter body is kept, and an empty one
	        // is rejected below.
	        while(remaining > 0){
	        	int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
	        	if(n < 0){
	        		break;
	        	}
	        	rec_message.write(chunk, 0, n);
	        	remaining -= n;
	        }
	        
	        ret_message = new String(rec_message.toByteArray(), ENCODING);
	        
	        if(ret_message==null||"".equals(ret_message.trim())){
				throw new ServiceException("主动发送构件:socket接收报文为空！服务端(" + HOST + ":" + PORT +")");
	        }
	        
		}catch(SocketTimeoutException e){	      
			throw new ServiceException("主动发送构件:socket连接超时!服务端(" + HOST + ":" + PORT +")",e);
		}catch(SocketException e){		
			throw new ServiceException("主动发送构件:socket通讯异常!服务端(" + HOST + ":" + PORT +")",e);
		}catch(Exception e){			
			throw new ServiceException("主动发送构件:socket传输数据失败!服务端(" + HOST + ":" + PORT +")",e);
		}finally {
			// The streams and socket are closed in order even after an error, and a failure while
			// closing replaces any earlier exception with a close-failure ServiceException.
			try {
				if(in !=null) in.close();
				if(out !=null) out.close();
				if(socket !=null) socket.close();
			} catch (Exception ex) {
			   throw new ServiceException("主动发送构件:socket关闭连接失败!服务端(" + HOST + ":" + PORT +")",ex);
			}
		}
		
		return ret_message;
	}


	}
