/*
 * Implements EsbEncryInterface with a getEncry that returns an empty string for any map.
 */
package com.almevel.product.commEng.util;

import com.almevel.product.commEng.service.EsbEncryInterface;

import java.util.Map;

public class EsbEncry implements EsbEncryInterface{
	@Override
	public String getEncry(Map<String, Object> encryMap) {
		return "";
	}
}
