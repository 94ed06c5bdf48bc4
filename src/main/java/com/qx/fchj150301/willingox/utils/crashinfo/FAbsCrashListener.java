package com.qx.fchj150301.willingox.utils.crashinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qx.fchj150301.willingox.tools.UrlPath;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the crash reporters that FCrashHandler calls: builds the report texts and keeps a copy
 * of each crash in UrlPath.CrashLog.
 */
public abstract class FAbsCrashListener {
    protected Context context;

    public FAbsCrashListener(Context context) {
        this.context = context;
    }

    /** Called on the crashing thread before the crash goes on to the previous handler. */
    public abstract void sendLogs(Throwable tr);

    /** For example "com.qx.fchj150301.willingox 1.0(1) crash at 2024-05-01 10:00:00". */
    protected String buildErrorTitle(Context context) {
        return context.getPackageName() + " " + versionText(context) + " crash at "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    protected String buildDevInfoBody(Context context) {
        return "version: " + versionText(context)
                + "\nbrand: " + Build.BRAND
                + "\nmodel: " + Build.MODEL
                + "\nandroid: " + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")";
    }

    /** The stack trace with its causes. */
    protected String creatLogs(Throwable tr) {
        StringWriter writer = new StringWriter();
        tr.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Writes title, device and stack trace to UrlPath.CrashLog/<tag>_<time>.log. */
    protected void writeLog(String tag, Throwable tr) {
        UrlPath.exist(UrlPath.CrashLog);
        File file = new File(UrlPath.CrashLog, tag + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".log");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(buildErrorTitle(context) + "\n" + buildDevInfoBody(context) + "\n\n" + creatLogs(tr));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String versionText(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "(" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
