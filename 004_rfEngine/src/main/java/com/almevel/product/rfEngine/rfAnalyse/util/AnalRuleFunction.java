/*
 * Flink scalar function that runs one rule flow per row and returns the result map as JSON. open
 * reads three job parameters: a JSON map of rule definitions, the rule code to run, and a batch
 * id. It then picks that rule's definition and creates a BatchRfAnalNodes that resolves
 * definitions from the same map. eval pairs each positional argument with the rule's input
 * parameter code at the same index and passes them to analRuleFlow.
 */
package com.almevel.product.rfEngine.rfAnalyse.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.almevel.common.util.JsonUtil;
import com.almevel.product.rfEngine.rfAnalyse.model.RfAnalTrail;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.model.RfSystemDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.table.annotation.DataTypeHint;
import org.apache.flink.table.annotation.InputGroup;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.functions.ScalarFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalRuleFunction extends ScalarFunction {
    private static Logger logger = LoggerFactory.getLogger(AnalRuleFunction.class);
    private static final long serialVersionUID = -7482303086115836486L;

    /**
     * Filled in open from the "rfSystemDefineMap" job parameter; when that parameter is absent,
     * the "{}" default leaves it empty.
     */
    private Map<String, RfSystemDefine> rfSystemDefineMap;
    private RfSystemDefine rfSystemDefine;
    private BatchRfAnalNodes batchRfAnalNodes = null;
    private String batchId ;
    private static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Precondition: open must have found a definition for ruleCode, and the number of arguments
     * must not exceed its input parameter list. Either failure throws here, outside the try block.
     */
    public String eval(@DataTypeHint(inputGroup = InputGroup.ANY) Object... fields) {
        List<RfAnalTrail> trailList = new ArrayList<>();
        Map<String,Object> paramMap = new HashMap<>();
        for(int i=0;i<fields.length;i++){
            paramMap.put(rfSystemDefine.getInputParamList().get(i).getParamcode(), fields[i]);
        }
        Map<String, Object> resultMap = null;
        try{
            //解析出结果
            resultMap = batchRfAnalNodes.analRuleFlow(batchId, paramMap, null, rfSystemDefine, trailList, null);
        }catch(Exception e){
            // A failed flow is only logged, so resultMap stays null and the function still returns
            // a value for the row.
            logger.error("规则解析出错",e);
        }
        //返回结果
        String resultStr = JsonUtil.toJSONString(resultMap);
        return resultStr;
    }

    @Override
    public void open(FunctionContext context) throws Exception {
        //调用规则时输入rfSystemDefineMap、规则编码 ruleCode
        rfSystemDefineMap = objectMapper.readValue(context.getJobParameter("rfSystemDefineMap", "{}"), new TypeReference<Map<String, RfSystemDefine>>(){

        });
        String ruleCode = context.getJobParameter("ruleCode", "");
        batchId = context.getJobParameter("batchID", "");
        // If ruleCode is missing from the map, rfSystemDefine is null and every eval call fails.
        rfSystemDefine = rfSystemDefineMap.get(ruleCode);
        batchRfAnalNodes = new BatchRfAnalNodes();
        batchRfAnalNodes.setRfSystemDefineMap(rfSystemDefineMap);

    }
}
