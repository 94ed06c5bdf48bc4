/*
 * Sends a generic network request described by the inherited actionEntity and delivers the parsed
 * reply to the caller's IActionChange. It copies the request code, parameter map and URL into a
 * fresh NetWorkProvider, adds the stored app token, and hands it to FProviderManager. Download
 * replies pass through untouched. A successful reply is turned into an instance of
 * actionEntity.aClass via Gson when that class is set, or into a map otherwise. Any failure,
 * including a parse error, may show a toast when isShow is set and is always reported back with
 * its status.
 */
package com.qx.fchj150301.willingox.presenters.presentrs;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.qx.fchj150301.willingox.presenters.base.BasePresenter;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.providers.FProviderManager;
import com.qx.fchj150301.willingox.providers.base.IRespond;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.providers.network.NetWorkProvider;
import com.qx.fchj150301.willingox.tools.Json;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;

import java.util.Map;

import org.json.JSONException;

public class NetWorkPre extends BasePresenter {

    @Override
    public void onActionChange(final IActionChange actionChange) {
        NetWorkProvider netWorkProvider = new NetWorkProvider();
        // The provider's paramMap is the same object as actionEntity.paramMap, so adding appToken
        // below also puts the key into the caller's map.
        netWorkProvider.paramsEntity.paramCode = actionEntity.paramsCode;
        netWorkProvider.paramsEntity.paramMap = actionEntity.paramMap;
        // Falls back to an empty string when no token has been stored, so the appToken parameter
        // is always sent.
        String appToken = SharePre.getString("apptoken", "");
        netWorkProvider.paramsEntity.paramMap.put("appToken", appToken);
        netWorkProvider.paramsEntity.url = actionEntity.urlPath;
        // only the parameter names are logged, the token value stays out of the log
        Log.e("NetWorkPre" , netWorkProvider.paramsEntity.paramMap.keySet().toString());
        FProviderManager.getInstance().execute(netWorkProvider, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object result) {
                // Downloads skip parsing: the raw result goes to the caller with whatever status
                // came back, success or not.
                if (actionEntity.paramsCode == ParamsCode.DOWNLOAD) {
                    actionChange.onAction(stautsCode , result);
                    return;
                }
                if (stautsCode == StautsCode.SUCCEED) {
                    String json = (String) result;
                    Log.e("NetWorkPre", "onRespond: "+json);
                    Gson gson = new Gson();
                    // With a target class the caller receives a typed object; without one it
                    // receives a Map from Json.getMap.
                    if (actionEntity.aClass != null) {
                        Object data;
                        try {
                            data = gson.fromJson(json, actionEntity.aClass);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            // Both parse paths turn a parse error into FAILURE with the same
                            // message, so callers never receive an unparsed string as success
                            // data.
                            if (isShow) {
                                ToaShow.popupToast(AppManager.getAppManager().currentActivity() , "数据解析失败");
                            }
                            actionChange.onAction(StautsCode.FAILURE, "数据解析失败");
                            return;
                        }
                        actionChange.onAction(stautsCode, data);
                    } else {
                        try {
                            Map<String, Object> map = Json.getMap(json);
                            actionChange.onAction(stautsCode, map);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (isShow) {
                                ToaShow.popupToast(AppManager.getAppManager().currentActivity() , "数据解析失败");
                            }
                            actionChange.onAction(StautsCode.FAILURE, "数据解析失败");
                        }
                    }
                } else {
                    // On a non-success status the result is shown as text, so it is assumed to
                    // carry a readable message.
                    if (isShow) {
                        ToaShow.popupToast(AppManager.getAppManager().currentActivity() , result.toString());
                    }
                    actionChange.onAction(stautsCode, result);
                }
            }
        });
    }
}
