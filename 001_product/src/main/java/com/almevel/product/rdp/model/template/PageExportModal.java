/*
 * Holds what a page export carries: a chart string and a list of table export models, both
 * starting empty.
 */
package com.almevel.product.rdp.model.template;

import java.util.ArrayList;
import java.util.List;

public class PageExportModal {
	
	String charts = "";
	List<PageExportTableModal> tables = new ArrayList<>();
	
	public String getCharts() {
		return charts;
	}
	public void setCharts(String charts) {
		this.charts = charts;
	}
	public List<PageExportTableModal> getTables() {
		return tables;
	}
	public void setTables(List<PageExportTableModal> tables) {
		this.tables = tables;
	}

}
