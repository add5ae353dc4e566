/*
 * Abstract base of the page's result areas, holding id, result-set key, title, percent-based
 * position and size, and grid placement. A subclass builds its own props, passes them in with
 * setAreaProps, then calls render(), which copies these shared values into them; the data pass is
 * left to each subclass's render(paramMap). Position and size stay strings, while grid values are
 * parsed to integers on render.
 */
package com.almevel.product.rdp.model.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.props.BaseProps;
import com.almevel.product.rdp.util.IdUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结果区域配置信息
 */
@Schema(title = "结果区域配置信息")
public abstract class ReareaDomain extends XmlBaseDomain {
	/**
	 * Area type codes set on props; the info-maintain template checks the child code to treat an
	 * area as an embedded function.
	 */
	public static String REA_TYPE_MULIT  = "mulit"; 
	public static String REA_TYPE_CHILD  = "child"; 
	public static String REA_TYPE_CHART  = "chart"; 
	public static String REA_TYPE_FORM  = "form"; 
	public static String REA_TYPE_TITLE  = "title"; 
	public static String REA_TYPE_TABLE  = "table"; 
	/**区域标题*/
	@Schema(title = "标题")
	private String title = null;
	/**标题类型*/
	private String titletype = "table_header";
	/**区域类型*/
	@Schema(title = "类型")
	private String type = "table";
	/**结果区Id*/
	@Schema(title = "结果区Id")
	private String id = null;
	/**结果集代码*/
	@Schema(title = "结果集代码")
	private String resultkey = null;

	/**左上角x坐标*/
	@Schema(title = "左上角x坐标")
	private String left = "0%";
	/**左上角y坐标*/
	@Schema(title = "左上角y坐标")
	private String top = "0%";
	/**x轴宽度*/
	@Schema(title = "x轴宽度")
	private String width = "100%";
	/**y轴高度*/
	@Schema(title = "y轴高度")
	private String height = "100%";
	/** 所在栅格行 */
	@Schema(title = "所在栅格行")
	protected String gridRow = "ROOT";
	/** 所在栅格行列数 */
	@Schema(title = "所在栅格行列数")
	protected String gridRowSpan = "24";
	/** 所在栅格行排序 */
	@Schema(title = "所在栅格行排序")
	protected String gridRowOrder = "0";
	/** 栅格列数 */
	@Schema(title = "栅格列数")
	protected String gridSpan = "24";
	/** 栅格排序 */
	@Schema(title = "栅格排序")
	protected String gridOrder = "0";
	
	private String rows;
	private String column;
	
	/**
	 * Not serialized and null until a subclass sets it; render() uses it directly, so setAreaProps
	 * must come first.
	 */
	@JsonIgnore
	private BaseProps areaProps = null;

	  @Override
	  public BaseProps render() {
	    this.areaProps.setResultKey(getResultkey());
	    this.areaProps.setPrimaryKey(getId());
	    this.areaProps.setLeft(getLeft());
	    this.areaProps.setTop(getTop());
	    this.areaProps.setWidth(getWidth());
	    this.areaProps.setHeight(getHeight());
	    this.areaProps.setGridRow(getGridRow());
	    // Grid strings must hold integers, or Integer.parseInt throws NumberFormatException; the
	    // defaults give span 24 and order 0.
	    this.areaProps.setGridRowSpan(Integer.parseInt(getGridRowSpan()));
	    this.areaProps.setGridRowOrder(Integer.parseInt(getGridRowOrder()));
	    this.areaProps.setGridSpan(Integer.parseInt(getGridSpan()));
	    this.areaProps.setGridOrder(Integer.parseInt(getGridOrder()));
	    return this.areaProps;
	  }
	
	@JsonIgnore
	public BaseProps getAreaProps() {
		return areaProps;
	}
	@JsonIgnore
	public void setAreaProps(BaseProps areaProps) {
		this.areaProps = areaProps;
	}
	/**
	 * Second pass that fills the props from the result sets; the info-maintain template skips
	 * areas that return null.
	 */
	public abstract BaseProps render(Map<String, List<Map<String, Object>>> paramMap);
	
	/**是否自动向上浮动*/
	private String isAutoFloatLeft = "";
	/**
	 * An empty value means off; the info-maintain template sorts its areas by top whenever the
	 * value is non-empty.
	 */
	public String getIsAutoFloatLeft() {
		return isAutoFloatLeft;
	}

	public void setIsAutoFloatLeft(String isAutoFloatLeft) {
		this.isAutoFloatLeft = isAutoFloatLeft;
	}

	/**
	 * 解析标题
	 * 
	 * @param paramMap
	 * @throws ServiceException
	 */
	public void parseTitle(Map<String, List<Map<String, Object>>> paramMap) throws ServiceException {
		// The parameter map is copied into an Object-valued map for parseFormula, and a null map
		// gives an empty one. The title is overwritten with the result, so a second call parses
		// the already-parsed title.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (paramMap != null) {
			dataMap.putAll(paramMap);
		}
		if (!isEmpty(getTitle())) {
			setTitle(parseFormula(getTitle(), dataMap));
		}
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getId() {
		// An unset id is not stored: each call then returns a newly generated key, so callers
		// needing a stable id must set it.
		return StringUtil.isNotEmpty(id) ? id : IdUtils.getPrimaryKey();
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getResultkey() {
		return resultkey;
	}
	public void setResultkey(String resultkey) {
		this.resultkey = resultkey;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLeft() {
		return left;
	}
	public void setLeft(String left) {
		this.left = left;
	}
	/**
	 * The info-maintain sort reads top back as a number with an optional %, so values such as 10%
	 * or 12.5 keep that sort working.
	 */
	public String getTop() {
		return top;
	}
	public void setTop(String top) {
		this.top = top;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getTitletype() {
		return titletype;
	}
	public void setTitletype(String titletype) {
		this.titletype = titletype;
	}

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}
	
	public String getGridSpan() {
		return gridSpan;
	}

	public void setGridSpan(String gridSpan) {
		this.gridSpan = gridSpan;
	}

	public String getGridOrder() {
		return gridOrder;
	}

	public void setGridOrder(String gridOrder) {
		this.gridOrder = gridOrder;
	}

	public String getGridRow() {
		return gridRow;
	}

	public void setGridRow(String gridRow) {
		this.gridRow = gridRow;
	}

	public String getGridRowSpan() {
		return gridRowSpan;
	}

	public void setGridRowSpan(String gridRowSpan) {
		this.gridRowSpan = gridRowSpan;
	}

	public String getGridRowOrder() {
		return gridRowOrder;
	}

	public void setGridRowOrder(String gridRowOrder) {
		this.gridRowOrder = gridRowOrder;
	}
	
}
