/*
 * Accepts SOAP messages over HTTP POST and builds a SOAPMessage from the request headers and body.
 * It passes that message, with the configured communication code, to the SOAP communication
 * service and writes any reply message back with its MIME headers. init creates the message
 * factory and looks up the service; doPost then calls getHeaders, the factory, onMessage and
 * putHeaders in that order. A null reply gives 204 No Content with no body, and any failure in
 * doPost surfaces as a ServletException.
 */
package com.almevel.product.commEng.servlet;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.commEng.service.SoapCommService;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServlet;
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

/**
 * 用于处理<font color="red">SOAP服务器监听接收报文服务</font>的Servlet
 */
public class ReceiveSoapServlet extends HttpServlet {
    private static final long serialVersionUID = 6441433017337759904L;

    private Logger log = LoggerFactory.getLogger(this.getClass());

    private String commCode;

    /**
     * servlet实例名称
     */
    private String servletName;

    private SoapCommService soapCommService;

    /**
     * Set in init, which replaces any factory given earlier through setMessageFactory.
     */
    private MessageFactory msgFactory = null;


    public ReceiveSoapServlet() {

    }


    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);

        try {
            msgFactory = MessageFactory.newInstance();
        } catch (SOAPException ex) {
            // Failing here stops the servlet from starting, since doPost cannot build messages
            // without a factory.
            throw new ServletException("Unable to create message factory" + ex.getMessage());
        }
        this.soapCommService = (SoapCommService) ServiceAssistant.getServiceBean("soapCommService");
        this.servletName = servletConfig.getServletName();
        this.commCode = servletConfig.getInitParameter("commCode");
    }

    /**
     * A failed call is rethrown, and doPost reports it as an error. doPost turns a null reply into
     * 204 No Content.
     */
    public SOAPMessage onMessage(SOAPMessage message) {

        SOAPMessage retmsg = null;

        try {
            retmsg = soapCommService.doSoapReceive(message, commCode);

        } catch (Exception e) {
            log.error("SOAP receive failed for " + commCode, e);
            // Only the message text of the cause is carried on; the full stack trace goes to the
            // log line above.
            throw new ServiceException("SOAP receive failed " + e.getMessage());
        }
        return retmsg;


    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException      if an I/O error occurs
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            // The factory reads Content-Type from these headers to decide how to parse the stream,
            // so the headers are collected before the body.
            MimeHeaders headers = getHeaders(request);

            ServletInputStream servletInputStream = request.getInputStream();
            SOAPMessage requestMessage = msgFactory.createMessage(headers, servletInputStream);
            SOAPMessage replyMessage = null;
            replyMessage = onMessage(requestMessage);
            if (replyMessage != null) {
                // saveChanges brings the MIME headers in line with the reply content, so it runs
                // before those headers are copied to the response.
                if (replyMessage.saveRequired()) {
                    replyMessage.saveChanges();
                }
                // Status and headers are set before the body is written, because they cannot
                // change once output starts.
                response.setStatus(HttpServletResponse.SC_OK);
                putHeaders(replyMessage.getMimeHeaders(), response);

                ServletOutputStream out = response.getOutputStream();
                replyMessage.writeTo(out);
                out.flush();
            } else {
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            }
        } catch (Exception ex) {
            // Wraps every failure, including the ServiceException from onMessage, and keeps only
            // its message.
            throw new ServletException("JAXM POST failed " + ex.getMessage());
        }
    }


    public void setMessageFactory(MessageFactory msgFactory) {
        this.msgFactory = msgFactory;
    }

    protected static MimeHeaders getHeaders(HttpServletRequest req) {
        Enumeration enumeration = req.getHeaderNames();
        MimeHeaders headers = new MimeHeaders();

        while (enumeration.hasMoreElements()) {
            String headerName = (String) enumeration.nextElement();
            String headerValue = req.getHeader(headerName);

            // Splits each value on commas and trims each piece, so "Accept: a, b" becomes two
            // Accept entries, a and b.
            StringTokenizer values = new StringTokenizer(headerValue, ",");
            while (values.hasMoreTokens())
                headers.addHeader(headerName, values.nextToken().trim());
        }

        return headers;
    }

    protected static void putHeaders(MimeHeaders headers,
                                     HttpServletResponse res) {
        Iterator it = headers.getAllHeaders();
        while (it.hasNext()) {
            MimeHeader header = (MimeHeader) it.next();

            // A name with several values appears once per value in the iteration. Each time, all
            // its values are joined and setHeader replaces the earlier header, so the response
            // ends up with one header per name.
            String[] values = headers.getHeader(header.getName());
            if (values.length == 1)
                res.setHeader(header.getName(), header.getValue());
            else {
                StringBuffer concat = new StringBuffer();
                int i = 0;
                while (i < values.length) {
                    if (i != 0)
                        concat.append(',');
                    // Values ["a", "b"] become "a,b", with no space after the comma.
                    concat.append(values[i++]);
                }
                res.setHeader(header.getName(),
                        concat.toString());
            }
        }
    }

}
