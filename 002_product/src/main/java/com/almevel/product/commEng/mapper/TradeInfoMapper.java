/*
 * Declares MyBatis operations on trade configuration: the trade base record and its body (data)
 * parameter rows. It supports paged and single lookups, existence counts, save, update and delete,
 * batch insert, and copying between code/version pairs. selectTradeBaseConfSi has a Mysql twin,
 * and one extra query reads an import type configuration by type.
 */
package com.almevel.product.commEng.mapper;

import com.almevel.admin.excelmanage.model.ImpmTypeConfigModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.product.commEng.model.RtTradeBaseConfModel;
import com.almevel.product.commEng.model.RtTradeDataConfModel;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface TradeInfoMapper<T> extends BaseMapper<T> {

    /**
     * The record passed in serves as the filter object for the paged query.
     */
    List<RtTradeBaseConfModel> selectTradeBaseConfPgqueryPage(RtTradeBaseConfModel rtTradeBaseConf);

    List<RtTradeDataConfModel> selectTradeDataConf(RtTradeDataConfModel rtTradeDataConf);

    // 查询交易基本信息
    RtTradeBaseConfModel selectTradeBaseConfSi(RtTradeBaseConfModel record);
    // 查询交易基本信息（MySQL）
    RtTradeBaseConfModel selectTradeBaseConfSiMysql(RtTradeBaseConfModel record);

    // 查询交易配置里面是否已经存在该交易码
    int selectTradeInfoCode(String prod_code);

    // 保存交易码基本信息
    void saveTradeBaseConf(RtTradeBaseConfModel rtTradeBaseConf);

    // 修改交易码基本信息
    int updateTradeBaseConf(RtTradeBaseConfModel rtTradeBaseConf);

    /**
     * Deletes body rows and base rows through separate calls that both take the base model. A
     * caller replacing a trade must invoke each one it needs.
     */
    int deleteTradeDataConf(RtTradeBaseConfModel rtTradeBaseConf);

    int deleteTradeBaseConf(RtTradeBaseConfModel rtTradeBaseConf);

    // 批量插入交易配置报文体参数
    void insertTradeDataConfBatch(List<RtTradeDataConfModel> rtTradeDataConfList);

    /**
     * Copies by source code/version into target code/version. The primitive int versions cannot be
     * null.
     */
    void copyTradeBaseConf(@Param("code") String code, @Param("version") int version,
                           @Param("targetcode")String targetcode,@Param("targetversion")int targetversion);

    void copyTradeDataConf(@Param("code") String code, @Param("version") int version,
                           @Param("targetcode") String targetcode,@Param("targetversion")int targetversion);
    /**
     * Returns the same body configuration as selectTradeDataConf, but as column-keyed maps instead
     * of models.
     */
    List<Map<String, Object>> selectMapTradeDataConf(RtTradeDataConfModel rtTradeDataConf);
    /**
     * 根据类型查询配置
     */
    ImpmTypeConfigModel qureyImpmConfigModel(@Param("mType") String mType);
}
