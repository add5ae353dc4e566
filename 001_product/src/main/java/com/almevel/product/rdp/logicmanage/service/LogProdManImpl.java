/*
 * Implements the per-product hooks for logic-type products: delete, copy, export to an XML
 * fragment, import from that fragment, and cache refresh, while release does nothing. Delete and
 * copy run hand-built SQL against RDP_LOGICINFO through DBExecutor and leave rows whose LTYPE is
 * '9' untouched. Export reads one record through the mapper and writes it as an RDP_LOGICINFO
 * element; import reads that same shape back, rewrites older-style statement bodies into MyBatis
 * form, and saves through the mapper. Copy and import both end by calling dnyAnaLogicSqlMap for
 * the product they wrote, so its analysed SQL mappings match the stored bodies.
 */
package com.almevel.product.rdp.logicmanage.service;

import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.prodBase.service.IIndividualProdService;
import com.almevel.product.rdp.logicmanage.mapper.RdpLogicInfoMapper;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.rdpanalysis.service.DnyAnaSqlMapService;
import com.almevel.product.rdp.util.ConfMessCacheManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.stereotype.Service;

/**
 * Holds no fields; each method looks up the beans it needs by name from ServiceAssistant on every
 * call.
 */
@Service("individualprodservicelog")
public class LogProdManImpl implements IIndividualProdService {

  /**
   * 描述:发布产品，逻辑信息无需处理
   * 
   * @param prodid
   * @param versionid
   */
  @Override
  public void releaseproduct(String prodid, int versionid) {
  }

  /**
   * 描述: 删除产品信息
   * 
   * @param prodid
   * @param versionid
   */
  @Override
  public void deleteproduct(String prodid, int versionid) {
    // Single quotes in prodid are doubled so the value stays inside its SQL literal, e.g. O'B
    // becomes 'O''B'; versionid is an int and is concatenated directly.
    String delLogInfo = "DELETE FROM RDP_LOGICINFO WHERE LID = '" + prodid.replace("'", "''") + "' AND LVERNO = '"
        + versionid + "' AND LTYPE<>'9' ";
    try {
      DBExecutor.doModify(delLogInfo);
    }
    catch (ServiceException e) {
      // Rewraps the failure with the product id in the message and keeps the original exception as
      // the cause.
      throw new ServiceException("删除单逻辑信息:" + prodid + "失败", e);
    }

  }

  /**
   * 描述: 复制产品
   * 
   * @param prodid
   * @param versionid
   * @param targetprodid
   * @param targetversionid
   * @throws ServiceException
   */
  @Override
  public void copyproduct(String prodid, int versionid, String targetprodid, int targetversionid)
      throws ServiceException {
    // One INSERT ... SELECT copies every non-'9' row of the source version, replacing only LID and
    // LVERNO with the target values, so the bodies for all dialects, usage time, error message and
    // execute type carry over unchanged. Ids are escaped the same way as in deleteproduct.
    String copyLogInfo =
        "INSERT INTO RDP_LOGICINFO(LID,LVERNO,LTYPE,LBODY,LBODYDBT,LBODYORA,USETIME,ERRORMSG,LBODYMYSQL,SQLEXECUTETYPE "
            + ") " + "(SELECT '" + targetprodid.replace("'", "''") + "' AS LID,'" + targetversionid + "' AS LVERNO, "
            + "LTYPE, LBODY, LBODYDBT, LBODYORA, USETIME ,ERRORMSG,LBODYMYSQL,SQLEXECUTETYPE   "
            + "FROM RDP_LOGICINFO " + " WHERE LTYPE<>'9' AND LID='" + prodid.replace("'", "''") + "' AND LVERNO='"
            + versionid + "')";
    try {
      DBExecutor.doModify(copyLogInfo);
      // 重新分析目标产品的逻辑SQL映射
      DnyAnaSqlMapService analysisService =
          (DnyAnaSqlMapService) ServiceAssistant.getServiceBean("dnyAnaSqlMapService");
      // Runs after the insert so the analysis reads the copied bodies; because it sits in the same
      // try, a ServiceException from it is also reported as a copy failure.
      analysisService.dnyAnaLogicSqlMap(targetprodid, targetversionid);
    }
    catch (ServiceException e) {
      throw new ServiceException("复制单逻辑出错！单逻辑编号为【" + prodid + "】版本号为【" + versionid + "】", e);
    }
    catch (NoRollbackException e) {
      // A NoRollbackException is only printed, so copyproduct returns normally and the copied rows
      // stay in place.
      e.printStackTrace();
    }
  }

  /**
   * 描述:导出产品信息
   * 
   * @param prodid
   * @param versionid
   * @return 导出的逻辑信息XML片段
   * @throws ServiceException
   */
  @Override
  public String exportproduct(String prodid, int versionid) throws ServiceException {
    // Stays empty when no record is found, so a missing logic exports as an empty string.
    StringBuffer sb = new StringBuffer();
    sb.append("");

    // 查出对应的逻辑
    @SuppressWarnings("unchecked")
    RdpLogicInfoMapper<RdpLogicInfoModel> rdpLogicInfoMapper =
        (RdpLogicInfoMapper<RdpLogicInfoModel>) ServiceAssistant
            .getServiceBean("rdpLogicInfoMapper");
    // Looks the record up by product, version and the type "log"; a null result skips the whole
    // element.
    RdpLogicInfoModel logMod =
        rdpLogicInfoMapper.queryLogicDetail(new RdpLogicInfoModel(prodid, versionid, "log"));
    if (null != logMod) {
      sb.append("<RDP_LOGICINFO>");
      // These element names are the ones importproduct reads back with selectSingleNode; errormsg
      // and sqlexecutetype are written as empty text when null so the elements are always present.
      sb.append("<lid>").append(logMod.getProd_code()).append("</lid>");
      sb.append("<lverno>").append(String.valueOf(logMod.getProd_version())).append("</lverno>");
      sb.append("<ltype>").append(logMod.getLtype()).append("</ltype>");
      // importproduct parses this value with Integer.valueOf, so it must be numeric text for the
      // export to import again.
      sb.append("<usetime>").append(logMod.getUseTime()).append("</usetime>");
      sb.append("<errormsg>").append(null == logMod.getErrormsg() ? "" : logMod.getErrormsg())
          .append("</errormsg>");
      sb.append("<sqlexecutetype>")
          .append(null == logMod.getSqlExecuteType() ? "" : logMod.getSqlExecuteType())
          .append("</sqlexecutetype>");
      String lbody = "";
      String lbodyDbt = "";
      String lbodyOra = "";
      String lbodyMysql = "";
      if (StringUtil.isNotEmpty(logMod.getLbody())) {
        // Each "]]>" becomes the marker "@]@]@>", and importproduct turns the marker back before
        // parsing. Bodies are appended without escaping, so their markup travels as child elements
        // of lbody and import recovers it with asXML.
        lbody = logMod.getLbody().replace("]]>", "@]@]@>");
      }
      if (StringUtil.isNotEmpty(logMod.getLbodyDbt())) {
        lbodyDbt = logMod.getLbodyDbt().replace("]]>", "@]@]@>");
      }
      if (StringUtil.isNotEmpty(logMod.getLbodyOra())) {
        lbodyOra = logMod.getLbodyOra().replace("]]>", "@]@]@>");
      }
      if (StringUtil.isNotEmpty(logMod.getLbodyMysql())) {
        lbodyMysql = logMod.getLbodyMysql().replace("]]>", "@]@]@>");
      }
      // Empty bodies still produce an element, e.g. <lbodyDbt></lbodyDbt>, which import reads back
      // as an empty string.
      sb.append("<lbody>").append(lbody).append("</lbody>");
      sb.append("<lbodyDbt>").append(lbodyDbt).append("</lbodyDbt>");
      sb.append("<lbodyOra>").append(lbodyOra).append("</lbodyOra>");
      sb.append("<lbodyMysql>").append(lbodyMysql).append("</lbodyMysql>");
      sb.append("</RDP_LOGICINFO>");
    }
    return sb.toString();
  }

  /**
   * 描述:导入产品信息
   * 
   * @param prodid
   * @param versionid
   * @param prodxml
   * @throws ServiceException
   */
  @SuppressWarnings({ "null", "unchecked", "rawtypes" })
  @Override
  public void importproduct(String prodid, int versionid, String prodxml) throws ServiceException {
    // Reverses the export marker; this runs over the whole fragment, so a literal "@]@]@>"
    // anywhere in it also becomes "]]>".
    prodxml = prodxml.replace("@]@]@>", "]]>");
    // The exported fragment has no single root of its own, so it is wrapped in one before parsing.
    prodxml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + prodxml.toString() + "</root>";
    try {
      // 解析文件
      Document document = DocumentHelper.parseText(prodxml);
      Element root = document.getRootElement();

      // 获取产品基本属性
      Node nodeLogicsInfo = root.selectSingleNode("RDP_LOGICINFO");

      RdpLogicInfoModel logicInfo = new RdpLogicInfoModel();
      logicInfo.setProd_code(prodid);
      logicInfo.setProd_version(versionid);
      // ltype, usetime and lbody must be present, while errormsg, sqlexecutetype and the three
      // dialect bodies fall back to empty strings when missing.
      logicInfo.setLtype(nodeLogicsInfo.selectSingleNode("ltype").getStringValue());
      Node errormsgNode = nodeLogicsInfo.selectSingleNode("errormsg");
      String errormsg = "";
      if (null != errormsgNode) {
        errormsg = errormsgNode.getStringValue();
      }
      logicInfo.setErrormsg(errormsg);
      String sqlexecutetype = "";
      Node importNode = nodeLogicsInfo.selectSingleNode("sqlexecutetype");
      if (importNode != null && importNode.getStringValue() != null) {
        sqlexecutetype = importNode.getStringValue();
      }
      logicInfo.setSqlExecuteType(sqlexecutetype);
      // Integer.valueOf throws NumberFormatException on empty or non-numeric text, which is also
      // wrapped by the final catch.
      logicInfo.setUseTime(Integer.valueOf(nodeLogicsInfo.selectSingleNode("usetime")
          .getStringValue()));
      // asXML keeps the inner markup rather than just text; stripping the element's own tags
      // leaves it, e.g. <lbody><select id="a">x</select></lbody> becomes <select
      // id="a">x</select>.
      String lbodyBefore =
          nodeLogicsInfo.selectSingleNode("lbody").asXML().replace("<lbody>", "")
              .replace("</lbody>", "").replace("<lbody/>", "");
      String lbodyDbt = "";
      String lbodyOra = "";
      String lbodyMysql = "";

      Node lbodyDbtNode = nodeLogicsInfo.selectSingleNode("lbodyDbt");
      Node lbodyOraNode = nodeLogicsInfo.selectSingleNode("lbodyOra");
      Node lbodyMysqlNode = nodeLogicsInfo.selectSingleNode("lbodyMysql");
      if (null != lbodyDbtNode) {
        lbodyDbt = lbodyDbtNode.asXML().replace("<lbodyDbt>", "")
            .replace("</lbodyDbt>", "").replace("<lbodyDbt/>", "");
      }
      if (null != lbodyOraNode) {
        lbodyOra = lbodyOraNode.asXML().replace("<lbodyOra>", "")
            .replace("</lbodyOra>", "").replace("<lbodyOra/>", "");
      }
      if (null != lbodyMysqlNode) {
        lbodyMysql = lbodyMysqlNode.asXML().replace("<lbodyMysql>", "")
            .replace("</lbodyMysql>", "").replace("<lbodyMysql/>", "");
      }
      // Only bodies with neither "#{" nor "${" are converted; any body already containing them is
      // stored unchanged in the else branch.
      if (lbodyBefore.indexOf("#{") == -1 && lbodyBefore.indexOf("${") == -1) {// 有#{这种格式的，证明是新版本的平台
        // 替换逻辑主体信息中‘#’转化成‘#{’
        Pattern pattern = Pattern.compile("#", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(lbodyBefore);
        StringBuffer buf = new StringBuffer();
        int count = 0;
        while (matcher.find()) {
          count++;
          if (count % 2 == 0) {
            matcher.appendReplacement(buf, "}");
          }
          else {
            matcher.appendReplacement(buf, "#{");
          }
        }

        matcher.appendTail(buf);

        // Runs on the first pass's output, which adds no '$'. The replacement is written "\\${"
        // because appendReplacement treats a bare '$' as a group reference; "$tab$" becomes
        // "${tab}".
        pattern = Pattern.compile("\\$", Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(buf);

        StringBuffer buf1 = new StringBuffer();
        count = 0;
        while (matcher.find()) {
          count++;
          if (count % 2 == 0) {
            matcher.appendReplacement(buf1, "}");
          }
          else {
            matcher.appendReplacement(buf1, "\\${");
          }
        }

        matcher.appendTail(buf1);

        lbodyBefore = buf1.toString();

        // A body may hold several statements, so it gets a root before being parsed as XML.
        lbodyBefore = "<root>" + lbodyBefore + "</root>";

        // 将逻辑主体中的iBatis动态标签转换为MyBatis格式
        Document lbodyDocument = DocumentHelper.parseText(lbodyBefore);
        Element lbodyRoot = lbodyDocument.getRootElement();

        // Only top-level select, update, delete and insert elements are rewritten; any other
        // top-level element is kept as it is.
        for (Iterator<Element> elementIterator = lbodyRoot.elementIterator(); elementIterator
            .hasNext();) {
          Element element = elementIterator.next();
          if (!("select".equals(element.getName()) || "update".equals(element.getName())
              || "delete".equals(element.getName()) || "insert".equals(element.getName()))) {
            continue;
          }
          // Drops the attributes parameterClass, resultClass and remapResults from each statement
          // element.
          Attribute parameterClass = element.attribute("parameterClass");
          Attribute resultClass = element.attribute("resultClass");
          Attribute remapResults = element.attribute("remapResults");
          if (parameterClass != null) {
            element.remove(parameterClass);
          }
          if (resultClass != null) {
            element.remove(resultClass);
          }
          if (remapResults != null) {
            element.remove(remapResults);
          }
          // The descendant list is taken once before any replacement, so swapping an element in
          // its parent does not change which nodes this loop visits.
          for (Iterator<Node> childIterator = element.selectNodes(".//*").iterator(); childIterator
              .hasNext();) {
            Element elementChild = (Element) childIterator.next();
            if ("dynamic".equals(elementChild.getName())) {
              // A dynamic element becomes where; its child nodes, text included, are moved over
              // from a copied list because detach changes the live content list.
              Element whereElement = DocumentHelper.createElement("where");
              for (Node node : new ArrayList<Node>(elementChild.content())) {
                node.detach();
                whereElement.add(node);
              }
              List elepar = elementChild.getParent().content();
              // Replacing at the same index keeps the new element in the old element's place among
              // its siblings.
              elepar.set(elepar.indexOf(elementChild), whereElement);
            }
            if ("isNotEmpty".equals(elementChild.getName())) {
              // getStringValue flattens the element to text, so nested tags are dropped. For
              // prepend="AND", property="name" and text "name = #{name}" the result is <if
              // test="name != null and name !=''">AND name = #{name}</if>.
              String content = elementChild.getStringValue();
              String prepend = elementChild.attributeValue("prepend");
              String property = elementChild.attributeValue("property");
              Element ifElement = DocumentHelper.createElement("if");
              if (prepend != null) {
                content = prepend + " " + content;
              }
              ifElement.setText(content);
              ifElement.addAttribute("test", property + " != null and " + property + " !=''");
              List elepar = elementChild.getParent().content();
              elepar.set(elepar.indexOf(elementChild), ifElement);
            }
            // Same rewrite as isNotEmpty but with the inverse test, e.g. "name == null or name
            // ==''".
            if ("isEmpty".equals(elementChild.getName())) {
              String content = elementChild.getStringValue();
              String prepend = elementChild.attributeValue("prepend");
              String property = elementChild.attributeValue("property");
              Element ifElement = DocumentHelper.createElement("if");
              if (prepend != null) {
                content = prepend + " " + content;
              }
              ifElement.setText(content);
              ifElement.addAttribute("test", property + " == null or " + property + " ==''");
              List elepar = elementChild.getParent().content();
              elepar.set(elepar.indexOf(elementChild), ifElement);
            }
            // compareValue is inserted verbatim, so property="type" with compareValue="1" gives
            // the test "type == 1".
            if ("isEqual".equals(elementChild.getName())) {
              String content = elementChild.getStringValue();
              String prepend = elementChild.attributeValue("prepend");
              String property = elementChild.attributeValue("property");
              String compareValue = elementChild.attributeValue("compareValue");
              Element ifElement = DocumentHelper.createElement("if");
              if (prepend != null) {
                content = prepend + " " + content;
              }
              ifElement.setText(content);
              ifElement.addAttribute("test", property + " == " + compareValue);
              List elepar = elementChild.getParent().content();
              elepar.set(elepar.indexOf(elementChild), ifElement);
            }
            // Same as isEqual with "!=", e.g. "type != 1".
            if ("isNotEqual".equals(elementChild.getName())) {
              String content = elementChild.getStringValue();
              String prepend = elementChild.attributeValue("prepend");
              String property = elementChild.attributeValue("property");
              String compareValue = elementChild.attributeValue("compareValue");
              Element ifElement = DocumentHelper.createElement("if");
              if (prepend != null) {
                content = prepend + " " + content;
              }
              ifElement.setText(content);
              ifElement.addAttribute("test", property + " != " + compareValue);
              List elepar = elementChild.getParent().content();
              elepar.set(elepar.indexOf(elementChild), ifElement);
            }
            // iterate becomes foreach, taking separator, open and close from conjunction, open and
            // close, and using the property name for both collection and item.
            if ("iterate".equals(elementChild.getName())) {
              String content = elementChild.getStringValue();
              String conjunction = elementChild.attributeValue("conjunction");
              String prepend = elementChild.attributeValue("prepend");
              String property = elementChild.attributeValue("property");
              String open = elementChild.attributeValue("open");
              String close = elementChild.attributeValue("close");
              Element ifElement = DocumentHelper.createElement("foreach");
              ifElement.addAttribute("separator", conjunction);
              ifElement.addAttribute("open", open);
              ifElement.addAttribute("close", close);
              ifElement.addAttribute("collection", property);
              ifElement.addAttribute("item", property);
              // Each text inside braces is replaced by property + "[]." + property; with
              // property="ids", "#{ids[]}" becomes "#{ids[].ids}". This reuses the outer pattern
              // and matcher variables.
              pattern = Pattern.compile("\\{(.*?)\\}");
              matcher = pattern.matcher(content);
              while (matcher.find()) {
                String replaceContent = matcher.group(1);
                content = content.replace(replaceContent, property + "[]." + property);
              }
              if (prepend != null) {
                content = prepend + " " + content;
              }
              ifElement.setText(content);
              List elepar = elementChild.getParent().content();
              elepar.set(elepar.indexOf(elementChild), ifElement);
            }
          }
        }
        // Removes the helper root again; an empty result leaves lbody unset on the model.
        String lbody = lbodyRoot.asXML().replace("<root>", "").replace("</root>", "")
            .replace("<root/>", "");
        if (!"".equals(lbody)) {
          logicInfo.setLbody(lbody);
        }
      }
      else {
        // Bodies already in the "#{"/"${" form are stored without conversion when not empty.
        if (StringUtil.isNotEmpty(lbodyBefore)) {
          logicInfo.setLbody(lbodyBefore);
        }
      }

      // The dialect bodies are never converted and are set only when not empty.
      if (StringUtil.isNotEmpty(lbodyDbt)) {
        logicInfo.setLbodyDbt(lbodyDbt);
      }
      if (StringUtil.isNotEmpty(lbodyOra)) {
        logicInfo.setLbodyOra(lbodyOra);
      }
      if (StringUtil.isNotEmpty(lbodyMysql)) {
        logicInfo.setLbodyMysql(lbodyMysql);
      }

      RdpLogicInfoMapper<RdpLogicInfoModel> rdpLogicInfoMapper =
          (RdpLogicInfoMapper<RdpLogicInfoModel>) ServiceAssistant
              .getServiceBean("rdpLogicInfoMapper");
      // Saved before the analysis so dnyAnaLogicSqlMap reads the newly imported body.
      rdpLogicInfoMapper.saveLogicInfo(logicInfo);

      // 重新分析导入产品的逻辑SQL映射
      DnyAnaSqlMapService analysisService =
          (DnyAnaSqlMapService) ServiceAssistant.getServiceBean("dnyAnaSqlMapService");
      analysisService.dnyAnaLogicSqlMap(prodid, versionid);
    }
    catch (Exception e) {
      // Any failure, including XML parse errors, missing required elements and bad numbers, is
      // rethrown as a ServiceException that keeps the cause.
      throw new ServiceException("导入逻辑个性信息异常", e);
    }
  }

  /**
   * 函数: Refresh Cache
   * 
   * 描述: 刷新产品缓存
   * 
   * @param prodid
   * @param versionid
   */
  @Override
  public void refreshCache(String prodid, int versionid) {
    try {
      // Rebuilds the cached logic for this product and version; a NoRollbackException is only
      // printed, so the caller never sees it.
      ConfMessCacheManager.getInstance().defuleRefreshLogicCache(prodid, versionid);
    }
    catch (NoRollbackException e) {
      e.printStackTrace();
    }
  }
}
