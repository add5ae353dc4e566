/*
 * Uses Spring cache "rdpEngRule", keyed by the caller's string. Through the Spring proxy,
 * readCache returns the cached value and on a miss runs its body, giving null. storeCache puts and
 * returns the object, and removeCache evicts the key.
 */
package com.almevel.product.rdp.logicmanage.service;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/** 
 * 规则缓存服务
 */
@Service
@CacheConfig(cacheNames="rdpEngRule")
public class RdpRuleCacheService {	
	@Cacheable(key="#key")
    public Object readCache(String key) {
		return null;
	}
	
	@CachePut(key = "#key")
	public Object storeCache(String key,Object cacheData) {
		return cacheData;
	}
	
	@CacheEvict(key = "#key")
	public void removeCache(String key) {
	}
}
