/*
 * Contract that a service bean for one product type implements: release, delete, copy, export to a
 * string and import product versions, and refresh or remove that product's in-memory cache.
 */
package com.almevel.product.prodBase.service;

public interface IIndividualProdService {

	public void releaseproduct(String prod_type, int version);

	public void deleteproduct(String prod_type, int version);

	public void copyproduct(String prod_type, int fromversion,String prod_code, int toversion);

	public String exportproduct(String prod_type, int version);

	public void importproduct(String prod_type, int version,String mainjsonstr);

	public void refreshCache(String prodCode, int prodVersion);//刷新内存缓存

	public default void removeCache(String prodCode) {}//删除内存缓存

}
