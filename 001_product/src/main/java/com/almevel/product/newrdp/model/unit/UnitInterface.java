/*
 * Declares three render passes for template units: plain, with query and user, and filling a
 * result map from loaded data.
 */
package com.almevel.product.newrdp.model.unit;

import com.almevel.common.login.ActiveUser;

import java.util.List;
import java.util.Map;

/**
 * @Description: 布局子集
 */
public interface UnitInterface {
    UnitModel render();
    UnitModel render(Map<String, Object> query, ActiveUser user);
    void render(List<Map<String, Object>> data, Map<String, Object> result, String pk, Map<String, Object> params);
}
