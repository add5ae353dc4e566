/*
 * Manages rule-system definitions and the graph XML stored with each one, keyed by system code and
 * version. Definition rows and their input parameters go through the mapper, RfParameterService
 * and ProductUtil. saveGraph and saveBusiMethod rewrite the stored model bytes and keep the
 * node-relation rows in step with them. The fetchGraph, fetchGraphList, toBusiMethod and
 * saveBusiMethod methods read those bytes back: as a stream, as a tree of component methods and
 * their nodes, or to read or rewrite one node's logicArgs. doRunGraph hands test parameters to
 * RfAnalyze to start or continue a debug run of the "modifying" flow.
 */
package com.almevel.product.rfEngine.rfDefine.service;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.JsonUtil;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rfEngine.rfAnalyse.model.RfAnalDebugData;
import com.almevel.product.rfEngine.rfAnalyse.model.RfJobRunTestForm;
import com.almevel.product.rfEngine.rfAnalyse.service.RfAnalyze;
import com.almevel.product.rfEngine.rfDefine.mapper.RfMethodMapper;
import com.almevel.product.rfEngine.rfDefine.mapper.RfSystemDefineMapper;
import com.almevel.product.rfEngine.rfDefine.model.RfDetailAndParamList;
import com.almevel.product.rfEngine.rfDefine.model.RfMethod;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.model.RfRuleNodeRelaModel;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;
import com.almevel.product.rfEngine.rfManage.model.Node;
import com.almevel.product.rfEngine.rfManage.service.RfAnalyticService;
import com.almevel.product.rfEngine.rfUtil.Dom4jUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * <p>
 * 规则体系定义服务类
 * </p>
 *
 */
@Service
public class RfSystemDefineService extends BaseService<RfSystemDefine> {

    @Autowired
    private RfSystemDefineMapper<RfSystemDefine> rfSystemDefineMapper;
    @Autowired
    private RfParameterService rfParameterService;
    /**
     * The qualifier picks the RfAnalyticService bean registered as "rfanalyticservice"; it parses
     * graph XML into nodes and refreshes the flow cache.
     */
    @Autowired
    @Qualifier("rfanalyticservice")
    private RfAnalyticService rfAnalyticService;
    @Autowired
    private RfMethodMapper rfMethodMapper;
    /**
     * Runs and resumes rule flows for doRunGraph.
     */
    @Autowired
    private RfAnalyze rfAnalyze;

    @Override
    public RfSystemDefineMapper<RfSystemDefine> getMapper() {
        return rfSystemDefineMapper;
    }

    /**
     * 根据条件查询列表
     *
     * @param rfSystemDefine
     * @return
     */
    public TableData<RfSystemDefine> queryProductDefine(RfSystemDefine rfSystemDefine) {
        // The criteria object is used both as the query filter and, through buildPageResult, as
        // the source of paging settings.
        List<RfSystemDefine> dataList = getMapper().selRfSystemDefine(rfSystemDefine);
        TableData<RfSystemDefine> jsonMap = buildPageResult(rfSystemDefine, dataList);
        return jsonMap;
    }

    public void insertRfSystemdefine(RfSystemDefine data) {
        // Product base data is written through ProductUtil before the rule-system row is inserted,
        // so both stores describe the same definition.
        ProductUtil.insertProductDefine(data);
        getMapper().insertRfSystemdefine(data);
    }

    public void updateRfSystemdefine(RfSystemDefine data) {
        ProductUtil.updateProductDefine(data);
        getMapper().updateRfSystemdefine(data);
    }

    /**
     * Combines the input-parameter JSON with the definition loaded or defaulted by
     * selectRfSystemdefine, under the keys the caller reads.
     */
    public Map<String, Object> queryRfSystemDefineAndInputParams(RfSystemDefine rfSystemDefine) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("paramjson", queryRfinputparamtoJson(rfSystemDefine));
        map.put("rfDefine", selectRfSystemdefine(rfSystemDefine));
        return map;
    }

    public RfSystemDefine selectRfSystemdefine(RfSystemDefine data) {
        // An empty system code means a new definition: the argument is filled with defaults and
        // returned without touching the database.
        if (StringUtils.isEmpty(data.getSystemcode())) {
            data.setVersion(1);
            data.setVisiblerange("public");
            data.setSup_code("_PUBLIC");
            data.setSup_type("_PUBLIC");
            data.setIsstorage("1");
            return data;
        } else {
            // For an existing code the mapper result becomes isstorage, and ProductUtil adds the
            // product base fields to the same object.
            data.setIsstorage(getMapper().selectRfSystemdefine(data));
            ProductUtil.fillProdBaseInfo(data);
        }
        return data;
    }

    public List<RfParameter> selectRfParameter(String systemcode, int version) {
        return rfParameterService.selectRfParameter(systemcode, version);
    }

    /**
     * 编辑更新规则体系定义
     *
     * @param rfSystemDefine
     * @return
     */
    public Map<String, Object> queryRfSystemdefineUpdateRt(RfSystemDefine rfSystemDefine) {
        // Runs first so the definition row exists before its parameters are read and the object is
        // returned.
        updatertsystem(rfSystemDefine);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("paramjson", queryRfinputparamtoJson(rfSystemDefine));
        map.put("rfDefine", rfSystemDefine);
        return map;
    }

    /**
     * 规则体系定义更新复制
     *
     * @param data
     * @return
     */
    public int updatertsystem(RfSystemDefine data) {
        // A count of exactly 1 means the row is already there, so nothing is inserted and 1 is
        // returned; any other count inserts the argument.
        int count = getMapper().selRealtimeRfSystemDefine(data);
        if (count == 1) {
            return count;
        }
        RfSystemDefine dataone = new RfSystemDefine();
        dataone.setSystemcode(data.getSystemcode());
        // The inserted row is marked state "1", systemtype "0" and isstorage "0"; these values
        // overwrite whatever the caller set on the argument.
        data.setState("1");
        data.setSystemtype("0");
        data.setIsstorage("0");
        int count1 = getMapper().insertRfSystemdefine(data);
        return count1;
    }

    /**
     * 查询规则体系模型信息
     *
     * @param systemcode
     * @param version
     * @param out
     */
    public void fetchGraph(String systemcode, int version, OutputStream out) {

        // Writes the stored graph bytes of one version to the given stream, then flushes and
        // closes that stream in every case, including when no row or no model exists. The caller
        // must not write to it afterwards.
        InputStream in = null;
        try {
            byte[] buff = new byte[1024];
            RfSystemDefine ext = getMapper().selectModelInfo(systemcode, version);
            // A missing row is replaced by an empty definition, whose null modelinfo leads to the
            // early return below.
            if (ext == null) {
                ext = new RfSystemDefine();
            }
            buff = ext.getModelinfo();
            int i = -1;
            if (buff == null) {
                return;
            }
            // The bytes are decoded as UTF-8 and encoded again, so invalid sequences reach the
            // output as replacement characters.
            String tempbuff = new String(buff, "UTF-8");
            buff = tempbuff.getBytes("utf-8");
            in = new ByteArrayInputStream(buff);
            // The read buffer has the same length as the data, so the whole model is normally
            // copied in one pass.
            while ((i = in.read(buff)) > -1) {
                out.write(buff, 0, i);
            }
        } catch (IOException e) {
            // IO failures, including those while closing, are rethrown as ServiceException.
            throw new ServiceException("配置信息读写失败！", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new ServiceException("关闭输入流失败！", e);
                }
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    throw new ServiceException("关闭输出流失败！", e);
                }

            }
        }
    }

    /**
     * 保存规则图保存前输入节点重名验证
     *
     * @param xml
     * @param systemcode
     * @param version
     * @return
     */
    public Map<String, Object> saveGraphBeforeValite(String xml, String systemcode, int version) {
        // Starts as a pass; only a duplicate label or a child node without a chosen subgraph sets
        // _success to false.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("_success", true);
        resultMap.put("resultStr", "");
        try {
            // The client sends the "@__@" token in place of percent signs; it is turned back into
            // "%" before parsing.
            xml = xml.replace("@__@", "%");
            Map<String, Node> nodemap = rfAnalyticService.analyticXmlOfNode(xml.getBytes("utf-8"));
            List<String> nodeNameList = new ArrayList<String>();
            List<String> unsaveNodeList = new ArrayList<String>();
            for (Map.Entry<String, Node> entry : nodemap.entrySet()) {
                Node tempnode = entry.getValue();
                // Labels must be unique across the graph; the first repeat stops the check and
                // names that label in resultStr.
                if (nodeNameList.contains(tempnode.getLabel())) {
                    resultMap.put("_success", false);
                    resultMap.put("resultStr", new StringBuilder("规则图中节点名称为[").append(tempnode.getLabel()).append("]出现重复，请修改！").toString());
                    return resultMap;
                } else {
                    nodeNameList.add(tempnode.getLabel());
                }
                // A "child" node needs a non-empty rulechoose naming the subgraph it calls.
                if ("child".equals(tempnode.getNodetype())) {
                    // 检查节点下面是否有选中子图
                    if (StringUtils.isEmpty(tempnode.getRulechoose())) {
                        resultMap.put("_success", false);
                        resultMap.put("resultStr", new StringBuilder("规则图中名称为[").append(tempnode.getLabel()).append("]的节点没有选择子图，请修改！").toString());
                        return resultMap;
                    }
                }

                // Node types starting with "PC_" are components; one with empty logicArgs only
                // adds a warning and leaves _success true.
                if (tempnode.getNodetype().length() >= 3) {
                    if ("PC_".equals(tempnode.getNodetype().substring(0, 3))) {
                        if (StringUtils.isEmpty(tempnode.getLogicArgs())) {
                            unsaveNodeList.add(tempnode.getLabel());
                        }
                    }
                }
                // The message is rebuilt on each pass, so at the end it holds the count of unsaved
                // components in the whole graph, for example "[2]" when two are unsaved.
                if (unsaveNodeList.size() > 0) {
                    resultMap.put("resultStr", new StringBuilder("当前规则图有[").append(unsaveNodeList.size()).append("]个构件未保存，").toString());
                }
            }
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException("保存规则图前的构件配置检查失败！", e);
        }
        return resultMap;
    }

    /**
     * 保存规则图
     *
     * @param xml
     * @param systemcode
     * @param version
     */
    public void saveGraph(String xml, String systemcode, int version) {
        // An empty XML string saves nothing and leaves relations and stored model as they were.
        if (StringUtils.isEmpty(xml)) {
            return;
        }
        try {
            xml = xml.replace("@__@", "%");

            // 更新引用的子产品业务能力关系
            List<ProductDefineModel> childProdlist = new ArrayList<ProductDefineModel>();
            Map<String, Node> nodemap = rfAnalyticService.analyticXmlOfNode(xml.getBytes("utf-8"));
            // 新增规则图中构件和参数的对应关系
            List<Map<String, Object>> nodeInfoList = new ArrayList<Map<String, Object>>();
            Map<String, Object> nodeLogicArgsMap = new HashMap<String, Object>();
            for (Map.Entry<String, Node> entry : nodemap.entrySet()) {
                Node tempnode = entry.getValue();
                // rulechoose is split on ':' and needs at least four fields: field 0 is the child
                // product code and field 3 its type, so "A:x:y:ruleflow" gives code A, type
                // ruleflow. Fewer fields throw an index error, which this method does not catch.
                if ("child".equals(tempnode.getNodetype()) || "modelchild".equals(tempnode.getNodetype())) {
                    String temp = tempnode.getRulechoose();
                    ProductDefineModel childProd = new ProductDefineModel();
                    childProd.setProd_type(temp.split(":")[3]);
                    childProd.setProd_code(temp.split(":")[0]);
                    childProdlist.add(childProd);
                }
                Map<String, Object> nodeInfoMap = new HashMap<String, Object>();
                nodeInfoMap.put("systemcode", systemcode);
                nodeInfoMap.put("version", version);
                nodeInfoMap.put("nodeid", tempnode.getId());
                nodeInfoMap.put("nodelabel", tempnode.getLabel());
                nodeInfoMap.put("nodetype", tempnode.getNodetype());
                // isbusi is copied from the node's logicArgs JSON when present and stored as null
                // otherwise.
                if (StringUtils.isEmpty(tempnode.getLogicArgs())) {
                    nodeInfoMap.put("isbusi", null);
                } else {
                    nodeLogicArgsMap = JsonUtil.jsonToMap(tempnode.getLogicArgs());
                    nodeInfoMap.put("isbusi", nodeLogicArgsMap.get("isbusi"));
                }
                nodeInfoList.add(nodeInfoMap);
            }
            // 保存规则节点引用配置前，先删除之前的规则节点配置
            deleteRuleNodeRela(systemcode, version);
            if (nodeInfoList.size() > 0) {
                insertRuleNodeRela(nodeInfoList);
            }
            ProductDefineModel productDefine = new ProductDefineModel();
            // A code like "RT-X01" is recorded as product type trade with code "X01", the part
            // after the first dash; any other code is a ruleflow under its own code.
            if (systemcode.startsWith("RT-")) {
                productDefine.setProd_type("trade");
                String[] strs = systemcode.split("-");
                productDefine.setProd_code(strs[1]);
            } else {
                productDefine.setProd_type("ruleflow");
                productDefine.setProd_code(systemcode);
            }
            productDefine.setProd_version(version);

            // Child product relations are saved before the XML itself is stored.
            ProductUtil.saveProdRelation(productDefine, childProdlist);
            updateModelInfo(systemcode, version, xml);
        } catch (UnsupportedEncodingException e) {
            throw new ServiceException("保存规则图失败！", e);
        }
    }

    public void updateModelInfo(String systemcode, int version, String xml) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            // The XML is stored as UTF-8 bytes in the modelinfo column of the given code and
            // version.
            params.put("modelinfo", xml.getBytes("utf-8"));
            params.put("systemcode", systemcode);
            params.put("version", version);
            getMapper().updateModelInfo(params);
        } catch (UnsupportedEncodingException e) {
            throw new ServiceException("保存规则图失败！", e);
        }
    }

    /**
     * Returns null rather than an empty list when there are no top-level entries.
     */
    public List<DictTree> selectIndexLevel() {
        List<DictContent> indexList = getMapper().selectIndexLevel();
        if (!indexList.isEmpty()) {
            List<DictTree> indexListNew = new ArrayList<>();
            for (DictContent dict : indexList) {
                indexListNew.add(new DictTree(dict));
            }
            parseTree(indexList, indexListNew);
            return indexListNew;
        } else {
            return null;
        }
    }

    /**
     * Each node's children are loaded by its value, so every node in the tree costs one query.
     * Leaves get an empty children list, because the recursive call returns at once on an empty
     * sublist.
     */
    private void parseTree(List<DictContent> list, List<DictTree> listNew) {
        if (list == null || list.isEmpty()) {
            return;
        } else {
            for (DictTree dict : listNew) {
                List<DictContent> subList = getMapper().selectIndexLevelByParentId(dict.getValue());
                List<DictTree> subListNew = new ArrayList<>();
                for (DictContent subDict : subList) {
                    subListNew.add(new DictTree(subDict));
                }
                parseTree(subList, subListNew);
                dict.setChildren(subListNew);
            }
        }
    }

    /**
     * 查询输入参数
     *
     * @param data
     * @return
     */
    public String queryRfinputparamtoJson(RfSystemDefine data) {
        // Only parameters with paramtype "0" are included, keyed by paramcode, so a repeated code
        // keeps the last one listed.
        List<RfParameter> list = rfParameterService.selectRfParameter(data.getSystemcode(), data.getVersion());
        int i = 0;
        Map<String, Map<String, String>> retmap = new HashMap<String, Map<String, String>>();
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).getParamtype().equals("0")) {
                Map<String, String> map = new HashMap<String, String>();
                // Datatype codes 1 to 4 map to String, Double, Integer and List; any other code
                // leaves "type" out. For example code "amt" with datatype "2" yields
                // {"amt":{"type":"Double","code":"amt","name":…,"paramvalue":"amt"}}.
                if ("1".equals(list.get(i).getDatatype())) {
                    map.put("type", "String");
                } else if ("2".equals(list.get(i).getDatatype())) {
                    map.put("type", "Double");
                } else if ("3".equals(list.get(i).getDatatype())) {
                    map.put("type", "Integer");
                } else if ("4".equals(list.get(i).getDatatype())) {
                    map.put("type", "List");
                }
                map.put("code", list.get(i).getParamcode());
                map.put("name", list.get(i).getParamname());
                // paramvalue is set to the parameter code itself, not to a stored value.
                map.put("paramvalue", list.get(i).getParamcode());

                retmap.put(list.get(i).getParamcode(), map);
            }
        }
        return JsonUtil.toJSONString(retmap);
    }

    /**
     * 根据名称，版本,状态查询数据
     *
     * @param type
     * @param code
     * @param state
     * @return
     */
    public int queryVersion(String type, String code, String state) {
        // Passes through to ProductUtil's version lookup.
        return ProductUtil.queryVersion(type, code, state);
    }

    /**
     * 根据条件删除数据
     *
     * @param data
     * @return
     */
    public int delRfSystemDefine(RfSystemDefine data) {
        getMapper().delRfSystemDefine(data);
        // The returned count comes from deleting the product parameters, not from deleting the
        // definition row.
        return ProductUtil.deleteProdparam(data.getProd_type(), data.getProd_code(), data.getProd_version());
    }

    /**
     * 新增、修改
     *
     * @param detailAndList
     */
    public void saveRfSystemDefine(RfDetailAndParamList detailAndList) {
        // isInsert chooses the path; either way the parameter list is then saved for the
        // definition's code and version.
        if (isInsert(detailAndList.getRfSystemDefine())) {
            insertRfSystemdefine(detailAndList.getRfSystemDefine());
        } else {
            updateRfSystemdefine(detailAndList.getRfSystemDefine());
        }
        rfParameterService.updateRfParameters(detailAndList.getRfParameters(), detailAndList.getRfSystemDefine().getSystemcode(), detailAndList
                .getRfSystemDefine().getVersion());
    }

    public int copyRfSystemdefine(String code, int version, String targetcode, int targetversion) {
        // Copies the definition of one code and version to a target code and version in the
        // mapper.
        return getMapper().copyRfSystemDefine(code, version, targetcode, targetversion);
    }

    public int insertRfSystemDefine(String systemcode, int version, String isstorage) {
        RfSystemDefine rfSystemDefine = new RfSystemDefine();
        rfSystemDefine.setSystemcode(systemcode);
        rfSystemDefine.setVersion(version);
        rfSystemDefine.setIsstorage(isstorage);
        // Inserts a bare row holding only code, version and isstorage.
        return getMapper().insertRfSystemdefine(rfSystemDefine);
    }

    /**
     * Builds a two-level tree: component-method groups on top, the graph nodes that use those
     * methods below. Returns an empty list when there is no stored model.
     */
    public List<DictTree> fetchGraphList(String systemcode, int version) {
        List<DictTree> resultList = new ArrayList<>();
        try {
            RfSystemDefine ext = getMapper().selectModelInfo(systemcode, version);
            if (ext == null) {
                ext = new RfSystemDefine();
            }
            byte[] buff = new byte[1024];
            buff = ext.getModelinfo();
            if (buff == null || buff.length == 0) {
                return resultList;
            }
            List<DictContent> subDictList = analyticXmlOfNode(buff);
            // Rows come back one per id and attribute; consecutive rows with the same id are
            // merged into one entry whose attributes are joined with commas, so rows
            // (A,m1),(A,m2),(B,m3) become A "m1,m2" and B "m3". Rows with equal ids must be
            // adjacent in the result.
            List<DictContent> dictListTmp = getMapper().selectMethodType();
            List<DictContent> dictList = new ArrayList<>();
            String attributesStr = "";
            for (int i = 0; i < dictListTmp.size(); i++) {
                DictContent dictCur = dictListTmp.get(i);
                DictContent dictNext = new DictContent();
                // For the last row the next row is the row itself, so the id test cannot close the
                // group; the index test does.
                if (i == dictListTmp.size() - 1) {
                    dictNext = dictCur;
                } else {
                    dictNext = dictListTmp.get(i + 1);
                }
                attributesStr += "," + dictCur.getAttributes();
                if (!dictNext.getId().equals(dictCur.getId()) || i == dictListTmp.size() - 1) {
                    dictCur.setAttributes(attributesStr.substring(1));
                    dictList.add(dictCur);
                    attributesStr = "";
                }
            }
            for (DictContent dict : dictList) {
                List<DictTree> subSortList = new ArrayList<>();
                for (DictContent subDict : subDictList) {
                    // Each comma-separated entry of the joined string is matched exactly.
                    if (Arrays.asList(dict.getAttributes().split(",")).contains(subDict.getAttributes())) {
                        subSortList.add(new DictTree(subDict));
                    }
                }
                // 过滤构件方法(过滤没有构建节点的构件方法)
                if (subSortList.size() != 0) {
                    DictTree resultDictContent = new DictTree(dict);
                    resultDictContent.setChildren(subSortList);
                    resultList.add(resultDictContent);
                }
            }
            return resultList;
        } catch (Exception e) {
            throw new ServiceException("获取构件列表失败！", e);
        }
    }

    /**
     * Returns one entry per graph node whose element name equals a known method id: id and label
     * from the element, the method id as attributes. Entries are ordered by method list first,
     * then document order.
     */
    public List<DictContent> analyticXmlOfNode(byte[] modelbyte) {
        // 解析xml内所有构件的节点
        List<DictContent> list = new ArrayList<>();
        try {
            List<RfMethod> methodList = rfMethodMapper.selectRfMethod();
            SAXReader reader = new SAXReader();
            // Must run before reader.read so external entities and DTDs in the stored XML are not
            // loaded.
            disableExternalEntities(reader);
            InputStream in = new ByteArrayInputStream(modelbyte);
            Reader read = new InputStreamReader(in, "UTF-8");
            Document doc = reader.read(read);
            Iterator<Element> iterator;
            for (RfMethod rfMethod : methodList) {
                // The method id is used directly as an element name in the XPath under
                // mxGraphModel/root.
                List<Element> elemlist = Dom4jUtil.nodeToElement(doc.selectNodes("mxGraphModel/root/" + rfMethod.getMethodid()));
                iterator = elemlist.iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Element elm = iterator.next();
                        DictContent dict = new DictContent();
                        dict.setId(elm.attributeValue("id"));
                        dict.setText(elm.attributeValue("label"));
                        dict.setAttributes(rfMethod.getMethodid());
                        list.add(dict);
                    }
                }
            }
            if (in != null) {
                in.close();
            }
            return list;
        } catch (Exception e) {
            // Any failure, including parse errors, is printed and rethrown as ServiceException.
            e.printStackTrace();
            throw new ServiceException("解析xml体系图节点方法[analyticXmlOfNode]出错！", e);
        }

    }

    // 禁止解析外部实体和外部DTD
    private void disableExternalEntities(SAXReader reader) throws SAXException {
        // setFeature throws SAXException if the parser does not recognise a feature; callers wrap
        // it as ServiceException.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    /**
     * Compares each direct child of mxGraphModel/root by qualified name instead of building an
     * XPath from the method id; results keep document order.
     */
    private List<Element> selectGraphElements(Document doc, String methodid) {
        List<Element> result = new ArrayList<>();
        for (Element elm : Dom4jUtil.nodeToElement(doc.selectNodes("mxGraphModel/root/*"))) {
            if (elm.getQualifiedName().equals(methodid)) {
                result.add(elm);
            }
        }
        return result;
    }

    public int deleteRuleNodeRela(String systemcode, int version) {
        return getMapper().deleteRuleNodeRela(systemcode, version);
    }

    public int insertRuleNodeRela(List<Map<String, Object>> list) {
        return getMapper().insertRuleNodeRela(list);
    }

    public int copyRuleNodeRela(String systemcode, Integer version, String targetcode, Integer targetversion) {
        return getMapper().copyRuleNodeRela(systemcode, version, targetcode, targetversion);
    }

    public List<RfRuleNodeRelaModel> queryRuleNodeRelaqueryPage(RfRuleNodeRelaModel model) {
        return getMapper().queryRuleNodeRelaqueryPage(model);
    }

    /**
     * 读取规则图中指定构件节点的配置，组装业务页面跳转所需数据
     *
     * @param systemcode
     * @param version
     * @param nodeid
     * @param methodid
     * @return
     */
    public Map<String, Object> toBusiMethod(String systemcode, int version, String nodeid, String methodid) {
        // Returns null when the version has no stored model; otherwise the map holds the node's
        // escaped logicArgs and the method's parameter description as JSON.
        Map<String, Object> context = new HashMap<>();
        try {
            RfSystemDefine ext = getMapper().selectModelInfo(systemcode, version);
            if (ext == null) {
                ext = new RfSystemDefine();
            }
            byte[] buff = new byte[1024];
            buff = ext.getModelinfo();
            if (buff == null) {
                return null;
            }
            SAXReader reader = new SAXReader();
            disableExternalEntities(reader);
            InputStream in = new ByteArrayInputStream(buff);
            Reader read = new InputStreamReader(in, "UTF-8");
            Document doc = reader.read(read);
            List<Element> elemlist = selectGraphElements(doc, methodid);
            Iterator<Element> iterator = elemlist.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    Element elm = iterator.next();
                    // Only the first node with this id is used. Backslashes and single quotes are
                    // backslash-escaped so the value can sit inside a single-quoted string. If no
                    // node matches, funcArg is absent.
                    if (nodeid.equals(elm.attributeValue("id"))) {
                        context.put("funcArg", elm.attributeValue("logicArgs").replace("\\", "\\\\").replace("'", "\\'"));
                        break;
                    }
                }
            }
            if (in != null) {
                in.close();
            }
            context.put("systemcode", systemcode);
            context.put("version", version);
            context.put("nodeid", nodeid);
            // isbusiinto "1" marks the context as coming from a business node.
            context.put("isbusiinto", "1");
            // The method's paramdesc XML is converted to JSON by XMLSerializer and must yield a
            // JSON object; a missing method or other result fails and is wrapped.
            RfMethod rfMethod = rfMethodMapper.selectRfMethodById(methodid);
            XMLSerializer xmlSerializer = new XMLSerializer();
            JSONObject jsonObject = (JSONObject) xmlSerializer.read(rfMethod.getParamdesc());
            context.put("rfMethod", rfMethod);
            context.put("putList", jsonObject.toString());
            context.put("methodid", methodid);
        } catch (Exception e) {
            throw new ServiceException("业面跳转失败！", e);
        }

        return context;
    }

    public void saveBusiMethod(RfRuleNodeRelaModel model) {
        try {
            // The product code and version of the model identify the rule system whose graph is
            // edited.
            RfSystemDefine ext = getMapper().selectModelInfo(model.getProd_code(), model.getProd_version());
            if (ext == null) {
                ext = new RfSystemDefine();
            }
            byte[] buff = new byte[1024];
            buff = ext.getModelinfo();
            if (buff == null) {
                return;
            }
            SAXReader reader = new SAXReader();
            disableExternalEntities(reader);
            InputStream in = new ByteArrayInputStream(buff);
            Reader read = new InputStreamReader(in, "UTF-8");
            Document doc = reader.read(read);
            Element element = null;
            // Takes the first element of the method type whose id equals the node id.
            for (Element elm : selectGraphElements(doc, model.getMethodid())) {
                if (elm.attributeValue("id") != null && elm.attributeValue("id").equals(model.getNodeid())) {
                    element = elm;
                    break;
                }
            }
            // If no element matches, or it has no logicArgs attribute, the null access fails and
            // the save is reported as failed with nothing written. Otherwise the parameters are
            // stored as JSON in that attribute and the whole document is saved back.
            element.attribute("logicArgs").setValue(JsonUtil.toJSONString(model.getParam()));
            updateModelInfo(model.getProd_code(), model.getProd_version(), doc.asXML());
            if (in != null) {
                in.close();
            }
            // The cache holds released flows only; it is refreshed, after the new XML is stored, when
            // the released version was edited. A draft is read from the database when it runs.
            if (model.getProd_version() == ProductUtil.queryVersion("ruleflow", model.getProd_code(), "latest")) {
                rfAnalyticService.defuleRefreshAutoflowcache(model.getProd_code(), model.getProd_version());
            }
        } catch (Exception e) {
            throw new ServiceException("保存失败！", e);
        }
    }

    /**
     * 根据条件验证数据库中是否存在相同的编码
     *
     * @param rfSystemdefine
     * @return
     */
    public String isNotExist(RfSystemDefine rfSystemdefine) {
        // Returns the string "true" when no row matches, otherwise a message saying the code
        // exists.
        int count = getMapper().selRfSystemDefineCount(rfSystemdefine);
        if (count > 0) {
            return "代码已存在";
        }
        return "true";
    }

    /**
     * 执行当前体系图
     *
     * @param fmForm
     * @return
     */
    public Map<String, Object> doRunGraph(RfJobRunTestForm fmForm) {
        Map<String, Object> context = new HashMap<>();
        // debugNodes is a comma-separated list of breakpoint node ids and must not be null.
        List<String> BreakNodeIds = Arrays.asList(fmForm.getDebugNodes().split(","));
        Map<String, Object> parammap = new HashMap<String, Object>();
        List<com.almevel.product.rfEngine.rfAnalyse.model.RfParameter> paramlist = fmForm.getParamls();
        RfAnalDebugData continueRuleflow = null;
        // Parameter values are keyed by code; a repeated code keeps the last value.
        for (com.almevel.product.rfEngine.rfAnalyse.model.RfParameter param : paramlist) {
            parammap.put(param.getParamcode(), param.getDatavalue());
        }
        // Status 1 starts a debug run and returns the engine's context as is. Status 2 resumes
        // from the instance, pool, trail and loop stack kept in the debugData JSON and returns the
        // new debug state under "debugData". Any other status returns an empty map.
        if (fmForm.getStatus() == 1) {
            context = rfAnalyze.startAutoRuleflow(parammap, fmForm.getSystemcode(), "modifying", fmForm.getVersion(), BreakNodeIds);
        } else if (fmForm.getStatus() == 2) {
            RfAnalDebugData debugData = JsonUtil.analJSONString(fmForm.getDebugData(), RfAnalDebugData.class);
            continueRuleflow = rfAnalyze.continueRuleflow(fmForm.getSystemcode(), "modifying", fmForm.getVersion(), BreakNodeIds, fmForm.getCellId(),
                    debugData.getInstid(), debugData.getPoolmap(), debugData.getTrailList(), debugData.getLoopStack());
            context.put("debugData", continueRuleflow);
        }
        return context;
    }

}
