/*
 * Builds and stores a quick-generated RDP function from a table name, an uploaded Excel file or
 * raw SQL. saveDemo first turns the source into a SQL list, reads field metadata from the first
 * statement and attaches labels. It then calls saveWholeFunction for each function it needs: one
 * maintain function, or a List query function plus a Detail maintain function, with the Detail
 * afterwards re-inserted under the List. saveWholeFunction stores a logic group and one logic per
 * statement, then the function with its template XML and parameters. Codes and result keys all
 * come from the naming helpers, so buttons and result tables point at the logics that were saved.
 */
package com.almevel.product.rdp.functionmanage.service;

import com.almevel.common.exception.BusinessException;
import com.almevel.product.rdp.logicmanage.service.LogicManageService;
import com.almevel.product.rdp.model.RdpFunctionFastModel;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.RdpFunctionParamModel;
import com.almevel.product.rdp.model.RdpLogicInfoModel;
import com.almevel.product.rdp.model.template.ButtonDomain;
import com.almevel.product.rdp.model.template.ConareaDomain;
import com.almevel.product.rdp.model.template.ConditionDomain;
import com.almevel.product.rdp.model.template.DataItemDomain;
import com.almevel.product.rdp.model.template.DetailTableAreaDomain;
import com.almevel.product.rdp.model.template.InfoMaintainTemplateDomain;
import com.almevel.product.rdp.model.template.QueryListTemplateDomain;
import com.almevel.product.rdp.model.template.ResultDomain;
import com.almevel.product.rdp.model.template.TableReareaDomain;
import com.almevel.product.rdp.util.DetailAndList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FastDemoManageService {

    @Autowired
    private LogicManageService logicManageService;

    @Autowired
    private FunctionManageService functionManageService;

    /**
     * 保存快速生成的方案
     */
    public void saveDemo(RdpFunctionFastModel fastModel) {
        // Only the two template kinds "query" and "maintain" pass this check; any other value
        // throws a BusinessException.
        if (!fastModel.getTcode().equals("query") && !fastModel.getTcode().equals("maintain")) {
            throw new BusinessException("请选择查询模板或维护模板");
        }
        //数据来源（表名，或sql) 或 excel
        List<String> sqlList = null;
        // Only genSqlbyFile fills this list. For the other source types it stays empty, and
        // combineLabel then falls back to each field's name.
        List<String> labelList = new ArrayList<>();
        // create_type "1" reads every column of the named table. "2" builds the statements from
        // the Excel file. Any other value, null included, treats table_name itself as the SQL
        // text.
        if ("1".equals(fastModel.getCreate_type())) {
            //表名生成，默认所有字段
            sqlList = new ArrayList<>();
            sqlList.add("select * from " + fastModel.getTable_name());
        } else if ("2".equals(fastModel.getCreate_type())) {
            //表格数据，默认第1列是查询字段
            sqlList = logicManageService.genSqlbyFile(fastModel.getExcel_file(), labelList);
        } else {
            //sql生成
            sqlList = new ArrayList<>();
            sqlList.add(fastModel.getTable_name());
        }

        //生成字段列表
        List<Map<String, String>> fieldList = functionManageService.queryDataSource("sql", sqlList.get(0));
        // Labels are written into the field maps in place. Both functions built below share these
        // same maps.
        combineLabel(fieldList, labelList);

        if (fastModel.getTcode().equals("query")) {
            //生成查询列表+维护详情
            String baseProdCode = fastModel.getProd_code();
            // Strips a four-character List suffix, so "userList" and "user" both give the base
            // "user", leading to the codes "userDetail" and "userList".
            if (baseProdCode.endsWith("List") || baseProdCode.endsWith("list")) {
                baseProdCode = baseProdCode.substring(0, baseProdCode.length() - 4);
            }

            String baseProdName = fastModel.getProd_name();
            // The suffix is two characters long, so "用户列表" becomes "用户", and the names become
            // "用户详情" and "用户列表".
            if (baseProdName.endsWith("列表")) {
                baseProdName = baseProdName.substring(0, baseProdName.length() - 2);
            }

            // The Detail function is saved first, and its returned model is reused below to link
            // it to the List.
            DetailAndList<RdpFunctionInfoModel, RdpFunctionParamModel> detailModel = saveWholeFunction(baseProdCode + "Detail",
                    baseProdName + "详情", "maintain", sqlList, fieldList);

            saveWholeFunction(baseProdCode + "List", baseProdName + "列表", "query", sqlList, fieldList);

            // Re-inserts the Detail function with operAtt "update", sup_type "rdp", sup_code set
            // to the List code and private visibility, which places it under the List function.
            RdpFunctionInfoModel detailInfo = detailModel.getDetail();
            detailInfo.setOperAtt("update");
            detailInfo.setSup_type("rdp");
            detailInfo.setSup_code(baseProdCode + "List");
            detailInfo.setVisiblerange("private");
            functionManageService.insertFunc(detailInfo);
        } else {
            //保存，直接调整保存维护功能
            saveWholeFunction(fastModel.getProd_code(), fastModel.getProd_name(), "maintain", sqlList, fieldList);
        }
    }

    /**
     * Pairs labels with fields by position. With 3 fields and 2 labels, the third field's label is
     * its own name, and any surplus labels are ignored.
     */
    private void combineLabel(List<Map<String, String>> fieldList, List<String> labelList) {
        if (fieldList == null || labelList == null) {
            return;
        }
        for (int i = 0; i < fieldList.size(); i++) {
            Map<String, String> fieldMap = fieldList.get(i);
            if (i >= labelList.size()) {
                fieldMap.put("label", fieldMap.get("name"));
            } else {
                fieldMap.put("label", labelList.get(i));
            }
        }

    }

    /**
     * Saves the logic group and its logics before the function, because the function and its
     * buttons refer to the group code. Returns the function model so saveDemo can reuse it.
     */
    private DetailAndList<RdpFunctionInfoModel, RdpFunctionParamModel> saveWholeFunction(
            String prodCode,
            String prodName,
            String tcode,
            List<String> sqlList,
            List<Map<String, String>> fieldList) {
        //1.保存逻辑组
        RdpLogicInfoModel logs = new RdpLogicInfoModel(genLogicsCode(prodCode), 1, "logs", "9", "", genLogicsName(prodName));
        logs.setModule("_public");
        logs.setSup_type("rdp");
        logs.setSup_code(prodCode);
        logs.setVisiblerange("private");

        //2.保存多个逻辑
        List<String> lbodyList = logicManageService.genLbodyBySql(prodCode, sqlList);
        List<RdpLogicInfoModel> logList = new ArrayList<RdpLogicInfoModel>();
        for (int i = 0; i < lbodyList.size(); i++) {
            String lbody = lbodyList.get(i);
            // For a maintain function, the first statement gets a key filter on the first field.
            // For example, "select * from t_user" with first field id becomes "select * from
            // t_user where id=#{id}". If the statement already has " where ", it gets " and
            // id=#{id}" instead. Statements containing " order by " or " having " are left
            // unchanged. These tests match the keywords only with a space on each side, after
            // lowercasing.
            if ("query".equals(tcode) == false && i == 0) {
                String sql = sqlList.get(i);
                String lowerSql = sql.toLowerCase();
                if (lowerSql.contains(" order by ") || lowerSql.contains(" having ")) {
                    //有order by或having 不能再加where
                } else {
                    //无排序，则加条件
                    if (lowerSql.contains(" where ")) {
                        sql += " and ";
                    } else {
                        sql += " where ";
                    }
                    String key = fieldList.get(0).get("name");
                    sql += key + "=#{" + key + "}";
                    List<String> tmpList = new ArrayList<String>();
                    tmpList.add(sql);
                    lbody = logicManageService.genLbodyBySql(prodCode, tmpList).get(0);
                }
            }

            // Logic codes end in "log_" plus the index, such as "userDetaillog_0". The result key
            // built by genResultKey refers to index 0.
            RdpLogicInfoModel log = new RdpLogicInfoModel(genLogicCode(prodCode) + "_" + i, 1, "log", "0", lbody, genLogicName(prodName) + "_" + i);
            log.setModule("_public");
            log.setSup_type("logs");
            log.setSup_code(logs.getProd_code());
            log.setVisiblerange("private");
            log.setSqlExecuteType("1");
            logList.add(log);
            // Each logic is stored on its own here, and is then passed again with the group to
            // saveAllLogics.
            logicManageService.saveLogicInfo(log);
        }
        DetailAndList<RdpLogicInfoModel, RdpLogicInfoModel> logicModel = new DetailAndList<>();
        logicModel.setDetail(logs);
        logicModel.setChildList(logList);
        logicManageService.saveAllLogics(logicModel, null);


        //3.保存功能
        RdpFunctionInfoModel rdp = null;
        List<RdpFunctionParamModel> funcParamList = new ArrayList<>();
        // A query function gets no parameters. A maintain function gets two: the primary key,
        // taken as the first field, and anamode.
        if ("query".equals(tcode)) {
            rdp = genQueryFunction(prodCode, prodName, fieldList);
        } else {
            rdp = genDetailFunction(prodCode, prodName, fieldList);
            RdpFunctionParamModel pkParam = new RdpFunctionParamModel();
            pkParam.setFcode(prodCode);
            // Treating the first field as the key matches the isKey flag in genDetailFunction and
            // the key used in the button links.
            pkParam.setPcode(fieldList.get(0).get("name"));
            pkParam.setPname(fieldList.get(0).get("label"));
            pkParam.setDescribe("主键");
            funcParamList.add(pkParam);

            RdpFunctionParamModel modeParam = new RdpFunctionParamModel();
            modeParam.setFcode(prodCode);
            modeParam.setPcode("anamode");
            modeParam.setPname("调用方式");
            modeParam.setDescribe("add/modify/query");
            funcParamList.add(modeParam);
        }
        DetailAndList<RdpFunctionInfoModel, RdpFunctionParamModel>
                model = new DetailAndList<>();
        model.setDetail(rdp);
        model.setChildList(funcParamList);
        functionManageService.saveAllFunctionInfo(model);

        return model;
    }

    private RdpFunctionInfoModel genQueryFunction(String prodCode, String prodName, List<Map<String, String>> fieldList) {
        // The function's logic reference is the group code, for example "userListlogs".
        RdpFunctionInfoModel rdp = new RdpFunctionInfoModel(prodCode, 1, "rdp", prodName, "query", genLogicsCode(prodCode));
        rdp.setIsinit("1");
        rdp.setModule("_public");
        QueryListTemplateDomain template = new QueryListTemplateDomain();
        rdp.setTemplate(template);

        //1.添加查询条件 conarea -> conditions
        ConareaDomain conarea = template.getConarea();
        List<ConditionDomain> conditions = conarea.getConditions();

        //2.添加新增 extButtons -> buttons(create)
        List<ButtonDomain> extButtons = template.getExtButtons();
        // Adds the toolbar buttons: "新增" opens the Detail in add mode, and "删除" runs the logic
        // group.
        ButtonDomain createBtn = genFuntionButton("create", "新增", "详细信息", "add", prodCode, fieldList);
        extButtons.add(createBtn);
        ButtonDomain deleteAllBtn = genLogicButton("deleteAll", "删除", prodCode);
        extButtons.add(deleteAllBtn);

        //3.添加结果区域 tableReareas -> tableReareas(queryTable0) -> results
        List<TableReareaDomain> tableReareas = template.getTableReareas();
        TableReareaDomain table = new TableReareaDomain();
        table.setId("queryTable0");
        // The table reads the result set of the first logic, for example "RstSetuserListlog_0".
        table.setResultkey(genResultKey(prodCode));
        table.setPaging("on");
        table.setChooseCol("true");
        tableReareas.add(table);
        List<ResultDomain> results = table.getResults();
        // Each field becomes both a search condition and a result column, in field order.
        for (Map<String, String> field : fieldList) {
            //3.1条件增加
            ConditionDomain condition = new ConditionDomain();
            condition.setId(field.get("name"));
            condition.setLabel(field.get("label"));
            condition.setMaxlength(field.get("size"));
            condition.setType("text");
            // The field's "type" entry must be present, or toLowerCase throws.
            condition.setCtype(genCtype(field.get("type").toLowerCase()));
            conditions.add(condition);

            //3.2结果区域
            ResultDomain result = new ResultDomain();
            result.setId(field.get("name"));
            result.setLabel(field.get("label"));
            result.setType("common");
            // Maps the condition type to a display type. For example, DECIMAL becomes "money",
            // which gives a money column, while an unmatched type such as varchar gives "" and
            // falls to the text default.
            switch (condition.getCtype()) {
                case "integer":
                    result.setDatatype("number");
                    break;
                case "money":
                    result.setDatatype("money");
                    break;
                default:
                    result.setDatatype("text");
                    break;
            }
            results.add(result);
        }
        // The operate column is appended after all the field columns. Its buttonsNum of "3"
        // matches the three buttons added below.
        ResultDomain result = new ResultDomain();
        results.add(result);
        result.setId("operate");
        result.setLabel("操作");
        result.setType("operate");
        result.setButtonsNum("3");
        ButtonDomain updateBtn = genFuntionButton("update", "修改", "详细信息", "modify", prodCode, fieldList);
        result.getButtons().add(updateBtn);
        ButtonDomain queryBtn = genFuntionButton("display", "查看", "详细信息查看", "query", prodCode, fieldList);
        result.getButtons().add(queryBtn);
        ButtonDomain deleteBtn = genLogicButton("delete", "删除", prodCode);
        result.getButtons().add(deleteBtn);

        // The XML is rendered here, so any template change made after this line would not reach
        // the stored xmldata.
        rdp.setXmldata(template.getXmlStr());
        return rdp;
    }

    /**
     * Expects a lowercased SQL type name. Integer-like names give "integer", numeric-like names
     * give "money", and anything else gives an empty string.
     */
    private String genCtype(String sqlType) {
        switch (sqlType) {
            case "digit":
            case "integer":
                return "integer";
            case "numeric":
            case "number":
            case "decimal":
                return "money";
            default:
                return "";
        }
    }

    private ButtonDomain genFuntionButton(String id, String label, String title, String anamode, String prodCode, List<Map<String, String>> fieldList) {
        ButtonDomain btn = new ButtonDomain();
        btn.setType("normal");
        btn.setBtnauthid(id);
        btn.setLabel(label);
        btn.setFuncTitle(title);
        btn.setEvents("function");
        // Removes the last four characters and appends Detail, so "userList" becomes "userDetail".
        // This only works because callers pass a code ending in List.
        String detailFuncCode = prodCode.substring(0, prodCode.length() - 4) + "Detail";
        String pkCode = fieldList.get(0).get("name");
        btn.setOTHER("usefuntype", "modal");
        if ("add".equals(anamode)) {
            // In add mode the key value is left empty. In the other modes it is a ${pk}
            // placeholder. For example, modify with key id gives
            // "prod_code=userDetail&id=${id}&anamode=modify".
            btn.setOnclick("callFuntion('modal','prod_code=" + detailFuncCode + "&" + pkCode + "=&anamode=" + anamode + "','0','0')");
            btn.setOTHER("functionSel", "{\"prod_code\":\"" + detailFuncCode + "\",\"" + pkCode + "\":\"\",\"anamode\":\"" + anamode + "\"}");
        } else {
            btn.setOnclick("callFuntion('modal','prod_code=" + detailFuncCode + "&" + pkCode + "=${" + pkCode + "}&anamode=" + anamode + "','0','0')");
            btn.setOTHER("functionSel", "{\"prod_code\":\"" + detailFuncCode + "\",\"" + pkCode + "\":\"${" + pkCode + "}\",\"anamode\":\"" + anamode + "\"}");
        }
        return btn;
    }

    /**
     * Every logic button targets the function's logic group as a "logs" logic, and every one asks
     * for confirmation. Only "save" gets type save and no choose event.
     */
    private ButtonDomain genLogicButton(String id, String label, String prodCode) {
        ButtonDomain btn = new ButtonDomain();
        if ("save".equals(id)) {
            btn.setType("save");
        } else {
            btn.setType("normal");
            btn.setEvents("choose");
        }
        btn.setLabel(label);
        btn.setLogic(genLogicsCode(prodCode));
        btn.setLogicType("logs");
        btn.setBtnauthid(id);
        btn.setOTHER("isconfirm", "on");

        return btn;
    }

    private RdpFunctionInfoModel genDetailFunction(String prodCode, String prodName, List<Map<String, String>> fieldList) {
        RdpFunctionInfoModel rdp = new RdpFunctionInfoModel(prodCode, 1, "rdp", prodName, "maintain", genLogicsCode(prodCode));
        rdp.setIsinit("1");
        rdp.setModule("_public");
        InfoMaintainTemplateDomain template = new InfoMaintainTemplateDomain();
        rdp.setTemplate(template);

        //1.详情 detailTableAreas -> detailForm
        List<DetailTableAreaDomain> details = template.getDetailTableAreas();
        DetailTableAreaDomain detail = new DetailTableAreaDomain();
        detail.setId("detailForm0");
        detail.setResultkey(genResultKey(prodCode));
        details.add(detail);
        List<DataItemDomain> datas = detail.getDataItems();
        for (Map<String, String> field : fieldList) {
            //1.1详情
            DataItemDomain data = new DataItemDomain();
            data.setId(field.get("name"));
            data.setLabel(field.get("label"));
            data.setMaxlength(field.get("size"));
            data.setType("text");
            data.setCtype(genCtype(field.get("type").toLowerCase()));
            // The list is empty only for the first field, so that field alone is marked as the
            // key.
            if (datas.size() == 0) {
                data.setIsKey("on");
            }
            datas.add(data);
        }

        //2.按钮 bottomButtons -> button(save)
        List<ButtonDomain> bottomButtons = template.getBottomButtons();
        ButtonDomain saveBtn = genLogicButton("save", "保存", prodCode);
        bottomButtons.add(saveBtn);

        // As in genQueryFunction, the XML must be rendered after the form and the save button are
        // in place.
        rdp.setXmldata(template.getXmlStr());
        return rdp;
    }

    private String genLogicsCode(String functionCode) {
        return functionCode + "" + "logs";
    }

    private String genLogicsName(String functionName) {
        return functionName + "" + "逻辑组";
    }

    private String genLogicCode(String functionCode) {
        return functionCode + "" + "log";
    }

    private String genLogicName(String functionName) {
        return functionName + "" + "逻辑";
    }

    private String genResultKey(String prodCode) {
        // Builds the key of the first logic's result set, for example "RstSetuserDetaillog_0",
        // matching the "_0" logic made in saveWholeFunction.
        return "RstSet" + genLogicCode(prodCode) + "_0";
    }
}
