/*
 * Declares the SQL operations on product definitions and their versions, parent-child relations,
 * parameters and import messages; MyBatis runs the mapper XML statement whose id matches the
 * method name. Many calls take a ProductDefineModel or ProductRelationModel and read its
 * properties as statement parameters, while multi-argument methods name each argument with @Param.
 * Several queries come in pairs whose second name contains MySQL, with the same parameter and
 * result types, so a caller picks one per database and the two statements must stay in step. Under
 * MyBatis an Integer or int return on an insert, update or delete statement is the affected-row
 * count.
 */
package com.almevel.product.prodBase.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.model.ProductImportMessModel;
import com.almevel.product.prodBase.model.ProductParamModel;
import com.almevel.product.prodBase.model.ProductRelationModel;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ProductMapper<T> extends BaseMapper<T> {
	/**
	 * Takes no parameter; MyBatis returns the one String value the statement selects, or null when
	 * it finds no row.
	 */
	public String queryIsaudit();

	/**
	 * Integer lets a null result reach the caller, where an int return type would make MyBatis
	 * raise an error; callers must check for null before doing arithmetic on it.
	 */
	public Integer queryProdMaxVersion(ProductDefineModel test);
	public Integer queryProdMaxVersionMySQL(ProductDefineModel test);
	
	public ProductDefineModel querysingleprod(ProductDefineModel test);

	public Integer insertProductDefine(ProductDefineModel test);
	
	public Integer saveProRelSupSub(ProductDefineModel test);

	public Integer saveProRelSubSup(ProductDefineModel test);

	public Integer deleteProd(ProductDefineModel test);

	public Integer deleteProdrelation(ProductRelationModel test);

	public Integer deleteProdsubrelation(ProductRelationModel test);
	
	public Integer deleteProdsubRelationLowVersion(ProductRelationModel test);

	public Integer deleteProdparam(@Param("prod_type")String prod_type, @Param("prod_code")String prod_code, @Param("prod_version")Integer prod_version);

	public List<ProductDefineModel> querySelectProductqueryPage(ProductDefineModel test);
	/**
	 * Unlike the other pairs, this variant puts MySQL at the front of its name, so a search for
	 * names ending in MySQL misses it.
	 */
	public List<ProductDefineModel> MySQLquerySelectProductqueryPage(ProductDefineModel test);
	
	public Integer updateProdstate(@Param("prod_type")String prod_type, @Param("prod_code")String prod_code, @Param("prod_version")Integer prod_version, @Param("prod_state") String prod_state);

	public List<ProductRelationModel> queryRelMaxVersionRecords(ProductRelationModel prm);	
	public List<ProductRelationModel> queryRelMaxVersionRecordsMySQL(ProductRelationModel prm);	
	public List<ProductRelationModel> queryProductReled(ProductDefineModel pdm);

	public Integer updateProductDefine(ProductDefineModel test);

	public Integer updateProdstateHistory(ProductDefineModel test);

	public Integer deleteNotCVSubModifying(ProductRelationModel prm);

	public Integer deleteNotCVSupModifying(ProductRelationModel prm);

	public Integer updateProdRelSupIssuedate(ProductRelationModel prm);

	public Integer updateProdRelSubIssuedate(ProductRelationModel prm);

	public Integer copyProductDefine(ProductDefineModel prm);

	public List<Map<String,Object>> queryProdRelByState(ProductDefineModel prm);
	public List<Map<String,Object>> queryProdRelByStateMySQL(ProductDefineModel prm);

	public int copyProdParam(ProductDefineModel pdm);

	public Integer queryProdVersion(ProductDefineModel pdm);
	
	public List<ProductDefineModel> queryAllProd(@Param("prod_type")String prod_type, @Param("prod_code")String prod_code);
	public List<ProductDefineModel> queryAllProdMySQL(@Param("prod_type")String prod_type, @Param("prod_code")String prod_code);
	
	public Integer updateProdRelSubVersion(ProductRelationModel test);

	public Integer insertProdParam(ProductParamModel test);

	public Integer insertProdParamList(List<? extends ProductParamModel> test);

	/**
	 * Returns void, so the caller gets no row count back from this statement.
	 */
	public void saveProdrelation(ProductRelationModel test);

	public Integer createImportSaveRelation(ProductRelationModel test);

	public Integer insertprodimport(ProductImportMessModel test);

	public List<ProductImportMessModel> queryprodimportqueryPage(ProductImportMessModel test);

	public Integer queryprodimportcount(ProductImportMessModel test);

	public Integer updateproductImportMess(ProductImportMessModel test);

	public List<ProductDefineModel> queryHistory(ProductDefineModel test);

	public List<ProductDefineModel> historyqueryPage(ProductDefineModel test);
	public List<ProductDefineModel> historyqueryPageMySQL(ProductDefineModel test);

	public Integer historyqueryPageCount(ProductDefineModel test);

	public List<ProductDefineModel> selProductDefinequeryPage(ProductDefineModel test);

	public Integer selProductDefinequeryPageCount(ProductDefineModel test);
	
	public List<ProductDefineModel> queryProdInfoByState(Map<String, Object> param);
	public List<ProductDefineModel> queryProdInfoByStateMySQL(Map<String, Object> param);

	public List<ProductParamModel> selectprodparam(ProductDefineModel test);

	/** Every column of the parameters of a version, for export and import. */
	public List<Map<String, Object>> selectProdParamRows(ProductDefineModel test);
	public Integer insertProdParamRows(@Param("prod") ProductDefineModel prod, @Param("list") List<Map<String, Object>> rows);
	
	public List<ProductRelationModel> queryProdReledByState(ProductDefineModel test);

	public List<ProductRelationModel> queryRelSupMaxVersionRecords(ProductDefineModel pdm);
	public List<ProductRelationModel> queryRelSupMaxVersionRecordsMySQL(ProductDefineModel pdm);

	public Integer queryProdIsExist(ProductDefineModel pdm);

	public List<DictContent> queryQuoteTree(Map<String, Object> param);

	public List<DictContent> queryReferencedTree(Map<String, Object> param);

	public int copyRelation(@Param("copyCode")String copyCode, @Param("prodType")String prod_type, @Param("prodCode")String prod_code, @Param("prodVersion")int prod_version);

	/**
	 * A Map return on a single-result query makes MyBatis read one row as column-name keys; no
	 * match gives null and a second matching row raises an error.
	 */
	public Map<String, String> getFieldNameConfig(@Param("prod_type") String prodType);
	
	/**
	 * Returns the interface's type parameter T, while the neighbouring queries fix their element
	 * type.
	 */
	public List<T> queryListMySQL(ProductDefineModel test);
	
	/**
	 * Returns each row as a raw column-to-value map read by column name, while the next method
	 * maps its rows into ProductDefineModel.
	 */
	public List<Map<String,Object>> selProductDefineExportConf(Map<String, Object> param);
	public List<ProductDefineModel> selProductDefineExportResult(Map<String, Object> param);
}
