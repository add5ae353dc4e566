/*
 * Wraps the Spring cache named "rdpEngFun" behind read, store and evict methods keyed by a string.
 * The annotations only act when calls go through the Spring proxy.
 */
package com.almevel.product.rdp.functionmanage.service;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * RDP功能的缓存管理类
 */
@Service
@CacheConfig(cacheNames = "rdpEngFun")
public class RdpFunCacheService {

    @Cacheable(key = "#key")
    public Object readCache(String key) {
        // The method body runs only on a cache miss, so a missing key yields null.
        return null;
    }

    @CachePut(key = "#key")
    public Object storeCache(String key, Object cacheData) {
        return cacheData;
    }

    @CacheEvict(key = "#key")
    public void removeCache(String key) {
    }
}
