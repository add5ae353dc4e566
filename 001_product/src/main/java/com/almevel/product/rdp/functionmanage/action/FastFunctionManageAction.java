/*
 * Serves the quick-template pages and their AJAX calls. View handlers build a context map (the
 * active user's org code, prod_code, prod_type fixed to rdp, and an operAtt flag) and forward to
 * templates under one shared path prefix. Data handlers call FastFunctionManageService and write
 * the result with sendData or sendSuccessMessage. init opens a new function with a freshly drawn
 * prod_code and checks that the requested page name stays inside the template folder.
 * initQueryList and initAddInfo load an existing template record by prod_code, and for querylist
 * templates initQueryList also cuts SQL fragments out of the stored logic bodies.
 */
package com.almevel.product.rdp.functionmanage.action;

import com.almevel.admin.AdminUtil;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.functionmanage.service.FastFunctionManageService;
import com.almevel.product.rdp.functionmanage.service.FunctionManageService;
import com.almevel.product.rdp.logicmanage.service.LogicManageService;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.model.fastTemp.RdpQueryListTemplateDomain;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("product/rdp/template/settings/fastTemp")
public class FastFunctionManageAction extends BaseAction
{
    /**
     * Prefix for every view under this controller; the trailing slash lets handlers append a page
     * name directly. resolveView also uses it as the base directory for its containment check.
     */
    private String                 path = "product/rdp/template/settings/fastTemp/";
    @Autowired
    private FunctionManageService  functionManageService;
    @Autowired
    private LogicManageService     logicManageService;
    @Autowired
    private FastFunctionManageService fastFunctionManageService;

    @RequestMapping(value = "fastTemp", method = RequestMethod.POST)
    @SysLog(funcName = "快速模版")
    public ModelAndView fastTemp(HttpServletRequest request)
    {
        // Renders the quick-template page with no context map.
        return forword(path + "fastTemp", null);
    }

    @RequestMapping(value = "selectQueryList", method = RequestMethod.POST)
    @SysLog(funcName = "快速模版")
    public ModelAndView selectQueryList(HttpServletRequest request)
    {
        return forword(path + "selectQueryListTemplate", null);
    }

    @RequestMapping(value = "init", method = RequestMethod.POST)
    @SysLog(funcName = "功能定义页面初始化")
    public ModelAndView init(HttpServletRequest request)
    {
        // The id parameter names the page to render, not a record, and resolveView checks it
        // before it is used.
        String url = request.getParameter("id");
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("orgcode", ActiveUserService.readActiveUser(request).getOrgCode());
        context.put("operAtt", "create");
        // Each call draws a new id from the rdpFunction sequence, so this page always opens in
        // create mode for a new function.
        String prod_code = AdminUtil.getNextId("rdpFunction");
        context.put("prod_code", prod_code);
        context.put("prod_type", "rdp");
        context.put("sup_code", request.getParameter("sup_code"));
        context.put("sup_type", request.getParameter("sup_type"));
        context.put("visiblerange", request.getParameter("visiblerange"));
        context.put("paging", "on");
        context.put("reladress", "oper");
        return forword(resolveView(url), context);
    }

    /**
     * Normalizes the name against the path folder and throws IllegalArgumentException if it
     * escapes. For example, "../../admin/x" becomes product/rdp/template/admin/x and is rejected,
     * while "fastTemp" passes. The returned string is the raw name appended to path, not the
     * normalized form. A null name skips the check and yields a view ending in "null".
     */
    private String resolveView(String name)
    {
        if (name != null)
        {
            Path base = Paths.get(path).normalize();
            Path target = base.resolve(name).normalize();
            if (!target.startsWith(base))
            {
                throw new IllegalArgumentException("Invalid page: " + name);
            }
        }
        return path + name;
    }
    
    @RequestMapping(value = "initQueryList", method = RequestMethod.POST)
    @SysLog(funcName = "功能定义页面初始化")
    public ModelAndView initQueryList(HttpServletRequest request)
    {
        // Default view, switched to addDeatial below when temptype is adddetail.
        String page = "queryListTemplate";
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("orgcode", ActiveUserService.readActiveUser(request).getOrgCode());
        context.put("operAtt", "update");
        String prod_code =request.getParameter("prod_code");
        String temptype= request.getParameter("temptype");
        context.put("prod_code", prod_code);
        context.put("prod_type", "rdp");
        RdpQueryListTemplateDomain templateDomain = new RdpQueryListTemplateDomain();
        templateDomain.setProd_code(prod_code);
        // Only the first row of the prod_code lookup is used; an empty result makes get(0) throw
        // IndexOutOfBoundsException.
        List<RdpQueryListTemplateDomain> rdpQuerylistTemplateModels = fastFunctionManageService.selectQueryListqueryPage(templateDomain);
        templateDomain = rdpQuerylistTemplateModels.get(0);
        context.put("prod_name", templateDomain.getProd_name());
        context.put("paging", templateDomain.getPaging());
        context.put("tabname", templateDomain.getTabname());
        context.put("reladress", templateDomain.getReladress());
        // Only querylist templates load the log logic and split its bodies into editable
        // fragments; other types get the header fields only.
        if ("querylist".equals(temptype)) {
            //数据展示
            Integer version=fastFunctionManageService.selectLogVersion(prod_code, "log");
            RdpLogicInfoModel logicInfo = new RdpLogicInfoModel(prod_code, version, "log");
            ProductUtil.fillProdBaseInfo(logicInfo);
            logicInfo = logicManageService.queryLogicDetail(logicInfo);
            String lbody = logicInfo.getLbody();
            // Keeps the text between the first '>' and the last "</select>". For example, '<select
            // id="q">select a from t</select>' becomes "select a from t". When no '>' is found,
            // index is -1 and the whole body is kept.
            int index = lbody.indexOf(">");
            int end = lbody.lastIndexOf("</select>");
            if (index > 0)
            {
                lbody = lbody.substring(index + 1, end);
            }
            context.put("lbody", lbody);
            // Every "</select>" is removed first, then the text between the first '>' and the last
            // "where 1=1" is kept. For example, '<select id="q">select a from t where 1=1 and
            // b=?</select>' becomes "select a from t ". If "where 1=1" is absent, end2 is -1 and
            // substring throws StringIndexOutOfBoundsException.
            String lbodyDbt = logicInfo.getLbodyDbt();
            lbodyDbt =lbodyDbt.replace("</select>", "");
            int index2 = lbodyDbt.indexOf(">");
            int end2 = lbodyDbt.lastIndexOf("where 1=1");
            if (index2 > 0)
            {
                lbodyDbt = lbodyDbt.substring(index2 + 1, end2);
            }
            context.put("lbodyDbt", lbodyDbt);
            // Same cut as lbodyDbt, except that the "where 1=1" position is only looked up once a
            // '>' has been found.
            String lbodyOra = logicInfo.getLbodyOra();
            lbodyOra = lbodyOra.replace("</select>", "");
            int index3 = lbodyOra.indexOf(">");
            if (index3 > 0)
            {
                int end3 = lbodyOra.lastIndexOf("where 1=1");
                lbodyOra = lbodyOra.substring(index3 + 1, end3);
            }
            context.put("lbodyOra", lbodyOra);
            // ltype is passed through so the page knows which logic type it is editing.
            context.put("ltype", logicInfo.getLtype());
        }
        // Add-detail templates render a different page but keep the same header context.
        if("adddetail".equals(temptype)){
            page = "addDeatial";
        }
        context.put("operAtt", "update");
        return forword(path +page, context);
    }
    
    @RequestMapping(value = "initAddInfo", method = RequestMethod.POST)
    @SysLog(funcName = "功能定义页面初始化")
    public ModelAndView initAddInfo(HttpServletRequest request)
    {
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("orgcode", ActiveUserService.readActiveUser(request).getOrgCode());
        context.put("operAtt", "update");
        // Same template lookup as initQueryList, but only prod_name is taken from the row; an
        // empty result also throws here.
        String prod_code =request.getParameter("prod_code");
        context.put("prod_code", prod_code);
        context.put("prod_type", "rdp");
        RdpQueryListTemplateDomain templateDomain = new RdpQueryListTemplateDomain();
        templateDomain.setProd_code(prod_code);
        List<RdpQueryListTemplateDomain> rdpQuerylistTemplateModels = fastFunctionManageService.selectQueryListqueryPage(templateDomain);
        templateDomain = rdpQuerylistTemplateModels.get(0);
        context.put("prod_name", templateDomain.getProd_name());
        return forword(path +"addDeatial", context);
    }

    @RequestMapping(value = "save", method = RequestMethod.POST)
    @SysLog(funcName = "保存功能模板配置")
    public void saveModalTemplate(HttpServletRequest request, HttpServletResponse response, @RequestBody Map<String, Object> map)
    {
        // The JSON body map goes to the service unchanged. The success message is sent only if the
        // save returns without throwing.
        fastFunctionManageService.saveModalTemplate(map);
        sendSuccessMessage(response, "保存成功!");
    }
    
    @RequestMapping(value = "saveAddInfo", method = RequestMethod.POST)
    @SysLog(funcName = "保存功能模板配置")
    public void saveAddInfo(HttpServletRequest request, HttpServletResponse response, @RequestBody Map<String, Object> map)
    {
        // Same flow as saveModalTemplate, but the add-detail configuration goes to the saveAddInfo
        // service method.
        fastFunctionManageService.saveAddInfo(map);
        sendSuccessMessage(response, "保存成功!");
    }
    
    
    /**
     * 功能选择
     */
    @RequestMapping(value = "/initFunctionSelection", method = RequestMethod.GET)
    public ModelAndView doInitSelectProd(String pageelement, String tableid, String sup_type, String sup_code, String prodparam,
            String querytype, String callbackfunc)
    {
        Map<String, Object> context = new HashMap<>();
        context.put("suptype", sup_type);
        context.put("supcode", sup_code);
        // Escapes each single quote as \' first, then turns double quotes into single quotes, so
        // {"a":"x'y"} becomes {'a':'x\'y'}. In the reverse order, the converted quotes would be
        // escaped too. prodparam must be present, or replaceAll throws NullPointerException.
        context.put("prodparam", prodparam.replaceAll("'", "\\\\'").replaceAll("\"", "'"));
        context.put("querytype", querytype);
        context.put("callbackfunc", callbackfunc);
        context.put("tableid", tableid);
        // The service derives the product-type SQL from querytype.
        context.put("prodtypesql", functionManageService.getQueryProdtypeSql(querytype));
        context.put("pageelement", pageelement);
        return forword("product/rdp/functionmanage/functionSelection", context);
    }
    
    
    @RequestMapping(value = "getTableCol", method = RequestMethod.POST)
    @SysLog(funcName = "辅助配置")
    public void getTableCol(HttpServletRequest request, HttpServletResponse response)
    {
        String type = request.getParameter("type");
        String datasource = request.getParameter("datasource");
        HashMap<String, Object> rstMap = new HashMap<String, Object>();
        // Puts the whole map from queryDataSource under result, whereas queryDataSource below
        // splits that map into separate keys.
        rstMap.put("result", fastFunctionManageService.queryDataSource(type,datasource));
        sendData(response, rstMap);
    }
    
    @RequestMapping(value = "queryDataSource", method = RequestMethod.POST)
    @SysLog(funcName = "辅助配置")
    public void queryDataSource(HttpServletRequest request, HttpServletResponse response)
    {
        String type = request.getParameter("type");
        String datasource = request.getParameter("datasource");
        HashMap<String, Object> rstMap = new HashMap<String, Object>();
        // The service map carries the result and query lists, which are copied to top-level keys
        // alongside the noun items for the same datasource.
        Map<String, List<Map<String, Object>>> map = fastFunctionManageService.queryDataSource(type,datasource);
        rstMap.put("result", map.get("result"));
        rstMap.put("query", map.get("query"));
        rstMap.put("usenounitem",fastFunctionManageService.queryNounitem(datasource));
        sendData(response, rstMap);
    }

    @RequestMapping(value = "selectQueryListqueryPage", method = RequestMethod.POST)
    @SysLog(funcName = "获取快速模版")
    public void selectQueryListqueryPage(HttpServletRequest request, HttpServletResponse response, RdpQueryListTemplateDomain rdpQueryListTemplateDomain)
    {
        // Returns the raw list for the bound filter; initQueryList and initAddInfo use the same
        // query with only prod_code set.
        sendData(response, fastFunctionManageService.selectQueryListqueryPage(rdpQueryListTemplateDomain));
    }

    @RequestMapping(value = "selectQueryListTemplate", method = RequestMethod.POST)
    @SysLog(funcName = "获取快速模版")
    public void selectQueryListTemplatetimeList(HttpServletRequest request, HttpServletResponse response, RdpQueryListTemplateDomain rdpQueryListTemplateDomain)
    {
        // Lists templates for the template-selection page.
        sendData(response, fastFunctionManageService.selectQueryListTemplatetimeList(rdpQueryListTemplateDomain));
    }

    @RequestMapping(value = "delete", method = RequestMethod.POST)
    public void delete(HttpServletRequest request, HttpServletResponse response)
    {
        String prod_code = request.getParameter("prod_code");
        // Deletes the template definition for prod_code, and the success message follows only if
        // no exception is thrown.
        fastFunctionManageService.deletetempDefine(prod_code);
        sendSuccessMessage(response, "删除成功！");
    }

}
