/*
 * Streams a workbook to the HTTP response as an Excel attachment.
 */
package com.almevel.common.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.poi.ss.usermodel.Workbook;

import com.almevel.common.exception.ServiceException;

import jakarta.servlet.http.HttpServletResponse;

/**
 * Sends a workbook as a download.
 */
public class FileUtil {

    public static void getContent(String fileName, HttpServletResponse response, Workbook workbook) {
        try {
            // URLEncoder turns spaces into "+", which browsers would show as it is in a file name,
            // so each becomes "%20". The name is sent both plainly and as filename* for clients
            // that read UTF-8.
            String encoded = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
            workbook.write(response.getOutputStream());
            response.getOutputStream().flush();
        } catch (Exception e) {
            throw new ServiceException("文件下载失败：" + fileName, e);
        }
    }
}
