/*
 * Deletes, copies, exports and imports the RDP_FUNCTIONINFO row of a product code and version,
 * acting as the RDP handler of the individual product service. Export writes the first matching
 * row as an RDP_FUNCTIONINFO XML fragment and replaces "]]>" in the stored XML data with a marker.
 * Import reverses that marker, wraps the fragment in a root element and parses it through
 * parseXml. It then reads each child into a model and inserts the model through the mapper bean.
 * When the fragment has no RDP attribute, import first passes the XML data through xmlHandle,
 * which rewrites option and sort attributes.
 */
package com.almevel.product.rdp.functionmanage.service;

import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.prodBase.service.IIndividualProdService;
import com.almevel.product.rdp.functionmanage.mapper.RdpFunctionInfoMapper;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.util.ConfMessCacheManager;

import java.io.StringReader;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Registered as a Spring bean named individualprodservicerdp; it has no fields, so each call works
 * only from its arguments and the database.
 */
@Service("individualprodservicerdp")
public class RdpProdManImpl implements IIndividualProdService
{
	/**
	 * The body is empty, so a release leaves RDP_FUNCTIONINFO untouched.
	 */
	@Override
	public void releaseproduct(String code, int version) throws BusinessException
	{
	}

	/**
	 * Turns off external general and parameter entities and external DTD loading, so only the
	 * given string is read. A SAXException from setting a feature is rethrown as
	 * DocumentException, so callers handle one exception type.
	 */
	private static Document parseXml(String text) throws DocumentException
	{
		SAXReader reader = new SAXReader();
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			throw new DocumentException(e.getMessage(), e);
		}
		// The InputSource wraps a character stream, so the text is read as characters and any
		// declared encoding does not drive decoding.
		Document document = reader.read(new InputSource(new StringReader(text)));
		// When the text declares no encoding, the document's encoding is set to UTF-8.
		if (document.getXMLEncoding() == null)
		{
			document.setXMLEncoding("UTF-8");
		}
		return document;
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value)
	{
		// Doubling each quote keeps the value inside its quoted literal, e.g. it's becomes it''s;
		// null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Deletes every row for the code and version; the code is quoted through escapeSql, while the
	 * int version goes in as a bare number.
	 */
	public void deleteproduct(String code, int version) throws BusinessException
	{
		String delFun = "DELETE FROM RDP_FUNCTIONINFO WHERE FCODE = '" + escapeSql(code) + "' AND FVERNO = " + version;
		DBExecutor.doModify(delFun);
	}

	/**
	 * One INSERT ... SELECT lets the database copy the source rows under the target code and
	 * version, with all other columns taken from the source. If the source has no rows, nothing is
	 * inserted.
	 */
	public void copyproduct(String code, int version, String targetcode, int targetversion) throws BusinessException
	{
		String copyFun = "INSERT INTO RDP_FUNCTIONINFO(FCODE,FVERNO,FTYPE,TCODE,DFTLID,ISINIT,XMLDATA,FURL,USETIME,DFTLTYPE) (";
		copyFun += "SELECT '" + escapeSql(targetcode) + "' AS FCODE," + targetversion
				+ " AS FVERNO, FTYPE, TCODE, DFTLID, ISINIT, XMLDATA, FURL, USETIME, DFTLTYPE ";
		copyFun += "FROM RDP_FUNCTIONINFO WHERE FCODE='" + escapeSql(code) + "' AND FVERNO=" + version + ")";
		DBExecutor.doQuery(copyFun);
	}

	/**
	 * With no rows the result is just an empty RDP_FUNCTIONINFO element. The element carries
	 * RDP="new", which importproduct checks to skip xmlHandle.
	 */
	public String exportproduct(String code, int version) throws BusinessException
	{
		StringBuffer sb = new StringBuffer();
		String dftlid = "";
		String dftltype = "";
		sb.append("");

		RdpFunctionInfoMapper<RdpFunctionInfoModel> rdpFunctionInfoMapper =
				(RdpFunctionInfoMapper<RdpFunctionInfoModel>) ServiceAssistant.getServiceBean("rdpFunctionInfoMapper");

		sb.append("<RDP_FUNCTIONINFO RDP=\"new\">");
		List<RdpFunctionInfoModel> functionInfoList =
				rdpFunctionInfoMapper.queryExpRdpFuncitoninfo(new RdpFunctionInfoModel(code, version));

		if (null != functionInfoList && functionInfoList.size() != 0)
		{

			RdpFunctionInfoModel map = functionInfoList.get(0);

			// Null dftlid and dftltype are written as empty elements. Other null columns are
			// appended as the text null, which importNodeDeal turns back into null on import.
			dftlid = map.getDftlid() == null ? "" : map.getDftlid();
			dftltype = map.getDftltype() == null ? "" : map.getDftltype();
			sb.append("<fcode>").append(map.getFcode()).append("</fcode>");
			sb.append("<fverno>").append(map.getProd_version()).append("</fverno>");
			sb.append("<ftype>").append(map.getFtype()).append("</ftype>");
			sb.append("<tcode>").append(map.getTcode()).append("</tcode>");
			sb.append("<dftlid>").append(dftlid).append("</dftlid>");
			sb.append("<isinit>").append(map.getIsinit()).append("</isinit>");
			// The XML data is written as raw markup, not escaped. "]]>" becomes the marker @]@]@>,
			// which importproduct turns back, and the UTF-8 declaration is dropped because a
			// declaration cannot sit inside the fragment.
			sb.append("<xmldata>")
					.append(map.getXmldata() == null ? ""
							: map.getXmldata().replace("]]>", "@]@]@>")
									.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", ""))
					.append("</xmldata>");
			// CDATA keeps characters such as & or < in the URL from breaking the fragment.
			sb.append("<furl><![CDATA[").append(map.getFurl()).append("]]></furl>");
			sb.append("<usetime>").append(map.getUsetime()).append("</usetime>");
			sb.append("<dftltype>").append(dftltype).append("</dftltype>");
		}
		sb.append("</RDP_FUNCTIONINFO>");
		return sb.toString();
	}

	/**
	 * Maps the literal text null, as export writes it for a null column, back to Java null; any
	 * other text, including an empty string, is returned as it is.
	 */
	private String importNodeDeal(String nodeContent)
	{
		if (StringUtils.isNotEmpty(nodeContent) && "null".equals(nodeContent))
		{
			return null;
		}
		return nodeContent;
	}

	/**
	 * Code and version come from the arguments, not from the fcode and fverno elements, so a
	 * fragment exported from one product can be imported under another.
	 */
	public void importproduct(String code, int version, String xml) throws BusinessException
	{
		// Undoes the export marker before parsing, so the XML data regains its "]]>" sequences.
		xml = xml.replace("@]@]@>", "]]>");
		// The root wrapper gives the fragment one document element, so RDP_FUNCTIONINFO is found
		// as a child of root.
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + xml + "</root>";
		Document document;
		try
		{
			document = parseXml(xml);
			Element root = document.getRootElement();
			//根据属性logicType='rmp'来寻找需要替换的属性，替换为logs
			List<Node> nodes = root.selectNodes("//*[@logicType='rmp']");
			// This runs before the XML data is read out, so elements inside the XML data with
			// logicType rmp also leave as logs.
			for (Node node : nodes)
			{
				Element element = (Element) node;
				Attribute logicTypeAttr = element.attribute("logicType");
				logicTypeAttr.setValue("logs");
			}
			//先根据RDP_FUNCTIONINFO标签来获取rdp节点的属性；然后再根据"RDP"这个属性来判断是否是undefined属性
			Node nodeFuncInfo = root.selectSingleNode("RDP_FUNCTIONINFO");
			// If the fragment has no RDP_FUNCTIONINFO element, RdpFun is null and the next line
			// throws, which the catch below rethrows.
			Element RdpFun = root.element("RDP_FUNCTIONINFO");
			Attribute attribute = RdpFun.attribute("RDP");
			RdpFunctionInfoModel rdpFunctionInfoModel = new RdpFunctionInfoModel();
			rdpFunctionInfoModel.setProd_code(code);
			rdpFunctionInfoModel.setProd_version(version);
			rdpFunctionInfoModel
					.setFtype(importNodeDeal(nodeFuncInfo.selectSingleNode("ftype").getStringValue()));
			rdpFunctionInfoModel.setTcode(importNodeDeal(nodeFuncInfo.selectSingleNode("tcode").getStringValue()));
			rdpFunctionInfoModel
					.setDftlid(importNodeDeal(nodeFuncInfo.selectSingleNode("dftlid").getStringValue()));
			rdpFunctionInfoModel
					.setIsinit(importNodeDeal(nodeFuncInfo.selectSingleNode("isinit").getStringValue()));
			// A dftltype of rmp maps to logs, matching the logicType rename above; other values go
			// through importNodeDeal.
			if ("rmp".equals(nodeFuncInfo.selectSingleNode("dftltype").getStringValue()))
			{
				rdpFunctionInfoModel.setDftltype("logs");
			}
			else
			{
				rdpFunctionInfoModel.setDftltype(
						importNodeDeal(nodeFuncInfo.selectSingleNode("dftltype").getStringValue()));
			}
			// asXML returns the element with its tags, so the xmldata tags are stripped as text to
			// leave the inner markup. An empty element serialised as <xmldata/> becomes an empty
			// string.
			String xmldata = nodeFuncInfo.selectSingleNode("xmldata").asXML();
			xmldata = xmldata.replace("<xmldata>", "");
			xmldata = xmldata.replace("</xmldata>", "");
			xmldata = xmldata.replace("<xmldata/>", "");
			xmldata = xmldata.replace("shunde.rdp.domain","sundata.product.rdp.model");
			// The declaration removed on export is restored only for non-empty data, so empty data
			// stays empty.
			if (!"".equals(xmldata))
			{
				xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xmldata;
			}


			// Without the RDP attribute, xmlHandle rewrites the data. It returns null when the
			// data does not parse, including empty data, and the original data is then kept.
			if (attribute == null)
			{
				//代表此时为undefined属性
				String xmlStr = xmlHandle(xmldata);
				rdpFunctionInfoModel.setXmldata(xmlStr == null ? xmldata : xmlStr);
			}
			else
			{
				//代表此时定义了RDP属性
				rdpFunctionInfoModel.setXmldata(xmldata);
			}

			rdpFunctionInfoModel.setFurl(importNodeDeal(nodeFuncInfo.selectSingleNode("furl").getStringValue()));
			Node usetime = nodeFuncInfo.selectSingleNode("usetime");
			// usetime is optional, and the model's usetime is left unset when it is absent. A
			// non-numeric value makes parseInt throw NumberFormatException, which the catch
			// rethrows.
			if (usetime != null)
			{
				rdpFunctionInfoModel.setUsetime(Integer.parseInt(usetime.getStringValue()));
			}
			RdpFunctionInfoMapper<RdpFunctionInfoModel> rdpFunctionInfoDao =
					(RdpFunctionInfoMapper<RdpFunctionInfoModel>) ServiceAssistant.getServiceBean("rdpFunctionInfoMapper");
			rdpFunctionInfoDao.insertFunctionInfo(rdpFunctionInfoModel);
		}
		catch (Exception e)
		{
			// Any failure, such as a missing child node or a parse error, is passed to the caller.
			// Nothing is inserted.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses the data, picks one list of items by root name and layout, rewrites their attributes
	 * and returns the whole document as text. Under a template root, conarea conditions win over
	 * tableReareas results. Under any other root, detailTableAreas is searched for
	 * DetailTableAreaDomain, then MultiTableAreaDomain, then tableReareas, and only the first one
	 * found is handled.
	 */
	public String xmlHandle(String xml) throws BusinessException
	{
		String xmlStr = null;
		List<Element> eles = null;
		List<Element> res = null;
		List<Element> DetailDataItem = null;
		List<Element> MultiDataItem = null;
		List<Element> infoMaintainRes = null;
		// Only DocumentException is caught. A missing intermediate element or attribute throws
		// NullPointerException out of the method, which importproduct's catch rethrows.
		try
		{
			org.dom4j.Document document = parseXml(xml);
			org.dom4j.Element root = document.getRootElement();//获得xml的根节点
			if ("template".equals(root.getName())) {
				Element conares = root.element("conarea");
				Element tableReareas = root.element("tableReareas");
				if (conares != null) {
					eles = conares.element("conditions").elements("con");

				} else if (tableReareas != null) {
					res = tableReareas.element("tabrearea").element("results").elements("res");
				}
			}else{
				Element detTaAr = root.element("detailTableAreas");
				if (detTaAr != null) {
					Element DetailTableAreaDomain = detTaAr.element("DetailTableAreaDomain");
					Element MultiTableAreaDomain = detTaAr.element("MultiTableAreaDomain");
					Element tableReareas = detTaAr.element("tableReareas");

					if (DetailTableAreaDomain != null)
						{
							DetailDataItem = DetailTableAreaDomain.element("dataItems").elements("dataItem");
						}
					else if (MultiTableAreaDomain != null){
						MultiDataItem = MultiTableAreaDomain.element("dataItems").elements("dataItem");
					}else if (tableReareas != null){
						infoMaintainRes = tableReareas.element("tabrearea").element("results").elements("res");
					}
				}
			}
			// Checkbox conditions keep type checkbox and gain selectmultiple=on, radio keeps its
			// type, and other types are left alone; each con must have a type attribute.
			if (eles != null)
			{
				//如果为选项框类型，则处理如下：
				for (int i = 0; i < eles.size(); i++)
				{
					String textType;
					Attribute attribute = eles.get(i).attribute("type");
					textType = attribute.getText();
					if ("checkbox".equals(textType))
					{
						attribute.setValue("checkbox");
						eles.get(i).addAttribute("selectmultiple", "on");
					}
					else if ("radio".equals(textType))
					{
						attribute.setValue("radio");
					}
				}
			}
			else if (res != null)
			{
				String textIssort;
				//如果为查询结果框类型，则处理如下：
				for (int j = 0; j < res.size(); j++)
				{
					Attribute attribute = res.get(j).attribute("issort");
					textIssort = attribute.getText();
					// sort becomes on. bgSortField also becomes on and marks the tabrearea with
					// bgsort=on, so one such column sets the flag for the whole table.
					if ("sort".equals(textIssort))
					{
						attribute.setValue("on");
					}
					else if ("bgSortField".equals(textIssort))
					{
						Element addIsort = root.element("tableReareas").element("tabrearea");
						attribute.setValue("on");
						addIsort.addAttribute("bgsort", "on");
					}
				}
			}
			else if(DetailDataItem != null) {
				//如果为明细表数据项类型，则处理如下：
				String textType;
				// Same checkbox and radio rule as for conditions, applied to detail table data
				// items.
				for (int z = 0; z < DetailDataItem.size(); z++)
				{
					Attribute attribute = DetailDataItem.get(z).attribute("type");
					textType = attribute.getText();
					if ("checkbox".equals(textType))
					{
						attribute.setValue("checkbox");
						DetailDataItem.get(z).addAttribute("selectmultiple", "on");
					}
					else if ("radio".equals(textType))
					{
						attribute.setValue("radio");
					}
				}
			}
			else if(MultiDataItem != null) {
				//如果为多行表数据项类型，则处理如下：
				String textType;
				// Same checkbox and radio rule, applied to multi-row table data items.
				for (int f = 0; f < MultiDataItem.size(); f++)
				{
					Attribute attribute = MultiDataItem.get(f).attribute("type");
					textType = attribute.getText();
					if ("checkbox".equals(textType))
					{
						attribute.setValue("checkbox");
						MultiDataItem.get(f).addAttribute("selectmultiple", "on");
					}
					else if ("radio".equals(textType))
					{
						attribute.setValue("radio");
					}
				}
			}
			else if(infoMaintainRes != null) {
				String textIssort;
				//如果为信息维护界面类型，则处理如下：
				for (int h = 0; h < infoMaintainRes.size(); h++)
				{
					Attribute attribute = infoMaintainRes.get(h).attribute("issort");
					textIssort = attribute.getText();
					if ("sort".equals(textIssort))
					{
						attribute.setValue("on");
					}
					else if ("bgSortField".equals(textIssort))
					{
						// Looks up the tabrearea under detailTableAreas, the parent of the results
						// being looped.
						Element addIsort = root.element("detailTableAreas")
								.element("tableReareas").element("tabrearea");
						attribute.setValue("on");
						addIsort.addAttribute("bgsort", "on");
					}
				}
			}
			// Serialises after all rewrites, so the text carries the changes; when no layout
			// matched, the document comes back unchanged apart from serialisation.
			xmlStr = document.asXML();

		}
		catch (DocumentException e)
		{
			e.printStackTrace();
		}
		return xmlStr;
	}

	@Override
	public void refreshCache(String code, int version)
	{
		// Any exception from defuleRefreshFunCache is printed and swallowed, so a refresh failure
		// never reaches the caller.
		try
		{
			ConfMessCacheManager.getInstance().defuleRefreshFunCache(code, version);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
