/*
 * Static helpers that pass product-definition work to a single productService bean and trigger
 * cache refreshes either in this process or across a cluster. The insert and update helpers stamp
 * the active user's org code and accounts onto the model before they delegate, so the caller does
 * not set those fields. The two history queries differ only in the pre-quoted state list they
 * pass.
 */
package com.almevel.product.prodBase.util;

import com.almevel.common.base.ActiveUserService;
import com.almevel.common.util.RefreshCacheByHttpUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.model.ProductParamModel;
import com.almevel.product.prodBase.service.IIndividualProdService;
import com.almevel.product.prodBase.service.ProductService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品公共方法
 */
public class ProductUtil {
	

    /**
     * Resolved once when the class is first loaded, so the bean must already be registered with
     * ServiceAssistant by then; every delegating method below shares this one instance.
     */
    private static ProductService productService = (ProductService)ServiceAssistant.getServiceBean("productService");
	
	public static void refreshCache(String serviceName,String code,Integer version,String patternModel){
		// Only the exact mode "cluster" sends the HTTP notification; null or any other mode
		// refreshes locally through the bean named by serviceName, which must implement
		// IIndividualProdService or the cast fails.
		if(patternModel != null && patternModel.equals("cluster")){
			Map<String,String> param=new HashMap<String,String>();
			param.put("serviceName", serviceName);
			param.put("code", code);
			// String concatenation turns a null version into the text "null" rather than throwing.
			param.put("version", ""+version);
			
			RefreshCacheByHttpUtil.refreshCacheNotify("product/prodBase/refacecache", param);
		}else{
			IIndividualProdService pi = (IIndividualProdService) ServiceAssistant.getServiceBean(serviceName);
			// Passing the Integer version to the int parameter unboxes it, so a null version
			// throws a NullPointerException on this local path.
			pi.refreshCache(code,version);
		}
	}

    public static void fillProdBaseInfo(ProductDefineModel productDefineModel) {
        productService.fillProdBaseInfo(productDefineModel);
    }

    public static int queryVersion(String prod_type, String prod_code, String prod_state) {
        return productService.queryVersion(prod_type, prod_code, prod_state);
    }

    public static void updateProductDefine(ProductDefineModel productDefine){
        String devaccount =ActiveUserService.readActiveUser().getDevaccount();
        // A null or blank dev account leaves rec_modifyid as the caller set it.
        if(devaccount != null && !"".equals(devaccount.trim())) productDefine.setRec_modifyid(devaccount);
        productService.updateProductDefine(productDefine);
    }

    public static void insertProductDefine(ProductDefineModel productDefine){
        // Department and data-scope account come from the active user. A non-blank dev account
        // then overrides the data-scope account and also becomes rec_modifyid.
        productDefine.setProd_dept(ActiveUserService.readActiveUser().getCurOrgCode());
        productDefine.setDataScopeAccount(ActiveUserService.readActiveUser().getAccount());
        String devaccount = ActiveUserService.readActiveUser().getDevaccount();
        if(devaccount != null && !"".equals(devaccount.trim())) {
            productDefine.setRec_modifyid(devaccount);
            productDefine.setDataScopeAccount(devaccount);
        }
        productService.insertProductDefine(productDefine);
    }

    @Deprecated
    public static void insertProdParamBatch(List<? extends ProductParamModel> paramList) {
        productService.insertProdParamByBatch(paramList);
    }

    @Deprecated
    public static int deleteProdparam(String prod_type, String prod_code,
                                      Integer prod_version) {
        return productService.deleteProdparam(prod_type, prod_code, prod_version);
    }

    /**
     * 查询历史及发布版本数据
     * @param prod_type
     * @return
     */
    public static List<ProductDefineModel> queryReleaseAndHistoryProd(String prod_type){
        // The state is a pre-quoted, comma-separated pair ('latest' and 'history') rather than a
        // single value, and it is handed to the query in that form.
        String prod_state = "'latest','history'";
        return productService.queryProductHistory(prod_type, prod_state);
    }

    /**
     * 查询发布版本数据
     * @param prod_type
     * @return
     */
    public static List<ProductDefineModel> queryReleaseProd(String prod_type){
        // Same query as queryReleaseAndHistoryProd, narrowed to the single quoted state 'latest'.
        String prod_state = "'latest'";
        return productService.queryProductHistory(prod_type, prod_state);
    }

    public static void updateForFlowEngine(String oper_attr,ProductDefineModel productDefine){
        productService.updateForFlowEngine( oper_attr, productDefine);
    }

    public static void saveProdRelation(ProductDefineModel productDefine,List<ProductDefineModel> modelList){
        productService.saveProdrelation(productDefine, modelList);
    }
}
