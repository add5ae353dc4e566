package com.almevel.product.rdp.logicmanage.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.rdp.model.RdpLogicInfoModel;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * package: com.almevel.product.rdp.logicmanage.mapper.RdpLogicInfoMapper<BR>
 * description:逻辑服务Mapper<BR>
 * 
 *@param <T>
 */
public interface RdpLogicInfoMapper<T> extends BaseMapper<T> {
  
  /**
   * 查询逻辑详细信息
   * 
   * @param rdpLogicInfoModel
   * @return RdpLogicInfoModel
   */
  RdpLogicInfoModel queryLogicDetail(RdpLogicInfoModel rdpLogicInfoModel);
  
  /**
   * 描述:查询子逻辑信息<BR>
   *
   * @param paramMap
   * @return RdpLogicInfoModel
   */
  RdpLogicInfoModel queryChildDetail(Map<String, Object> paramMap);

  /**
   * 描述: 保存逻辑信息<BR>
   *
   * @param rdpLogicInfoModel void
   */
  void saveLogicInfo(RdpLogicInfoModel rdpLogicInfoModel);

  /**
   * 描述:删除逻辑信息<BR>
   *
   * @param rdpLogicInfoModel void
   */
  void deleteLogicInfo(RdpLogicInfoModel rdpLogicInfoModel);

  /**
   * 描述:删除逻辑关系<BR>
   *
   * @param rdpLogicInfoModel void
   */
  void deleteLogicRelation(RdpLogicInfoModel rdpLogicInfoModel);

  /**
   * 描述:保存逻辑关系<BR>
   *
   * @param paramMap
   * @return void
   */
  void saveLogicRelation(Map<String, Object> paramMap);

  /**
   * 查询是否使用缓存标记
   *
   * @return "0":不使用缓存；"1":使用缓存
   */
  String queryUseCache();
  
  /**
   * 描述:查询逻辑submapxmlList<BR>
   *
   * @param paramMap
   * @return List<RdpLogicInfoModel>
   */
  List<RdpLogicInfoModel> querySqlRdpLogicInfoList(Map<String, Object> paramMap);
  
  /**
   * 描述:插入导入逻辑与处理逻辑中间表 <BR>
   *
   * @param map
   * @return void
   */
  void insImpLogicRelationInfo(Map<String, String> map);
  
  /**
   * 描述:根据产品编号、版本号、和逻辑编号来排除不在范围内的逻辑信息<BR>
   *
   * @param paramMap
   * @return RdpLogicInfoModel
   */
  RdpLogicInfoModel queryLogicDetailByProdRea(Map<String, Object> paramMap);
  
  /**
   * mysql 逻辑实现<BR>
   *
   * @param prodCode
   * @return RdpLogicInfoModel
   */
  RdpLogicInfoModel selectRelMess(@Param("prod_code") String prodCode);
}
