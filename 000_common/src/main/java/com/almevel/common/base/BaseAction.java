/*
 * Helper methods that controllers extend: results are turned into JSON by JsonUtil, or sent as
 * plain text, and written through one private method that sets the content type and wraps write
 * errors.
 */
package com.almevel.common.base;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;
import org.springframework.web.servlet.ModelAndView;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.JsonUtil;

import jakarta.servlet.http.HttpServletResponse;

/**
 * Base of the controllers: writes JSON answers and builds views.
 */
public abstract class BaseAction {

    /** an uploaded file binds to a byte[] field of the model */
    @InitBinder
    protected void initBinder(WebDataBinder binder) {
        binder.registerCustomEditor(byte[].class, new ByteArrayMultipartFileEditor());
    }

    /**
     * The total is the list's own size, 0 for null, so it reflects no paging.
     */
    protected <E> TableData<E> genTableData(List<E> list) {
        return new TableData<>(list == null ? 0 : list.size(), list);
    }

    /**
     * A null context becomes an empty map, so a view always gets a model.
     */
    protected ModelAndView forword(String viewName, Map<String, Object> context) {
        return new ModelAndView(viewName, context == null ? new HashMap<>() : context);
    }

    protected void sendData(HttpServletResponse response, Object data) {
        write(response, "application/json", JsonUtil.toJSONString(data));
    }

    protected void sendTableData(HttpServletResponse response, List<Map<String, Object>> rows) throws IOException {
        sendData(response, genTableData(rows));
    }

    protected void sendSuccessMessage(HttpServletResponse response) {
        sendSuccessMessage(response, null);
    }

    /**
     * The answer is {"success": true}, plus a message key only when message is not null.
     */
    protected void sendSuccessMessage(HttpServletResponse response, Object message) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        if (message != null) {
            result.put("message", message);
        }
        sendData(response, result);
    }

    protected void sendTextMessage(HttpServletResponse response, String text) {
        write(response, "text/plain", text);
    }

    private void write(HttpServletResponse response, String contentType, String text) {
        try {
            // The content type and charset are set before getWriter is called, since the servlet
            // writer takes its encoding at that point.
            response.setContentType(contentType + ";charset=UTF-8");
            response.getWriter().write(text == null ? "" : text);
            response.getWriter().flush();
        } catch (IOException e) {
            // A failed write surfaces as an unchecked ServiceException, so callers need not
            // declare IOException.
            throw new ServiceException("写出应答失败", e);
        }
    }
}
