/*
 * Declares one method that turns a transaction-data map into an encryption string.
 */
package com.almevel.product.commEng.service;

import java.util.Map;

public interface EsbEncryInterface {
    // 根据交易数据获取加密信息
    public String getEncry(Map<String, Object> newmap);

}
