/*
 * Turns a table area's column entries (results) and string flags into props for a front-end table,
 * and exports the same data to spreadsheet and CSV. render() builds the column tree and buttons
 * without data and caches the props. render(paramMap) reuses them and runs analWithData, which
 * pivots dynamic columns by title values, adds grouping subtotal rows, accumulates page and logic
 * sums, evaluates script formulas and emits per-column span scripts. Cell rows pass as TableCell
 * maps from tdProcess and groupPageSum through formulaProcess to tdGenerate. grocolnumInt, set
 * only by setGrocolnum, and the order of results steer grouping and dynamic keys.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.JScriptParserUitl;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.anal.props.SDButtonProps;
import com.almevel.product.rdp.model.anal.props.SDTableColumnProps;
import com.almevel.product.rdp.model.anal.props.SDTableReareaProps;
import com.almevel.product.rdp.util.IdUtils;
import com.almevel.product.rdp.util.TableCell;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表格区域
 */
public class TableReareaDomain extends ReareaDomain {
    
    /**
     * Key of the synthetic row id. render(paramMap) stores it in every data row with the row index
     * appended, so row 0 gets TABLE_COLUMN_PK0 and row 1 gets TABLE_COLUMN_PK1. It is also the
     * default rowKey, which makes handleColumns emit record => record.TABLE_COLUMN_PK.
     */
    public static String TABLE_COLUMN_PK = "TABLE_COLUMN_PK";

    private static final Logger logger = LoggerFactory.getLogger(TableReareaDomain.class);

    /**
     * 合并列数量
     */
    private String grocolnum = null;
    /**
     * Parsed copy of grocolnum, updated only by setGrocolnum and set to 0 when that value is not
     * an integer. It is the number of leading entries in results that act as grouping columns.
     * tdProcess compares them row by row, groupPageSum builds subtotal rows over them, and any
     * value above 0 enables mergeCell.
     */
    private Integer grocolnumInt = 0;
    /**
     * 是否分页
     */
    private String paging = null;
    /**
     * 宽度自适应
     */
    private String autoWidth = null;
    /**
     * 列宽完全显示（不可拉伸）
     */
    private String fullDisplay = null;
    /**
     * 是否需要当前页合计行
     */
    private String ispagesum = null;
    /**
     * 小计标签
     */
    private String pagesumlab = null;
    /**
     * 小计行位置
     */
    private String pagesumpos = null;

    /**
     * 多少条处理一次,暂不使用
     */
    private String resultsNum = null;

    /**
     *使用抬头，抬头标签在每页末
     */
    private String isfix = null;

    /**
     * 表格说明
     */
    private XmlCdataDomain comment = new XmlCdataDomain();

    /**
     * 是否需要逻辑合计行
     */
    private String islogicsum = null;
    
    /**
     * 小计标签
     */
    private String logicsumlab = null;
    
    /**
     * 小计行位置
     */
    private String logicsumpos = null;

    /**
     * 数据集操作(暂只用在合计列上)，主表出合计，合计表后台配置这个一起执行
     */
    private String sumresultkey = null;

    /**
     * 不使用
     */
    private String discolor = null;
    /**
     * 属性固定列的数量
     */
    private String fixcolnum = null;

    /**
     * 子属性
     */
    private String rstAreaStr = null;

    /**
     * Selection mode that render() hands unchanged to the props as chooseType.
     */
    private String chooseCol = "not";// single,muilt,not 单选，多选

    /**
     * 属性子节点集合
     */
    private List<ResultDomain> results = new AutoArrayList<ResultDomain>(ResultDomain.class);

    /**
     * "展开"列按钮集合
     */
    private List<ButtonDomain> expandButtons = new AutoArrayList<ButtonDomain>(ButtonDomain.class);
    
    /**
     * 前景或背景排序
     */
    private String bgSort = null;

    /**
     * 是否延伸列宽
     */
    private String fitColumns = null;
    /**
     * 是否取消强制换行
     */
    private String nowrap = null;

    /**
     * Separator for header paths. analColumns builds label + ',' + headname and splits it, so the
     * label is the leaf and the last part is the outermost group. For label Amount and headname
     * East,Sales the path is [Amount, East, Sales], which gives group Sales, subgroup East and
     * leaf Amount.
     */
    private static final String SUPERTITLE_SEPSTR = ",";

    /**
     * 行主键key
     */
    private String rowKey = TABLE_COLUMN_PK;

    @Override
    public String xmlTagName() {
        return "tabrearea";
    }

    public TableReareaDomain() {
    }

    /**
     * Builds the props without data. It assigns an id if none is set, renders the buttons of
     * operate-type entries, turns issort 'on' into back or front sorting, builds the column tree
     * and collects column buttons, then applies row key, index and fixed columns through
     * handleColumns. Dynamic entries become single plain columns here because analColumns gets no
     * title values. The props are cached with setAreaProps so render(paramMap) can reuse them
     * instead of rebuilding.
     */
    @Override
    public SDTableReareaProps render() {
        // The generated id is written back with setId, so later calls keep the same id. Button
        // parent keys and the toolbar div id built from it therefore stay consistent across render
        // calls.
        setId(StringUtil.isNotEmpty(getId()) ? getId() : "Table_" + IdUtils.getPrimaryKey());
        SDTableReareaProps props = new SDTableReareaProps();
        boolean bgSort = "on".equals(getBgSort());
        List<ResultDomain> results = getResults();
        List<SDButtonProps> operateButtons = new ArrayList<>();
        for (ResultDomain resultDomain : results) {
            // The buttons of every operate entry go into one shared list tagged with this table's
            // id as parent key. With several operate entries the buttons accumulate, while the
            // operate width ends up as the last entry's width.
            if ("operate".equals(resultDomain.getType())) {
                List<ButtonDomain> buttons = resultDomain.getButtons();
                for (ButtonDomain btn : buttons) {
                    SDButtonProps btnProps = btn.render();
                    btnProps.setParentKey(getId());
                    btnProps.setStyleflag(true);
                    operateButtons.add(btnProps);
                }
                props.setOperateWidth(resultDomain.getWidth());
                props.setOperateButtons(operateButtons);
            }
            // 设置前景与背景排序
            if("on".equals(resultDomain.getIssort())) {
                // The entry itself is rewritten. After the first render its issort is back or
                // front rather than on, so a later render no longer re-derives it from bgSort.
                resultDomain.setIssort(bgSort ? "back" : "front");
            }
        }
        // Null dynamic arguments make analColumns treat dynamic entries as ordinary single
        // columns, because the title values that would expand them only come with data.
        List<SDTableColumnProps> columns = analColumns(results, null, null);
        List<SDButtonProps> columnButtons = new ArrayList<>();
        // Only top-level columns are inspected, so buttons of leaf columns nested under grouped
        // headers are not collected here.
        columns.stream().forEach((columnProps) -> {
            SDButtonProps buttonProps = columnProps.getButtonProps();
            if (buttonProps != null) {
                columnButtons.add(buttonProps);
            }
        });
        props.setColumnButtons(columnButtons);
        handleColumns(props, columns);
        props.setChooseType(chooseCol);
        props.setReaType(REA_TYPE_TABLE);
        props.setPaging("on".equals(getPaging()));
        props.setAutoWidth("on".equals(getAutoWidth()));
        logger.debug("table-props:" + JsonUtil.toJSONString(props));
        // The same object is cached before the remaining flags are set, so the pageSum, logicSum
        // and fullDisplay flags set below still reach render(paramMap).
        this.setAreaProps(props);
        // These front-end flags require exactly on, while analWithData only tests ispagesum and
        // islogicsum for emptiness when deciding whether to compute sums.
        props.setPageSum("on".equals(ispagesum));
        props.setLogicSum("on".equals(islogicsum));
        props.setFullDisplay("on".equals(getFullDisplay()));

        return (SDTableReareaProps) super.render();
    }

    /**
     * Finishes a column list in place and stores it on the props: row key expression, optional
     * leading index column, and left-fixed columns. A null or empty list stores an empty list and
     * skips all of that.
     */
    private void handleColumns(SDTableReareaProps props, List<SDTableColumnProps> columns) {
        if(columns != null && columns.size() > 0) {
            if(StringUtil.isEmpty(getRowKey())) {
                // With no row key configured, the key is a script expression joining the first and
                // last column fields. For example, columns code ... name give record =>
                // record.code + record.name.
                props.setRowKey("record => record."+columns.get(0).getDataIndex()+" + record."+columns.get(columns.size()-1).getDataIndex());
            } else {
                // By default rowKey is TABLE_COLUMN_PK, which matches the synthetic key that
                // render(paramMap) writes into each data row.
                props.setRowKey("record => record."+getRowKey());
            }
            // 序号显示
            if(StringUtil.isNotEmpty(String.valueOf(this.getOTHER("noCol")))) {
                // The index column is inserted before fixed columns are counted, so it is the
                // first column that fixcolnum fixes.
                SDTableColumnProps col = new SDTableColumnProps("_index", "序号");
                col.setValueType("index");
                col.setWidth("45px");
                columns.add(0, col);
            }
            // 多列固定
            if(StringUtil.isNotEmpty(getFixcolnum()) && !"0".equals(getFixcolnum())) {
                // A non-numeric fixcolnum throws NumberFormatException here.
                int fixCol = Integer.parseInt(getFixcolnum());
                // Hidden columns do not use up the fixed count, because each one raises the loop
                // bound by one. With fixcolnum 2 and columns [index, hidden, code, name], index
                // and code are fixed and name is not.
                for(int i = 0; i < fixCol && i < columns.size(); i++) {
                    SDTableColumnProps col = columns.get(i);
                    if(col.isHideInTable()) {
                        fixCol++;
                    } else {
                        col.setFixed("left");
                    }
                }
            }
            props.setColumns(columns);
        } else {
            props.setColumns(new ArrayList<>());
        }
    }

    /**
     * Fills the table with data. It reuses the cached props or builds them, and adds hidden
     * columns for fields that button init params reference as ${field}, so their values reach each
     * row. It then runs analWithData and stamps the synthetic row key into every row. When
     * analWithData returns a rebuilt column tree, that tree replaces the columns. Title and parsed
     * comment notes are set last.
     */
    @Override
    public SDTableReareaProps render(Map<String, List<Map<String, Object>>> paramMap) {
        SDTableReareaProps props = (SDTableReareaProps)getAreaProps();
        if(props == null) {
            props = render();
        }
        List<SDTableColumnProps> newColumns = new ArrayList<>();
        // Works on a copy, so hidden entries added for button fields never enter the configured
        // results list.
        List<ResultDomain> newResults = new ArrayList<>(results);
        List<SDButtonProps> buttons = new ArrayList<>();
        if(props.getOperateButtons() != null) {
            buttons.addAll(props.getOperateButtons());
        }
        if(props.getColumnButtons() != null) {
            buttons.addAll(props.getColumnButtons());
        }
        if(buttons.size() > 0) {
            Set<String> btnHiddenColumns = new HashSet<>();
            buttons.stream().forEach((button) -> {
                Map<String, Object> initParams = button.getInitParams();
                if(initParams != null) {
                    initParams.entrySet().stream().forEach((entry) -> {
                        Object entryValue = entry.getValue();
                        // A value such as ${orderId} names a data field, and stripping the first
                        // two characters and the last one yields orderId. Other values are
                        // literals and need no column.
                        if(entryValue != null && entryValue.toString().startsWith("${")
                                && entryValue.toString().endsWith("}")) {
                            btnHiddenColumns.add(entryValue.toString().substring(2, entryValue.toString().length() - 1));
                        }
                    });
                }
            });
            boolean exist = false;
            newColumns = new ArrayList<>();
            for(String btnHiddenColumn : btnHiddenColumns) {
                exist = false;
                // Only top-level columns are checked, so a field shown as a leaf under a grouped
                // header still gets an extra column.
                for(SDTableColumnProps columnProps : props.getColumns()) {
                    if(btnHiddenColumn.equals(columnProps.getDataIndex())) {
                        exist = true;
                        break;
                    }
                }
                if(!exist) {
                    // The new column and the matching hidden entry go together. The column
                    // declares the field, and the hidden entry makes tdProcess copy its value into
                    // each row, since hidden is one of the types it keeps.
                    SDTableColumnProps columnProps = new SDTableColumnProps(btnHiddenColumn, "false", true);
                    newColumns.add(columnProps);
                    ResultDomain resultDomain = new ResultDomain(btnHiddenColumn, "hidden");
                    newResults.add(resultDomain);
                }
            }
            // These columns are appended to the cached props' own column list, which is the list
            // the existence check reads.
            props.getColumns().addAll(newColumns);
        }
        // analWithData returns the row maps under dataSource. Only in the dynamic-title or merge
        // cases does it also return a rebuilt column tree under columns.
        Map<String, Object> map = analWithData(paramMap, newResults);
        List<Map<String, Object>> dataSource = (List<Map<String, Object>>) map.get("dataSource");
        if(dataSource != null) {
            // Sum rows are part of dataSource too, so they also receive keys. The key is the row's
            // position in the final list; for example, a leading page-sum row gets
            // TABLE_COLUMN_PK0.
            for(int i = 0; i < dataSource.size(); i++) {
                dataSource.get(i).put(TABLE_COLUMN_PK, TABLE_COLUMN_PK+i);
            }
            props.setData(dataSource);
        }
        newColumns = (List<SDTableColumnProps>) map.get("columns");
        if(newColumns != null) {
            // handleColumns runs again on the rebuilt tree to add the index column and fixed
            // settings that analColumns does not produce. The row-key column is appended
            // afterwards, so it is never counted as a fixed column.
            handleColumns(props, newColumns);
            // Built with the same arguments as the button-field columns, so the synthetic key
            // field is declared alongside the data.
            SDTableColumnProps columnPkProps = new SDTableColumnProps(TABLE_COLUMN_PK, "false", true);
            newColumns.add(columnPkProps);
            props.setColumns(newColumns);
        }
        props.setTitle(getTitle());
        // The comment CDATA has its placeholders resolved against paramMap and is wrapped in the
        // toolbar div built by getCommentCode.
        props.setNotes(getCommentCode(getComment().getCdata(), paramMap, "").toString());
        logger.debug("table-props:" + JsonUtil.toJSONString(props));
        return props;
    }

    /**
     * Runs the data pipeline in a fixed order. First come the title values and column tree
     * (dataPrepare), then cell rows and page sums (tdProcess), then logic sums from a second
     * result set. After that come formulas that may read those sums, span scripts, flattening to
     * row maps (tdGenerate) and finally the sum rows. Each step reads what an earlier one
     * produced, so reordering the steps breaks those reads.
     */
    private Map<String, Object> analWithData(Map<String, List<Map<String, Object>>> paramMap, List<ResultDomain> newResults) {
        try {
            List<Map<String, TableCell>> heads = new AutoArrayList<Map<String, TableCell>>(HashMap.class);
            // 动态列部分
            List<ResultDomain> dynList = new ArrayList<ResultDomain>();
            // 动态抬头的值(自动去重)
            List<String> titleValues = new ArrayList<String>();

            parseTitle(paramMap);

            List<SDTableColumnProps> columnList = dataPrepare(newResults, paramMap, heads, dynList, titleValues);
            // 小计的合并计算Map
            Map<String, Map<String, Double>> pageSumMap = null;
            // 小计的解析计算Map
            if(!isEmpty(ispagesum)) {
                // Sums are keyed by group path. The '' key holds grand totals, and with two
                // grouping columns keys such as '^East' and '^East^North' hold group totals.
                // ispagesum is only tested for emptiness here, not compared with on.
                pageSumMap = new HashMap<String, Map<String, Double>>();
                pageSumMap.put("", new HashMap<String, Double>());
            }
            // 此处记录每个表格的数据，合计行需要
            List<Map<String, TableCell>> cellMapList = new ArrayList<Map<String, TableCell>>();
            // Rows are looked up first under '_' plus the table id, for example _Table_x. If
            // paramMap has no such entry, the configured result key is used instead.
            String resultkey = "_"+getId();
            if(!paramMap.containsKey(resultkey)) {
                resultkey = getResultkey();
            }
            tdProcess(newResults, paramMap.get(resultkey), dynList, titleValues, pageSumMap, cellMapList);

            Map<String, Map<String, Double>> logicSumMap = null;
            // Logic sums come from the separate result set under sumresultkey. Its rows are
            // processed like table rows but collected into lsCellMapList, which is then discarded,
            // so only the totals in logicSumMap remain.
            if(!isEmpty(islogicsum)) {
                List<Map<String, TableCell>> lsCellMapList = new ArrayList<Map<String, TableCell>>();
                logicSumMap = new HashMap<String, Map<String, Double>>();
                logicSumMap.put("", new HashMap<String, Double>());
                tdProcess(newResults, paramMap.get(sumresultkey), dynList, titleValues, logicSumMap, lsCellMapList);
            }

            // 先做自定义的列计算获取计算值,计算顺序保持
            try {
                // An IOException from formula processing is only logged, and cells keep their raw
                // values. A ServiceException from a bad formula still propagates.
                formulaProcess(newResults, dynList, titleValues, paramMap, logicSumMap, pageSumMap, cellMapList);
            } catch (IOException e) {
                LogUtil.logger.error("文件读取失败", e);
            }
            // 处理合并结构层级
            if(cellMapList.size() > 0 && grocolnumInt > 0) {
                // Span scripts are only needed with grouping columns, since only the grouping path
                // in tdProcess and groupPageSum produces rowspans and colspans.
                mergeCell(cellMapList, columnList);
            }
            LogUtil.logger.debug(JsonUtil.toJSONString(columnList));

            // tdGenerate drops the TableCell span data. From here on, spans survive only as the
            // onCell scripts set by mergeCell.
            List<Map<String, Object>> tbody = tdGenerate(newResults, dynList, titleValues, paramMap, cellMapList);
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> pageSum = null;
            Map<String, Object> logicSum = null;
            // With no body rows no sum row is produced, so an empty table stays empty.
            if(tbody.size() > 0) {
                if(StringUtil.isNotEmpty(ispagesum)) {
                    pageSum = sumGenerate(newResults, dynList, titleValues, pageSumMap, pagesumlab, "pageSum");
                }
                if(StringUtil.isNotEmpty(islogicsum)) {
                    logicSum = sumGenerate(newResults, dynList, titleValues, logicSumMap, logicsumlab, "logicSum");
                }
            }
            // A page-sum row is placed first for 'first' and last for 'end'. Any other value,
            // including null or none, leaves it out even though it was computed.
            if (pageSum != null && !pageSum.isEmpty()) {// 有合计行
                if ("first".equals(pagesumpos)) {
                    tbody.add(0, pageSum);
                } else if ("end".equals(pagesumpos)) {
                    tbody.add(pageSum);
                }
            }

            // A logic-sum row goes first only for 'first' and at the end otherwise, including
            // null. When both positions are first, the logic sum is inserted after the page sum
            // and so ends up above it.
            if (logicSum != null && !logicSum.isEmpty()) {
                if("first".equals(logicsumpos)) {
                    tbody.add(0, logicSum);
                }
                if (!"first".equals(logicsumpos)) {
                    tbody.add(logicSum);
                }
            }
            LogUtil.logger.debug(JsonUtil.toJSONString(tbody));
            // Columns are returned only when dynamic titles expanded the header or grouping
            // attached span scripts. Otherwise render(paramMap) keeps the columns from render().
            if((!dynList.isEmpty() && !titleValues.isEmpty()) || (cellMapList.size() > 0 && grocolnumInt > 0)) {
                map.put("columns", columnList);
            }
            map.put("dataSource", tbody);
            return map;
        } catch (ServiceException e) {
            throw e;
        }
    }

    /**
     * 数据依赖的定义准备
     */
    private List<SDTableColumnProps> dataPrepare(List<ResultDomain> results, Map<String, List<Map<String, Object>>> paramMap, List<Map<String, TableCell>> heads, List<ResultDomain> dynList,
            Collection<String> titleValues) {
        // Collects the distinct title values for dynamic columns from the first title-type entry,
        // drops rows that carry only title data, and builds the column tree with those titles.
        // Without a title entry titleValues stays empty, and dynamic entries produce no columns.
        String titleName = null;
        for (ResultDomain resultDomain : results) {
            if ("title".equals(resultDomain.getType())) {
                // Lower-cased because row maps are read with lower-case keys throughout.
                titleName = resultDomain.getId().toLowerCase();
                break;
            }
        }
        if (!isEmpty(titleName)) {
            // Titles are ordered by their index value under Chinese collation. Index values that
            // collate as equal share one entry, and the later row's title replaces the earlier
            // one.
            Map<String, String> tmap = new TreeMap<String, String>(Collator.getInstance(Locale.CHINESE));
            // 抬头列
            List<Map<String, Object>> rstList = paramMap.get(getResultkey());
            // Titles are read only from the configured result key, even when analWithData reads
            // rows from the '_' plus id entry.
            rstList = rstList == null ? new ArrayList<Map<String, Object>>() : rstList;
            // 去除 只有title字段有值的空行
            for (int i = 0; i < rstList.size(); i++) {
                Map<String, Object> lineMap = rstList.get(i);
                // The companion field with suffix _idx gives the sort order, and the title itself
                // is used when that field is missing or empty. Rows (title B, idx 1) and (title A,
                // idx 2) yield titles [B, A].
                Object titleIndex = lineMap.get(titleName.toLowerCase() + "_idx");
                Object titleValue = lineMap.get(titleName.toLowerCase());

                // 只有存在值的才放入表头，防止null值的表头存在
                if (titleValue != null && !"".equals(titleValue.toString())) {
                    if (titleIndex == null || "".equals(titleIndex.toString())) {
                        titleIndex = titleValue;
                    }
                    tmap.put(titleIndex.toString(), titleValue.toString());
                }

                // A row whose only non-null values are the title and its index adds a title but no
                // data. It is removed from the list held in paramMap, and i is stepped back so the
                // following row is not skipped.
                boolean hasValue = false;
                for (String key : lineMap.keySet()) {
                    if (!key.equals(titleName) && !key.equals(titleName + "_idx") && lineMap.get(key) != null) {
                        hasValue = true;
                        break;
                    }
                }
                if (!hasValue) {
                    rstList.remove(i);// 删除只有抬头字段所在的行
                    i--;
                }
            }
            // Values already present are skipped, so two index keys that carry the same title
            // produce one dynamic column group.
            for (String str : tmap.values()) {
                if (!titleValues.contains(str)) {
                    titleValues.add(str);
                }
            }
        }

        return analColumns(results, dynList, titleValues);
    }

    /**
     * 解析列定义
     * @param results
     * @return
     */
    private List<SDTableColumnProps> analColumns(List<ResultDomain> results, List<ResultDomain> dynList, Collection<String> titleValues) {
        // Turns entries into a column tree. Each entry's header path is its label followed by its
        // headname parts, and entries with neither are skipped. Title and operate entries produce
        // no column, and common entries go through dealColumDefine. Dynamic entries are expanded
        // once per title when the title lists are given. Other types are rendered as a single flat
        // column.
        List<SDTableColumnProps> columns = new ArrayList<>();
        for (ResultDomain resultDomain : results) {
            String headName = resultDomain.getHeadname();
            if (isEmpty(headName)) {// 允许没有多层组合表头，但单层表头不能没有
                if (isEmpty(resultDomain.getLabel())) {
                    continue;
                } else {
                    headName = resultDomain.getLabel();
                }
            } else {
                headName = resultDomain.getLabel() + SUPERTITLE_SEPSTR + headName;
            }

            switch (resultDomain.getType()) {
            case "title":
                {
                    continue;
                }
            case "operate":
                {
                    continue;
                }
            case "common":
                {
                    // Without a headname the path has one element, and dealColumDefine renders a
                    // flat column.
                    List<String> commonNames = Arrays.asList(headName.split(SUPERTITLE_SEPSTR));
                    dealColumDefine(columns, commonNames, resultDomain);
                    continue;
                }
            case "dynamic":
                {
                    // The entry is registered in dynList even when titleValues is empty, so later
                    // steps know its id although no column was generated.
                    if (dynList != null && titleValues != null) {
                        dynList.add(resultDomain);
                        String dynId = resultDomain.getId();
                        for (String titleValue : titleValues) {
                            String newHead = headName + SUPERTITLE_SEPSTR + titleValue;
                            List<String> names = Arrays.asList(newHead.split(SUPERTITLE_SEPSTR));
                            // The id is swapped to the title-prefixed form only while rendering
                            // and then restored, so the shared entry keeps its plain id. With id
                            // amt and titles [A, B] the leaves are Aamt and Bamt. The title is the
                            // last path element and therefore the outermost group, so all dynamic
                            // entries with the same title collect under one group.
                            resultDomain.setId(genDynamicId(titleValue, dynId));
                            dealColumDefine(columns, names, resultDomain);
                            resultDomain.setId(dynId);
                        }
                        continue;
                    }
                }
            default:
            }

            // Reached for types other than the four above, and for dynamic entries when the title
            // lists are null, as in render().
            SDTableColumnProps col = resultDomain.render();
            columns.add(col);
        }
        return columns;
    }

    /**
     * 生成动态列ID
     */
    private String genDynamicId(String titleValue, String id) {
        // Plain concatenation with the title first, so title A and id amt give Aamt. tdProcess,
        // formulaProcess, tdGenerate and sumGenerate all rebuild keys this way, so they must stay
        // in step.
        return titleValue + id;
    }

    /** 动态列公式的数据：动态列id取该抬头的值 */
    private Map<String, Object> titleDataMap(Map<String, Object> dataMap, List<ResultDomain> dynList, String titleValue) {
        // Copies the row data and rebinds each dynamic id to this title's value, so a formula on a
        // dynamic column can name sibling dynamic ids plainly. For title A, amt maps to the value
        // stored under Aamt. The original map is not changed.
        Map<String, Object> titleMap = new HashMap<>(dataMap);
        for (ResultDomain dynCol : dynList) {
            titleMap.put(dynCol.getId(), dataMap.get(genDynamicId(titleValue, dynCol.getId())));
        }
        return titleMap;
    }

    /**
     * Inserts one entry into a column tree, walking its path from the outermost group. names is
     * ordered leaf first. The last name is matched by title against this level's columns; if
     * absent, a group node with no data index and search off is created, and the call recurses on
     * the remaining prefix. At one name the entry is rendered as the leaf, and its button gets
     * this table as parent key and the column's field as primary key. Any failure is rethrown as
     * ServiceException naming the entry id.
     */
    private void dealColumDefine(List<SDTableColumnProps> columns, List<String> names, ResultDomain resultDomain) {
        try {
            String name = names.get(names.size() - 1);
            if (names.size() == 1) {
                // 处理按钮部分
                SDTableColumnProps col = resultDomain.render();
                SDButtonProps buttonProps = col.getButtonProps();
                if (buttonProps != null) {
                    buttonProps.setParentKey(getId());
                    buttonProps.setPrimaryKey(col.getDataIndex());
                }
                columns.add(col);
                return;
            }

            SDTableColumnProps curColumn = null;
            for(SDTableColumnProps col : columns) {
                if(name.equals(col.getTitle())) {
                    curColumn = col;
                    break;
                }
            }
            if(curColumn == null) {
                curColumn = new SDTableColumnProps(null, name);
                curColumn.setChildren(new ArrayList<SDTableColumnProps>());
                curColumn.setSearch("false");
                columns.add(curColumn);
            }
            List<String> newNames = names.subList(0, names.size() - 1);
            dealColumDefine(curColumn.getChildren(), newNames, resultDomain);
        } catch (Exception e) {
            throw new ServiceException("处理多层表头失败，当前列：" + resultDomain.getId(), e);
        }
    }

    /**
     * 表格数据统计计算生成，结构化
     * 单元格合并展示规则
     * 非普通列，逐条独立展示
     * 动态列，连续合并展示
     * 普通列，连续合并展示，且合并同行范围一起展示
     * 为了逻辑简便，首先排除重复行，再考虑逻辑层级展示合并、
     */
    private void tdProcess(List<ResultDomain> results, List<Map<String, Object>> paramMapList, List<ResultDomain> dynList, Collection<String> titleValues, Map<String, Map<String, Double>> pageSumMap,
            List<Map<String, TableCell>> cellMapList) {
        // 取结果集，开始处理
        if (paramMapList == null || paramMapList.size() == 0) {
            // No rows means no cells, no sums and no subtotal rows.
            return;
        }
        // Turns result rows into cell rows (maps from field key to TableCell) appended to
        // cellMapList. With dynamic columns, consecutive rows that share all common and file
        // values pivot into one line with one cell per title. With grouping columns, it compares
        // each row against the previous row's group values to extend rowspans, and inserts
        // subtotal rows through groupPageSum. When pageSumMap is given, it sums calculable numeric
        // values per group path. Rows must arrive sorted by those columns, since only neighbouring
        // rows are merged or grouped.
        Map<String, TableCell> cellMap = null;
        Object titleValue = null;
        String oldKey = "";
        // Holds the group values of the previous row; all are null before the first row, and null
        // data values are stored as empty strings.
        Object[] oldGroupCol = new Object[grocolnumInt];
        for (Map<String, Object> lineMap : paramMapList) {
            // 是否需要新增一行元素
            boolean isNewLine = false;
            boolean hasCommon = false;

            // The line key is the common and file values joined with commas, for example 'East,'.
            // Rows (East, title A, 10) and (East, title B, 20) share that key and fill one line
            // with Aamt=10 and Bamt=20. Without any common or file entry, every row starts a new
            // line.
            if (dynList.size() > 0) {
                String newKey = "";
                for (ResultDomain resultDomain : results) {
                    if ("common".equals(resultDomain.getType()) || "file".equals(resultDomain.getType())) {
                        Object value = lineMap.get(resultDomain.getId().toLowerCase());
                        newKey += value + ",";
                        hasCommon = true;
                    }
                }
                // 不一样重新开始，否则只有都没有的时候会这样
                if (!oldKey.equals(newKey) || !hasCommon) {
                    oldKey = newKey;
                    isNewLine = true;
                }
            } else {
                // 没有动态列，每条均重新计算
                isNewLine = true;
            }

            // 组合控制列开始校验，如果多列组合有一条变化则应该从第一条进行重新分组
            int groupChangeLevel = grocolnumInt;

            // groupChangeLevel starts at grocolnumInt, which means no group changed, and drops to
            // the first grouping column whose value differs. Continuation lines skip this check.
            if (grocolnumInt > 0 && isNewLine) {// 需要新增元素
                boolean isGroupChanged = false;
                // 逻辑分组，针对需要单独生成合计行
                for (int i = 0; i < grocolnumInt; i++) {
                    // Grouping columns are the first grocolnumInt entries of results by position,
                    // whatever their type.
                    Object value = lineMap.get(results.get(i).getId().toLowerCase());
                    if (value == null) {
                        value = "";
                    }
                    if (oldGroupCol[i] == null || !oldGroupCol[i].equals(value)) {
                        isGroupChanged = true;
                        groupChangeLevel = i;
                        break;
                    }
                }
                // On the first row oldGroupCol[0] is still null, so no subtotal is emitted. Later
                // changes close every group from the changed level down before this row's cells
                // are added.
                if (isGroupChanged && oldGroupCol[0] != null && pageSumMap != null) {
                    // 已有分组合计行
                    groupPageSum(oldGroupCol, groupChangeLevel, pageSumMap, cellMapList);
                }
                // For each unchanged level, the earliest row whose cell holds that group value
                // gets its rowspan raised by one, and the new row's cell there gets rowspan 0. k
                // is shared across levels, so the search for a deeper level starts where the outer
                // group's span begins. With one grouping column and rows East, East, West, the
                // first East cell reaches rowspan 2, then 3 if an East subtotal row is added.
                int k = 0;
                // 自动设置以前的单元格合并个数
                for (int j = 0; j < groupChangeLevel; j++) {
                    Object value = oldGroupCol[j];
                    if (value == null) {
                        break;
                    }
                    // 如果同值，则级联向上合并即可
                    for (; k < cellMapList.size(); k++) {
                        Map<String, TableCell> curMap = cellMapList.get(k);
                        TableCell cell = curMap.get(results.get(j).getId());
                        if (value.equals(cell.getValue())) {
                            cell.setRowspan(cell.getRowspan() + 1);
                            break;
                        }
                    }
                }
                // Stored only after the rowspan work, because that work needs the previous values.
                for (int i = 0; i < oldGroupCol.length; i++) {
                    Object groupValue = lineMap.get(results.get(i).getId().toLowerCase());
                    oldGroupCol[i] = groupValue == null ? "" : groupValue;
                }
            }
            // A continuation line keeps writing into the previous cellMap.
            if (isNewLine) {
                cellMap = new HashMap<String, TableCell>();
                cellMapList.add(cellMap);
            }
            for (int i = 0; i < results.size(); i++) {
                ResultDomain resultDomain = results.get(i);
                Object value = lineMap.get(resultDomain.getId().toLowerCase());
                if (value == null) {
                    value = "";
                }
                // The title value is taken when the loop reaches the title entry. That entry must
                // therefore precede dynamic entries in results, or their keys use the previous
                // row's title.
                if ("title".equals(resultDomain.getType())) {
                    titleValue = value;
                }
                // Only common, file, dynamic and hidden entries become cells; the title and other
                // types are read but not stored.
                if (!"common".equals(resultDomain.getType()) && !"file".equals(resultDomain.getType()) && !"dynamic".equals(resultDomain.getType()) && !"hidden".equals(resultDomain.getType())) {
                    continue;
                }
                // On a continuation line, the common and file cells already came from the line's
                // first row.
                if (!isNewLine && ("common".equals(resultDomain.getType()) || "file".equals(resultDomain.getType()))) {
                    continue;
                }
                // Grouping columns that did not change get rowspan 0, because an earlier row's
                // cell spans over them.
                int rowspan = 1;
                if (i < groupChangeLevel) {
                    rowspan = 0;
                }

                if (value != null) {
                    TableCell cell = new TableCell(value, rowspan, 1);
                    String key;
                    if ("dynamic".equals(resultDomain.getType())) {
                        key = genDynamicId(titleValue.toString(), resultDomain.getId());
                    } else {
                        key = resultDomain.getId();
                    }
                    // 同一行中已存在该列时不再放入
                    if (!cellMap.containsKey(key)) {
                        // The first value for a key in a line wins, so duplicate source rows for
                        // one title do not overwrite it.
                        cellMap.put(key, cell);
                    }
                    // Sums count only calculable entries whose value parses as a double; other
                    // values, including empty strings, add nothing. The sum key grows by one group
                    // value per pass. With two grouping columns, region East, area North and
                    // amount 5, the value 5 is added to amount under '', '^East' and
                    // '^East^North'.
                    if (pageSumMap != null && resultDomain.isCalculable() && value != null) {
                        String sumKey = "";
                        for (int j = 0; j <= grocolnumInt; j++) {
                            if (!pageSumMap.containsKey(sumKey)) {
                                pageSumMap.put(sumKey, new HashMap<String, Double>());
                            }
                            Map<String, Double> lineSumMap = pageSumMap.get(sumKey);
                            Double dd = lineSumMap.get(key);
                            try {
                                Double.parseDouble(value.toString());
                            } catch (Exception e) {
                                continue;
                            }
                            Double nowValue = StringUtil.isNotEmpty(value.toString()) ? Double.parseDouble(value.toString()) : 0;
                            if (dd == null) {
                                dd = nowValue;
                            } else {
                                dd += nowValue;
                            }
                            lineSumMap.put(key, dd);
                            sumKey += "^" + lineMap.get(results.get(j).getId().toLowerCase());
                        }
                    }
                }
            }
        }
        // After the last row, all open groups are closed from level 0 down, so the final groups
        // get their subtotal rows too.
        if (grocolnumInt > 0 && pageSumMap != null) {
            groupPageSum(oldGroupCol, 0, pageSumMap, cellMapList);
        }
    }

    /**
     * 对应分组合计页
     * @param oldGroupCol
     */
    private void groupPageSum(Object[] oldGroupCol, int groupChangeLevel, Map<String, Map<String, Double>> pageSumMap, List<Map<String, TableCell>> cellMapList) {
        // Closes groups from the deepest level up to groupChangeLevel and appends one subtotal row
        // per level to cellMapList. For level i it builds the sum key from the first i+1 group
        // values. It extends the rowspan of the rows holding those values to cover the new row,
        // unless pagesumpos is none. The subtotal row carries that path's sums, the group values
        // with colspan 0, the label spanning the remaining grouping columns, empty colspan-0 cells
        // after the label, and a marker cell holding pagesumpos.
        for (int i = oldGroupCol.length - 1; i >= groupChangeLevel; i--) {
            int k = 0;
            String key = "";
            for (int j = 0; j <= i; j++) {
                String value = oldGroupCol[j] == null ? "" : oldGroupCol[j].toString();
                key += "^" + value;
                // 如果同值，则级联向上合并即可
                while (k < cellMapList.size()) {
                    Map<String, TableCell> curMap = cellMapList.get(k);
                    TableCell cell = curMap.get(results.get(j).getId());
                    if (cell != null && value != null && value.equals(cell.getValue())) {
                        if (!"none".equals(pagesumpos)) {
                            cell.setRowspan(cell.getRowspan() + 1);
                        }
                        break;
                    }
                    k++;
                }
            }
            Map<String, TableCell> cellMap = new HashMap<String, TableCell>();
            cellMapList.add(cellMap);
            Map<String, Double> lineSumMap = pageSumMap.get(key);
            if (lineSumMap != null) {
                for (String mapKey : lineSumMap.keySet()) {
                    Double dd = lineSumMap.get(mapKey);
                    TableCell cell = new TableCell(dd, 1, 1);
                    cellMap.put(mapKey, cell);
                }
            }
            // j runs up to oldGroupCol.length inclusive, so results needs at least grocolnumInt +
            // 1 entries. With two grouping columns, closing level 1 gives cells [East colspan 0,
            // North colspan 0, label colspan 1]. Closing level 0 gives [East colspan 0, label
            // colspan 2, empty colspan 0].
            for (int j = 0; j <= oldGroupCol.length; j++) {
                // 分组之前带值
                if (j <= i) {
                    // Colspan 0 makes writeCellxss skip the cell, and mergeCell emits no span for
                    // it.
                    cellMap.put(results.get(j).getId(), new TableCell(oldGroupCol[j], 1, 0));
                } else if (j == i + 1) {
                    // 第一个总结点，跨越到最后一列
                    cellMap.put(results.get(j).getId(), new TableCell("小计", 1, oldGroupCol.length - i));
                    // Marks the row as a subtotal and records its configured position.
                    cellMap.put("@pagesumpos@", new TableCell(pagesumpos, 1, 1));
                } else {
                    cellMap.put(results.get(j).getId(), new TableCell("", 1, 0));
                }

            }
        }
    }

    /**
     * 最终执行公式处理单元格值
     * @param results
     */
    @SuppressWarnings("unchecked")
    private void formulaProcess(List<ResultDomain> results, List<ResultDomain> dynList, Collection<String> titleValues, Map<String, List<Map<String, Object>>> paramMap,
            Map<String, Map<String, Double>> logicSumMap, Map<String, Map<String, Double>> pageSumMap, List<Map<String, TableCell>> cellMapList) throws IOException {
        // Evaluates formula columns after all raw values and sums exist. When any entry has a
        // formula, it first exposes totals to formulas, then evaluates logic-sum formulas, then
        // page-sum formulas, then each cell row in cellMapList, subtotal rows included. Formulas
        // run in results order, and each result is written back into the data map, so a formula
        // can use the results of formulas defined before it.
        boolean hasCalculateLine = false;
        try {
            // One engine serves every evaluation. getEngineByName returns null when the runtime
            // offers no JavaScript engine.
            ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
            for (ResultDomain resultDomain : results) {
                String formula = resultDomain.getFormula();
                if (formula != null && !"".equals(formula)) {
                    hasCalculateLine = true;
                    break;
                }
            }

            // 如果存在计算行逻辑，需要将原始值全部读取处理
            if (hasCalculateLine) {
                Map<String, Object> pageDataMap = new HashMap<>();
                // Page-sum data holds the grand totals under their field keys. For each dynamic id
                // it also holds a list of that id's per-title totals in titleValues order, with
                // null for missing ones. With titles [A, B], amt maps to [total of Aamt, total of
                // Bamt].
                if (!isEmpty(ispagesum)) {
                    pageDataMap.putAll(pageSumMap.get(""));
                    for (ResultDomain resultDomain : dynList) {
                        List<Double> dynValueList = new ArrayList<>();
                        for (String value : titleValues) {
                            Double cell = pageSumMap.get("").get(genDynamicId(value, resultDomain.getId()));
                            dynValueList.add(cell);
                        }
                        pageDataMap.put(resultDomain.getId(), dynValueList);
                    }
                }

                // Logic-sum data is built the same way from the logic totals.
                Map<String, Object> logicDataMap = new HashMap<>();
                if (!isEmpty(islogicsum)) {
                    logicDataMap.putAll(logicSumMap.get(""));
                    for (ResultDomain resultDomain : dynList) {
                        List<Double> dynValueList = new ArrayList<>();
                        for (String value : titleValues) {
                            Double cell = logicSumMap.get("").get(genDynamicId(value, resultDomain.getId()));
                            dynValueList.add(cell);
                        }
                        logicDataMap.put(resultDomain.getId(), dynValueList);
                    }
                }
                Map<String, Object> dataMap = new HashMap<>();
                // 先行注册逻辑合计，此合计不参与
                if (!isEmpty(islogicsum)) {
                    // Logic-sum formulas run first, so page-sum and row formulas can read their
                    // results through _logicsum. Later putAll calls override earlier ones, so
                    // result-set lists from paramMap shadow total entries that have the same key.
                    dataMap = new HashMap<>();
                    if (!logicSumMap.get("").isEmpty()) {
                        dataMap.put("_pagesum", pageDataMap);
                        dataMap.put("_logicsum", logicDataMap);
                        dataMap.putAll(logicDataMap);
                        dataMap.putAll(paramMap);
                        // After evaluation, logicDataMap is refreshed from the totals so computed
                        // totals are visible under their ids.
                        sumFormulaProcess(results, dynList, titleValues, logicSumMap, "_logicsum", dataMap, engine);
                        // 修正合计结果数据，防止丢失
                        logicDataMap.putAll(logicSumMap.get(""));
                    }
                }

                // Page-sum formulas run only when page totals were collected. Their results are
                // copied back into pageDataMap before the row formulas run.
                if (!isEmpty(ispagesum) && !pageSumMap.get("").isEmpty()) {
                    // 解析计算合计行
                    dataMap = new HashMap<>();
                    dataMap.put("_pagesum", pageDataMap);
                    dataMap.put("_logicsum", logicDataMap);
                    dataMap.putAll(pageDataMap);
                    dataMap.putAll(paramMap);
                    // 先合计处理，保存中间值
                    sumFormulaProcess(results, dynList, titleValues, pageSumMap, "_pagesum", dataMap, engine);
                    pageDataMap.putAll(pageSumMap.get(""));
                }

                // 逐行计算公式列
                for (Map<String, TableCell> lineMap : cellMapList) {
                    // Each row sees the two sum maps and its own cells as TableCell objects. The
                    // result-set lists of paramMap are added last and override same-named entries.
                    dataMap = new HashMap<>();
                    dataMap.put("_pagesum", pageDataMap);
                    dataMap.put("_logicsum", logicDataMap);
                    dataMap.putAll(lineMap);
                    dataMap.putAll(paramMap);

                    // Each dynamic id is bound to the list of this row's cells per title, so
                    // formulas on other columns can aggregate across titles. Missing titles appear
                    // as null.
                    for (ResultDomain resultDomain : dynList) {
                        List<TableCell> dynValueList = new ArrayList<>();
                        for (String value : titleValues) {
                            TableCell cell = lineMap.get(genDynamicId(value, resultDomain.getId()));
                            dynValueList.add(cell);
                        }
                        dataMap.put(resultDomain.getId(), dynValueList);
                    }

                    // 按列定义顺序执行公式
                    for (ResultDomain resultDomain : results) {
                        String formula = resultDomain.getFormula();
                        if (formula != null && !"".equals(formula)) {
                            // A dynamic formula is evaluated once per title with that title's view
                            // of the row, and its result is stored under the title-prefixed id. A
                            // null result stops the whole render with a ServiceException quoting
                            // the parsed formula.
                            if ("dynamic".equals(resultDomain.getType())) {
                                // 每列处理
                                for (String value : titleValues) {
                                    String parsedFormula = parseFormula(formula, titleDataMap(dataMap, dynList, value));
                                    Object obj;
                                    obj = JScriptParserUitl.toParse(engine, parsedFormula);
                                    if (obj == null) {
                                        throw new ServiceException("计算公式定义错误[" + parsedFormula + "]");
                                    }
                                    lineMap.put(genDynamicId(value, resultDomain.getId()), new TableCell(obj));
                                    dataMap.put(genDynamicId(value, resultDomain.getId()), new TableCell(obj));
                                }
                            } else {
                                // For other columns, the result becomes the row's cell under the
                                // entry id and is added to dataMap for later formulas.
                                String parsedFormula = parseFormula(formula, dataMap);
                                Object obj = JScriptParserUitl.toParse(engine, parsedFormula);
                                if (obj == null) {
                                    throw new ServiceException("计算公式定义错误[" + parsedFormula + "]");
                                }
                                lineMap.put(resultDomain.getId(), new TableCell(obj));
                                dataMap.put(resultDomain.getId(), new TableCell(obj));
                            }
                        }
                    }

                }

            }
        } catch (ServiceException e) {
            throw e;
        }
    }

    /**
     * 解析合计公式
     */
    @SuppressWarnings({ "unchecked" })
    private void sumFormulaProcess(List<ResultDomain> results, List<ResultDomain> dynList, Collection<String> titleValues, Map<String, Map<String, Double>> sumMap, String keyName,
            Map<String, Object> dataMap, ScriptEngine engine) {
        // Evaluates formulas against the total data and writes numeric results into three places:
        // the '' totals of sumMap, the map stored under keyName in dataMap, and dataMap itself, so
        // later formulas and sumGenerate see them. Entries without a formula, or with datatype
        // text or time, are skipped. A blank result leaves the total unchanged. A non-numeric
        // result throws NumberFormatException from parseDouble.
        try {
            for (ResultDomain resultDomain : results) {
                String formula = resultDomain.getFormula();
                // 合计动态列，直接获取后台配置的合计的id,然后抬头
                if (isEmpty(formula) || ("text").equals(resultDomain.getDatatype()) || ("time").equals(resultDomain.getDatatype())) {
                    continue;
                }
                if ("dynamic".equals(resultDomain.getType())) {
                    for (String value : titleValues) {
                        String parsedFormula = parseFormula(formula, titleDataMap(dataMap, dynList, value));
                        Object obj = JScriptParserUitl.toParse(engine, parsedFormula);
                        if (obj == null) {
                            throw new ServiceException("计算公式定义错误[" + parsedFormula + "]");
                        }
                        if (!"".equals(obj.toString().trim())) {
                            sumMap.get("").put(genDynamicId(value, resultDomain.getId()), Double.parseDouble(obj.toString()));
                            ((Map<String, Double>) dataMap.get(keyName)).put(genDynamicId(value, resultDomain.getId()), Double.parseDouble(obj.toString()));
                            dataMap.put(genDynamicId(value, resultDomain.getId()), Double.parseDouble(obj.toString()));
                        }
                    }
                } else {
                    String parsedFormula = parseFormula(formula, dataMap);
                    Object obj = JScriptParserUitl.toParse(engine, parsedFormula);
                    if (obj == null) {
                        throw new ServiceException("计算公式定义错误[" + parsedFormula + "]");
                    }
                    if (!"".equals(obj.toString().trim())) {
                        sumMap.get("").put(resultDomain.getId(), Double.parseDouble(obj.toString()));
                        ((Map<String, Double>) dataMap.get(keyName)).put(resultDomain.getId(), Double.parseDouble(obj.toString()));
                        dataMap.put(resultDomain.getId(), Double.parseDouble(obj.toString()));
                    }

                }

            }
        } catch (ServiceException e) {
            throw e;
        }
    }

    /**
     * Flattens cell rows into plain value maps for the client, one per row of cellMapList,
     * subtotal rows included; spans are dropped here. Dynamic values are emitted at the title
     * entry's place for every title and dynamic id combination, so without a title entry they do
     * not appear. Missing cells become empty strings.
     */
    private List<Map<String, Object>> tdGenerate(List<ResultDomain> results, List<ResultDomain> dynList, Collection<String> titleValues, Map<String, List<Map<String, Object>>> paramMap,
            List<Map<String, TableCell>> cellMapList) {
        List<Map<String, Object>> allTrData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < cellMapList.size(); i++) {
            Map<String, TableCell> lineMap = cellMapList.get(i);
            Map<String, Object> tdData = new HashMap<String, Object>();

            for (ResultDomain resultDomain : results) {
                if ("dynamic".equals(resultDomain.getType())) {
                    continue;
                }
                if ("title".equals(resultDomain.getType())) {
                    for (String value : titleValues) {
                        for (ResultDomain dynCol : dynList) {
                            String field = genDynamicId(value, dynCol.getId());
                            TableCell cell = lineMap.get(field);
                            tdData.put(field, cell == null ? "" : cell.getValue());
                        }
                    }
                    continue;
                }
                TableCell cell = lineMap.get(resultDomain.getId());
                if (cell == null && "operate".equals(resultDomain.getType())) {
                    cell = new TableCell("", 1, 1);
                }
                tdData.put(resultDomain.getId(), cell == null ? "" : cell.getValue());
            }
            allTrData.add(tdData);
        }

        return allTrData;
    }

    /**
     * 生成合计数据
     */
    private Map<String, Object> sumGenerate(List<ResultDomain> results, List<ResultDomain> dynList, Collection<String> titleValues, Map<String, Map<String, Double>> pageSumMap, String label,
            String type) {
        // Builds one sum row from the '' totals. Only common entries and the title entry
        // contribute. The first common entry shows the label instead of its own total, later
        // common entries show their totals, and the title entry adds every dynamic total. With no
        // totals, only the label is placed in the first common entry and the loop stops. For
        // example, common [region, amount] with totals {amount: 30} give {region: label, amount:
        // 30, isSum: 1}.
        Map<String, Object> rowData = new HashMap<String, Object>();
        int i = 0;
        for (ResultDomain resultDomain : results) {
            if (!"common".equals(resultDomain.getType())) {
                if ("title".equals(resultDomain.getType())) {
                    if (pageSumMap != null && pageSumMap.get("") != null && !pageSumMap.get("").isEmpty()) {
                        for (String value : titleValues) {
                            for (ResultDomain dynCol : dynList) {
                                String key = genDynamicId(value, dynCol.getId());
                                rowData.put(key, pageSumMap.get("").get(key));
                            }
                        }
                    }
                }
                continue;
            }
            Object value = "";
            if (pageSumMap != null && pageSumMap.get("") != null && !pageSumMap.get("").isEmpty()) {
                value = pageSumMap.get("").get(resultDomain.getId());
                if (i == 0) {
                    rowData.put(resultDomain.getId(), label);
                } else {
                    rowData.put(resultDomain.getId(), value);
                }
                i++;
            } else {
                if (i == 0) {
                    // 只需要放一个就够了,剩下的空置
                    if (label != null && !"".equals(label)) {
                        rowData.put(resultDomain.getId(), label);
                    }
                }
                break;
            }

        }

        // The isSum flag marks the row for the client whenever either sum option is set.
        if (StringUtil.isNotEmpty(ispagesum) || StringUtil.isNotEmpty(islogicsum)) {
            rowData.put("isSum", "1");
        }
        return rowData;
    }
    /**
     * 生成完整的标题(paragraph中styp属性结点)
     */
    private String genFullTitle(String title, String comment) {
        // Joins title and comment as HTML: title T and comment c give <span
        // class='table-title'>T</span><br>c. Either part alone is returned by itself, the title
        // still wrapped in its span.
        String result = "";
        if (StringUtil.isNotEmpty(title)) {
            result = "<span class='table-title'>" + title + "</span>";
        }
        if (StringUtil.isNotEmpty(result)) {
            if(StringUtil.isNotEmpty(comment)) {
                result += "<br>" + comment;
            }
        } else {
            if(StringUtil.isNotEmpty(comment)) {
                result = comment;
            }
        }
        return result;
    }
    /**
     * Resolves placeholders in the comment against paramMap and converts plain text so that spaces
     * and newlines survive in HTML. It then wraps the text, after expandBut, in a div whose id is
     * _ plus the table id. The queryHide class is added when the text is empty.
     */
    private StringBuffer getCommentCode(String comment, Map<String, List<Map<String, Object>>> paramMap, String expandBut) {

        StringBuffer buf = new StringBuffer("");
        // 标题已单独处理
        if (StringUtil.isEmpty(comment) && StringUtil.isEmpty(expandBut)) {
            // With both comment and expandBut empty, an empty buffer is returned and no div is
            // produced.
            return buf;
        }
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.putAll(paramMap);
        String parsedFormula = comment;
        if (dataMap.size() > 0) {
            parsedFormula = parseFormula(comment, dataMap);
        }
        // Text that already contains a tag is left as is; otherwise spaces become &nbsp and
        // newlines become <br/>.
        if (!isHtml(parsedFormula)) {
            parsedFormula = parsedFormula.replaceAll(" ", "&nbsp").replaceAll("\n", "<br/>");
        }
        buf.append("<div id='_" + getId() + "-toolbar' class='rdpTableComment ");
        if (!StringUtil.isNotEmpty(parsedFormula)) {
            buf.append("queryHide");
        }
        buf.append("'>" + expandBut).append(parsedFormula).append("</div>");
        return buf;
    }
    /**
     * 是否是普通类型，自动合并
     */
    private boolean isRawType(String type) {
        // Common, title and dynamic entries count as raw. The exports keep only these, and only
        // those without a formula.
        if (!"common".equals(type) && !"title".equals(type) && !"dynamic".equals(type)) {
            return false;
        }
        return true;
    }

    // 去除表头label中的html标签
    private String removeHtml(String parsedFormula) {
        // Jsoup wraps the input in a document whose first element is the root, so the root's text
        // is the whole input without tags.
        Document doc = Jsoup.parse(parsedFormula);
        Elements elements = doc.getAllElements();
        parsedFormula = elements.eq(0).text();

        return parsedFormula;
    }

    /**
     * A cell counts as occupied when it holds a number or a non-empty string, or lies in any
     * merged region. writeCellxss moves right until this returns true, so later cells flow past
     * earlier merged areas. Every call scans all merged regions of the sheet.
     */
    private boolean isCellEmptyxss(XSSFSheet ws, int row, int col) {
        XSSFRow row0 = ws.getRow(row);
        if (!"".equals(row0) && row0 != null) {
            XSSFCell cell = row0.getCell(col);
            if (!"".equals(cell) && cell != null) {
                if ("NUMERIC".equals(cell.getCellType().name()) || !"".equals(cell.getRichStringCellValue().getString())) {
                    return false;
                }
            }
        }

        int sheetmergerCount = ws.getNumMergedRegions();
        for (int i = 0; i < sheetmergerCount; i++) {
            CellRangeAddress rangeArray2 = ws.getMergedRegion(i);
            int left = rangeArray2.getFirstColumn();
            int top = rangeArray2.getFirstRow();
            int right = rangeArray2.getLastColumn();
            int bottom = rangeArray2.getLastRow();
            // 当前单元格处于合并单元格区域内
            if (row >= top && row <= bottom && col >= left && col <= right) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取表头底层
     */
    private void genBottomColList(List<SDTableColumnProps> columnList, List<SDTableColumnProps> bottomColList) {
        // Collects leaf columns depth-first, left to right, which is the order in which mergeCell
        // maps cell rows onto columns.
        for(SDTableColumnProps col : columnList) {
            if(col.getChildren() != null && !col.getChildren().isEmpty()) {
                genBottomColList(col.getChildren(), bottomColList);
            } else {
                bottomColList.add(col);
            }
        }
    }
    /**
     * 处理合并单元格逻辑
     */
    private void mergeCell(List<Map<String, TableCell>> cellMapList, List<SDTableColumnProps> columnList) {
        // Converts the rowspans and colspans of cell rows into per-column onCell script functions
        // that return {rowSpan, colSpan} for a row index. Row i of cellMapList is data row i
        // because tdGenerate keeps that order. head adds one when either sum position is first.
        int head = 0;
        // 小计占据一行
        if ("first".equals(pagesumpos) || "first".equals(logicsumpos)) {
            head++;
        }
        List<SDTableColumnProps> columns = new ArrayList<>();
        genBottomColList(columnList, columns);
        Map<String, StringBuffer> onCellMap = new HashMap<>();
        for (int i = 0; i < cellMapList.size(); i++) {
            Map<String, TableCell> cellMap = cellMapList.get(i);
            for (int j = 0; j < columns.size(); j++) {
                String key = columns.get(j).getDataIndex();
                TableCell cell = cellMap.get(key);
                if(cell != null) {
                    // A rowspan of 3 at row 2 with head 0 yields: if (index === 2) rowSpan=3; else
                    // if (index > 2 && index < 2+3) rowSpan=0; so rows 3 and 4 are hidden under
                    // it.
                    if (cell.getRowspan() > 1) {
                        StringBuffer onCellLogic = onCellMap.get(key);
                        if (onCellLogic == null) {
                            onCellLogic = new StringBuffer("");
                            onCellMap.put(key, onCellLogic);
                        }
                        onCellLogic.append("if (index === ").append(head + i).append(") rowSpan=").append(cell.getRowspan()).append(";\n").append("else if (index > ").append(head + i).append(" && index < ").append(head + i).append("+")
                                .append(cell.getRowspan()).append(") rowSpan=0;\n");
                    }
                    // A colspan widens this column's cell at that row and sets colSpan=0 for the
                    // next colspan-1 leaf columns, as for a subtotal label spanning grouping
                    // columns.
                    if (cell.getColspan() > 1) {
                        StringBuffer onCellLogic = onCellMap.get(key);
                        if (onCellLogic == null) {
                            onCellLogic = new StringBuffer("");
                            onCellMap.put(key, onCellLogic);
                        }
                        onCellLogic.append("if (index === ").append(head + i).append(") colSpan=").append(cell.getColspan()).append(";\n");
                        for (int k = 1; k < cell.getColspan(); k++) {
                            // 相邻单元格隐藏
                            String keyNext = columns.get(j + k).getDataIndex();
                            StringBuffer onCellLogicNext = onCellMap.get(keyNext);
                            if (onCellLogicNext == null) {
                                onCellLogicNext = new StringBuffer("");
                                onCellMap.put(keyNext, onCellLogicNext);
                            }
                            onCellLogicNext.append("if (index === ").append(head + i).append(") colSpan=0;\n");
                        }
                    }
                }
            }
        }
        for(SDTableColumnProps col : columns) {
            StringBuffer onCellLogic = onCellMap.get(col.getDataIndex());
            if(onCellLogic == null) {
                continue;
            }
            // Wrapped into an arrow function that starts with both spans at 1, so rows not named
            // by any condition render normally. Columns without spans keep their onCell untouched.
            onCellLogic.insert(0, "(_, index) => {" + "let rowSpan = 1;" + "let colSpan = 1;\n");
            onCellLogic.append("return {rowSpan, colSpan};}");
            col.setOnCell(onCellLogic.toString());
        }
    }

    public String getPaging() {
        return paging;
    }

    public String getIspagesum() {
        return ispagesum;
    }

    public void setIspagesum(String hassumrow) {
        this.ispagesum = hassumrow;
    }

    public String getIsfix() {
        return isfix;
    }

    public void setIsfix(String isfix) {
        this.isfix = isfix;
    }

    public List<ResultDomain> getResults() {
        return results;
    }

    public void setResults(List<ResultDomain> results) {
        
        this.results = results;
    }

    public void setPaging(String paging) {
        this.paging = paging;
    }

    public String getDiscolor() {
        return discolor;
    }

    public void setDiscolor(String discolor) {
        this.discolor = discolor;
    }

    public String getFixcolnum() {
        return fixcolnum;
    }

    public void setFixcolnum(String fixcolnum) {
        this.fixcolnum = fixcolnum;
    }

    public String getGrocolnum() {
        return grocolnum;
    }

    /**
     * Keeps grocolnumInt in step. Null or non-numeric input sets it to 0, which turns grouping
     * off.
     */
    public void setGrocolnum(String grocolnum) {
        this.grocolnum = grocolnum;
        try {
            grocolnumInt = Integer.parseInt(grocolnum);
        } catch (NumberFormatException e) {
            this.grocolnumInt = 0;
        }
    }

    public String getPagesumlab() {
        return pagesumlab;
    }

    /**
     * Null or empty input stores the default subtotal label instead.
     */
    public void setPagesumlab(String pagesumlab) {
        if (pagesumlab == null || "".equals(pagesumlab)) {
            this.pagesumlab = "小计";
        } else {
            this.pagesumlab = pagesumlab;
        }
    }

    public XmlCdataDomain getComment() {
        return comment;
    }

    public void setComment(XmlCdataDomain comment) {
        this.comment = comment;
    }

    public String getPagesumpos() {
        return pagesumpos;
    }

    public void setPagesumpos(String pagesumpos) {
        this.pagesumpos = pagesumpos;
    }

    public String getIslogicsum() {
        return islogicsum;
    }

    public void setIslogicsum(String islogicsum) {
        this.islogicsum = islogicsum;
    }

    public String getLogicsumlab() {
        return logicsumlab;
    }

    public void setLogicsumlab(String logicsumlab) {
        this.logicsumlab = logicsumlab;
    }

    public String getLogicsumpos() {
        return logicsumpos;
    }

    public void setLogicsumpos(String logicsumpos) {
        this.logicsumpos = logicsumpos;
    }

    public String getSumresultkey() {
        return sumresultkey;
    }

    public void setSumresultkey(String sumresultkey) {
        this.sumresultkey = sumresultkey;
    }

    public String getResultsNum() {
        return resultsNum;
    }

    public void setResultsNum(String resultsNum) {
        this.resultsNum = resultsNum;
    }

    public String getRstAreaStr() {
        return rstAreaStr;
    }

    public void setRstAreaStr(String rstAreaStr) {
        this.rstAreaStr = rstAreaStr;
    }

    /**
     * Detects a tag as < followed by letters and then a space, slash or >. <b> and <br/> match,
     * while 'a < b' does not.
     */
    private boolean isHtml(String str) {
        Pattern p = Pattern.compile("(<([a-zA-Z]+)[ />])");
        Matcher m = p.matcher(str);
        return m.find();
    }

    public String getChooseCol() {
        return chooseCol;
    }

    public void setChooseCol(String chooseCol) {
        this.chooseCol = chooseCol;
    }

    public String getBgSort() {
        return bgSort;
    }

    public void setBgSort(String bgSort) {
        this.bgSort = bgSort;
    }

    public String getFitColumns() {
        return fitColumns;
    }

    public void setFitColumns(String fitColumns) {
        this.fitColumns = fitColumns;
    }

    public String getNowrap() {
        return nowrap;
    }

    public void setNowrap(String nowrap) {
        this.nowrap = nowrap;
    }

    public List<ButtonDomain> getExpandButtons() {
        return expandButtons;
    }

    public void setExpandButtons(List<ButtonDomain> expandButtons) {
        this.expandButtons = expandButtons;
    }

    // ########################导出excel 2007########################################
    public void genRawExcelxss(XSSFWorkbook wb, Map<String, List<Map<String, Object>>> paramMap, String title, int startRow, int startCol, String sheetName) {
        // Writes the raw result set to a new sheet. The title goes at startRow spanning all
        // exported fields, labels at startRow + 1 for common, title and dynamic entries without a
        // formula, and data from startRow + 2. Labels have <br> tags turned into newlines and
        // other tags stripped before their placeholders are resolved. Each field is stored as
        // lower-case id and datatype joined by @-@, and split again per cell. Failures are
        // rethrown as ServiceException.
        try {
            XSSFSheet ws = wb.createSheet(sheetName);
            Map<String, XSSFCellStyle> formatMap = initFormatxss(wb);
            // 只处理普通、抬头、动态类型中的非计算列
            List<String> fieldList = new ArrayList<String>();

            int j = 0;
            for (int i = 0; i < results.size(); i++) {
                ResultDomain resultDomain = results.get(i);
                if (isRawType(resultDomain.getType()) && isEmpty(resultDomain.getFormula())) {
                    ws.autoSizeColumn(i, true);
                    String rdpBr = "_RDP_BR_";
                    String label = removeHtml(resultDomain.getLabel().toString().replaceAll("(?i)<br\\s*?/*>", rdpBr)).replaceAll(rdpBr, "\n");
                    
                    writeCellxss(wb, startRow + 1, startCol + j, new TableCell(parseFormula(label, paramMap)), "head", formatMap);
                    fieldList.add(resultDomain.getId().toLowerCase() + "@-@" + resultDomain.getDatatype());
                    j++;
                }
            }

            List<Map<String, Object>> cellMapList = paramMap.get(getResultkey());
            // With logic sums on, the rows of the sumresultkey set are appended in place to the
            // data list held in paramMap, so they are written after the data rows.
            if ("on".equals(islogicsum) && cellMapList != null) {
                cellMapList.addAll(paramMap.get(sumresultkey));
            }
            // Without data, only the title is written, in a single cell.
            if (cellMapList == null) {
                writeCellxss(wb, startRow, startCol, new TableCell(title, 1, 1), "title", formatMap);
                return;
            } else {
                // A _COUNT result set holds the total row count under the result key. When that
                // count exceeds the exported rows, the title gets a suffix showing the count.
                if (paramMap.get("_COUNT") != null) {
                    Integer count = (Integer) paramMap.get("_COUNT").get(0).get(getResultkey());
                    if (count > cellMapList.size()) {
                        title += "--不完整版(总数据量" + count + ")";
                    }
                }
                writeCellxss(wb, startRow, startCol, new TableCell(title, 1, fieldList.size()), "title", formatMap);
            }

            int rows = startRow + 2;
            for (int i = 0; i < cellMapList.size(); i++) {
                Map<String, Object> lineMap = cellMapList.get(i);
                for (int j1 = 0; j1 < fieldList.size(); j1++) {
                    String[] kv = fieldList.get(j1).split("@-@");
                    Object dataobj = lineMap.get(kv[0]);
                    String datatype = kv.length > 1 && StringUtil.isNotEmpty(kv[1]) ? kv[1] : "";
                    // BigDecimal values use the money style and Integer values the number style,
                    // whatever datatype is configured.
                    if (dataobj instanceof BigDecimal) {// oralce 默认取出来的数字类型为BigDecimal
                        datatype = "money";
                    }
                    if (dataobj instanceof Integer) {
                        datatype = "number";
                    }
                    writeCellxss(wb, rows + i, startCol + j1, new TableCell(dataobj), datatype, formatMap);

                }
            }
        } catch (Exception e) {
            throw new ServiceException("写入excel失败！", e);
        }
    }
    
    /**
     * Writes the raw result set as CSV: fixed leading bytes, a header line of cleaned labels for
     * the same columns as the sheet export, then one line per row. It flushes after each line and
     * closes the stream at the end. Values are looked up under the upper-case field name first,
     * then the lower-case one. Any failure becomes a ServiceException.
     */
    public void genRawCsv(OutputStream os, Map<String, List<Map<String, Object>>> paramMap, String title) {
        try {
            byte[] uft8bom = {  (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
            os.write(uft8bom);
            List<String> fieldList = new ArrayList<String>();
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < results.size(); i++) {
                ResultDomain resultDomain = results.get(i);
                if (isRawType(resultDomain.getType()) && isEmpty(resultDomain.getFormula())) {
                    String rdpBr = "_RDP_BR_";
                    String label = removeHtml(resultDomain.getLabel().toString().replaceAll("(?i)<br\\s*?/*>", rdpBr)).replaceAll(rdpBr, "\n");
                    if (fieldList.isEmpty()) {
                        text.append(label);
                    } else {
                        text.append(",").append(label);
                    }
                    fieldList.add(resultDomain.getId().toLowerCase());
                }
                // The line break follows the last entry of results whether or not that entry was
                // exported.
                if (i == results.size() - 1) {
                    text.append("\r\n");
                }
            }
            os.write(text.toString().getBytes("UTF-8"));
            os.flush();
            List<Map<String, Object>> cellMapList = paramMap.get(getResultkey());
            String dataobj = "";
            for (int i = 0; i < cellMapList.size(); i++) {
                text.setLength(0);
                Map<String, Object> lineMap = cellMapList.get(i);
                for (int j = 0; j < fieldList.size(); j++) {
                    Object fieldValue = lineMap.get(fieldList.get(j).toUpperCase()) == null ? lineMap.get(fieldList.get(j).toLowerCase()) : lineMap.get(fieldList.get(j).toUpperCase());
                    // Each value is wrapped in tab characters and its commas are replaced by
                    // full-width commas, so no value splits a field. A null value becomes an empty
                    // value between tabs.
                    dataobj = "\t" + (fieldValue == null ? "" : fieldValue) + "\t";
                    if(dataobj.contains(",")) {
                        dataobj = dataobj.replace(",", "，");
                    }
                    if (j == 0) {
                        text.append(dataobj);
                    } else {
                        text.append(",").append(dataobj);
                    }
                    if (j == fieldList.size() - 1) {
                        text.append("\r\n");
                    }
                }
                os.write(text.toString().getBytes("UTF-8"));
                os.flush();
            }
            os.close();
        } catch (ServiceException e) {
            throw e;
        } catch (IOException e) {
            throw new ServiceException("创建CSV失败", e);
        } catch(Exception e) {
            throw new ServiceException("创建CSV失败", e);
        }
    }
    
    /**
     * Creates the fonts and styles for one export call and maps datatype names to them: title,
     * comment, rightComment, head, money, rate, number, and '' as the fallback. rate shares the
     * money style with two decimals and thousands separators, while number shows whole numbers
     * with separators.
     */
    private Map<String, XSSFCellStyle> initFormatxss(XSSFWorkbook wb) {
        XSSFFont font0 = wb.createFont();// font属性
        font0.setFontHeightInPoints((short) 18);// 字体大小
        font0.setBold(true);// 字体是否加粗

        XSSFFont font1 = wb.createFont();// font属性
        font1.setFontHeightInPoints((short) 14);// 字体大小
        font1.setBold(true);// 字体是否加粗

        XSSFFont font2 = wb.createFont();// font属性
        font2.setFontHeightInPoints((short) 11);// 字体大小

        // 标题格式
        XSSFCellStyle titleFormat = wb.createCellStyle();
        titleFormat.setFont(font0);
        titleFormat.setAlignment(HorizontalAlignment.CENTER);
        titleFormat.setVerticalAlignment(VerticalAlignment.CENTER);

        // 列名的格式
        XSSFCellStyle thFormat = wb.createCellStyle();
        thFormat.setFont(font1);
        thFormat.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        thFormat.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        
        thFormat.setAlignment(HorizontalAlignment.CENTER);
        thFormat.setVerticalAlignment(VerticalAlignment.CENTER);
        thFormat.setBorderBottom(BorderStyle.THIN);
        thFormat.setBorderLeft(BorderStyle.THIN);
        thFormat.setBorderTop(BorderStyle.THIN);
        thFormat.setBorderRight(BorderStyle.THIN);
        thFormat.setWrapText(true);


        // 普通文本单元格格式
        XSSFCellStyle tdFormat = wb.createCellStyle();
        tdFormat.setFont(font2);
        tdFormat.setAlignment(HorizontalAlignment.LEFT);
        tdFormat.setVerticalAlignment(VerticalAlignment.CENTER);
        tdFormat.setBorderBottom(BorderStyle.THIN);
        tdFormat.setBorderLeft(BorderStyle.THIN);
        tdFormat.setBorderTop(BorderStyle.THIN);
        tdFormat.setBorderRight(BorderStyle.THIN);

        // comment注释文本单元格格式 左对齐
        XSSFCellStyle commentFormat = wb.createCellStyle();
        commentFormat.setFont(font2);
        commentFormat.setRightBorderColor(IndexedColors.GREY_80_PERCENT.getIndex());
        commentFormat.setAlignment(HorizontalAlignment.LEFT);
        commentFormat.setVerticalAlignment(VerticalAlignment.CENTER);
        commentFormat.setWrapText(true);// 自动换行
        // comment注释文本单元格格式 右对齐
        XSSFCellStyle rcommentFormat = wb.createCellStyle();
        rcommentFormat.setFont(font2);
        rcommentFormat.setRightBorderColor(IndexedColors.BLUE.getIndex());
        rcommentFormat.setAlignment(HorizontalAlignment.RIGHT);
        rcommentFormat.setVerticalAlignment(VerticalAlignment.CENTER);
        rcommentFormat.setWrapText(true);// 自动换行

        // 金额(数字)单元格格式 右对齐 千分位
        XSSFCellStyle moneyFormat = wb.createCellStyle();
        moneyFormat.setFont(font2);
        moneyFormat.setDataFormat(wb.createDataFormat().getFormat("#,##0.00"));
        moneyFormat.setAlignment(HorizontalAlignment.RIGHT);
        moneyFormat.setBorderBottom(BorderStyle.THIN);
        moneyFormat.setBorderLeft(BorderStyle.THIN);
        moneyFormat.setBorderTop(BorderStyle.THIN);
        moneyFormat.setBorderRight(BorderStyle.THIN);

        // 整数单元格格式
        XSSFCellStyle numberFormat = wb.createCellStyle();
        numberFormat.setFont(font2);
        numberFormat.setDataFormat(wb.createDataFormat().getFormat("#,##0"));
        numberFormat.setAlignment(HorizontalAlignment.RIGHT);
        numberFormat.setBorderBottom(BorderStyle.THIN);
        numberFormat.setBorderLeft(BorderStyle.THIN);
        numberFormat.setBorderTop(BorderStyle.THIN);
        numberFormat.setBorderRight(BorderStyle.THIN);

        // boolean,style对象内置即可
        Map<String, XSSFCellStyle> formatMap = new HashMap<String, XSSFCellStyle>();
        formatMap.put("title", titleFormat);
        formatMap.put("comment", commentFormat);
        formatMap.put("rightComment", rcommentFormat);
        formatMap.put("head", thFormat);
        formatMap.put("money", moneyFormat);
        formatMap.put("rate", moneyFormat);
        formatMap.put("number", numberFormat);
        formatMap.put("", tdFormat);
        return formatMap;
    }
    
    /**
     * 向最后一个sheet写入单元格，处理合并区域、列宽与数值格式
     */
    private void writeCellxss(XSSFWorkbook wb, int row, int col, TableCell cell, String datatype, String defaultformat, Map<String, XSSFCellStyle> formatMap) {
        // Writes one TableCell into the workbook's last sheet, so callers must make their sheet
        // the last one. Null cells become empty placeholders, and cells with rowspan or colspan 0
        // are skipped as the hidden part of a span. Cells spanning more than one row or column
        // become merged regions with thin borders, except for title and comment.
        int lastSheet = wb.getNumberOfSheets() - 1;
        XSSFSheet ws = wb.getSheetAt(lastSheet);
        if (cell == null) {// 占位单元格
            cell = new TableCell("", 1, 1);
        }
        if (cell.getRowspan() == 0 || cell.getColspan() == 0) {
            return;
        }
            
        // The requested column is only a starting point. If columns 0 and 1 are covered by an
        // earlier merged region, a cell requested at column 0 lands in column 2.
        while (!isCellEmptyxss(ws, row, col)) {
            col++;
        }

        if (cell.getColspan() > 1 || cell.getRowspan() > 1) {
            // excel中 row和col从0开始计数，而colspan和rowspan则是从1
            CellRangeAddress region = new CellRangeAddress(row, row + cell.getRowspan() - 1, col, col + cell.getColspan() - 1);
            ws.addMergedRegion(region);
            // 边框样式针对合并单元格使用
            if (!"title".equals(datatype) && !"comment".equals(datatype)) {
                RegionUtil.setBorderTop(BorderStyle.THIN, region, ws);
                RegionUtil.setBorderBottom(BorderStyle.THIN, region, ws);
                RegionUtil.setBorderLeft(BorderStyle.THIN, region, ws);
                RegionUtil.setBorderRight(BorderStyle.THIN, region, ws);
            }
        }

        XSSFCellStyle format = getCellFormatxss(datatype, formatMap);
        XSSFRow frow = ws.getRow(row);
        if (frow == null) {

            frow = ws.createRow(row);
            // The @n@ line markers in titles and comments are replaced by newlines, and the row
            // height is multiplied by the number of parts, so two markers triple it. This happens
            // only when the row is newly created here.
            if (("title".equals(datatype) || "comment".equals(datatype)) && !"".equals(cell.getValue()) && cell.getValue() != null) {
                if (cell.getValue().toString().indexOf("@n@") != -1) {
                    int num = cell.getValue().toString().split("@n@").length;
                    float f = frow.getHeightInPoints();
                    frow.setHeightInPoints(f * num);
                    cell.setValue(cell.getValue().toString().replace("@n@", "\n"));
                }
            }
        }
        XSSFCell xsscell = frow.getCell(col);
        // 新建单元格时按内容调整列宽
        if (xsscell == null) {
            xsscell = frow.createCell((short) col);
            // Widths change only for a new cell. The estimate is length × 256 × 10 for datatype 1
            // and length × 256 × 2 for '', money and number, and it applies only if wider than the
            // current width. Estimates below 255 × 256, the widest POI accepts, are raised to at
            // least 3000; larger ones use 6000. For example, '12345' as money estimates 2560, so a
            // narrower column becomes 3000.
            if (("1".equals(datatype) || "".equals(datatype) || "money".equals(datatype) || "number".equals(datatype)) && cell.getValue() != null) {
                int columnWidth = ws.getColumnWidth(col); // 获取列宽度
                int valLength = cell.getValue().toString().length() * 256 * 10; // 获取当前单元格内容的宽度
                if ("".equals(datatype) || "money".equals(datatype) || "number".equals(datatype)) {
                    valLength = cell.getValue().toString().length() * 256 * 2;
                }
                if (columnWidth < valLength) {
                    if (valLength < 255 * 256) {
                        ws.setColumnWidth(col, valLength < 3000 ? 3000 : valLength);
                    } else {
                        ws.setColumnWidth(col, 6000);
                    }
                }
            } else if ("text".equals(datatype) && cell.getValue() != null) {
                // Text columns take the larger of the current width and length × 32, or 160 for an
                // empty value.
                int fontSize = cell.getValue().toString().length();
                int columnWidth = ws.getColumnWidth(col); // 获取列宽度
                // 根据数据类型 设置其宽度(单元格 * 16)（设置默认值）
                int newColumnWidth = fontSize > 0 ? fontSize * 16 * 2 : 10 * 16;
                ws.setColumnWidth(col, columnWidth > newColumnWidth ? columnWidth : newColumnWidth);
            }
        }

        // Numeric types are written as numbers after removing commas, so '1,234.5' becomes 1234.5.
        // rate is multiplied by defaultformat, which the short overload passes as 1. A non-numeric
        // value throws NumberFormatException.
        if (("money".equals(datatype) || "number".equals(datatype) || "rate".equals(datatype)) && !"".equals(cell.getValue()) && cell.getValue() != null) {

            int multiple = 1;
            if ("rate".equals(datatype)) {
                multiple = Integer.parseInt(defaultformat);
            }

            xsscell.setCellValue(cell.getValue() == null ? 0 : Double.parseDouble(cell.getValue().toString().replaceAll(",", "")) * multiple);
        } else {
            xsscell.setCellValue(cell.getValue() == null ? "" : cell.getValue().toString());
        }
        xsscell.setCellStyle(format);
    }

    /**
     * 从格式集合中获取相应单元格格式，如果不存在，取默认
     */
    private XSSFCellStyle getCellFormatxss(String datatype, Map<String, XSSFCellStyle> formatMap) {
        // Unknown datatypes, such as 1 or text, fall back to the '' style.
        XSSFCellStyle format = formatMap.get(datatype); // 获取当前单元格格式或默认格式
        if (format == null) {
            format = formatMap.get("");
        }
        return format;
    }

    /**
     * Passes 1 as the rate multiplier.
     */
    private void writeCellxss(XSSFWorkbook wb, int row, int col, TableCell cell, String datatype, Map<String, XSSFCellStyle> formatMap) {
        writeCellxss(wb, row, col, cell, datatype, "1", formatMap);
    }

    /**
     * Writes a prepared export model: the title row at startRow spanning the header width, an
     * optional comment row, header rows from startRow + 2, then the data rows. Cells go to the
     * workbook's last sheet through writeCellxss, while ws is used only for auto-sizing, so ws
     * must be that sheet. Runtime failures other than ServiceException are rethrown as
     * ServiceException.
     */
    public void genExcel(XSSFWorkbook wb, Map<String, List<Map<String, Object>>> paramMap, int startRow, int startCol, PageExportTableModal tableModal, XSSFSheet ws) throws IOException {
        try {
            Map<String, XSSFCellStyle> formatMap = initFormatxss(wb);
            // 写入表格表头
            List<List<TableCell>> thCellsList = tableModal.getColumns();
            // The title spans the sum of the colspans in the first header row: colspans 2, 1 and 3
            // give 1 + 6 - 1 = 6. With no header rows it stays 1.
            int titleColSpan = 1;
            if (thCellsList.size() > 0) {
                for (TableCell cell : thCellsList.get(0)) {
                    titleColSpan += cell.getColspan();
                }
                titleColSpan--;// 补偿+1
            }
            writeCellxss(wb, startRow, startCol, new TableCell(tableModal.getTitle(), 1, titleColSpan), "title", formatMap);

            if (StringUtil.isNotEmpty(tableModal.getComment())) {
                writeCellxss(wb, startRow + 1, startCol, new TableCell(tableModal.getComment(), 1, titleColSpan), "comment", formatMap);
            }
            // Header rows start two rows below the title whether or not a comment was written.
            int rows = startRow + 2;
            for (int i = 0; i < thCellsList.size(); i++) {
                List<TableCell> thCellList = thCellsList.get(i);
                for (int j = 0; j < thCellList.size(); j++) {
                    writeCellxss(wb, rows + i, startCol + j, thCellList.get(j), "head", formatMap);
                }
            }

            // 最终修正数据调整完毕，开概写入excel
            rows += thCellsList.size();

            List<List<TableCell>> dataCellsList = tableModal.getDatas();

            // 较短的数据行按最长行右对齐写入，使数据列与表头对应
            List<TableCell> tableCells = dataCellsList.stream().max(Comparator.comparing(x -> x.size())).orElse(null);
            // Shorter data rows are shifted right so their last cell lines up with the longest
            // row. With a longest row of 5 cells, a 3-cell row starts at startCol + 2. Null cells
            // are written as empty placeholders with datatype 1.
            int max = tableCells == null ? 0 : tableCells.size();
            for (int i = 0; i < dataCellsList.size(); i++) {
                List<TableCell> dataCellList = dataCellsList.get(i);
                int col = startCol;
                for (int j = 0; j < dataCellList.size(); j++) {
                    TableCell tableCell = dataCellList.get(j);
                    writeCellxss(wb, rows + i, col + (max - dataCellList.size()), tableCell, tableCell != null ? tableCell.getDatatype() : "1", formatMap);
                    col++;
                }
            }
            // Auto-sizes columns 0 through titleColSpan of ws, counted from column 0 rather than
            // from startCol.
            for(int i = 0; i <= titleColSpan; i++) {
                ws.autoSizeColumn(i, true);
            }
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException("写入excel失败！", e);
        }
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public String getAutoWidth() {
        return autoWidth;
    }

    public void setAutoWidth(String autoWidth) {
        this.autoWidth = autoWidth;
    }

    public String getFullDisplay() {
        return fullDisplay;
    }

    public void setFullDisplay(String fullDisplay) {
        this.fullDisplay = fullDisplay;
    }

}
