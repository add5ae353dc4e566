/*
 * Apache POI helpers that read a cell as trimmed single-line text and open a workbook from a
 * stream. The workbook format is chosen either by file suffix or by letting WorkbookFactory
 * inspect the content.
 */
package com.almevel.product.rfEngine.rfAnalyse.util;

import com.almevel.common.exception.ServiceException;

import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RfPoiUtil {

    public static String getCellValue(Cell cell) {
        if (cell == null) {
            return "";
        }
        String cellValue = "";
        switch (cell.getCellType()) {
            case NUMERIC: // 数字
                // Converts the cell in place to a string cell so the number can be read back as
                // text.
                cell.setCellType(CellType.STRING);
                // Line breaks are removed after trimming, so inner newlines disappear without
                // leaving spaces.
                cellValue = cell.getStringCellValue().trim().replaceAll("\n|\r", "");
                break;

            case STRING: // 字符串
                cellValue = cell.getStringCellValue().trim().replaceAll("\n|\r", "");
                break;
            // Formula, boolean, blank and error cells all give an empty string.
            default:
                cellValue = "";
                break;
        }
        if (cellValue == null) {
            return "";
        }
        return cellValue;
    }

    /**
     * 根据文件后缀不同，创建不同的workbook对象
     */
    public static Workbook createWorkbook(InputStream inputStream, String fileName) {
        Workbook wk = null;
        try {
            // A null name is treated as .xls. Suffix matching is case-sensitive, so a name ending
            // in .XLSX falls into the error branch.
            if (fileName == null) {
                wk = new HSSFWorkbook(inputStream);//新建工作簿对象
            } else if (fileName.endsWith(".xls")) {
                wk = new HSSFWorkbook(inputStream);//新建工作簿对象
            } else if (fileName.endsWith(".xlsx")) {
                wk = new XSSFWorkbook(inputStream);//新建工作簿对象
            } else {
                // ServiceException is unchecked, so the catch below rewraps this one too, and
                // callers see 创建Workbook对象失败！ with this exception as the cause.
                throw new ServiceException("文件名称后缀错误！");
            }
        } catch (Exception e) {
            throw new ServiceException("创建Workbook对象失败！", e);
        }
        return wk;
    }

    public static Workbook createWorkbook(InputStream inputStream) {
        Workbook wk = null;
        try {
            // The format is detected from the stream's content, not from a file name.
            wk = WorkbookFactory.create(inputStream);
        } catch (Exception e) {
            throw new ServiceException("创建Workbook对象失败！", e);
        }
        return wk;
    }
}
