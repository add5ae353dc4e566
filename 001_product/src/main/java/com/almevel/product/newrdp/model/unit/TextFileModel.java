/*
 * An attachment unit that adds nothing to TextModel and inherits its behaviour.
 */
package com.almevel.product.newrdp.model.unit;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title = "附件")
public class TextFileModel extends TextModel {
}
