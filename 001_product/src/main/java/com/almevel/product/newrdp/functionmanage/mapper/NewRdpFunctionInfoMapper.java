package com.almevel.product.newrdp.functionmanage.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.newrdp.model.NewRdpFunctionInfoModel;
import com.almevel.product.newrdp.model.common.SelectItemModel;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.rdp.model.RdpFunctionParamModel;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.model.fastTemp.RdpDict;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 用于管理产品xml字段信息
 * @param <T>
 */
@Component
public interface NewRdpFunctionInfoMapper<T> extends BaseMapper<T> {

    /**
     * 删除参数
     * @param model
     * @return
     */
    public int deleteParam(RdpFunctionParamModel model);
    /**
     * 保存参数定义
     * @param model
     */
    public void insertParam(RdpFunctionParamModel model);

    /**
     * 根据参数查询
     * @param rdpFunctionInfo
     * @return
     */
    public List<RdpFunctionParamModel> queryparamList(NewRdpFunctionInfoModel rdpFunctionInfo);


    /**
     * 根据参数查询
     * @param rdpFunctionInfo
     * @return
     */
    public List<RdpFunctionParamModel> queryparamListMySQL(NewRdpFunctionInfoModel rdpFunctionInfo);
    /**
     * 以配置名称和配置业务类型 按条件查询配置xml数据
     * @param rdpFunctionInfo
     * @return
     */
    public List<NewRdpFunctionInfoModel> queryExpRdpFuncitoninfo(NewRdpFunctionInfoModel rdpFunctionInfo);

    /**
     * 保存功能
     * @param rdpFunctionInfo
     */
    public void insertFunctionInfo(NewRdpFunctionInfoModel rdpFunctionInfo);

    /**
     * 以唯一标识查询配置信息
     * @param rdpFunctionInfo
     * @return
     */
    public NewRdpFunctionInfoModel queryFunctionDetail(NewRdpFunctionInfoModel rdpFunctionInfo);

    /**
     * 读取单逻辑
     * @param rdpLogicModel
     * @return com.almevel.product.rdp.model.RdpLogicInfoModel
     */
    public RdpLogicInfoModel selExpRdpLogicInfo(RdpLogicInfoModel rdpLogicModel);
    /**
     * 获取某个逻辑上的关联
     * @param rdpLogicModel
     * @return
     */
    public List<Map<String,Object>> selExpRdpLogicsRelation(RdpLogicInfoModel rdpLogicModel);
    /**
     * 导入使用，存入logic
     * @param rdpLogicModel
     * @return java.lang.Integer
     */
    public Integer insImpRdpLogicInfo(RdpLogicInfoModel rdpLogicModel);
    /**
     * 导入使用，插入逻辑关联
     * @param map
     * @return java.lang.Integer
     */
    public Integer insImpLogicRelationInfo(Map<String,String> map);
    
    /**
     * 查询所有功能配置信息
     * @return
     */
    public List<NewRdpFunctionInfoModel> queryFunctionInfoList(NewRdpFunctionInfoModel rdpFunctionInfo);

    /**
     * 更新xml配置
     * @param map
     * @return
     */
    public Integer updateXmldata(Map<String, Object> map);

    /**
     * 记录批量推送xml时间
     * @param map
     * @return
     */
    int insPerFormancelog(Map<String,Object> map);
    /**
     * 按照给定的sql返回list
     * @param SQL
     * @return
     */
    public List<?> selSqlForList(String SQL);

    /**
     * 查询功能列表
     * @param productDefineModel
     * @return
     */
    List<ProductDefineModel> querySelectFunctionqueryPage(ProductDefineModel productDefineModel) ;

    /**
     * 查询功能列表
     * @param productDefineModel
     * @return
     */
    List<ProductDefineModel> MySQLquerySelectFunctionqueryPage(ProductDefineModel productDefineModel) ;

    /**
     * 查询参数字典
     * @param model
     * @return
     */
    public List<RdpDict> dictParams(NewRdpFunctionInfoModel model);
    /**
     * 列表选择日志，参数
     * @param model
     * @return
     */
    public List<SelectItemModel> dictLogResult(NewRdpFunctionInfoModel model);

    /**
     * 列表选择日志，参数
     * @param model
     * @return
     */
    public List<SelectItemModel> MySQLdictLogResult(NewRdpFunctionInfoModel model);

    /**
     * 获取组件详细信息
     */
    Map<String,Object>  selectprodMess(@Param("prod_code") String prod_code, @Param("prod_type") String prod_type);

}
