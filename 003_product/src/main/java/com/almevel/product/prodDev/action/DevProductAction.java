/*
 * Spring MVC controller under /product/prodDev for the development lifecycle of product
 * definitions: listing and detail, opening the edit frame, saving a modifying copy, submitting for
 * review and rejecting, release, reference checks and deletion, history and recovery, and copying.
 * Each handler reads the active user from ActiveUserService, fills fields of ProductDefineModel
 * such as prod_dept or rec_modifyid, and delegates to DevProductService. It then forwards to a
 * view under product/prodBase or writes the result through BaseAction's sendData,
 * sendSuccessMessage or sendTextMessage. Several write handlers call initModel first, which fixes
 * the department to 000000 whatever the user's org is.
 */
package com.almevel.product.prodDev.action;

import com.almevel.admin.AdminUtil;
import com.almevel.common.annotation.SysLog;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseAction;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.service.DevProductService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * 产品开发配置动作处理类
 */
@Controller
@RequestMapping(value = "/product/prodDev")
public class DevProductAction extends BaseAction {

    @Autowired
    private DevProductService devproductService; //产品配置

    /**
     * View prefix passed to forword. toFrame and toLookupFrame both render the same update view
     * under it.
     */
    private String path = "product/prodBase";


    // 更新配置信息初始化
    @RequestMapping("/init")
    public ModelAndView doDevInit(HttpServletRequest request,String prod_type,String module){
        Map<String, Object> context = new HashMap<String, Object>();
        // The org code is a constant here. doInitHistory reads it from the active user instead.
        String orgcode = "000000";
        context.put("orgcode", orgcode);
        context.put("prod_type", prod_type);
        // A missing module becomes an empty string, so both the page and getFieldNameConfig
        // receive a non-null value.
        module = module==null?"":module;
        context.put("module", module);
        String y = new String();
        context.put("dataScopeOrg", y);
        context.put("fieldNameConfig", devproductService.getFieldNameConfig(prod_type,module));
        return forword(path+"/devproductdefine",context);
    }

    // 根据条件查询配置信息列表数据
    @RequestMapping("/getDataList")
    @SysLog(funcName = "查询数据")
    public void doQueryDataList(ProductDefineModel productDefineModel, HttpServletResponse response,HttpServletRequest request){
        // 设置操作所属机构
        productDefineModel.setProd_dept(ActiveUserService.readActiveUser(request).getOrgCode());
        // The department comes from the user's org code and the data-scope account from AdminUtil,
        // so the list is scoped to the requester.
        productDefineModel.setDataScopeAccount(AdminUtil.getDataScopeAccount(request));
        String info= new String();
        // Only a non-empty dataScopeOrg that contains '[' is kept, with each '[' turned into a
        // single quote; "[A" becomes "'A", and ']' is left as it is. Any other value, including
        // one without '[', is replaced by the empty string set on the next line.
        if(StringUtil.isNotEmpty(productDefineModel.getDataScopeOrg()) && productDefineModel.getDataScopeOrg().contains("[")){
            info = productDefineModel.getDataScopeOrg().replaceAll("\\[", "'");
        }
        productDefineModel.setDataScopeOrg(info);
        Map<String,String> params = new HashMap<String,String>();
        params.put("operator", ActiveUserService.readActiveUser(request).getDevaccount());
        // The PRODUCTAUDIT system parameter goes to the query together with the operator's dev
        // account.
        String isaudit=AdminUtil.queryParamValue("PRODUCTAUDIT");
        params.put("isaudit", isaudit);
        sendData(response, devproductService.queryProductDefine(productDefineModel,params));
    }

    /**
     * 配置信息主Frame页面
     * @param request
     * @return
     */
    @RequestMapping("/toFrame")
    public ModelAndView toFrame(HttpServletRequest request, ProductDefineModel productDefine, String state, String type,String visiblerange){
        // A missing state defaults to modifying, so intoFrameDeal below always receives a
        // non-empty state.
        if(StringUtil.isEmpty(state)){
            state="modifying";//默认更新配置数据
        }

        // intoFrameDeal receives the dev account and state and returns the URL of the inner page
        // that the frame shows.
        String mainUrl = devproductService.intoFrameDeal(ActiveUserService.readActiveUser(request).getDevaccount(),productDefine,state);
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("type", type);
        context.put("edit", "update");
        context.put("pdf", productDefine);
        context.put("mainUrl", mainUrl);
        context.put("visiblerange", visiblerange);
        if(!StringUtils.isEmpty(state)){
            context.put("state", state);
        }
        // The tree flag is read from the prod_type parameter under the key prod_type_ plus the
        // product type; type X reads prod_type_X.
        context.put("isShowProdTree", AdminUtil.queryParamProp("prod_type", "prod_type_" + productDefine.getProd_type()));
        return forword(path+"/update",context);
    }

    /**更新产品配置信息
     * @param response
     * @param request
     * @param productDefine
     */
    @RequestMapping("/updateprod")
    public void updateProd(HttpServletResponse response,HttpServletRequest request,@RequestBody ProductDefineModel productDefine){
        String message = "";
        // The modifier is the dev account of the request's user, set before isModify sees the
        // model.
        productDefine.setRec_modifyid(ActiveUserService.readActiveUser(request).getDevaccount());
        //如果查询本身就是修改中的数据需要本条数据更改
        if(devproductService.isModify(productDefine)){
            // When isModify is true, the model is saved as a modifying version and the client gets
            // "modify". Otherwise nothing is written and the client gets "update".
            devproductService.insertmodifyprod(productDefine);
            message = "modify";
        }else{
            message = "update";
        }
        sendSuccessMessage(response,message);
    }

    // 发布版本进入版本库产品修改子页面
    @RequestMapping("/queryEditPageUrl")
    public void queryEditPageUrl(HttpServletRequest request,HttpServletResponse response,ProductDefineModel productDefine, String state){
        // Computes the same URL as toFrame, but returns it as data and does not default an empty
        // state.
        sendData(response, devproductService.intoFrameDeal(ActiveUserService.readActiveUser(request).getDevaccount(),productDefine,state));
    }


    /**
     * 提交审核
     * @param productDefine
     * @param response
     */
    @SysLog(funcName="提交审核")
    @RequestMapping(value="/updateprodoveryfying",method=RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public void doUpdateOveryfying(@RequestBody ProductDefineModel productDefine, HttpServletResponse response){
        // initModel resets prod_dept to 000000 before the dev account is stamped as modifier. The
        // user here is read without the request object.
        initModel(productDefine);
        productDefine.setRec_modifyid(ActiveUserService.readActiveUser().getDevaccount());
        devproductService.updateprodtoverifying(productDefine);
        sendSuccessMessage(response, "success");

    }

    /**
     * 审核否决
     * @param productDefine
     * @param response
     */
    @SysLog(funcName="审核否决")
    @RequestMapping("/updateprodtomodifying")
    public void doUpdateModifying(@RequestBody ProductDefineModel productDefine, HttpServletResponse response){
        // Same preparation as submitting for review; only the service call differs.
        initModel(productDefine);
        productDefine.setRec_modifyid(ActiveUserService.readActiveUser().getDevaccount());
        devproductService.updateprodtomodifying(productDefine);
        sendSuccessMessage(response, "success");
    }

    // 判断当前产品是否被引用
    @SysLog(funcName="判断是否被引用")
    @RequestMapping("isRelExist")
    public void isProductRelExist(HttpServletResponse response, @RequestBody ProductDefineModel productDefine){
        // The service answers with a code: 1 means the record is referenced and must not be
        // deleted, 2 means the database lookup failed, and any other value is reported as success.
        int result=devproductService.queryprodrelationisexist(productDefine);
        if(result == 1){
            sendTextMessage(response,"{\"success\":false, \"message\":\"当前记录正在被引用中，不允许删除!\"}");
        }else if(result == 2){
            sendTextMessage(response,"{\"success\":false, \"message\":\"查询数据库失败，请联系管理员!\"}");
        }else{
            sendSuccessMessage(response);
        }
    }

    // 产品删除
    @RequestMapping("/delete")
    @SysLog(funcName = "配置信息删除")
    public void doDelete(@RequestBody ProductDefineModel productDefine, HttpServletResponse response){
        // This handler runs no reference check of its own; isRelExist is the separate endpoint for
        // that.
        devproductService.deleteprod(productDefine);
        sendSuccessMessage(response, "success");
    }

    // 发布版本
    @SysLog(funcName="产品发布")
    @RequestMapping("/queryProdRelation")
    public void doQueryProdRelation(HttpServletResponse response, @RequestBody ProductDefineModel productDefine){
        //检测产品是否有冲突引用
        devproductService.queryprodrelation(productDefine.getProd_type(),productDefine.getProd_code(),productDefine.getProd_version());
        // The outcome of queryprodrelation is not inspected, so success is sent whenever the call
        // returns without throwing.
        sendSuccessMessage(response);
    }

    // 查询引用数量
    @RequestMapping("/queryCountRef")
    public void doQueryCountRef(HttpServletResponse response, @RequestBody ProductDefineModel productDefine){
        Map<String,Object> map=new HashMap<String,Object>();
        // The count is wrapped under the key "data" inside the success message.
        map.put("data", devproductService.queryCountRef(productDefine.getProd_type(),productDefine.getProd_code(),productDefine.getProd_version()));
        sendSuccessMessage(response,map);
    }

    /**
     * 配置信息详情
     * @param productDefineModel
     * @param response
     */
    @RequestMapping("/getDetail")
    public void getDetail(ProductDefineModel productDefineModel, HttpServletResponse response){
        ProductDefineModel data = devproductService.queryOne(productDefineModel);
        sendData(response, data);
    }


    /**
     * 配置信息发布
     * @param productDefineModel
     * @param response
     */
    @RequestMapping("/release")
    public void doRelease (ProductDefineModel productDefineModel, HttpServletResponse response){
        initModel(productDefineModel);
        // The detail string returned by the release becomes the success message text.
        String detail = devproductService.updateProdRelease(productDefineModel);
        sendSuccessMessage(response, detail);
    }



    // 产品取消修改
    @SysLog(funcName="取消产品修改")
    @RequestMapping("/cancelupdate")
    public void doCancelUpdate(@RequestBody ProductDefineModel productDefine, HttpServletResponse response){
        initModel(productDefine);
        devproductService.deleteCancelHisProduct(productDefine,true);
        sendSuccessMessage(response, "success");
    }

    // 查询历史版本数据
    @RequestMapping("/history")
    public void doQueryHistory(ProductDefineModel productDefineModel, HttpServletResponse response){
        initModel(productDefineModel);
        sendData(response, devproductService.queryProductHistory(false,productDefineModel));
    }

    // 进入历史版本查询子页面
    @RequestMapping("/inithistory")
    public ModelAndView doInitHistory(HttpServletRequest request,String prod_type, String prod_code, String module, Model model){
        Map<String, Object> context = new HashMap<String, Object>();
        // Unlike doDevInit, the org code comes from the request's user.
        String orgcode = ActiveUserService.readActiveUser(request).getOrgCode();
        context.put("orgcode", orgcode);
        // prod_type and prod_code go to the Spring Model, while orgcode and fieldNameConfig go
        // into the context passed to forword.
        model.addAttribute("prod_type",prod_type);
        model.addAttribute("prod_code",prod_code);
        String prod_state = request.getParameter("prod_state");
        if(StringUtil.isNotEmpty(prod_state)){
            // A state given in the request is wrapped in single quotes, so latest becomes
            // 'latest', the same quoted form ProductUtil uses for state lists. An empty state adds
            // no attribute.
            prod_state= "'"+prod_state+"'";
            model.addAttribute("prod_state",prod_state);
        }

        context.put("fieldNameConfig", devproductService.getFieldNameConfig(prod_type,module));
        return forword(path+"/history",context);
    }

    // 判断是否存在修改版本
    @RequestMapping("/querymodifyingProdIsExist")
    public void querymodifyingProdIsExist(@RequestBody ProductDefineModel productDefine, HttpServletResponse response){
        String ret=devproductService.queryModifyProdIsExist(productDefine.getProd_type(),productDefine.getProd_code(),productDefine.getProd_version());
        // Service codes: "2" allows recovery, "0" means a modifying or verifying version exists,
        // and "1" means this is the released version. Any other value, null included, is reported
        // as an error.
        if("2".equals(ret)){
            sendSuccessMessage(response);
        }else if("0".equals(ret)){
            sendTextMessage(response,"{\"success\":false, \"message\":\"存在修改中或审核中的版本，取消后再恢复！\"}");
        }else if("1".equals(ret)){
            sendTextMessage(response,"{\"success\":false, \"message\":\"该版本为发布版，无需恢复！\"}");
        }
        else{
            sendTextMessage(response,"{\"success\":false, \"message\":\"出现错误，请联系系统管理员！\"}");
        }
    }

    /**
     * 历史版本的恢复
     * @param productDefine
     * @param response
     * @param request
     */
    @RequestMapping("/recover")
    @SysLog(funcName = "恢复配置信息")
    public void doRecover(@RequestBody ProductDefineModel productDefine, HttpServletResponse response,HttpServletRequest request){
        initModel(productDefine);
        // Recovery stamps the dev account and reuses insertmodifyprod, the same call updateProd
        // makes, so the restored version becomes a modifying one.
        productDefine.setRec_modifyid(ActiveUserService.readActiveUser(request).getDevaccount());
        devproductService.insertmodifyprod(productDefine);
        sendSuccessMessage(response);
    }

    //配置信息复制
    @RequestMapping("/copy")
    @SysLog(funcName = "配置信息复制")
    public void doCopy(ProductDefineModel productDefine,HttpServletResponse response){
        // The source is identified by type, code and version and the new product by copycode. The
        // dev account is read without the request object.
        devproductService.insertCopyProd(productDefine.getProd_type(), productDefine.getProd_code(), productDefine.getProd_version(),productDefine.getCopycode(), ActiveUserService.readActiveUser().getDevaccount());
        sendSuccessMessage(response, "复制成功");
    }

    @RequestMapping("/lookup")
    public ModelAndView toLookupFrame(HttpServletRequest request, ProductDefineModel productDefine, String state, String type,String visiblerange){
        // Unlike toFrame, this uses the plain account rather than the dev account, does not
        // default the state, and sets neither the edit flag nor isShowProdTree.
        String mainUrl = devproductService.getLookupUrl(ActiveUserService.readActiveUser(request).getAccount(),productDefine,state);
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("type", type);
        context.put("pdf", productDefine);
        context.put("mainUrl", mainUrl);
        context.put("visiblerange", visiblerange);
        context.put("state", state);
        return forword(path+"/update",context);
    }

    /**
     * 初始化，所属机构赋值为000000
     * @param productDefineModel
     */
    public void initModel(ProductDefineModel productDefineModel){
        // Overwrites any department on the model with the fixed code, so handlers that call this
        // ignore the user's org.
        productDefineModel.setProd_dept("000000");
    }


}
