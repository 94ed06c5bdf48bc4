package com.qx.fchj150301.willingox.tools;

import android.content.Context;
import android.text.format.DateFormat;

import com.qx.fchj150301.willingox.R;

import java.util.Date;
import java.util.Locale;

public class FileUtil {

    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.US, "%.1f MB", (float) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.US, "%.1f KB", (float) size / kb);
        }
        return size + " B";
    }

    public static String formatDateString(Context context, long time) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    public static String getExtFromFilename(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot + 1);
    }

    public static int getFileIcon(String ext) {
        String e = ext.toLowerCase(Locale.US);
        if (e.matches("jpg|jpeg|png|gif|bmp|webp")) {
            return R.drawable.file_icon_picture;
        } else if (e.matches("mp3|amr|wav|aac|m4a|ogg")) {
            return R.drawable.file_icon_audio;
        } else if (e.matches("mp4|3gp|avi|mkv|mov|wmv")) {
            return R.drawable.file_icon_video;
        }
        return R.drawable.file_icon_default;
    }
}
