/*
 * Subtype of TextModel with no members of its own, so it behaves identically.
 */
package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title="隐藏域")
public class TextHiddenModel extends TextModel {
    
}
