/*
 * Formats and parses dates with a new SimpleDateFormat on each call, because that class holds
 * mutable state and must not be shared between threads.
 */
package com.almevel.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.almevel.common.exception.ServiceException;

/**
 * Date formatting and parsing.
 */
public class DateUtil {

    public static String dateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** date and time usable in a file name */
    public static String dateTimeToStr(Date date) {
        return dateToStr(date, "yyyyMMddHHmmss");
    }

    public static Date strToDateTime(String str) {
        try {
            // The input must carry both date and time; a date alone fails to parse and raises
            // ServiceException.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
        } catch (ParseException e) {
            throw new ServiceException("日期格式错误：" + str, e);
        }
    }

    public static String getCurTime() {
        return dateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String getcurDate() {
        return dateToStr(new Date(), "yyyy-MM-dd");
    }
}
