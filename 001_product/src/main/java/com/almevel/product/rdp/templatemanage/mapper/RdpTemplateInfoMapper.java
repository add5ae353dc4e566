/*
 * Declares template-record data access keyed by a tcode string: counting, deleting, and
 * MySQL-specific insert, update and query, alongside the generic operations inherited from
 * BaseMapper.
 */
package com.almevel.product.rdp.templatemanage.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.rdp.model.RdpTemplateInfoModel;

import java.util.List;

public interface RdpTemplateInfoMapper<T> extends BaseMapper<T>{
	
	int getTemplateCountByFcode(String tcode);

	int deleteTemplate(String tcode);
	
	void insertMySQL(RdpTemplateInfoModel record);
	
	int updateMySQL(RdpTemplateInfoModel record);
	
	List<RdpTemplateInfoModel> queryOneMySQL(RdpTemplateInfoModel record);
}
