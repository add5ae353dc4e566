package com.almevel.product.rdp.util;

import java.util.UUID;

/**
 * Unique ids for the areas and buttons of a page template.
 */
public class IdUtils {

	/** 32 hex digits, unique per call */
	public static String getPrimaryKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
