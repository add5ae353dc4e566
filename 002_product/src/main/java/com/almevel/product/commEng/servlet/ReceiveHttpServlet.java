/*
 * Reads a request body as text and passes it to the HTTP communication service along with the
 * configured communication code, the transport type and the request URI. It then writes the
 * service's reply back as text. The body is read in one of two ways, chosen by the type the
 * service reports for this code. The reply's charset comes from an encoding attribute found in the
 * request text. init must run first, because doPost relies on the code and the service that it
 * sets.
 */
package com.almevel.product.commEng.servlet;

import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.commEng.service.HttpCommService;
import com.almevel.product.commEng.util.Log;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于处理<font color="red">HTTP服务器监听接收报文服务</font>的Servlet
 */
public class ReceiveHttpServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    /**
     * 通讯代码
     */
    private String commCode;
    private HttpCommService httpCommService;

    public void destroy() {
        super.destroy();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // GET requests take the same path as POST, so a body sent with GET is read the same way.
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        Log log = new Log();
        String xml = "";
        log.info("请求编码方式:" + request.getCharacterEncoding());
        // Only types "5" and "2" read the body; for any other type xml stays empty, and that empty
        // string is still passed to the service.
        String httpType = httpCommService.getHttpType(commCode);
        if ("5".equals(httpType)) {
            // 接收xml报文
            BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
            String line = null;
            StringBuilder sb = new StringBuilder();

            // readLine drops line terminators, so a multi-line body is joined into one line with
            // no separators.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            xml = sb.toString();
        } else if ("2".equals(httpType)) {
            InputStream inputStream = request.getInputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Unlike the "5" branch, this branch keeps the raw bytes whole, so line breaks survive
            // decoding.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            xml = new String(outputStream.toByteArray(), "UTF-8");
        }

        // 编码方式
        String encoding = encodingType(xml);
        String url = request.getRequestURI();
        try {
            // 报文处理
            String retXml = httpCommService.handleHttpReceive(xml, commCode, httpType, url);
            response.setContentType("text/html");
            response.setCharacterEncoding(encoding);
            PrintWriter out = response.getWriter();
            out.println(retXml);
            out.flush();
            out.close();
        } catch (Exception e) {
            log.error("交易异常", e);
            // Once the reply has started to be sent, the status can no longer change, so the error
            // is only logged.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    public void init() throws ServletException {
        this.commCode = getInitParameter("commCode");
        this.httpCommService =
                (HttpCommService) ServiceAssistant.getServiceBean("httpCommService");
    }

    /**
     * 获取编码格式
     */
    private String encodingType(String xmlStr) {

        String regex = "Encoding=\"\\w*\"";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(xmlStr);
        String result = "";
        // Each find overwrites result, so the last encoding attribute in the text wins.
        while (matcher.find()) {
            result = matcher.group();
        }
        String retStr = "";
        if (result.equals("")) {
            retStr = "UTF-8";
        } else {
            // Cuts off the 10-character prefix Encoding=" and the closing quote, so encoding="GBK"
            // yields GBK; the case-insensitive pattern matches either capitalisation. \w* admits
            // only letters, digits and underscore, so a value holding a hyphen does not match and
            // UTF-8 is used.
            retStr = result.substring(10, result.length() - 1);
        }
        return retStr;
    }


}
