/*
 * Builds a query-list page from a condition area, button lists, table areas and chart areas, and
 * exports that page to Excel or CSV. The no-argument render prepares the page model, the extension
 * button props and the search column props, and stores them on this object. The parameterised
 * render takes the page model that call stored, renders the condition area again against the
 * request's query conditions, and fills the area data, merging the search fields into the first
 * table. The parameterised render reads what the no-argument render stored, so it expects that
 * call to have run first. genExcel either writes one raw sheet per table area or lays out exported
 * tables and chart pictures on one sheet, using the previous area's span to place the next one.
 */
package com.almevel.product.rdp.model.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.model.RdpFunctionInfoModel;
import com.almevel.product.rdp.model.anal.RdpPageModel;
import com.almevel.product.rdp.model.anal.props.BaseProps;
import com.almevel.product.rdp.model.anal.props.SDButtonProps;
import com.almevel.product.rdp.model.anal.props.SDTableColumnProps;
import com.almevel.product.rdp.model.anal.props.SDTableReareaProps;
import com.almevel.product.rdp.util.TableCell;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTMarker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 查询列表模板
 */
public class QueryListTemplateDomain extends TemplateDomain {
    private static final Logger logger = LoggerFactory.getLogger(QueryListTemplateDomain.class);

    /**
     * Condition area, rendered by both render methods into a map of search column props;
     * mergeTableProps looks entries up in that map by column dataIndex.
     */
    private ConareaDomain conarea = new ConareaDomain();

    private List<ButtonDomain> queryButtons = new AutoArrayList<ButtonDomain>(ButtonDomain.class);

    /**
     * Rendered into SDButtonProps by render(); any entry without an auth id is given a generated
     * one there.
     */
    private List<ButtonDomain> extButtons = new AutoArrayList<ButtonDomain>(ButtonDomain.class);

    /**
     * Table areas. Those with paging "on" supply the page's result keys, and the first table
     * rendered in full receives the merged search fields.
     */
    private List<TableReareaDomain> tableReareas = new AutoArrayList<TableReareaDomain>(TableReareaDomain.class);

    /**
     * Chart areas. getShowReareas includes only those with showtype "normal", and genExcel places
     * them as pictures.
     */
    private List<ChartReareaDomain> chartReareas = new AutoArrayList<ChartReareaDomain>(ChartReareaDomain.class);

    /**
     * Replaced with a new empty list at the end of each no-argument render.
     */
    private List<ButtonDomain> bottomButtons = new AutoArrayList<ButtonDomain>(ButtonDomain.class);

    /**
     * Filled by the no-argument render and handed by the parameterised render to the first table
     * as its expButtons. It is kept out of JSON.
     */
    @JsonIgnore
    private List<SDButtonProps> extBtnProps = null;

    /**
     * Holds the search columns from the latest render call; each render overwrites it.
     */
    @JsonIgnore
    private Map<String, SDTableColumnProps> columnProps = null;

    /**
     * Renders buttons, the condition area and every area once, then builds and stores the page
     * model that the parameterised render later fills with data.
     */
    @Override
    public RdpPageModel render() {
        List<SDButtonProps> extBtnProps = new ArrayList<SDButtonProps>();
        int num = 0;
        for (ButtonDomain btnDomain : extButtons) {
            // The counter advances only for buttons that lack an id. With three buttons where only
            // the first and third are missing one, those two become EXTBTN0 and EXTBTN1.
            if (StringUtil.isEmpty(btnDomain.getBtnauthid())) {
                btnDomain.setBtnauthid("EXTBTN" + num);
                num++;
            }
            SDButtonProps btnProps = btnDomain.render();
            extBtnProps.add(btnProps);
        }
        setExtBtnProps(extBtnProps);

        Map<String, SDTableColumnProps> columnProps = conarea.render();
        setColumnProps(columnProps);

        // Table areas come before chart areas, and the areas are rendered in that order.
        List<ReareaDomain> reareas = new AutoArrayList<ReareaDomain>(ReareaDomain.class);
        reareas.addAll(tableReareas);
        reareas.addAll(chartReareas);
        // 获取需要分页查询的表格
        List<String> resultKeys = new ArrayList<String>();
        for (TableReareaDomain table : tableReareas) {
            // Only tables with paging "on" are listed; their result keys are stored on the page
            // model.
            if ("on".equals(table.getPaging())) {
                resultKeys.add(table.getResultkey());
            }
        }

        for (ReareaDomain area : reareas) {
            area.render();
        }

        RdpPageModel render = new RdpPageModel();
        render.setLayout(this.getLayout());
        // The page is marked chart-only when there is no table but at least one chart. The
        // parameterised render adds a placeholder table in the same case.
        if (tableReareas.size() == 0 && chartReareas.size() > 0) {
            render.setOnlyChart(true);
        }
        render.setResultKeys(resultKeys);
        // Newlines are stripped from the JS logic CDATA before it is stored on the model.
        render.setJsLogic(this.getFuncs().getCdata().replaceAll("\n", ""));
        logger.debug("queryList-render:" + JsonUtil.toJSONString(render));
        // The same model object is fetched by the parameterised render through getPageModel and
        // receives its areaDatas there.
        this.setPageModel(render);
        bottomButtons = new AutoArrayList<ButtonDomain>(ButtonDomain.class);
        return render;
    }

    /**
     * Fills the stored page model with area data for one request, then returns the model produced
     * by the superclass render.
     */
    @Override
    public RdpPageModel render(Map<String, List<Map<String, Object>>> params, RdpFunctionInfoModel functionInfo, String state) {
        RdpPageModel render = this.getPageModel();
        // Uses the first map of the "queryCond" list, or an empty map when the key is absent.
        Map<String, Object> queryCond = params.get("queryCond") == null ? new HashMap<String, Object>() : params.get("queryCond").get(0);
        List<SDButtonProps> extBtnProps = getExtBtnProps();

        // Renders the condition area against the current conditions, and the result replaces the
        // stored columnProps.
        Map<String, SDTableColumnProps> columnProps = conarea.render(queryCond);
        setColumnProps(columnProps);

        List<ReareaDomain> reareas = new AutoArrayList<ReareaDomain>(ReareaDomain.class);
        // For a chart-only page, a zero-height, full-width "none" table built from the function's
        // product code, version and state is placed ahead of the charts. Being the first table, it
        // is the one that receives the search fields.
        if (tableReareas.size() == 0 && chartReareas.size() > 0) {
            TableReareaDomain noneDomain = new TableReareaDomain();
            noneDomain.setTitletype("table_header");
            noneDomain.setType("table");
            noneDomain.setId("none");
            noneDomain.setResultkey("none");
            noneDomain.setLeft("0.00%");
            noneDomain.setTop("0.00%");
            noneDomain.setWidth("100.00%");
            noneDomain.setHeight("0.00%");
            noneDomain.setProd_code(functionInfo.getProd_code());
            noneDomain.setProd_version(functionInfo.getProd_version());
            noneDomain.setState(functionInfo.getState());

            reareas.add(noneDomain);
        }
        reareas.addAll(tableReareas);
        reareas.addAll(chartReareas);
        List<BaseProps> areaDatas = new ArrayList<BaseProps>();
        // Set once any area is rendered on request, so the full render below is skipped.
        boolean finished = false;
        for (ReareaDomain area : reareas) {
            // A key "_" plus the area id, such as "_t1" for area t1, asks for just that area.
            // Every area matched this way is rendered.
            if (params.containsKey("_" + area.getId())) {
                BaseProps prop = area.render(params);
                areaDatas.add(prop);
                finished = true;
            }
        }

        if (!finished) {
            // Cleared after the first TableReareaDomain, so only one table gets the merge, and
            // that is the placeholder when one was added.
            boolean needMerge = true;
            for (ReareaDomain area : reareas) {
                BaseProps areaProps = null;
                if (area instanceof TableReareaDomain && needMerge) {
                    // The area's props and the search map stay cached with the page: the merge
                    // works on copies, so the next render finds them as this one did.
                    SDTableReareaProps tableProps = new SDTableReareaProps();
                    // expButtons is left out of the copy, because mergeTableProps sets it from the
                    // extension button props.
                    BeanUtils.copyProperties(area.render(params), tableProps, "expButtons");
                    // Because a LinkedHashMap copy keeps the source map's iteration order,
                    // leftover search fields are appended in that order.
                    mergeTableProps(tableProps, new LinkedHashMap<>(columnProps), extBtnProps);
                    needMerge = false;
                    areaProps = tableProps;
                } else {
                    areaProps = area.render(params);
                }
                areaDatas.add(areaProps);
            }
        }

        // The list is stored even when empty. The returned model comes from the superclass render
        // with the same arguments.
        render.setAreaDatas(areaDatas);
        logger.debug("queryList-render:" + JsonUtil.toJSONString(render));
        return super.render(params, functionInfo, state);
    }

    /**
     * Merges the query-condition fields into the first table's columns. A search field whose
     * dataIndex matches a column overwrites that column's display and input attributes and is
     * removed from the map. Every field left over is appended as a new column. haveSearch ends
     * true only if at least one merged or appended field is not "hide". The props get copies of
     * their columns to merge into; the map passed in is changed by this call.
     */
    private void mergeTableProps(SDTableReareaProps props, Map<String, SDTableColumnProps> search, List<SDButtonProps> expButtons) {
        // Reset here so that a value copied over from the cached props cannot carry into this
        // result.
        props.setHaveSearch(false);
        // Each column is copied, so every change below lands on the copies and leaves the cached
        // columns as they were.
        List<SDTableColumnProps> columns = new ArrayList<SDTableColumnProps>();
        for (SDTableColumnProps cached : props.getColumns()) {
            SDTableColumnProps column = new SDTableColumnProps(cached.getDataIndex(), cached.getTitle());
            BeanUtils.copyProperties(cached, column);
            columns.add(column);
        }
        props.setColumns(columns);
        // 将搜索字段合并到对应展示列，其余搜索字段追加为新列
        if (search != null && search.size() > 0) {
            for (SDTableColumnProps column : columns) {
                // The first column that is not "hide" becomes the display column if none is set
                // yet. This happens only inside the non-empty branch.
                if (StringUtil.isEmpty(props.getDisplayColumn()) && !"hide".equals(column.getValueType())) {
                    props.setDisplayColumn(column.getDataIndex());
                }
                SDTableColumnProps tmpColumn = search.get(column.getDataIndex());
                if (tmpColumn != null) {
                    if (!"hide".equals(tmpColumn.getValueType())) {
                        props.setHaveSearch(true);
                    }
                    // Removing the matched field leaves only unmatched fields for the append loop
                    // below.
                    tmpColumn = search.remove(tmpColumn.getDataIndex());
                    // The column's current title and dataIndex are kept in oldTitle and
                    // oldDataIndex before the title is overwritten below, and the column is marked
                    // as an extension column.
                    if (StringUtil.isNotEmpty(tmpColumn.getFuncode())) {
                        column.setFuncode(tmpColumn.getFuncode());
                        column.setSourceCode(tmpColumn.getSourceCode());
                        column.setTargetCode(tmpColumn.getTargetCode());
                        column.setCustomWin(tmpColumn.isCustomWin());
                        column.setOldTitle(column.getTitle());
                        column.setOldDataIndex(column.getDataIndex());
                        column.setExColumn(true);
                        column.setWinParam(tmpColumn.getWinParam());
                    }
                    // These assignments are unconditional, so a null value on the search field
                    // replaces the column's own value.
                    column.setTitle(tmpColumn.getTitle());
                    column.setSearch(null);
                    column.setValueType(tmpColumn.getValueType());
                    column.setRequest(tmpColumn.getRequest());
                    column.setRules(tmpColumn.getRules());
                    column.setRequired(tmpColumn.isRequired());
                    column.setInitialValue(tmpColumn.getInitialValue());
                    column.setOrder(tmpColumn.getOrder());
                    column.setDictType(tmpColumn.getDictType());
                    column.setTip(tmpColumn.getTip());
                    column.setFieldProps(tmpColumn.getFieldProps());

                    column.setOnlyLeafCheck(tmpColumn.isOnlyLeafCheck());
                    column.setCascadeCheck(tmpColumn.isCascadeCheck());

                    // Every merged column gets hideStatus true.
                    column.setHideStatus(true);
                    // 添加逻辑字典属性
                    column.setLogicDict(tmpColumn.getLogicDict());

                    // 添加日期格式属性
                    column.setTimeType(tmpColumn.getTimeType());
                    column.setDateFormat(tmpColumn.getDateFormat());

                    column.setDatatype(tmpColumn.getDatatype());

                    column.setMin(tmpColumn.getMin());
                    column.setMax(tmpColumn.getMax());
                    // 添加渲染属性
                    if (StringUtil.isNotEmpty(tmpColumn.getRender())) {
                        column.setRender(tmpColumn.getRender());
                    }
                    // contentHandle
                    if (StringUtil.isNotEmpty(tmpColumn.getContentHandle())) {
                        column.setContentHandle(tmpColumn.getContentHandle());
                    }
                    // 添加验证规则
                    if (StringUtil.isNotEmpty(tmpColumn.getRuleCheck())) {
                        column.setRuleCheck(tmpColumn.getRuleCheck());
                    }
                    if (tmpColumn.getFieldProps() != null && tmpColumn.getFieldProps().size() > 0) {
                        column.setFieldProps(tmpColumn.getFieldProps());
                    }
                }
            }
            // Each unmatched field is added after all table columns as the same object held in the
            // map, and any field that is not "hide" sets haveSearch.
            for (String key : search.keySet()) {
                SDTableColumnProps columnProps = search.get(key);
                if (!"hide".equals(columnProps.getValueType())) {
                    props.setHaveSearch(true);
                }
                columns.add(columnProps);
            }
        }

        // Set whether or not any search field was merged.
        props.setExpButtons(expButtons);
    }

    /**
     * Returns every table area, followed by only the chart areas whose showtype is "normal".
     */
    @JsonIgnore
    public List<ReareaDomain> getShowReareas() {
        List<ReareaDomain> reareas = new AutoArrayList<ReareaDomain>(ReareaDomain.class);
        reareas.addAll(tableReareas);
        for (ChartReareaDomain area : chartReareas) {
            if ("normal".equals(area.getShowtype())) {
                reareas.add(area);
            }
        }
        return reareas;
    }

    public ConareaDomain getConarea() {
        return conarea;
    }

    public void setConarea(ConareaDomain conarea) {
        this.conarea = conarea;
    }

    public List<ButtonDomain> getQueryButtons() {
        return queryButtons;
    }

    public void setQueryButtons(List<ButtonDomain> queryButtons) {
        this.queryButtons = queryButtons;
    }

    public List<ButtonDomain> getExtButtons() {
        return extButtons;
    }

    public void setExtButtons(List<ButtonDomain> extButtons) {
        this.extButtons = extButtons;
    }

    public List<TableReareaDomain> getTableReareas() {
        return tableReareas;
    }

    public void setTableReareas(List<TableReareaDomain> tableReareas) {
        this.tableReareas = tableReareas;
    }

    public List<ChartReareaDomain> getChartReareas() {
        return chartReareas;
    }

    public void setChartReareas(List<ChartReareaDomain> chartReareas) {
        this.chartReareas = chartReareas;
    }

    public List<ButtonDomain> getBottomButtons() {
        return bottomButtons;
    }

    public void setBottomButtons(List<ButtonDomain> bottomButtons) {
        this.bottomButtons = bottomButtons;
    }

    public List<SDButtonProps> getExtBtnProps() {
        return extBtnProps;
    }

    public void setExtBtnProps(List<SDButtonProps> extBtnProps) {
        this.extBtnProps = extBtnProps;
    }

    public Map<String, SDTableColumnProps> getColumnProps() {
        return columnProps;
    }

    public void setColumnProps(Map<String, SDTableColumnProps> columnProps) {
        this.columnProps = columnProps;
    }

    /**
     * In raw mode, writes one sheet per table area from paramMap. Otherwise it parses allAreas
     * JSON, stacks exported tables on a sheet named exportFileName, and places chart SVG pictures
     * relative to the previous area.
     */
    @Override
    public void genExcel(OutputStream os, Map<String, List<Map<String, Object>>> paramMap,
                         boolean isRaw, String allAreas, String exportFileName) throws ServiceException {
        // Returns without writing when there is no stream, or when raw mode has no params.
        if (os == null || (isRaw && paramMap == null)) {
            return;
        }
        try {
            // These track the previously placed area: its layout percentages (left, top, width,
            // height) and its sheet row and column span. They start as a full 100% box at row 0.
            Double preLeft = 0.00;
            Double preTop = 0.00;
            Double preWidth = 100.00;
            Double preHeight = 100.00;
            Double preStartRowNum = 0.00;
            Double preStartColNum = 0.00;
            Double preEndRowNum = 0.00;
            Double preEndColNum = 0.00;
            XSSFWorkbook wb = new XSSFWorkbook();
            if (isRaw) {
                // 直接按表格区域生成原始数据表格
                RdpFunctionInfoModel functionInfo = getFunctionInfo(this.getProd_code(), this.getState());
                for (int i = 0; i < tableReareas.size(); i++) {
                    TableReareaDomain tabrearea = tableReareas.get(i);
                    tabrearea.parseTitle(paramMap);
                    String title = tabrearea.getTitle();
                    // The title falls back to "导出结果". The sheet name comes from the raw title,
                    // then the product name, then "sheet" plus i+1, so a third untitled table with
                    // an empty product name gives "sheet3".
                    if (title == null)
                        title = "导出结果";
                    String sheetName = tabrearea.getTitle();
                    if (StringUtil.isEmpty(sheetName))
                        sheetName = functionInfo.getProd_name();
                    tabrearea.genRawExcelxss(wb, paramMap, title, 0, 0,
                            StringUtil.isNotEmpty(sheetName) ? sheetName : "sheet" + (i + 1));
                }
                // The raw branch flushes and closes the caller's stream and the workbook, then
                // returns.
                wb.write(os);
                os.flush();
                os.close();
                wb.close();
                return;
            }
            PageExportModal areas = JsonUtil.analJSONString(allAreas, PageExportModal.class);
            List<PageExportTableModal> tables = areas.getTables();
            XSSFSheet ws = wb.createSheet(exportFileName);
            // 循环处理表格区域
            for (PageExportTableModal tableModal : tables) {
                List<List<TableCell>> cols = tableModal.getColumns();
                // Tables with no columns are skipped and do not move the layout.
                if (cols == null || cols.isEmpty())
                    continue;
                TableReareaDomain tabrearea = new TableReareaDomain();
                // Each table starts at the previous end row, column 0.
                tabrearea.genExcel(wb, paramMap, preEndRowNum.intValue(), 0, tableModal, ws);
                // 更新布局参数,用于检测重叠位置（主要是为了表格和图表，或者是图表和图表之间）
                preStartRowNum = preEndRowNum;
                preStartColNum = 0.00;
                // The next area starts two rows below the first sheet's last row, so a last row of
                // 10 gives 12. The column span is fixed at 0 to 6.
                preEndRowNum = wb.getSheetAt(0).getLastRowNum() + 2.00;
                preEndColNum = 6.00;
            }
            String svgParam = areas.getCharts();
            if (StringUtils.isNotEmpty(svgParam)) {
                // Chart entries are separated by "@_@", and the text after the literal "@|@"
                // becomes the svg value. The chart lookup below uses prod_code + "_" + id.
                String svgs[] = svgParam.split("@_@");
                Map<String, Object> svgMap = new HashMap<String, Object>();
                for (String svg : svgs) {
                    Map<String, String> svgParamMap = new HashMap<String, String>();
                    svgParamMap.put("svg", svg.split("@\\|@")[1]);
                    svgMap.put(svg.split("@|@")[0], svgParamMap);
                }
                for (int i = 0; i < chartReareas.size(); i++) {
                    ChartReareaDomain tabrearea = chartReareas.get(i);
                    String title = tabrearea.getTitle();
                    if (title == null)
                        title = "导出结果";
                    else
                        title += i;
                    // 获取图表参数并生成excel图像数据
                    Map chartparamMap = (Map) svgMap.get(tabrearea.getProd_code() + "_" + tabrearea.getId());
                    // 获取已存在的表格中的最大行、最大列
                    int sheetNum = wb.getNumberOfSheets();
                    // With no sheet present, one is created and named with this chart's title.
                    if (sheetNum == 0) {
                        wb.createSheet();
                        wb.setSheetName(0, title);
                    }
                    int sheetRows = wb.getSheetAt(0).getLastRowNum();
                    int sheetCols = 0;
                    if (sheetRows != 0) {
                        sheetCols = wb.getSheetAt(0).getRow(0).getLastCellNum();
                    }
                    for (POIXMLDocumentPart dr : wb.getSheetAt(0).getRelations()) {
                        if (dr instanceof XSSFDrawing) {
                            XSSFDrawing drawing = (XSSFDrawing) dr;
                            List<XSSFShape> shapes = drawing.getShapes();
                            for (XSSFShape shape : shapes) {
                                XSSFPicture pic = (XSSFPicture) shape;
                                XSSFClientAnchor anchor = pic.getPreferredSize();
                                CTMarker ctMarker = anchor.getFrom();
                                int num = ctMarker.getRow();
                                if (sheetRows < num)
                                    sheetRows = num;
                                num = ctMarker.getCol();
                                if (sheetCols < num)
                                    sheetCols = num;
                            }
                        }
                    }
                    Double startRowNum = 0.00;
                    Double startColNum = 0.00;
                    // 图表位置重叠判断
                    Double curLeft = Double.parseDouble(tabrearea.getLeft().substring(0, tabrearea.getLeft().length() - 1));
                    Double curTop = Double.parseDouble(tabrearea.getTop().substring(0, tabrearea.getTop().length() - 1));
                    Double curWidth = Double.parseDouble(tabrearea.getWidth().substring(0, tabrearea.getWidth().length() - 1));
                    Double curHeight = Double.parseDouble(tabrearea.getHeight().substring(0, tabrearea.getHeight().length() - 1));
                    // A left edge within 1 of the previous one places the chart just below the
                    // previous area. Failing that, a top edge within 1 places it just to the
                    // right. Otherwise it goes one row below the previous end at column 0.
                    if (Math.abs(curLeft - preLeft) < 1.00) {
                        // 图表左侧坐标相同，放在上一区域下方
                        startRowNum = preEndRowNum + 0.1;
                        startColNum = preStartColNum;
                    } else if (Math.abs(curTop - preTop) < 1.00) {
                        // 图表上侧坐标相同，放在上一区域右侧
                        startRowNum = preStartRowNum;
                        startColNum = preEndColNum + 0.1;
                    } else {
                        // 从下面覆盖
                        startRowNum = preEndRowNum + 1.00;
                        startColNum = 0.00;
                    }
                    // 通过指定图片的行数与默认标准行的比值和图片对应的的区域大小比例计算出图片的行宽
                    Double rowNum = (preEndRowNum - preStartRowNum) * curHeight * Double.parseDouble(tabrearea.getExpheightrate()) / preHeight / 80.00;
                    if (rowNum > 25.00) {
                        rowNum = 25.00;
                    } else if (rowNum == 0.00) {
                        rowNum = 15.00;
                    } else if (rowNum < 0.00) {
                        rowNum = 15.00;
                    }
                    // Capped at 10, and exactly zero becomes 7. Negative values are left
                    // unchanged.
                    Double colNum = (preEndColNum - preStartColNum) * curWidth * Double.parseDouble(tabrearea.getExpwidthrate()) / preWidth / 80.00;
                    if (colNum > 10.00) {
                        colNum = 10.00;
                    } else if (colNum == 0.00) {
                        colNum = 7.00;
                    }
                    // The picture is anchored on the first sheet from the start row and column to
                    // the start plus the computed span.
                    tabrearea.genExcelPicxss(wb, wb.getSheetAt(0), chartparamMap, title, startRowNum, startColNum, startRowNum + rowNum,
                            startColNum + colNum);
                    // 更新布局参数,用于检测重叠位置（主要是为了表格和图表，或者是图表和图表之间）
                    preLeft = curLeft;
                    preTop = curTop;
                    preWidth = curWidth;
                    preHeight = curHeight;
                    preStartRowNum = startRowNum;
                    preStartColNum = startColNum;
                    preEndRowNum = startRowNum + rowNum;
                    preEndColNum = startColNum + colNum;
                }
            }

            // Closes the caller's stream and the workbook after writing.
            wb.write(os);
            os.close();
            wb.close();
        } catch (ServiceException exp) {
            throw exp;
        } catch (IOException e) {
            throw new ServiceException("创建excel失败", e);
        } catch (Exception e) {
            throw new ServiceException("创建excel失败", e);
        }
    }

    /**
     * Returns without writing when there is no stream or no params. Otherwise each table area
     * parses its title, defaulted to "导出结果", and appends its CSV to the same stream, which is left
     * open.
     */
    @Override
    public void genCsv(OutputStream os, Map<String, List<Map<String, Object>>> paramMap, String exportFileName) {
        if (os == null || paramMap == null) {
            return;
        }
        for (int i = 0; i < tableReareas.size(); i++) {
            TableReareaDomain tabrearea = tableReareas.get(i);
            tabrearea.parseTitle(paramMap);
            String title = tabrearea.getTitle();
            if (title == null)
                title = "导出结果";
            tabrearea.genRawCsv(os, paramMap, title);
        }
    }
}
