/*
 * Formats a "yyyy-MM-dd HH:mm:ss" timestamp as a Chinese relative-time phrase against the current
 * clock, using fixed 31-day months and 372-day years.
 */
package com.veltara.mapkit.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    private static final long year = 1000L * 60 * 60 * 24 * 31 * 12;
    private static final long month = 1000L * 60 * 60 * 24 * 31;
    private static final long day = 1000L * 60 * 60 * 24;
    private static final long hour = 1000L * 60 * 60;
    private static final long minute = 1000L * 60;

    /**
     * Returns null for null or empty input. Bounds are strict and counts truncate, so exactly
     * 60000 ms gives 刚刚, one hour gives 60分钟前 and 40 days gives 1个月前; an unparsable string leaves
     * the start at 0, measuring from the epoch.
     */
    public static String getTimeFormatText(String str) {
        String timeStr = null;
        if (TextUtils.isEmpty(str)) {
            return timeStr;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        long timeStart = 0L;
        try {
            timeStart = simpleDateFormat.parse(str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long timeEnd = new Date().getTime();
        long diffValue = timeEnd - timeStart;
        if (diffValue > year) {
            timeStr = diffValue / year + "年前";
        } else if (diffValue > month) {
            timeStr = diffValue / month + "个月前";
        } else if (diffValue > day) {
            timeStr = diffValue / day + "天前";
        } else if (diffValue > hour) {
            timeStr = diffValue / hour + "个小时前";
        } else if (diffValue > minute) {
            timeStr = diffValue / minute + "分钟前";
        } else {
            timeStr = "刚刚";
        }
        return timeStr;
    }
}
