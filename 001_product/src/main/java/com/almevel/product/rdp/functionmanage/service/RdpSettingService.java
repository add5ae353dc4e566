/*
 * Loads RDP function definitions, turns their stored XML into template domain objects, serves
 * dictionary lists of result sets, parameters and log results, and runs a batch migration of
 * stored templates. Reading one template goes from the mapper's function detail through
 * handleFunctionInfo, which parses and renders the XML, to a check that the parsed template is of
 * the requested kind. The migration in v2ToV3 reads the newest version of each function and sends
 * each one to queryHandle, mainHandle or tabHandle according to its template code. It writes back
 * only the templates those handlers marked with the fcode "update". All handlers share one static
 * counter that hands out button auth ids, and each handler collects its messages in a tip map
 * through saveTip.
 */
package com.almevel.product.rdp.functionmanage.service;

import com.almevel.common.domain.EnumDbType;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.product.prodBase.model.ProductDefineModel;
import com.almevel.product.prodBase.util.ProductUtil;
import com.almevel.product.rdp.functionmanage.mapper.RdpFunctionInfoMapper;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.fastTemp.RdpDict;
import com.almevel.product.rdp.model.template.ButtonDomain;
import com.almevel.product.rdp.model.template.ChartReareaDomain;
import com.almevel.product.rdp.model.template.ChildFunAreaDomain;
import com.almevel.product.rdp.model.template.ConareaDomain;
import com.almevel.product.rdp.model.template.ConditionDomain;
import com.almevel.product.rdp.model.template.DataItemDomain;
import com.almevel.product.rdp.model.template.DetailTableAreaDomain;
import com.almevel.product.rdp.model.template.ExpandAreaDomain;
import com.almevel.product.rdp.model.template.FuncsScriptDomain;
import com.almevel.product.rdp.model.template.InfoMaintainTemplateDomain;
import com.almevel.product.rdp.model.template.MultiTableAreaDomain;
import com.almevel.product.rdp.model.template.QueryListTemplateDomain;
import com.almevel.product.rdp.model.template.ResultDomain;
import com.almevel.product.rdp.model.template.TabDomain;
import com.almevel.product.rdp.model.template.TabFrameTemplateDomain;
import com.almevel.product.rdp.model.template.TableReareaDomain;
import com.almevel.product.rdp.model.template.TemplateDomain;
import com.almevel.product.rdp.util.XmlBuilder;

import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RdpSettingService {

    @Autowired
    private RdpFunctionInfoMapper<RdpFunctionInfoModel> mapper;

    /**
     * Last auth id handed out, shared by every instance and thread; nextBtnAuthId moves it forward
     * atomically.
     */
    private static final AtomicLong LAST_BTN_AUTH_ID = new AtomicLong();

    /**
     * Builds a button auth id from the current time in milliseconds, raised above the last id
     * issued so ids keep increasing even within one millisecond or if the clock steps back.
     * Example: last 1000 and now 1000 gives "1001Btn"; a second call in the same millisecond gives
     * "1002Btn"; once the clock reads 5000 the next id is "5000Btn".
     */
    private static String nextBtnAuthId() {
        long now = System.currentTimeMillis();
        return LAST_BTN_AUTH_ID.updateAndGet(prev -> Math.max(prev + 1, now)) + "Btn";
    }

    /**
     * Returns the template of the requested kind ("query", "maintain" or "tabFrame"), or null when
     * the mapper finds no function detail. If the stored XML parses into a template of the
     * matching class, that template is returned as parsed. Otherwise a new empty template of the
     * requested kind is returned, carrying the caller's product code and version and none of the
     * stored content.
     */
    public TemplateDomain queryFunctionInfoDetailByFno(RdpFunctionInfoModel funInfo, String template) {
        RdpFunctionInfoModel fiDomain = mapper.queryFunctionDetail(funInfo);
        if (fiDomain != null) {
            try {
                // A parse or render failure is only printed; fiDomain then stays the mapper's
                // unparsed object, and the method goes on with whatever xmldomain that object
                // holds.
                fiDomain = handleFunctionInfo(fiDomain);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            TemplateDomain xmldomain = fiDomain.getXmldomain();
            if (xmldomain != null) {
                // Kind and class must agree: asking for "query" when the stored XML is a maintain
                // template does not return it but yields a fresh empty query template below.
                if ((("query".equals(template) && xmldomain instanceof QueryListTemplateDomain)
                        || ("maintain".equals(template) && xmldomain instanceof InfoMaintainTemplateDomain)
                        || ("tabFrame".equals(template) && xmldomain instanceof TabFrameTemplateDomain))) {
                    FuncsScriptDomain funcs = xmldomain.getFuncs();
                    if (funcs != null) {
                        if (funcs.getCdata() != null) {
                            // Each "&n;" sequence in the script text becomes a real newline before
                            // the template goes back to the caller; as a regex pattern it contains
                            // no special characters.
                            funcs.setCdata(funcs.getCdata().replaceAll("&n;", "\n"));
                        }
                    }
                    return xmldomain;
                }
            }
            // Reached when nothing was parsed or the parsed class does not match the requested
            // kind, so the stored template is dropped in favour of an empty one; for any value
            // outside the three cases the switch leaves xmldomain as it was.
            switch (template) {
                case "query":
                    xmldomain = new QueryListTemplateDomain();
                    break;
                case "maintain":
                    xmldomain = new InfoMaintainTemplateDomain();
                    break;
                case "tabFrame":
                    xmldomain = new TabFrameTemplateDomain();
                    break;
                default:
                    break;
            }
            xmldomain.setProd_code(funInfo.getProd_code());
            xmldomain.setProd_version(funInfo.getProd_version());
            return xmldomain;
        }
        return null;
    }

    /**
     * Parses the function's XML into a template when the XML is non-empty, passing the product
     * code, the version and the fixed state "modifying" to XmlBuilder. It then renders the
     * template and copies the default logic id and the init flag onto it. The same model object is
     * filled in and returned; with null or empty XML it is returned unchanged. Any exception,
     * checked or not, comes out wrapped in a RuntimeException, which the callers catch.
     */
    private RdpFunctionInfoModel handleFunctionInfo(RdpFunctionInfoModel functionInfo) {
        try {
            String xmlData = functionInfo.getXmldata();
            if (xmlData != null && !"".equals(xmlData)) {
                Map<String, String> prodParam = new HashMap<>();
                prodParam.put("PROD_CODE", functionInfo.getProd_code());
                prodParam.put("PROD_VERSION", String.valueOf(functionInfo.getProd_version()));
                prodParam.put("STATE", "modifying");
                // The cast requires the XML to map to a TemplateDomain subtype; a
                // ClassCastException here is wrapped below like any other failure.
                TemplateDomain xmlDomain = (TemplateDomain) new XmlBuilder().xml2Obj(xmlData, prodParam);
                xmlDomain.render();
                xmlDomain.setDefaultLogic(functionInfo.getDftlid());
                xmlDomain.setIsNeedInit(functionInfo.getIsinit());
                functionInfo.setXmldomain(xmlDomain);
            }
            return functionInfo;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds label/value pairs for the result sets of the child logics under the function's
     * default logic, in the relation table's ONO order. Returns an empty list when the function is
     * not found. Each child adds at most one entry, and a child with no matching row is skipped.
     */
    public List<RdpDict> dictResultSetList(RdpFunctionInfoModel rdpFunctionInfoModel) {
        List<RdpDict> resultSetList = new ArrayList<>();
        //判断默认逻辑是否是新
        rdpFunctionInfoModel = mapper.queryFunctionDetail(rdpFunctionInfoModel);
        if (rdpFunctionInfoModel != null) {
            //设置过默认逻辑，但是未如果是新处理默认逻辑则取这一个默认逻辑数据
            if (null != rdpFunctionInfoModel.getDftltype() && !("".equals(rdpFunctionInfoModel.getDftltype()))) {
                //取默认逻辑新版本
                int dftLidVerno = ProductUtil.queryVersion("logs", rdpFunctionInfoModel.getDftlid(), "modifying");
                //默认逻辑是新逻辑，mainLidVerno是默认逻辑的实际版本，根据实际版本获取数据
                ProductDefineModel pd = new ProductDefineModel();
                // When a default logic type is set, the default logic's id and its "modifying"
                // version of type "logs" are used to look up the product record. That record's
                // name and version replace lname and dftversion, and the version found here is the
                // one the relation queries below filter on.
                pd.setProd_code(rdpFunctionInfoModel.getDftlid());
                pd.setProd_type("logs");
                pd.setProd_version(dftLidVerno);
                pd.setModule(rdpFunctionInfoModel.getModule());
                ProductUtil.fillProdBaseInfo(pd);
                if (pd != null) {
                    rdpFunctionInfoModel.setLname(pd.getProd_name());
                    rdpFunctionInfoModel.setDftversion(pd.getProd_version());
                }
            }
            //查询所有子逻辑，获取其名称
            String dftlid = rdpFunctionInfoModel.getDftlid();//任务执行的逻辑id
            // Without a default logic type, dftlid and dftversion are used exactly as stored on
            // the function detail.
            int dftVersion = rdpFunctionInfoModel.getDftversion();//任务版本号
            //查询结果集，获取子逻辑id及逻辑名称
            List<Map<String, Object>> allChildLogic = DBExecutor.doQueryMapList("SELECT LID AS CHILDLOGICID" +
                    " FROM RDP_LOGICSRELATION" +
                    " WHERE LSID='" + dftlid + "'" +
                    "AND LSVERNO='" + dftVersion + "'" +
                    " ORDER BY ONO ASC");
            // Example: with dftlid "L1" at version 3 and a child "C7" whose modifying version is
            // 5, the lookup matches RDP_LOGICSRELATION rows for L1, 3 and C7. It joins them to the
            // 'log' product C7 at version 5 or 4 and excludes rows whose PROD_STATE is 'history'.
            for (Map<String, Object> t : allChildLogic) {
                String childLogicId = String.valueOf(t.get("CHILDLOGICID"));
                //根据子逻辑 id和版本号获取到name，compState
                int childLogicVersion = ProductUtil.queryVersion("log", childLogicId, "modifying");
                //子逻辑的id，获取子逻辑的名字
                //根据当前任务逻辑id 和版本号，逻辑id，取最新的rstsetcode（结果集内码）
                Map<String, Object> x = DBExecutor.doQueryMap("SELECT DISTINCT PROD_NAME as LABEL,RSTSETCODE as VALUE"
                        + " FROM RDP_LOGICSRELATION"
                        + " LEFT JOIN SYS_PROD_DEFINE ON PROD_CODE = '" + childLogicId + "'"
                        + " AND PROD_TYPE = 'log'"
                        + " AND (PROD_VERSION = '" + childLogicVersion + "' OR PROD_VERSION='" + (childLogicVersion - 1) + "')"
                        + " WHERE LSID = '" + dftlid + "'"
                        + " AND LSVERNO = '" + dftVersion + "'"
                        + " AND LID = '" + childLogicId + "'"
                        + " AND PROD_STATE != 'history'");
                // A child with no matching row is left out, not added with empty values.
                if (x == null || x.isEmpty()) {
                    continue;
                }
                //往list添加新的字段
                RdpDict dict = new RdpDict();
                // String.valueOf turns a null column into the text "null", so a row with a missing
                // name or code still yields an entry.
                dict.setValue(String.valueOf(x.get("VALUE")));
                dict.setLabel(String.valueOf(x.get("LABEL")));
                resultSetList.add(dict);
            }
        }
        return resultSetList;
    }

    public List<RdpDict> dictParams(RdpFunctionInfoModel rdpFunctionInfoModel) {
        return mapper.dictParams(rdpFunctionInfoModel);
    }

    /**
     * Uses the mapper's MySQL-specific query when the system runs on MySQL and its general query
     * on any other database.
     */
    public List<RdpDict> dictLogResult(RdpFunctionInfoModel rdpFunctionInfoModel) {
        if (SystemUtil.isUsingMySQL()) {
            return mapper.MySQLdictLogResult(rdpFunctionInfoModel);
        } else {
            return mapper.dictLogResult(rdpFunctionInfoModel);
        }
    }

    /**
     * Migrates stored templates in two passes. The first pass reads, for every function code, its
     * highest FVERNO row that has XML and whose product is registered as 'rdp' in state 'latest',
     * then runs the matching handler on it. Handlers that changed something mark the template with
     * fcode "update", and only those templates are written back with their regenerated XML.
     * Returns the tip maps of all functions that drew at least one message, whether they were
     * updated or not.
     */
    public List<Map<String, Object>> v2ToV3() {
        // The subquery keeps one version per code, its maximum; the join to sys_prod_define then
        // drops codes whose product is not 'rdp' in state 'latest'.
        String sql = " select\n" +
                "        a.FCODE,\n" +
                "        a.FVERNO,\n" +
                "        a.TCODE,\n" +
                "        a.XMLDATA,\n" +
                "        a.DFTLID\n" +
                " from rdp_functioninfo a\n" +
                " inner join\n" +
                " (select fcode,max(fverno) as fverno from rdp_functioninfo group by fcode) b\n" +
                "        on a.FCODE=b.fcode and a.FVERNO=b.fverno\n" +
                " inner join sys_prod_define c\n" +
                "     on c.PROD_CODE=a.FCODE and c.PROD_TYPE='rdp' and c.PROD_STATE='latest'\n" +
                " where a.XMLDATA is not null\n" +
                " order by FCODE,FVERNO\n";
        List<Map<String, Object>> datas = DBExecutor.doQueryMapList(sql);
        List<RdpFunctionInfoModel> models = new ArrayList<>();
        for (Map<String, Object> data : datas) {
            // FVERNO goes through its string form into Integer.valueOf, so any column type whose
            // text is a plain integer, such as "3", converts.
            RdpFunctionInfoModel model = new RdpFunctionInfoModel((String) data.get("FCODE"), Integer.valueOf("" + data.get("FVERNO")));
            model.setTcode(data.get("TCODE").toString());
            Object xmldata = data.get("XMLDATA");
            // On Oracle the XML column arrives as a Clob and is read whole; getSubString positions
            // start at 1, and the length is cast to int. On other databases the value's toString
            // is used.
            if (EnumDbType.oracle.name().equals(SystemUtil.getDbType())) {
                Clob clob = (Clob) xmldata;
                String xml = null;
                try {
                    xml = clob.getSubString(1, (int) clob.length());
                    model.setXmldata(xml);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            } else {
                model.setXmldata(xmldata.toString());
            }
            // DFTLID may be null; the model's dftlid is then left as the constructor set it and
            // shows up in the tip label as is.
            if (data.get("DFTLID") != null) {
                model.setDftlid(data.get("DFTLID").toString());
            }
            models.add(model);
        }

        // results gathers the tip maps to return, and params gathers one update per flagged
        // template, so all writes happen after every template has been processed.
        List<Map<String, Object>> results = new ArrayList<>();
        List<Map<String, Object>> params = new ArrayList<>();
        for (RdpFunctionInfoModel model : models) {
            TemplateDomain t = null;
            String tcode = model.getTcode();
            // Only "query" and "maintain" get their own handlers; every other template code, not
            // just "tabFrame", goes to the check-only tab handler.
            switch (tcode) {
                case "query":
                    t = queryHandle(model, results);
                    break;
                case "maintain":
                    t = mainHandle(model, results);
                    break;
                default:
                    t = tabHandle(model, results);
                    break;
            }
            // fcode acts here as the handlers' change flag, and tabHandle always clears it, so tab
            // templates are never written back. Example: a query template whose only change was a
            // textdisplay condition turned into display carries "update" and is saved.
            if (t != null && "update".equals(t.getFcode())) {
                String xmlStr = t.getXmlStr();
                Map<String, Object> param = new HashMap<>();
                param.put("prod_code", model.getProd_code());
                param.put("prod_version", model.getProd_version());
                param.put("xmlData", xmlStr);
                param.put("useTime", "0");
                params.add(param);
            }
        }
        // Each flagged template is written by its own mapper call, with progress lines printed to
        // standard output.
        for (Map<String, Object> param : params) {
            System.out.println("-------------------------------");
            System.out.println("更新 " + param.get("prod_code") + " " + param.get("prod_version") + " 数据，自动升级V3版本");
            mapper.updateXmldata(param);
            System.out.println("------------结束----------------");
        }
        return results;
    }


    /**
     * 处理查询模板.
     * <p/>
     * 1.显示必填
     * 2.图表维度和值个数
     * 3.td宽度最终以autoWidth为主
     * <p/>
     * 存在页面逻辑处理
     * 4.底部按钮组不再支持（移到extbuttons）
     * 5.自定义查询区域不再支持（重置按钮除外）
     *
     * @param model
     * @param results
     */
    private TemplateDomain queryHandle(RdpFunctionInfoModel model, List<Map<String, Object>> results) {
        // Set by every step that changes the template. Clearing result column widths does not set
        // it, so that change alone is not saved.
        AtomicBoolean canUpdate = new AtomicBoolean(false);
        Map<String, Object> tip = new HashMap<>();
        // The tip map always holds this "prod_code" label (code-version-query-default logic id).
        // saveTip adds messages beside it, so more than one entry means at least one message.
        tip.put("prod_code", model.getProd_code() + "-" + model.getProd_version() + "-query-" + model.getDftlid());

        RdpFunctionInfoModel rdpFunctionInfoModel = null;
        try {
            // If parsing fails, the failure tip is recorded and rdpFunctionInfoModel stays null.
            // The check below then also adds the wrong-template tip, so a broken function gets two
            // messages.
            rdpFunctionInfoModel = handleFunctionInfo(model);
        } catch (Exception e) {
            // 校验不过关直接报
            saveTip(tip, "功能配置存在问题。修复意见：打开页面预览查看错误信息并针对解决,可能是缺少引用的功能或者引用的逻辑");
        }
        QueryListTemplateDomain t = null;
        // The class is matched by exact name, so a subclass of QueryListTemplateDomain counts as a
        // wrong template here, unlike the instanceof test in queryFunctionInfoDetailByFno.
        if (rdpFunctionInfoModel != null && rdpFunctionInfoModel.getXmldomain() != null
                && "com.almevel.product.rdp.model.template.QueryListTemplateDomain".equals(rdpFunctionInfoModel.getXmldomain().getClass().getName())) {
            t = (QueryListTemplateDomain) rdpFunctionInfoModel.getXmldomain();
        }
        if (t != null) {
            // A "$(" anywhere in the script counts as page logic; it only adds a tip and the
            // script is left as is.
            String js = t.getFuncs().getCdata();
            if (StringUtil.isNotEmpty(js) && js.indexOf("$(") != -1) {
                saveTip(tip, "功能存在页面逻辑。修复意见：梳理页面逻辑，判断是否可以通过配置完成，若不能通过配置完成只能选择源码开发");
            }
            ConareaDomain conarea = t.getConarea();
            List<ConditionDomain> conditions = conarea.getConditions();
            // Each condition of type textdisplay is rewritten to display, which marks the template
            // for update.
            for (ConditionDomain c : conditions) {
                String type = c.getType();
                if (type.equals("textdisplay")) {
                    canUpdate.set(true);
                    c.setType("display");
                }
            }
            List<ChartReareaDomain> chartReareas = t.getChartReareas();
            for (ChartReareaDomain c : chartReareas) {
                // Chart counts are filled only when at least one of the three is missing, and then
                // all three are recomputed from the list sizes. Example: 2 dimensions, 3 data
                // items and no hiddens give "2", "3" and "0".
                if (c.getDimensionsSize() == null || c.getDataSize() == null || c.getHiddensSize() == null) {
                    canUpdate.set(true);
                    c.setDimensionsSize(String.valueOf(c.getDimensions().size()));
                    c.setDataSize(String.valueOf(c.getData().size()));
                    c.setHiddensSize(String.valueOf(c.getHiddens().size()));
                }
            }
            List<TableReareaDomain> tableReareas = t.getTableReareas();
            for (TableReareaDomain table : tableReareas) {
                List<ResultDomain> rds = table.getResults();
                for (ResultDomain r : rds) {
                    // Column widths are cleared on every run so that autoWidth, forced to "on"
                    // below, decides the widths.
                    r.setWidth(null);
                    if (r.getButtons().size() > 0) {
                        List<ButtonDomain> buttons = r.getButtons();
                        for (ButtonDomain buttonDomain : buttons) {
                            if (StringUtil.isEmpty(buttonDomain.getBtnauthid())) {
                                canUpdate.set(true);
                                buttonDomain.setBtnauthid(nextBtnAuthId());
                            }
                        }
                    }
                }
                if (!"on".equals(table.getAutoWidth())) {
                    canUpdate.set(true);
                    table.setAutoWidth("on");
                }

            }
            List<ButtonDomain> bottomButtons = t.getBottomButtons();
            List<ButtonDomain> extButtons = t.getExtButtons();
            // Bottom buttons are copied, not moved: they stay in the bottom list and are also
            // added to the extension list. Each first gets an auth id if it lacks one, so that
            // buttons can be matched by id. move counts bottom buttons whose id already appears
            // among the extension buttons. All of them are appended only when none matches, so a
            // second run adds no duplicates, and a single match stops every one from being copied.
            if (bottomButtons.size() > 0) {
                int move = 0;
                for (ButtonDomain bottom : bottomButtons) {
                    if (StringUtil.isEmpty(bottom.getBtnauthid())) {
                        canUpdate.set(true);
                        bottom.setBtnauthid(nextBtnAuthId());
                    }
                    for (ButtonDomain ext : extButtons) {
                        if (bottom.getBtnauthid().equals(ext.getBtnauthid())) {
                            move++;
                        }
                    }
                }
                if (0 == move) {
                    canUpdate.set(true);
                    extButtons.addAll(bottomButtons);
                }
                // This tip is added whenever bottom buttons exist, even when an earlier run
                // already copied them.
                saveTip(tip, "查询列表不在支持底部按钮。修复建议：已将按钮移动到扩展按钮区，请检查是否合理；处理完后可忽略此问题");
            }

            List<ButtonDomain> queryButtons = t.getQueryButtons();
            // The custom query-area handling applies only with more than two query buttons; with
            // two or fewer, nothing is copied and no tip is added.
            if (queryButtons.size() > 2) {
                for (ButtonDomain query : queryButtons) {
                    int move = 0;
                    // Reset and submit buttons stay in the query area. Every other button is
                    // checked on its own, with move reset for each one, and is appended to the
                    // extension list unless a button with its auth id is already there.
                    if (query.getType().equals("reset") || query.getType().equals("submit")) {
                        continue;
                    }
                    if (StringUtil.isEmpty(query.getBtnauthid())) {
                        canUpdate.set(true);
                        query.setBtnauthid(nextBtnAuthId());
                    }
                    for (ButtonDomain ext : extButtons) {
                        if (query.getBtnauthid().equals(ext.getBtnauthid())) {
                            move++;
                        }
                    }
                    if (0 == move) {
                        canUpdate.set(true);
                        extButtons.add(query);
                    }
                }
                saveTip(tip, "查询列表不在支持自定义查询区域按钮。修复建议：已将非查询重置按钮移动到扩展按钮区，请检查是否合理；若已处理请忽略此问题");
            }

            // Extension buttons, including any just copied in, get an auth id when they lack one;
            // copied buttons already have one.
            for (ButtonDomain ext : extButtons) {
                if (StringUtil.isEmpty(ext.getBtnauthid())) {
                    canUpdate.set(true);
                    ext.setBtnauthid(nextBtnAuthId());
                }
            }
            // The outcome reaches v2ToV3 through fcode: "update" when any step changed the
            // template, null otherwise.
            t.setFcode(canUpdate.get() ? "update" : null);
        } else {
            saveTip(tip, "模版配置不正确。修复建议：请检查模版配置类型");
        }
        if (tip.size() > 1) {
            results.add(tip);
        }
        return t;
    }

    /**
     * 维护
     * 1.数据项类型不再支持textdisplay
     * 2.图表维度和值个数
     * 3.扩展栏按钮移到底部按钮区
     *
     * @param model
     * @param results
     */
    private TemplateDomain mainHandle(RdpFunctionInfoModel model, List<Map<String, Object>> results) {
        // Same tip-and-flag scheme as queryHandle, with "infomain" in the label.
        AtomicBoolean canUpdate = new AtomicBoolean(false);
        Map<String, Object> tip = new HashMap<>();
        tip.put("prod_code", model.getProd_code() + "-" + model.getProd_version() + "-infomain-" + model.getDftlid());

        RdpFunctionInfoModel rdpFunctionInfoModel = null;
        try {
            rdpFunctionInfoModel = handleFunctionInfo(model);
        } catch (Exception e) {
            // 校验不过关直接报
            saveTip(tip, "功能配置存在问题。修复意见：打开页面预览查看错误信息并针对解决,可能是缺少引用的功能或者引用的逻辑");
        }
        InfoMaintainTemplateDomain t = null;
        if (rdpFunctionInfoModel != null && rdpFunctionInfoModel.getXmldomain() != null
                && "com.almevel.product.rdp.model.template.InfoMaintainTemplateDomain".equals(rdpFunctionInfoModel.getXmldomain().getClass().getName())) {
            t = (InfoMaintainTemplateDomain) rdpFunctionInfoModel.getXmldomain();
        }
        if (t != null) {
            String js = t.getFuncs().getCdata();
            if (StringUtil.isNotEmpty(js) && js.indexOf("$(") != -1) {
                saveTip(tip, "功能存在页面逻辑。修复意见：梳理页面逻辑，判断是否可以通过配置完成，若不能通过配置完成只能选择源码开发");
            }
            // Data items of type textdisplay become display in both the detail table areas and the
            // multi-table areas, and each rewrite marks the template for update.
            List<DetailTableAreaDomain> detailTableAreas = t.getDetailTableAreas();
            for (DetailTableAreaDomain dta : detailTableAreas) {
                List<DataItemDomain> dataItems = dta.getDataItems();
                for (DataItemDomain d : dataItems) {
                    String type = d.getType();
                    if (type.equals("textdisplay")) {
                        d.setType("display");
                        canUpdate.set(true);
                    }
                }
            }
            List<MultiTableAreaDomain> multiTableAreas = t.getMultiTableAreas();
            for (MultiTableAreaDomain mta : multiTableAreas) {
                List<DataItemDomain> dataItems = mta.getDataItems();
                for (DataItemDomain d : dataItems) {
                    String type = d.getType();
                    if (type.equals("textdisplay")) {
                        d.setType("display");
                        canUpdate.set(true);
                    }
                }
            }
            // Chart counts follow the same fill rule as in queryHandle.
            List<ChartReareaDomain> chartReareas = t.getChartReareas();
            for (ChartReareaDomain c : chartReareas) {
                if (c.getDimensionsSize() == null || c.getDataSize() == null || c.getHiddensSize() == null) {
                    canUpdate.set(true);
                    c.setDimensionsSize(String.valueOf(c.getDimensions().size()));
                    c.setDataSize(String.valueOf(c.getData().size()));
                    c.setHiddensSize(String.valueOf(c.getHiddens().size()));
                }
            }
            // Multi-table expand buttons only receive missing auth ids; unlike the expand-area
            // buttons below, they are not copied anywhere.
            List<MultiTableAreaDomain> multiTableAreas1 = t.getMultiTableAreas();
            for (MultiTableAreaDomain m : multiTableAreas1) {
                List<ButtonDomain> expandButtons = m.getExpandButtons();
                for (ButtonDomain buttonDomain : expandButtons) {
                    if (StringUtil.isEmpty(buttonDomain.getBtnauthid())) {
                        canUpdate.set(true);
                        buttonDomain.setBtnauthid(nextBtnAuthId());
                    }
                }
            }

            List<ExpandAreaDomain> expandAreas = t.getExpandAreas();
            List<ButtonDomain> bottomButtons = t.getBottomButtons();
            // For each expand area, its buttons get auth ids and are appended to the bottom list
            // as a group, only when none of them already appears there by id, so a re-run adds no
            // duplicates. The expand areas keep their buttons. The tip is added whenever there is
            // at least one expand area, even one with no buttons.
            if (expandAreas.size() > 0) {
                for (ExpandAreaDomain expArea : expandAreas) {
                    List<ButtonDomain> expandButtons = expArea.getExpandButtons();
                    if (expandButtons.size() > 0) {
                        int move = 0;
                        for (ButtonDomain expand : expandButtons) {
                            if (StringUtil.isEmpty(expand.getBtnauthid())) {
                                canUpdate.set(true);
                                expand.setBtnauthid(nextBtnAuthId());
                            }
                            for (ButtonDomain bottom : bottomButtons) {
                                if (expand.getBtnauthid().equals(bottom.getBtnauthid())) {
                                    move++;
                                }
                            }
                        }
                        if (0 == move) {
                            canUpdate.set(true);
                            bottomButtons.addAll(expandButtons);
                        }
                    }
                }
                saveTip(tip, "维护功能不再支持扩展栏按钮。修复建议：已将按钮移动到底部按钮区，请检查是否合理；处理完后可忽略此问题");
            }
            // Bottom buttons, including copied ones, get any missing auth id.
            for (ButtonDomain bottom : bottomButtons) {
                if (StringUtil.isEmpty(bottom.getBtnauthid())) {
                    canUpdate.set(true);
                    bottom.setBtnauthid(nextBtnAuthId());
                }
            }
            // A child function URL containing ".do" adds one tip; the loop stops at the first
            // match, so the tip appears at most once.
            List<ChildFunAreaDomain> childFunAreas = t.getChildFunAreas();
            for (ChildFunAreaDomain c : childFunAreas) {
                if (c.getFunurl().indexOf(".do") != -1) {
                    saveTip(tip, "存在子功能区引用。修复意见：重新引用现有功能");
                    break;
                }
            }
            // Reported to v2ToV3 through fcode, as in queryHandle.
            t.setFcode(canUpdate.get() ? "update" : null);
        } else {
            saveTip(tip, "模版配置不正确。修复建议：请检查模版配置类型");
        }
        if (tip.size() > 1) {
            results.add(tip);
        }
        return t;
    }

    /**
     * 页签模板只做检查，不做更新
     *
     * @param model
     * @param results
     * @return
     */
    private TemplateDomain tabHandle(RdpFunctionInfoModel model, List<Map<String, Object>> results) {
        // No change flag is kept; the label ends with a fixed suffix in place of the default logic
        // id.
        Map<String, Object> tip = new HashMap<>();
        tip.put("prod_code", model.getProd_code() + "-" + model.getProd_version() + "-tab-" + "无");

        RdpFunctionInfoModel rdpFunctionInfoModel = null;
        try {
            rdpFunctionInfoModel = handleFunctionInfo(model);
        } catch (Exception e) {
            saveTip(tip, "功能配置存在问题。修复意见：打开页面预览查看错误信息并针对解决,可能是缺少引用的功能或者引用的逻辑");
        }
        TabFrameTemplateDomain t = null;
        if (rdpFunctionInfoModel != null && rdpFunctionInfoModel.getXmldomain() != null
                && "com.almevel.product.rdp.model.template.TabFrameTemplateDomain".equals(rdpFunctionInfoModel.getXmldomain().getClass().getName())) {
            t = (TabFrameTemplateDomain) rdpFunctionInfoModel.getXmldomain();
        }
        if (t != null) {
            String js = t.getFuncs().getCdata();
            if (StringUtil.isNotEmpty(js) && js.indexOf("$(") != -1) {
                saveTip(tip, "功能存在页面逻辑。修复意见：梳理页面逻辑，判断是否可以通过配置完成，若不能通过配置完成只能选择源码开发");
            }
            List<TabDomain> tabs = t.getTabs();
            for (TabDomain tab : tabs) {
                // Any tab URL containing ".do" adds one tip, at most once per function because of
                // the break.
                if (tab.getFunurl().indexOf(".do") != -1) {
                    saveTip(tip, "功能为页签模板。修复意见：重新配置页签的功能引用");
                    break;
                }
            }
            // fcode is cleared unconditionally, so v2ToV3 never writes a tab template back.
            t.setFcode(null);
        } else {
            saveTip(tip, "模版配置不正确。修复建议：请检查模版配置类型");
        }
        if (tip.size() > 1) {
            results.add(tip);
        }
        return t;
    }

    /**
     * Stores a message under "tip" plus the map's current size, so keys never collide. With only
     * the prod_code entry present, the first message goes to "tip1" and the next to "tip2".
     * Messages are never overwritten or removed.
     */
    private void saveTip(Map<String, Object> tip, String msg) {
        int size = tip.size();
        tip.put("tip" + size, msg);
    }
}
