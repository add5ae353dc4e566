/*
 * Holds the settings of one result column and uses them in two ways: getFormatedValue turns a raw
 * cell value into display text by datatype, and render builds the SDTableColumnProps the table
 * uses. Both switch on datatype. Money and rate patterns come from their precision strings, and
 * number and time use defaultformat. render writes "text" into datatype when it is null, so
 * calling it changes what getDatatype and getFormatedValue see afterwards. The two static default
 * formats are shared by all instances and are only used while holding their own lock.
 */
package com.almevel.product.rdp.model.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.props.SDTableColumnProps;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultDomain extends XmlBaseDomain{

	public ResultDomain(){}
	
	/**
	 * The label starts equal to the id, so a column built this way shows its id as header until
	 * setLabel is called.
	 */
	public ResultDomain(String id,String type){
		this.id=id;
		this.label=id;
		this.type=type;
	}
	
	private static final Logger logger = LoggerFactory.getLogger(ResultDomain.class);
	private String id="";
    private String label="";
    private String type=null;
    private String datatype=null;
    private String defaultformat=null;
    private String menutype=null;
    private String attachType = "";
    private String attachSubType = "";
    private String attachBusiType;
    private String fileForbidDownload = null;
    private String formula=null;
    private String headname=null;
    private ButtonDomain hyperlink=new ButtonDomain();
	private String buttonsNum=null;
    private List<ButtonDomain> buttons =new AutoArrayList<>(ButtonDomain.class);
    private String datafrom=null;
    private String dicstr=null;
    private String diccode=null;
    /**
     * Shared by every instance, so getFormatedValue formats with it only inside a synchronized
     * block, since DecimalFormat keeps internal state and is not thread-safe.
     */
    private static final DecimalFormat dftIntFormat = new DecimalFormat("###,###"); 
    /**
     * Default date pattern for "time" columns without defaultformat, locked the same way because
     * SimpleDateFormat is not thread-safe either.
     */
    protected static final SimpleDateFormat dftDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    //是否可以排序
    private String issort=null;
    
    //列渲染js
    private String colcodejs=null;
    
    //设置样式相关字段
    private String styler=null;
    
    //联动图X轴指定列
    private String XLineIndex="";
    
    //联动图Y轴指定列
    private String YLineIndex="";
    
    //自定义弹出窗口的高宽
    private String opWinH="0";
    private String opWinW="0";
	private String funcTitle="";
    
    //自定义小数点位数
    private String moneyprecision="2";
    /**
     * Both precisions go through Integer.parseInt in getFormatedValue, so they must hold integer
     * strings; "0" or a negative value gives a pattern with no decimals.
     */
    private String rateprecision="2";
    
    private String width=null;
    
    //内容格式化js
    private String contentFormatter=null;

    public String getContentFormatter() {
		return contentFormatter;
	}
	public void setContentFormatter(String contentFormatter) {
		this.contentFormatter = contentFormatter;
	}
	/**
	 * Null or "" gives "". Datatypes other than money, number, time and rate, including null and
	 * "text", return value.toString() unchanged. For the numeric types a String is parsed with
	 * Double.parseDouble, so a non-numeric string throws NumberFormatException.
	 */
	public String getFormatedValue(Object value)
	{
		String formatedValue="";
		
		if(value==null||"".equals(value)){
			formatedValue="";
		}else{
			formatedValue = value.toString();
			if("money".equals(datatype)){
				String precisionstring = this.getMoneyprecision();
				 // 根据自定义小数点位数，动态拼接格式模式
	            int precision = Integer.parseInt(precisionstring);
	            // One "0" is added per decimal place. Precision 2 gives "###,##0.00", so 1234.5
	            // becomes "1,234.50". Precision 0 gives "###,##0", and 1234.5 becomes "1,234"
	            // under DecimalFormat's default half-even rounding.
	            String pattern = precision > 0 ? "###,##0." : "###,##0";
	            for (int i = 0; i < precision; i++) {
	                pattern += "0";
	            }
	            Object dvalue = null;
	            if (value instanceof String)
	            {
	                dvalue = Double.parseDouble((String) value);
	            } 
	            else
	            {
	                dvalue = value;
	            }
	            // A fresh DecimalFormat is built for each call, so this branch needs no lock.
	            DecimalFormat moneyFormat = new DecimalFormat(pattern);
				formatedValue = moneyFormat.format(dvalue);
			}
        	else if("number".equals(datatype)){
        		Object dvalue = null;
	            if (value instanceof String)
	            {
	                dvalue = Double.parseDouble((String) value);
	            }
	            else
	            {
	                dvalue = value;
	            }
				// Without defaultformat the shared "###,###" pattern groups thousands and drops
				// decimals, e.g. 1234567.8 becomes "1,234,568".
				if(defaultformat==null){
					synchronized(dftIntFormat){
						formatedValue = dftIntFormat.format(dvalue);
					}
				}else{
					// Here defaultformat is a DecimalFormat pattern, unlike the rate branch, which
					// reads it as an integer multiplier.
					formatedValue = new DecimalFormat(defaultformat).format(dvalue);
				}
        	}else if("time".equals(datatype)){
        		// Only Date values are reformatted; any other object, such as a date already held
        		// as a string, keeps its toString text.
        		if(value instanceof Date){
        			if(defaultformat==null){
            			synchronized(dftDateFormat){
            				formatedValue = dftDateFormat.format(value);
            			}
            		}else{
            			formatedValue = new SimpleDateFormat(defaultformat).format(value);
            		}
        		}

        	}else if("rate".equals(datatype)){
        		//添加精度显示
        		String precisionrate = this.getRateprecision();
				  // 根据自定义小数点位数，动态拼接格式模式
	            int precision = Integer.parseInt(precisionrate);
	            // Built exactly like the money pattern, but from rateprecision.
	            String pattern = precision > 0 ? "###,##0." : "###,##0";
	            for (int i = 0; i < precision; i++) {
	                pattern += "0";
	            }
	            DecimalFormat moneyFormat = new DecimalFormat(pattern);
        		// After this step strings are Doubles, so the Number check below only passes over
        		// other non-Number objects, which keep their toString text.
        		Object dvalue = null;
	            if (value instanceof String)
	            {
	                dvalue = Double.parseDouble((String) value);
	            }
	            else
	            {
	                dvalue = value;
	            }
				// defaultformat is read here as an integer multiplier, so it must be an integer
				// string; null multiplies by 1. With multiplier "100" and precision 2, 0.1234 becomes "12.34".
				if(dvalue instanceof Number){
					formatedValue=moneyFormat.format(((Number)dvalue).doubleValue()*(defaultformat==null?1:Integer.parseInt(defaultformat)));
				}
        	}else if("text".equals(datatype)){
        		
        	}    		
		}

		return formatedValue;
	}

       @Override
	public SDTableColumnProps render(){
    	// An "operate" column gets only id and label. Every other type also gets display settings,
    	// datatype hints and, when configured, hyperlink or attachment data.
    	SDTableColumnProps props = new SDTableColumnProps(getId(), getLabel());
		   	   
    	if(!"operate".equals(getType())){
			// Type "hidden" keeps the column but hides it in the table; search is switched off for
			// every non-operate column.
			props.setHideInTable("hidden".equals(getType()));
			props.setSearch("false");
			props.setEllipsis(true);
			props.setWidth(width);
			props.setRender(colcodejs);
			// Writes "text" back into this object, so later calls to getDatatype or
			// getFormatedValue see "text" instead of null.
			if(datatype==null){
				setDatatype("text");
			}
			
			// The three numeric datatypes are right-aligned; the others keep the default
			// alignment.
			switch (datatype) {
			case "money":
			case "number":
			case "rate":
				props.setAlign("right");
				break;
			}
			
			// Passes each datatype's formatting settings to the client; "text" and any unknown
			// datatype get valueType "text" and no datatype entry.
			switch (datatype) {
				case "money":
					props.put("datatype",datatype).put("moneyprecision",moneyprecision);
					break;
				case "number":
					props.put("datatype",datatype);
					break;
				case "time":
					props.put("datatype",datatype).put("defaultformat",defaultformat);
					break;
				case "rate":
					props.put("datatype",datatype).put("rateprecision",rateprecision).put("defaultformat",defaultformat);
					break;
				default:
					props.setValueType("text");
					break;
			}
			props.setSortable(issort);
			// A hyperlink is rendered only when its events value is set and is not "default", and
			// never for hidden columns. First, this column's funcTitle is copied onto it, and a
			// non-empty doReFresh becomes "on".
			if(!isEmpty(hyperlink.getEvents()) && !"default".equals(hyperlink.getEvents())&&!"hidden".equals(type)){
				hyperlink.setFuncTitle(funcTitle);
				if(StringUtil.isNotEmpty(doReFresh))
				{
					hyperlink.setDoReFresh("on");
				}else{
					hyperlink.setDoReFresh("");
				}
				
				props.setButtonProps(hyperlink.render());
			}
			// File columns pass their attachment settings on as function type, business key and
			// business type.
			if("file".equals(this.getType()))
			{
				props.setFuncType(this.attachType);
				props.setBusiPkId(this.attachSubType);
				props.setBusiType(this.attachBusiType);
			}
		}
    	return props;
    }
    
   	@JsonIgnore
	public boolean isCalculable(){
		// True only for money, number and rate; a null datatype counts as not calculable.
		if("number".equals(datatype)||"money".equals(datatype)||"rate".equals(datatype)){
			return true;
		}else{
			return false;
		}
	}
	
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	public List<ButtonDomain> getButtons() {
		return buttons;
	}
	public void setButtons(List<ButtonDomain> buttons) {
		this.buttons = buttons;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		// Null is stored as "", so a label set through here is never null when render reads it.
		this.label = label==null?"":label;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getDicstr() {
		return dicstr;
	}

	public void setDicstr(String dicstr) {
		this.dicstr = dicstr;
	}

	public String getDiccode() {
		return diccode;
	}

	public void setDiccode(String diccode) {
		this.diccode = diccode;
	}
	public String getDatafrom() {
		return datafrom;
	}

	public void setDatafrom(String datafrom) {
		this.datafrom = datafrom;
	}

	public String getHeadname() {
		return headname;
	}

	public void setHeadname(String headname) {
		this.headname = headname;
	}

	public ButtonDomain getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(ButtonDomain hyperlink) {
		this.hyperlink = hyperlink;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String dataType) {
		this.datatype = dataType;
	}

	public String getMenutype() {
		return menutype;
	}

	public void setMenutype(String menuType) {
		this.menutype = menuType;
	}

	@Override
	public String xmlTagName() {
		return "res";
	}

	public String getDefaultformat() {
		return defaultformat;
	}

	public void setDefaultformat(String defaultformat) {
		this.defaultformat = defaultformat;
	}

	public String getButtonsNum() {
		return buttonsNum;
	}

	public void setButtonsNum(String buttonsNum) {
		this.buttonsNum = buttonsNum;
	}

	public String getIssort() {
		return issort;
	}

	public void setIssort(String issort) {
		this.issort = issort;
	}

	public String getColcodejs() {
		return colcodejs;
	}

	public void setColcodejs(String colcodejs) {
		this.colcodejs = colcodejs;
	}

	public String getXLineIndex() {
		return XLineIndex;
	}

	public void setXLineIndex(String xLineIndex) {
		XLineIndex = xLineIndex;
	}

	public String getYLineIndex() {
		return YLineIndex;
	}

	public void setYLineIndex(String yLineIndex) {
		YLineIndex = yLineIndex;
	}

	public String getOpWinH() {
		return opWinH;
	}

	public void setOpWinH(String opWinH) {
		this.opWinH = opWinH;
	}

	public String getOpWinW() {
		return opWinW;
	}

	public void setOpWinW(String opWinW) {
		this.opWinW = opWinW;
	}

	public String getStyler() {
		return styler;
	}

	public void setStyler(String styler) {
		this.styler = styler;
	}

	public String getFuncTitle() {
		return funcTitle;
	}

	public void setFuncTitle(String funcTitle) {
		this.funcTitle = funcTitle;
	}

	public String getMoneyprecision() {
		return moneyprecision;
	}

	public void setMoneyprecision(String moneyprecision) {
		this.moneyprecision = moneyprecision;
	}

	//显示精度
	public String getRateprecision() {
		return rateprecision;
	}

	public void setRateprecision(String rateprecision) {
		this.rateprecision = rateprecision;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getAttachType() {
		return attachType;
	}

	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}

	public String getAttachSubType() {
		return attachSubType;
	}

	public void setAttachSubType(String attachSubType) {
		this.attachSubType = attachSubType;
	}

	public String getAttachBusiType() {
		return attachBusiType;
	}

	public void setAttachBusiType(String attachBusiType) {
		this.attachBusiType = attachBusiType;
	}

	public String getFileForbidDownload() {
		return fileForbidDownload;
	}

	public void setFileForbidDownload(String fileForbidDownload) {
		this.fileForbidDownload = fileForbidDownload;
	}

	private String doReFresh = "";

	public String getDoReFresh() {
		return doReFresh;
	}

	public void setDoReFresh(String doReFresh) {
		this.doReFresh = doReFresh;
	}

}
