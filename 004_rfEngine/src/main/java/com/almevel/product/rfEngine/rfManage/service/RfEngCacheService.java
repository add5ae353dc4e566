/*
 * Reads, stores and evicts objects by key in the cache rfEng, resolved by the rfEngCacheResolver
 * bean, purely through Spring cache annotations. readCache's body runs only on a miss and returns
 * null. storeCache writes its argument and returns it.
 */
package com.almevel.product.rfEngine.rfManage.service;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
@CacheConfig(cacheNames = "rfEng", cacheResolver = "rfEngCacheResolver")
public class RfEngCacheService {

    @Cacheable(key = "#key")
    public Object readCache(String key) {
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
