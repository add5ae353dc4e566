/*
 * Keeps transactions and their version numbers in the Spring cache named "trade", keyed by trade
 * code. Version keys carry a "version_" prefix, so trade code T1 uses the keys T1 and version_T1.
 * The read methods' bodies run only on a cache miss and return null, so the cache itself is the
 * store. The store methods put their argument and the remove methods evict it. The annotations
 * take effect only for calls made through the Spring proxy.
 */
package com.almevel.product.commEng.service;

import com.almevel.product.commEng.model.Transaction;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
@CacheConfig(cacheNames = "trade")
public class TradeCacheService {

    @Cacheable(key = "#tradeCode")
    public Transaction readTransaction(String tradeCode) {
        return null;
    }

    @CachePut(key = "#tradeCode")
    public Transaction storeTransaction(String tradeCode, Transaction transaction) {
        return transaction;
    }

    @CacheEvict(key = "#tradeCode")
    public void removeTransaction(String tradeCode) {
    }

    @Cacheable(key = "'version_' + #tradeCode")
    public Integer readTradeVersion(String tradeCode) {
        return null;
    }

    @CachePut(key = "'version_' + #tradeCode")
    public Integer storeTradeVersion(String tradeCode, Integer version) {
        return version;
    }

    @CacheEvict(key = "'version_' + #tradeCode")
    public void removeTradeVersion(String tradeCode) {
    }
}
