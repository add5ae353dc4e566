/*
 * Sends and receives SOAP messages for configured communication codes. sendAndReceive fills the
 * cached send template's placeholders with head and body fragments from PublicCommService, posts
 * the envelope to the configured address, parses the reply with dom4j and flattens its head and
 * body fields into one map. doSoapReceive turns an inbound SOAP request into a reply through
 * PublicCommService; on failure it answers with the configured error template or echoes the
 * request back. Both public methods reassign the shared msgFactory field on every call, and both
 * convert messages to text through convertString.
 */
package com.almevel.product.commEng.service;

import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.exception.ServiceException;
import com.almevel.product.commEng.model.CommSend;
import com.almevel.product.commEng.model.Communication;
import com.almevel.product.commEng.model.Transaction;
import com.almevel.product.commEng.util.Log;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPConnection;
import jakarta.xml.soap.SOAPConnectionFactory;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SoapCommService extends BaseService<CommSend> {

    @Autowired
    private PublicCommService publiccommservice;
    @Autowired
    private TradeCacheService tradeCacheService;
    @Autowired
    private CommCacheService commCacheService;

    /**
     * Reassigned by both public methods on each call; doSoapReceive's error branch uses whatever
     * factory the field holds at that moment.
     */
    private MessageFactory msgFactory;

    @Override
    public BaseMapper<CommSend> getMapper() {
        // Returns null; neither method in this class calls the mapper.
        return null;
    }

    /**
     * sendMap supplies the values for the templates, commCode selects the communication config and
     * tradeCode the transaction whose receive map defines the body fields. Returns the reply's
     * head and body fields plus the request and reply XML; every failure is raised as
     * NoRollbackException.
     */
    public Map<String, Object> sendAndReceive(Map<String, Object> sendMap, String commCode, String tradeCode) throws NoRollbackException {
        // Seventeen digits, from year down to milliseconds, used as the log serial; two calls in
        // the same millisecond share a serial.
        String lsh = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        Log log = new Log();
        log.setLsh(lsh);

        Transaction tradeObj = tradeCacheService.readTransaction(tradeCode);
        Communication commObj = commCacheService.readCommunication(commCode);

        Map<String, Object> retMap = new HashMap<>();
        Map<String, Object> headDataMap = new HashMap<>();// 返回报文头信息
        Map<String, Object> bodyDataMap = new HashMap<>();// 返回报文体信息
        String xmlStr = "";
        CommSend commSend = null;
        String encoding = "";
        SOAPMessage sendMessage = null;
        SOAPMessage retMessage = null;

        try {
            msgFactory = MessageFactory.newInstance();
        } catch (Exception e1) {
            throw new NoRollbackException("创建SOAP链接工厂失败！", e1);
        }

        // A missing communication config and a config without a send part both end in the same
        // "communication code does not exist" error.
        commSend = commObj == null ? null : commObj.getCommSend();
        log.debug("主动发送解析");
        log.debug("发送报文信息：" + sendMap);
        log.debug("通讯代码：" + commCode);
        log.debug("交易码：" + tradeCode);
        if (null == commSend)
            throw new NoRollbackException("通讯代码不存在！");
        xmlStr = commSend.getMessageModel();
        log.debug("报文模板："
                + commSend.getMessageModel()
                + " 报文集合模板："
                + commSend.getBodyListDataModel()
                + " 报文单值模板："
                + commSend.getBodySingleDataModel()
                + " 报文头模板："
                + commSend.getHeadDataModel()
                + " 对方通讯地址："
                + commSend.getItSystemAddress());
        // A blank template stops the call before any network work.
        if (xmlStr.trim().equals("")) {
            throw new NoRollbackException("报文模板未配置！");
        }

        // -------------------发送处理--------------------------------
        // 拼装上送升级数据包(报文头)
        StringBuffer dataStr = publiccommservice.responseHead(commSend, sendMap, null);
        log.debug("发送报文头信息：" + dataStr);
        // String.replace substitutes every occurrence of the head placeholder, and this step
        // always runs.
        xmlStr = xmlStr.replace("$HEADDATA", dataStr);

        // 拼装上送升级数据包(报文体)
        if (xmlStr.contains("$BODYDATA")) {
            dataStr = publiccommservice.responseBody(tradeCode, commSend, sendMap);
            log.debug("发送报文体信息：" + dataStr);
            xmlStr = xmlStr.replace("$BODYDATA", dataStr);
        }
        // 拼装上送升级数据包(报文体-单行节点)的情况
        if (xmlStr.contains("$SINGLEBODYDATA")) {
            dataStr = publiccommservice.responseSingleBody(tradeCode, commSend, sendMap);
            log.debug("发送报文体信息：" + dataStr);
            xmlStr = xmlStr.replace("$SINGLEBODYDATA", dataStr);
        }
        // 拼装上送升级数据包(报文体-集合)
        if (xmlStr.contains("$LISTBODYDATA")) {
            dataStr = publiccommservice.responseListBody(tradeCode, commSend, sendMap);
            log.debug("发送报文体信息：" + dataStr);
            xmlStr = xmlStr.replace("$LISTBODYDATA", dataStr);
        }

        // The encoding is read from the assembled XML and later passed to getBytes; a name Java
        // does not recognise throws there and is reported as a send failure.
        encoding = publiccommservice.encodingType(xmlStr);// 报文编码方式
        // 给链接报文也记录下
        xmlStr = publiccommservice.packageRequestInfo(xmlStr, dataStr, sendMap);
        // The converted text is what gets sent and logged, while xmlStr without the conversion is
        // what the result map returns.
        String retStr = publiccommservice.stringToNcr(xmlStr);

        log.debug("编码方式：" + encoding);
        log.info("发送报文：" + retStr);

        //------------------返回处理-----------------
        try {
            // Empty MIME headers make the factory parse the bytes as a plain SOAP envelope.
            sendMessage = msgFactory.createMessage(new MimeHeaders(), new ByteArrayInputStream(retStr.getBytes(encoding)));

            // 链接soap服务
            SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
            SOAPConnection soapConnection = soapConnectionFactory.createConnection();
            try {
                retMessage = soapConnection.call(sendMessage, commSend.getItSystemAddress());//发送并接收报文
                log.info("接收报文：" + convertString(retMessage));
            } finally {
                // Closing in finally releases the connection whether the call returns or throws.
                soapConnection.close();
            }

        } catch (Exception e) {
            // Any failure from building the message through the call itself lands here, with the
            // target address in the message.
            throw new NoRollbackException("发送报文失败！请确保发送地址有效且对方服务已经开启！ 对方通讯地址：" + commSend.getItSystemAddress(), e);
        }

        // 获取响应报文
        Element ele = null;
        try {
            // The reply is serialized back to text so it can be parsed by parseXml with external
            // entities disabled.
            Document doc = parseXml(convertString(retMessage));
            ele = doc.getRootElement();
        } catch (Exception e) {
            log.error("服务器返回的报文无法转换成XML!");
            throw new NoRollbackException("服务器返回的报文无法转换成XML!", e);
        }

        // 获取返回报文中的报文头
        headDataMap = publiccommservice.getMessageData(ele, commObj.getCommReceive().getSoapHeadDataConfReceiveMap(), headDataMap, commObj.getCommReceive().getHeadType());
        log.debug("接收报文头信息：" + headDataMap);

        //获取返回报文中的报文体
        bodyDataMap = publiccommservice.getMessageData(ele, tradeObj.getTradeCommConfReceiveMap(), bodyDataMap, commObj.getCommReceive().getBodyType());
        log.debug("接收报文体信息：" + bodyDataMap);


        // Body fields are added after head fields, so a key present in both keeps the body value.
        retMap.putAll(headDataMap);
        retMap.putAll(bodyDataMap);
        // xml and sendXml both hold the packaged request as it was before the character-reference
        // conversion.
        retMap.put("xml", xmlStr);
        retMap.put("sendXml", xmlStr);
        try {
            // Serializing the reply a third time can still throw, so it is wrapped separately.
            retMap.put("backXml", convertString(retMessage));
        } catch (Exception e) {
            throw new NoRollbackException("保存通讯信息失败！", e);
        }
        return retMap;
    }

    /**
     * Returns the generated reply, the configured error reply, or the request itself; only a
     * failure to serialize the outgoing message for the log raises ServiceException.
     */
    public SOAPMessage doSoapReceive(SOAPMessage message, String commCode) throws ServiceException {
        String lsh = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        Log log = new Log();
        log.setLsh(lsh);
        String xmlStr = "";// 返回报文
        SOAPMessage retmessage = null; // 组装返回报文并返回

        SOAPMessage errorMessage = null; // 发送赋值错误返回报文
        String encoding = "";
        Communication commObj = null;// 通讯配置

        try {
            commObj = commCacheService.readCommunication(commCode);

            if (commObj == null) {
                throw new ServiceException("未查询到此通讯配置!");
            }

            // The factory is created after the config check, so a missing config leaves msgFactory
            // as set by an earlier call.
            msgFactory = MessageFactory.newInstance();
            String messageStr = convertString(message);// 解析传入报文
            log.info("接收报文：" + messageStr);
            // receiveMessage gets the serial, the request text and the code, and returns the reply
            // XML built from them.
            xmlStr = publiccommservice.receiveMessage(lsh, messageStr, commCode);

            String retStr = publiccommservice.stringToNcr(xmlStr);
            // The encoding comes from the reply XML itself and is used to turn the converted text
            // into bytes.
            encoding = publiccommservice.encodingType(xmlStr);// 编码方式
            log.debug("编码方式：" + encoding);
            retmessage = msgFactory.createMessage(new MimeHeaders(), new ByteArrayInputStream(retStr.getBytes(encoding)));

        } catch (Exception e) {
            log.error("通讯代码：" + commCode);
            // Config details are logged and an error reply attempted only when both the config and
            // its send part exist; otherwise the request is echoed.
            if (!(commObj == null) && !(commObj.getCommSend() == null)) {
                CommSend commSend = commObj.getCommSend();

                log.error("发送报文集合模板："
                        + commSend.getBodyListDataModel()
                        + "  发送报文单值模板："
                        + commSend.getBodySingleDataModel()
                        + "  错误报文："
                        + commSend.getErrorMessage()
                        + "  发送报文头模板："
                        + commSend.getHeadDataModel()
                        + "  报文模板："
                        + commSend.getMessageModel()
                        + "  接收报文体模板："
                        + commObj.getCommReceive().getReceiveBodyDataModel()
                        + "  接收报文头模板："
                        + commObj.getCommReceive().getReceiveHeadDataModel()
                        + "  AllowBodyNullLabel:"
                        + commSend.getAllowBodyNullLabel()
                        + "  AllowHeadNullLabel:" + commSend.getAllowHeadNullLabel());

                log.error("返回xmlStr：" + xmlStr);
                log.error("编码方式：" + encoding);

                try {
                    // The error reply is encoded in the encoding the template declares. Any
                    // failure while building it falls back to echoing the request.
                    if (!commSend.getErrorMessage().trim().equals("")) {
                        String errorStr = commSend.getErrorMessage();

                        // getxmlData receives the error template, the request text and the code,
                        // and its result becomes the error reply.
                        String retStr = publiccommservice.getxmlData(
                                errorStr, convertString(message), commCode);

                        errorMessage = msgFactory.createMessage(
                                new MimeHeaders(), new ByteArrayInputStream(
                                        retStr.getBytes(publiccommservice.encodingType(retStr))));
                        retmessage = errorMessage;
                    } else
                        retmessage = message;
                } catch (Exception e1) {
                    // Any failure while building the error reply, including a null template, falls
                    // back to echoing the request.
                    retmessage = message;
                }

            } else {
                log.error("发送通讯配置为空！");
                retmessage = message;
            }

        }

        try {
            // The outgoing message is serialized only for logging, yet a failure here replaces the
            // reply with a ServiceException.
            log.info("返回报文：" + convertString(retmessage));
            return retmessage;
        } catch (Exception e) {
            throw new ServiceException("返回报文转换异常");
        }
    }

    /*
     * 解析XML字符串，不加载外部实体及外部DTD
     */
    private Document parseXml(String text) throws Exception {
        // setFeature throws when the underlying parser does not support a feature, and in
        // sendAndReceive that surfaces as the "cannot convert to XML" error.
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(text));
    }

    /*
     * 将soap包转换成可接收的字符串并转码
     */
    private String convertString(SOAPMessage message) throws Exception {
        String strMsg = "";

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // writeTo serializes the whole envelope, header and body included, so the returned text is
        // the full SOAP document.
        message.writeTo(out);
        Object charset = message.getProperty(SOAPMessage.CHARACTER_SET_ENCODING);
        // The property value is used as a charset name; an unknown name makes the String
        // constructor throw, and the catch branch throws the same way.
        String charsetName = charset == null ? "UTF-8" : charset.toString();

        try {
            // The written bytes are decoded with the message's character set encoding, which
            // defaults to UTF-8. The catch branch repeats the same conversion.
            strMsg = new String(out.toByteArray(), charsetName);

        } catch (Exception e) {
            strMsg = new String(out.toByteArray(), charsetName);

        }
        out.close();

        return strMsg;
    }
}
