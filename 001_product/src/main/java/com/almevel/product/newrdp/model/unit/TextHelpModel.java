package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * @Description: 帮助窗口
 */
@Schema(title="帮助窗口")
public class TextHelpModel extends TextModel {
    
}
