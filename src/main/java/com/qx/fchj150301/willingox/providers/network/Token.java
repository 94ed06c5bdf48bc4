/*
 * Requests a new app token through the presenter layer and saves it in the "info" preferences,
 * where NetWorkProvider reads it for its default form posts. getToken builds a HEAD action with
 * app credentials and the device IMEI and sets isShow to false. On success it stores appkey,
 * apptoken, the save time and a validity span.
 */
package com.qx.fchj150301.willingox.providers.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.UrlPath;

import java.util.Map;

/**
 * 获取应用令牌
 */
public class Token {
    public static void getToken() {
        final NetWorkPre netWorkPre = new NetWorkPre();
        netWorkPre.actionEntity.urlPath = UrlPath.appToken;
        netWorkPre.actionEntity.paramsCode = ParamsCode.HEAD;
        netWorkPre.actionEntity.paramMap.put("appId", "YOUR_APP_ID");
        netWorkPre.actionEntity.paramMap.put("appPwd", "YOUR_APP_PASSWORD");
        netWorkPre.actionEntity.paramMap.put("imeiStr", WillingOXApp.getIMEI());
        netWorkPre.isShow = false;
        PresenterManager.getInstance();
        PresenterManager.onAction(netWorkPre, new IActionChange() {
            @Override
            public void onAction(StautsCode stautsCode, Object object) {
                LogShow.i(object.toString());
                if (stautsCode == StautsCode.SUCCEED) {
                    // The cast assumes the success object is a Map whose values are Strings.
                    Map<String, String> map = (Map<String, String>) object;
                    String apptoken = map.get("app_token");
                    String appkey = map.get("appkey");
                    String appTimeout = map.get("appTimeout");
                    LogShow.i("apptimeout=" + appTimeout);
                    // the application's context: no screen may be current when the reply arrives
                    SharedPreferences info = WillingOXApp.getContext()
                            .getSharedPreferences("info",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = info.edit();
                    edit.putString("appkey", appkey);
                    edit.putString("apptoken", apptoken);
                    // tokenTime records when the token was saved, in milliseconds since the epoch.
                    long l = System.currentTimeMillis();
                    edit.putLong("tokenTime", l);
                    // The span treats appTimeout as minutes less five, in milliseconds: "30" gives
                    // (30 - 5) * 60 * 1000 = 1,500,000. Long.valueOf throws if appTimeout is
                    // missing or not numeric.
                    edit.putLong("time", (Long.valueOf(appTimeout) - 5) * 60 * 1000);
                    // commit writes synchronously, so the token is stored before this callback
                    // returns.
                    edit.commit();
                }
            }
        });
    }
}
