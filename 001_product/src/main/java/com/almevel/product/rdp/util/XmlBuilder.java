/*
 * Converts XmlBaseDomain object graphs to XML text and back by reflection. Each object's
 * xmlBuilderMap says how a property is stored: Attribute, CDATA, Element or Elements. Writing
 * starts at obj2Xml and recurses through handleElement and addElementList, reading getters and
 * recording class names in XML_CLASSNAME. Reading starts at xml2Obj, which builds the root from
 * that attribute and recurses through handleObject and addObjList, calling setters. The prod_code,
 * prod_verison and state fields carry key values from xml2Obj to every list child built by
 * addObjList, so they are stored before handleObject runs.
 */
package com.almevel.product.rdp.util;

import com.almevel.product.rdp.model.template.XmlBaseDomain;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlBuilder {
	/****************************************************************************
	 * JAVABEAN与XML的转换工具,只对XmlBaseDomain的子类对象进行转换
	 * 
	 * 各子类只需要提供builderMap以及fieldMap 两个Map 即可。
	 * 
	 * xmlBuilderMap(): JAVABEAN要转换成xml
	 * 的所有字段，如：K:實體對象的屬性名，V：Element,Elements,Attribute,CDATA 等
	 * xmlFieldMap(): K:實體對象的屬性名,V:實體對象的屬性Field
	 * 
	 * 在OBJ轉XML和XML轉OBJ的時候都是反射调用，必須存在get和set方法,并且set方法的参数类型要与值的类型一致
	 * 在 getXmlTagName()方法里，""和null 的xmlTagName()返回值有不同的意义
	 * ,"" 代表取属性名或类名，null 不扫描该属性
	 * 
	 ****************************************************************************
	 */

	private final String XML_TAGTYPE = "XML_TAGTYPE";
	/**
	 * The root and every list item carry their full class name here, and reading instantiates them
	 * from it. A nested single Element lacks this name and is instead filled into the object its
	 * getter returns.
	 */
	private final String XML_CLASSNAME = "XML_CLASSNAME";
	/**
	 * Marks the items of an Elements property, which sit directly under the parent element, so
	 * handleObject can tell which property each child belongs to.
	 */
	private final String XML_FIELDNAME = "XML_FIELDNAME";

	private String xmlStr = "";

	private XmlBaseDomain xmlBase = null;
	
	/**
	 * Key values set by xml2Obj and copied onto each list child by addObjList. They persist on the
	 * builder, so a later xml2Obj call with a null prodParam reuses the earlier values.
	 */
	private String prod_code = "";
	
	private Integer prod_verison;
	
	private String state = "";
	
	private String getProd_code() {
		return prod_code;
	}

	private void setProd_code(String prod_code) {
		this.prod_code = prod_code;
	}

	private Integer getProd_verison() {
		return prod_verison;
	}

	private void setProd_verison(Integer prod_verison) {
		this.prod_verison = prod_verison;
	}

	public String getState(){
		return this.state;
	}
	public void setState(String state){
		this.state = state;
	}
	
	// ########################################XmlBuilder 构造方法#########################################################

	public XmlBuilder(XmlBaseDomain obj) {
		xmlBase = obj;
		// xmlStr becomes "" if conversion fails, while xmlBase still holds the object.
		xmlStr = obj2Xml(obj);
	}

	public XmlBuilder(String xmlStr) {
		this.xmlStr = xmlStr;
		// No key map is passed, so list children get the builder's initial keys: "" for code and
		// state and a null version. xmlBase is null if parsing fails.
		xmlBase = xml2Obj(xmlStr,null);
	}

	public XmlBuilder() {

	}

	// #################################### JAVABEAN --> XML #######################################################

	public String obj2Xml(XmlBaseDomain obj) {
		String result = "";

		try {
			// A null tag name gives "". An xmlTagName of "" gives the simple class name, because
			// no property name is passed for the root.
			String rootName = getXmlTagName(obj);
			if (rootName == null)
				return result;
			Document document = DocumentHelper.createDocument();// 建立文档
			Element element = document.addElement(rootName); // 建立元素
			element.addAttribute(XML_CLASSNAME,obj.getClass().getName());  //  记录对象的全类名
			handleElement(obj, element);
			result = document.asXML();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// On failure "" is returned.
		return result;
	}

	
	//############################### XML ->JavaBean ######################################################

	public XmlBaseDomain xml2Obj(String xmlStr,Map<String, String> prodParam) {
		XmlBaseDomain obj = null;
		try {
			// 禁止DOCTYPE，防止外部实体注入
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = reader.read(new StringReader(xmlStr));
			Element root = document.getRootElement(); // 獲得根節點,根据根节点里的信息构造对象。
			// A missing attribute, or a class outside XmlBaseDomain, throws here and the method
			// returns null.
			obj = newXmlBaseInstance(root.attributeValue(XML_CLASSNAME)); //根据根节点属性命名获得对象。
			if (prodParam != null) {
			//设置返回对象的主键属性
			obj.setProd_code(prodParam.get("PROD_CODE"));
			// A null prodParam leaves the keys unset. A missing or non-numeric PROD_VERSION throws
			// and makes the method return null.
			obj.setProd_version(Integer.valueOf(prodParam.get("PROD_VERSION")));
			obj.setState(prodParam.get("STATE"));
			
			//记录主键值，供子对象使用
			this.setProd_code(prodParam.get("PROD_CODE"));
			this.setProd_verison(Integer.valueOf(prodParam.get("PROD_VERSION")));
			this.setState(prodParam.get("STATE"));
			}
			
			// Runs after the keys are stored, because addObjList reads them while it builds list
			// children.
			handleObject(obj, root);
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void handleObject(XmlBaseDomain obj, Element element) throws Exception {
		try {
			Class<?> objClass = obj.getClass();
			try {
				//xml也对 OTHER 单独保存
				Element otherTag = element.element("OTHER");
				if(otherTag != null) {
					for (Attribute attr : otherTag.attributes()) {
						obj.setOTHER(attr.getName(), attr.getValue());
					}
				}
			} catch (Exception e) {
				System.err.println("XML转JavaBean(ohter属性)警告："+ e.getMessage());
			}
			
			
			HashMap<String, String> builderMap = obj.xmlBuilderMap();
			HashMap<String, Field> FieldMap = obj.xmlFieldMap();
			// Each property is handled in its own try, so one failure prints a warning and the
			// rest continue.
			for (String filename : builderMap.keySet()) {
				try {
					Object fileValue = null;
					//1. 取属性类型
					Field field = FieldMap.get(filename);
					// A property missing from xmlFieldMap throws here and is reported as a
					// warning.
					Class<?> fileClass = field.getType();
					//2. 调用get方法取当前值
					Method fileGetMethod;
					try {
						// A property without a public getter is skipped silently.
						fileGetMethod = objClass.getMethod("get" + toInitial(filename));
					} catch (Exception e) {
						continue;
					}
					// The current value is kept because lists and nested objects are filled in
					// place rather than replaced.
					fileValue = fileGetMethod.invoke(obj);
					// Attribute and CDATA properties get the attribute value or the element text
					// as a String. An absent attribute gives null.
					String type = builderMap.get(filename);

					//3.处理 XML字段，包含XML 类型处理，递归等处理
					if ("Attribute".equals(type)) {
						//默认String 类型
						fileValue = element.attributeValue(filename);
					} else if ("CDATA".equals(type)) {
						//默认String 类型
						if (element == null)
							fileValue = "";
						else
							fileValue = element.getText();
					} else if ("Elements".equals(type)) { //若是单个Element 的List 的话，可默认是List 类型
						List eles = element.selectNodes("./*[@" + XML_FIELDNAME + "=" + "\"" + filename + "\"" + "]");
						addObjList(eles,(List)fileValue);
					} else if("Element".equals(type)){//如果是List 的话，get方法需返回一个可添加元素的List
						if(List.class.isAssignableFrom(fileClass)){
							// A list property is read from all children of its wrapper element,
							// which addElementList wrote without XML_FIELDNAME.
							List eles = element.element(filename).elements();
							addObjList(eles,(List)fileValue);
						}else{
							 // A single nested object is filled into the instance its getter
							 // returns, so that getter must return a non-null object.
							 handleObject((XmlBaseDomain)fileValue, element.element(filename));
						
						} 
					}

					//4.在对象里设置处理好的值 
					Method fileSetMethod;
					try {
						//  set 方法不存在时跳过
						fileSetMethod = objClass.getMethod("set" + toInitial(filename), fileValue.getClass());
					} catch (Exception e) {
						continue;
					}
					fileSetMethod.invoke(obj, fileValue);

				} catch (Exception e) {
					System.err.println("XML转JavaBean警告："+ e.getMessage());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so that the caller's per-property or per-item catch, or xml2Obj, sees the
			// failure.
			throw e;
		}
	}

	
	/**
	 * 将Element里的childEle （全部）赋值给list
	 * **/
	private List<XmlBaseDomain> addObjList(List<Element> eles,  List<XmlBaseDomain> list){
		for (Element chieldEle :eles){
				try {
					//根据标签XML_CLASSNAME 构建类实现
					XmlBaseDomain chieldObj = newXmlBaseInstance(chieldEle.attributeValue(XML_CLASSNAME));
					handleObject(chieldObj,chieldEle);
					//list默认对象赋为当前对象的主键值
					chieldObj.setProd_code(this.getProd_code());
					chieldObj.setProd_version(this.getProd_verison());
					chieldObj.setState(this.getState());
					list.add(chieldObj);
				} catch (Exception e) {
				}
		}
		return list;
	}
	 
	//############################### JavaBean -> XML ######################################################

	// 處理存放 XmlBaseDomain 对象的Element
	private void handleElement(Object obj, Element element) throws Exception {
		Class objCla = obj.getClass();
		// A value that is not an XmlBaseDomain fails here, with a message naming both classes.
		XmlBaseDomain xml = obj2XmlBase(obj);

		//0. 将对象的other 字段保存到XML 里，主要是扩展公用
		try {
			Map<String,Object> other = xml.getOTHERMAP();
		
			// OTHER is written only when the map is non-empty, as one child element whose
			// attributes are the map entries.
			if(!other.isEmpty()) {
				// 先添加ELement
				Element otherTag =   element.addElement("OTHER") ;
				//再在Element里添加属性
				for(String key : other.keySet()) {
					// getOTHER gives "" for a null OTHER value, so it is written as an empty attribute.
					otherTag.addAttribute(key, xml.getOTHER(key).toString());
				}
			}
		} catch (Exception e) {
			System.err.println("JavaBean(ohter属性)转XML警告："+ e.getMessage());
		}
		
		HashMap<String, String> builderMap = xml.xmlBuilderMap();
		// With a null builder map, any OTHER element already written stays.
		if (builderMap == null)
			return;
		for (String name : builderMap.keySet()) {
			// 利用反射获取value，判断类型处理value
			try {
				String type = builderMap.get(name);
				String getMethodName = "get" + toInitial(name);
				Object value; //泛型所有变量都存储在这里面，包括基本变量也会自动装箱，传递引用
				try {
					// 利用反射
					Method met = objCla.getMethod(getMethodName);
					value = met.invoke(obj);
				} catch (Exception e) {
					continue;
				}
				// Null and "" values are left out of the XML. On reading, an absent attribute
				// gives null and the setter is skipped, so the property keeps its default.
				if (value == null || "".equals(value))
					continue;
				// 方法用来取标签名
				String tagName = getXmlTagName(value, name);
				if (tagName == null)
					continue; // null 不做标签名，直接退出
				if ("Attribute".equals(type)) {
					element.addAttribute(tagName, value.toString());
				} else if ("CDATA".equals(type)) {
					element.addCDATA(value.toString());
				} else if ("Element".equals(type)) {
					// The child is named after the property. When the value is a List, its items
					// are nested inside this child.
					Element childEle = element.addElement(tagName); //必须唯一模式添加， 特殊情况1(get 方法返回List,但是xmlTagName 不为null)看下面
					if(value instanceof List){//兼容特殊情况1
						// 用XML_TAGTYPE 标记为list
						childEle.addAttribute(XML_TAGTYPE, "list");
						addElementList(childEle, (List<XmlBaseDomain>)value, null);
					}else{
						handleElement(value, childEle);
					}
					
				} else if ("Elements".equals(type)) {
					// Items go directly under this element, each tagged with the property name in
					// XML_FIELDNAME.
					addElementList(element, (List<XmlBaseDomain>) value, name); // 为了把filename 绑定到Element上面
				}
			} catch (Exception e) {
				System.err.println("JavaBean转XML警告："+ e.getMessage());
			}

		}
		return;
	}

	// 把list里的对象逐个加为子元素，filename不为null时记录到XML_FIELDNAME
	private Element addElementList(Element ele, List<XmlBaseDomain> list, String filename) throws Exception {
		for (Object childValue : list) {
			// An item's tag comes from its xmlTagName, or its simple class name when that is "".
			// Items whose xmlTagName returns null are skipped.
			String childName = getXmlTagName(childValue); //取类的标签名
			if (childValue == null || childName == null)
				continue;
			Element childEle = ele.addElement(childName);
			if (filename != null)
				childEle.addAttribute(XML_FIELDNAME, filename); //这个操作是为了绑定值给指定属性名字
			childEle.addAttribute(XML_CLASSNAME,childValue.getClass().getName()); //记录当前对象的类名，解析时据此构造对象
			handleElement(childValue, childEle);
		}
		return ele;
	}

	// ############################### 工具方法 ######################################################

	/**
	 * 首字母大写
	 */
	private String toInitial(String str) {
		// Turns prodCode into ProdCode for getter and setter names. An empty name throws
		// StringIndexOutOfBoundsException.
		return str.replaceFirst("" + str.charAt(0), ("" + str.charAt(0)).toUpperCase());
	}

	/**
	 * 取得标签名 利用反射调用xmlTagName(); 返回的标签名为null 说明不要这个标签；
	 * 否则有属性名时用属性名，xmlTagName()返回""时用类的简单名。
	 */
	private String getXmlTagName(Object obj, String filedName) {
		Class<?> objCla = obj.getClass();
		String tagName = "";
		try {
			Method method = objCla.getMethod("xmlTagName");
			String xmlTagName = (String)method.invoke(obj);
			tagName = xmlTagName;
		} catch (Exception e) {
		}
		// Null is checked first, so a null xmlTagName suppresses the tag even when a property name
		// is given. A missing method leaves "" and falls through to the checks below.
		if(tagName == null) return tagName;
		if(filedName != null && !"".equals(filedName)) return filedName;
		if("".equals(tagName)) return obj.getClass().getSimpleName();
		return tagName;
	}

	private String getXmlTagName(Object obj) {
		return getXmlTagName(obj, null);
	}

	/**
	 * 按类名构造XmlBaseDomain子类对象，非子类时抛出异常
	 * */
	private XmlBaseDomain newXmlBaseInstance(String className) throws Exception {
		// The class is loaded without running static initialisers. asSubclass throws
		// ClassCastException for other classes, and newInstance needs an accessible no-argument
		// constructor.
		Class<?> cls = Class.forName(className, false, XmlBuilder.class.getClassLoader());
		return cls.asSubclass(XmlBaseDomain.class).newInstance();
	}

	/**
	 * 强转为XmlBaseDomain
	 * */
	private XmlBaseDomain obj2XmlBase(Object obj) throws Exception {
		try {
			return (XmlBaseDomain) obj;
		} catch (Exception e) {
			throw new Exception(obj.getClass().getCanonicalName() + "非" + XmlBaseDomain.class.getCanonicalName() + "的子类");
		}
	}

	// ################################ 输入输出 ###########################################

	public String getXmlStr() {
		return xmlStr;
	}

	public XmlBaseDomain getXmlBase() {
		return xmlBase;
	}

	public void setXmlBase(XmlBaseDomain xmlBase) {
		this.xmlBase = xmlBase;
	}

	public void setXmlStr(String xmlStr) {
		this.xmlStr = xmlStr;
	}



}
