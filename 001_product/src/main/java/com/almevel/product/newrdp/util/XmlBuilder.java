/*
 * Converts XmlBaseModel object graphs to dom4j XML and back using reflection, driven by each
 * model's xmlBuilderMap, which maps a field name to Attribute, CDATA, Element or Elements. obj2Xml
 * writes the root class name into XML_CLASSNAME and recurses through handleElement and
 * addElementList. xml2Obj reads that attribute to instantiate the root and recurses through
 * handleObject and addObjList, pairing getters and setters by field name. The prod_code,
 * prod_verison and state fields are set by xml2Obj from its product parameters and copied onto
 * every list child, so a second parse on the same instance overwrites them. A failing field or
 * child is printed and skipped rather than aborting the conversion.
 */
package com.almevel.product.newrdp.util;

import com.almevel.common.util.JsonUtil;
import com.almevel.product.newrdp.model.unit.XmlBaseModel;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML解析
 * 
 */
public class XmlBuilder {
	/**
	 * Java类型标记
	 */
	private final String XML_TAGTYPE = "XML_TAGTYPE";

	/**
	 * Java类名
	 */
	private final String XML_CLASSNAME = "XML_CLASSNAME";

	/**
	 * Java类成员变量
	 */
	private final String XML_FIELDNAME = "XML_FIELDNAME";
	
	
	/**
	 * XML字符串
	 */
	private String xmlStr = "";
	
	/**
	 * Xml对应的类
	 */
	private XmlBaseModel xmlBase = null;
	
	/**
	 * Filled by xml2Obj and stamped onto each list child in addObjList; stays "" when no product
	 * parameters are given.
	 */
	private String prod_code = "";
	
	/**
	 * Stays null when xml2Obj gets no product parameters, so list children then receive a null
	 * version.
	 */
	private Integer prod_verison;
	
	/**
	 * 功能状态主要控制子逻辑版本
	 */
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * JavaBean转XML字符串
	 * 
	 * @param obj
	 *            JavaBean对象，类需继承XmlBaseModel，并通过xmlBuilderMap
	 *            声明各字段在XML中的类型（Attribute/CDATA/Element/Elements）
	 */
	public XmlBuilder(XmlBaseModel obj) {
		this.xmlBase = obj;
		// Serializes at once; xmlStr is "" if the object yields no root tag or conversion fails.
		this.xmlStr = obj2Xml(obj);
	}
	
	/**
	 * XML转BaseXml对象（需手动设置 prod_code、prod_verison、state）
	 * @param xmlStr
	 */
	public XmlBuilder(String xmlStr) {
		this.xmlStr = xmlStr;
		// Passes no product parameters, so parsed list children get "" code and state and a null
		// version unless the caller sets them beforehand.
		this.xmlBase = xml2Obj(xmlStr,null);
	}
	
	public XmlBuilder() {}

	/**
	 * JavaBean转XML字符串
	 * 
	 * @param obj
	 *            JavaBean对象
	 * @return XML字符串
	 */
	public String obj2Xml(XmlBaseModel obj) {
		String result = "";
		
		try {
			String rootName = getXmlTagName(obj);
			// A null tag name happens only when the model's xmlTagName() returns null; such
			// objects produce an empty string.
			if (rootName == null) {
				return result;
			}
			
			Document document = DocumentHelper.createDocument();
			Element element = document.addElement(rootName);
			// The class name on the root is what xml2Obj later instantiates.
			element.addAttribute(XML_CLASSNAME, obj.getClass().getName());
			handleElement(obj, element);
			result = document.asXML();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * XML转JavaBean对象
	 * 
	 * @param xmlStr
	 *            XML字符串
	 * @param prodParam
	 *            产品参数（PROD_CODE、PROD_VERSION、STATE）
	 * @return JavaBean对象
	 */
	@SuppressWarnings("unchecked")
	public XmlBaseModel xml2Obj(String xmlStr, Map<String, String> prodParam) {
		XmlBaseModel obj = null;
		try {
			// 禁止DOCTYPE，防止外部实体注入
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = reader.read(new StringReader(xmlStr));
			Element root = document.getRootElement();
			
			// The root must carry XML_CLASSNAME; without it, forName fails and the method returns
			// null.
			Class<?> objClass = Class.forName(root.attributeValue(XML_CLASSNAME));
			
			obj = (XmlBaseModel)objClass.newInstance();
			if (prodParam != null) {
				obj.setProd_code(prodParam.get("PROD_CODE"));
				// A missing or non-numeric PROD_VERSION throws here, so the whole parse returns
				// null.
				obj.setProd_version(Integer.valueOf(prodParam.get("PROD_VERSION")));
				obj.setState(prodParam.get("STATE"));
				
				// Copied into the builder so addObjList can stamp nested list items with the same
				// values.
				setProd_code(prodParam.get("PROD_CODE"));
				
				setProd_verison(Integer.valueOf(prodParam.get("PROD_VERSION")));
				
				setState(prodParam.get("STATE"));
			}
			handleObject(obj, root);
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * XML向JavaBean赋值，obj应为已经更新过的对象。
	 * 注解：<ol> <li>Attribute为节点属性;</li>
	 *            <li>CDATA为节点纯文字; </li> <li>Element为非列表对象或列表父节点;</li>
	 *              <li>Elements为一组列表对象;</li>
	 *              <li>XML_FIELDNAME系统自带，用于Elements查找所属字段的子节点;</li>
	 *              <li>XML_CLASSNAME系统自带，用于通过反射生成其节点对应的JavaBean;</li>
	 *              <li>XML_TAGTYPE系统自带，解析时不使用;</li> </ol>
	 * @param obj
	 * @param element
	 * @throws Exception
	 * @see XmlBuilder
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void handleObject(XmlBaseModel obj, Element element) throws Exception {
		try {
			Class<?> objClass = obj.getClass();
			HashMap<String, String> builderMap = obj.xmlBuilderMap();
			HashMap<String, Field> fieldMap = obj.xmlFieldMap();
			for (String filename : builderMap.keySet()) {
				try {
					Object fileValue = null;
					// A field name absent from xmlFieldMap makes getType throw, and the inner
					// catch skips just that field.
					Field field = fieldMap.get(filename);
					Class<?> fileClass = field.getType();
					
					Method fileGetMethod;
					// A getter, tried as getX then isX, is needed even on read so existing lists
					// can be appended to and existing child objects reused; fields with neither
					// are skipped.
					try {
						fileGetMethod = objClass.getMethod("get" + toInitial(filename));
					}catch (Exception e) {
						try {
							fileGetMethod = objClass.getMethod("is" + toInitial(filename));
						} catch (Exception e1) {
							continue;
						}
					}
					
					fileValue = fileGetMethod.invoke(obj);
					String type = builderMap.get(filename);
					
					if ("Attribute".equals(type)) {
						// Yields null when the attribute is absent, which the setter chain below
						// ends up ignoring.
						fileValue = element.attributeValue(filename);
					}else if ("CDATA".equals(type)) {
						if (element == null) {
							fileValue = "";
						}else {
							fileValue = element.getText();
						}
						
					}else if ("Elements".equals(type)) {
						//字段为列表时，取XML_FIELDNAME等于字段名的子节点
						List eles = element.selectNodes("./*[@" + XML_FIELDNAME +"=\"" + filename + "\"]");
						if (fileValue == null) {
							fileValue = new ArrayList<XmlBaseModel>();
						}
						addObjList(eles, (List<XmlBaseModel>)fileValue);
						
					}else if ("Element".equals(type)) {
						
						// For list-typed Element fields, the items sit under a wrapper child named
						// after the field.
						if (List.class.isAssignableFrom(fileClass)) {
							//已有列表时直接向其追加
							Element findEle = element.element(filename);
							if (findEle != null) {
								List eles = findEle.elements();
								if (fileValue == null) {
									fileValue = new ArrayList<XmlBaseModel>();
								}
								addObjList(eles, (List<XmlBaseModel>)fileValue);
							}
						}else {
							Element findEle = element.element(filename);
							if (findEle != null) {
								if (fileValue == null) {
									// A new child object is created from the child's own
									// XML_CLASSNAME only when the getter returned null.
									Class<?> childClass = Class.forName(findEle.attributeValue(XML_CLASSNAME));
									fileValue = childClass.newInstance();
								}
								handleObject((XmlBaseModel)fileValue, findEle);
							}
						}
					}
					// The setter is tried with the value's runtime class, with "true"/"false"
					// strings turned into a primitive boolean; e.g. attribute "12" fails a
					// setX(String) lookup on an int field, then setX(int) receives 12. A null
					// value fails every attempt, so the field keeps its current value.
					try {
						Class typeClass = fileValue.getClass();
						if ("true".equals(fileValue) || "false".equals(fileValue)) {
							typeClass = Boolean.TYPE;
							fileValue = Boolean.valueOf(fileValue.toString());
						}
						objClass.getMethod("set" + toInitial(filename), typeClass).invoke(obj, fileValue);
					}catch (Exception e) {
						try {
							objClass.getMethod("set" + toInitial(filename), int.class).invoke(obj, Integer.parseInt(fileValue.toString()));
						}catch (Exception e1) {
							try {
								objClass.getMethod("set" + toInitial(filename), double.class).invoke(obj, Double.parseDouble(fileValue.toString()));
							}catch (Exception e2) {
							}
						}
					}
				} catch (Exception e) {
					// Per-field errors are reported on stderr and the remaining fields still
					// parse.
					System.err.println("XML转JavaBean警告：" + e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Errors outside the per-field loop, such as a null builder map, are rethrown to the
			// caller.
			throw e;
		}
	}

	/**
	 * 根据XML节点名称生成对象列表
	 * 
	 * @param eles
	 *            XML节点集合
	 * @param list
	 *            JavaBean对象列表
	 * @return JavaBean对象列表
	 * @see XmlBuilder
	 */
	@SuppressWarnings("unchecked")
	private List<XmlBaseModel> addObjList(List<Element> eles, List<XmlBaseModel> list) {
		for (Element chieldEle : eles) {
			try {
				XmlBaseModel chieldObj = (XmlBaseModel) Class.forName(chieldEle.attributeValue(XML_CLASSNAME)).newInstance();
				// Stamping after handleObject means the builder's code, version and state override
				// any values the child's own XML set.
				handleObject(chieldObj, chieldEle);
				chieldObj.setProd_code(getProd_code());
				chieldObj.setProd_version(getProd_verison());
				chieldObj.setState(getState());
				list.add(chieldObj);
			} catch (Exception e) {
				System.err.println("XML转JavaBean警告：子节点" + chieldEle.getName() + "解析失败：" + e.getMessage());
			}
		}
		return list;
	}

	/**
	 * JavaBean向XML 写值(添加元素)
	 * 
	 * @param obj
	 *            JavaBean对象
	 * @param element
	 *            XML所在节点
	 * @see XmlBuilder
	 */
	private void handleElement(Object obj, Element element) throws Exception {
		Class objCla = obj.getClass();
		XmlBaseModel xml = null;
		xml = obj2XmlBase(obj);
		
		// A null builder map leaves the element with only what the caller already added.
		HashMap<String, String> builderMap = xml.xmlBuilderMap();
		if (builderMap == null) {
			return;
		}
		/**
		 * Key:字段名 Value:字段在XML中的类型，Element/Elements/Attribute/CDATA四种
		 */
		for (String name : builderMap.keySet()) {
			try {
				//获取字段标记
				String type = builderMap.get(name);
				//获取get方法名称
				String getMethodName = "get" + toInitial(name);
				Object value;
				try {
					Method met = objCla.getMethod(getMethodName);
					//找get方法，找不到抛错，自动转到is方法
					value = met.invoke(obj);
				}catch (Exception e) {
					try {
						getMethodName = "is" + toInitial(name);
						Method met = objCla.getMethod(getMethodName);
						value = met.invoke(obj);
					}catch (Exception e1) {
						continue;
					}
				}
				//获取字段值，找不到字段值不赋
				if (value != null && !"".equals(value)) {
					//获取节点名称
					String tagName = getXmlTagName(value, name);
					if (tagName == null) {
						continue;
					}
					if ("Attribute".equals(type)) {
						element.addAttribute(tagName, value.toString());
					}else if ("CDATA".equals(type)) {
						element.addCDATA(value.toString());
					}else if ("Element".equals(type)) {
						// A list under an Element field gets a wrapper named after the field,
						// marked "list", with items carrying no XML_FIELDNAME.
						Element childEle = element.addElement(tagName);
						if (value instanceof List) {
							//自动标记类型为list类型
							childEle.addAttribute(XML_TAGTYPE, "list");
							addElementList(childEle, (List<XmlBaseModel>)value,null);
						}else {
							if (value != null) {
								// The class name lets handleObject instantiate this child when the
								// target field is null.
								childEle.addAttribute(XML_CLASSNAME, value.getClass().getName());
							}
							handleElement(value, childEle);
						}
					}else if ("Elements".equals(type)) {
						// Elements items are added straight under the current element, each tagged
						// with the field name so handleObject can pick them back out.
						addElementList(element, (List<XmlBaseModel>)value, name);
					}
				}
			} catch (Exception e) {
				System.err.println("JavaBean转XML警告：" + e.getMessage());
			}
		}
	}

	/**
	 * 将Map形式的子节点按其type转换为对应的Model类，失败时原样返回
	 * 
	 * @param childValue
	 *            子节点值
	 * @return 转换后的对象
	 */
	@SuppressWarnings("rawtypes")
	private Object classConvert(Object childValue) {
		try {
			// Items that arrive as maps, as from JSON, are rebuilt through their "type" key, e.g.
			// type "Button" maps to ButtonModel in the unit package; items already models fail the
			// cast and come back unchanged.
			LinkedHashMap map = (LinkedHashMap) childValue;
			String type = String.valueOf(map.get("type"));
			return JsonUtil.analJSONString(JsonUtil.toJSONString(childValue),
					Class.forName("com.almevel.product.newrdp.model.unit." + type + "Model"));
		} catch (Exception e) {
			System.err.println("子节点类型转换失败：" + e.getMessage());
			return childValue;
		}
	}

	/**
	 * 将视图元素添加到list中
	 * 
	 * @param ele
	 *            元素
	 * @param list
	 *            视图元素列表
	 * @return 视图元素
	 * @see XmlBuilder
	 */
	@SuppressWarnings("unchecked")
	private Element addElementList(Element ele, List<XmlBaseModel> list, String filename) throws Exception {
		//把对应类添上去。
		for (Object childValue : list) {
			Object child = classConvert(childValue);
			
			// With no field name, the tag is xmlTagName(), or the simple class name when that is
			// empty or missing; a null tag skips the item.
			String childName = getXmlTagName(child);
			if (child != null && childName != null) {
				Element childEle = ele.addElement(childName);
				if (filename != null) {
					childEle.addAttribute(XML_FIELDNAME, filename);
				}
				childEle.addAttribute(XML_CLASSNAME, child.getClass().getName());
				handleElement(child, childEle);
			}
		}
		return ele;
	}

	/**
	 * 首字母转大写
	 * @param str
	 * @return
	 */
	private String toInitial(String str) {
		// Upper-cases the first character, e.g. "name" gives "Name"; an empty string throws.
		return str.replaceFirst("" + str.charAt(0), ("" + str.charAt(0)).toUpperCase());
	}
	
	/**
	 * 获取节点名称
	 * 
	 * @param obj
	 *            JavaBean对象
	 * @param filedName
	 *            字段名称
	 * @return XML节点名称
	 * @see XmlBuilder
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
		

		// Order matters: a null xmlTagName() wins over everything, then a field name, then a
		// non-empty xmlTagName(), else the simple class name.
		if (tagName == null) {
			return tagName;
		} else if (filedName != null && !"".equals(filedName)) {
			return filedName;
		} else if (!"".equals(tagName)) {
			return tagName;
		} else {
			return obj.getClass().getSimpleName();
		}
	}

	/**
	 * 获取节点名称
	 * 
	 * @param obj
	 *            JavaBean对象
	 * @return XML节点名称
	 * @see XmlBuilder
	 */
	private String getXmlTagName(Object obj) {
		return getXmlTagName(obj, null);
	}

	/**
	 * 强制转换为XmlBase类型子类判定
	 * 
	 * @param obj
	 *            输入对象
	 * @return XmlBase类型子类
	 */
	private XmlBaseModel obj2XmlBase(Object obj) throws Exception {
		try {
			// A non-model object fails the cast and is reported with its class name.
			return (XmlBaseModel) obj;
		} catch (Exception e) {
			throw new Exception(obj.getClass().getCanonicalName() + "非"
					+ XmlBaseModel.class.getCanonicalName() + "的子类");
		}
	}

	public String getXmlStr() {
		return xmlStr;
	}

	public XmlBaseModel getXmlBase() {
		return xmlBase;
	}

	public void setXmlBase(XmlBaseModel xmlBase) {
		this.xmlBase = xmlBase;
	}

	public void setXmlStr(String xmlStr) {
		this.xmlStr = xmlStr;
	}
}
