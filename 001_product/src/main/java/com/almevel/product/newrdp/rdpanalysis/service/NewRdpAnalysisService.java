/*
 * Resolves configured functions and runs their logic for the analysis endpoints. analysis looks up
 * the cached function by code and state and renders its UnitModel template with the parsed query
 * and the active user. execute optionally writes a validated ORDER BY into the query JSON, runs a
 * logic group through executeLogics, and shapes the output by call type. Within a group, each
 * logic's rows are stored in the shared params map for later logics. doExecuteLogic runs one logic
 * as a SQL-map statement or as a reflective call on a named service bean, and LogicResult carries
 * rows and an optional total.
 */
package com.almevel.product.newrdp.rdpanalysis.service;

import com.almevel.admin.AdminUtil;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.Pager;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.newrdp.model.NewRdpFunctionInfoModel;
import com.almevel.product.newrdp.model.unit.UnitModel;
import com.almevel.product.newrdp.util.ConfMessCacheManager;
import com.almevel.product.rdp.functionmanage.service.RdpFunCacheService;
import com.almevel.product.rdp.logicmanage.service.LogicManageService;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.rdpanalysis.service.DnyAnaSqlMapService;
import com.almevel.product.rdp.util.RdpUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NewRdpAnalysisService {
    private static final Logger analysisLog = LoggerFactory.getLogger(NewRdpAnalysisService.class);
    /**
     * A sort column must start with a letter or underscore and may then use letters, digits,
     * underscore, dot or dollar. For example, t.user_name matches, while "name desc" or "a;b" do
     * not.
     */
    private static final Pattern SORT_COLUMN_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_.$]*");
    @Autowired
    private RdpFunCacheService rdpCacheService;

    public UnitModel analysis(String prodCode, String state, String queryCond) {
        Map<String, Object> queryMap = JsonUtil.jsonToMap(queryCond);
        // state is added to the parsed query so the template can read it.
        queryMap.put("state", state);
        ActiveUser user = ActiveUserService.readActiveUser();

        NewRdpFunctionInfoModel functionInfo = getFunctionInfo(prodCode, state);
        UnitModel template = functionInfo.getXmldomain();

        return template.render(queryMap, user);
    }

    private NewRdpFunctionInfoModel getFunctionInfo(String prod_code, String state) {
        // A function missing from the cache for this code and state ends in a ServiceException
        // naming both.
        NewRdpFunctionInfoModel functionInfo = ConfMessCacheManager.getInstance().getFunctionInfo(prod_code,state);
        if (functionInfo == null) {
            throw new ServiceException("功能不存在！代码【" + prod_code + "】调用模式为【" + state +"】");
        }
        return functionInfo;
    }

    /**
     * @param pk 传入模板渲染，用于后端多功能回显
     * @Description: 逻辑执行
     */
    public Map<String, Object> execute(String callType, String prodCode, String state, String queryCond, String logic,
                                       String sort, String order, String otherParam, String pk) {
        Map<String, Object> result = new HashMap<>();
        Map<String, String> user = RdpUtil.getAllUserParam(RequestFilter.getServletRequest());
        // Sorting is applied only when both sort and order are given, and it is written into the
        // JSON before that JSON is parsed below.
        if (StringUtil.isNotEmpty(sort) && StringUtil.isNotEmpty(order)) {
            queryCond = handleSortOrder(queryCond, sort, order);
        }

        // Without a logic code nothing runs and an empty map is returned.
        if (!StringUtil.isEmpty(logic)) {
            String dftlid="";
            String dftltype = "";
            // For logs and ruleflow the logic argument names the group itself; otherwise the group
            // id and type come from the function's configured default logic.
            if ("logs".equals(callType) || "ruleflow".equals(callType)) {
                dftlid = logic;
                dftltype = callType;
            } else {
                NewRdpFunctionInfoModel functionInfo = ConfMessCacheManager.getInstance().getFunctionInfo(prodCode, state);
                dftlid = functionInfo.getDftlid();
                dftltype = functionInfo.getDftltype();
            }

            Map<String, Object> params = JsonUtil.jsonToMap(queryCond);
            Map<String, Object> otherParamMap = new HashMap<String, Object>();
            if (StringUtil.isNotEmpty(otherParam)) {
                otherParamMap = JsonUtil.jsonToMap(otherParam);
            }
            // User parameters are added last, so a user key overrides a query key with the same
            // name.
            params.putAll(user);

            Map<String, LogicResult> logicResult = executeLogics(dftlid, dftltype, logic, state, params, otherParamMap);
            LogicResult data = null;

            NewRdpFunctionInfoModel functionInfo = getFunctionInfo(prodCode, state);
            UnitModel template = functionInfo.getXmldomain();

            Map<String, Object> flag = new HashMap<>();
            // A "data" key exists only when executeLogics found a result set whose code equals
            // logic. table, chart and form render only when it has at least one row; otherwise
            // result stays empty. table also adds the total. For form, a rendering that leaves no
            // "data" key in flag returns the first raw row; otherwise flag becomes the whole
            // result. export returns the LogicResult even when null, and other call types return
            // every named result set.
            switch (callType) {
                case "table":
                    data = logicResult.get("data");
                    if (data == null || data.getData() == null || data.getData().size() <= 0) {
                        break;
                    }
                    template.render(data.getData(), flag, pk, params);
                    flag.put("total", data.getTotal());
                    result.put("data", flag);
                    break;
                case "chart":
                    data = logicResult.get("data");
                    if (data == null || data.getData() == null || data.getData().size() <= 0) {
                        break;
                    }
                    template.render(data.getData(), flag, pk, params);
                    result.put("data", flag);
                    break;
                case "form":
                    data = logicResult.get("data");
                    if (data == null || data.getData() == null || data.getData().size() <= 0) {
                        break;
                    }
                    template.render(data.getData(), flag, pk, params);
                    if(flag.get("data") == null) {
                        result.put("data", data.getData().get(0));
                    } else  {
                        result = flag;
                    }
                    break;
                case "export":
                    data = logicResult.get("data");
                    result.put("data", data);
                    break;
                default:
                    result.put("data", logicResult);
            }
        }
        return result;
    }


    /**
     * @Description: 执行逻辑组
     */
    @SuppressWarnings("unchecked")
    private Map<String, LogicResult> executeLogics(String logicsCode, String logicsType, String logicCode,
                                                      String state, Map<String, Object> params, Map<String, Object> otherParam) {
        Map<String, LogicResult> result = new HashMap<>();
        Map<String, String> user = RdpUtil.getAllUserParam(RequestFilter.getServletRequest());
        // 结果集编码与 logicCode 一致时，只以 "data" 返回该结果集
        String rstName = null;
        try {
            // Logics run in the order the cache returns them, all sharing params.
            if ("logs".equals(logicsType)) {
                List<RdpLogicInfoModel> logicInfos = ConfMessCacheManager.getInstance().getLogicInfo(logicsCode,state, logicsType);

                List<Map<String, Object>> checks = new ArrayList<>();
                for (RdpLogicInfoModel logic : logicInfos) {
                    Map<String, Object> newParams = params;
                    String lId = logic.getProd_code();
                    String lType = logic.getLtype();
                    String lBody = logic.getLogicBody();
                    String isRstSet = logic.getIsRstSet();
                    String rstSetCode = logic.getRstSetCode();
                    // rstName is fixed by the first logic whose result set code equals logicCode;
                    // later logics leave it unchanged.
                    if (StringUtil.isEmpty(rstName)) {
                        rstName = rstSetCode.equals(logicCode) ? rstSetCode : null;
                    }
                    Integer lidverno = logic.getProd_version();
                    String sqlExecuteType = logic.getSqlExecuteType();
                    int current = 0, pageSize = 0;
                    boolean page = false;
                    // otherParam maps a result set code to a params key. When that key holds a
                    // nested map, that map, with user parameters added, replaces params for this
                    // logic only. A missing mapping becomes the string "null" via String.valueOf
                    // and is looked up as that key.
                    Object o = params.get(String.valueOf(otherParam.get(rstSetCode)));
                    if (o != null) {
                        newParams = (Map<String, Object>) o;
                        newParams.putAll(user);
                    }
                    // Paging applies only when both current and pageSize are present. A
                    // non-numeric value throws, and the outer catch wraps it as a
                    // ServiceException.
                    if (newParams.get("current") != null && newParams.get("pageSize") != null) {
                        current = Integer.parseInt(newParams.get("current") + "");
                        pageSize = Integer.parseInt(newParams.get("pageSize") + "");
                        page = true;
                    }
                    LogicResult logicResult = doExecuteLogic(lId, lidverno, lType, lBody, newParams, page, current, pageSize);

                    List<Map<String, Object>> data = logicResult.getData();
                    // A logic with no rows is skipped: its rows feed no later logic, it stays out
                    // of the result, and any check it holds is not evaluated.
                    if (data == null || data.size() <= 0) {
                        continue;
                    }
                    // Stored under the result set code so later logics can read these rows as a
                    // parameter.
                    params.put(rstSetCode, data);
                    // isRstSet "1" exposes the rows in the result. Otherwise, sqlExecuteType "2"
                    // marks a check whose first row supplies flag and checkmsg. Flag "1" aborts
                    // the whole call with a BusinessException carrying the message. Flag "2"
                    // records a warning and leaves the loop, so later logics do not run.
                    if ("1".equals(isRstSet)) {
                        result.put(rstSetCode, logicResult);
                    } else if ("2".equals(sqlExecuteType)) {
                        //验证数据  check[1为失败款，2为警告款]
                        Map<String, String> flagString = (Map<String, String>) (Map) data.get(0);
                        String flag = flagString.get("flag");
                        String msg = flagString.get("checkmsg");
                        if ("1".equals(flag)) {
                            throw new BusinessException(msg);
                        } else if ("2".equals(flag)) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("checkmsg", msg);
                            checks.add(map);
                            break;
                        }
                    }
                }
                // Warnings come back under checkmsg next to any result sets.
                if (checks.size() > 0) {
                    LogicResult checkResult = new LogicResult();
                    checkResult.setData(checks);
                    result.put("checkmsg", checkResult);
                }
            } else if ("ruleflow".equals(logicsType)) {
            }
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException("调用逻辑组【" + logicsCode + "】失败", e);
        }
        // When a matching result set was named, only that one is returned, under "data". It can be
        // null if that logic returned no rows or was not marked as a result set.
        if(StringUtil.isNotEmpty(rstName)) {
            LogicResult logicResult = result.get(rstName);
            result = new HashMap<>();
            result.put("data",logicResult);
            return result;
        }
        return result;

    }

    /**
     * @Description: 单逻辑执行
     */
    public List<Map<String, Object>> executeLogic(String logic, Integer version, Map<String, Object> params) {
        // Runs one logic by id and version outside a group. Its type is read from RDP_LOGICINFO,
        // excluding type 9, and the full definition is loaded through logicManageService. It then
        // runs without paging and returns only the rows.
        Integer ltype = 0;
        // 转义单引号，防止拼接 SQL 注入
        String safeLogic = logic == null ? null : logic.replace("'", "''");
        ltype = Integer.valueOf(DBExecutor.doQuery("SELECT LTYPE FROM RDP_LOGICINFO WHERE LID='" + safeLogic
                + "' AND LVERNO='" + version + "' AND LTYPE<>'9'"));
        LogicManageService rdpLogicService = (LogicManageService) ServiceAssistant.getServiceBean("logicManageService");
        RdpLogicInfoModel logicdomain = rdpLogicService
                .queryLogicDetail(new RdpLogicInfoModel(logic,version, ltype));
        LogicResult logicResult = doExecuteLogic(logic, version, logicdomain.getLtype(), logicdomain.getLogicBody(), params,
                false, 0, 0);
        return logicResult.getData();
    }

    /**
     * @Description: 执行逻辑
     */
    @SuppressWarnings({"unchecked"})
    private LogicResult doExecuteLogic(String lId, Integer lverno, String lType, String lBody,
                                       Map<String, Object> paramMap, boolean page, int current, int pageSize) {
        LogicResult result = new LogicResult();
        String logicid = "";
        try {
            try {
                // 增加数据权限机构、账号
                paramMap.put("_datascopeorg", AdminUtil.getDataScopeOrg(RequestFilter.getServletRequest()));
                paramMap.put("_datascopeaccount", AdminUtil.getDataScopeAccount(RequestFilter.getServletRequest()));
            } catch (Exception e) {
                // A failure to add the data-scope values is only logged at debug level, and
                // execution continues.
                analysisLog.debug("单逻辑【" + lId + "】增加数据权限失败！");
            }
            if ("0".equals(lType)) {
                // For example, id L01 at version 3 gives autoSql.logicL01[3]; paged queries append
                // queryPage to it.
                String logicSqlMapId = "autoSql.logic" + lId + "[" + lverno + "]";
                logicid = lId;
                DnyAnaSqlMapService dnyAnaSqlMapService = (DnyAnaSqlMapService) ServiceAssistant
                        .getServiceBean("dnyAnaSqlMapService");
                // The body's leading tag picks the statement kind; a body starting with none of
                // the four tags leaves the result empty.
                lBody = lBody.trim();
                // 普通select逻辑,insert逻辑,update逻辑,delete逻辑
                if (lBody.startsWith("<select")) {
                    // 表格分页
                    if (page) {
                        logicSqlMapId += "queryPage";
                        Pager pager = new Pager(current, 0, pageSize);
                        // The Pager goes into the parameters for the paged query, and its row
                        // count read afterwards becomes the total.
                        paramMap.put("pager", pager);
                        result.setData(handleLowerCaseResultMapKey((List<Map<String, Object>>) dnyAnaSqlMapService.selSqlmapForMapList(paramMap, logicSqlMapId)));
                        result.setTotal(pager.getRowCount());
                    } else {

                        // Raw CSV export keeps the original key case; every other query
                        // lower-cases the keys.
                        if (paramMap.get("exportRawDataCsv") != null) {
                            result.setData((List) dnyAnaSqlMapService.selSqlmapForMapList(paramMap, logicSqlMapId));
                        } else {
                            result.setData(handleLowerCaseResultMapKey((List<Map<String, Object>>) dnyAnaSqlMapService.selSqlmapForMapList(paramMap, logicSqlMapId)));
                        }
                    }
                } else if (lBody.startsWith("<insert")) {
                    // Insert, update and delete results are turned by LogicResult.put into a
                    // single row with lower-cased keys.
                    result.put(dnyAnaSqlMapService.insSqlmapForObject(paramMap, logicSqlMapId));
                } else if (lBody.startsWith("<update")) {
                    result.put(dnyAnaSqlMapService.updSqlmapForInt(paramMap, logicSqlMapId));
                } else if (lBody.startsWith("<delete")) {
                    result.put(dnyAnaSqlMapService.delSqlmapForInt(paramMap, logicSqlMapId));
                }
            } else if ("1".equals(lType)) {
                // Type 1 bodies read beanName.methodName. The bean must expose a public method
                // taking one Map, which receives paramMap. A body without a dot throws, and the
                // throw is wrapped as a ServiceException.
                String serviceBeanName = lBody.split("\\.")[0];
                String methodName = lBody.split("\\.")[1];
                logicid = serviceBeanName + "." + methodName;
                Object serviceBean = ServiceAssistant.getServiceBean(serviceBeanName);
                Class<?> cls = serviceBean.getClass();
                Method targetMe = cls.getMethod(methodName, new Class[] {Map.class});
                Object methodResult = targetMe.invoke(serviceBean, new Object[] {paramMap});
                try {
                    // 客户端原始数据导出
                    if (paramMap.get("exportRawDataCsv") != null) {
                        result.setData((List<Map<String, Object>>) methodResult);
                    } else {
                        result.setData(handleLowerCaseResultMapKey((List<Map<String, Object>>) methodResult));
                    }
                    // Paging happens in memory over the full list, and total stays the full size.
                    // Example: 25 rows with current 3 and pageSize 10 give begin 20 and end capped
                    // from 30 to 25, so rows 20 to 24. Current 4 gives begin 30, clamped to 25,
                    // which is an empty page.
                    int allSize = result.getData().size();
                    int begin = 0, end = allSize;
                    result.setTotal(allSize);
                    if (page) {
                        begin = (current - 1) * pageSize;
                        end = current * pageSize;
                    }
                    if (allSize < end) {
                        end = allSize;
                    }
                    if (begin > end) {
                        begin = end;
                    }
                    result.setData(result.getData().subList(begin, end));
                } catch (ClassCastException e1) {
                    result.put(methodResult);
                }
            }
            return result;
        } catch (Exception e) {
            throw new ServiceException("调用逻辑失败，逻辑编号：" + logicid, e);
        }
    }


    /**
     * @Description: 处理排序
     */
    private String handleSortOrder(String queryCode, String sort, String order) {
        // Pairs each comma-separated column with the direction at the same index and checks both
        // before building one ORDER BY entry in the query JSON. For example, sort "a,b" with order
        // "asc,DESC" gives "a asc,b DESC".
        StringBuffer orderBuf = new StringBuffer();
        String[] sortAtr = sort.split(",");
        String[] orderAtr = order.split(",");
        for (int i = 0; i < sortAtr.length; i++) {
            String column = sortAtr[i].trim();
            String direction = orderAtr[i].trim();
            if (!SORT_COLUMN_PATTERN.matcher(column).matches()
                    || !("asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction))) {
                throw new ServiceException("排序参数错误：[" + sortAtr[i] + " " + orderAtr[i] + "]");
            }
            orderBuf.append(column).append(' ').append(direction).append(',');
        }
        // Drops the trailing comma the loop leaves after the last pair.
        String orderStr = orderBuf.toString().substring(0, orderBuf.length() - 1);
        Map<String, String> map = new HashMap<>();
        map = JsonUtil.jsonToMap(queryCode);
        map.put("ORDER BY", orderStr);
        return JsonUtil.toJSONString(map);
    }

    /**
     * @Description: resultMap key 值转小写
     */
    private List<Map<String, Object>> handleLowerCaseResultMapKey(List<Map<String, Object>> resultList) {
        // Builds a new list of new maps and drops null rows. Keys that differ only in case
        // collapse into one, and the one iterated last wins.
        List<Map<String, Object>> newResultMap = new ArrayList<>();
        if (null == resultList || resultList.isEmpty()) {
            return newResultMap;
        }
        for (Map<String, Object> singleResult : resultList) {
            if (null != singleResult) {
                Map<String, Object> newSingleResult = new HashMap<>();
                for (String key : singleResult.keySet()) {
                    newSingleResult.put(key.toLowerCase(), singleResult.get(key));
                }
                newResultMap.add(newSingleResult);
            }
        }
        return newResultMap;
    }







    /**
     * 逻辑运行后返回结果
     */
    @SuppressWarnings("rawtypes")
    private class LogicResult {
        /**
         * Rows produced by a logic. total is set only for paged SQL queries and for list results
         * from service beans; otherwise it stays null.
         */
        List<Map<String, Object>> data;
        Integer total;

        public List<Map<String, Object>> getData() {
            return data;
        }
        public void setData(List<Map<String, Object>> data) {
            this.data = data;
        }
        public Integer getTotal() {
            return total;
        }
        public void setTotal(Integer total) {
            this.total = total;
        }

        /**
         * Replaces data with a single row. A Map keeps its entries with lower-cased keys, and any
         * other object becomes a row whose key is value. For example, an update count of 3 becomes
         * [{value=3}].
         */
        public void put(Object data) {
            Map<String, Object> map = null;
            try {
                map = (Map) data;
            } catch (ClassCastException e) {
                map = new HashMap<>();
                map.put("value", data);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> newMap = new HashMap<>();
            for (String key : map.keySet()) {
                newMap.put(key.toLowerCase(), map.get(key));
            }
            list.add(newMap);
            this.data = list;
        }
    }
}
