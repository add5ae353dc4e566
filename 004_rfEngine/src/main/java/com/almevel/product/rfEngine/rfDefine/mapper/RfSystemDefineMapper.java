/*
 * MyBatis mapper for rule definitions held as RfSystemDefine records. It inserts, updates,
 * deletes, copies and queries them by code and version, and reads and writes their stored model
 * info. It also loads dictionary lists for index levels and method types, and maintains the
 * rule-to-node relation rows.
 */
package com.almevel.product.rfEngine.rfDefine.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;
import com.almevel.product.rfEngine.rfDefine.model.RfRuleNodeRelaModel;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface RfSystemDefineMapper<T> extends BaseMapper<T>{
	public int insertRfSystemdefine(RfSystemDefine rf);
	public String selectRfSystemdefine(RfSystemDefine rf);
	public int updateRfSystemdefine(RfSystemDefine rf);
	public List<RfSystemDefine> selRfSystemDefine(RfSystemDefine rf);
	public int selRealtimeRfSystemDefine(RfSystemDefine rf);//判断是否是实时规则
	public RfSystemDefine selectModelInfo(@Param("systemcode") String rf,@Param("version") int version);
	public int updateModelInfo(Map<String,Object> rf);
	public int delRfSystemDefine(RfSystemDefine rf);
	/**
	 * Copies the definition at systemCode and version to targetCode and targetVersion; these bind
	 * names are camel-case, while copyRuleNodeRela uses lower-case ones.
	 */
	public int copyRfSystemDefine(@Param("systemCode") String systemCode,@Param("version") Integer version,@Param("targetCode") String targetCode,@Param("targetVersion") Integer targetVersion);
	
	public int insertRfDefine(RfSystemDefine rf);
	public List<DictContent> selectIndexLevel();
	public List<DictContent> selectIndexLevelByParentId(@Param("parentId") String parentId);
	public List<DictContent> selectMethodType();

	/**
	 * Removes the relation rows of one rule version, so with insertRuleNodeRela a version's
	 * relations can be rewritten as a whole.
	 */
	public int deleteRuleNodeRela(@Param("systemcode") String systemcode,@Param("version") int version);
	public int insertRuleNodeRela(@Param("list") List<Map<String,Object>> list);
	public int copyRuleNodeRela(@Param("systemcode") String systemcode,@Param("version") Integer version,@Param("targetcode") String targetcode,@Param("targetversion") Integer targetversion);

	public List<RfRuleNodeRelaModel> queryRuleNodeRelaqueryPage(RfRuleNodeRelaModel rule);
	public int selRfSystemDefineCount(RfSystemDefine rf);
}
