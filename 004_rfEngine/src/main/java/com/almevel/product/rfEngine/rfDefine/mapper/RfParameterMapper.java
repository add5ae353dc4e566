/*
 * Generic MyBatis mapper that adds one query, loading the RfParameter entries of the rule
 * described by the given RfSystemDefine.
 */
package com.almevel.product.rfEngine.rfDefine.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;

import java.util.List;

public interface RfParameterMapper<T> extends BaseMapper<T>  {
	public List<RfParameter> selectRfParameter(RfSystemDefine rf);
}
