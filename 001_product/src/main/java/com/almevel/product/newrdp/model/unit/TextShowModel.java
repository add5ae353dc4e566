/*
 * Adds nothing to TextModel; only its class distinguishes this field kind.
 */
package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title="文本展示")
public class TextShowModel extends TextModel {
    
}
