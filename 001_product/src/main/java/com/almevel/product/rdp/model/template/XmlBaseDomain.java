/*
 * Base class for template domain objects that turn into XML. It uses reflection on the runtime
 * class's declared fields, walking up the superclass chain, and marks each field as an XML
 * attribute or element. It then passes the object to XmlBuilder to build the XML string. By
 * default the walk stops before this class, so prod_code, state, OTHER and the other fields
 * declared here never appear in those maps. It also holds a free-form OTHER map of extra settings,
 * replaces ${...} placeholders in formula strings, and lazily caches the operator-menu flag in
 * shared static state.
 */
package com.almevel.product.rdp.model.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.admin.AdminUtil;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.util.RdpConst;
import com.almevel.product.rdp.util.XmlBuilder;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Schema(title = "XML基础类")
public abstract class XmlBaseDomain {
	
	//功能解析方式
	public static final String ANALTYPE_QL="query";//查询
	public static final String ANALTYPE_IM="maintain";//维护
	public static final String ANALTYPE_TF="tabFrame";//标签页
	
	//字段类型
	public static final String ELEMENT="Element";
	/**
	 * Field kinds used as values of xmlBuilderMap. Fields declared on subclasses become ATTRIBUTE
	 * or ELEMENT, and subclasses may add CDATA themselves.
	 */
	public static final String ELEMENTS="Elements";
	public static final String ATTRIBUTE="Attribute";
	public static final String TAG_OTHERATTRIBUTE="OTHER";
	public static final String CDATA="CDATA";
	
	@Schema(title = "其它配置信息")
	public Map<String,Object> OTHER=new HashMap<String, Object>();
	
	private Integer useTime=0;
	@Schema(title = "功能编号")
	private String prod_code = "";
	@Schema(title = "功能版本")
	private Integer prod_version = 0;
	@Schema(title = "状态")
	private String state = "";

	private Boolean bottomBut=true;  // 是否有底部查询按钮
	public String getProd_code() {
		return prod_code;
	}

	public void setProd_code(String prod_code) {
		this.prod_code = prod_code;
	}

	public Integer getProd_version() {
		return prod_version;
	}

	public void setProd_version(Integer prod_version) {
		this.prod_version = prod_version;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 获取Xml信息xmlBuilderMap
	 * @param cls 截至类
	 * @return LinkedHashMap<String,String>
	 */
	public LinkedHashMap<String,String> xmlBuilderMap(Class<?> cls){
		LinkedHashMap<String, String>xmlBuilderMap=new LinkedHashMap<String,String>();
		Class<?> precls=this.getClass();
		// Walks from the runtime class upward and stops before cls, so cls's own fields are
		// excluded. Subclass fields are put first; if a superclass field has the same name, it
		// replaces the value but keeps the earlier position. If cls is the runtime class, or is
		// not one of its superclasses, the result is empty.
		while (cls.isAssignableFrom(precls) && !cls.equals(precls)) {
			xmlBuilderMap.putAll(claDecFields2Map(precls));
			precls=precls.getSuperclass();
		}
		return xmlBuilderMap;
	}

	/**
	 * 获取Xml信息xmlFieldMap
	 * @param cls 截至类
	 * @return LinkedHashMap<String,Field>
	 */
	public LinkedHashMap<String,Field> xmlFieldMap(Class<?> cls) {
		LinkedHashMap<String, Field>xmlBuilderMap=new LinkedHashMap<String,Field>();
		Class<?> precls=this.getClass();
		while (cls.isAssignableFrom(precls) && !cls.equals(precls)) {
			xmlBuilderMap.putAll(claFields2Map(precls));
			precls=precls.getSuperclass();
		}
		return xmlBuilderMap;
	}

	/**
	 * 获取Xml信息xmlBuilderMap
	 * @return LinkedHashMap<String,String>
	 */
	public LinkedHashMap<String,String> xmlBuilderMap(){
		// The default stop at XmlBaseDomain keeps this base class's own fields out of the map.
		return xmlBuilderMap(XmlBaseDomain.class);
	}

	/**
	 * 渲染并获取Xml信息
	 * @return object
	 */
	public abstract Object render();

	/**
	 * 获取Xml信息xmlFieldMap
	 * @return LinkedHashMap<String,Field>
	 */
	public LinkedHashMap<String,Field> xmlFieldMap(){
		return xmlFieldMap(XmlBaseDomain.class); 
	}
	
	/**
	 * 返回xml的标签名
	 * @return 对应的Xml标签名
	 */
	public String xmlTagName(){
		return "";
	}
	/**
	 * 获取数据的Xml表述字符串表示
	 * @return 数据的xml字符串
	 */
	@JsonIgnore
	public String getXmlStr() {
		return new XmlBuilder(this).getXmlStr();
	}
	
	/**
	 * 获取数据的Xml表述字符串表示,规避特殊符号
	 * @return 数据的xml字符串
	 */
	@JsonIgnore
	public String getXmlStrForPage() {
		// Escapes quotes after the XML is built, for embedding in page scripts. For example, a'b"c
		// becomes a\'b\"c. Existing backslashes are left untouched.
		return new XmlBuilder(this).getXmlStr().replaceAll("\\'","\\\\'").replaceAll("\"", "\\\\\"");
	}
	
	/**
	 * 将类声明的变量转为map（变量名 -> 字段类型）
	 * @param cla class
	 * @return 转换后的map
	 */
	private LinkedHashMap<String,String> claDecFields2Map(Class<?> cla){
		LinkedHashMap<String,String> result = new LinkedHashMap<String,String>();
		for(Field fd : cla.getDeclaredFields()) {
			// Field types that are domain objects or Lists become ELEMENT. Everything else,
			// including strings, numbers and maps, stays ATTRIBUTE. getDeclaredFields also returns
			// static fields, so static fields on a subclass are listed too.
			String type = ATTRIBUTE;
			if (XmlBaseDomain.class.isAssignableFrom(fd.getType())||
					List.class.isAssignableFrom(fd.getType())) {
				type = ELEMENT;
			}
			result.put(fd.getName(), type);
		}
		return result;
	}
	
	/**
	 * 将类声明的变量转为map（变量名 -> 字段）
	 * @param cla class
	 * @return 转换后的map
	 */
	private LinkedHashMap<String,Field> claFields2Map(Class<?> cla){
		LinkedHashMap<String,Field> result = new LinkedHashMap<String,Field>();
		for(Field fd : cla.getDeclaredFields()) {
			result.put(fd.getName(), fd);
		}
		return result;
	}
	
	/**
	 * A missing key or null value gives an empty string. Any other value is converted with
	 * toString, so callers always receive a String.
	 */
	public Object getOTHER(String key) {
		Object obj=OTHER.get(key);
		if(obj==null)
			return "";
		return obj.toString();
	}

	public void setOTHER(String key,Object value) {
		OTHER.put(key, value);
	}

	@JsonIgnore
	public Map<String, Object> getOTHERMAP() {
		return OTHER;
	}

	/**
	 * Replaces the map itself rather than merging. Passing null makes later getOTHER and setOTHER
	 * calls throw NullPointerException.
	 */
	public void setOTHERMAP(Map<String, Object> other) {
		OTHER = other;
	}
	
	protected boolean isEmpty(String var) {
	    // Only null and the empty string count as empty; a string of spaces does not.
	    if (var == null || "".equals(var)) {
	    	return true;
	    }
	    return false;
	}

	/**
	 * Text without "${" is returned unchanged. If substitution fails and data holds a "queryCond"
	 * list, it retries once with the list's first map. An empty list or a failed retry ends in the
	 * same ServiceException as no list at all, and that exception carries the first error.
	 */
	protected String parseFormula(String srcModel, Map<String, ?> data) {
		try{
			if (!srcModel.contains("${")) {
				return srcModel;
			}
			return StringUtil.replaceParam(srcModel, data);
			
		}catch (Exception e){
			if(data.get("queryCond")!=null){
				try{
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> params = (List<Map<String, Object>>) data.get("queryCond");
					if(params!=null&&params.get(0)!=null)
						return StringUtil.replaceParam(srcModel, params.get(0));
				}catch (Exception eq){
					throw new ServiceException("公式配置错误：["+e.getMessage() + "]，公式：[" + srcModel + "]，数据：[" + data + "]",e);
				}
			}
			throw new ServiceException("公式配置错误：["+e.getMessage() + "]，公式：[" + srcModel + "]，数据：[" + data + "]",e);
		}
		
	}

	public Integer getUseTime() {
		return useTime;
	}

	public void setUseTime(Integer useTime) {
		this.useTime = useTime;
	}

	public Boolean getBottomBut() {
		return bottomBut;
	}

	public void setBottomBut(Boolean bottomBut) {
		this.bottomBut = bottomBut;
	}


	/**
	 * 获取运维工具栏参数
	 * @return Boolean
	 */
	@JsonIgnore
	public Boolean getIsOperatorMenu() {
		// The first call reads the OPERATORMENU admin parameter and stores the result in the
		// static RdpConst.IS_OPERATOR_MENU, shared by all instances. A failed lookup or a null
		// result is cached as false. Later calls never query again, so changes to the parameter
		// are not seen until that static is reset.
		if(null==RdpConst.IS_OPERATOR_MENU) {
			Boolean team;
			try {
				team = AdminUtil.queryParamBooleanValue("OPERATORMENU");
			}catch (Exception e){
				team = null;
			}
			team=null==team?false:team;
			RdpConst.IS_OPERATOR_MENU = team;
		}
		return RdpConst.IS_OPERATOR_MENU;
	}
}
