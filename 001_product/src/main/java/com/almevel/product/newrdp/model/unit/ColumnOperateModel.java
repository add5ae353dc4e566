package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 表格操作列
 */
@Schema(title="表格操作列")
public class ColumnOperateModel extends ColumnModel{

}
