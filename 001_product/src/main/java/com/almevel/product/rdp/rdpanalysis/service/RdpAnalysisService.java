/*
 * Builds page models for configured dynamic templates and runs the logic chains those templates
 * are configured with. A request enters through analysisFunction, which loads function metadata
 * from ConfMessCacheManager. It merges user parameters, template condition defaults and the JSON
 * query condition into a "queryCond" entry, then either renders the template directly or first
 * runs the initialization logic through analResultArea. analResultArea and callLogic turn a logic
 * code into a map of result-set lists via callLogics, which either starts a rule-flow engine by
 * reflection or runs each logic of a "logs" group in order through callSingleLogic (mapped SQL or
 * a named bean method), passing each logic's first row to the next. The export methods reuse
 * callLogic and write Excel, CSV or report output to the response, and the two raw exports share a
 * cache flag "running" that refuses a second raw export while one is in progress.
 */
package com.almevel.product.rdp.rdpanalysis.service;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.Pager;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.TreeUtil;
import com.almevel.product.rdp.logicmanage.service.LogicManageService;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.model.template.InputTypeDomain;
import jakarta.servlet.http.HttpServletRequest;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Iterator;
import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.almevel.admin.AdminUtil;
import com.almevel.admin.excelmanage.model.ReportData;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.functionmanage.service.RdpFunCacheService;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.anal.RdpPageModel;
import com.almevel.product.rdp.model.anal.dto.AnalResquestLogParam;
import com.almevel.product.rdp.model.anal.props.BaseProps;
import com.almevel.product.rdp.model.anal.props.SDTableReareaProps;
import com.almevel.product.rdp.model.template.ConditionDomain;
import com.almevel.product.rdp.model.template.DataItemDomain;
import com.almevel.product.rdp.model.template.DetailTableAreaDomain;
import com.almevel.product.rdp.model.template.InfoMaintainTemplateDomain;
import com.almevel.product.rdp.model.template.MultiTableAreaDomain;
import com.almevel.product.rdp.model.template.QueryListTemplateDomain;
import com.almevel.product.rdp.model.template.ReareaDomain;
import com.almevel.product.rdp.model.template.TableReareaDomain;
import com.almevel.product.rdp.model.template.TemplateDomain;
import com.almevel.product.rdp.util.ConfMessCacheManager;
import com.almevel.product.rdp.util.RdpUtil;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RdpAnalysisService {

    /**
     * Used for the debug dumps in analysisFunction and for the request-tagged info lines written
     * by logInfo.
     */
    private static final Logger userLog = LoggerFactory.getLogger(RdpAnalysisService.class);

    /**
     * A sort column must start with a letter or underscore, followed by letters, digits,
     * underscores or dots. For example "t.name" matches, while "name desc" does not because of the
     * space; handleOrderByStr rejects any column that fails this.
     */
    private static final Pattern SORT_COLUMN_PATTERN = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_.]*");

    /**
     * Holds the "running" flag that exportRawDataCheck sets and the raw export methods remove.
     */
    @Autowired
    private RdpFunCacheService rdpCacheService;

    /**
     * @param prodCode 动态模板产品编码
     * @param state mode：query--->查询（分页/条件查询）; init:--> 初始化; refresh:
     *        --->刷新; sort-->排序; paginglink-->分页点击; button-->按钮调用
     * @param editType 操作类型 （""新增 /update修改 /view查看 ）
     * @param queryCond 条件：根据编辑类型传入代码项
     * @return 返回模板数据 渲染页面返回结果
     */
    public RdpPageModel analysisFunction(String prodCode, String state, String editType, String queryCond,
            Map<String, List<Map<String, Object>>> params) {
        // Throws ServiceException when no function is cached for this code and state, so the code
        // below can assume functionInfo is non-null.
        RdpFunctionInfoModel functionInfo = getFunctionInfo(prodCode, state);
        ActiveUser user = ActiveUserService.readActiveUser();
        // This Gson instance only serializes the values written to the debug log; the page model
        // itself is built without it.
        Gson gson = new Gson();
        userLog.debug(gson.toJson(functionInfo));
        userLog.debug(gson.toJson(queryCond));
        userLog.debug(gson.toJson(params));
        userLog.debug(gson.toJson(user));
        RdpPageModel data = analysisFunction(functionInfo, state, editType, queryCond, params, user);
        if (data.getJsLogic() != null) {
            // Stored JS logic keeps its line breaks encoded as "&n;", and this turns them back
            // into real newlines before the page gets the script.
            data.setJsLogic(data.getJsLogic().replaceAll("&n;", "\n"));
        }
        userLog.debug(gson.toJson(data));
        return data;
    }

    /**
     * @param functionInfo 功能信息
     * @param state
     *            --mode：query--->查询（分页/条件查询）;
     *            init:--> 初始化;
     *            refresh: --->刷新;
     *            sort-->排序;
     *            paginglink-->分页点击;
     *            button-->按钮调用
     * @param editType 操作类型 （""新增 /update修改 /view查看 ）
     * @param params 前段传过来的查询条件
     * @param user 用户信息
     * @return 返回模板数据
     */
    public RdpPageModel analysisFunction(RdpFunctionInfoModel functionInfo, String state, String editType, String queryCond,
            Map<String, List<Map<String, Object>>> params, ActiveUser user) {
        // 需初始化的信息维护模板：先调用初始化逻辑再渲染
        if ("1".equals(functionInfo.getIsinit()) && "maintain".equals(functionInfo.getTcode())) {
            // This path casts the template to InfoMaintainTemplateDomain inside
            // queryAndAnalFunction, so it depends on the "maintain" template code carrying that
            // domain type.
            return queryAndAnalFunction(functionInfo, state, queryCond, params, user);
        } else {
            return analFunction(functionInfo, state, queryCond, params, user);
        }

    }

    private RdpPageModel analFunction(RdpFunctionInfoModel functionInfo, String state, String queryCond,
            Map<String, List<Map<String, Object>>> params, ActiveUser user) {
        TemplateDomain xmldomain = functionInfo.getXmldomain();
        // A null map is replaced here so that initQueryParam can always store the merged
        // "queryCond" entry and render receives a map.
        if (params == null) {
            params = new HashMap<>();
        }
        initQueryParam(xmldomain, user, queryCond, params);
        // render receives the caller's params together with the "queryCond" list that
        // initQueryParam has just put into the same map.
        return xmldomain.render(params, functionInfo, state);
    }

    private RdpPageModel queryAndAnalFunction(RdpFunctionInfoModel functionInfo, String state, String queryCond,
            Map<String, List<Map<String, Object>>> params, ActiveUser user) {
        TemplateDomain xmldomain = functionInfo.getXmldomain();
        // params may be null on this path; initQueryParam then only returns the merged conditions
        // without storing them, and render uses the logic result instead of params.
        Map<String, Object> queryParam = initQueryParam(xmldomain, user, queryCond, params);
        Map<String, List<Map<String, Object>>> logicResult = new HashMap<>();
        // 获取初始化逻辑ID,并对逻辑进行调用
        AnalResquestLogParam initParams = new AnalResquestLogParam();
        // The initialization logic is the function's default logic id and type, and it receives
        // the merged conditions serialized back to JSON.
        initParams.setLogicCode(functionInfo.getDftlid());
        initParams.setLogicType(functionInfo.getDftltype());
        initParams.setState(state);
        initParams.setQueryCond(JsonUtil.toJSONString(queryParam));
        List<TableReareaDomain> tmpTableReareas = ((InfoMaintainTemplateDomain) functionInfo.getXmldomain())
                .getTableReareas();
        List<String> pageResultKeyList = new ArrayList<>();
        // Collects the result keys of tables whose paging is "on". These are sent as otherParam
        // {"pageRstSet":[...]}, so callLogics pages only those result sets.
        for (TableReareaDomain tmpTable : tmpTableReareas) {
            if ("on".equals(tmpTable.getPaging())) {
                pageResultKeyList.add(tmpTable.getResultkey());
            }
        }
        if (pageResultKeyList.size() > 0) {
            Map<String, Object> tmpMap = new HashMap<>();
            tmpMap.put("pageRstSet", pageResultKeyList);
            initParams.setOtherParam(JsonUtil.toJSONString(tmpMap));
        }
        // No call type or result key is set here, so analResultArea skips save preprocessing and
        // the chart refresh. When a logic code is present, it returns the full callLogics map
        // including "queryCond".
        logicResult = analResultArea(initParams);
        return xmldomain.render(logicResult, functionInfo, state);
    }

    /**
     * 将初始化的时候的一些查询参数加入到查询条件参数中去
     */
    private Map<String, Object> initQueryParam(TemplateDomain xmldomain, ActiveUser user, String queryCond,
            Map<String, List<Map<String, Object>>> params) {
        // Later sources override earlier ones: user parameters first, then non-empty condition
        // defaults, then the queryCond JSON. For example, user deptId=A, default deptId=B and
        // queryCond {"deptId":"C"} give deptId=C.
        Map<String, Object> queryParam = new HashMap<>(RdpUtil.getCurUserParam(user));
        if (xmldomain instanceof QueryListTemplateDomain) {
            QueryListTemplateDomain domain = (QueryListTemplateDomain) xmldomain;
            List<ConditionDomain> conditions = domain.getConarea().getConditions();
            for (ConditionDomain conditionDomain : conditions) {
                String defaultVal = conditionDomain.getDefaultVal();
                if (StringUtil.isNotEmpty(defaultVal)) {
                    queryParam.put(conditionDomain.getId(), defaultVal);
                }
            }
        }
        if (StringUtil.isNotEmpty(queryCond)) {
            queryParam.putAll(JsonUtil.jsonToMap(queryCond));
        }
        if (params != null) {
            List<Map<String, Object>> paramsEditList = new ArrayList<>();
            paramsEditList.add(queryParam);
            // The merged conditions are wrapped as a one-row list because every value in params is
            // a list of row maps, and any existing "queryCond" entry is replaced.
            params.put("queryCond", paramsEditList);
        }
        return queryParam;
    }

    /**
     * 处理前台逻辑数据
     */
    private void handleFrontData(Map<String, Object> detailData, DataItemDomain dataItem) {
        // The raw value is captured first, because the default is computed from it and the List
        // check further down uses it rather than the default.
        Object value = detailData.get(dataItem.getId());
        String defaultValue = dataItem.getDefaultVal(value, detailData);
        if (defaultValue != null) {
            detailData.put(dataItem.getId(), defaultValue);
        }
        // Date formatting runs after the default is stored, so a defaulted value is formatted too.
        dataItem.formatDate(detailData);
        if (value != null && (value instanceof List)) {
            // A List value, such as a multi-select, is joined into one string by
            // StringUtil.listToString, replacing any default stored above.
            detailData.put(dataItem.getId(), StringUtil.listToString((List) value));
        }
    }

    /**
     *
     * The function <code>analResultArea</code>
     *
     * 函数说明 按 查询/分页/刷新 事件 调用逻辑,并获取返回集的结果 <br>
     * 保存页面调用时先按模板数据项处理前台传来的明细表/多表格数据<br>
     *
     * @param params 请求参数：逻辑ID、查询条件、排序、调用类型、产品编码等
     * @return 返回结果集map
     */
    public Map<String, List<Map<String, Object>>> analResultArea(AnalResquestLogParam params) {

        String lId = params.getLogicCode();
        String queryCond = params.getQueryCond();
        // User parameters from the current servlet request serve twice: for ${} substitution in
        // queryCond, and as extra logic parameters further down.
        Map<String, String> allUserParam = RdpUtil.getAllUserParam(RequestFilter.getServletRequest());
        // 替换查询参数
        if (StringUtil.isNotEmpty(queryCond) && queryCond.contains("${")) {
            queryCond = StringUtil.replaceParam(queryCond, allUserParam);
        }
        // 设置sort

        String sort = params.getSort();
        String order = params.getOrder();
        // Ordering is applied only when both sort and order are given; handleOrderByStr then adds
        // an ORDER_BY key to the queryCond JSON.
        if (StringUtil.isNotEmpty(sort) && StringUtil.isNotEmpty(order)) {

            queryCond = handleOrderByStr(queryCond, sort, order);
        }

        String otherParam = params.getOtherParam();
        String logicType = params.getLogicType();
        String state = params.getState();
        String resultKey = params.getResultKey();
        String rstAreaStr = params.getRstAreaStr();
        String callType = params.getCallType();
        String prodCode = params.getProdCode();

        Map<String, List<Map<String, Object>>> rstMap = new HashMap<>();
        List<Map<String, Object>> rstList = null;
        // Without a logic code, queryCond itself is the data. A single JSON object is wrapped in
        // brackets so it parses as a one-row list, for example {"a":1} becomes [{"a":1}].
        if (lId == null || "".equals(lId)) {
            if (queryCond != null && queryCond.startsWith("[")) {
                rstList = JsonUtil.jsonToList(queryCond);
            } else {
                rstList = JsonUtil.jsonToList("[" + queryCond + "]");
            }
        } else {
            Map<String, Object> paramMap = JsonUtil.jsonToMap(queryCond);
            // Front-end data is normalized against the template's data items only for "save" calls
            // that name a product code.
            if (paramMap != null && "save".equals(callType) && StringUtil.isNotEmpty(prodCode)) {
                TemplateDomain xmldomain = getFunctionInfo(prodCode, state).getXmldomain();
                if (xmldomain instanceof InfoMaintainTemplateDomain) {
                    InfoMaintainTemplateDomain domain = (InfoMaintainTemplateDomain) xmldomain;
                    for (DetailTableAreaDomain detail : domain.getDetailTableAreas()) {
                        // A detail area's value is expected to be one map of field values keyed by
                        // the area id; a multi-table area's value is a list of row maps.
                        Map<String, Object> detailData = (Map<String, Object>) paramMap.get(detail.getId());
                        if (detailData != null) {
                            for (DataItemDomain dataItem : detail.getDataItems()) {
                                handleFrontData(detailData, dataItem);
                            }
                        }
                    }

                    for (MultiTableAreaDomain multiTable : domain.getMultiTableAreas()) {
                        List<Map<String, Object>> detailData = (List<Map<String, Object>>) paramMap
                                .get(multiTable.getId());
                        if (detailData != null) {
                            for (DataItemDomain dataItem : multiTable.getDataItems()) {
                                for (Map<String, Object> rowData : detailData) {
                                    handleFrontData(rowData, dataItem);
                                }
                            }
                        }
                    }
                }
            }

            // The logic gets a copy, so user parameters, data-scope keys and intermediate rows
            // added during the call stay out of paramMap, which is echoed back as "queryCond".
            // User parameters override query keys with the same name.
            Map<String, Object> callLogicsParams = new HashMap<>(paramMap);
            callLogicsParams.putAll(allUserParam);
            // The returned map holds each exposed result set plus a one-row "_COUNT" entry of row
            // counts.
            rstMap = callLogics(lId, callLogicsParams, otherParam, logicType, state);
            if (StringUtil.isNotEmpty(resultKey)) {
                rstList = rstMap.get(resultKey);
            }
            List<Map<String, Object>> queryCondList = new ArrayList<>();
            queryCondList.add(paramMap);
            rstMap.put("queryCond", queryCondList);
        }
        // With area names, each listed area gets the same list and processing continues to the
        // chart step. With resultKey "all", the full map is returned. With any other result key,
        // only that key is returned.
        if (rstList != null) {
            if (rstAreaStr != null && !"".equals(rstAreaStr)) {
                // Quotes are stripped before splitting, so "'a','b'" yields the area keys a and b.
                String[] rstAreaArray = rstAreaStr.replaceAll("'", "").split(",");
                for (int i = 0; i < rstAreaArray.length; i++) {
                    rstMap.put(rstAreaArray[i], rstList);
                }
            } else if ("all".equals(resultKey)) {
                return rstMap;
            } else if (resultKey != null && !"".equals(resultKey)) {
                rstMap.clear();
                rstMap.put(resultKey, rstList);
                return rstMap;
            }
        }
        // 处理图表列表异步刷新
        if ("query".equals(callType) || "button".equals(callType)) {
            if (StringUtil.isNotEmpty(prodCode)) {

                RdpPageModel rdpPageModel = analFunction(getFunctionInfo(prodCode, state), state, queryCond, rstMap,
                        ActiveUserService.readActiveUser());
                Map<String, Object> chartDatas = new HashMap<>();
                List<BaseProps> areaDatas = rdpPageModel.getAreaDatas();
                for (BaseProps areaData : areaDatas) {
                    // Chart areas are gathered into one map keyed by their primary key and
                    // returned under "chartDatas". Table areas are repackaged only on "query"
                    // calls.
                    if (ReareaDomain.REA_TYPE_CHART.equals(areaData.getReaType())) {
                        chartDatas.put(areaData.getPrimaryKey(), areaData);
                    } else if (ReareaDomain.REA_TYPE_TABLE.equals(areaData.getReaType()) && "query".equals(callType)) {
                        // The table's raw result list is replaced under its result key by a single
                        // map of columns, dataSource, title and notes taken from the rendered
                        // props.
                        SDTableReareaProps tableProps = (SDTableReareaProps) areaData;
                        Map<String, Object> tablePropsMap = new HashMap<>();
                        tablePropsMap.put("columns", tableProps.getColumns());
                        tablePropsMap.put("dataSource", tableProps.getData());
                        tablePropsMap.put("title", tableProps.getTitle());
                        tablePropsMap.put("notes", tableProps.getNotes());
                        List<Map<String, Object>> tablePropsList = new ArrayList<>();
                        tablePropsList.add(tablePropsMap);
                        // A table without a result key cannot be placed in the map, so the refresh
                        // fails with the area's primary key in the message.
                        if(StringUtil.isEmpty(tableProps.getResultKey())){
                            throw new ServiceException(tableProps.getPrimaryKey() + ":未配置区域逻辑!");
                        }
                        rstMap.put(tableProps.getResultKey(),tablePropsList);

                    }
                }
                List<Map<String, Object>> chartDataList = new ArrayList<>();
                chartDataList.add(chartDatas);
                rstMap.put("chartDatas", chartDataList);
            }
        }
        return rstMap;
    }

    /**
     * Pairs each sort column with the order entry at the same index, so order needs at least as
     * many comma-separated entries as sort. For example, sort "name,age" with order "asc,DESC"
     * gives "name asc,age DESC" under ORDER_BY.
     */
    private String handleOrderByStr(String queryCode, String sort, String order) {
        StringBuffer orderBuf = new StringBuffer();
        String[] sortAtr = sort.split(",");
        String[] orderAtr = order.split(",");
        for (int i = 0; i < sortAtr.length; i++) {
            String sortCol = sortAtr[i].trim();
            String sortDir = orderAtr[i].trim();
            // Both parts are checked before anything is appended: the column against
            // SORT_COLUMN_PATTERN, and the direction against asc or desc in any letter case.
            if (!SORT_COLUMN_PATTERN.matcher(sortCol).matches()
                    || !("asc".equalsIgnoreCase(sortDir) || "desc".equalsIgnoreCase(sortDir))) {
                throw new ServiceException("排序参数不合法");
            }
            orderBuf.append(sortCol).append(" ").append(sortDir).append(",");
        }
        // Drops the trailing comma left by the loop; the direction keeps the case it was given.
        String orderStr = orderBuf.toString().substring(0, orderBuf.length() - 1);
        Map<String, String> map = new HashMap<String, String>();
        map = JsonUtil.jsonToMap(queryCode);
        map.put("ORDER_BY", orderStr);
        // The query condition is returned as JSON with ORDER_BY added, replacing any ORDER_BY it
        // already had.
        return JsonUtil.toJSONString(map);
    }

    /**
     * Reads params by position: [1] is the JSON source for the file-name formula, [7] the formula
     * and [8] the state. No data map is passed, so genExcel builds the workbook from the template
     * and the allTables string.
     */
    public void pageExport(String prod_code, String allTables, String[] params, HttpServletResponse response) {
        OutputStream os = null;
        try {
            RdpFunctionInfoModel functionInfo = ConfMessCacheManager.getInstance().getFunctionInfo(prod_code,
                    params[8]);
            TemplateDomain xmlDomain = functionInfo.getXmldomain();
            // Clears anything already buffered so that only the workbook follows the headers set
            // below.
            response.reset(); // 清除buffer缓存
            // 指定下载的文件名
            response.setDateHeader("Expires", 1L);
            response.setContentType("application/vnd.ms-excel");
            String filename = getExportFileName(params[7], params[1], functionInfo.getProd_name(), functionInfo.getProd_code());
            // The file name arrives URL-encoded from getExportFileName, and the .xlsx extension is
            // appended here.
            response.addHeader("Content-Disposition", "attachment;filename=\"" + filename + ".xlsx\"");
            os = response.getOutputStream();
            // The un-encoded name, built from the same formula, is passed to genExcel for use
            // inside the workbook.
            String excelname = getExcelFileName(params[7], params[1], functionInfo.getProd_name(), functionInfo.getProd_code());
            xmlDomain.genExcel(os, null, false, allTables, excelname);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or writing the export is wrapped in one ServiceException;
            // the stream is still closed in finally.
            throw new ServiceException("导出页面结果到excel发生异常！", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * synchronized makes the check and the set one step within this service instance, so two
     * requests cannot both see no flag. The refusal message comes from the admin parameter
     * rdpExportRawDataInfo.
     */
    private synchronized void exportRawDataCheck() {
        Boolean running = (Boolean) rdpCacheService.readCache("running");
        if (running != null && running) {
            String info = AdminUtil.queryParamProp("rdpExportRawDataInfo", "rdpExportRawDataInfo");
            throw new BusinessException(info);
        }
        rdpCacheService.storeCache("running", true);
    }

    public void exportRawData(String prod_code, String[] params, HttpServletResponse response) {
        // The check runs before the try, so a refused request never reaches the finally and does
        // not remove the flag held by the running export.
        exportRawDataCheck();
        try {
            // Data comes from callLogic using params by position; [5] and [8] are the svg
            // parameter and state, and the export is marked raw.
            expToExcel(prod_code, callLogic(params), response, true, params[5], params[8], params);
        } catch (ServiceException e) {
            // Business-level ServiceExceptions pass through unchanged, and anything else is
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new ServiceException("导出处理异常", e);
        } finally {
            rdpCacheService.removeCache("running");
        }
    }

    public void exportRawDataCsv(String prod_code, String[] params, HttpServletResponse response) {
        OutputStream os = null;
        // As in exportRawData, the check comes before the try, so a refused export leaves the
        // other export's flag in place.
        exportRawDataCheck();
        try {
            RdpFunctionInfoModel functionInfo = ConfMessCacheManager.getInstance().getFunctionInfo(prod_code,
                    params[8]);
            TemplateDomain xmlDomain = functionInfo.getXmldomain();
            response.reset(); // 清除buffer缓存
            // 指定下载的文件名
            response.setDateHeader("Expires", 1L);
            String filename = getExportFileName(params[7], params[1], functionInfo.getProd_name(), functionInfo.getProd_code());
            response.addHeader("Content-Disposition", "attachment;filename=\"" + filename + ".csv\"");
            os = response.getOutputStream();
            String excelname = getExcelFileName(params[7], params[1], functionInfo.getProd_name(), functionInfo.getProd_code());
            // The logic runs only after the headers are set and the stream is open, and its full
            // result map, including "_COUNT" and "queryCond", goes to genCsv.
            xmlDomain.genCsv(os, callLogic(params), excelname);

        } catch (Exception e) {
            throw new ServiceException("导出数据到CSV发生异常！", e);
        } finally {
            // The running flag is cleared before the stream is closed, on both success and
            // failure.
            rdpCacheService.removeCache("running");
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills a report template named by fileCode; unlike the raw exports, this takes no running
     * flag.
     */
    public void exportModelDate(String prod_code, String fileCode, String[] params, HttpServletResponse response) {
        Map<String, List<Map<String, Object>>> logicMap = callLogic(params);
        RdpFunctionInfoModel functionInfo = ConfMessCacheManager.getInstance().getFunctionInfo(prod_code, params[8]);
        String filename = getExportFileName(params[7], params[1], functionInfo.getProd_name(), functionInfo.getProd_code());
        ReportData excel = new ReportData();
        Map<String, Object> beans = new HashMap<String, Object>();
        // The report beans start from the query condition JSON in params[1], so its fields are
        // available to the template next to the result sets.
        beans = JsonUtil.jsonToMap(params[1]);
        // Requires callLogic to return a "_COUNT" row; its keys name the result sets the logic
        // group exposed, and each of those lists is added to the beans under the same name.
        Set<String> _count = logicMap.get("_COUNT").get(0).keySet();
        for (String logicName : _count) {
            beans.put(logicName, logicMap.get(logicName));
        }
        excel.setDatas(beans);
        AdminUtil.exportReport(filename, response, fileCode, excel);
    }

    private RdpFunctionInfoModel getFunctionInfo(String prod_code, String state) {
        RdpFunctionInfoModel functionInfo = ConfMessCacheManager.getInstance().getFunctionInfo(prod_code, state);
        if (functionInfo == null) {
            throw new ServiceException("功能不存在！代码【" + prod_code + "】调用模式为【" + state + "】");
        }
        return functionInfo;
    }

    /**
     * Shares the response handling of pageExport but passes the logic result map and the isRaw
     * flag to genExcel instead of the table selection.
     */
    private void expToExcel(String prod_code, Map<String, List<Map<String, Object>>> paramMap, HttpServletResponse response,
            boolean isRaw, String svgParam, String state, String[] params) {
        OutputStream os = null;
        try {
            RdpFunctionInfoModel functionInfo = ConfMessCacheManager.getInstance().getFunctionInfo(prod_code, state);
            TemplateDomain xmlDomain = functionInfo.getXmldomain();
            response.reset(); // 清除buffer缓存
            // 指定下载的文件名
            response.setDateHeader("Expires", 1L);
            response.setContentType("application/vnd.ms-excel");
            String filename = getExportFileName(params[7], params[1], functionInfo.getProd_name(), functionInfo.getProd_code());
            response.addHeader("Content-Disposition", "attachment;filename=\"" + filename + ".xlsx\"");
            os = response.getOutputStream();
            String excelname = getExcelFileName(params[7], params[1], functionInfo.getProd_name(), functionInfo.getProd_code());
            xmlDomain.genExcel(os, paramMap, isRaw, null, excelname);

        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("导出页面结果到excel发生异常！", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取导出文件名称
    private String getExportFileName(String fileNameFormula, String fileNameSource, String fname, String fcode) {
        // When a formula is given, it is filled from the fields of the fileNameSource JSON and the
        // result is UTF-8 URL-encoded for the header. An empty result falls back to the encoded
        // function name. URLEncoder turns spaces into "+".
        try {
            String fileName = "";
            if (null != fileNameFormula && !"".equals(fileNameFormula)) {
                Map<?, ?> queryMap = JsonUtil.jsonToMap(fileNameSource);
                fileName = URLEncoder.encode(parseFormula(fcode, fileNameFormula, queryMap), "utf-8");
            }
            if (null == fileName || "".equals(fileName)) {
                fileName = URLEncoder.encode(fname, "utf-8");
            }
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("获取导出文件名异常", e);
        }
    }

    // 获取导出excel文件名称
    private String getExcelFileName(String fileNameFormula, String fileNameSource, String fname, String fcode) {
        // Same name rules as getExportFileName, but the name is not encoded, because it is used
        // inside the generated file rather than in a header.
        try {
            String fileName = "";
            if (null != fileNameFormula && !"".equals(fileNameFormula)) {
                Map<?, ?> queryMap = JsonUtil.jsonToMap(fileNameSource);
                fileName = parseFormula(fcode, fileNameFormula, queryMap);
            }
            if (null == fileName || "".equals(fileName)) {
                fileName = fname;
            }
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("获取导出excel文件名异常", e);
        }
    }

    // 使用参数按照公式替换生成字符串
    private String parseFormula(String id, String formula, Object queryCond) {
        try {
            // queryCond must be a Map, because the cast happens here; any failure, including the
            // cast, becomes a ServiceException.
            return StringUtil.replaceParam(formula, (Map) queryCond);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("公式替换生成文件名失败", e);
        }
    }
	
	
	/**
	 * Carries one logic's rows and, optionally, its total row count. A null count tells callLogics
	 * to use the list size instead.
	 */
	private class LogicResult{
		String footer = null;
		public String getFooter() {
			return footer;
		}
		public void setFooter(String footer) {
			this.footer = footer;
		}
		List<Map<String, Object>> dataList;
		Integer count = null;
		public List<Map<String, Object>> getDataList() {
			return dataList;
		}
		public void setDataList(List<Map<String, Object>> dataList) {
			this.dataList = dataList;
		}
		
		/**
		 * Wraps a result that is not a list into a one-row list. A Map becomes that row with
		 * lower-cased keys; any other value, including null, becomes {"value": data}. For example,
		 * an update returning 3 becomes [{"value":3}].
		 */
		public void setData(Object data){
			Map<String,Object> map = null;
			try{
				// Casting to Map throws ClassCastException for non-map values such as Integer,
				// which sends them to the "value" wrapping.
				map = (Map)data;
			}catch(ClassCastException e){
				map = new HashMap<>();
				map.put("value",data);
			}
			if(map == null){
				map = new HashMap<>();
				map.put("value",data);
			}
			
			List<Map<String,Object>> list = new ArrayList<>();
			Map<String,Object> newMap = new HashMap<>();
			for(String key : map.keySet()){
				newMap.put(key.toLowerCase(), map.get(key));
			}
			
			list.add(newMap);
			this.dataList = list;
		}
		public Integer getCount() {
			return count;
		}
		public void setCount(Integer count) {
			this.count = count;
		}
		
		
		
	}
	
	private void logInfo(String info){
		if (userLog.isInfoEnabled()) {
			HttpServletRequest request = RequestFilter.getServletRequest();
			String id = (String) request.getSession().getAttribute("UREQUESTID");
			userLog.info("@@D"+" "+id+" "+info+"$$");
		}
	}
	
	/**
	 * The export counterpart of analResultArea. params by position: [0] logic code, [1] queryCond
	 * JSON, [2] otherParam, [3] result-set key, [4] area names, [6] logic type, [8] state. The
	 * full map is always returned, with marker keys added instead of narrowing to a subset.
	 */
	private Map<String, List<Map<String, Object>>> callLogic(String[] params) {
		
		try {
			String lId = params[0];
			String queryCond = params[1];
			String otherParam = params[2];
			String rstSet = params[3];
			String rstAreaStr = params[4];
			String logicType = params[6];
			String state = params[8];
			
			Map<String, List<Map<String, Object>>> rstMap = new HashMap<>();
			
			List<Map<String, Object>> rstList = null;
			if (lId != null && !"".equals(lId)) { // 调用逻辑
				// The JSON overload parses queryCond; user parameters are added only inside
				// callSingleLogic, with no ${} substitution.
				rstMap = callLogics(lId, queryCond, otherParam,logicType,state);
				if (rstSet != null && !"".equals(rstSet)) {
					rstList = rstMap.get(rstSet);
				}
				Map<String, Object> paramMap = JsonUtil.jsonToMap(queryCond);
				
				List<Map<String, Object>> queryCondList = new ArrayList<>();
				queryCondList.add(paramMap);
				rstMap.put("queryCond", queryCondList);
			} else {
				if (queryCond != null && queryCond.startsWith("[")) {
					rstList = JsonUtil.jsonToList(queryCond);
				} else {
					rstList = JsonUtil.jsonToList("[" + queryCond + "]");
				}
			}
			
			if(null!= rstAreaStr && !"".equals(rstAreaStr)){
				String[] rstAreaArray = rstAreaStr.replaceAll("'", "").split(",");
				for (int i = 0; i < rstAreaArray.length; i++) {
					// Area keys get a "_" prefix here, unlike analResultArea, which keeps them
					// unprefixed.
					rstMap.put("_" + rstAreaArray[i], rstList);
				}				
			}else{
				if("all".equals(rstSet)){
					// "_AllLOGICRESULT" carries no data; its presence alone marks that every
					// result set was requested.
					rstMap.put("_AllLOGICRESULT", null);
				}else if(null != rstSet && !"".equals(rstSet)){
					rstMap.put("_LOGICRESULT", rstList);
				}
			}
			
			return rstMap;
		}catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("调用逻辑方法发生异常，请重试！", e);
		}
	}

	/**
	 * An empty jsonPool is passed on as an empty parameter map.
	 */
	public Map<String, List<Map<String, Object>>> callLogics(String lsid, String jsonPool, String otherParam, String logicType, String state) {
		Map<String, Object> paramMap = new HashMap<>();
		if(StringUtil.isNotEmpty(jsonPool))
			paramMap = JsonUtil.jsonToMap(jsonPool);
		return callLogics(lsid, paramMap, otherParam,logicType,state);
	}
	
	/**
	 * Returns result sets keyed by code, a one-row "_COUNT" entry of counts, and, for check
	 * logics, "checkmsg". paramMap is modified during the call, because intermediate rows and
	 * callSingleLogic's data-scope and user keys are added to it. A logic type other than
	 * "ruleflow" or "logs" yields an empty map.
	 */
	public Map<String, List<Map<String, Object>>> callLogics(String lsid, Map<String, Object> paramMap,String otherParam, String logicType, String state){
		
		logInfo("callLogics start");
		Map<String, List<Map<String, Object>>> resultMap = new HashMap<>();
		try {
			Map<String,String> paramCfg = null;
			try{
				// "_LOGICPARAMCFG" maps a logic or result-set code to a key in paramMap whose
				// value becomes that logic's parameters. A value that is not a map leaves paramCfg
				// null.
				paramCfg = (Map<String,String>)paramMap.get("_LOGICPARAMCFG");
			}catch(Exception e){}
			
			Map<String,Object> otherParMap = null;
			if(StringUtils.isNotEmpty(otherParam)) otherParMap = JsonUtil.jsonToMap(otherParam);
			
			Object obj = null;
			if(otherParMap!=null && !otherParMap.isEmpty()){
				obj = otherParMap.get("pageRstSet");
			}
			String pagecode = null;
			if(obj!=null){
				// The pageRstSet list is kept as its toString form, for example "[t1, t2]", which
				// isPageRstSet later splits back into codes.
				pagecode = obj.toString();
			}
			logInfo("callLogics selClogicList finished");
			
			// For rule flows, the parameters (optionally redirected by lsid) are flattened to
			// dotted keys and passed to startAutoRuleflow through reflection. Each returned key
			// becomes one result set, and this branch returns without logging the finished line.
			if("ruleflow".equals(logicType)){
				Map<String,Object> logicParam = paramMap;
				if(paramCfg!=null && paramCfg.containsKey(lsid)){
					Object paramObj = paramMap.get(paramCfg.get(lsid));
					try{
						// A List or other non-map value fails the Map cast and is wrapped as
						// {"value": ...}.
						logicParam = (Map<String, Object>)paramObj;
					}catch(ClassCastException e){
						logicParam = new HashMap<>();
						logicParam.put("value", paramObj);
					}
				}
				
				Class RuleFlowAnalyticIF = Class.forName("com.almevel.product.rfEngine.rfAnalyse.util.RuleFlowAnalyticIF");
				Object ruleFlowAnalytic = RuleFlowAnalyticIF.newInstance();
				Method startRuleflow = RuleFlowAnalyticIF.getDeclaredMethod("startAutoRuleflow", Map.class,String.class,String.class);
				Map<String,Object> ruleMap = (Map<String,Object>) startRuleflow.invoke(ruleFlowAnalytic, flatMap(logicParam,new HashMap<String,Object>(),""), lsid, "");
				Iterator ruleIter = ruleMap.keySet().iterator();
				
				while(ruleIter.hasNext()){
					String ruleKey = ruleIter.next().toString();
					LogicResult result = new LogicResult();
					
					try{
						// A value that is not a list, or a list whose elements are not maps,
						// throws ClassCastException here or in the loop, and setData wraps it
						// instead. A null value gives an empty list with count 0.
						List<Map<String, Object>> listmap = (List<Map<String,Object>>) ruleMap.get(ruleKey);
						List<Map<String, Object>> newlistmap=new ArrayList<>();
						if(listmap!=null){
							for(Map<String, Object> map:listmap){
								Set<String> keySet=map.keySet();
								Map<String, Object> newmap=new HashMap<>();
								for (String key : keySet) {
									String newKey= key.toLowerCase();
									newmap.put(newKey, map.get(key));
								}
								newlistmap.add(newmap);
							}
						}
						result.setDataList(newlistmap);
					}catch(ClassCastException e){
						result.setData(ruleMap.get(ruleKey));
					}
					
					// The row count goes into "_COUNT" before the list itself is stored under the
					// same key.
					putObj2MapListMap(ruleKey, result.getDataList().size(), resultMap, "_COUNT");
					resultMap.put(ruleKey, result.getDataList());
				}
				return resultMap;
			}else if ("logs".equals(logicType)){
				// The group's logics are run in the order returned for this code, state and type.
				List<RdpLogicInfoModel> logicList = ConfMessCacheManager.getInstance().getLogicInfo(lsid, state,logicType);
				List list = new ArrayList<>();
				
				for (RdpLogicInfoModel logic : logicList) {
					String lId = logic.getProd_code();
					String lType = logic.getLtype();
					String lBody = logic.getLogicBody();
					String isRstSet = logic.getIsRstSet();
					String rstSetCode = logic.getRstSetCode();	
					Integer lidverno = logic.getProd_version();
					String sqlExecuteType = logic.getSqlExecuteType();
					
					boolean ispage = false;
					// Size 10 and page 1 are the defaults, used only when paging applies and
					// otherParam gives no Integer values.
					int pageSize = 10;
					int pageNum = 1;
					
					//判断是否获取结果集分页信息
					if(pagecode!=null && !"".equals(pagecode) && isPageRstSet(pagecode, rstSetCode)){
						ispage = true;
						obj = otherParMap.get("pageSize");
						if(obj!= null && obj instanceof Integer){
							pageSize = (Integer)obj;
						}
						obj = otherParMap.get("pageNum");
						if(obj!= null && obj instanceof Integer){
							pageNum = (Integer)obj;
						}
						if(pageNum<1)pageNum=1;
					}
					
					Map<String,Object> logicParam = paramMap;
					// Unlike the rule-flow branch, redirection here is keyed by the result-set
					// code and needs a non-empty config value.
					if(paramCfg!=null && paramCfg.containsKey(rstSetCode) && StringUtil.isNotEmpty(paramCfg.get(rstSetCode))){
						Object paramObj = paramMap.get(paramCfg.get(rstSetCode));
						try{
							logicParam = (Map<String, Object>)paramObj;
						}catch(ClassCastException e){
							logicParam = new HashMap<>();
							logicParam.put("value", paramObj);
						}
					}
					
					LogicResult logicResult = callSingleLogic(lId, lidverno, lType, lBody, logicParam,ispage,pageSize,pageNum);
					
					List<Map<String, Object>> rstSetList = logicResult.getDataList();
					//前一个逻辑的返回结果第一条放入逻辑参数中
					if(rstSetList!=null && rstSetList.size()>0){
						List<Map<String, Object>> tmpList = new ArrayList<>();
						tmpList.add(rstSetList.get(0));
						paramMap.put(rstSetCode,tmpList);
					}
					// Only logics flagged "1" are exposed in the result. The count is the pager's
					// total when paging set it, otherwise the list size; for example, page 1 of 35
					// rows shows 10 rows with a count of 35.
					if("1".equals(isRstSet)){
						resultMap.put(rstSetCode, rstSetList);
						Object value;
						if(null == logicResult.getCount() && null != rstSetList){
							value = rstSetList.size();
						}else{
							value = logicResult.getCount();
						}
						
						putObj2MapListMap(rstSetCode, value, resultMap, "_COUNT");
					}
					// sqlExecuteType "2" marks a check logic, whose first row carries flag and
					// checkmsg; all other logics go on to the next one.
					if(!"2".equals(sqlExecuteType))
						continue;
					String flag="";
					String msgString="";
					if(rstSetList.size()>0) {
						Map<String, String> flagString = (Map<String, String>) (Map) rstSetList.get(0);
						flag=flagString.get("flag");
						msgString=flagString.get("checkmsg");
					}
	 				// Flag "1" aborts the whole call with checkmsg as a BusinessException. Flag
	 				// "2" records the message under "checkmsg" and skips the remaining logics. Any
	 				// other flag lets the group continue.
	 				if("1".equals(flag)) { 
	 					throw new BusinessException(msgString);
	 							
	 				}else if("2".equals(flag)) { 
	 					Map<String, String> map  = new HashMap<>();
	 					map.put("checkmsg", msgString);
	 					list.add(map);
	 					break;
	 				}
				}
				if(list.size()>0)
					resultMap.put("checkmsg", list);
			}
		}catch (ServiceException | BusinessException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException("调用逻辑组失败", e);
		}
		logInfo("callLogics finished");
		return resultMap;
	}
	
	/**
	 * Keeps key2 as a single-row list and adds each key to that one row. For example, ("a",5) then
	 * ("b",2) on "_COUNT" give [{"a":5,"b":2}].
	 */
	private void putObj2MapListMap(String key,Object value,Map<String, List<Map<String, Object>>> resultMap,String key2){
		Map<String,Object> tmpMap = new HashMap<>();
		tmpMap.put(key,value);
		List<Map<String, Object>> tmpList = new ArrayList<>();
		tmpList.add(tmpMap);
		if(null != resultMap.get(key2)){
			resultMap.get(key2).get(0).put(key, value);
		}else{
			resultMap.put(key2, tmpList);
		}
	}
	
	/**
	 * Returns a new list with every row's keys lower-cased; null rows are dropped, and a null or
	 * empty input gives an empty list. Keys differing only in case collapse to one entry.
	 */
	private List<Map<String, Object>> lowerCaseResultMapKey(List<Map<String, Object>> resultList){
		List<Map<String, Object>> newResultMap = new ArrayList<>();
		if(null != resultList && !resultList.isEmpty()){
			for(Map<String, Object> singleResult : resultList){
				if(null != singleResult){
					Map<String,Object> newSingleResult = new HashMap<>();
					for(String key : singleResult.keySet()){
						newSingleResult.put(key.toLowerCase(), singleResult.get(key));
					}
					newResultMap.add(newSingleResult);
				}
			}
		}
		return newResultMap;
	}
	
	private static boolean isPageRstSet(String pagecode, String rstSetCode) {
		// Splits on brackets, commas and whitespace, so "[t1, t2]" yields "", "t1" and "t2"; the
		// leading empty token never equals a non-empty code, and matching is exact.
		for (String code : pagecode.split("[\\[\\],\\s]+")) {
			if (code.equals(rstSetCode)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * lType "0" runs a mapped statement whose id is built from the logic code and version, and the
	 * opening tag of the body picks select, insert, update or delete. lType "1" calls
	 * "bean.method" with the parameter map. Any other type returns an empty result.
	 */
	private LogicResult callSingleLogic(String lId, Integer lverno, String lType, String lBody,
			Map<String, Object> paramMap,boolean ispage,int pageSize,int pageNum)throws NoRollbackException{
		LogicResult result = new LogicResult();
		String logicid = "";
		try {
			//加入数据权限 机构和账号
			try{
				// Data-scope organization and account are added to the logic parameters; if they
				// cannot be read, the logic still runs and only an info line is logged.
				paramMap.put("_datascopeorg", AdminUtil.getDataScopeOrg(RequestFilter.getServletRequest()));
				paramMap.put("_datascopeaccount", AdminUtil.getDataScopeAccount(RequestFilter.getServletRequest()));
			}catch(Exception e){
				userLog.info("增加数据权限失败！");
			}
			//加入用户参数信息
    		Map<String,String> allUserParam = RdpUtil.getAllUserParam(RequestFilter.getServletRequest());
    		// User parameters are put after the data-scope keys, so they override those names, and
    		// they are written into the caller's map.
    		paramMap.putAll(allUserParam);
			if("0".equals(lType)){//调用sql
				String logicSqlMapId = "autoSql.logic"+lId+"["+lverno+"]";
				logicid = lId;
				DnyAnaSqlMapService dnyAnaSqlMapService = (DnyAnaSqlMapService)ServiceAssistant.getServiceBean("dnyAnaSqlMapService");
				lBody = lBody.trim();
				if(lBody.startsWith("<select")){//调用查询sql
					if(ispage){
						logicSqlMapId = logicSqlMapId + "queryPage";
						// Paged queries use the "queryPage" variant of the statement with a Pager
						// in the parameters, and the total count is read from the pager after the
						// query.
						Pager pager = new Pager(pageNum, 0, pageSize);
						paramMap.put("pager", pager);
						List<Map<String,Object>> list = lowerCaseResultMapKey((List<Map<String, Object>>) dnyAnaSqlMapService.selSqlmapForMapList(paramMap, logicSqlMapId));
						result.setDataList(list);
						result.setCount(pager.getRowCount());
					}else{
						// When the parameters carry exportRawDataCsv, the column keys are kept as
						// returned instead of being lower-cased.
						if(paramMap.get("exportRawDataCsv") != null)
						{
							result.setDataList((List) dnyAnaSqlMapService.selSqlmapForMapList(paramMap, logicSqlMapId));
						}
						else
						{
							result.setDataList(lowerCaseResultMapKey((List<Map<String, Object>>) dnyAnaSqlMapService.selSqlmapForMapList(paramMap, logicSqlMapId)));
						}						
					}	
				}else if(lBody.startsWith("<insert")){
					// Insert, update and delete results are single values that setData wraps into
					// a one-row list.
					result.setData(dnyAnaSqlMapService.insSqlmapForObject(paramMap, logicSqlMapId));
				}else if(lBody.startsWith("<update")){
					result.setData(dnyAnaSqlMapService.updSqlmapForInt(paramMap, logicSqlMapId));
				}else if(lBody.startsWith("<delete")){
					result.setData(dnyAnaSqlMapService.delSqlmapForInt(paramMap, logicSqlMapId));
				}
				
			}else if("1".equals(lType)){//调用java逻辑
				// The body is split on dots, and only the first two segments are used;
				// "orderService.queryOrders" calls bean orderService, method queryOrders.
				// getMethod requires a public method that takes a single Map.
				String serviceBeanName = lBody.split("\\.")[0];
				String methodName = lBody.split("\\.")[1];
				logicid = serviceBeanName+"."+methodName;
				Object serviceBean = ServiceAssistant.getServiceBean(serviceBeanName);
				Class<?> cls = serviceBean.getClass();
				Method targetMe = cls.getMethod(methodName, Map.class);
				Object methodResult = targetMe.invoke(serviceBean, paramMap);
				try {
					if(paramMap.get("exportRawDataCsv") != null)
					{
						result.setDataList((List<Map<String, Object>>)methodResult);
					}
					else
					{
						result.setDataList(lowerCaseResultMapKey((List<Map<String, Object>>) methodResult));
					}
					// Paging is applied in memory, and the count is the full size. With pageSize
					// 10 and 15 rows, page 2 gives begin 10 and end min(20,15)=15, so rows 10 to
					// 14; page 3 gives begin 20 clamped to 15, so an empty page.
					int allSize = result.getDataList().size();
					int begin = 0;
					int end = allSize;
					result.setCount(allSize);
					if(ispage){
						begin = (pageNum-1)*pageSize;
						end = pageNum*pageSize;
					}
					if(allSize < end){
						end = allSize;
					}
					if(begin > end){
						begin = end;
					}
					result.setDataList(result.getDataList().subList(begin, end));
				}catch(ClassCastException e){
					// A method result that is not a list of maps is wrapped by setData as a single
					// row.
					result.setData(methodResult);
				}
			}
			return result;
		}catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException("调用逻辑失败，逻辑编号："+logicid, e);
		}
	}
	
	
	/**
	 * Looks up the logic type for this code and version (excluding type '9'), loads the logic body
	 * through logicManageService, and runs it once without paging, returning its rows.
	 */
	public List<Map<String, Object>> callSingleLogic(
			String prod_code,
			Integer prod_version,
			Map<String, Object> paramMap) throws NoRollbackException{
		Integer ltype = 0;
		// quotes are doubled so the code cannot break out of the SQL literal
		ltype = Integer.valueOf(DBExecutor.doQuery("SELECT LTYPE FROM RDP_LOGICINFO WHERE LID='"+StringUtils.replace(prod_code, "'", "''")+"' AND LVERNO='"+prod_version+ "' AND LTYPE<>'9'"));
		LogicManageService rdpLogicService = (LogicManageService)ServiceAssistant.getServiceBean("logicManageService");
		RdpLogicInfoModel logicdomain = rdpLogicService.queryLogicDetail(new RdpLogicInfoModel(prod_code, prod_version, ltype));
		LogicResult result = new LogicResult();
		// Paging is off, so the page size and number of 0 are never used.
		result = callSingleLogic(prod_code,prod_version,logicdomain.getLtype(),logicdomain.getLogicBody(),paramMap,false,0,0);
		return result.getDataList();
	}
	
	
	/**
	 * Flattens nested maps into dotted keys so the rule flow receives a single-level map;
	 * {"a":{"b":1},"c":2} becomes {"a.b":1,"c":2}. Values that are not maps, including lists, are
	 * copied as they are.
	 */
	private Map<String, Object> flatMap(Map old_logicParam, Map new_logicParam, String parnetKey) {
		Set keySet = old_logicParam.keySet();
	    Iterator iter = keySet.iterator();
	    while (iter.hasNext()) {
	        Object key = iter.next();
	        Object obj = old_logicParam.get(key);
	        if(obj instanceof Map){
	        	if (StringUtils.isEmpty(parnetKey))
	        		flatMap((Map)obj,new_logicParam,key.toString());
	        	else    	
	        		flatMap((Map)obj,new_logicParam,parnetKey+"."+key.toString());
	        }else{
	        	if (StringUtils.isEmpty(parnetKey))
	        		new_logicParam.put(key,obj);
	        	else    	
	        		new_logicParam.put(parnetKey + "." + key, obj);
	        }
	    }
	    return new_logicParam;
	}
	
/**
 * Wraps each entry in its own DictTree without nesting them, and returns an empty list for null
 * input.
 */
private List<DictTree> transContentToTree(List<DictContent> contents) {
		
		List<DictTree> trees = new ArrayList<>();
		
		if (null == contents){
			return trees;
		}
		
		for (DictContent content : contents){
			DictTree tree = new DictTree(content);
			trees.add(tree);
		}
		return trees;
		
	}
	
	public List<DictTree> querySelectOptions(String dicT, String dicV, String parentId, Map<String,Object> param) {
		try {
			InputTypeDomain inputDomain = new InputTypeDomain();
			// The state is limited to "modifying" or "latest"; a missing or different value, such
			// as "released", falls back to "modifying".
			String state = null != param.get("state") ? String.valueOf(param.get("state")):"modifying";
			if (!state.equals("modifying") && !state.equals("latest")) {
				state = "modifying";
			}
			inputDomain.setState(state);
			List<DictContent> dictList = inputDomain
					.getDictList4Linkage(dicT, dicV, param);
			List<DictContent> newDicList = new ArrayList<>();
			for (DictContent dictContent : dictList) {
				// Keeps only the direct children of parentId; entries without a parent (fixed
				// lists) match a request without one. Any exception is printed, and an empty list
				// is returned.
				if(StringUtils.equals(dictContent.getParentid(), parentId)){
					newDicList.add(dictContent);
				}
			}
			
			
			// Matching entries are returned as a flat list of tree nodes, one per entry.
			return transContentToTree(newDicList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
	
	public List<DictTree> queryNounOptions(String dicV, Map<String,Object> param,String state) {
		
		// The dictionary type is fixed to "logic", and the caller's state is passed through
		// without checking.
		InputTypeDomain inputDomain = new InputTypeDomain();
		inputDomain.setState(state);
			
		List<DictContent> dictList = inputDomain.getDictList4Linkage("logic", dicV, param);
		
		List<DictContent> newDicList = new ArrayList<>();
		for (DictContent dictContent : dictList) {
			// The tree is built from clones, so TreeUtil.parseTree works on copies rather than the
			// entries returned by getDictList4Linkage.
			newDicList.add(dictContent.clone());
		}
		
		return TreeUtil.parseTree(newDicList);
	}
	

	/**
	 * Serialization uses the runtime class, so subclass fields are written. Deserialization always
	 * builds a QueryListTemplateDomain, whatever the JSON describes.
	 */
	public static class TemplateDomainTypeAdpater implements JsonDeserializer<TemplateDomain>, JsonSerializer<TemplateDomain> {
		@Override
		public JsonElement serialize(TemplateDomain src, Type typeOfSrc, JsonSerializationContext context) {
			return context.serialize(src, src.getClass());
		}
		@Override
		public TemplateDomain deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				QueryListTemplateDomain xmldomain = context.deserialize(json, QueryListTemplateDomain.class);
		        return xmldomain;
		}
	}
	/**
	 * Every target declared as Number is read as BigDecimal through the context, so the original
	 * digits are kept.
	 */
	public static class NumberTypeAdpater implements JsonDeserializer<Number> {
		@Override
		public BigDecimal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			BigDecimal dec = context.deserialize(json, BigDecimal.class);
		        return dec;
		}
	}
}
