/*
 * Gathers small helpers: checks for blank strings, phone numbers, passwords and postcodes,
 * timestamp and relative chat-time formatting, dp conversion, hiding the soft keyboard, joining
 * strings, and an in-app broadcast announcing a follow-state change.
 */
package com.qx.fchj150301.willingox.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {

    public static boolean isEmpty(String s) {
        // Because of trim, a string of only spaces also counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean checkPhone(String phone) {
        // Delegates to Tool.isMobileNO, so null gives false.
        return Tool.isMobileNO(phone);
    }

    /**
     * True when the password can not be used (empty).
     */
    public static boolean checkPwd(String pwd) {
        // Only emptiness is checked; no length or character rules apply.
        return isEmpty(pwd);
    }

    /**
     * Six-digit postcode not starting with 0.
     */
    public static boolean isZipNO(String zip) {
        return zip != null && zip.matches("[1-9]\\d{5}");
    }

    /**
     * Time of a chat message, "yyyy-MM-dd HH:mm:ss"; 0 stands for now.
     */
    public static String getDateToString(long time) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe to
        // share. It uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(time == 0 ? System.currentTimeMillis() : time));
    }

    /**
     * A day, "yyyy-MM-dd".
     */
    public static String getDateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Chat list time: HH:mm today, 昨天 HH:mm yesterday, MM-dd HH:mm this year, else the full date.
     */
    public static String getChatTime(String time) {
        // Null input gives null, and text that does not parse as "yyyy-MM-dd HH:mm" is returned
        // unchanged.
        if (time == null) {
            return null;
        }
        Date date;
        try {
            // parse stops after the minutes, so a "yyyy-MM-dd HH:mm:ss" value also parses, with
            // its seconds ignored.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        // Yesterday is tested by calendar before the year check, so a time on 31 December still
        // reads as 昨天 on 1 January instead of showing the full date.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + hm;
        }
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
        }
        // Both dates now share a year, so the day-of-year difference is the day gap: 0 gives
        // today's form, and 1 was already caught above. Any other value, including the negative
        // gap of a later time this year, falls to the MM-dd form.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return hm;
        } else if (days == 1) {
            return "昨天 " + hm;
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
    }

    public static int dpToPx(Resources res, int dp) {
        // applyDimension multiplies by the display density and the cast truncates, so 1dp at
        // density 1.5 gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    public static void closeKeybord(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window can supply the token; flag 0 hides the keyboard however
        // it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String join(String separator, String[] parts) {
        StringBuilder sb = new StringBuilder();
        // The separator goes only between items: {"a","b"} with "," gives "a,b", and an empty
        // array gives "".
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Tells open video screens (receiver of UrlPath.BC_ACTION_ATTENTION) that following userId
     * changed.
     */
    public static void sendAttentionBroadCast(Context context, long userId, boolean attention) {
        Intent intent = new Intent(UrlPath.BC_ACTION_ATTENTION);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("sendid", userId);
        intent.putExtra("attention", attention);
        context.sendBroadcast(intent);
    }
}
