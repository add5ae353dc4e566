/*
 * Serves the platform report template pages under product/rdp/templatemanage. Each POST handler
 * passes its request to TemplateManageService and writes the result back through BaseAction's
 * sendData or sendSuccessMessage. init renders the query view with the active user's organization
 * code. The other handlers list, fetch, save, delete and check templates, and the logged-in user
 * read through ActiveUserService supplies the organization code and the creator account.
 */
package com.almevel.product.rdp.templatemanage.action;

import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.rdp.model.RdpTemplateInfoModel;
import com.almevel.product.rdp.templatemanage.service.TemplateManageService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 
 * @ClassName: TemplateManageAction
 * @Description: 平台报表模板管理Action类
 *
 */
@Controller
@RequestMapping("product/rdp/templatemanage")
public class TemplateManageAction extends BaseAction {

	/**
	 * View prefix; init appends rdpTemplateQuery to it to form the view name passed to forword.
	 */
	private String path = "product/rdp/templatemanage/";
	
	@Autowired
	private TemplateManageService templateManageService;
	
	
	/**
	 * 初始化模板信息
	 */
	@PostMapping("/init")
	@SysLog(funcName = "\u5e73\u53f0\u6a21\u677f\u7ba1\u7406\u521d\u59cb\u5316")
	public ModelAndView init(HttpServletRequest req){
		// The view receives the current user's organization code under the key orgcode.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("orgcode", ActiveUserService.readActiveUser(req).getOrgCode());
		return forword(path + "rdpTemplateQuery", context);
	}
	
	
	/**
	 * 根据查询条件查询平台模板信息
	 * @param model
	 * @param response
	 */
	@PostMapping("/getDataList")
	@SysLog(funcName = "\u67e5\u8be2\u5e73\u53f0\u6a21\u677f\u4fe1\u606f")
	public void getDataList(RdpTemplateInfoModel model,HttpServletResponse response){
		// The model is bound from request parameters and serves as the paging query; the page
		// result is sent back as data.
		sendData(response, templateManageService.queryPage(model));
	}
	
	/**
	 * 删除模板信息
	 * @param req
	 * @param response
	 * @param models
	 */
	@PostMapping("delete")
	@SysLog(funcName = "\u5220\u9664\u5e73\u53f0\u6a21\u677f\u4fe1\u606f")
	public void delete(HttpServletRequest req,HttpServletResponse response,@RequestBody List<RdpTemplateInfoModel> models) {
		// An empty or absent list returns without calling the service and without writing a
		// success message.
		if(null == models || models.isEmpty()){
			return ;
		}
		templateManageService.deleteTemplate(models);
		sendSuccessMessage(response);
	}
	
	/**
	 * 查询平台模板信息
	 * @param req
	 * @param response
	 * @param model
	 */
	@PostMapping("getDetail")
	@SysLog(funcName = "\u67e5\u8be2\u5e73\u53f0\u6a21\u677f\u8be6\u7ec6\u4fe1\u606f")
	public void getDetail(HttpServletRequest req,HttpServletResponse response,RdpTemplateInfoModel model) throws BusinessException{
		// MySQL uses its own query method; every other database type uses queryOne.
		if("mysql".equals(SystemUtil.getDbType())){
			sendData(response,templateManageService.queryOneMySQL(model));
		}else{
			sendData(response,templateManageService.queryOne(model));
		}
	}
	
	/**
	 * 保存模板信息
	 * @param model
	 * @param response
	 * @param req
	 * @throws BusinessException 
	 * @throws ServiceException 
	 */
	@PostMapping("/save")
	@SysLog(funcName = "\u4fdd\u5b58\u5e73\u53f0\u6a21\u677f\u8be6\u7ec6\u4fe1\u606f")
	public void save(RdpTemplateInfoModel model,HttpServletResponse response,HttpServletRequest req) throws BusinessException, ServiceException{
		// The creator is always overwritten with the logged-in account, so any creator sent in the
		// request is ignored.
		model.setCreator(ActiveUserService.readActiveUser(req).getAccount());
		templateManageService.insertTemplate(model);
		sendSuccessMessage(response);
	}
	
	@PostMapping("/isNotExist")
	@SysLog(funcName = "\u5224\u65ad\u5e73\u53f0\u6a21\u677f\u662f\u5426\u5df2\u5b58\u5728")
	public void isNotExist(RdpTemplateInfoModel model,HttpServletResponse response){
		// Sends back the service's answer on whether a template matching the model is absent.
		sendData(response, templateManageService.isNotExist(model));
	}
}
