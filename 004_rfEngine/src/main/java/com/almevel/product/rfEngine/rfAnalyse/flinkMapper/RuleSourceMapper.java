/*
 * Takes raw SQL text, either to change data or to read strings back.
 */
package com.almevel.product.rfEngine.rfAnalyse.flinkMapper;

import java.util.List;

public interface RuleSourceMapper {
	public void doModify(String sql);
	public List<String> doQueryString(String sql);
}
