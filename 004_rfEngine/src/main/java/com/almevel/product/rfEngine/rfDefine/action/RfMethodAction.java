/*
 * REST endpoints under product/rfEngine/rfMethod for configuring component methods. They read a
 * method's stored XML parameter description as JSON, build the indicator tree and the indicator
 * and decision texts, and read and save the parameters bound to a rule node. Each handler unpacks
 * its request body and hands the values to RfMethodService or RfSystemDefineService. The
 * controller keeps no state beyond these two injected services. IndexParam and DecisionParam are
 * plain request bodies whose public fields are read directly.
 */
package com.almevel.product.rfEngine.rfDefine.action;

import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.base.BaseAction;
import com.almevel.common.base.TableData;
import com.almevel.product.rfEngine.rfDefine.model.RfMethod;
import com.almevel.product.rfEngine.rfDefine.model.RfMethodInitData;
import com.almevel.product.rfEngine.rfDefine.model.RfRuleNodeRelaModel;
import com.almevel.product.rfEngine.rfDefine.service.RfMethodService;
import com.almevel.product.rfEngine.rfDefine.service.RfSystemDefineService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "RfMethodAction", description = "规则构件信息")
@RestController
@RequestMapping(value = "product/rfEngine/rfMethod")
public class RfMethodAction extends BaseAction {
    @Autowired
    private RfMethodService rfMethodService;
    @Autowired
    private RfSystemDefineService rfSystemDefineService;

    @Operation(summary = "", description = "查询构件方法配置内容，参数：methodid，前端xml配置的标签名")
    @ApiResponse(description = "构件方法配置信息")
    @RequestMapping(value = "selparam", method = RequestMethod.POST)
    public RfMethodInitData doSelectParam(@RequestBody RfMethod rfMethod) {
        // The request object supplies only methodid and is then replaced by the stored record, so
        // any other fields the client sent are ignored. If no record is found, rfMethod is null
        // and the getParamdesc call below throws NullPointerException.
        rfMethod = rfMethodService.selectRfMethodById(rfMethod.getMethodid());
        XMLSerializer xmlSerializer = new XMLSerializer();
        // json-lib converts the stored paramdesc XML into JSON. The cast requires the result to be
        // a JSON object; any other JSON type throws ClassCastException.
        JSONObject jsonObject = (JSONObject) xmlSerializer.read(rfMethod.getParamdesc());
        RfMethodInitData initResult = new RfMethodInitData();
        initResult.setRfMethod(rfMethod);
        // The whole converted JSON is handed back, so the keys the front end sees follow the
        // element names in the stored XML.
        initResult.setPutList(jsonObject);
        // methodid is repeated at the top level even though rfMethod also carries it.
        initResult.setMethodid(rfMethod.getMethodid());
        return initResult;
    }

    @Operation(summary = "查询指标分档字典", description = "查询指标分档字典")
    @ApiResponse(description = "树形指标分档列表")
    @RequestMapping(value = "queryIndexTree", method = RequestMethod.POST)
    public List<DictTree> doQueryIndexTree() {
        return rfMethodService.selectIndexLevelToStr();
    }

    /**
     * This is the request body for subselect. Both fields are public and are read without checks,
     * so a missing field arrives as null in the service call.
     */
    @Schema(title = "设置指标参数对象")
    public static class IndexParam {
        @Schema(title = "指标字典id")
        public String nounid;
        @Schema(title = "指标配置数据json串")
        public String jsondata;
    }

    @Operation(summary = "构件设置指标", description = "构件设置指标数据回显，由于存储的结果都在xml配置中，且为了防止字典改变导致不能实时适应最新字典，因此设置指标时掉用后台请求，重新构建数据")
    @ApiResponse(description = "当前指标配置的结果")
    @RequestMapping(value = "subselect", method = RequestMethod.POST)
    public String doSubSelect(@RequestBody IndexParam indexParam) {
        String nounid = indexParam.nounid;
        String jsondata = indexParam.jsondata;
        // The dictionary id and the stored JSON are passed on unparsed, and the service's string
        // is returned unchanged.
        String item = rfMethodService.selectIndexlist(nounid, jsondata);
        return item;
    }

    /**
     * This is the request body for decisiondetail. It carries two JSON strings that are forwarded
     * as they are.
     */
    @Schema(title = "决策指标参数对象")
    public static class DecisionParam {
        @Schema(title = "决策指标配置JSON")
        public String indexlist;
        @Schema(title = "决策结果配置JSON")
        public String decisionlist;
    }

    @Operation(summary = "获取决策指标详细信息", description = "获取决策指标详细信息")
    @ApiResponse(description = "决策指标详细信息")
    @RequestMapping(value = "decisiondetail", method = RequestMethod.POST)
    @ResponseBody
    public String decisiondetail(@RequestBody DecisionParam decisionParam) {
        String indexList = decisionParam.indexlist;
        String decisionList = decisionParam.decisionlist;
        // Neither string is parsed or validated here. Building the result text is left entirely to
        // the service.
        return rfMethodService.queryDecisionList(indexList, decisionList);
    }

    @Operation(summary = "查询规则与节点关系列表数据", description = "查询规则与节点关系列表数据")
    @ApiResponse(description = "规则与节点关系列表数据")
    @RequestMapping(value = "queryRuleNodeRelaList", method = RequestMethod.POST)
    public TableData<RfRuleNodeRelaModel> queryRuleNodeRelaList(@RequestBody RfRuleNodeRelaModel model) {
        // The paged query result is wrapped by genTableData, inherited from BaseAction, before it
        // is returned.
        return genTableData(rfSystemDefineService.queryRuleNodeRelaqueryPage(model));
    }

    @Operation(summary = "构件参数配置初始化数据", description = "构件参数配置初始化数据")
    @ApiResponse(description = "构件参数配置初始化数据")
    @RequestMapping(value = "initBusiMethod", method = RequestMethod.POST)
    public Map<String, Object> initBusiMethod(@RequestBody RfRuleNodeRelaModel rela) {
        // Only four fields of the body are used: prod_code, prod_version, nodeid and methodid.
        return rfSystemDefineService.toBusiMethod(rela.getProd_code(), rela.getProd_version(), rela.getNodeid(), rela.getMethodid());
    }

    @Operation(summary = "保存构件参数配置", description = "保存构件参数配置")
    @ApiResponse(description = "保存构件参数配置")
    @RequestMapping(value = "saveBusiMethod", method = RequestMethod.POST)
    public void saveBusiMethod(@RequestBody RfRuleNodeRelaModel model) {
        // The whole model is saved as received. Unlike RfSystemDefineAction's save, no user or
        // organisation fields are filled in here.
        rfSystemDefineService.saveBusiMethod(model);
    }

}
