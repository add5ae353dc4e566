/*
 * Serves the rule-method and decision-table screens by reading methods and index levels through
 * the mapper and RfSystemDefineService, and by building decision-table JSON from a list of
 * indexes. queryDecisionList drives the main path. For each index it loads the dictionary rows
 * with selectIndexDetail and grows a cartesian product of their values through Dikaerdecision. It
 * then attaches a result cell to every row, reusing a saved result list only when the saved
 * indexes still match. selectIndexlist does a similar check for one dictionary, blanking a saved
 * parameter value that no longer lines up with the current rows.
 */
package com.almevel.product.rfEngine.rfDefine.service;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.JsonUtil;
import com.almevel.product.rfEngine.rfDefine.mapper.RfMethodMapper;
import com.almevel.product.rfEngine.rfDefine.model.RfMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 节点服务，提供核心方法
 */
@Service
public class RfMethodService extends BaseService<RfMethod> {

    @Autowired
    private RfMethodMapper rfMethodMapper;
    @Autowired
    private RfSystemDefineService rfSystemDefineService;

    @Override
    public RfMethodMapper getMapper() {
        return rfMethodMapper;
    }


    /**
     * 查询指标等级名称
     *
     * @return indexlevelvalue
     */
    public List<DictTree> selectIndexLevelToStr() {
        return rfSystemDefineService.selectIndexLevel();
    }

    /**
     * 查询指标等级名称
     *
     * @return indexlevelvalue
     */
    public List<Map<String, Object>> selectIndexLevelList() {
        // Reshapes each DictTree into a two-key map, with the value under "id" and the title under
        // "text", keeping the order the service returns.
        List<Map<String, Object>> list = new ArrayList<>();
        List<DictTree> dictList = rfSystemDefineService.selectIndexLevel();
        for (DictTree dict : dictList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", dict.getValue());
            map.put("text", dict.getTitle());
            list.add(map);
        }
        return list;
    }

    /**
     * @param methodid
     * @return RfMethod
     * @description 通过方法id查询方法实体
     */
    public RfMethod selectRfMethodById(String methodid) {
        return this.getMapper().selectRfMethodById(methodid);
    }

    /**
     * 查询所有方法
     *
     * @return
     */
    public List<RfMethod> queryMethod() {
        return this.getMapper().selectRfMethod();
    }

    /**
     * 查询决策表接口
     *
     * @param index
     * @param decision
     * @return
     */
    @SuppressWarnings("unchecked")
    public String queryDecisionList(String index, String decision) {
        // The returned JSON holds "index" and "decisiontree". "index" is the parsed index list,
        // with each entry's dictionary rows added under "indexdetail". "decisiontree" has three
        // header rows (dictionary codes, names, values, each cell a {"str": ...} map) followed by
        // one row per combination of index values.
        List<Map<String, Object>> indexList = JsonUtil.jsonToList(index);
        List<List<Map<String, Object>>> decisionlist = new ArrayList<>();
        List<Map<String, Object>> templist = new ArrayList<>();
        List<Map<String, Object>> templist1 = new ArrayList<>();
        List<Map<String, Object>> templist2 = new ArrayList<>();
        List<Map<String, Object>> templist3 = new ArrayList<>();
        List<List<Map<String, Object>>> retlist = new ArrayList<>();
        Map<String, List<?>> retmap = new HashMap<>();
        try {
            // Once an index yields no dictionary rows, the product stays empty for the rest of the
            // loop, because the guard skips Dikaerdecision. Without the guard, the empty list
            // would be read as the starting case and reseeded from the later index alone. Example:
            // indexes with 2 and then 3 values give 2 rows, then 6.
            for (int i = 0; i < indexList.size(); i++) {
                Map<String, Object> tempmap = new HashMap<>();
                Map<String, Object> tempmap1 = new HashMap<>();
                Map<String, Object> tempmap2 = new HashMap<>();
                tempmap.put("str", indexList.get(i).get("indexdict"));
                templist.add(tempmap);
                tempmap1.put("str", String.valueOf(indexList.get(i).get("indexname")));
                templist1.add(tempmap1);
                tempmap2.put("str", String.valueOf(indexList.get(i).get("indexvalue")));
                templist2.add(tempmap2);
                //查询该指标的字典表数据
                templist3 = this.getMapper().selectIndexDetail(String.valueOf(indexList.get(i).get("indexdict")));
                //indexdetail：指标值
                indexList.get(i).put("indexdetail", templist3);
                //计算笛卡儿积
                decisionlist = (i > 0 && decisionlist.isEmpty()) ? decisionlist : Dikaerdecision(decisionlist, templist3);
            }
            // Each header row gets a closing result column, so headers have one cell more than
            // there are indexes, matching the result cell appended to every data row below.
            Map<String, Object> tempmap = new HashMap<>();
            Map<String, Object> tempmap1 = new HashMap<>();
            Map<String, Object> tempmap2 = new HashMap<>();
            Map<String, Object> tempmap3 = new HashMap<>();
            tempmap.put("str", "result");
            templist.add(tempmap);
            tempmap1.put("str", "决策结果");
            templist1.add(tempmap1);
            tempmap2.put("str", "");
            templist2.add(tempmap2);
            retlist.add(templist);
            retlist.add(templist1);
            retlist.add(templist2);
            //无用户自定义的决策表或决策表为空
            if (decision == null || "".equals(decision)) {
                // Every row receives this same map instance, so the blank result is shared rather
                // than copied per row.
                tempmap3.put("result", "");
                for (int i = 0; i < decisionlist.size(); i++) {
                    templist3 = decisionlist.get(i);
                    templist3.add(tempmap3);
                    retlist.add(templist3);
                }
                retmap.put("index", indexList);
                retmap.put("decisiontree", retlist);
            } else {
                boolean flag = true;
                ObjectMapper objectMapper = new ObjectMapper();
                Map<String, Object> decisionmap = null;
                try {
                    // A parse failure only prints the trace and leaves decisionmap null, which the
                    // check below treats like a missing saved table, giving every row a blank
                    // result.
                    decisionmap = objectMapper.readValue(decision, Map.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                List<Map<String, Object>> paramlist = decisionmap == null ? null : (List<Map<String, Object>>) decisionmap.get("index");
                // The saved table is considered only if it lists as many indexes as the current
                // request; otherwise every row starts with a blank result.
                if (paramlist == null || paramlist.isEmpty() || indexList.size() != paramlist.size()) {
                    tempmap3.put("result", "");
                    for (int i = 0; i < decisionlist.size(); i++) {
                        templist3 = decisionlist.get(i);
                        templist3.add(tempmap3);
                        retlist.add(templist3);
                    }
                    retmap.put("index", indexList);
                    retmap.put("decisiontree", retlist);
                } else {
                    //判断决策表指标是否变动，如果变动则重置决策表
                    for (int i = 0; i < indexList.size(); i++) {
                        // Indexes are compared by position: the dictionary codes must be equal and
                        // the saved value list as long as the freshly loaded one, so a reordered
                        // or resized dictionary resets the table.
                        String newindexdict = String.valueOf(indexList.get(i).get("indexdict"));
                        String oldindexditc = String.valueOf(paramlist.get(i).get("indexdict"));
                        if (!newindexdict.equals(oldindexditc)) {
                            flag = false;
                            break;
                        }
                        List<?> list1 = (List<?>) indexList.get(i).get("indexdetail");
                        List<?> list2 = (List<?>) paramlist.get(i).get("indexdetail");
                        if (list1.size() != list2.size()) {
                            flag = false;
                            break;
                        }

                    }
                    if (flag) {
                        // Saved results are matched to rows by position: the i-th entry of the
                        // saved decisiontree list becomes row i's result cell, which relies on the
                        // product order being the same as when the table was saved.
                        List<Map> resultlist = (List<Map>) decisionmap.get("decisiontree");
                        for (int i = 0; i < decisionlist.size(); i++) {
                            templist3 = decisionlist.get(i);
                            templist3.add(resultlist.get(i));
                            retlist.add(templist3);
                        }
                        retmap.put("index", indexList);
                        retmap.put("decisiontree", retlist);
                    } else {
                        tempmap3.put("result", "");
                        for (int i = 0; i < decisionlist.size(); i++) {
                            templist3 = decisionlist.get(i);
                            templist3.add(tempmap3);
                            retlist.add(templist3);
                        }
                        retmap.put("index", indexList);
                        retmap.put("decisiontree", retlist);
                    }
                }
            }
        } catch (ServiceException e) {
            // Mapper failures while reading dictionary rows are rethrown as BusinessException;
            // other runtime exceptions pass through unchanged.
            throw new BusinessException("查询字典表出错", e);
        }

        return JsonUtil.toJSONString(retmap);
    }

    /**
     * 计算笛卡儿积
     *
     * @param paramlist
     * @param dictlist
     * @return
     */
    public List<List<Map<String, Object>>> Dikaerdecision(List<List<Map<String, Object>>> paramlist, List<Map<String, Object>> dictlist) {
        // Extends each existing row by every value of one dictionary, so the output has
        // paramlist.size() times dictlist.size() rows, with the earlier index varying slowest. An
        // empty paramlist is the start case and yields one single-cell row per dictionary entry;
        // an empty dictlist yields no rows. Cells map the uppercase NOUNNAME and NOUNVALUE columns
        // to nounname and nounvalue.
        if (paramlist.isEmpty()) {
            List<List<Map<String, Object>>> retlist = new ArrayList<>();
            for (int i = 0; i < dictlist.size(); i++) {
                Map<String, Object> map = dictlist.get(i);
                Map<String, Object> map1 = new HashMap<>();
                map1.put("nounname", map.get("NOUNNAME"));
                map1.put("nounvalue", map.get("NOUNVALUE"));
                List<Map<String, Object>> templist = new ArrayList<>();
                templist.add(map1);
                retlist.add(templist);
            }
            return retlist;
        } else {
            List<List<Map<String, Object>>> retlist = new ArrayList<>();
            for (int j = 0; j < paramlist.size(); j++) {
                // The row is serialised once and parsed again for each dictionary entry, giving
                // every new row its own list so that appending a cell does not change its
                // siblings.
                String tempjson = JsonUtil.toJSONString(paramlist.get(j));
                for (int i = 0; i < dictlist.size(); i++) {
                    Map<String, Object> map = dictlist.get(i);
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("nounname", map.get("NOUNNAME"));
                    map1.put("nounvalue", map.get("NOUNVALUE"));
                    List<Map<String, Object>> templist = JsonUtil.jsonToMapList(tempjson);
                    templist.add(map1);
                    retlist.add(templist);
                }
            }
            return retlist;
        }
    }


    @SuppressWarnings("unchecked")
    public String selectIndexlist(String nounid, String jsondata) {
        try {
            // Loads the dictionary rows for nounid and always returns them under "noun" in the
            // incoming JSON; a saved "paramvalue" list survives only if it matches those rows one
            // for one.
            List<Map<String, Object>> nounList = this.getMapper().selectIndexlist(nounid);
            Map<String, Object> jsonmap = JsonUtil.jsonToMap(jsondata);
            if ("".equals(jsonmap.get("paramvalue")) || jsonmap.get("paramvalue") == null) {
                jsonmap.put("noun", nounList);
            } else {
                List<Map<String, Object>> templist = JsonUtil.jsonToMapList(jsonmap.get("paramvalue").toString());
                // Values are compared as strings by position, and any mismatch or length
                // difference blanks paramvalue. Example: 3 saved values against 4 current rows are
                // cleared.
                if (templist.size() == nounList.size()) {
                    for (int i = 0; i < templist.size(); i++) {
                        if (!String.valueOf(templist.get(i).get("nounvalue")).equals(String.valueOf(nounList.get(i).get("NOUNVALUE")))) {
                            jsonmap.put("paramvalue", "");
                        }
                    }
                } else {
                    jsonmap.put("paramvalue", "");
                }
                jsonmap.put("noun", nounList);

            }
            return JsonUtil.toJSONString(jsonmap);
        } catch (Exception e) {
            // Every failure here, bad JSON included, is wrapped in ServiceException.
            throw new ServiceException("查询字典表出错！", e);
        }
    }
}
