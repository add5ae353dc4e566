/*
 * Declares MyBatis operations for list-template rows and template-definition rows keyed by product
 * code, on top of BaseMapper<T>. Inserts take raw maps, and deletes and the log-version lookup
 * bind prod_code and prod_type through @Param. The time-list query has three variants with the
 * same argument, one plain, one named for MySQL and one named for Oracle, and the caller chooses
 * which to run.
 */
package com.almevel.product.rdp.functionmanage.mapper;

import com.almevel.common.base.BaseMapper;
import com.almevel.product.rdp.model.fastTemp.RdpQueryListTemplateDomain;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 列表模板 数据处理层
 * </p>
 *
 */
@SuppressWarnings("ALL")
public interface RdpQueryListTemplateMapper<T> extends BaseMapper<T>{

    /**
     * The raw Map carries the column values, so its keys must match the names the mapped insert
     * statement reads. Nothing is returned.
     */
    public void insertQueryListTemplate(Map fileds);

    /**
     * 插入模板自定义
     * @param fileds
     */
    public void inserttempDefine(Map fileds);
    /**
     * 更新创建时间字段
     * @param prod_code     产品编码
     * @param createtime    列表/视图里面对应行新增的字段创建时间
     */
    public void updateQueryListTemplatetime(@Param("prod_code") String prod_code, @Param("createtime") String createtime);

    /**
     * This query and the two that follow take the same domain object and return the same list
     * type, and they differ only in which mapped statement runs.
     */
    public List<RdpQueryListTemplateDomain> selectQueryListTemplatetimeList(RdpQueryListTemplateDomain rdpQueryListTemplateDomain);
    public List<RdpQueryListTemplateDomain> selectQueryListTemplatetimeListmysql(RdpQueryListTemplateDomain rdpQueryListTemplateDomain);
    public List<RdpQueryListTemplateDomain> selectQueryListTemplatetimeListorcl(RdpQueryListTemplateDomain rdpQueryListTemplateDomain);

    /**
     * 查询多少个字段ID=resultname
     * @param rdpQueryListTemplateDomain
     * @return
     */
    public List<RdpQueryListTemplateDomain> selectQueryList(RdpQueryListTemplateDomain rdpQueryListTemplateDomain);

    /**
     * 根据产品编码查询日志版本信息
     * @param prod_code
     * @param prod_type
     * @return
     */
    public Integer selectLogVersion(@Param("prod_code") String prod_code, @Param("prod_type") String prod_type);

    /**
     * 删除列表模板自定义表
     * @param prod_code
     */
    public void deleteQueryListTemplate(@Param("prod_code") String prod_code);

    /**
     * 删除模板自定义表
     * @param prod_code
     */
    public void deletetempDefine(@Param("prod_code") String prod_code);
}
