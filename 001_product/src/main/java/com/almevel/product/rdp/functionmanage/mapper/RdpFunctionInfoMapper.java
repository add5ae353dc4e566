/*
 * Declares the MyBatis data access for function definitions and their parameters, logic
 * definitions and logic relations, dictionary lists, product lookups and a performance log, on top
 * of the generic BaseMapper<T>. Several queries come as pairs with the same parameter and return
 * types, one of them named for MySQL, so the caller decides which statement runs. Loosely shaped
 * inserts and updates take plain maps, and their keys must match what the mapped statements read.
 */
package com.almevel.product.rdp.functionmanage.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.RdpFunctionParamModel;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.model.fastTemp.RdpDict;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * RdpFunctionInfo 数据处理层
 */
@Component
public interface RdpFunctionInfoMapper<T> extends BaseMapper<T>{
    /**
     * The int result is what MyBatis reports for the mapped delete, the number of rows it
     * affected.
     */
    int deleteParam(RdpFunctionParamModel param);

    void insertParam(RdpFunctionParamModel param);

    /**
     * This query has the same signature as queryparamListMySQL, so nothing in the types tells the
     * two apart and the caller picks one.
     */
    List<RdpFunctionParamModel> queryparamList(RdpFunctionInfoModel model);

    List<RdpFunctionParamModel> queryparamListMySQL(RdpFunctionInfoModel model);

    /**
     * 根据条件导出功能信息
     *
     * @param rdpFunctionInfoModel
     * @return
     */
    List<RdpFunctionInfoModel> queryExpRdpFuncitoninfo(RdpFunctionInfoModel rdpFunctionInfoModel);

    /**
     * 插入功能定义
     *
     * @param functionInfoModel
     */
    void insertFunctionInfo(RdpFunctionInfoModel functionInfoModel);

    /**
     * 根据功能详情
     *
     * @param rdpFunctionInfoModel
     * @return
     */
    RdpFunctionInfoModel queryFunctionDetail(RdpFunctionInfoModel rdpFunctionInfoModel);

    /**
     * 根据逻辑编码查询逻辑定义
     *
     * @param
     * @return
     */
    RdpLogicInfoModel selExpRdpLogicInfo(RdpLogicInfoModel rdp);

    /**
     * 根据逻辑编码查询逻辑组中逻辑关系信息
     *
     * @param
     * @return
     */
    List<Map<String, Object>> selExpRdpLogicsRelation(RdpLogicInfoModel rdp);

    /**
     * 插入逻辑定义
     *
     * @param
     */
    Integer insImpRdpLogicInfo(RdpLogicInfoModel rdplogic);

    /**
     * 导入逻辑关系
     *
     * @param logicsRelation
     */
    Integer insImpLogicRelationInfo(Map<String, String> logicsRelation);

    /**
     * 根据条件查询功能列表信息
     *
     * @param rdpFunctionInfoModel
     * @return
     */
    List<RdpFunctionInfoModel> queryFunctionInfoList(RdpFunctionInfoModel rdpFunctionInfoModel);

    /**
     * 更新功能的xmldata
     *
     * @param
     */
    Integer updateXmldata(Map<String, Object> rdp);

    /**
     * 往逻辑性能执行日志表中写入数据
     *
     * @param params
     */
    int insPerFormancelog(Map<String, Object> params);

    /**
     * The whole statement text comes in as the only argument, and the list's element type is a
     * wildcard, so callers must cast each element to whatever the statement yields.
     */
    List<?> selSqlForList(String sql);

    /**
     * This query pairs with MySQLquerySelectFunctionqueryPage, which has the same
     * ProductDefineModel argument and list result.
     */
    List<ProductDefineModel> querySelectFunctionqueryPage(ProductDefineModel productDefineModel);

    List<ProductDefineModel> MySQLquerySelectFunctionqueryPage(ProductDefineModel productDefineModel);

    List<RdpDict> dictParams(RdpFunctionInfoModel rdpFunctionInfoModel);

    /**
     * This query pairs with MySQLdictLogResult and shares its argument and RdpDict list result.
     */
    List<RdpDict> dictLogResult(RdpFunctionInfoModel rdpFunctionInfoModel);

    List<RdpDict> MySQLdictLogResult(RdpFunctionInfoModel rdpFunctionInfoModel);

    Map<String,Object> selectprodMess(@Param("prod_code") String prod_code,@Param("prod_type")String prod_type);
}
