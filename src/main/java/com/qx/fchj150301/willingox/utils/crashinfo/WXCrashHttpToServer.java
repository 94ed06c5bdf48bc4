/*
 * Crash listener that, for a given throwable, writes a local log on a side thread while it posts
 * an error report to the server. The report carries a title and device info built from the
 * context, the formatted stack trace, the stored user id and a type of 1, sent as a POST through
 * the shared presenter manager. The method returns only after the local log thread finishes.
 */
package com.qx.fchj150301.willingox.utils.crashinfo;

import android.content.Context;

import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.UrlPath;

public class WXCrashHttpToServer extends FAbsCrashListener {
    public WXCrashHttpToServer(Context context) {
        super(context);
    }

    @Override
    public void sendLogs(final Throwable tr) {
        // The log is written while the report is sent, and waited for at the end, before the crash
        // goes on to the handler that ends the process.
        Thread write = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLog("FCrashHandler", tr);
            }
        });
        write.start();
        NetWorkPre pre = new NetWorkPre();
        pre.actionEntity.urlPath = UrlPath.sendAppErrorMessageUriPath;
        pre.actionEntity.paramsCode = ParamsCode.POST;
        pre.actionEntity.paramMap.put("title", buildErrorTitle(context));
        pre.actionEntity.paramMap.put("device", buildDevInfoBody(context));
        pre.actionEntity.paramMap.put("errmsg", creatLogs(tr));
        // The user id comes from the "info" preferences and is 0 when none has been stored.
        pre.actionEntity.paramMap.put(UrlPath.userid, context.getSharedPreferences("info", Context.MODE_PRIVATE).getLong(UrlPath.userid, 0));
        pre.actionEntity.paramMap.put("type", 1);
        pre.actionEntity.show();
        LogShow.i("==错误日志2："+creatLogs(tr));
        // The result callback is empty, so success or failure of the report changes nothing here,
        // and only the log thread is waited on.
        PresenterManager.getInstance().onAction(pre, new IActionChange() {
            @Override
            public void onAction(StautsCode code, Object data) {
            }
        });
        try {
            write.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
