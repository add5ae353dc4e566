/*
 * Declares one paged query over product definitions, taking and returning ProductDefineModel, on
 * top of the operations BaseMapper supplies.
 */
package com.almevel.product.prodBase.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.prodBase.model.ProductDefineModel;

import java.util.List;

/**
 * 开发环境产品配置 mapper.xml文件要和接口中定义的业务方法保持一致
 * 
 * 
*/
public interface DevProductMapper<T> extends BaseMapper<T> {
	public List<ProductDefineModel> selProductDefinequeryPage(ProductDefineModel test);
	
}
