/*
 * Template service that wraps the injected mapper. It checks whether a model's tcode is already in
 * use, saves a model by choosing insert or update from its edit type and then the statement set
 * from the database type, and deletes a list of models one tcode at a time. No state is kept
 * besides the mapper.
 */
package com.almevel.product.rdp.templatemanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.common.base.BaseService;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.rdp.model.RdpTemplateInfoModel;
import com.almevel.product.rdp.templatemanage.mapper.RdpTemplateInfoMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemplateManageService extends BaseService<RdpTemplateInfoModel>{
	
	@Autowired
	private RdpTemplateInfoMapper<RdpTemplateInfoModel> mapper;

	@Override
	public RdpTemplateInfoMapper<RdpTemplateInfoModel> getMapper() {
		return mapper;
	}
	
	/**
	 * 判断是否已存在
	 * @param model
	 * @return
	 */
	public Boolean isNotExist(RdpTemplateInfoModel model){
		// Returns true only when the mapper counts zero rows for the tcode; any positive count
		// means it already exists.
		boolean b = true;
		int count = mapper.getTemplateCountByFcode(model.getTcode());
		if(count>0){
			b = false;
		}
		return b;
	}
	
	public List<RdpTemplateInfoModel> queryOneMySQL (RdpTemplateInfoModel model){
		return mapper.queryOneMySQL(model);
	};

	
	public void insertTemplate(RdpTemplateInfoModel model){
		// Only the exact value "create" takes the insert path; any other edit type, including
		// null, is treated as an update.
		if("create".equals(model.fetchSundataEditType())){
			// The creation date is set only on the insert path, from the work date AdminUtil
			// reports.
			model.setCreatdate(AdminUtil.queryWorkDateStr());
			// The MySQL statements are used only when SystemUtil reports exactly "mysql"; every
			// other database type goes through the inherited insert or update.
			if("mysql".equals(SystemUtil.getDbType())){
				mapper.insertMySQL(model);
			}else{
				mapper.insert(model);
			}
		}else{
			if("mysql".equals(SystemUtil.getDbType())){
				mapper.updateMySQL(model);
			}else{
				mapper.update(model);
			}
		}
	}
	
	public void deleteTemplate(List<RdpTemplateInfoModel> models){
		// One delete call per model, by its tcode; an empty list makes no calls.
		for(int i=0;i<models.size();i++){
			mapper.deleteTemplate(models.get(i).getTcode());
		}
	}
	

}
