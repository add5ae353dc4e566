/*
 * Supplies the candidate rule-graph rows, with a separate MySQL query, and saves each rewritten
 * model.
 */
package com.almevel.product.rfEngine.rfUpgrade.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;

import java.util.List;

public interface RfUpgradeMapper<T> extends BaseMapper<T> {

    void updModelinfo(RfSystemDefine bbfm);
    
    List<RfSystemDefine> queryListMySQL(RfSystemDefine bbfm);
}
