/*
 * Looks up one import/export type by its code, and the list of that type's columns mapped to T.
 */
package com.almevel.admin.excelmanage.mapper;

import java.util.List;

import com.almevel.admin.excelmanage.model.ImpmTypeConfigModel;

/**
 * Import/export types and their columns.
 */
public interface ImportColunnConfigMapper<T> {

    ImpmTypeConfigModel qureyImpmTypeConfigModel(String mtype);

    List<T> queryColomnList(String mtype);
}
