package com.almevel.product.rdp.model.template;

import java.util.List;

import com.almevel.product.rdp.util.TableCell;

/**
 * One table of a page export as the page sends it: title, comment, header and data cells.
 */
public class PageExportTableModal {

	String title;
	String comment;
	List<List<TableCell>> columns;
	List<List<TableCell>> datas;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public List<List<TableCell>> getColumns() {
		return columns;
	}
	public void setColumns(List<List<TableCell>> columns) {
		this.columns = columns;
	}
	public List<List<TableCell>> getDatas() {
		return datas;
	}
	public void setDatas(List<List<TableCell>> datas) {
		this.datas = datas;
	}
}
