/*
 * Formats epoch milliseconds with a pattern given by the caller under Locale.US, returning null
 * when formatting throws.
 */
package com.velvabex.sleepjane.utils;

import com.sum.xlog.core.XLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 */
public class DateUtil {

    public static String formatDate(long millis, String timeType) {
        String strTime = null;
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // callers. Locale.US keeps the output the same whatever the device locale.
        DateFormat dateFormat = new SimpleDateFormat(timeType, Locale.US);
        try {
            strTime = dateFormat.format(new Date(millis));
        } catch (Exception e) {
            XLog.logf("DateUtil", "格式化时间失败 millis:%s, timeType:%s", e, millis, timeType);
        }
        return strTime;
    }
}
