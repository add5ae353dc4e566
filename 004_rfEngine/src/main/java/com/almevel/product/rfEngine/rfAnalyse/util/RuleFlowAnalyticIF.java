/*
 * Static entry points that let other code start a rule flow or read its parameters without holding
 * service references. Each call looks up the named service through ServiceAssistant, forwards its
 * arguments and returns the result, and nothing is kept between calls.
 */
package com.almevel.product.rfEngine.rfAnalyse.util;

import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.rfEngine.rfAnalyse.service.RfAnalyze;
import com.almevel.product.rfEngine.rfDefine.model.RfParameter;
import com.almevel.product.rfEngine.rfDefine.service.RfParameterService;

import java.util.List;
import java.util.Map;

/**
 * 规则流运行接口。
 */
public class RuleFlowAnalyticIF {

    public static Map<String, Object> startAutoRuleflow(Map<String, Object> parammap, String systemcode, String state) {
        RfAnalyze ruleFlowAnalytic = ServiceAssistant.getServiceBean("rfAnalyze", RfAnalyze.class);
        // Passes null for both the version and the last argument. startRTRuleflow makes this same
        // call with a caller-supplied version.
        return ruleFlowAnalytic.startAutoRuleflow(parammap, systemcode, state, null, null);
    }

    public static Map<String, Object> startRTRuleflow(Map<String, Object> parammap, String systemcode, String state, Integer version) {
        RfAnalyze ruleFlowAnalytic = ServiceAssistant.getServiceBean("rfAnalyze", RfAnalyze.class);
        // This is the same delegate call as startAutoRuleflow, only with the caller's version, so
        // passing a null version makes the two methods identical.
        return ruleFlowAnalytic.startAutoRuleflow(parammap, systemcode, state, version, null);
    }

    public static List<RfParameter> queryRfParameter(String systemcode, int version) {
        RfParameterService rfParameterService = ServiceAssistant.getServiceBean("rfParameterService", RfParameterService.class);
        // Version is a primitive int here, so unlike startRTRuleflow a caller cannot leave it
        // null.
        return rfParameterService.selectRfParameter(systemcode, version);
    }

    @Deprecated
    public static List<Map<String, String>> queryComponentList(String systemcode, String methodid) {
        RfAnalyze ruleFlowAnalytic = ServiceAssistant.getServiceBean("rfAnalyze", RfAnalyze.class);
        return ruleFlowAnalytic.queryComponentList(systemcode, methodid);
    }

    @Deprecated
    public static String queryComponentDetail(String systemcode, String id) {
        RfAnalyze ruleFlowAnalytic = ServiceAssistant.getServiceBean("rfAnalyze", RfAnalyze.class);
        return ruleFlowAnalytic.queryComponentDetail(systemcode, id);
    }

}
