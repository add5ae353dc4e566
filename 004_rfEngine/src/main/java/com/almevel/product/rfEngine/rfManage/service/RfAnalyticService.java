/*
 * Builds in-memory rule-flow definitions from stored mxGraph model XML and keeps them in a cache.
 * At startup, run loads the method list into the cache, then initialises every released definition
 * and caches them in a map keyed by system code. Initialisation loads parameters, parses node and
 * edge elements from the model bytes, groups edges by source node id, splits parameters into input
 * and output lists and records the start node. Node parsing reads the cached method list, so that
 * list has to be cached before any definition is parsed. Later calls reload or remove single
 * definitions in the same cached map.
 */
package com.almevel.product.rfEngine.rfManage.service;

import com.almevel.common.base.BaseService;
import com.almevel.common.exception.ServiceException;
import com.almevel.product.rfEngine.rfDefine.mapper.RfMethodMapper;
import com.almevel.product.rfEngine.rfDefine.model.RfMethod;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;
import com.almevel.product.rfEngine.rfManage.mapper.RfAnalyticMapper;
import com.almevel.product.rfEngine.rfManage.model.Node;
import com.almevel.product.rfEngine.rfManage.model.Transition;
import com.almevel.product.rfEngine.rfUtil.Dom4jUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Service;

/**
 * As a Spring CommandLineRunner, run is called once after the application context has started.
 */
@Service("rfanalyticservice")
public class RfAnalyticService extends BaseService<RfSystemDefine> implements CommandLineRunner {

    @Autowired
    private RfAnalyticMapper rfAnalyticMapper;

    @Autowired
    private RfMethodMapper rfMethodMapper;

    @Autowired
    private RfEngCacheService rfEngCacheService;

    @Override
    public RfAnalyticMapper getMapper() {
        return rfAnalyticMapper;
    }

    /**
     * Returns only the raw model bytes of the row the mapper finds for data; nothing is parsed
     * here.
     */
    public byte[] selectModeltype(RfSystemDefine data) {
        return getMapper().selectModeltype(data).getModelinfo();
    }

    @Override
    public void run(String... args) throws Exception {
        // The method list is cached first because analyticXmlOfNode reads it to learn which PC_
        // element tags are method nodes, and the definitions below are parsed in this same call.
        List<RfMethod> methodList = rfMethodMapper.selectRfMethod();
        // With no methods the cache is left untouched, so only the built-in node tags are searched
        // for.
        if (methodList != null && methodList.size() > 0) {
            setMethodListCache(methodList);
        }

        List<RfSystemDefine> list = getMapper().selectReleaseRuleflow();
        // When nothing is released, the rule-flow map cache is not written at all.
        if (list.isEmpty()) {
            // 没有激活规则，直接返回
            return;
        }
        Map<String, RfSystemDefine> map = new HashMap<>();
        // Definitions are keyed by system code, so if two share a code the later one in the list
        // replaces the earlier. A definition without a start node throws ServiceException, which
        // aborts the loop before anything is cached.
        for (RfSystemDefine rfDef : list) {
            this.rfSystemDefineInit(rfDef);
            map.put(rfDef.getSystemcode(), rfDef);
        }
        setRfInfoMapCache(map);
    }

    private void rfSystemDefineInit(RfSystemDefine rfDef) {
        byte[] modelbyte = rfDef.getModelinfo();
        rfDef.setModelinfo(modelbyte);

        // 查询参数列表
        rfDef.setRfparamters(getMapper().selectRfParameter(rfDef));
        rfDef.setNodeMap(this.analyticXmlOfNode(modelbyte));
        // A null modelinfo gives an empty node map above, but transition parsing then fails on the
        // null bytes and throws ServiceException.
        rfDef.setNodeidTranMap(this.changeTransitionMap(this.analyticXmlOfTransition(modelbyte)));
        List<RfParameter> templist = rfDef.getRfparamters();
        List<RfParameter> inputlist = new ArrayList<>();
        List<RfParameter> outlist = new ArrayList<>();
        for (int i = 0; i < templist.size(); i++) {
            RfParameter param = templist.get(i);
            // paramtype "0" marks an input parameter; other paramtype values go to the output
            // list.
            if (param.getParamtype().equals("0")) {
                inputlist.add(param);
            } else {
                outlist.add(param);
            }
        }
        rfDef.setInputParamList(inputlist);
        rfDef.setOutputParamList(outlist);
        Node startNode = null;
        // The first node typed start met while iterating the HashMap is used; if the model holds
        // several, which one is picked depends on the map's iteration order.
        for (Map.Entry<String, Node> entry : rfDef.getNodeMap().entrySet()) {
            if (entry.getValue().getNodetype().equals("start")) {
                startNode = entry.getValue();
                break;
            }
        }

        if (startNode == null) {
            throw new ServiceException("规则定义错误，未找到开始节点！");
        }
        rfDef.setStartNode(startNode);
    }

    /**
     * Maps each element's id attribute to a Node built from that element, for every element
     * directly under mxGraphModel/root whose tag is a known node type. Null bytes give an empty
     * map. Any parse failure is printed and rethrown as ServiceException.
     */
    public Map<String, Node> analyticXmlOfNode(byte[] modelbyte) {
        Node node = null;
        Element elm = null;
        Map<String, Node> nodeMap = new HashMap<>();
        if (modelbyte == null) {
            return nodeMap;
        }
        // Built-in node tags; the loop below appends one tag per cached method, so the searched
        // tags grow with the method list.
        List<String> nodeTypeList = new ArrayList<>();
        nodeTypeList.add("start");
        nodeTypeList.add("end");
        nodeTypeList.add("Task");
        nodeTypeList.add("Shape");
        nodeTypeList.add("forstart");
        nodeTypeList.add("forend");
        nodeTypeList.add("child");
        nodeTypeList.add("modelchild");
        try {
            Map<String, String> fixedMap = new HashMap<>();
            List<RfMethod> methodList = getMethodListCache();
            if (methodList != null) {
                for (RfMethod rfMethod : methodList) {
                    String methodid = rfMethod.getMethodid();
                    // Method ids get a PC_ prefix when they lack one, so the tag searched for and
                    // the fixedMap key agree: "ABC" becomes "PC_ABC", while "PC_ABC" is kept as it
                    // is.
                    if (!methodid.startsWith("PC_")) {
                        methodid = "PC_" + methodid;
                    }
                    // Only method tags get an isfixedout value; built-in tags such as start find
                    // nothing in fixedMap, so their nodes get null.
                    fixedMap.put(methodid, rfMethod.getIsfixedout());
                    nodeTypeList.add(methodid);

                }
            }
            SAXReader reader = new SAXReader();
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Loading of an external DTD is also turned off, so parsing reads only the byte array.
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputStream in = new ByteArrayInputStream(modelbyte);
            // Because a Reader is passed, the bytes are decoded as UTF-8 whatever encoding the XML
            // declaration names.
            Reader read = new InputStreamReader(in, "UTF-8");
            Document doc = reader.read(read);
            for (String nodeType : nodeTypeList) {
                String isfixedout = fixedMap.get(nodeType);
                // The path is relative to the document, so only children of root under the
                // top-level mxGraphModel match; elements nested deeper are ignored.
                List<Element> elemlist = Dom4jUtil.nodeToElement(doc.selectNodes("mxGraphModel/root/" + nodeType));
                Iterator<Element> iterator = elemlist.iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        node = new Node();
                        elm = iterator.next();
                        node.setId(elm.attributeValue("id"));
                        node.setLabel(elm.attributeValue("label"));
                        node.setBusinessLogic(elm.attributeValue("businessLogic"));
                        node.setDescription(elm.attributeValue("description"));
                        node.setLogicArgs(elm.attributeValue("logicArgs"));
                        // nodetype is the element tag rather than an attribute, and each missing
                        // attribute replaces the empty-string default with null.
                        node.setNodetype(nodeType);
                        node.setIsfixedout(isfixedout);
                        node.setLoopType(elm.attributeValue("loopType"));
                        node.setLoopVar(elm.attributeValue("loopVar"));
                        node.setRulechoose(elm.attributeValue("rulechoose"));
                        node.setRuleArgChoose(elm.attributeValue("ruleArgChoose"));
                        // Because nodes are keyed by id, a repeated id keeps the node from the tag
                        // processed last in nodeTypeList order.
                        nodeMap.put(node.getId(), node);
                    }
                }
            }
            if (in != null) {
                in.close();
            }
            return nodeMap;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("解析xml体系图节点方法[analyticXmlOfNode]出错！", e);
        }

    }

    /**
     * Builds one Transition per Edge element under mxGraphModel/root, keyed by its id. Label,
     * description and condition come from the Edge, while source, target and style come from its
     * mxCell child. An Edge without mxCell, unreadable XML or null bytes all end in
     * ServiceException.
     */
    private Map<String, Transition> analyticXmlOfTransition(byte[] modelbyte) {
        Transition tran = null;
        Element tranElm = null;
        Element mxcellElm = null;
        Map<String, Transition> tranMap = new HashMap<>();
        try {
            SAXReader reader = new SAXReader();
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputStream in = new ByteArrayInputStream(modelbyte);
            Reader read = new InputStreamReader(in, "UTF-8");
            Document doc = reader.read(read);
            List<Element> elemlist = Dom4jUtil.nodeToElement(doc.selectNodes("mxGraphModel/root/Edge"));
            Iterator<Element> it = elemlist.iterator();
            if (it != null) {
                while (it.hasNext()) {
                    tran = new Transition();
                    tranElm = it.next();
                    mxcellElm = tranElm.element("mxCell");
                    tran.setId(tranElm.attributeValue("id"));
                    tran.setLabel(tranElm.attributeValue("label"));
                    tran.setDescription(tranElm.attributeValue("description"));
                    tran.setLineCondition(tranElm.attributeValue("lineCondition"));
                    tran.setSource(mxcellElm.attributeValue("source"));
                    tran.setTarget(mxcellElm.attributeValue("target"));
                    // Only the exact style redStraightEdge gives type "1"; any other style, or
                    // none, gives "0".
                    if ("redStraightEdge".equals(mxcellElm.attributeValue("style"))) {
                        tran.setType("1");
                    } else {
                        tran.setType("0");
                    }
                    tranMap.put(tran.getId(), tran);
                }
            }
            if (in != null) {
                in.close();
            }
            return tranMap;
        } catch (Exception e) {
            throw new ServiceException("规则图定义错误", e);
        }
    }

    /**
     * Regroups transitions by source node id so the outgoing edges of a node can be looked up
     * directly. Example: e1 A→B, e2 A→C and e3 B→C give {A=[e1,e2], B=[e3]}. Order inside each
     * list follows the HashMap iteration of tranmap, not the XML order.
     */
    private Map<String, List<Transition>> changeTransitionMap(Map<String, Transition> tranmap) {
        String key = "";
        Transition tarndomain = null;
        Map<String, List<Transition>> nodeidTranMap = new HashMap<>();
        List<Transition> tranlist = null;
        for (Map.Entry<String, Transition> entry : tranmap.entrySet()) {
            tarndomain = entry.getValue();
            key = tarndomain.getSource();
            tranlist = nodeidTranMap.get(key);
            if (tranlist == null || tranlist.size() == 0) {
                tranlist = new ArrayList<>();
            }
            // An existing list for the source is appended to, and the put below stores that same
            // list again.
            tranlist.add(tarndomain);
            nodeidTranMap.put(key, tranlist);
        }
        return nodeidTranMap;
    }

    /**
     * 查询并初始化规则流定义，"RT-"开头的编码走通用引擎查询
     */
    public RfSystemDefine selectSimpleruleflow(String systemcode, int version) {
        RfSystemDefine data;
        // Both queries go through the same initialisation, so a definition without a start node
        // fails here with ServiceException.
        if (systemcode.startsWith("RT-")) {
            data = getMapper().selectSimpleruleflowForCommEng(systemcode, version);
        } else {
            data = getMapper().selectSimpleruleflow(systemcode, version);
        }
        this.rfSystemDefineInit(data);
        return data;
    }

    /**
     * 刷新定义缓存
     */
    public void defuleRefreshAutoflowcache(String systemcode, int version) {
        // This is a read-modify-write of the whole cached map. Storing it back keeps the cache
        // holding the changed map even when readCache hands out a copy.
        Map<String, RfSystemDefine> map = getRfInfoMapCache();
        if (map == null) {
            map = new HashMap<>();
        }
        // The definition is loaded and initialised before the put, so if that throws, the map and
        // the cache keep their previous content.
        map.put(systemcode, this.selectSimpleruleflow(systemcode, version));
        setRfInfoMapCache(map);
    }

    /**
     * 删除定义缓存
     */
    public void defuleRemoveAutoflowcachebysystemcode(String systemcode) {
        // Without a cached map there is nothing to remove and nothing is written.
        Map<String, RfSystemDefine> map = getRfInfoMapCache();
        if (map == null) {
            return;
        }
        map.remove(systemcode);
        setRfInfoMapCache(map);
    }

    public void setRfInfoMapCache(Map<String, RfSystemDefine> map) {
        // Goes through the RfEngCacheService bean, whose CachePut stores map under the key
        // CACHE_RFINFOMAP.
        rfEngCacheService.storeCache("CACHE_RFINFOMAP", map);
    }

    @SuppressWarnings("unchecked")
    public Map<String, RfSystemDefine> getRfInfoMapCache() {
        // Gives the map cached under CACHE_RFINFOMAP, or null on a miss, because a miss runs
        // readCache's body.
        return (Map<String, RfSystemDefine>) rfEngCacheService.readCache("CACHE_RFINFOMAP");
    }

    /**
     * 存储算法列表
     */
    public void setMethodListCache(List<RfMethod> methodList) {
        rfEngCacheService.storeCache("CACHE_METHODLIST", methodList);
    }

    /**
    * 获取算法列表
    */
    @SuppressWarnings("unchecked")
    public List<RfMethod> getMethodListCache() {
        // Gives the list cached under CACHE_METHODLIST, or null on a miss; analyticXmlOfNode then
        // parses only the built-in tags.
        return (List<RfMethod>)rfEngCacheService.readCache("CACHE_METHODLIST");
    }
}
