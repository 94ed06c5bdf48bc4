package com.qx.fchj150301.willingox.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataTimer {

    /**
     * How long ago time was: 刚刚, N分钟前, N小时前, N天前 within 30 days, otherwise time itself
     * (also when it does not parse).
     */
    public static String getMistiming(String time, String pattern) {
        long then = getCurrentTiems(time, pattern);
        if (then == 0) {
            return time;
        }
        long minutes = (System.currentTimeMillis() - then) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return time;
    }

    /**
     * Milliseconds of date read with pattern, 0 when it does not parse.
     */
    public static long getCurrentTiems(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * True when time1 is not earlier than time2.
     */
    public static boolean comperidTwoTime(String time1, String time2, String pattern) {
        return getCurrentTiems(time1, pattern) >= getCurrentTiems(time2, pattern);
    }
}
