/*
 * Backs rule debugging: it reads the debug parameters through RfJobRunTestMapper, builds an .xls
 * import template from them, and writes one record per debug run with its timing and route.
 * queryJobRunTest and createExcel both get their parameter list from queryJobRunTestparam, so
 * changing that query changes the init data and the template columns together. queryJobRunState
 * and createExcel wrap any exception in ServiceException, while insertJobRunInfo wraps only
 * ParseException.
 */
package com.almevel.product.rfEngine.rfAnalyse.service;

import com.almevel.common.base.BaseService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.FileUtil;
import com.almevel.common.util.JsonUtil;
import com.almevel.product.rfEngine.rfAnalyse.mapper.RfJobRunTestMapper;
import com.almevel.product.rfEngine.rfAnalyse.model.RfJobRunInfo;
import com.almevel.product.rfEngine.rfAnalyse.model.RfParameter;
import com.almevel.product.rfEngine.rfAnalyse.model.RfTestInitData;
import com.almevel.product.rfEngine.rfAnalyse.util.RfBatchAnalyze;

import jakarta.servlet.http.HttpServletResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 规则解析Job调试服务
 */
@Service
public class RfJobRunTestService extends BaseService<RfParameter> {
    /**
     * Injected mapper, returned by getMapper so that BaseService and every query here use the same
     * instance.
     */
    @Autowired
    private RfJobRunTestMapper rfJobRunTestMapper;
    public RfBatchAnalyze getRfBatchAnalyze() {
        return rfBatchAnalyze;
    }
    @Autowired
    private RfBatchAnalyze rfBatchAnalyze;


    /**
     * Narrows the return type to RfJobRunTestMapper, which lets callers use the mapper's extra
     * query methods without casting.
     */
    @Override
    public RfJobRunTestMapper getMapper() {
        return rfJobRunTestMapper;
    }

    public List<RfParameter> queryJobRunTestparam(RfParameter data){
        return getMapper().queryJobRunTestparam(data);
    }

    /**
     * Bundles the debug parameter list with the noun list from queryJobRunNounls; the noun query
     * takes no filter, so it returns the same list whatever data holds.
     */
    public RfTestInitData queryJobRunTest(RfParameter data){
        RfTestInitData rs = new RfTestInitData();
         rs.setData(queryJobRunTestparam(data));
         rs.setNounls(getMapper().queryJobRunNounls());
         return rs;
    }

    /**
     * 解析请求参数生成规则调试运行参数
     * @param paramls
     * @return
     */
    public RfJobRunInfo queryJobRunTestDetail(List<RfParameter> paramls){
         // Keys each parameter's data value by its code; if two entries share a code, the later
         // one overwrites the earlier. The method returns null in every case.
         Map<String ,String> map = new HashMap<String, String>();
         for(int i=0 ; i<paramls.size() ;i++){
             RfParameter rfp = new RfParameter();
             rfp = paramls.get(i);
             map.put(rfp.getParamcode(),rfp.getDatavalue());
         }
         //TODO 完成规则调试参数的解析过程
        return null;
    }

    /**
     * Any mapper exception is rethrown as ServiceException without the original cause attached.
     */
    public String queryJobRunState(String userid){
        try {
            return getMapper().queryJobRunState(userid);
        } catch (Exception e) {
            throw new ServiceException("查询失败");
        }
    }

    /**
     * 创建解析记录表头模板文件
     * @param response
     */
    public void createExcel(HttpServletResponse response, RfParameter data) {
        // The first sheet gets one header cell per non-List parameter. Each List parameter gets
        // its own extra sheet instead of a column. Any exception while building or sending the
        // file becomes ServiceException("模板下载失败").
        try {
            /*
             创建模板文件表头
              */
            HSSFWorkbook wb = new HSSFWorkbook();
            HSSFFont hssfFont = wb.createFont();
            hssfFont.setFontName("arial");
            hssfFont.setFontHeightInPoints((short) 11);
            hssfFont.setBold(false);
            hssfFont.setItalic(false);
            hssfFont.setUnderline(Font.U_NONE);
            hssfFont.setColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
            HSSFCellStyle cellStyle1 = wb.createCellStyle();
            cellStyle1.setFont(hssfFont);
            cellStyle1.setAlignment(HorizontalAlignment.CENTER); //居中
            cellStyle1.setBorderLeft(BorderStyle.MEDIUM);// 左边框
            cellStyle1.setLeftBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
            cellStyle1.setBorderRight(BorderStyle.MEDIUM);// 右边框
            cellStyle1.setRightBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
            cellStyle1.setBorderTop(BorderStyle.MEDIUM);// 上边框
            cellStyle1.setTopBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
            cellStyle1.setBorderBottom(BorderStyle.MEDIUM);// 下边框
            cellStyle1.setBottomBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
            HSSFCellStyle cellStyle2 = wb.createCellStyle();
            HSSFDataFormat format = wb.createDataFormat();
            cellStyle2.setDataFormat(format.getFormat("@"));// 文本格式
            // 创建一个Excel表单，参数为sheet的名字
            Sheet sheet = wb.createSheet("Sheet1");
            Row row = sheet.createRow(0); // 创建第一行
            List<RfParameter> ls = queryJobRunTestparam(data);
            // k counts only header columns, so List parameters leave no gaps. For example, params
            // A(scalar), B(List), C(scalar) put A in column 0, make a sheet for B, and put C in
            // column 1.
            int k = 0;
            for (int i = 0; i < ls.size(); i++) {
                RfParameter rf = ls.get(i);
                if ("List".equals(rf.getDatatypenm())) {
                    // The sheet name is "name(code)" with '/' removed from the code, because Excel
                    // does not allow '/' in sheet names. The code is left as-is in header cells.
                    Sheet curSheet = wb.createSheet(rf.getParamname() + "(" + rf.getParamcode().replace("/", "")+ ")");
                    // POI column width is in 1/256 of a character, so 30 * 256 is about 30
                    // characters.
                    curSheet.setColumnWidth(0, 30 * 256);
                } else {
                    Cell cell = row.createCell(k);
                    cell.setCellStyle(cellStyle1);
                    cell.setCellValue(rf.getParamname() + "(" + rf.getParamcode() + ")");
                    // Datatype "1" swaps the bordered style for the text-format ("@") style, so
                    // these header cells have no borders.
                    if ("1".equals(rf.getDatatype())) { //文本型数据，格式化，防止因小数位数太多导致0丢失
                        cell.setCellStyle(cellStyle2);
                        cell.setCellValue(rf.getParamname() + "(" + rf.getParamcode() + ")");
                    }
                    sheet.setColumnWidth((short) k, 30 * 256);
                    k++;
                }
            }
            // Passes the workbook and the download file name to FileUtil, which produces the
            // response content.
            FileUtil.getContent("Excel导入测试模板.xls", response, wb);
        } catch (Exception e) {
            throw new ServiceException("模板下载失败", e);
        }
    }


    /**
     * 记录解析过程
     */
    public void insertJobRunInfo(String starttime, String state, Map<String,Object> returnmap, String userid, String systemcode, int version) {
        /*
        记录解析记录
         */
        try{
        // starttime must use this same "yyyy-MM-dd HH:mm:ss:SSS" pattern. Otherwise df.parse below
        // throws ParseException, which becomes ServiceException.
        String endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
        // The instance id is a 17-digit timestamp followed by an unpadded random number from 0 to
        // 9999, so its length ranges from 18 to 21 characters.
        String ruleid = new StringBuilder(String.valueOf(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()))).append(new Random().nextInt(10000)).toString();
        DateFormat df = null;
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");// 设置日期格式
        Map<String, Object> map = new HashMap<>();
        // The route is stored as JSON of the form {"ROUTE": trail}. A trail value that is not a
        // List fails the cast with ClassCastException, which is not caught here.
        map.put("ROUTE", (List) returnmap.get("trail"));
        RfJobRunInfo rfjr = new RfJobRunInfo();
        rfjr.setTester(userid);
        rfjr.setInstanceid(ruleid);
        rfjr.setSystemcode(systemcode);
        rfjr.setVersion(version);
        rfjr.setEndtime(endtime);
        rfjr.setBegintime(starttime);
        // String concatenation makes a missing "result" entry into the text "null".
        rfjr.setParamvalue(returnmap.get("result") + "");
        rfjr.setState(state);
        rfjr.setRoute(JsonUtil.toJSONString(map));
        // Runtime is the difference in seconds. A start of 10:00:00:000 and an end of 10:00:01:500
        // give 1500 ms, stored as 1.5.
        rfjr.setRuntimes((double) (df.parse(endtime).getTime() - df.parse(starttime).getTime()) / 1000);
            getMapper().insertJobRunInfo(rfjr);
        }catch (ParseException e) {
            throw new ServiceException("获得规则运行时间出错！",e);
        }
    }
}
