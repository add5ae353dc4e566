/*
 * Acts as the MINA handler for each passive-receive socket port. A decoded request arrives in
 * messageReceived, and the port it came in on selects a communication code from commCacheService.
 * publicCommService then turns the request into a reply string, which is written back. Once the
 * write completes, messageSent closes the session, so each connection carries one request and one
 * reply. If processing fails, the reply is the communication's error template or, without one, the
 * request echoed back. I/O exceptions close the session.
 */
package com.almevel.product.commEng.service;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.commEng.model.CommSend;
import com.almevel.product.commEng.model.Communication;
import com.almevel.product.commEng.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报文接收处理类. 服务端与客户端创建连接,打开连接,发送信息,关闭连接,IDLE,异常等都归自定义的 IoHandlerAdapter 类来处理
 */

public class SocketCommService extends IoHandlerAdapter {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Both service beans are looked up by name when a handler is constructed, so a handler can
     * only be created after the Spring context holds them.
     */
    private PublicCommService publiccommservice = ServiceAssistant.getServiceBean("publicCommService");

    private CommCacheService commCacheService = ServiceAssistant.getServiceBean("commCacheService");

    @Override
    public void sessionCreated(IoSession session) throws ServiceException {
        log.debug("服务端与客户端创建连接...");
    }

    @Override
    public void sessionOpened(IoSession session) throws ServiceException {
        log.debug("服务端与客户端连接打开...");
    }

    /**
     * 服务端发送信息时直接发送完毕并断开连接.
     */
    @Override
    public void messageSent(IoSession session, Object message)
            throws ServiceException {
        log.debug("服务端发送信息成功...");
        // close(true) closes at once without waiting for queued writes; the reply has already gone
        // out by the time this runs.
        session.close(true);
    }

    @Override
    public void sessionClosed(IoSession session) throws ServiceException {

    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status)
            throws ServiceException {
        log.debug("服务端进入空闲状态...");
        log.debug("IDLE " + session.getIdleCount(status));
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause)
            throws ServiceException {
        System.out.println(cause.getMessage());
        log.error("服务端发送异常..." + cause);
        session.close(true);
    }

    @Override
    public void messageReceived(IoSession session, Object message)
            throws ServiceException {
        handleSocketReceive(session, message);
    }

    /**
     * 处理接收的报文并拼装返回报文,处理失败时按错误报文模板返回或原样返回.
     */
    private void handleSocketReceive(IoSession session, Object message) throws ServiceException {
        // Serial number for this exchange: the current time to the millisecond in the
        // yyyyMMddHHmmssSSS pattern, passed to receiveMessage and set on the Log.
        String lsh = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        // This local Log shadows the slf4j field, so every log call below goes through it.
        Log log = new Log();
        log.setLsh(lsh);

        log.info("客户端报文 ：" + message.toString());

        String[] addressParts = session.getLocalAddress().toString().split(":");
        String port = addressParts[addressParts.length - 1];
        log.debug("监听端口号：" + port);
        String commCode = "";

        // The listening port decides which communication configuration handles this message.
        commCode = commCacheService.readCommCodeByPort(port);

        String xmlStr = "";
        try {
            xmlStr = this.publiccommservice.receiveMessage(lsh, message.toString(), commCode);
        } catch (Exception e) {
            log.error("异常信息：", e);

            log.error("通讯代码:" + commCode);

            Communication commObj = commCacheService.readCommunication(commCode);

            CommSend commSend = commObj.getCommSend();
            String errorMessage = "";
            if (commSend != null) {
                log.error("发送报文集合模板：" + commSend.getBodyListDataModel() +
                        " 发送报文单值模板：" + commSend.getBodySingleDataModel() +
                        " 错误报文：" + commSend.getErrorMessage() +
                        " 发送报文头模板：" + commSend.getHeadDataModel() +
                        " 报文模板：" + commSend.getMessageModel() +
                        " 接收报文体模板：" + commObj.getCommReceive().getReceiveBodyDataModel() +
                        " 接收报文头模板：" + commObj.getCommReceive().getReceiveHeadDataModel() +
                        " AllowBodyNullLabel:" + commSend.getAllowBodyNullLabel() +
                        " AllowHeadNullLabel:" + commSend.getAllowHeadNullLabel());


                // A non-blank error template is filled by getxmlData from the request; a blank one
                // falls back to echoing the request.
                if (!commSend.getErrorMessage().trim().equals("")) {
                    errorMessage = commSend.getErrorMessage();
                    String retStr = this.publiccommservice.getxmlData(errorMessage, message.toString(), commCode);
                    xmlStr = retStr;
                } else {
                    xmlStr = message.toString();
                }
            } else {
                xmlStr = message.toString();
            }

        }

        log.info("返回报文 ：" + xmlStr);
        session.write(xmlStr);
    }
}
