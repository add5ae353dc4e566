/*
 * Rule-definition source for batch parsing that looks definitions up only in a map supplied in
 * memory. getRfDefine ignores state and version, and it returns null when no map has been set or
 * the code is absent.
 */
package com.almevel.product.rfEngine.rfAnalyse.util;

import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;

import java.util.Map;

/**
 * Flink批量解析
 */
public class BatchRfAnalNodes extends BaseRfAnalNodes {

    private Map<String, RfSystemDefine> rfSystemDefineMap;

    @Override
    public RfSystemDefine getRfDefine(String systemcode, String state, Integer version) {
        if (rfSystemDefineMap == null) {
            return null;
        } else {
            return rfSystemDefineMap.get(systemcode);
        }
    }

    public Map<String, RfSystemDefine> getRfSystemDefineMap() {
        return rfSystemDefineMap;
    }

    public void setRfSystemDefineMap(Map<String, RfSystemDefine> rfSystemDefineMap) {
        this.rfSystemDefineMap = rfSystemDefineMap;
    }

}
