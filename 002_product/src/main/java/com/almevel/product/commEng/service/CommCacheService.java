/*
 * Spring cache facade over the "comm" cache, keyed by communication code and, with a "port_"
 * prefix, by port. Read methods run their null-returning body only on a miss. Put methods store
 * their return value, and evict methods drop the entry.
 */
package com.almevel.product.commEng.service;

import com.almevel.product.commEng.model.Communication;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
@CacheConfig(cacheNames = "comm")
public class CommCacheService {

	@Cacheable(key = "#commCode")
	public Communication readCommunication(String commCode) {
		// Reached only on a cache miss, so callers get null unless the code was stored earlier.
		return null;
	}

	@CachePut(key = "#commCode")
	public Communication storeCommunication(String commCode, Communication comm) {
		return comm;
	}

	@CacheEvict(key = "#commCode")
	public void removeCommunication(String commCode) {
	}

	@Cacheable(key = "'port_'+ #port")
	public String readCommCodeByPort(String port) {
		return null;
	}

	@CachePut(key = "'port_'+ #port")
	public String storeCommCodeByPort(String port, String commCode) {
		return commCode;
	}

	@CacheEvict(key = "'port_'+ #port")
	public void removeCommCodeByPort(String port) {
	}

}
