/*
 * Loads every check rule and deal rule from the database through PublicCommMapper. It stores each
 * one in the cache through PublicCheckCacheService, keyed by check rule code or deal method code.
 */
package com.almevel.product.commEng.service;

import com.almevel.common.util.SystemUtil;
import com.almevel.product.commEng.mapper.PublicCommMapper;
import com.almevel.product.commEng.model.RtCheckRuleConfModel;
import com.almevel.product.commEng.model.RtCommModelConfModel;
import com.almevel.product.commEng.model.RtDealRuleConfModel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 检核规则初始化
 */
@Service
public class PublicCheckInitService {

	@Autowired
	private PublicCommMapper<RtCommModelConfModel> publicCommMapper;

	@Autowired
	private PublicCheckCacheService publicCheckCacheService;

	public PublicCommMapper<RtCommModelConfModel> getMapper() {
		return publicCommMapper;
	}
	
	public void initCheckRule(){
		//处理检核信息开始！
				List<RtCheckRuleConfModel> checkRuleList = new ArrayList<RtCheckRuleConfModel>();
				List<RtDealRuleConfModel> dealRuleList = new ArrayList<RtDealRuleConfModel>();
				//获取所有检核规则
				if (SystemUtil.isUsingMySQL()) {
					checkRuleList = getMapper().selectCheckRuleConfMysql();
					//获取所有处理方式规则
					dealRuleList = getMapper().selectDealRuleConfMysql();
				} else {
					checkRuleList = getMapper().selectCheckRuleConf();
					//获取所有处理方式规则
					dealRuleList = getMapper().selectDealRuleConf();
				}
				
				//当前检核规则存入缓存中
				for(int i=0;i<checkRuleList.size();i++){
					// Storing only adds or replaces entries, so a duplicate code keeps the later
					// row. Codes already cached but absent from the tables stay cached.
					publicCheckCacheService.storeRtCheckRuleConf(checkRuleList.get(i).getCheckRuleCode(), checkRuleList.get(i));
				}
						
				//当前处理方式规则存入缓存中
				for(int i=0;i<dealRuleList.size();i++){
					publicCheckCacheService.storeRtDealRuleConf(dealRuleList.get(i).getDealMethCode(), dealRuleList.get(i));
				}
				//处理检核信息结束！
	}
}
