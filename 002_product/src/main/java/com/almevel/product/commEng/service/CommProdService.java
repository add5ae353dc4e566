/*
 * Handles communication-channel configurations as versioned products keyed by code and version:
 * deleting, copying, exporting to XML, importing from XML, and loading into a cache. Each
 * configuration has three parts, all reached through the one mapper: one channel record, one
 * message-template record and a list of header-parameter rows. Delete, export, import and cache
 * refresh each work through all three parts in turn. exportproduct builds XML through spellXML and
 * wraps it in @commEng@ markers, and importproduct strips those markers and passes the text to
 * analysisXml, which inserts new rows. refreshCache assembles the three parts into a Communication
 * object through PublicCommService and stores it with CommCacheService.
 */
package com.almevel.product.commEng.service;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.mapper.CommInfoMapper;
import com.almevel.product.commEng.model.CommReceive;
import com.almevel.product.commEng.model.CommSend;
import com.almevel.product.commEng.model.Communication;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.model.RtCommHeadDataConfModel;
import com.almevel.product.commEng.model.RtCommModelConfModel;
import com.almevel.product.prodBase.service.IIndividualProdService;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("individualprodservicecomm")
public class CommProdService implements IIndividualProdService {
    
    /**
     * The single mapper behind every query, insert and delete in this class, covering the channel
     * record, the template record and the header rows.
     */
    @Autowired
    private CommInfoMapper<RtCommConfModel> commConfMapper;
    @Autowired
    private PublicCommService            publicCommService;
    @Autowired
    private CommInfoService              commInfoService;
    @Autowired
    private CommCacheService             commCacheService;
    
    @Override
    public void releaseproduct(String code, int version) {
        
    }
    
    @Override
    public void deleteproduct(String code, int version) {
        // Removes all three parts for the given code and version. The channel record and the
        // header rows are both matched with the same RtCommConfModel key, and the template record
        // with its own model. Nothing checks first whether rows exist.
        RtCommConfModel rtccm = new RtCommConfModel();
        rtccm.setCommCode(code);
        rtccm.setRtversion(version);
        RtCommModelConfModel rscm = new RtCommModelConfModel();
        rscm.setCommCode(code);
        rscm.setRtversion(version);
        
        commConfMapper.deleteCommInfo(rtccm);
        commConfMapper.deleteCommConf(rscm);
        commConfMapper.deleteHeadDataConf(rtccm);
    }
    
    @Override
    public void copyproduct(String code, int version, String targetcode, int targetversion) {
        
        // Copying is delegated entirely to CommInfoService; this class reads and writes no rows
        // for it.
        commInfoService.copyCommProdInfo(code, version, targetcode, targetversion);
    }
    
    @Override
    public String exportproduct(String code, int version) {
        // Three key objects carrying the same code and version, one for each of the three queries
        // below.
        RtCommConfModel rccm = new RtCommConfModel();
        rccm.setCommCode(code);
        rccm.setRtversion(version);
        RtCommModelConfModel rscm = new RtCommModelConfModel();
        rscm.setCommCode(code);
        rscm.setRtversion(version);
        RtCommHeadDataConfModel rshdcm = new RtCommHeadDataConfModel();
        rshdcm.setCommCode(code);
        rshdcm.setRtversion(version);
        
        // 导出数据库中查询到的原始数据信息
        RtCommConfModel exportRccm = commConfMapper.selectCommConf(rccm);
        RtCommModelConfModel exportRscm = commConfMapper.selectCommModelConf(rscm);
        List<RtCommHeadDataConfModel> exportRshdcmList = commConfMapper.selectHeadDataConf(rshdcm);
        
        // 将数据库中查询到的数据对象解析成xml格式字符串
        String returnXML = spellXML(exportRccm, exportRscm, exportRshdcmList);
        // The markers let importproduct find and strip this block, so a result looks like
        // @commEng@<comm>...</comm>@commEng@. spellXML returns root.asXML, so no XML declaration
        // is included.
        return "@commEng@" + returnXML + "@commEng@";
    }
    
    @Override
    public void importproduct(String code, int version, String xml) {
        // replaceAll takes a regex, but the marker has no special characters, so every occurrence
        // is removed literally. The code and version passed in here decide which product the rows
        // belong to, not the commCode elements inside the XML, so an export can be imported under
        // another code or version.
        xml = xml.replaceAll("@commEng@", "");
        analysisXml(code, version, xml);
        
    }
    
    /**
     * Parses the exported layout, a root element with CommConf, SoapConf and SoapHeadDataS
     * children, and inserts one channel row, one template row and the header rows. Any exception
     * is rethrown as ServiceException, such as a missing section element (null pointer) or a
     * non-numeric timeOut or sortid. Rows inserted before the failure are not removed by this
     * method.
     */
    @SuppressWarnings("unchecked")
    private void analysisXml(String code, int version, String xml) {
        
        try {
            // 禁止DOCTYPE声明，防止外部实体注入
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = reader.read(new StringReader(xml));
            Element commRoot = document.getRootElement();
            Element commConfElement = commRoot.element("CommConf");
            List<Element> commConfList = commConfElement.elements();
            // 1. 通道配置---存一条数据
            Map<String, String> commConfMap = new HashMap<String, String>();
            // Header rows from step 3 collect here and are inserted in batches of 15.
            List<RtCommHeadDataConfModel> list = new ArrayList<RtCommHeadDataConfModel>();
            // Children are flattened by element name; if a name repeats, the text of the later
            // element wins.
            for (Element element : commConfList) {
                commConfMap.put(element.getName(), element.getText());
            }
            // An empty CommConf element skips this insert, while the template and header steps
            // still run.
            if (!commConfMap.isEmpty()) {
                RtCommConfModel rccm = new RtCommConfModel();
                rccm.setCommCode(code);
                rccm.setRtversion(version);
                rccm.setCommName(commConfMap.get("commName"));
                rccm.setCommType(commConfMap.get("commType"));
                rccm.setItSystemAddr(commConfMap.get("itSystemAddr"));
                rccm.setCheckType(commConfMap.get("checkType"));
                // commType must be present, because a missing element gives null here and aborts
                // the whole import. Type 1 is the value CommunicationService routes to the socket
                // client, so only then are port, encoding, timeout, concurrency and length
                // settings read.
                if (commConfMap.get("commType").equals("1")) {
                    rccm.setPort(commConfMap.get("port"));
                    rccm.setEncodingType(commConfMap.get("encodingType"));
                    // A missing or empty timeOut becomes 0. For example, <timeOut></timeOut>
                    // yields 0 and <timeOut>30</timeOut> yields 30, while any other non-numeric
                    // text throws NumberFormatException.
                    rccm.setTimeOut(Integer.parseInt((commConfMap.get("timeOut") != null && !commConfMap.get("timeOut").equals("")) ? (commConfMap.get("timeOut")) : "0"));
                    rccm.setConcurrency(commConfMap.get("concurrency"));
                    rccm.setCommLengthHead(Integer.parseInt((commConfMap.get("commLengthHead") != null && !commConfMap.get("commLengthHead").equals("")) ? (commConfMap.get("commLengthHead")) : "0"));
                    rccm.setLengthTransform(commConfMap.get("lengthTransform"));
                }
                // Type 5, which CommunicationService routes to the JSON POST handler, reads the
                // four encryption fields and turns a missing or empty value into an empty string
                // rather than null.
                if (commConfMap.get("commType").equals("5")) {
                    rccm.setEncryptCode((commConfMap.get("encryptCode") != null && !commConfMap.get("encryptCode").equals("")) ? (commConfMap.get("encryptCode")) : "");
                    rccm.setSignatureCode((commConfMap.get("signatureCode") != null && !commConfMap.get("signatureCode").equals("")) ? (commConfMap.get("signatureCode")) : "");
                    rccm.setEncryptWay((commConfMap.get("encryptWay") != null && !commConfMap.get("encryptWay").equals("")) ? (commConfMap.get("encryptWay")) : "");
                    rccm.setSecretKey((commConfMap.get("secretKey") != null && !commConfMap.get("secretKey").equals("")) ? (commConfMap.get("secretKey")) : "");
                }
                // Type 6, which is routed to the ibmmq client, reads port, encoding and timeout
                // but not concurrency or the length settings.
                if (commConfMap.get("commType").equals("6")) {
                    rccm.setPort(commConfMap.get("port"));
                    rccm.setEncodingType(commConfMap.get("encodingType"));
                    rccm.setTimeOut(Integer.parseInt((commConfMap.get("timeOut") != null && !commConfMap.get("timeOut").equals("")) ? (commConfMap.get("timeOut")) : "0"));
                }
                // Compression and queue settings are read for every type. Fields that spellXML
                // exports but that the branches above skip for this type, such as port for type 5,
                // are dropped on import.
                rccm.setWonzip(commConfMap.get("wonzip"));
                rccm.setZipformat(commConfMap.get("zipformat"));
                rccm.setZipscope(commConfMap.get("zipscope"));
                rccm.setZiplabpath(commConfMap.get("ziplabpath"));
                rccm.setChannel(commConfMap.get("channel"));
                rccm.setQmanager(commConfMap.get("qmanager"));
                rccm.setSendqueue(commConfMap.get("sendqueue"));
                rccm.setRecvqueue(commConfMap.get("recvqueue"));
                
                commConfMapper.insertCommInfo(rccm);
            }
            // 2. 协议模板结构---存一条数据
            Element commModelConfElement = commRoot.element("SoapConf");
            List<Element> commModelConfList = commModelConfElement.elements();
            Map<String, String> commModelConfMap = new HashMap<String, String>();
            for (Element element : commModelConfList) {
                commModelConfMap.put(element.getName(), element.getText());
            }
            // Same rule as step 1: an empty SoapConf element inserts nothing.
            if (!commModelConfMap.isEmpty()) {
                RtCommModelConfModel rscm = new RtCommModelConfModel();
                rscm.setCommCode(code);
                rscm.setRtversion(version);
                rscm.setMessageModel(commModelConfMap.get("messageModel"));
                rscm.setHeadDataModel(commModelConfMap.get("headDataModel"));
                rscm.setHeadListDataModel(commModelConfMap.get("headListDataModel"));
                rscm.setBodySingleDataModel(commModelConfMap.get("bodySingleDataModel"));
                rscm.setBodyListDataModel(commModelConfMap.get("bodyListDataModel"));
                rscm.setAllowHeadNullLabel(commModelConfMap.get("allowHeadNullLabel"));
                rscm.setAllowBodyNullLabel(commModelConfMap.get("allowBodyNullLabel"));
                rscm.setReceiveHeadDataModel(commModelConfMap.get("receiveHeadDataModel"));
                rscm.setReceiveBodyDataModel(commModelConfMap.get("receiveBodyDataModel"));
                rscm.setErrorMessage(commModelConfMap.get("errorMessage"));
                
                commConfMapper.insertCommConf(rscm);
            }
            // 3. 报文头信息---存多条数据
            Element headDataElement = commRoot.element("SoapHeadDataS");
            List<Element> headDataList = headDataElement.elements();
            // Each child of SoapHeadDataS is one header row, and its own children are flattened
            // into headDataMap the same way as above.
            for (int i = 0; i < headDataList.size(); i++) {
                RtCommHeadDataConfModel shdc = new RtCommHeadDataConfModel();
                Map<String, String> headDataMap = new HashMap<String, String>();
                List<Element> soapHeadDataChildList = headDataList.get(i).elements();
                for (Element element : soapHeadDataChildList) {
                    headDataMap.put(element.getName(), element.getText());
                }
                
                shdc.setCommCode(code);
                shdc.setMessageType(headDataMap.get("messageType"));
                shdc.setParamCode(headDataMap.get("paramCode"));
                shdc.setParamName(headDataMap.get("paramName"));
                shdc.setParamType(headDataMap.get("paramType"));
                shdc.setOutCode(headDataMap.get("outCode"));
                shdc.setGetType(headDataMap.get("getType"));
                shdc.setGetParam(headDataMap.get("getParam"));
                // A missing or empty sortid defaults to 1. spellXML writes a null sortid as an
                // empty element, so such a row comes back with 1.
                if (StringUtil.isNotEmpty(headDataMap.get("sortid"))) {
                    shdc.setSortid(Integer.valueOf(headDataMap.get("sortid")));
                } else {
                    shdc.setSortid(1);
                }
                shdc.setAddToUrl(headDataMap.get("addToUrl"));
                shdc.setDataSize(headDataMap.get("dataSize"));
                shdc.setDict(headDataMap.get("dict"));
                shdc.setIsEmpty(headDataMap.get("isEmpty"));
                shdc.setDataChkcode(headDataMap.get("dataChkcode"));
                shdc.setIsLength(headDataMap.get("isLength"));
                shdc.setDealMethCode(headDataMap.get("dealMethCode"));
                shdc.setExeCondition(headDataMap.get("exeCondition"));
                shdc.setRtversion(version);
                list.add(shdc);
                // Inserts every 15 rows; with 32 header rows the batches are 15 and 15, and the
                // remaining 2 go in the flush after the loop.
                if (list.size() >= 15) {
                    commConfMapper.insertHeadDataConfBatch(list);
                    // removeAll(list) empties the list so the next batch starts from zero.
                    list.removeAll(list);
                }
            }
            // Flushes the partial last batch; this is skipped when the row count is zero or an
            // exact multiple of 15.
            if (list.size() > 0) {
                commConfMapper.insertHeadDataConfBatch(list);
                list.removeAll(list);
            }
        } catch (Exception e) {
            throw new ServiceException("通讯配置信息导入失败!" , e);
            
        }
    }
    
    /**
     * Builds the <comm> XML from the three query results in the order CommConf, SoapConf,
     * SoapHeadDataS, which are the names analysisXml reads back. A null channel record, a null
     * template record or an empty header list each throws ServiceException, so only a
     * configuration with all three parts can be exported. Most null fields are written as empty
     * text, so the element still appears.
     */
    private String spellXML(RtCommConfModel exportRccm, RtCommModelConfModel exportRscm, List<RtCommHeadDataConfModel> exportRshdcmList) {
        Document exportXMl = DocumentHelper.createDocument();
        Element root = exportXMl.addElement("comm");
        Element commConfElement = root.addElement("CommConf");
        if (exportRccm == null) {
            throw new ServiceException("通讯配置信息为空！");
        }
        commConfElement.addElement("commCode").setText(exportRccm.getCommCode());
        commConfElement.addElement("commName").setText(exportRccm.getCommName());
        commConfElement.addElement("commType").setText(exportRccm.getCommType());
        commConfElement.addElement("itSystemAddr").setText((exportRccm.getItSystemAddr() == null ? "" : exportRccm.getItSystemAddr()));
        commConfElement.addElement("port").setText((exportRccm.getPort() == null ? "" : exportRccm.getPort()));
        commConfElement.addElement("encodingType").setText((exportRccm.getEncodingType() == null ? "" : exportRccm.getEncodingType()));
        // Integer fields are written as decimal text or as empty text; on import, empty timeOut
        // and commLengthHead become 0 again.
        commConfElement.addElement("timeOut").setText((exportRccm.getTimeOut() == null ? "" : exportRccm.getTimeOut().toString()));
        commConfElement.addElement("concurrency").setText((exportRccm.getConcurrency() == null ? "" : exportRccm.getConcurrency()));
        commConfElement.addElement("commLengthHead").setText((exportRccm.getCommLengthHead() == null ? "" : exportRccm.getCommLengthHead().toString()));
        commConfElement.addElement("lengthTransform").setText((exportRccm.getLengthTransform() == null ? "" : exportRccm.getLengthTransform()));
        commConfElement.addElement("encryptCode").setText((exportRccm.getEncryptCode() == null ? "" : exportRccm.getEncryptCode()));
        commConfElement.addElement("signatureCode").setText((exportRccm.getSignatureCode() == null ? "" : exportRccm.getSignatureCode()));
        commConfElement.addElement("encryptWay").setText((exportRccm.getEncryptWay() == null ? "" : exportRccm.getEncryptWay()));
        commConfElement.addElement("secretKey").setText((exportRccm.getSecretKey() == null ? "" : exportRccm.getSecretKey()));
        commConfElement.addElement("checkType").setText((exportRccm.getCheckType() == null ? "" : exportRccm.getCheckType()));
        commConfElement.addElement("wonzip").setText((exportRccm.getWonzip() == null ? "" : exportRccm.getWonzip()));
        commConfElement.addElement("zipscope").setText((exportRccm.getZipscope() == null ? "" : exportRccm.getZipscope()));
        commConfElement.addElement("zipformat").setText((exportRccm.getZipformat() == null ? "" : exportRccm.getZipformat()));
        commConfElement.addElement("ziplabpath").setText((exportRccm.getZiplabpath() == null ? "" : exportRccm.getZiplabpath()));
        commConfElement.addElement("channel").setText((exportRccm.getChannel() == null ? "" : exportRccm.getChannel()));
        commConfElement.addElement("qmanager").setText((exportRccm.getQmanager() == null ? "" : exportRccm.getQmanager()));
        commConfElement.addElement("sendqueue").setText((exportRccm.getSendqueue() == null ? "" : exportRccm.getSendqueue()));
        commConfElement.addElement("recvqueue").setText((exportRccm.getRecvqueue() == null ? "" : exportRccm.getRecvqueue()));
        
        Element commModelConfElement = root.addElement("SoapConf");
        if (exportRscm == null) {
            throw new ServiceException("协议模板结构信息为空！");
        }
        // commCode is written out, but analysisXml ignores it and takes the code from its caller.
        commModelConfElement.addElement("commCode").setText(exportRscm.getCommCode());
        commModelConfElement.addElement("messageModel").setText((exportRscm.getMessageModel() == null ? "" : exportRscm.getMessageModel()));
        commModelConfElement.addElement("headDataModel").setText((exportRscm.getHeadDataModel() == null ? "" : exportRscm.getHeadDataModel()));
        commModelConfElement.addElement("headListDataModel").setText((exportRscm.getHeadListDataModel() == null ? "" : exportRscm.getHeadListDataModel()));
        commModelConfElement.addElement("bodySingleDataModel").setText((exportRscm.getBodySingleDataModel() == null ? "" : exportRscm.getBodySingleDataModel()));
        commModelConfElement.addElement("bodyListDataModel").setText((exportRscm.getBodyListDataModel() == null ? "" : exportRscm.getBodyListDataModel()));
        commModelConfElement.addElement("allowHeadNullLabel").setText((exportRscm.getAllowHeadNullLabel() == null ? "" : exportRscm.getAllowHeadNullLabel()));
        commModelConfElement.addElement("allowBodyNullLabel").setText((exportRscm.getAllowBodyNullLabel() == null ? "" : exportRscm.getAllowBodyNullLabel()));
        commModelConfElement.addElement("receiveHeadDataModel").setText((exportRscm.getReceiveHeadDataModel() == null ? "" : exportRscm.getReceiveHeadDataModel()));
        commModelConfElement.addElement("receiveBodyDataModel").setText((exportRscm.getReceiveBodyDataModel() == null ? "" : exportRscm.getReceiveBodyDataModel()));
        commModelConfElement.addElement("errorMessage").setText((exportRscm.getErrorMessage() == null ? "" : exportRscm.getErrorMessage()));
        
        Element headDataElement = root.addElement("SoapHeadDataS");
        if (exportRshdcmList.size() <= 0) {
            throw new ServiceException("报文头信息配置参数信息为空！");
        }
        for (int i = 0; i < exportRshdcmList.size(); i++) {
            Element headDataElementChild = headDataElement.addElement("SoapHeadData");
            headDataElementChild.addElement("commCode").setText(exportRshdcmList.get(i).getCommCode());
            headDataElementChild.addElement("messageType").setText(exportRshdcmList.get(i).getMessageType());
            headDataElementChild.addElement("paramCode").setText(exportRshdcmList.get(i).getParamCode());
            headDataElementChild.addElement("paramName").setText(exportRshdcmList.get(i).getParamName());
            headDataElementChild.addElement("paramType").setText(exportRshdcmList.get(i).getParamType());
            headDataElementChild.addElement("outCode").setText(exportRshdcmList.get(i).getOutCode());
            // A getType made only of whitespace is written as empty; any other value is kept as it
            // was, untrimmed.
            headDataElementChild.addElement("getType").setText((exportRshdcmList.get(i).getGetType() != null && !StringUtil.isEmpty(exportRshdcmList.get(i).getGetType().trim())) ? exportRshdcmList.get(i).getGetType() : "");
            headDataElementChild.addElement("getParam").setText((exportRshdcmList.get(i).getGetParam() == null ? "" : exportRshdcmList.get(i).getGetParam()));
            // String.valueOf yields either the digits of the number or an empty string.
            headDataElementChild.addElement("sortid").setText(String.valueOf(exportRshdcmList.get(i).getSortid() == null ? "" : exportRshdcmList.get(i).getSortid()));
            headDataElementChild.addElement("addToUrl").setText((exportRshdcmList.get(i).getAddToUrl() == null ? "" : exportRshdcmList.get(i).getAddToUrl()));
            headDataElementChild.addElement("dataSize").setText((exportRshdcmList.get(i).getDataSize() == null ? "" : exportRshdcmList.get(i).getDataSize()));
            headDataElementChild.addElement("dict").setText((exportRshdcmList.get(i).getDict() == null ? "" : exportRshdcmList.get(i).getDict()));
            headDataElementChild.addElement("isEmpty").setText((exportRshdcmList.get(i).getIsEmpty() == null ? "" : exportRshdcmList.get(i).getIsEmpty()));
            headDataElementChild.addElement("dataChkcode").setText((exportRshdcmList.get(i).getDataChkcode() == null ? "" : exportRshdcmList.get(i).getDataChkcode()));
            headDataElementChild.addElement("isLength").setText((exportRshdcmList.get(i).getIsLength() == null ? "" : exportRshdcmList.get(i).getIsLength()));
            headDataElementChild.addElement("dealMethCode").setText((exportRshdcmList.get(i).getDealMethCode() == null ? "" : exportRshdcmList.get(i).getDealMethCode()));
            headDataElementChild.addElement("exeCondition").setText((exportRshdcmList.get(i).getExeCondition() == null ? "" : exportRshdcmList.get(i).getExeCondition()));
        }
        return root.asXML();
    }
    
    /**
     * Rebuilds the cached Communication for one code and version. It starts from empty send and
     * receive parts and lets PublicCommService fill the object from the template record, the
     * channel record and the header rows, in that order. It then stores the result under the code.
     * Any exception in these steps is rethrown as ServiceException.
     */
    public void refreshCache(String code, int version) {
        try {
            Communication communication = new Communication();
            communication.setCommReceive(new CommReceive());
            communication.setCommSend(new CommSend());
            
            // 条件查询
            RtCommModelConfModel scf = new RtCommModelConfModel();
            scf.setCommCode(code);
            scf.setRtversion(version);
            
            scf = commConfMapper.selectCommModelConf(scf);
            publicCommService.defuleUpdateCommunication(scf, communication);
            RtCommConfModel rtccm = new RtCommConfModel();
            rtccm.setCommCode(code);
            rtccm.setRtversion(version);
            
            RtCommConfModel rtCommConfModel = commConfMapper.selectCommConf(rtccm);
            publicCommService.defuleUpdateCommunication(rtCommConfModel, communication);
            
            RtCommHeadDataConfModel rshdcm = new RtCommHeadDataConfModel();
            rshdcm.setCommCode(code);
            rshdcm.setRtversion(version);
            List<RtCommHeadDataConfModel> list = commConfMapper.selectHeadDataConf(rshdcm);
            publicCommService.defuleUpdateCommunication(list, code, communication);
            commCacheService.storeCommunication(code, communication);
            // For type 1, a second cache entry maps the port to this code. This read relies on the
            // update calls above having set the CommConf; if they have not, the null pointer is
            // wrapped like any other failure.
            if ("1".equals(communication.getCommConf().getCommType())) {
                commCacheService.storeCommCodeByPort(communication.getCommConf().getPort(), code);
            }
            
        } catch (Exception  e) {
            throw new ServiceException("通讯配置缓存刷新失败!" , e);
        }
        
    }
    
    @Override
    public void removeCache(String code) {
        // Removal is keyed by code alone, with no version, and is delegated to PublicCommService.
        publicCommService.defuleDeleteCommunication(code);
    }
    
}
