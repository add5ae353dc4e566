/*
 * Declares MyBatis mapper operations for communication configuration: the communication record,
 * its model/channel settings and its header-data parameters. It also covers a few trade base-info
 * reads and writes. Each method is bound by MyBatis to a statement of the same name. Copy methods
 * take a source code/version and a target code/version, so one configuration can be cloned under a
 * new code or version. The getDataChkcode pair returns the same dictionary type through two
 * variants, one suffixed Mysql.
 */
package com.almevel.product.commEng.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.model.RtCommHeadDataConfModel;
import com.almevel.product.commEng.model.RtCommModelConfModel;
import com.almevel.product.commEng.model.RtTradeBaseConfModel;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CommInfoMapper<T> extends BaseMapper<T> {

	List<RtCommConfModel> selectCommAllInfoqueryPage(RtCommConfModel rtCommConfModel);

	void insertCommInfo(RtCommConfModel rtCommConf);

	/**
	 * 删除通讯信息
	 * @param rtCommConfModel
	 * @return
	 */
	int deleteCommInfo(RtCommConfModel rtCommConfModel);

	/**
	 * 根据交易码查询交易基本信息
	 * @param prodcode 交易码
	 * @return
	 */
	RtTradeBaseConfModel selectTradeBaseConf(String prodcode);

	/**
	 * 保存交易基本信息
	 * @param rtTradeBaseConf
	 */
	int saveTradeBaseConf(RtTradeBaseConfModel rtTradeBaseConf);

	/**
	 * 查询通讯配置
	 * @param rtCommConf
	 * @return
	 */
	RtCommConfModel selectCommConf(RtCommConfModel rtCommConf);

	/**
	 * 查询通讯模板配置
	 * @param rtCommModelConf 通讯参数
	 * @return
	 */
	RtCommModelConfModel selectCommModelConf(RtCommModelConfModel rtCommModelConf);

	/**查询接收或者发送报文体参数信息
	 * @param rtCommHeadDataConf
	 * @return java.util.List<com.almevel.product.commEng.model.RtCommHeadDataConfModel>
	 */
	List<RtCommHeadDataConfModel> selectHeadDataConf(RtCommHeadDataConfModel rtCommHeadDataConf);

	int updateCommConf(RtCommConfModel rtCommConf);

	int deleteCommConf(RtCommModelConfModel rtCommModelConf);

	int insertCommConf(RtCommModelConfModel rtCommModelConf);

	int deleteHeadDataConf(RtCommConfModel rtCommConf);

	List<RtCommConfModel> queryComm();

	void copyCommConf(@Param("code") String code, @Param("version") int version,
					  @Param("targetcode") String targetcode, @Param("targetversion") int targetversion);

	void copyCommModelConf(@Param("code") String code, @Param("version") int version,
						   @Param("targetcode") String targetcode, @Param("targetversion") int targetversion);

	void copyHeadDataConf(@Param("code") String code, @Param("version") int version,
						  @Param("targetcode") String targetcode,@Param("targetversion") int targetversion);

	/**
	 * Takes the whole list in one call instead of inserting row by row.
	 */
	void insertHeadDataConfBatch(List<RtCommHeadDataConfModel> rtCommHeadDataConfList);
	RtCommConfModel queryCommType(String comm_code);
	/**
	 * Returns an int count rather than a boolean, so callers must interpret zero versus non-zero
	 * themselves.
	 */
	int isNotExistPort(RtCommConfModel rtCommConf);
	 /**
	  * This and getDataChkcodeMysql share the same signature and return type and differ only by
	  * the Mysql suffix, so the caller must choose one.
	  */
	 List<DictContent> getDataChkcode(@Param("condition") String condition);
	 List<DictContent> getDataChkcodeMysql(@Param("condition") String condition);
}
