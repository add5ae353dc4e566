package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 表格隐藏列
 */
@Schema(title="表格隐藏列")
public class ColumnHiddenModel extends ColumnModel{

}
