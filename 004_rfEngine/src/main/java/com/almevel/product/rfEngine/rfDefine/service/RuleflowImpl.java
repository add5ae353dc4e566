/*
 * Plugs rule flows into the generic product lifecycle as the bean named
 * "individualprodserviceruleflow". Releasing and refreshing rebuild the flow cache, while delete
 * and copy act on both the system definition and the rule-node relations. Export and import move a
 * flow as XML: exportproduct writes a modelinfo and an isstorage element, and importproduct
 * expects that same fragment back.
 */
package com.almevel.product.rfEngine.rfDefine.service;

import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.product.prodBase.service.IIndividualProdService;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;
import com.almevel.product.rfEngine.rfManage.service.RfAnalyticService;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("individualprodserviceruleflow")
public class RuleflowImpl implements IIndividualProdService {
    @Autowired
    private RfAnalyticService rfAnalyticService;
    @Autowired
    private RfSystemDefineService rfSystemDefineService;

    @Override
    public void releaseproduct(String code, int version) {
        //发布完成后刷新规则缓存
        rfAnalyticService.defuleRefreshAutoflowcache(code, version);
        // Prints the cache entry for the code to standard output after the refresh.
        System.out.println(rfAnalyticService.getRfInfoMapCache().get(code));
    }

    @Override
    public void deleteproduct(String code, int version) {
        RfSystemDefine rfSystemDefine = new RfSystemDefine();
        rfSystemDefine.setSystemcode(code);
        rfSystemDefine.setVersion(version);
        // The definition row is removed first, then its rule-node relations for the same code and
        // version.
        rfSystemDefineService.delRfSystemDefine(rfSystemDefine);
        rfSystemDefineService.deleteRuleNodeRela(code, version);
    }

    @Override
    public void copyproduct(String code, int version, String targetcode, int targetversion) {
        rfSystemDefineService.copyRfSystemdefine(code, version, targetcode, targetversion);
        rfSystemDefineService.copyRuleNodeRela(code, version, targetcode, targetversion);
    }

    @Override
    public String exportproduct(String code, int version) {

        StringBuffer str = new StringBuffer();
        String tempbuff = "";
        try {
            RfSystemDefine data = new RfSystemDefine();
            data.setSystemcode(code);
            data.setVersion(version);
            // The stored model bytes are decoded as UTF-8; when none are stored, modelinfo is
            // written empty rather than omitted.
            byte[] buff = rfAnalyticService.selectModeltype(data);
            if (buff != null) {
                tempbuff = new String(buff, "UTF-8");
            }
            str.append("<modelinfo>" + tempbuff + "</modelinfo>");
            // 转义单引号，防止SQL注入
            String safeCode = String.valueOf(code).replace("'", "''");
            // The version is embedded as a quoted literal, and the single value returned is placed
            // between the isstorage tags as is.
            String isstorage = DBExecutor.doQuery("select isstorage from rf_systemdefine where systemcode = '" + safeCode + "' and version = '" + version + "'");
            str.append("<isstorage>" + isstorage + "</isstorage>");
            return str.toString();
        } catch (Exception e) {
            throw new BusinessException("导出规则出错！", e);
        }
    }

    @Override
    public void importproduct(String code, int version, String xml) {
        // The exported content is two sibling elements, so it is wrapped in a root element with an
        // XML declaration to form one parseable document.
        xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + xml + "</root>";
        Document document;
        try {
            // 禁止DOCTYPE，防止外部实体注入
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = reader.read(new StringReader(xml));
            Element root = document.getRootElement();
            // Only the mxGraphModel element under modelinfo is kept as the model XML; if either
            // element is missing, the resulting failure is rethrown as ServiceException below.
            String modelinfo = root.selectSingleNode("modelinfo").selectSingleNode("mxGraphModel").asXML();
            String isstorage = root.selectSingleNode("isstorage").getStringValue();
            // The definition row is inserted before the model info is written into it.
            rfSystemDefineService.insertRfSystemDefine(code, version, isstorage);
            rfSystemDefineService.updateModelInfo(code, version, modelinfo);
        } catch (Exception e) {
            throw new ServiceException("导入规则失败！", e);
        }
    }

    @Override
    public void refreshCache(String code, int version) {
        rfAnalyticService.defuleRefreshAutoflowcache(code, version);
    }

    @Override
    public void removeCache(String code) {
        rfAnalyticService.defuleRemoveAutoflowcachebysystemcode(code);
    }

}
