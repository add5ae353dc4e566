/*
 * Gives Spring cache access to two kinds of rules in the "commCheck" cache. Check rules sit under
 * "check_" plus the code and deal rules under "deal_" plus the code, each with read, store and
 * remove. The method bodies do no work of their own; the annotations read, write or evict the
 * entry, so calls take effect only when made through the Spring proxy.
 */
package com.almevel.product.commEng.service;

import com.almevel.product.commEng.model.RtCheckRuleConfModel;
import com.almevel.product.commEng.model.RtDealRuleConfModel;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * 通讯公用检核规则缓存
 */
@Service
@CacheConfig(cacheNames = { "commCheck" })
public class PublicCheckCacheService {

	/**
	 * 读取检核信息
	 * 
	 * @param CheckCode
	 */
	@Cacheable(key = "'check_'+ #CheckCode")
	public RtCheckRuleConfModel readRtCheckRuleConf(String CheckCode) {
		// On a cache miss the body runs and returns null, so a code that was never stored reads as
		// null.
		return null;
	}

	/**
	 * 缓存公用检核信息
	 * 
	 * @param CheckCode
	 * @param checkRuleModel
	 */
	@CachePut(key = "'check_'+#CheckCode")
	public RtCheckRuleConfModel storeRtCheckRuleConf(String CheckCode, RtCheckRuleConfModel checkRuleModel) {

		return checkRuleModel;
	}
	

	/**
	 * 删除检核缓存
	 * 
	 * @param CheckCode
	 */
	@CacheEvict(key = "'check_'+#CheckCode")
	public void removeRtCheckRuleConf(String CheckCode) {

	}

	
	
	
	/**
	 * 读取处理方式信息
	 * 
	 * @param dealCode
	 */
	@Cacheable(key = "'deal_'+#dealCode")
	public RtDealRuleConfModel readRtDealRuleConf(String dealCode) {
		return null;
	}

	/**
	 * 缓存处理方式信息
	 * 
	 * @param dealCode
	 * @param dealRuleConfModel
	 */
	@CachePut(key = "'deal_'+#dealCode")
	public RtDealRuleConfModel storeRtDealRuleConf(String dealCode, RtDealRuleConfModel dealRuleConfModel) {

		return dealRuleConfModel;
	}

	/**
	 * 删除处理方式缓存
	 * 
	 * @param dealCode
	 */
	@CacheEvict(key = "'deal_'+#dealCode")
	public void removeRtDealRuleConfModel(String dealCode) {

	}

}
