/*
 * Extends ProductService for development use: the list query goes through its own mapper and is
 * narrowed by the operator, not by data scope. Entry points pick the version to open, creating a
 * modifying version first when needed, and build a page address from the prod_url setting of the
 * type.
 */
package com.almevel.product.prodBase.service;

import com.almevel.common.base.TableData;
import com.almevel.product.prodBase.mapper.DevProductMapper;
import com.almevel.product.prodBase.model.ProductDefineModel;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 开发环境产品配置：版本管理同 ProductService，列表由开发人员账号查询，并给出编辑和查看页面的地址。
 */
@Service("devProductService")
public class DevProductService extends ProductService {

	/**
	 * Used only by the list query; every other operation goes through the inherited productMapper.
	 */
	@Autowired
	private DevProductMapper<ProductDefineModel> devProductMapper;

	@Override
	public TableData<ProductDefineModel> queryProductDefine(ProductDefineModel model, Map<String, String> params) {
		// The operator from params is passed in rec_modifyid, and the inherited data-scope
		// flattening is not applied here.
		model.setRec_modifyid(params.get("operator"));
		List<ProductDefineModel> list = devProductMapper.selProductDefinequeryPage(model);
		return buildPageResult(model, list);
	}

	/** 进入编辑页面：查看方式为修改且无修改中版本时先生成新版本；返回该类型编辑页面的地址 */
	public String intoFrameDeal(String devaccount, ProductDefineModel model, String state) {
		// A new version is made only when the page opens for modifying, the product exists and it
		// has no modifying or verifying version; otherwise the existing draft is opened.
		if (MODIFYING.equals(state) && queryProdIsExist(model) > 0 && isModify(model)) {
			model.setRec_modifyid(devaccount);
			insertmodifyprod(model);
		}
		// Replaces whatever version insertmodifyprod left on the model with the one queryVersion
		// resolves for this state.
		model.setProd_version(queryVersion(model.getProd_type(), model.getProd_code(), state));
		return pageUrl(model, "edit");
	}

	/** 查看页面的地址 */
	public String getLookupUrl(String account, ProductDefineModel model, String state) {
		model.setProd_version(queryVersion(model.getProd_type(), model.getProd_code(), state));
		return pageUrl(model, "lookup");
	}

	private String pageUrl(ProductDefineModel model, String urlType) {
		String url = getProdurl(model.getProd_type(), urlType);
		// Returns null when no address is configured for this type and page.
		if (url == null) {
			return null;
		}
		// For example "/edit.html" gives "/edit.html?prod_code=A1&prod_version=3", and "/p?x=1"
		// gets the parameters after "&".
		return url + (url.contains("?") ? "&" : "?") + "prod_code=" + model.getProd_code() + "&prod_version=" + model.getProd_version();
	}
}
