/*
 * Static helpers that read and write the administration tables through the JdbcTemplate bean,
 * looked up on each call, so they can be used outside Spring-managed objects. Parameter and
 * dictionary reads go through queryString, which returns the first matching value or null.
 * getNextId advances a sequence row and formats its number, and the data-scope methods turn a
 * configured or per-user list into a quoted SQL list. exportReport loads a workbook template and
 * walks each sheet's rows: fillRow decides whether a row repeats for a list, and fillCells writes
 * the values before the file goes to the response.
 */
package com.almevel.admin;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

import com.almevel.admin.excelmanage.model.ReportData;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.FileUtil;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Administration facade: system parameters (SYS_PARAM, SYS_PARAM_PROP), dictionaries (SYS_NOUN),
 * sequences (SYS_INNERCODE), the user's data scope, the system log (SYS_LOG), attachments
 * (SYS_ATTACH) and report templates (SYS_EXCEL_TEMPLATE).
 */
public class AdminUtil {

    /**
     * Group 1 is the name up to a dot or closing brace, and group 2 is the optional field after
     * the dot: ${total} gives total and null, while ${items.price} gives items and price.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}.]+)(?:\\.([^}]+))?\\}");

    /**
     * The template is looked up anew on every call rather than held in a field, and it may be
     * null, which queryString checks for.
     */
    private static JdbcTemplate jdbc() {
        return ServiceAssistant.getServiceBean("jdbcTemplate");
    }

    /** the first value, or null; without the program's context (on the Flink cluster) values read as not set */
    private static String queryString(String sql, Object... args) {
        JdbcTemplate jdbc = jdbc();
        if (jdbc == null) {
            return null;
        }
        // queryForList is used rather than queryForObject, so no row gives an empty list instead
        // of an exception, and several rows give the first.
        List<String> values = jdbc.queryForList(sql, String.class, args);
        return values.isEmpty() ? null : values.get(0);
    }

    /** value of a system parameter, or null when it is not set */
    public static String queryParamValue(String paramCode) {
        return queryString("SELECT PARAMVALUE FROM SYS_PARAM WHERE PARAMCODE = ?", paramCode);
    }

    /** true for 1, true, yes, y or on; null when the parameter is not set */
    public static Boolean queryParamBooleanValue(String paramCode) {
        String value = queryParamValue(paramCode);
        if (value == null) {
            return null;
        }
        // The value is trimmed and lower-cased first, so " Yes " is true; any other value that is
        // set, such as 0 or a blank, is false.
        return List.of("1", "true", "yes", "y", "on").contains(value.trim().toLowerCase());
    }

    /** a named property of a parameter */
    public static String queryParamProp(String paramCode, String propCode) {
        return queryString("SELECT PROPVALUE FROM SYS_PARAM_PROP WHERE PARAMCODE = ? AND PROPCODE = ?", paramCode, propCode);
    }

    /** display name of a dictionary value, or null when the dictionary lacks it */
    public static String queryParamName(String dictCode, String value) {
        return queryString("SELECT NOUNNAME FROM SYS_NOUN WHERE NOUNSUPER = ? AND NOUNVALUE = ? AND NOUNVALIDITY = '1'",
                dictCode, value);
    }

    /**
     * Delegates to the nounManageService bean, which returns the valid items of the dictionary
     * ordered by NOUNORDER, then NOUNVALUE.
     */
    public static Collection<DictContent> queryDictList(String dictCode, String orgCode) {
        NounManageService service = ServiceAssistant.getServiceBean("nounManageService");
        return service.queryDictList(dictCode, orgCode);
    }

    /** next value of a sequence: prefix, date in the sequence's format, number padded to its length */
    public static String getNextId(String seqCode) {
        // Both statements run on one connection because MySQL's LAST_INSERT_ID(expr) stores the
        // new value for that connection only, so the SELECT reads back the value this call's
        // UPDATE set.
        Object[] row = jdbc().execute((ConnectionCallback<Object[]>) connection -> {
            try (PreparedStatement update = connection.prepareStatement(
                    "UPDATE SYS_INNERCODE SET CURVALUE = LAST_INSERT_ID(CURVALUE + 1) WHERE SYSINCODE = ?")) {
                update.setString(1, seqCode);
                // No row updated means the code isn't defined; null carries that out of the
                // callback to the ServiceException below.
                if (update.executeUpdate() == 0) {
                    return null;
                }
            }
            try (PreparedStatement query = connection.prepareStatement(
                    "SELECT LAST_INSERT_ID(), PREFIX, DATEFORMAT, VALUELENGTH FROM SYS_INNERCODE WHERE SYSINCODE = ?")) {
                query.setString(1, seqCode);
                try (ResultSet rs = query.executeQuery()) {
                    rs.next();
                    return new Object[] {rs.getLong(1), rs.getString(2), rs.getString(3), rs.getInt(4)};
                }
            }
        });
        if (row == null) {
            throw new ServiceException("内码[" + seqCode + "]未定义");
        }
        // Example: prefix AB, DATEFORMAT yyyyMMdd, VALUELENGTH 6 and new value 42 give AB, then
        // the current date in that format, then 000042; a null prefix adds nothing.
        StringBuilder id = new StringBuilder(row[1] == null ? "" : (String) row[1]);
        if (StringUtil.isNotEmpty((String) row[2])) {
            id.append(DateUtil.dateToStr(new Date(), (String) row[2]));
        }
        String number = String.valueOf(row[0]);
        // Zeros fill up to VALUELENGTH, and a value already longer is kept whole; a NULL
        // VALUELENGTH reads as 0 through getInt, so no zeros are added.
        for (int i = number.length(); i < (Integer) row[3]; i++) {
            id.append('0');
        }
        return id.append(number).toString();
    }

    /** the work date (parameter WORKDATE), or today */
    public static String queryWorkDateStr() {
        String workDate = queryParamValue("WORKDATE");
        return StringUtil.isNotEmpty(workDate) ? workDate : DateUtil.getcurDate();
    }

    /** the orgs whose data the user may see, as a quoted SQL list such as '001', '002' */
    public static String getDataScopeOrg(HttpServletRequest request) {
        ActiveUser user = ActiveUserService.readActiveUser(request);
        // A configured property applies to every user, and the user's own org is used only without
        // it; with neither, the result is an empty string.
        return quoted(ServiceAssistant.getProperty("almevel.user.data-scope-orgs"), user == null ? null : user.getOrgCode());
    }

    /** the accounts whose data the user may see, as a quoted SQL list */
    public static String getDataScopeAccount(HttpServletRequest request) {
        ActiveUser user = ActiveUserService.readActiveUser(request);
        return quoted(ServiceAssistant.getProperty("almevel.user.data-scope-accounts"), user == null ? null : user.getAccount());
    }

    /**
     * Example: the list 001, 0'2 gives '001', '0''2'. Single quotes are doubled so each value
     * stays one SQL string literal, and a blank entry between commas becomes ''.
     */
    private static String quoted(String list, String fallback) {
        String values = StringUtil.isNotEmpty(list) ? list : fallback;
        if (StringUtil.isEmpty(values)) {
            return "";
        }
        List<String> quoted = new ArrayList<>();
        for (String value : values.split(",")) {
            quoted.add("'" + value.trim().replace("'", "''") + "'");
        }
        return String.join(", ", quoted);
    }

    /** content of a stored attachment */
    public static byte[] getFilecontent(String funcType, String busiPkId, String busiType, String fileName) {
        // Several rows with the same four keys give the first row; none throws ServiceException.
        List<byte[]> files = jdbc().query("SELECT FILECONTENT FROM SYS_ATTACH WHERE FUNCTYPE = ? AND BUSIPKID = ?"
                + " AND BUSITYPE = ? AND FILENAME = ?", (rs, i) -> rs.getBytes(1), funcType, busiPkId, busiType, fileName);
        if (files.isEmpty()) {
            throw new ServiceException("附件不存在：" + fileName);
        }
        return files.get(0);
    }

    public static void saveLogsInfoToDb(String title, String message, Throwable error) {
        // String.valueOf gives the Throwable's toString, its class name and message, without the
        // stack trace.
        saveLog("sys", title, message, error == null ? null : String.valueOf(error));
    }

    /** writes a row of the system log; a log that can't be written doesn't stop the caller */
    public static void saveLog(String type, String title, String message, String error) {
        // The user is read before the try from the current request, and the account is null when
        // there is no request, session or user.
        ActiveUser user = ActiveUserService.readActiveUser();
        // Any exception here, including one from a null template returned by jdbc(), is only
        // logged and not rethrown to the caller.
        try {
            jdbc().update("INSERT INTO SYS_LOG (LOGTYPE, TITLE, CONTENT, ACCOUNT, ERRMSG, LOGTIME) VALUES (?, ?, ?, ?, ?, NOW())",
                    type, title, message, user == null ? null : user.getAccount(), error);
        } catch (Exception e) {
            LogUtil.logger.error("写日志失败：" + title, e);
        }
    }

    /**
     * Fills the report template templateCode and sends it as fileName. A cell ${name} takes the
     * value of name; a row holding ${list.field} is repeated for each row of the list.
     */
    public static void exportReport(String fileName, HttpServletResponse response, String templateCode, ReportData data) {
        List<byte[]> templates = jdbc().query("SELECT TEMPLATECONTENT FROM SYS_EXCEL_TEMPLATE WHERE TEMPLATECODE = ?",
                (rs, i) -> rs.getBytes(1), templateCode);
        if (templates.isEmpty()) {
            throw new ServiceException("报表模板不存在：" + templateCode);
        }
        // WorkbookFactory detects from the bytes whether the template is xls or xlsx, and
        // try-with-resources closes the workbook after it is sent.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(templates.get(0)))) {
            for (Sheet sheet : workbook) {
                // getLastRowNum is read on each pass because fillRow may shift rows down, and r >=
                // 0 guards a sheet with no rows, where getFirstRowNum is -1. Adding fillRow's
                // result skips the rows it created: a 3-item list at row 2 returns 2, so the loop
                // moves on to row 5, where the old row 3 now sits.
                for (int r = sheet.getFirstRowNum(); r >= 0 && r <= sheet.getLastRowNum(); r++) {
                    r += fillRow(sheet, r, data.getDatas());
                }
            }
            // callers pass the name URL-encoded for a header, without its extension
            String name = URLDecoder.decode(fileName, StandardCharsets.UTF_8);
            // The extension follows the template's format, with XSSFWorkbook meaning xlsx.
            FileUtil.getContent(name + (workbook instanceof XSSFWorkbook ? ".xlsx" : ".xls"), response, workbook);
        } catch (ServiceException e) {
            // A ServiceException is rethrown as it is so it isn't wrapped a second time; anything
            // else is wrapped together with the template code.
            throw e;
        } catch (Exception e) {
            throw new ServiceException("导出报表失败：" + templateCode, e);
        }
    }

    /** fills one template row; returns how many rows were added below it */
    private static int fillRow(Sheet sheet, int r, Map<String, Object> datas) {
        // A row that was never created has no cells to fill.
        Row row = sheet.getRow(r);
        if (row == null) {
            return 0;
        }
        List<?> list = null;
        // The first placeholder that has a field part and whose name maps to a List decides the
        // repetition; the while loop stops once one is found, so later lists in the row don't
        // repeat it.
        for (Cell cell : row) {
            Matcher m = cell.getCellType() == CellType.STRING ? PLACEHOLDER.matcher(cell.getStringCellValue()) : null;
            while (m != null && m.find() && list == null) {
                if (m.group(2) != null && datas.get(m.group(1)) instanceof List) {
                    list = (List<?>) datas.get(m.group(1));
                }
            }
        }
        if (list == null) {
            fillCells(row, row, datas, null);
            return 0;
        }
        // Rows below move down by size - 1 to make room; on the sheet's last row nothing lies
        // below, so shiftRows is not called.
        if (list.size() > 1 && r < sheet.getLastRowNum()) {
            sheet.shiftRows(r + 1, sheet.getLastRowNum(), list.size() - 1);
        }
        // Copies are filled from the last item back, so the template row, which fillCells
        // overwrites in place, is filled last and still has its placeholders for each copy.
        // Example: 3 items at row 2 fill row 4 from item 2 and row 3 from item 1, then row 2 from
        // item 0.
        for (int i = list.size() - 1; i >= 0; i--) {
            Row target = i == 0 ? row : sheet.createRow(r + i);
            fillCells(row, target, datas, list.get(i));
        }
        // An empty list keeps the row but clears its list placeholders, since a field looked up in
        // the empty map is null and prints as nothing.
        if (list.isEmpty()) {
            fillCells(row, row, datas, Map.of());
        }
        return Math.max(list.size() - 1, 0);
    }

    private static void fillCells(Row template, Row target, Map<String, Object> datas, Object item) {
        for (Cell cell : template) {
            // The template row is written in place; any other target gets a new cell in the same
            // column, with the template cell's style.
            Cell out = target == template ? cell : target.createCell(cell.getColumnIndex());
            out.setCellStyle(cell.getCellStyle());
            // Only text cells can hold placeholders.
            if (cell.getCellType() != CellType.STRING) {
                continue;
            }
            String text = cell.getStringCellValue();
            Matcher m = PLACEHOLDER.matcher(text);
            StringBuilder sb = new StringBuilder();
            Object single = null;
            int count = 0;
            while (m.find()) {
                Object value = datas.get(m.group(1));
                // For ${name.field}, the field is read from the current item when name holds a
                // List, or from the Map that name holds; anything else gives null, which prints as
                // an empty string.
                if (m.group(2) != null) {
                    Object source = value instanceof List ? item : value;
                    value = source instanceof Map ? ((Map<?, ?>) source).get(m.group(2)) : null;
                }
                single = value;
                count++;
                // quoteReplacement keeps any $ or backslash in a value literal instead of having
                // it read as a group reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
            }
            m.appendTail(sb);
            // A cell that is exactly one placeholder with a Number becomes a numeric cell:
            // ${total} with 12.5 stores the number 12.5, while Total ${total} stores the text
            // Total 12.5.
            if (count == 1 && single instanceof Number && text.trim().startsWith("${") && text.trim().endsWith("}")) {
                out.setCellValue(((Number) single).doubleValue());
            } else {
                out.setCellValue(sb.toString());
            }
        }
    }
}
