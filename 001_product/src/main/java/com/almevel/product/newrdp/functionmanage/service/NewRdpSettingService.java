/*
 * Loads a function's stored template XML as a UnitModel for the client and saves an edited
 * template back. On read, queryFunctionDetail fetches the record, handleFunctionInfo parses its
 * xmldata through XmlBuilder, and "&n;" tokens in the script are turned back into newlines. On
 * save, newlines are encoded and the XML is written through updateXmldata. The same XML is then
 * scanned for referenced button logics, rule flows, single logics and functions. These are
 * collected into a map keyed "code,type" and stored as product relations through ProductUtil.
 * logicDict runs the MySQL-specific or the default single-logic query.
 */
package com.almevel.product.newrdp.functionmanage.service;

import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.newrdp.functionmanage.mapper.NewRdpFunctionInfoMapper;
import com.almevel.product.newrdp.model.NewRdpFunctionInfoModel;
import com.almevel.product.newrdp.model.common.SelectItemModel;
import com.almevel.product.newrdp.model.unit.UnitModel;
import com.almevel.product.newrdp.util.XmlBuilder;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.model.template.FuncsScriptDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * XML配置管理处理类
 *
 */
@Service
public class NewRdpSettingService extends BaseService<NewRdpFunctionInfoModel>{


    //XML配置管理Mapper
    @Autowired
    private NewRdpFunctionInfoMapper<NewRdpFunctionInfoModel> mapper;

    @Override
    public BaseMapper<NewRdpFunctionInfoModel> getMapper() {
        return this.mapper;
    }

    /**
     * 以功能英文名、版本号 查询模板配置信息
     * @param funInfo
     * @return 查询不到返回null 查询到只返回一对象信息
     */
    @SuppressWarnings("rawtypes")
    public UnitModel queryFunctionInfoDetailByFno(NewRdpFunctionInfoModel funInfo){
        // A null lookup result means no matching function record, and the method then returns
        // null.
        NewRdpFunctionInfoModel fiDomain = this.mapper.queryFunctionDetail(funInfo);
        if(fiDomain != null){
            /**
             * 处理模板配置信息
             */
            fiDomain = this.handleFunctionInfo(fiDomain);
            // handleFunctionInfo sets xmldomain only when xmldata is non-empty, so null here means
            // the function has no saved template yet.
            UnitModel xmldomain = fiDomain.getXmldomain();
            if (xmldomain != null) {
                FuncsScriptDomain funcs = xmldomain.getFuncs();
                if (funcs != null && funcs.getCdata() != null) {
                    // Saved scripts store line breaks as the token "&n;", which
                    // saveModelParamSetting writes. They are turned back into newlines before the
                    // model reaches the client.
                    funcs.setCdata(funcs.getCdata().replaceAll("&n;", "\n"));
                }
                return xmldomain;
            } else {
                // With no template, an empty root unit is built from the record. The product code
                // serves as both prod_code and pk, the product name becomes the label, and the
                // children list starts empty.
                xmldomain = new UnitModel();
                xmldomain.setProd_code(fiDomain.getProd_code());
                xmldomain.setProd_version(fiDomain.getProd_version());
                xmldomain.setPk(fiDomain.getProd_code());
                xmldomain.setLabel(fiDomain.getProd_name());
                xmldomain.setChilds(new ArrayList<>());
                return xmldomain;
            }
        }
        return null;
    }

    /**
     * 处理模板配置中的配置内容转换为XmlDomain对象，传递给前端，以便前端组件初始化配置数据
     * @param functionInfo
     * @return functionInfo
     */
    private NewRdpFunctionInfoModel handleFunctionInfo(NewRdpFunctionInfoModel functionInfo) {
        try {
            String xmlData = functionInfo.getXmldata();
            //如果配置xml数据不为空，则转换为UnitModel对象
            if(xmlData != null && !"".equals(xmlData)){
                // xml2Obj receives the product code, the version as a string and the state
                // "modifying" along with the XML text, and its result is cast to UnitModel.
                Map<String,String> prodParam = new HashMap<>();
                prodParam.put("PROD_CODE",functionInfo.getProd_code());
                prodParam.put("PROD_VERSION", String.valueOf(functionInfo.getProd_version()));
                prodParam.put("STATE","modifying");
                UnitModel xmlDomain  = (UnitModel) new XmlBuilder().xml2Obj(xmlData,prodParam);
                // render() runs before the default logic id and the init flag are copied from the
                // record onto the parsed model.
                xmlDomain.render();
                xmlDomain.setDefaultLogic(functionInfo.getDftlid());
                xmlDomain.setIsNeedInit(functionInfo.getIsinit());
                functionInfo.setXmldomain(xmlDomain);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure is printed and rethrown as a ServiceException, so the caller gets
            // no partly filled record.
            throw new ServiceException("解析模板配置信息失败!", e);
        }
        return functionInfo;
    }

    public void saveModelParamSetting(Map<String,String> params) {

        // prod_version must parse as an int, or NumberFormatException is thrown. template is
        // deserialized from JSON into the UnitModel that is written as XML.
        NewRdpFunctionInfoModel funcInfo = new NewRdpFunctionInfoModel(params.get("prod_code"), Integer.parseInt(params.get("prod_version")));
        funcInfo.setDftlid(params.get("dftlid"));
        UnitModel model = JsonUtil.analJSONString(params.get("template"), UnitModel.class);
        funcInfo.setXmldomain(model);
        saveModelParamSetting(funcInfo);
    }

    public void saveModelParamSetting(NewRdpFunctionInfoModel funcInfo) {

        Map<String, Object>  xmlUpdateMap = new HashMap<>();
        xmlUpdateMap.put("prod_code", funcInfo.getProd_code());
        xmlUpdateMap.put("prod_version",funcInfo.getProd_version());
        FuncsScriptDomain funcs = funcInfo.getXmldomain().getFuncs();
        if (funcs != null && funcs.getCdata() != null) {
            // Newlines in the script body are encoded as "&n;" on the passed model itself, the
            // inverse of the decoding in queryFunctionInfoDetailByFno. Both getXmlStr calls below
            // therefore see the encoded script.
            funcs.setCdata(funcs.getCdata().replaceAll("\n", "&n;"));
        }
        xmlUpdateMap.put("xmlData", funcInfo.getXmldomain().getXmlStr());
        xmlUpdateMap.put("useTime", 0);
        mapper.updateXmldata(xmlUpdateMap);

        HashMap<String, String> children = new HashMap<>();
        // Each child is stored with the key "code,type" and the type as its value. The same code
        // can appear once per type, for example "L01,logs" and "L01,ruleflow".
        getChildrenProdMap(funcInfo.getXmldomain().getXmlStr(), children);
        if(null != funcInfo.getDftlid() && !"".equals(funcInfo.getDftlid())){
            String dftLidType = funcInfo.getDftltype();
            // The default logic id is also recorded as a child. Its type falls back to "logs" when
            // dftltype is empty, which gives a key such as "L01,logs".
            dftLidType = StringUtil.isEmpty(dftLidType) ? "logs" : dftLidType;
            children.put(funcInfo.getDftlid() + "," + dftLidType, dftLidType);
        }
        createProdsRel(funcInfo.getProd_code(),funcInfo.getProd_version(), "rdp",children);


    }

    /**
     * 从模板中发现子逻辑、规则逻辑、功能，收集到children中，用于保存产品关联关系
     * @param children
     */
    private void getChildrenProdMap(String xmldata, Map<String, String> children) {
        try{
            // Blank or null XML adds no children, but the caller still adds the default logic and
            // saves relations.
            if(null == xmldata || "".equals(xmldata.trim())){
                return;
            }
            Document doc = DocumentHelper.parseText(xmldata);
            // Every btn with a logic attribute is a candidate here. Rule buttons (logicType='2')
            // also match, but their type is not "logs", so only the second query turns them into
            // ruleflow children.
            List<Node> logicList = doc.selectNodes("//btn[@logic]");
            List<Node>ruleList = doc.selectNodes("//btn[@logic and @logicType='2']");
            List<Node>sinLogicNodeList =doc.selectNodes("//*[@dictype='logic']");
            List<Node>funNodeList = doc.selectNodes("//*[@events='function' or @type='window' or @funurl!='']");
            // Only the first funcs or jsLogic element in document order is scanned for script
            // calls.
            Element jsLogicElement = (Element) doc.selectSingleNode("//funcs | //jsLogic");

            this.getChiWhichIsLogsOrRuleMap(children, logicList, ruleList);
            this.getChiWhichIsLog(children, sinLogicNodeList);
            this.getChiWhichIsFunc(children, funNodeList);
            this.getChiWhichIsFuncFromJsLogic(children, jsLogicElement);
        }catch(Exception e){
            throw new ServiceException("获取配置中的子产品过程失败!",e);
        }
    }

    private void getChiWhichIsLogsOrRuleMap(Map<String, String> children, List<Node> logicList, List<Node> ruleList) {
        for(int i=0;i<logicList.size();i++){///所有关联逻辑集合
            Element btn = (Element)logicList.get(i);
            // An absent or empty logicType counts as "logs", and "rmp" is folded into "logs"
            // below. Any other value is skipped by this loop.
            String logicType=(null==btn.attribute("logicType")?
                    "logs":"".equals(btn.attribute("logicType").getText())?"logs"
                            :btn.attribute("logicType").getText());//logs,ruleflow

            if("rmp".equals(logicType)){
                logicType="logs";
            }
            if ("logs".equals(logicType) && btn.attribute("logic") != null
                    && !"".equals(btn.attribute("logic").getText())) {
                String logicsLid = btn.attribute("logic").getStringValue();
                if (!"".equals(logicsLid) && null != logicsLid) {
                    logicsLid +="," + "logs";
                    // The key already carries the type suffix, so the same logic referenced by
                    // several buttons ends up as one child.
                    if (!children.containsKey(logicsLid) || !"logs".equals(children.get(logicsLid))) {
                        children.put(logicsLid, "logs");
                    }
                }
            }
        }
        for(int i=0;i<ruleList.size();i++){///所有关联逻辑集合
            Element btn = (Element)ruleList.get(i);
            if (btn.attribute("logic") != null && !"".equals(btn.attribute("logic").getText())) {
                String logicsLid = btn.attribute("logic").getStringValue();
                if (!"".equals(logicsLid) && null != logicsLid) {
                    logicsLid +="," + "ruleflow";
                    if (!children.containsKey(logicsLid) || !"ruleflow".equals(children.get(logicsLid))) {
                        children.put(logicsLid, "ruleflow");
                    }
                }
            }
        }
    }

    /**
     * 从模板中获取子产品：单逻辑
     * @param children
     * @param logList
     */
    private void getChiWhichIsLog(Map<String, String> children, List<Node> logList) {
        for(int i=0;i<logList.size();i++){//所有关联单逻辑集合
            Element singleLogic = (Element)logList.get(i);
            // The logic id comes from dicval and is stored with type "log", which is separate from
            // the "logs" type used for button logic.
            String logicLid = singleLogic.attribute("dicval").getStringValue();
            if(!"".equals(logicLid)&&null!=logicLid){
                logicLid +="," + "log";
                if(!children.containsKey(logicLid) || !"log".equals(children.get(logicLid))){
                    children.put(logicLid,"log");
                }
            }
        }
    }
    /**
     * 从模板中获取子产品：功能
     * @param children
     * @param funNodeList
     */
    private void getChiWhichIsFunc(Map<String, String> children, List<Node> funNodeList) {
        for(int i=0;i<funNodeList.size();i++){//所有功能集合
            Element fun = (Element)funNodeList.get(i);
            // Codes are recorded with type "rdp". Elements whose clickValue lacks "prod_code="
            // give an empty code and are skipped.
            String fcode = getChildFunctionProdCode(fun);
            if(!"".equals(fcode)&&null!=fcode){
                fcode+=","+"rdp";
                if(!children.containsKey(fcode) || !"rdp".equals(children.get(fcode))){
                    children.put(fcode,"rdp");
                }
            }
        }
    }

    /**
     * 解析jsLogic的function节点
     * @param children
     * @param jsLogic
     */
    private void getChiWhichIsFuncFromJsLogic(Map<String, String> children, Element jsLogic) {
        if (jsLogic == null)
            return ;
        String jsStr =  jsLogic.asXML();
        String prod_code = "";
        int i=0,j=0;
        i = jsStr.indexOf("utilJs.showModel(");
        while(i!=-1){
            // The text "utilJs.showModel(" is 17 characters long, so skipping 18 also drops the
            // opening quote. The code then runs to the next single quote, or to a double quote if
            // no single quote follows. For utilJs.showModel('F01',...) this yields F01.
            jsStr = jsStr.substring(i+18);
            j = jsStr.indexOf("'");
            if(j==-1){
                j = jsStr.indexOf("\"");
            }
            prod_code = jsStr.substring(0,j);
            // A code becomes an rdp child only when SYS_PROD_DEFINE counts an rdp product with
            // that code. Otherwise an error is logged and scanning continues.
            int count = Integer.valueOf(DBExecutor.doQuery("SELECT COUNT(*) FROM SYS_PROD_DEFINE WHERE PROD_TYPE='rdp' AND PROD_CODE='"+prod_code+"'")) ;
            if(count!=0)
                children.put(prod_code+",rdp", "rdp");
            else
                LogUtil.logger.error("页面逻辑中调用了未定义的功能产品【"+prod_code+"】");
            // Cutting past the closing quote makes the next search start after this call, and the
            // loop ends when no showModel call remains.
            jsStr = jsStr.substring(j+1);
            i = jsStr.indexOf("utilJs.showModel(");
        }
    }

    private String getChildFunctionProdCode(Element fun) {
        // Example: clickValue "open?prod_code=F01&v=2" is cut to "prod_code=F01&v=2", then stopped
        // at "&" to give "prod_code=F01", then split on "=" to return F01. When no "&" follows, a
        // single quote ends the value, and otherwise the end of the string does.
        String prod_code = fun.attributeValue("clickValue");
        if(!"".equals(prod_code)&&null!=prod_code){
            int start = prod_code.indexOf("prod_code=");
            if(start<0){
                return "";
            }
            prod_code = prod_code.substring(start);
            int stop = prod_code.indexOf("&");
            if(stop==(-1)){
                stop = prod_code.indexOf("'");
            }
            if(stop==(-1)){
                stop = prod_code.length();
            }
            prod_code = prod_code.substring(0,stop).split("=")[1];
            return prod_code;
        }
        return "";
    }

    private void createProdsRel(String prod_code, Integer prod_version,String prod_type, Map<String, String> childMap) {
        ProductDefineModel pr = new ProductDefineModel();
        pr.setProd_code(prod_code);
        pr.setProd_version(prod_version);
        pr.setProd_type(prod_type);
        // fillProdBaseInfo completes the parent descriptor before saveProdRelation receives it
        // along with the children. Each child carries only a code and a type, and the code is the
        // part of its key before the comma.
        ProductUtil.fillProdBaseInfo(pr);
        List<ProductDefineModel> prlist = new ArrayList<ProductDefineModel>();
        for(String childKey:childMap.keySet()){
            ProductDefineModel prc = new ProductDefineModel();
            prc.setProd_code(childKey.split(",")[0]);
            prc.setProd_type(childMap.get(childKey));
            prlist.add(prc);
        }
        ProductUtil.saveProdRelation(pr, prlist);
    }

    /**
     * 单逻辑
     * @param rdpFunctionInfoModel
     * @return java.util.List<com.almevel.product.newrdp.model.common.SelectItemModel>
     */
    public List<SelectItemModel> logicDict(NewRdpFunctionInfoModel rdpFunctionInfoModel) {

        List<SelectItemModel> selectItemModelList;
        // SystemUtil.isUsingMySQL chooses between the two mapper queries, and either result is
        // returned unchanged.
        if(SystemUtil.isUsingMySQL()){
            selectItemModelList = mapper.MySQLdictLogResult(rdpFunctionInfoModel);
        }else {
            selectItemModelList = mapper.dictLogResult(rdpFunctionInfoModel);
        }

        return selectItemModelList;
    }
}
