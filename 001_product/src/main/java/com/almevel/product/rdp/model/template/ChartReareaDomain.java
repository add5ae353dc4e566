/*
 * Builds a chart region's browser configuration from its settings and query rows, as
 * JavaScript-literal text for an ECharts or Highcharts renderer, and places an exported chart
 * image into an XLSX sheet. render(paramMap) first links the sub-charts to this chart. It then
 * feeds every row through handleDataMap, once for this chart and once per sub-chart, collecting x
 * values, series keys and summed values keyed by series part, separator and x value.
 * handSeriesList or handSeriesListHighchart turns these into series maps in one shared list, which
 * render serializes and strips of double quotes. render changes this object as it goes, so its
 * state afterwards differs from before.
 */
package com.almevel.product.rdp.model.template;

import com.almevel.admin.AdminUtil;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.interceptor.RequestFilter;
import com.almevel.common.util.AutoArrayList;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.product.rdp.util.ChartData;
import com.almevel.product.rdp.util.IdUtils;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图表配置项
 *
 */
public class ChartReareaDomain extends ReareaDomain {


    private static final Logger logger = LoggerFactory.getLogger(ChartReareaDomain.class);

    /**
     * Every series part built in handleDataMap ends with this separator, and the map key adds one
     * more before the x value, so a series "East" at x "Jan" is stored under "East、、Jan";
     * shownameHandle strips these separators again for display.
     */
    private static final String spaceStr = "、";//非常用字符，用于组合key值
    private String subtitle = null;//图表提示标题
    private String showtype = null;//显示方式:1/饼图pie;2/仪表盘gauge
    private String datatype = null;//优先显示策略:1/优先横;2/优先纵
    private String legendlayout="horizontal";//图例排列
    private String legendx="0";//图例X坐标（相对于图表外框）
    private String legendy="0";//图例Y坐标（相对于图表外框）
    private String unit = "";//单位
    private String charttype = null;//图形类型:line，折线图；spline，平滑图；column，柱状图；bar，条形图；complex，直方图类型；radar，雷达图；
    /**
     * Columns that split rows into series; the one whose id equals xaxismapping supplies the x
     * value instead, and handleXaxisMapping may add that column to sub-charts.
     */
    private List<ChartColDomain> dimensions = new AutoArrayList<ChartColDomain>(ChartColDomain.class);
    /**
     * Value columns; each yields one value per row, and its label names the series or, when
     * xaxismapping is "data", becomes the x value. handleXaxisMapping may hand this same list
     * object to sub-charts.
     */
    private List<ChartColDomain> data = new AutoArrayList<ChartColDomain>(ChartColDomain.class);
    /**
     * Columns copied into each point's row data (fullData and click data) without being plotted;
     * render gives every sub-chart this same list.
     */
    private List<ChartColDomain> hiddens =new AutoArrayList<ChartColDomain>(ChartColDomain.class);
    private String dataSize;//数据字段大小
    private String dimensionsSize;//维度字段大小
    private String hiddensSize;//隐藏字段大小
    private String plotbandsSize; //刻度区间大小
    private String precision = "";//精度
    private ButtonDomain seriesClickEvent = new ButtonDomain();
    /**
     * Id of the dimension used for the x axis, or "data" to place the value-column labels on the x
     * axis; compared case-sensitively with column ids, and upper-cased to find the "_IDX" order
     * column.
     */
    private String xaxismapping = "";
    private ChartAxisDomain xaxis = new ChartAxisDomain();
    private ChartAxisDomain yaxis = new ChartAxisDomain();
    private String expwidthrate = "100";//导出比例
    private String expheightrate = "100";//导出比例
    private String relateyaxis = "0";//关联Y轴，0主Y轴，1副Y轴
    /**
     * Sub-charts of a compound chart; they share this chart's x axis order and hidden columns,
     * their series are added after this chart's ones, and the first one supplies the secondary y
     * axis settings.
     */
    private List<ChartReareaDomain> charts = new AutoArrayList<ChartReareaDomain>(ChartReareaDomain.class);//复合区域图

    private String isneedfill = null;//-------是否填充图
    /**
     * Copied to ChartData in render, where the browser check and the CHARTTOOL parameter may
     * replace it; the resulting value decides which series builder runs.
     */
    private String analyMode = "echarts";//echarts,highchart
    private String isSplitLineShow = null;//----刻度线
    private String markLineAverage = null;//-----均值线
    private String yaLabelFormatter = null;//-----------自定义Y轴刻度内容

    public ChartReareaDomain() {
        super();
        this.setType("chart");
    }

    /**
     * Builds the placeholder returned when no result rows exist: a ChartData holding only type and
     * key, installed as the area props before the inherited render runs, whose result is cast back
     * to ChartData.
     */
    @Override
    public ChartData render() {
        ChartData chartProps = new ChartData();
        chartProps.setReaType(ReareaDomain.REA_TYPE_CHART);
        chartProps.setPrimaryKey(getId());
        // false marks a chart built without rows; render(paramMap) sets it to true once rows were
        // found.
        chartProps.setInitStatus(false);

        this.setAreaProps(chartProps);
        return (ChartData) super.render();
    }


    /**
     * @Title: render
     * @Description: 生成本对象对应的区域属性对象。
     *
     * @param paramMap：chart的caption对应的查询结果为 List<Map<String, Object>>
     * @return AreaProps
     */
    @Override
    public ChartData render(Map<String, List<Map<String, Object>>> paramMap) {
        // The id is generated only when empty and is stored on this object, so later calls and the
        // result lookups below use the same id.
        this.setId((StringUtil.isNotEmpty(this.getId())) ? this.getId() : "Chart_" + IdUtils.getPrimaryKey());
        // Upper limit on the number of series across this chart and all sub-charts together; extra
        // ones are cut after building.
        int maxSize = 100;
        StringBuffer chartCfgHandleJs = new StringBuffer(); //图表配置对象自定义处理脚本
        try {
            // Rows are looked up first under this chart's own id and then under the shared result
            // key; when neither exists the uninitialised placeholder from render() is returned
            // instead of failing.
            List<Map<String, Object>> dataList = paramMap.get(this.getId());//chart为自身查询
            if (dataList == null) {//获取数据集内容
                dataList = paramMap.get(this.getResultkey());//chart通过报表查询
                if (dataList == null) {
                    return render();
                }
            }

            // Must run before the sub-charts' status and column maps are built below, because it
            // may add the x dimension or this chart's data list to each sub-chart.
            handleXaxisMapping();

            //图表属性
            for (ChartReareaDomain chart : getCharts()) {
                // Sub-charts receive this same hidden-column list before their column maps are
                // built, since handleDataMap looks every hidden id up in those maps.
                chart.setHiddens(getHiddens());//合并隐藏字段
            }
            // The query conditions come from the first row of the "queryCond" result; a missing
            // entry throws and ends in the ServiceException below.
            Map<String, Object> mmap = paramMap.get("queryCond").get(0);//获取查询条件信息
            Map<String, String> _map = new HashMap<String, String>();//空类型对象
            for (String key : mmap.keySet()) {
                try {
                    // Only String values are kept, with double quotes removed; a non-String or
                    // null value fails here and is only logged, so that parameter is left out of
                    // the substitution.
                    _map.put(key, ((String) mmap.get(key)).replaceAll("\"", ""));
                } catch (Exception e) {
                    logger.error("属性【" + key + "】操作异常，异常信息【" + e.getMessage() + "】");
                }
            }
            // The field itself is overwritten with the substituted unit, so the label formatters
            // built later from getUnit also show the filled-in text.
            this.unit = StringUtil.replaceParam(getUnit(), _map);//单位存在参数化属性

            // The ChartData held by the inherited area props is reused rather than created, so
            // values already on it stay; in this class chartCfgHandleJs is only appended to, never
            // reset.
            ChartData chart = (ChartData) getAreaProps();
            //属性
            chart.setInitStatus(true);
            chart.setReaType(ReareaDomain.REA_TYPE_CHART);
            chart.setPrimaryKey(getId());

            chart.setCharttype(getCharttype());
            chart.setRelateyaxis(getRelateyaxis());
            //参数属性
            chart.setChartObjName(getId());
            chart.setSubtitle(this.getSubtitle());
            chart.setUnit(this.getUnit());
            chart.setLegendlayout(this.getLegendlayout());
            chart.setLegendx(getLegendx());
            chart.setLegendy(getLegendy());
            chart.setXtitle(xaxis.getTitle());
            chart.setYtitle(yaxis.getTitle());
            chart.setYaLabelFormatter(yaLabelFormatter);
            //最大值最小值为log类型时从对应查询结果取值
            String minvalType = yaxis.getMinvalType();
            String maxvalType = yaxis.getMaxvalType();
            // With type "log" the configured bound is a result key rather than a number: it is
            // replaced by the "minval" or "maxval" column of the first row under that key, e.g. a
            // minval of "RS_MIN" becomes paramMap.get("RS_MIN").get(0).get("minval").
            if ("log".equals(minvalType)) {
                yaxis.setMinval(String.valueOf(paramMap.get(yaxis.getMinval()).get(0).get("minval")));
            }
            if ("log".equals(maxvalType)) {
                yaxis.setMaxval(String.valueOf(paramMap.get(yaxis.getMaxval()).get(0).get("maxval")));
            }

            // The axes are rendered only after the log bounds were replaced, so the rendered text
            // carries the looked-up numbers.
            chart.setXaxisOtherStr(xaxis.render());
            chart.setYaxisOtherStr(yaxis.render());

            //隐藏个性化属性
            chart.setAnalyMode(this.getAnalyMode());
            chart.setIsSplitLineShow(this.getIsSplitLineShow());

            //复合区域图属性
            if (getCharts().size() > 0) {
                // Only the first sub-chart feeds the secondary y axis: its title, rendered axis,
                // unit and split-line flag.
                ChartReareaDomain chart2 = getCharts().get(0);//正常取主表第一个属性即可（左Charts里放的应该只有一个）
                chart.setYtitle2(chart2.getYaxis().getTitle());
                chart.setYaxisOtherStr2(chart2.getYaxis().render());
                chart.setUnit2(chart2.getUnit());
                chart.setIsSplitLineShow2(chart2.getIsSplitLineShow());
            }


            String[] xdata = null; //x轴图表数据
            String categories = xaxis.getCategories();
            if (categories != null && !"".equals(categories)) {
                // Categories are a comma-separated list taken as is, without trimming; when
                // present they fix the x labels and, in the ECharts builder, the order in which
                // points are read.
                xdata = categories.split(",");
            }
            String seriesStr = ""; //数据序列结果串
            // Keyed by each dimension id plus "data"; in this class only the presence of the x
            // mapping key is checked, at the xdata fallback below.
            LinkedHashMap<String, LinkedHashSet<String>> statusMap = getStatusMap();
            Map<String, ChartColDomain> chartColMap = getChartColMap();
            LinkedHashSet<String> xlist = new LinkedHashSet<String>(); //x轴
            LinkedHashSet<String> ylist = new LinkedHashSet<String>(); //y轴序列（data子元素）
            //[ystr + '、'+ xstr : resultstr]
            HashMap<String, String> statusDataMap = new HashMap<String, String>();

            //-------------------------多图类型---------------------------------
            List<LinkedHashMap<String, LinkedHashSet<String>>> statusMapAry = new ArrayList<LinkedHashMap<String, LinkedHashSet<String>>>();//复合图表使用
            // These lists run parallel to charts: entry i holds the maps and sets of sub-chart i,
            // filled by handleDataMap and read by the series builders with the same index.
            List<Map<String, ChartColDomain>> chartColMapAry = new ArrayList<Map<String, ChartColDomain>>();//复合图表使用
            List<LinkedHashSet<String>> xlistAry = new ArrayList<LinkedHashSet<String>>();//复合图表使用
            List<LinkedHashSet<String>> ylistAry = new ArrayList<LinkedHashSet<String>>();//复合图表使用
            List<HashMap<String, String>> statusDataMapAry = new ArrayList<HashMap<String, String>>();//复合图表使用
            //compolex combination（组合复合图多series支持）
            for (ChartReareaDomain c : charts) {
                statusMapAry.add(c.getStatusMap());
                // Each sub-chart's column map is built only now, after handleXaxisMapping and the
                // hidden-list sharing, so it contains the added x dimension and the hidden
                // columns.
                chartColMapAry.add(c.getChartColMap());
                xlistAry.add(new LinkedHashSet<String>());
                ylistAry.add(new LinkedHashSet<String>());
                statusDataMapAry.add(new HashMap<String, String>());
            }
            // Filled only when the x axis sort setting is "index"; keys are the rows' index
            // values, ordered by ComparatorImplementation, and values are x values.
            Map<String, String> xaxisOrderMap = new TreeMap<String, String>(new ComparatorImplementation());
            // One map shared by this chart and every sub-chart, holding each key's row data for
            // fullData and click events; a sub-chart key equal to a main-chart key replaces that
            // entry.
            Map<String, Map<String, Object>> statusDatamapMap = new HashMap<String, Map<String, Object>>(); //计算值属性Map
            //-------------------------多图类型end---------------------------------

            for (Map<String, Object> map : dataList) {

                //---------一层图与复合图合并在一起，方便处理（二层有问题的时候，只需要修改下面单独的ARY即可）-----------
                handleDataMap(map, dimensions, data, getHiddens(), chartColMap, xlist, ylist, statusDataMap, statusMap, xaxisOrderMap, statusDatamapMap);
                //compolex combination（复合图表多图处理）
                int i = 0;
                for (ChartReareaDomain c : charts) {
                    // Sub-charts pass null for the order map, so only this chart's rows define
                    // index ordering; their x values still come from this chart's mapping.
                    handleDataMap(map, c.getDimensions(), c.getData(), c.getHiddens(), chartColMapAry.get(i), xlistAry.get(i), ylistAry.get(i), statusDataMapAry.get(i), statusMapAry.get(i), null, statusDatamapMap);
                    i++;
                }
                //---------一层图与复合图合并在一起，方便处理end-----------
            }

            Collection<String> sortxlist = null;
            if (xaxisOrderMap.size() > 0) { //根据索引排序
                sortxlist = new ArrayList<String>();
                for (String value : xaxisOrderMap.values()) {
                    // Removing before adding moves a repeated x value to its last position in key
                    // order; keys ordered 1, 2, 3 mapped to A, B, A give the order B, A.
                    sortxlist.remove(value);//避免有重复记录顺序排列数据
                    sortxlist.add(value);
                }
            } else {
                // Without index data the x values are collated in English or Chinese order when
                // the sort setting asks for it, otherwise kept in first-seen order.
                sortxlist = handleSort(xlist, getXaxis().getOTHER("sort"));
            }
            List<Map<String, Object>> seriesList = new ArrayList<Map<String, Object>>();//单一序列Y轴数据list<y,y1,y1>

            //IE8使用highchart，其他按系统参数CHARTTOOL选择图表组件
            String browser;
            try {
                // Without a current request the exception leaves an empty string, which matches no
                // browser check.
                browser = RequestFilter.getServletRequest().getHeader("User-Agent");
            } catch (Exception e) {
                browser = "";
            }
            String modeParam;
            try {
                // Any failure reading the parameter falls back to "echarts".
                modeParam = AdminUtil.queryParamValue("CHARTTOOL");
            } catch (Throwable e) {
                modeParam = "echarts";
            }

            // Precedence: an IE 8 user agent forces Highcharts, then the CHARTTOOL value decides;
            // any other value keeps the mode copied from this chart earlier.
            if (browser != null && browser.indexOf("MSIE 8.0") >= 0) {
                chart.setAnalyMode("highchart");
            }else if(modeParam.equals("highchart")){
                chart.setAnalyMode("highchart");
            }else if(modeParam.equals("echarts")){
                chart.setAnalyMode("echarts");
            }
            //----处理序列（多图类型）
            if (chart.getAnalyMode().equals("highchart")) {
                //一层图
                handSeriesListHighchart(this, sortxlist, ylist, statusDataMap, seriesList, chart, statusDatamapMap);
                //复合图表多图处理
                int i = 0;
                for (ChartReareaDomain c : charts) {
                    // Sub-charts are built against the main chart's ordered x values, so their
                    // points line up with it, and their series are appended after the main chart's
                    // in the same list.
                    handSeriesListHighchart(c, sortxlist, ylistAry.get(i), statusDataMapAry.get(i), seriesList, chart, statusDatamapMap);
                    i++;
                }
            } else if (chart.getAnalyMode().equals("echarts")) {
                //一层图
                handSeriesList(this, sortxlist, ylist, statusDataMap, seriesList, chart, statusDatamapMap);
                //----处理序列（复合图表多图处理）
                int i = 0;
                for (ChartReareaDomain c : charts) {
                    // Same order as above for the ECharts builder; a later chart's click handler
                    // replaces an earlier one's, and its precision replaces one set for the same
                    // axis.
                    handSeriesList(c, sortxlist, ylistAry.get(i), statusDataMapAry.get(i), seriesList, chart, statusDatamapMap);
                    i++;
                }
            }
            //-------------------------------大数据限制处理---------------------------------
            //超过100个序列时只取前100个，标题标记为【不完整】
            if (seriesList.size() > maxSize) {
                // The cap applies to the combined list in insertion order, so sub-chart series are
                // dropped first; the marker goes onto this object's title, which is copied into
                // the result further down.
                seriesList = seriesList.subList(0, maxSize);
                this.setTitle(this.getTitle() + "<span style='color:orange;'>[不完整]</span>");
            }


            if (chart.getAnalyMode().equals("highchart") && "radar".equals(getCharttype())) {
                // Highcharts radar is drawn as a polar chart; every series type is overwritten
                // with area when isneedfill is set and with line otherwise, plus a fill opacity of
                // 0.3.
                chart.setPolar(true);
                //雷达特殊处理
                String seriestype = getChartStr(this.isneedfill == null ? "line" : "area");
                for (Map<String, Object> map : seriesList) {
                    map.put("type", seriestype);
                    map.put("fillOpacity", 0.3);
                }
            }
            //------------------------数据输出---------------------------------
            seriesStr = JsonUtil.toJSONString(seriesList);


            // JSON's quotes come off and its doubled backslashes are undone, leaving getChartStr's escapes
            seriesStr = seriesStr.substring(1, seriesStr.length() - 1).replaceAll("\"", "").replace("\\\\", "\\");
            // A series map serialized as [{"type":"'line'"}] ends up as {type:'line'}, so the
            // stored text is a comma-joined list of object literals without the enclosing
            // brackets.
            chart.setSeriesStr(seriesStr);


            String otherStr = "";
            chart.setOtherStr(otherStr);

            // statusMap always holds a "data" key, so with no categories the ordered x values
            // become the labels when xaxismapping is "data" or a dimension id; otherwise xdata
            // stays null.
            if (xdata == null) { //兼容labels+linechart图形数据为空时的逻辑
                if (statusMap.get(this.xaxismapping) != null) {
                    xdata = sortxlist.toArray(new String[0]);
                }
            }
            chart.setXdata(xdata);
            // Each x label becomes a radar indicator sharing the y-axis max, which is inserted
            // unquoted; labels A and B with max 100 give {name:'A',max:100},{name:'B',max:100}.
            if (chart.getAnalyMode().equals("echarts") && "radar".equals(getCharttype())) {
                String indicatorString = "";
                for (int i = 0; i < xdata.length; i++) {
                    indicatorString = indicatorString + "{name:" + getChartStr(xdata[i]) + ",max:" + this.yaxis.getMaxval() + "},";
                }
                String indicatorStringSub = null;
                if (StringUtils.isNotEmpty(indicatorString)) {
                    // The trailing comma is cut; with no labels the indicator stays null.
                    indicatorStringSub = indicatorString.substring(0, indicatorString.length() - 1);//--截断最后的逗号
                }

                chart.setIndicator(indicatorStringSub);
            }
            chart.setTitle(StringUtil.isNotEmpty(getTitle()) ? this.getTitle() : "");

            chart.setRenderTo(this.getId());

            //图表$chartid_CFG个性化脚本配置项处理
            Object chartConfigJS = this.getOTHER("chartConfigJS");
            // Each renderer has its own custom script option, and it is taken only when the final
            // mode matches.
            Object chartConfigJSecharts = this.getOTHER("chartConfigJSecharts");
            if (isNotNull(chartConfigJS) && chart.getAnalyMode().equals("highchart")) {
                //$chartid_CFG对象自定义处理脚本,{['型参：this（chart本身），serieslist]}必须包括如下参数
                chartCfgHandleJs.append(chartConfigJS.toString());
            }else if(isNotNull(chartConfigJSecharts) && chart.getAnalyMode().equals("echarts")){
                chartCfgHandleJs.append(chartConfigJSecharts.toString());
            }
            // The custom script is appended after the scripts the series builders already added,
            // so it runs after them.
            chart.setChartCfgHandleJs(chart.getChartCfgHandleJs() + chartCfgHandleJs.toString());

            //------------------------平台位置属性---------------------------------
            chart.setLeft(this.getLeft());
            chart.setTop(this.getTop());
            chart.setWidth(this.getWidth());
            chart.setHeight(this.getHeight());
            //属性end

            return chart;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Any failure while building, such as a missing result map, a non-numeric precision or
            // a non-numeric value to sum, is logged and rethrown as a ServiceException.
            throw new ServiceException("生成图表结果区代码失败！", e);
        }
    }

    /**
     * 判断是否生成组合图表 compolex是
     * @param
     */
    private void handleXaxisMapping() {
        //不生成复合图
        if (!"data".equals(this.getXaxismapping())) {
            // Without "data" mapping, the dimension whose id equals the mapping is found and that
            // same object is added to the dimensions of each column, line or bar sub-chart, so
            // their keys also carry the x value; with no match nothing changes, and other
            // sub-chart types are left alone.
            List<ChartColDomain> dimensions = this.getDimensions();
            ChartColDomain col =null;
            for (ChartColDomain dimension : dimensions) {
                if(dimension.getId().equals(this.getXaxismapping())){
                    col = dimension;//info:转换成了data直接传值
                    break;
                }
            }
            if(col!=null){
                for (ChartReareaDomain chart : this.getCharts()) {
                    String charttype = chart.getCharttype();
                    if("column".equals(charttype)||"line".equals(charttype) || "bar".equals(charttype) ){
                        chart.getDimensions().add(col);
                    }

                }
            }
        } else {   //复合图处理
            for (ChartReareaDomain chart : this.getCharts()) {
                String charttype = chart.getCharttype();
                if("column".equals(charttype)||"line".equals(charttype) || "bar".equals(charttype) ){
                    // With "data" mapping, column, line and bar sub-charts get this chart's data
                    // list itself, so they plot the same value columns and any change to the list
                    // reaches all of them.
                    chart.setData(this.getData());
                }

            }
        }
    }

    /**
     * Builds ECharts series maps for one chart, this one or a sub-chart, and appends them to
     * seriesList; it also sets axis decimals, a label rotation script and the click handler on
     * chartdata. Type, axis binding, precision, stacking, label flag, rotation and click script
     * come from the chart argument, while categories, gauge settings, unit and plot lines are read
     * from this main chart or, for secondary-axis series, its first sub-chart.
     */
    private void handSeriesList(ChartReareaDomain chart, Collection<String> sortxlist, Set<String> ylist, HashMap<String, String> statusDataMap,
                                List<Map<String, Object>> seriesList, ChartData chartdata, Map<String, Map<String, Object>> statusDatamapMap) {
        StringBuffer chartCfgHandleJs = new StringBuffer(); //图表配置对象自定义处理脚本
        String charttype = chart.getCharttype(); //位置：依据charttype属性作特殊处理
        String relateyaxis = chart.getRelateyaxis(); //兼容饼图处理y轴
        String yaxisDec = chart.getPrecision();
        //图表配置对象自定义处理脚本，个性化参数取值
        Object stacking = chart.getOTHER("stacking");
        // A value of "on" turns value labels off in every branch below; any other value keeps
        // them.
        Object dataLabels = chart.getOTHER("dataLabels");
        Object xaxisLabelsRotation = chart.getXaxis().getOTHER("labels.rotation");
        //图形允许点击事件
        String tipclickStr = chart.getSeriesClickEvent().getOnclick();

        if ("pie".equals(charttype)) {
            Map<String, Object> serie = new HashMap<String, Object>();
            List<Object> piedata = new ArrayList<Object>();
            for (String ystr : ylist) {
                String name = shownameHandle(ystr);

                // Pie keys are built with an empty x part, so slices are found only for series
                // collected while no dimension supplied an x value.
                String key = ystr + spaceStr;
                String val = statusDataMap.get(key);
                Map<String, Object> statusDatamap = statusDatamapMap.get(key);
                // A slice is kept only when both its name and its value are non-empty.
                if (isNotNull(name) && isNotNull(val)) {
                    Map<String, Object> data = createSerieseData(name, val, createEventMap(tipclickStr, statusDatamap), statusDatamap);
                    piedata.add(data);
                }
            }
            serie.put("type", getChartStr(charttype));
            serie.put("yAxis", relateyaxis);
            serie.put("data", piedata);
            //更改饼图样式(标签锁定在饼图之外）
            String radius = "['50%', '70%']";
            // Inner and outer radius draw the pie as a ring.
            serie.put("radius", radius);
            if (dataLabels.equals("on")) {
                //关闭饼图标签
                String labelLine = "{normal:{show: false}}";
                serie.put("labelLine", labelLine);
                String label = "{normal:{show: false}}";
                serie.put("label", label);
            } else {
            	//饼图标签显示样式设置
                String label = "{normal:{show: true,formatter:" + getChartStr("{b}: {d}%") + "}}";
                // In the ECharts formatter {b} is the slice name and {d} its percentage, so a
                // slice shows e.g. East: 25%.
                serie.put("label", label);
            }
            seriesList.add(serie);
        } else if ("gauge".equals(charttype)) {
            Map<String, Object> serie = new HashMap<String, Object>();
            List<Object> data = new ArrayList<Object>();
            // The gauge shows one value, the first entry of the HashMap, so with several keys
            // which one is shown is not fixed; the row data is taken from its own map
            // independently.
            String val = statusDataMap.isEmpty() ? null : statusDataMap.values().iterator().next();
            Map<String, Object> statusDatamap = statusDatamapMap.isEmpty() ? null : statusDatamapMap.values().iterator().next();
            //最小值，最大值及刻度值
            String min = yaxis.getMinval();
            String max = yaxis.getMaxval();
            // Each plot band of this chart's y axis becomes an axisLine colour stop with its ratio
            // unquoted; bands (0.3, green) and (1, red) give
            // {lineStyle:{color:[[0.3,'green'],[1,'red']]}}.
            int len = yaxis.getPlotbands().size();
            String[] color = new String[len];
            String[] ratio = new String[len];
            //echarts
            for (int i = 0; i < len; i++) {
                ratio[i] = yaxis.getPlotbands().get(i).getRatio();
                color[i] = yaxis.getPlotbands().get(i).getColor();
            }
            String colorValue = "";
            for (int j = 0; j < ratio.length; j++) {
                colorValue = colorValue + "[" + ratio[j] + "," + getChartStr(color[j]) + "],";
            }
            //拼接颜色参数
            String lineStyle = "";
            if (colorValue != null && colorValue != "") {
                String colorValueSub = colorValue.substring(0, colorValue.length() - 1);//--截断最后的逗号
                lineStyle = "{lineStyle:{color:[" + colorValueSub + "]}}";
            } else {
                lineStyle = null;
            }
            // The point and, further down, the series are named after this chart's first
            // value-column label.
            data.add(createSerieseData(this.getData().get(0).getLabel(), val, createEventMap(tipclickStr, statusDatamap), statusDatamap));
            serie.put("type", getChartStr(charttype));
            serie.put("yAxis", relateyaxis);
            if (min != null && min != "") {
                serie.put("min", min);
            }
            if (max != null && max != "") {
                serie.put("max", max);
            }
            if (lineStyle != null && lineStyle != "") {
                serie.put("axisLine", lineStyle);
            }
            // Starting at 180 and ending at 0 degrees draws the dial as the upper half circle.
            serie.put("startAngle", 180);// 仪表盘起始角度自定义为180
            serie.put("endAngle", 0);// 仪表盘结束角度自定义为0
            serie.put("name", getChartStr(this.getData().get(0).getLabel()));
            serie.put("data", data);
            if (dataLabels.equals("on")) {
                //关闭仪表盘数值显示
                String detail = "{show:false}";
                serie.put("detail", detail);
            } else {
                //仪表盘数值显示样式设置
                String detail = "{show:true,formatter:" + getChartStr("{value}%") + "}";
                // The dial value is shown followed by a percent sign, e.g. 42%.
                serie.put("detail", detail);
            }
            seriesList.add(serie);
        } else if ("radar".equals(charttype)) {
            //正常结果下y数量
            for (String ystr : ylist) {
                // One radar series per series key, with one value per ordered x value.
                boolean isvalid = false; //无效一条全无效
                Map<String, Object> serie = new HashMap<String, Object>();
                //目前radar只支持标准y字段有几个椭圆线
                List<Object> data = new ArrayList<Object>();
                // Values are joined as text with a trailing comma, and missing keys print as null;
                // values 3 and 5 give "[3,5,]".
                String val = "[";
                for (String xstr : sortxlist) { //二维雷达图
                    String key = ystr + spaceStr + xstr;
                    val = val + statusDataMap.get(key) + ",";
                    // The text always starts with "[", so this is true as soon as one x value was
                    // visited; a series is left out only when there are no x values.
                    isvalid = isNotNull(val);
                }
                val = val + "]";
                // Drops the last character, the separator that ends every series part, so "East、"
                // becomes "East"; inner separators stay.
                String seriesName = ystr.substring(0, ystr.length() - 1);
                // Uses the overload without fullData, and no click event is attached to radar
                // points.
                data.add(createSerieseData(seriesName, val, null));
                serie.put("type", getChartStr(charttype));
                serie.put("yAxisIndex", relateyaxis);
                serie.put("data", data);
                //是否需要填充雷达图
                String needfill = chart.getIsneedfill();
                // Any non-null isneedfill fills the radar area with opacity 0.3.
                if (needfill != null) {
                    String itemStyle = "{normal: {areaStyle: {type: 'default',opacity:0.3}}}";
                    serie.put("itemStyle", itemStyle);
                }

                 //对象属性设置缺省值
                if (!dataLabels.equals("on")) {
                    //判断是否显示标签
            		String label = "{normal:{show: true,formatter:" + getChartStr("{c}"+getUnit()) + "}}";
                    serie.put("label",label);
                }
                if (isvalid) {
                    seriesList.add(serie);
                }
            }
        } else {
            //正常结果下y数量
            for (String ystr : ylist) {
                // Line, column, bar, complex and any other type: one series per key, one point per
                // x value.
                boolean isvalid = false; //无效一条全无效
                Map<String, Object> serie = new HashMap<String, Object>();
                List<Object> data = new ArrayList<Object>();
                //配置了x轴类别时按类别取值，否则按排序后的x轴取值
                String categories1 = xaxis.getCategories();
                // With categories configured on this chart's x axis, points follow the category
                // order and a category with no data gives a point whose value is null; otherwise
                // the ordered x values are used.
                if (categories1 != null && !"".equals(categories1)) {
                    String[] xdata1 = null;
                    if (categories1 != null && !"".equals(categories1)) {
                        xdata1 = categories1.split(",");
                    }
                    for (String xstr : xdata1) {
                        String key = ystr + spaceStr + xstr;
                        String val = statusDataMap.get(key);
                        Map<String, Object> statusDatamap = statusDatamapMap.get(key);
                        data.add(createSerieseData(null, val, createEventMap(tipclickStr, statusDatamap), statusDatamap));
                        // A series counts as valid once any of its points has a value.
                        isvalid = isvalid || isNotNull(val);
                    }
                } else {
                    for (String xstr : sortxlist) {
                        String key = ystr + spaceStr + xstr;
                        String val = statusDataMap.get(key);
                        Map<String, Object> statusDatamap = statusDatamapMap.get(key);
                        data.add(createSerieseData(null, val, createEventMap(tipclickStr, statusDatamap), statusDatamap));
                        isvalid = isvalid || isNotNull(val);
                    }
                }

                //----complex复合图类型当成column图处理
                charttype = "complex".equals(charttype) ? "column" : charttype;

                // ECharts has no column type, so complex and column series are emitted as bar.
                if("column".equals(charttype)){
            		//特殊处理，echarts没有column属性，需要修改为bar
                	serie.put("type", getChartStr("bar"));
            	}else{
            		//正常生成图形
                	 serie.put("type", getChartStr(charttype));
            	}

                // Binds the series to axis index 0 or 1 by the chart's relateyaxis.
                serie.put("yAxisIndex", relateyaxis);
                if (!"".equals(ystr)) {
                    String name = shownameHandle(ystr); //图例名称处理
                    serie.put("name", getChartStr(name));
                    // A series with a non-empty key also needs a non-empty display name to be
                    // kept.
                    isvalid = isvalid && isNotNull(name);
                }
                serie.put("data", data);

                //------------------------图表对象属性缺省值设置---------------------------------
                //标记线及平均线设置
                if(getCharts().size()>0){  //多个图形
                    // In a compound chart, series on the primary axis take mark lines from this
                    // chart's axes and the chart's own average flag; series on the secondary axis
                    // take them from the first sub-chart's axes and average flag.
                    if("0".equals(chart.getRelateyaxis())){ //设置平均线---双折线
                        int len = xaxis.getPlotlines().size();
                        String[] label = new String[len];
                        String[] value = new String[len];
                        String[] color = new String[len];
                        for (int i = 0; i < len; i++) {
                            label[i] = xaxis.getPlotlines().get(i).getLabel();
                            value[i] = xaxis.getPlotlines().get(i).getValue();
                            color[i] = xaxis.getPlotlines().get(i).getColor();
                        }
                        //y坐标值设置
                        int lenY = yaxis.getPlotlines().size();
                        String[] labelY = new String[lenY];
                        String[] valueY = new String[lenY];
                        String[] colorY = new String[lenY];
                        for (int i = 0; i < lenY; i++) {
                            labelY[i] = yaxis.getPlotlines().get(i).getLabel();
                            valueY[i] = yaxis.getPlotlines().get(i).getValue();
                            colorY[i] = yaxis.getPlotlines().get(i).getColor();
                        }
                        //拼接颜色参数
                        String colorValue = "";
                        for (int j = 0; j < label.length; j++) {
                            colorValue = colorValue + "{xAxis:" + getChartStr(value[j]) + ",lineStyle:{color:" + getChartStr(color[j]) + ",},label:{formatter:" + getChartStr(label[j]) + ",}},";
                        }
                        String colorValueXSub = "";
                        if (colorValue != "") {
                            // Cutting the trailing comma lets the x and y entries be joined by a
                            // single comma below.
                            colorValueXSub = colorValue.substring(0, colorValue.length() - 1);//--截断最后的逗号
                        } else {
                            colorValueXSub = "";
                        }
                        //y轴数据
                        String colorValueY = "";
                        for (int k = 0; k < labelY.length; k++) {
                            colorValueY = colorValueY + "{yAxis:" + getChartStr(valueY[k]) + ",lineStyle:{color:" + getChartStr(colorY[k]) + ",},label:{formatter:" + getChartStr(labelY[k]) + ",}},";
                        }
                        String colorValueYSub = "";
                        if (colorValueY != "") {
                            colorValueYSub = colorValueY.substring(0, colorValueY.length() - 1);//--截断最后的逗号
                        } else {
                            colorValueYSub = "";
                        }
                        //判断是否为空并拼接x、y轴数据
                        String colorValueZ = "";
                        if (colorValueXSub != "" && colorValueYSub != "") {
                            colorValueZ = colorValueXSub + "," + colorValueYSub;
                        } else if (colorValueXSub != "") {
                            colorValueZ = colorValueXSub;
                        } else if (colorValueYSub != "") {
                            colorValueZ = colorValueYSub;
                        }
                        if (chart.getMarkLineAverage() != null) {
                            if (colorValueZ != null && colorValueZ != "") {
                                // The average line is appended after any plot-line entries
                                // whenever the average flag is set, whatever its value.
                                colorValueZ = colorValueZ + ",{name: '平均线',type: 'average'}";
                            } else {
                                colorValueZ = colorValueZ + "{name: '平均线',type: 'average'}";
                            }
                        }
                        String lineStyle = "";
                        if (colorValueZ != null && colorValueZ != "") {
                            // All entries are wrapped as {data:[...]}; with no plot lines and no
                            // average flag no markLine is set.
                            lineStyle = "{data:[" + colorValueZ + "]}";
                        } else {
                            lineStyle = null;
                        }
                        if (lineStyle != null && lineStyle != "") {
                            serie.put("markLine", lineStyle);
                        }
                    }else{ //设置平均线---多图组合
                        // Same assembly as the primary-axis case, but plot lines and the average
                        // flag come from the first sub-chart.
                        ChartReareaDomain chartright = getCharts().get(0);
                        int lenRight = chartright.getXaxis().getPlotlines().size();
                        String[] labelRight = new String[lenRight];
                        String[] valueRight = new String[lenRight];
                        String[] colorRight = new String[lenRight];
                        for (int i = 0; i < lenRight; i++) {
                            labelRight[i] = chartright.getXaxis().getPlotlines().get(i).getLabel();
                            valueRight[i] = chartright.getXaxis().getPlotlines().get(i).getValue();
                            colorRight[i] = chartright.getXaxis().getPlotlines().get(i).getColor();
                        }
                        //y坐标值设置
                        int lenYRight = chartright.getYaxis().getPlotlines().size();
                        String[] labelYRight = new String[lenYRight];
                        String[] valueYRight = new String[lenYRight];
                        String[] colorYRight = new String[lenYRight];
                        for (int i = 0; i < lenYRight; i++) {
                            labelYRight[i] = chartright.getYaxis().getPlotlines().get(i).getLabel();
                            valueYRight[i] = chartright.getYaxis().getPlotlines().get(i).getValue();
                            colorYRight[i] = chartright.getYaxis().getPlotlines().get(i).getColor();
                        }
                        //拼接颜色参数
                        String colorValue = "";
                        for (int j = 0; j < labelRight.length; j++) {
                            colorValue = colorValue + "{xAxis:" + getChartStr(valueRight[j]) + ",lineStyle:{color:" + getChartStr(colorRight[j]) + ",},label:{formatter:" + getChartStr(labelRight[j]) + ",}},";
                        }
                        String colorValueXSub = "";
                        if (colorValue != "") {
                            colorValueXSub = colorValue.substring(0, colorValue.length() - 1);//--截断最后的逗号
                        } else {
                            colorValueXSub = "";
                        }
                        //y轴数据
                        String colorValueY = "";
                        for (int k = 0; k < labelYRight.length; k++) {
                            colorValueY = colorValueY + "{yAxis:" + getChartStr(valueYRight[k]) + ",lineStyle:{color:" + getChartStr(colorYRight[k]) + ",},label:{formatter:" + getChartStr(labelYRight[k]) + ",}},";
                        }
                        String colorValueYSub = "";
                        if (colorValueY != "") {
                            colorValueYSub = colorValueY.substring(0, colorValueY.length() - 1);//--截断最后的逗号
                        } else {
                            colorValueYSub = "";
                        }
                        //判断是否为空并拼接x、y轴数据
                        String colorValueZ = "";
                        if (colorValueXSub != "" && colorValueYSub != "") {
                            colorValueZ = colorValueXSub + "," + colorValueYSub;
                        } else if (colorValueXSub != "") {
                            colorValueZ = colorValueXSub;
                        } else if (colorValueYSub != "") {
                            colorValueZ = colorValueYSub;
                        }
                        if (chartright.getMarkLineAverage() != null) {
                            if (colorValueZ != null && colorValueZ != "") {
                                colorValueZ = colorValueZ + ",{name: '平均线',type: 'average'}";
                            } else {
                                colorValueZ = colorValueZ + "{name: '平均线',type: 'average'}";
                            }
                        }
                        String lineStyle = "";
                        if (colorValueZ != null && colorValueZ != "") {
                            lineStyle = "{data:[" + colorValueZ + "]}";
                        } else {
                            lineStyle = null;
                        }
                        if (lineStyle != null && lineStyle != "") {
                            serie.put("markLine", lineStyle);
                        }
                    }
                }else{  //根据charttype不同类型设置主表数据
                    // A bar chart without sub-charts swaps axes, so x plot lines are emitted as
                    // yAxis entries and y plot lines as xAxis entries.
                    if("bar".equals(charttype)){
                        //条形图x和y轴颠倒
                        int len = xaxis.getPlotlines().size();
                        String[] label = new String[len];
                        String[] value = new String[len];
                        String[] color = new String[len];
                        for (int i = 0; i < len; i++) {
                            label[i] = xaxis.getPlotlines().get(i).getLabel();
                            value[i] = xaxis.getPlotlines().get(i).getValue();
                            color[i] = xaxis.getPlotlines().get(i).getColor();
                        }
                        //y坐标值设置
                        int lenY = yaxis.getPlotlines().size();
                        String[] labelY = new String[lenY];
                        String[] valueY = new String[lenY];
                        String[] colorY = new String[lenY];
                        for (int i = 0; i < lenY; i++) {
                            labelY[i] = yaxis.getPlotlines().get(i).getLabel();
                            valueY[i] = yaxis.getPlotlines().get(i).getValue();
                            colorY[i] = yaxis.getPlotlines().get(i).getColor();
                        }
                        //拼接颜色参数
                        String colorValue = "";
                        for (int j = 0; j < label.length; j++) {
                            colorValue = colorValue + "{yAxis:" + getChartStr(value[j]) + ",lineStyle:{color:" + getChartStr(color[j]) + ",},label:{formatter:" + getChartStr(label[j]) + ",}},";
                        }
                        String colorValueXSub = "";
                        if (colorValue != "") {
                            colorValueXSub = colorValue.substring(0, colorValue.length() - 1);//--截断最后的逗号
                        } else {
                            colorValueXSub = "";
                        }
                        //y轴数据
                        String colorValueY = "";
                        for (int k = 0; k < labelY.length; k++) {
                            colorValueY = colorValueY + "{xAxis:" + getChartStr(valueY[k]) + ",lineStyle:{color:" + getChartStr(colorY[k]) + ",},label:{formatter:" + getChartStr(labelY[k]) + ",}},";
                        }
                        String colorValueYSub = "";
                        if (colorValueY != "") {
                            colorValueYSub = colorValueY.substring(0, colorValueY.length() - 1);//--截断最后的逗号
                        } else {
                            colorValueYSub = "";
                        }
                        //判断是否为空并拼接x、y轴数据
                        String colorValueZ = "";
                        if (colorValueXSub != "" && colorValueYSub != "") {
                            colorValueZ = colorValueXSub + "," + colorValueYSub;
                        } else if (colorValueXSub != "") {
                            colorValueZ = colorValueXSub;
                        } else if (colorValueYSub != "") {
                            colorValueZ = colorValueYSub;
                        }
                        if (chart.getMarkLineAverage() != null) {
                            if (colorValueZ != null && colorValueZ != "") {
                                colorValueZ = colorValueZ + ",{name: '平均线',type: 'average'}";
                            } else {
                                colorValueZ = colorValueZ + "{name: '平均线',type: 'average'}";
                            }
                        }
                        String lineStyle = "";
                        if (colorValueZ != null && colorValueZ != "") {
                            lineStyle = "{data:[" + colorValueZ + "]}";
                        } else {
                            lineStyle = null;
                        }
                        if (lineStyle != null && lineStyle != "") {
                            serie.put("markLine", lineStyle);
                        }
                    }else{    //设置平均线---单图
                        // Other single charts keep the axes as configured: x plot lines as xAxis
                        // entries, y plot lines as yAxis entries.
                        int len = xaxis.getPlotlines().size();
                        String[] label = new String[len];
                        String[] value = new String[len];
                        String[] color = new String[len];
                        for (int i = 0; i < len; i++) {
                            label[i] = xaxis.getPlotlines().get(i).getLabel();
                            value[i] = xaxis.getPlotlines().get(i).getValue();
                            color[i] = xaxis.getPlotlines().get(i).getColor();
                        }
                        //y坐标值设置
                        int lenY = yaxis.getPlotlines().size();
                        String[] labelY = new String[lenY];
                        String[] valueY = new String[lenY];
                        String[] colorY = new String[lenY];
                        for (int i = 0; i < lenY; i++) {
                            labelY[i] = yaxis.getPlotlines().get(i).getLabel();
                            valueY[i] = yaxis.getPlotlines().get(i).getValue();
                            colorY[i] = yaxis.getPlotlines().get(i).getColor();
                        }
                        //拼接颜色参数
                        String colorValue = "";
                        for (int j = 0; j < label.length; j++) {
                            colorValue = colorValue + "{xAxis:" + getChartStr(value[j]) + ",lineStyle:{color:" + getChartStr(color[j]) + ",},label:{formatter:" + getChartStr(label[j]) + ",}},";
                        }
                        String colorValueXSub = "";
                        if (colorValue != "") {
                            colorValueXSub = colorValue.substring(0, colorValue.length() - 1);//--截断最后的逗号
                        } else {
                            colorValueXSub = "";
                        }
                        //y轴数据
                        String colorValueY = "";
                        for (int k = 0; k < labelY.length; k++) {
                            colorValueY = colorValueY + "{yAxis:" + getChartStr(valueY[k]) + ",lineStyle:{color:" + getChartStr(colorY[k]) + ",},label:{formatter:" + getChartStr(labelY[k]) + ",}},";
                        }
                        String colorValueYSub = "";
                        if (colorValueY != "") {
                            colorValueYSub = colorValueY.substring(0, colorValueY.length() - 1);//--截断最后的逗号
                        } else {
                            colorValueYSub = "";
                        }
                        //判断是否为空并拼接x、y轴数据
                        String colorValueZ = "";
                        if (colorValueXSub != "" && colorValueYSub != "") {
                            colorValueZ = colorValueXSub + "," + colorValueYSub;
                        } else if (colorValueXSub != "") {
                            colorValueZ = colorValueXSub;
                        } else if (colorValueYSub != "") {
                            colorValueZ = colorValueYSub;
                        }
                        if (chart.getMarkLineAverage() != null) {
                            if (colorValueZ != null && colorValueZ != "") {
                                colorValueZ = colorValueZ + ",{name: '平均线',type: 'average'}";
                            } else {
                                colorValueZ = colorValueZ + "{name: '平均线',type: 'average'}";
                            }
                        }
                        String lineStyle = "";
                        if (colorValueZ != null && colorValueZ != "") {
                            lineStyle = "{data:[" + colorValueZ + "]}";
                        } else {
                            lineStyle = null;
                        }
                        if (lineStyle != null && lineStyle != "") {
                            serie.put("markLine", lineStyle);
                        }
                    }
                }
                // The label shows the value followed by this chart's unit; with unit "%" the
                // formatter is '{c}%'.
                if (!dataLabels.equals("on")) {
                    //判断是否显示标签
            		String label = "{normal:{show: true,formatter:" + getChartStr("{c}"+getUnit()) + "}}";
                    serie.put("label",label);
                }

                // The series map is added before stack is set, which still takes effect because
                // the list holds the same map object.
                if (isvalid) {
                    seriesList.add(serie);
                }

                if (isNotNull(stacking)) {
                    // The stacking value is single-quoted so it stays a string after quote
                    // stripping; series with the same value stack together.
                    serie.put("stack", "'"+stacking+"'");
                }

            }

        }
        // A non-empty precision sets the decimals of axis 1 when relateyaxis is "0" and of axis 2
        // otherwise; non-numeric text makes Integer.valueOf throw, ending in render's
        // ServiceException.
        if(!"".equals(yaxisDec)){
            //Y精度
            if("0".equals(chart.getRelateyaxis())){
                chartdata.setYaxisDecimals1(Integer.valueOf(yaxisDec));
            }else{
                chartdata.setYaxisDecimals2(Integer.valueOf(yaxisDec));
            }
        }

        //一对一个性化属性设置
        if (isNotNull(xaxisLabelsRotation)) {
            // For bar charts the x-axis rotation setting is applied to the y axis labels instead.
            if ("bar".equals(charttype)) { //条形图y轴刻度旋转
                chartCfgHandleJs.append("this.yAxis.axisLabel.rotate = ").append(xaxisLabelsRotation).append(";");
            } else {
                chartCfgHandleJs.append("this.xAxis.axisLabel.rotate = ").append(xaxisLabelsRotation).append(";");
            }
        }

        //配置点击事件
        if(isNotNull(tipclickStr)){
            // A handler without "(" is called with no arguments, so "showDetail" becomes
            // "showDetail()"; a later chart with a handler replaces it.
            if(-1!=tipclickStr.indexOf("(")){
                chartdata.setClickevent(tipclickStr);
            }else{
                chartdata.setClickevent(tipclickStr+"()");
            }
        }

        // Appended, never replaced, so scripts from this chart and each sub-chart accumulate in
        // call order.
        chartdata.setChartCfgHandleJs(chartdata.getChartCfgHandleJs() + chartCfgHandleJs.toString());
    }

    /**
     * Highcharts counterpart of handSeriesList with fewer options: no categories, mark lines,
     * labels, chart-level click handler or separate radar branch. Stacking, the label flag and
     * rotation become plotOptions and xAxis assignments in the config script, and points carry
     * their value as y.
     */
    private void handSeriesListHighchart(ChartReareaDomain chart, Collection<String> sortxlist, Set<String> ylist, HashMap<String, String> statusDataMap,
                                         List<Map<String, Object>> seriesList, ChartData chartdata, Map<String, Map<String, Object>> statusDatamapMap) {
        StringBuffer chartCfgHandleJs = new StringBuffer(); //图表配置对象自定义处理脚本
        String charttype = chart.getCharttype(); //位置：依据charttype属性作特殊处理
        String relateyaxis = chart.getRelateyaxis(); //兼容饼图处理y轴
        String yaxisDec = chart.getPrecision();
        //图表配置对象自定义处理脚本，个性化参数取值
        Object stacking = chart.getOTHER("stacking");
        Object dataLabels = chart.getOTHER("dataLabels");
        Object xaxisLabelsRotation = chart.getXaxis().getOTHER("labels.rotation");
        //图形允许点击事件
        String tipclickStr = chart.getSeriesClickEvent().getOnclick();

        // Pie keys use an empty x part here too, and slices need both a name and a value.
        if ("pie".equals(charttype)) {
            Map<String, Object> serie = new HashMap<String, Object>();
            List<Object> piedata = new ArrayList<Object>();
            for (String ystr : ylist) {
                String name = shownameHandle(ystr);

                String key = ystr + spaceStr;
                String val = statusDataMap.get(key);
                //获取当前记录值
                Map<String, Object> statusDatamap = statusDatamapMap.get(key);
                if (isNotNull(name) && isNotNull(val)) {
                    Map<String, Object> data = createSerieseDataHighchart(name, val, createEventMap(tipclickStr, statusDatamap));
                    piedata.add(data);
                }
            }
            serie.put("type", getChartStr(charttype));
            serie.put("yAxis", relateyaxis);  //設置主次軸
            serie.put("data", piedata);
            //更改饼图样式(将饼状图设置为圆环型)
            serie.put("innerSize", getChartStr("40%"));

            // An inner size of 40% draws the pie as a donut.
            seriesList.add(serie);
        } else if ("gauge".equals(charttype)) {
            Map<String, Object> serie = new HashMap<String, Object>();
            List<Object> data = new ArrayList<Object>();
            // One gauge value, the first HashMap entry; the point is left unnamed and the series
            // is named after this chart's first value column.
            String val = statusDataMap.isEmpty() ? null : statusDataMap.values().iterator().next();
            Map<String, Object> statusDatamap = statusDatamapMap.isEmpty() ? null : statusDatamapMap.values().iterator().next();
            data.add(createSerieseDataHighchart(null, val, createEventMap(tipclickStr, statusDatamap)));
            serie.put("type", getChartStr(charttype));
            serie.put("yAxis", relateyaxis);  //設置主次軸
            serie.put("name", getChartStr(this.getData().get(0).getLabel()));
            serie.put("data", data);
            seriesList.add(serie);
        } else {
            //正常结果下y数量
            for (String ystr : ylist) {
                boolean isvalid = false; //无效一条全无效
                Map<String, Object> serie = new HashMap<String, Object>();
                List<Object> data = new ArrayList<Object>();
                // Points always follow the ordered x values; configured categories are not
                // consulted in this builder.
                for (String xstr : sortxlist) {
                    String key = ystr + spaceStr + xstr;
                    String val = statusDataMap.get(key);
                    //获取当前记录值
                    Map<String, Object> statusDatamap = statusDatamapMap.get(key);
                    data.add(createSerieseDataHighchart(null, val, createEventMap(tipclickStr, statusDatamap)));
                    isvalid = isvalid || isNotNull(val);
                }
                //----complex复合图类型当成column图处理
                charttype = "complex".equals(charttype) ? "column" : charttype;

                serie.put("type", getChartStr(charttype));
                serie.put("yAxis", relateyaxis);  //設置主次軸
                if (!"".equals(ystr)) {
                    String name = shownameHandle(ystr); //图例名称处理
                    serie.put("name", getChartStr(name));
                    isvalid = isvalid && isNotNull(name);
                }
                serie.put("data", data);

                // Kept only when some point has a value and, for a non-empty key, the display name
                // is non-empty.
                if (isvalid) {
                    seriesList.add(serie);
                }
            }
        }

        if (!"".equals(yaxisDec)) {
            //Y精度
            if ("0".equals(chart.getRelateyaxis())) {
                chartdata.setYaxisDecimals1(Integer.valueOf(yaxisDec));
            } else {
                chartdata.setYaxisDecimals2(Integer.valueOf(yaxisDec));
            }
        }

        //一对一个性化属性设置
        if (isNotNull(stacking)) {
            // Uses the type after complex was mapped to column in the loop, so the plotOptions
            // entry matches the emitted series type.
            chartCfgHandleJs.append("this.plotOptions['").append(charttype).append("'].stacking = '").append(stacking).append("';");
        }
        if (isNotNull(dataLabels)) {
            // Unlike the ECharts builder, any non-empty label setting turns data labels off.
            chartCfgHandleJs.append("this.plotOptions['").append(charttype).append("'].dataLabels.enabled = false;");
        }
        if (isNotNull(xaxisLabelsRotation)) {
            // Rotation always targets the first x axis, bar charts included.
            chartCfgHandleJs.append("this.xAxis[0].labels.rotation = ").append(xaxisLabelsRotation).append(";");
        }

        chartdata.setChartCfgHandleJs(chartdata.getChartCfgHandleJs() + chartCfgHandleJs.toString());
    }

    /**
     * Builds an ECharts point: name single-quoted, value as is, click events, and fullData, the
     * row data written as a JS object literal.
     */
    private Map<String, Object> createSerieseData(String name, String val, Map<String, Object> eventMap, Map<String, Object> statusDatamap) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("name", getChartStr(name));
        data.put("value", val);
        data.put("events", eventMap);
        //echarts字符串值转换为obj类型
        String otherString = "''";
        // Without row data fullData is ''; otherwise keys are written bare and non-Number values
        // single-quoted, so AREA=East and N=5 as an Integer give {AREA:'East',N:5}, in HashMap
        // order.
        if (statusDatamap != null && statusDatamap.size() > 0) {
            String otherStringTmp = "";
            for (String keyString : statusDatamap.keySet()) {
                Object value = statusDatamap.get(keyString);
                // A null value becomes the text 'null', not a JS null.
                if (value == null || !(value instanceof Number)) {
                    value = getChartStr(String.valueOf(value));
                }
                otherStringTmp = otherStringTmp + "," + keyString + ":" + value;
            }
            // substring(1) removes the comma in front of the first pair.
            otherString = "{" + otherStringTmp.substring(1) + "}";
        }
        data.put("fullData", otherString);
        return data;
    }

    /**
     * Point without fullData, used by the radar branch, whose value is the whole bracketed list.
     */
    private Map<String, Object> createSerieseData(String name, String val, Map<String, Object> eventMap) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("name", getChartStr(name));
    	data.put("value", val); //['x坐标',y坐标]
        data.put("events", eventMap);
        return data;
    }

    /**
     * Highcharts reads a point's value from y.
     */
    private Map<String, Object> createSerieseDataHighchart(String name, String val, Map<String, Object> eventMap) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("name", getChartStr(name));
    	data.put("y", val); //获取y坐标值
        data.put("events", eventMap);
        return data;
    }

    /**
     * Returns null, leaving events empty, unless both a click script and row data exist; otherwise
     * builds a click function that first declares data as the row object and then runs the script.
     */
    private Map<String, Object> createEventMap(String tipclickStr, Map<String, Object> statusDatamap) {
        if (isNotNull(tipclickStr) && statusDatamap != null) {
            Map<String, Object> eventMap = new HashMap<String, Object>();
            Map<String, Object> cloneStaDatamap = new HashMap<String, Object>();
            for (String key : statusDatamap.keySet()) {
                Object value = statusDatamap.get(key);
                // Non-number values are single-quoted because render later removes every double
                // quote from the serialized series, so {"AREA":"'East'"} ends as {AREA:'East'};
                // null values stay null.
                if (value != null && !(value instanceof Number)) {
                    value = getChartStr(value.toString());
                }
                cloneStaDatamap.put(key, value);
            }
            String datastr = JsonUtil.toJSONString(cloneStaDatamap);
            // The inherited parseFormula gets the unquoted row map, not the quoted copy.
            tipclickStr = this.parseFormula(tipclickStr, statusDatamap);
            // With script go(data) the result is function(){var data={...};go(data)}, stored as a
            // string and unquoted later by render.
            eventMap.put("click", "function(){var data=" + datastr + ";" + tipclickStr + "}");
            return eventMap;
        }
        return null;
    }

    /**
     * Orders x values with a locale Collator for the "english" or "chinese" sort settings; any
     * other setting returns the set unchanged.
     */
    private Collection<String> handleSort(Set<String> xlist, Object xaxisSort) {
        if ("english".equals(xaxisSort) || "chinese".equals(xaxisSort)) {
            List<String> xSortList = new ArrayList<String>(xlist);//新定义一个和xlist一样的list
            //判断是否为字母排序，中文排序
            ComparatorImplementation c = new ComparatorImplementation();
            Locale locale = Locale.CHINESE;//默认为中文排序
            if ("english".equals(xaxisSort)) {
                locale = Locale.ENGLISH;
            }
            // The Collator is handed to ComparatorImplementation, which does the comparing.
            c.setInstance(Collator.getInstance(locale));
            Collections.sort(xSortList, c);
            return xSortList;
        }
        // The LinkedHashSet itself is returned, so x values stay in first-seen order.
        return xlist;
    }

    /**
     * Only null or a String equal to "" counts as empty; any other object never does.
     */
    private boolean isNotNull(Object str) {
        return str != null && !"".equals(str);
    }

    //io:ylist.size()多于1个，取消最后的【、】进行显示
    //name中的'、',首尾、连续多余属性忽略
    private String shownameHandle(String ystr) {
        // Removes separators, with surrounding spaces, at the start and end and collapses inner
        // runs to one; "、East、、Q1、" becomes "East、Q1".
        return ystr.replaceAll("^(\\s*、+)+", "").replaceAll("(、+\\s*)+$", "").replaceAll("(、+\\s*、+)+", "、");
    }


    /**
     * Processes one result row for one chart: formats its dimension, hidden and value columns,
     * builds the series part and x value, and records the summed value and row data under key
     * series + separator + x. The x mapping and sort setting are read from this main chart even
     * for sub-charts, so every chart shares one x axis.
     */
    private void handleDataMap(Map<String, Object> map, List<ChartColDomain> dimensions, List<ChartColDomain> data, List<ChartColDomain> hiddens, Map<String, ChartColDomain> colDomainMap,
                               Set<String> xlist, Set<String> ylist, HashMap<String, String> statusDataMap, Map<String, LinkedHashSet<String>> statusMap, Map<String, String> xaxisOrderMap, Map<String, Map<String, Object>> statusDatamapMap) {
        Map<String, Object> datamap = new HashMap<String, Object>(); //当前记录值（单图数据图）

        String xstr = "";
        StringBuffer ystrbuf = new StringBuffer();
        Object xaxisSort = this.getXaxis().getOTHER("sort");
        // The index column is read under the upper-cased mapping plus "_IDX", while column values
        // are read in lower case through getValue4Map.
        String xaxisKeyName = this.getXaxismapping().toUpperCase();
        for (ChartColDomain d : dimensions) {
            String id = d.getId();
            if(StringUtil.isEmpty(id)){continue;}
            // Every id must be present in colDomainMap, which getChartColMap builds from the
            // chart's dimension, data and hidden columns.
            String value = colDomainMap.get(id).formatValue(this.getValue4Map(map, id));//转换空值
            if ("dimension".equals(d.getType())) {
                // Collects each distinct formatted value of a dimension column in first-seen
                // order.
                statusMap.get(d.getId()).add(value);//根据format类型做处理,cast
            }
            if (id.equals(this.getXaxismapping())) { //x轴
                xstr = value;
            } else {
                // Every non-x dimension adds its value and a separator even when empty, so region
                // East and an empty product give "East、、"; shownameHandle later collapses the
                // extra separator.
                ystrbuf.append(value + "、");//值组合(io:如果有空值，缺少将转换为【】)
            }
            datamap.put(id, value);
        }
        // Hidden values go only into the row data, never into keys or series.
        for (ChartColDomain d : hiddens) {//隐藏字段
            String id = d.getId();
            if(StringUtil.isEmpty(id)){continue;}
            String value = colDomainMap.get(id).formatValue(this.getValue4Map(map, id));//转换空值
            datamap.put(id, value);
        }

        //对应数组里值都保留
        for (ChartColDomain d : data) {
            String id = d.getId();
            if(StringUtil.isEmpty(id)){continue;}
            String value = colDomainMap.get(id).formatValue(this.getValue4Map(map, id));
            String label = d.getLabel();

            // The series part restarts from the dimension values for each value column.
            String ystr = ystrbuf.toString();
            // With "data" mapping each value column's label is the x value, so one row spreads
            // over several x positions.
            if ("data".equals(this.getXaxismapping())) {
                xstr = label;
            } else if ("".equals(ystr) || data.size() > 1) {
                // The value label joins the series part only when there are no series dimensions
                // or more than one value column; one value column with dimensions gives series
                // named by the dimensions alone.
                ystr = ystr +  label + "、";
            }

            // Both sets keep first-seen order, which fixes the x order when no sort applies and
            // the order of series in the output.
            xlist.add(xstr);
            ylist.add(ystr);
            // Dimensions REGION=East and MONTH=Jan, with MONTH as x and one value column, give the
            // key "East、、Jan".
            String prikeyStr = ystr + spaceStr + xstr;
            String oldValue = statusDataMap.get(prikeyStr);
            // Rows sharing a key are summed as doubles, so 3 and 4 give "7.0"; text that is not a
            // number throws NumberFormatException.
            if (isNotNull(oldValue) && isNotNull(value)) { //分析处理相同y序列（叠加处理）
                value = String.valueOf(Double.parseDouble(oldValue) + Double.parseDouble(value));
            } else if (!isNotNull(value)) {
                // An empty value keeps the earlier one, which may itself be null.
                value = oldValue;
            }
            statusDataMap.put(prikeyStr, value);

            // Each key keeps the row data of its last row, with the value column replaced by the
            // summed value and _dataname set to the value label.
            Map<String, Object> statusdata = new HashMap<String, Object>();
            statusdata.putAll(datamap);
            statusdata.put(id, value);
            statusdata.put("_dataname", label); //记录单值对应的data名称
            statusDatamapMap.put(prikeyStr, statusdata);

            // Only this chart's call passes an order map, and entries are added only for rows that
            // carry the index column; a later row with an equal index replaces the x value.
            if ("index".equals(xaxisSort) && xaxisOrderMap != null) { //面板x轴属性自动索引排序
                // For mapping "month" the column read is "MONTH_IDX".
                Object idx = map.get(xaxisKeyName + "_IDX");
                if (idx != null) {
                    xaxisOrderMap.put(idx.toString(), xstr);
                }
            }
        }
    }


    /**
     * Single-quotes the escaped text; a null argument becomes 'null'.
     */
    private String getChartStr(String str) {
        return "'" + StringUtil.escapeJs(String.valueOf(str)) + "'";
    }

    /**
     * One empty ordered set per dimension id, plus a "data" set filled here with the value-column
     * labels.
     */
    private LinkedHashMap<String, LinkedHashSet<String>> getStatusMap() {
        LinkedHashMap<String, LinkedHashSet<String>> statusMap = new LinkedHashMap<String, LinkedHashSet<String>>();
        for (ChartColDomain d : getDimensions()) {
            statusMap.put(d.getId(), new LinkedHashSet<String>());
        }
        //计数的数值字段统一用data状态分组，否则如果允许多数据字段占用dimensions字段名
        LinkedHashSet<String> dataStatusList = new LinkedHashSet<String>();
        for (ChartColDomain d : getData()) {
            dataStatusList.add(d.getLabel());
        }
        statusMap.put("data", dataStatusList);
        return statusMap;
    }

    /**
     * Row maps are expected to use lower-case keys; an id "REGION" is read as "region".
     */
    public Object getValue4Map(Map<?, ?> map, String key) {
        return map.get(key.toLowerCase());
    }

    /**
     * Later lists win on equal ids: a hidden column replaces a value or dimension column with the
     * same id.
     */
    public Map<String, ChartColDomain> getChartColMap() {
        List<ChartColDomain> list = new ArrayList<ChartColDomain>();
        list.addAll(getDimensions());
        list.addAll(getData());
        list.addAll(getHiddens());
        Map<String, ChartColDomain> chartColMap = new HashMap<String, ChartColDomain>();
        for (ChartColDomain dime : list) {
            chartColMap.put(dime.getId(), dime);
        }
        return chartColMap;
    }

    public String getXaxismapping() {
        return xaxismapping;
    }

    public void setXaxismapping(String xaxismapping) {
        this.xaxismapping = xaxismapping;
    }

    public ChartAxisDomain getXaxis() {
        return xaxis;
    }

    public void setXaxis(ChartAxisDomain xaxis) {
        this.xaxis = xaxis;
    }

    public ChartAxisDomain getYaxis() {
        return yaxis;
    }

    public void setYaxis(ChartAxisDomain yaxis) {
        this.yaxis = yaxis;
    }

    /**
     * @return the precision
     */
    public String getPrecision() {
        return precision;
    }

    /**
     * @param precision the precision to set
     */
    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLegendlayout() {
        return legendlayout;
    }

    public void setLegendlayout(String legendlayout) {
        this.legendlayout = legendlayout;
    }

    public String getLegendx() {
        return legendx;
    }

    public void setLegendx(String legendx) {
        this.legendx = legendx;
    }

    public String getLegendy() {
        return legendy;
    }

    public void setLegendy(String legendy) {
        this.legendy = legendy;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getShowtype() {
        return showtype;
    }

    public void setShowtype(String showtype) {
        this.showtype = showtype;
    }

    public String getCharttype() {
        return charttype;
    }

    public void setCharttype(String charttype) {
        this.charttype = charttype;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public List<ChartColDomain> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<ChartColDomain> dimensions) {
        this.dimensions = dimensions;
    }

    public List<ChartColDomain> getData() {
        return data;
    }

    public void setData(List<ChartColDomain> data) {
        this.data = data;
    }


    public String getRelateyaxis() {
        return relateyaxis;
    }

    public void setRelateyaxis(String relateyaxis) {
        this.relateyaxis = relateyaxis;
    }

    public List<ChartReareaDomain> getCharts() {
        return charts;
    }

    public void setCharts(List<ChartReareaDomain> charts) {
        this.charts = charts;
    }

    /**
     * @return the isneedfill
     */
    public String getIsneedfill() {
        return isneedfill;
    }

    /**
     * @param isneedfill the isneedfill to set
     */
    public void setIsneedfill(String isneedfill) {
        this.isneedfill = isneedfill;
    }

    /**
     * @return the yaLabelFormatter
     */
    public String getYaLabelFormatter() {
        return yaLabelFormatter;
    }

    /**
     * @param yaLabelFormatter the yaLabelFormatter to set
     */
    public void setYaLabelFormatter(String yaLabelFormatter) {
        this.yaLabelFormatter = yaLabelFormatter;
    }

    public String getExpwidthrate() {
        return expwidthrate;
    }

    public void setExpwidthrate(String expwidthrate) {
        this.expwidthrate = expwidthrate;
    }

    public String getExpheightrate() {
        return expheightrate;
    }

    public void setExpheightrate(String expheightrate) {
        this.expheightrate = expheightrate;
    }

    public ButtonDomain getSeriesClickEvent() {
        return seriesClickEvent;
    }

    public void setSeriesClickEvent(ButtonDomain seriesClickEvent) {
        this.seriesClickEvent = seriesClickEvent;
    }

    public List<ChartColDomain> getHiddens() {
        return hiddens;
    }

    public void setHiddens(List<ChartColDomain> hiddens) {
        this.hiddens = hiddens;
    }

    public String getAnalyMode() {
        return analyMode;
    }

    public void setAnalyMode(String analyMode) {
        this.analyMode = analyMode;
    }

    public String getIsSplitLineShow() {
        return isSplitLineShow;
    }

    public void setIsSplitLineShow(String isSplitLineShow) {
        this.isSplitLineShow = isSplitLineShow;
    }

    public String getMarkLineAverage() {
        return markLineAverage;
    }

    public void setMarkLineAverage(String markLineAverage) {
        this.markLineAverage = markLineAverage;
    }

    public String getDataSize() {
        return dataSize;
    }

    public void setDataSize(String dataSize) {
        this.dataSize = dataSize;
    }

    public String getDimensionsSize() {
        return dimensionsSize;
    }

    public void setDimensionsSize(String dimensionsSize) {
        this.dimensionsSize = dimensionsSize;
    }

    public String getHiddensSize() {
        return hiddensSize;
    }

    public void setHiddensSize(String hiddensSize) {
        this.hiddensSize = hiddensSize;
    }

    public String getPlotbandsSize() {
        return plotbandsSize;
    }

    public void setPlotbandsSize(String plotbandsSize) {
        this.plotbandsSize = plotbandsSize;
    }

    /**
     * 根据svg或base64图片数据插入到excel中
     *
     * xssf专用导出图表
     */
    public void genExcelPicxss(XSSFWorkbook wb, XSSFSheet createSheet, Map<String, Object> paramMap, String title, Double startRowNum, Double startColNum, Double rows, Double cols) throws Exception{
        // Places one PNG image into the sheet; with Highcharts the "svg" entry holds SVG markup,
        // otherwise a base64 PNG data URL.
        String svg = (String) paramMap.get("svg");
        XSSFClientAnchor xssfClientAnchor = new XSSFClientAnchor();
        // The anchor runs from (startColNum, startRowNum) to (cols, rows) as end cell positions;
        // each Double is truncated by intValue, so 2.9 becomes 2.
        xssfClientAnchor.setCol1(startColNum.intValue());
        xssfClientAnchor.setCol2(cols.intValue());
        xssfClientAnchor.setRow1(startRowNum.intValue());
        xssfClientAnchor.setRow2(rows.intValue());
        XSSFDrawing patriarch = createSheet.createDrawingPatriarch();
        // The format is chosen by the CHARTTOOL parameter alone, without the browser check that
        // render makes.
        String chartTool = AdminUtil.queryParamValue("CHARTTOOL");
        if ("highchart".equals(chartTool)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Batik transcodes the SVG text into PNG bytes held in memory.
            TranscoderInput input = new TranscoderInput(new StringReader(svg));
            TranscoderOutput output = new TranscoderOutput(out);
            PNGTranscoder t = new PNGTranscoder();
            t.transcode(input, output);
            patriarch.createPicture(xssfClientAnchor, wb.addPicture(out.toByteArray(), Workbook.PICTURE_TYPE_PNG));
            out.flush();
            out.close();
        } else {
            Base64.Decoder decoder = Base64.getDecoder();
            // The fixed data URL prefix is skipped by its length before decoding, so the string
            // must start with it.
            byte[] b = decoder.decode(svg.substring("data:image/png;base64,".length()));
            patriarch.createPicture(xssfClientAnchor, wb.addPicture(b, Workbook.PICTURE_TYPE_PNG));
        }
    }
}
