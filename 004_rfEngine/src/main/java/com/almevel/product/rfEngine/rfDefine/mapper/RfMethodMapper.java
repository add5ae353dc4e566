/*
 * MyBatis mapper for RfMethod records: one record by id, all records, the ids as string maps, and
 * index detail and index list queries that return raw column maps.
 */
package com.almevel.product.rfEngine.rfDefine.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.rfEngine.rfDefine.model.RfMethod;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface RfMethodMapper extends BaseMapper<RfMethod>{

	public RfMethod selectRfMethodById(@Param("methodId") String methodId);
	public List<Map<String,String>> selectRfMethodId();
	public List<Map<String,Object>> selectIndexDetail(@Param("id") String id);
	/**
	 * The indexLevel argument is bound to the SQL under the name nounid.
	 */
	public List<Map<String,Object>> selectIndexlist(@Param("nounid") String indexLevel);
	public List<RfMethod> selectRfMethod();
}
