/*
 * Declares read-only MyBatis queries that gather trade and communication configuration for
 * analysis. Every method returns a list of configuration models and none writes data. Most queries
 * come in pairs or triples that differ only by a dialect suffix: Oracle and Db2 variants take a
 * list of ProductDefineModel to filter by, while the check-rule and deal-rule queries offer a
 * plain and a Mysql variant with no arguments. The caller must pick the variant that matches its
 * database.
 */
package com.almevel.product.commEng.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.commEng.model.RtCheckRuleConfModel;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.model.RtCommHeadDataConfModel;
import com.almevel.product.commEng.model.RtCommModelConfModel;
import com.almevel.product.commEng.model.RtDealRuleConfModel;
import com.almevel.product.commEng.model.RtTradeBaseConfModel;
import com.almevel.product.commEng.model.RtTradeDataConfModel;
import com.almevel.product.prodBase.model.ProductDefineModel;

import java.util.List;

/**
 * The generic parameter T is forwarded to BaseMapper. None of the methods declared here use it,
 * since each names its own model type.
 */
public interface PublicCommMapper<T> extends BaseMapper<T> {
    // 查询交易报文体配置分析
    List<RtTradeDataConfModel>  selectTradeDataConfAnaly();
    // 查询交易基本表配置分析
    List<RtTradeBaseConfModel>  selectTradeBaseConfAnaly();

    // 查询通讯通道配置分析
    List<RtCommModelConfModel>  selectCommConfAnalyOracle(List<ProductDefineModel> list);
    // 查询通讯报文体配置分析
    List<RtCommHeadDataConfModel>  selectHeadDataConfAnalyOracle(List<ProductDefineModel> list);
    // 查询通讯码列表
    List<RtCommConfModel>  selectCommCodeListOracle(List<ProductDefineModel> list);

    // 查询通讯通道配置分析
    List<RtCommModelConfModel>  selectCommConfAnalyDb2(List<ProductDefineModel> list);
    // 查询通讯报文体配置分析
    List<RtCommHeadDataConfModel>  selectHeadDataConfAnalyDb2(List<ProductDefineModel> list);
    // 查询通讯码列表
    List<RtCommConfModel>  selectCommCodeListDb2(List<ProductDefineModel> list);

    // 查询交易报文体配置分析
    List<RtTradeDataConfModel>  selectTradeDataConfAnalyOracle(List<ProductDefineModel> list);
    // 查询交易基本表配置分析
    List<RtTradeBaseConfModel>  selectTradeBaseConfAnalyOracle(List<ProductDefineModel> list);

    // 查询交易报文体配置分析
    List<RtTradeDataConfModel>  selectTradeDataConfAnalyDb2(List<ProductDefineModel> list);
    // 查询交易基本表配置分析
    List<RtTradeBaseConfModel>  selectTradeBaseConfAnalyDb2(List<ProductDefineModel> list);
    //查询单据检查配置分析
    List<RtCheckRuleConfModel> selectCheckRuleConf();
    //查询单据检查配置分析
    List<RtCheckRuleConfModel> selectCheckRuleConfMysql();
    //查询交易码处理配置分析
    List<RtDealRuleConfModel> selectDealRuleConf();
    //查询交易码处理配置分析
    List<RtDealRuleConfModel> selectDealRuleConfMysql();
}
