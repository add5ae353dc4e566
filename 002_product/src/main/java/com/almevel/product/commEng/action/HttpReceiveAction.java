/*
 * Receives HTTP transaction requests addressed by a communication code in the path and hands the
 * URL-decoded body to HttpCommService. It writes the service's reply back as text. The reply's
 * character encoding is taken from an encoding attribute in the request body, with UTF-8 as the
 * default. Any failure during handling is logged and becomes a 500 response if nothing has been
 * sent yet.
 */
package com.almevel.product.commEng.action;

import com.almevel.common.annotation.Auth;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.BaseAction;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.service.HttpCommService;
import com.almevel.product.commEng.util.Log;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Http通讯  及HTTPWebService通讯请求入口
 */

@Controller
@RequestMapping(value="/comm/httpReceive" ,method=RequestMethod.POST)
public class HttpReceiveAction extends BaseAction {

	/**
	 * http 接收请求报文拦截
	 */
	@RequestMapping("/{commCode}")
	@SysLog(funcName = "交易请求")
	@Auth(verifyLogin = false, verifyURL = false)
    public void reqcomm(@PathVariable String commCode, @RequestBody String messageStr, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A blank code is rejected before any service lookup or body processing.
		if (StringUtil.isEmpty(commCode)) {
			throw new BusinessException("通讯代码不能为空");
		}

    	doRequest(commCode, messageStr, request, response);

    }

	/**
	 * 一般Http交易接收请求处理
	 * @param commCode 通讯代码
	 * @param messageStr http接收请求报文
	 * @param request http请求接口
	 * @param response 响应输出流
	 * @throws IOException
     */
	public void doRequest(String commCode, String messageStr, HttpServletRequest request, HttpServletResponse response) throws IOException {
    	Log log = new Log();
    	String xml = "";
    	String url = request.getRequestURI();
		try {
			// The service is fetched from the container by bean name on every request instead of
			// being injected.
			HttpCommService httpCommService = (HttpCommService) ServiceAssistant.getServiceBean("httpCommService");
			String HttpType = httpCommService.getHttpType(commCode);

			// The body arrives URL-encoded, and it is decoded before both encoding detection and
			// handling see it.
			xml = StringUtil.decodeUrl(messageStr);

			log.info( url );//请求路径

			String encoding = encodingType( xml ) ;
			log.info("请求编码方式:" + request.getCharacterEncoding());
			log.debug("转换接收的请求报文:" + xml);

			String retXml = httpCommService.handleHttpReceive(xml, commCode, HttpType, url);
			response.setContentType("text/html");
			// The reply charset follows the encoding declared in the body;
			// request.getCharacterEncoding() is only logged.
			response.setCharacterEncoding(encoding);
			PrintWriter out = response.getWriter();
			out.println(retXml);
			out.flush();
			out.close();
		}
		catch (Exception e) {
			log.error("交易异常", e);
			// sendError is not allowed once output has been committed, so in that case the failure
			// is only logged.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
    }

	private String encodingType(String xmlStr )
	{
		// Matches text such as encoding="GBK" in any letter case, and the last match wins because
		// the loop keeps overwriting result. \w excludes '-', so a value like UTF-8 does not match
		// and the UTF-8 default applies.
		String encodingRegex = "Encoding=\"\\w*\"" ;
		Pattern pattern = Pattern.compile(encodingRegex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(xmlStr);
		String result = "" ;
		while (matcher.find())
		{
			result = matcher.group();
		}
		String retStr = "";
		if (result.equals("")) {
			retStr = "UTF-8";
		}
		else {
			// Strips the 10-character prefix Encoding=" and the closing quote, so encoding="GBK"
			// yields GBK.
			retStr = result.substring(10, result.length()-1);
		}
		return retStr;
	}
}
