/*
 * Finds stored rule graphs whose model text still contains "../../../" paths and rewrites them.
 * queryMaxVersionFlowList loads rows through the query for the active database, keeps the matching
 * ones and fills in a product name. blobUprgade reuses that list and saves each rewritten row
 * through updModelinfo. Errors are rethrown as ServiceException.
 */
package com.almevel.product.rfEngine.rfUpgrade.service;

import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;
import com.almevel.product.rfEngine.rfUpgrade.mapper.RfUpgradeMapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RfUpgradeService<T> extends BaseService<T> {

	@Autowired
	private RfUpgradeMapper<T> rfUpgradeMapper;

	/**查询规则图可以升级的规则图列表**/
	public List<RfSystemDefine> queryMaxVersionFlowList(RfSystemDefine bbfm) {
		List<RfSystemDefine> rsList = new ArrayList<>();
		String modelinfo = null;
		try {
			List<RfSystemDefine> list = null;
			if(SystemUtil.isUsingMySQL())
				list = rfUpgradeMapper.queryListMySQL(bbfm);
			else
				list = rfUpgradeMapper.queryList(bbfm);
			for(RfSystemDefine bbfmodel : list){
				// Rows with no model bytes, or whose decoded text lacks "../../../", have nothing
				// to upgrade and are skipped.
				if(bbfmodel.getModelinfo() == null)
					continue;
				modelinfo = new String(bbfmodel.getModelinfo(), "UTF-8");
				if(StringUtils.isEmpty(modelinfo) || !modelinfo.contains("../../../"))
					continue;
				// An "RT-01" code gets the label "交易配置：RT-01", and other codes get their base info
				// from ProductUtil. A null product code throws here.
				if(bbfmodel.getProd_code().startsWith("RT-"))
					bbfmodel.setProd_name("交易配置："+bbfmodel.getProd_code());
				else
					ProductUtil.fillProdBaseInfo(bbfmodel);
				rsList.add(bbfmodel);
			}
			return rsList;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException("规则图转String异常！", e);
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServiceException("分组查询最大版本流程异常！", e);
		} 
	}
	/**规则图升级**/
	public void blobUprgade(RfSystemDefine bbfm) {
		String modelinfo = null;
		try {
			// Each row returned here already has non-null model bytes containing "../../../".
			List<RfSystemDefine> bsmBusinessFlowList = queryMaxVersionFlowList(bbfm);
			for(int i=0; i<bsmBusinessFlowList.size(); i++){
				bbfm = bsmBusinessFlowList.get(i);
				// For example, "../../../views/product/rfEngine/graph/a.js" becomes
				// "/rfEngine/graph/a.js". A row without this path is saved with its text
				// unchanged.
				modelinfo = replacemodelinfo(new String(bbfm.getModelinfo(), "UTF-8"));
				bbfm.setModelinfo(modelinfo.getBytes("UTF-8"));
				rfUpgradeMapper.updModelinfo(bbfm);
			}
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException("字符类型转换异常！", e);
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServiceException("分组查询最大版本流程异常！", e);
		} 
	}
	/**替换规则图内容**/
	private String replacemodelinfo(String modelinfo){
		modelinfo = modelinfo.replaceAll("../../../views/product/rfEngine/graph", "/rfEngine/graph");
		return modelinfo;
	}
	@Override
	public BaseMapper<T> getMapper() {
		return null;
	}

}
