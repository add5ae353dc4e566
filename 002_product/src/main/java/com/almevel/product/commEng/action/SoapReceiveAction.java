/*
 * Accepts SOAP requests posted to a path carrying a communication code. Each request is rebuilt as
 * a SOAPMessage from the raw HTTP headers and body and passed to SoapCommService. The reply is
 * written back with its MIME headers copied into the HTTP response, or an empty 204 is sent when
 * the service returns nothing. A MessageFactory is created once, when the controller is
 * constructed, and reused for every request. Failures in parsing, handling or writing are rethrown
 * as ServiceException.
 */
package com.almevel.product.commEng.action;

import com.almevel.common.annotation.Auth;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.BaseAction;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.commEng.service.SoapCommService;

import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeader;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/comm/soapReceive", method = RequestMethod.POST)
public class SoapReceiveAction extends BaseAction {

    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Normally injected; onMessage falls back to a container lookup by bean name while this is
     * still null.
     */
    @Autowired
    private SoapCommService soapCommService;
    /**
     * Set in the constructor through init and replaceable through setMessageFactory; doRequest
     * dereferences it, so it must not be left null.
     */
    private MessageFactory msgFactory = null;


    public SoapReceiveAction() {
        // If the factory cannot be created, the ServiceException thrown by init aborts
        // construction of the controller.
        init();
    }

    @RequestMapping("/{commCode}")
    @SysLog(funcName = "通讯请求")
    @Auth(verifyLogin = false, verifyURL = false)
    public void reqcomm(@PathVariable String commCode, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doRequest(commCode, request, response);
    }

    private void init() {
        try {
            msgFactory = MessageFactory.newInstance();
        } catch (SOAPException e) {
            throw new ServiceException("Unable to create message factory" + e.getMessage());
        }
    }

    public SOAPMessage onMessage(SOAPMessage message, String commCode) {

        // 未注入时从容器中查找服务bean
        if (soapCommService == null) {
            soapCommService = (SoapCommService) ServiceAssistant.getServiceBean("soapCommService");
        }

        SOAPMessage retmsg = null;
        // Service exceptions are logged and rethrown, so a failed call is reported to the caller
        // as an error.
        try {
            retmsg = soapCommService.doSoapReceive(message, commCode);
        } catch (Exception e) {
            log.error("SOAP receive failed for " + commCode, e);
            throw new ServiceException("SOAP receive failed " + e.getMessage());
        }

        return retmsg;
    }

    public void doRequest(String commCode, HttpServletRequest request,
                          HttpServletResponse response) throws IOException {
        try {
            MimeHeaders headers = getHeaders(request);
            ServletInputStream inputStream = request.getInputStream();
            // The copied headers, Content-Type in particular, tell the factory how to parse the
            // body stream.
            SOAPMessage requestMessage = msgFactory.createMessage(headers, inputStream);
            SOAPMessage responseMessage = null;


            responseMessage = onMessage(requestMessage, commCode);
            if (responseMessage != null) {
                // saveChanges brings the message's MIME headers in line with its content, so it
                // must run before those headers are copied into the response.
                if (responseMessage.saveRequired()) {
                    responseMessage.saveChanges();
                }
                response.setStatus(HttpServletResponse.SC_OK);
                // Headers are set before any body bytes are written, because writing the body can
                // commit the response and later header changes would be lost.
                putHeaders(responseMessage.getMimeHeaders(), response);
                ServletOutputStream outputStream = response.getOutputStream();
                responseMessage.writeTo(outputStream);
                outputStream.flush();
            } else {
                // A null reply from the service yields 204 with no body.
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            }
        } catch (Exception e) {
            // Every failure is wrapped here, including the ServiceException from onMessage, so the
            // cause survives only as message text.
            throw new ServiceException("JAXM POST failed " + e.getMessage());
        }
    }

    public void setMessageFactory(MessageFactory messageFactory) {
        this.msgFactory = messageFactory;
    }

    protected static MimeHeaders getHeaders(HttpServletRequest request) {
        Enumeration headerNames = request.getHeaderNames();
        MimeHeaders headers = new MimeHeaders();
        while (headerNames.hasMoreElements()) {
            String headerName = (String) headerNames.nextElement();
            String headerValue = request.getHeader(headerName);
            // Each header value is split on commas into separate MIME entries: "Accept: a, b"
            // becomes two Accept entries, "a" and "b", after trimming.
            StringTokenizer values = new StringTokenizer(headerValue, ",");
            while (values.hasMoreTokens()) {
                headers.addHeader(headerName, values.nextToken().trim());
            }
        }
        return headers;
    }

    protected static void putHeaders(MimeHeaders headers, HttpServletResponse response) {
        Iterator iterator = headers.getAllHeaders();
        while (iterator.hasNext()) {
            MimeHeader header = (MimeHeader) iterator.next();
            String[] values = headers.getHeader(header.getName());
            // getAllHeaders yields one entry per value, so a name with several values is visited
            // once per value and set each time to the same joined string, which leaves a single
            // header.
            if (values.length == 1) {
                response.setHeader(header.getName(), header.getValue());
            } else {
                // Multiple values are joined back with commas and no spaces, so entries "a" and
                // "b" become "a,b".
                StringBuffer concat = new StringBuffer();
                for (int i = 0; i < values.length; i++) {
                    if (i != 0) {
                        concat.append(',');
                    }
                    concat.append(values[i]);
                }
                response.setHeader(header.getName(), concat.toString());
            }
        }
    }
}
