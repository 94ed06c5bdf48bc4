/*
 * Loads contact trees for a chooser screen by posting the stored user id to one of three server
 * endpoints and turning the JSON reply into nested maps keyed by TXLMapKey. onActionChange picks
 * the loader from actionEntity.methodName. A loader reports SUCCEED with a list of top-level maps
 * when its tree is built, FAILURE with a message when parsing or the server's code fails, and
 * otherwise passes the provider's status and payload through unchanged. Each node holds ids and
 * names plus a collec list of its children, so the screen reads one, two or three levels with the
 * same keys.
 */
package com.qx.fchj150301.willingox.presenters.presentrs.jxt;

import com.qx.fchj150301.willingox.entity.TXLMapKey;
import com.qx.fchj150301.willingox.presenters.base.BasePresenter;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.providers.FProviderManager;
import com.qx.fchj150301.willingox.providers.base.IRespond;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.providers.network.NetWorkProvider;
import com.qx.fchj150301.willingox.tools.Json;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChosePre extends BasePresenter {


    public ChosePre() {
    }

    @Override
    public void onActionChange(final IActionChange actionChange) {

        // Dispatches on the method name held in actionEntity; "getData" runs getDate, and a name
        // matching no case requests nothing and never calls actionChange.
        switch (actionEntity.methodName) {
            case "getTeacherOA":
                getTeacherOA(actionChange);
                break;
            case "getTeacherList":
                getTeacherList(actionChange);
                break;
            case "getData":
                getDate(actionChange);
                break;
        }
    }

    /**
     * Builds a one-level tree of the teacher's classes: each node gets classid and classname and
     * an empty collec, so classes appear with no members.
     */
    private void getTeacherList(final IActionChange actionChange) {
        //先发请求
        NetWorkProvider network = new NetWorkProvider();
        network.paramsEntity.paramCode = ParamsCode.POST;
        // The user id comes from the "info" preferences of whichever activity is current, falling
        // back to 0L, so an activity must be in front when this runs.
        Long userid = AppManager.getAppManager().currentActivity().getSharedPreferences("info", 0).getLong("userid", 0L);
        network.paramsEntity.paramMap.put(UrlPath.userid, userid);
        network.paramsEntity.url = UrlPath.getTecherClassListUriPath;
        // The result of getInstance is discarded; the request is sent through the static execute.
        FProviderManager.getInstance();
        FProviderManager.execute(network, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object o) {
                if (stautsCode == StautsCode.SUCCEED) {
                    String s = (String) o;
                    try {
                        Map<String, Object> stringObjectMap = Json.getMap(s);
                        List<Object> list = (List<Object>) stringObjectMap.get("list");
                        List<Object> obList = new ArrayList<>();
                        // Each element of "list" is cast to a map and kept in server order.
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, Object> ob = (Map<String, Object>) list.get(i);
                            Map<String, Object> top = new HashMap<>();
                            top.put(TXLMapKey.ids, ob.get("classid"));
                            top.put(TXLMapKey.names, ob.get("classname"));
                            //第二层
                            List<Object> collec = new ArrayList<>();
                            top.put(TXLMapKey.collec, collec);
                            obList.add(top);
                        }

                        // No "code" check is made here, unlike in getDate: any reply that parses
                        // and has a list counts as success.
                        actionChange.onAction(StautsCode.SUCCEED, obList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        actionChange.onAction(StautsCode.FAILURE, "数据解析失败");
                    }
                } else {
                    // Non-success statuses reach the caller with the provider's own payload.
                    actionChange.onAction(stautsCode, o);
                }
            }
        });
    }

    /**
     * Builds a two-level tree: roles from "list" at the top with roleid and rolename, and under
     * each the users from its "user" array.
     */
    private void getTeacherOA(final IActionChange actionChange) {
        //先发请求
        NetWorkProvider network = new NetWorkProvider();
        network.paramsEntity.paramCode = ParamsCode.POST;
        Long userid = AppManager.getAppManager().currentActivity().getSharedPreferences("info", 0).getLong("userid", 0L);
        network.paramsEntity.paramMap.put(UrlPath.userid, userid);
        network.paramsEntity.url = UrlPath.getTeacherUriPath;
        FProviderManager.getInstance();
        FProviderManager.execute(network, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object o) {
                // The raw response is logged before the status check, for success and failure
                // alike.
                LogShow.i(o.toString());
                if (stautsCode == StautsCode.SUCCEED) {
                    String s = (String) o;
                    try {
                        Map<String, Object> stringObjectMap = Json.getMap(s);
                        List<Object> list = (List<Object>) stringObjectMap.get("list");
                        List<Object> obList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, Object> ob = (Map<String, Object>) list.get(i);
                            Map<String, Object> top = new HashMap<>();
                            top.put(TXLMapKey.ids, ob.get("roleid"));
                            top.put(TXLMapKey.names, ob.get("rolename"));

                            //第二层
                            List<Object> list2 = (List<Object>) ob.get("user");
                            List<Object> two = new ArrayList<>();
                            // Users are walked in order, so a role with an empty "user" array gets
                            // an empty collec.
                            for (int j = 0; j < list2.size(); j++) {
                                Map<String, Object> ob2 = (Map<String, Object>) list2.get(j);
                                Map<String, Object> to = new HashMap<>();
                                to.put(TXLMapKey.clientid, ob2.get("clientid"));
                                to.put(TXLMapKey.mobile, ob2.get("mobile"));
                                to.put(TXLMapKey.photos, ob2.get("photo"));
                                // A user's userid goes under ids and realname under names, the
                                // same keys as the role level, so both levels are read with one
                                // set of keys.
                                to.put(TXLMapKey.ids, ob2.get("userid"));
                                to.put(TXLMapKey.names, ob2.get("realname"));
                                two.add(to);
                            }
                            top.put(TXLMapKey.collec, two);

                            obList.add(top);
                        }
                        actionChange.onAction(StautsCode.SUCCEED, obList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        actionChange.onAction(StautsCode.FAILURE, "数据解析失败");
                    }
                } else {
                    actionChange.onAction(stautsCode, o);
                }
            }
        });
    }

    /**
     * Builds a three-level tree of classes, their students and each student's parents.
     */
    private void getDate(final IActionChange actionChange) {
        //先发请求
        NetWorkProvider network = new NetWorkProvider();
        network.paramsEntity.paramCode = ParamsCode.POST;
        Long userid = AppManager.getAppManager().currentActivity().getSharedPreferences("info", 0).getLong("userid", 0L);
        network.paramsEntity.paramMap.put(UrlPath.userid, userid);
        network.paramsEntity.url = UrlPath.getTecherClassStudentParentListUriPath;
        FProviderManager.getInstance();
        FProviderManager.execute(network, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object o) {
                // Created before the try but only handed on after the whole reply is parsed, so a
                // partly built list is never delivered.
                List<Object> obList = new ArrayList<>();
                if (stautsCode == StautsCode.SUCCEED) {
                    String s = (String) o;
                    try {
                        Map<String, Object> stringObjectMap = Json.getMap(s);
                        int code = (int) stringObjectMap.get("code");
                        // Unlike the other two loaders, a non-zero "code" reports FAILURE with the
                        // server's "msg" and builds no tree.
                        if (code != 0) {
                            actionChange.onAction(StautsCode.FAILURE, stringObjectMap.get("msg"));
                        } else {

                            List<Object> list = (List<Object>) stringObjectMap.get("list");
                            for (int i = 0; i < list.size(); i++) {
                                Map<String, Object> top = new HashMap<>();
                                Map<String, Object> sm = (Map<String, Object>) list.get(i);
                                top.put(TXLMapKey.ids, sm.get("classid"));
                                top.put(TXLMapKey.names, sm.get("classname"));
                                //下一级
                                List<Object> list2 = (List<Object>) sm.get("student");
                                List<Object> tow = new ArrayList<>();
                                for (int j = 0; j < list2.size(); j++) {
                                    Map<String, Object> sm2 = (Map<String, Object>) list2.get(j);
                                    Map<String, Object> two = new HashMap<>();
                                    // Students map studentid to ids and studentname to names, and
                                    // also carry clientid, mobile and photo.
                                    two.put(TXLMapKey.ids, sm2.get("studentid"));
                                    two.put(TXLMapKey.clientid, sm2.get("clientid"));
                                    two.put(TXLMapKey.names, sm2.get("studentname"));
                                    two.put(TXLMapKey.mobile, sm2.get("mobile"));
                                    two.put(TXLMapKey.photos, sm2.get("photo"));
                                    List<Object> list3 = (List<Object>) sm2.get("parent");
                                    List<Object> three = new ArrayList<>();
                                    // A student without a "parent" field still gets an empty
                                    // collec rather than none; a class whose two students have a
                                    // one-entry parent array and no parent field gives collec
                                    // sizes 1 and 0.
                                    if (list3 != null) {
                                        for (int k = 0; k < list3.size(); k++) {
                                            Map<String, Object> sm3 = (Map<String, Object>) list3.get(k);
                                            Map<String, Object> three2 = new HashMap<>();
                                            three2.put(TXLMapKey.mobile, sm3.get("mobile"));
                                            three2.put(TXLMapKey.ids, sm3.get("parentid"));
                                            // The parent's "relation" is stored under names, so it
                                            // serves as the parent's label; parents carry only
                                            // mobile, ids and names.
                                            three2.put(TXLMapKey.names, sm3.get("relation"));
                                            three.add(three2);
                                        }
                                    }
                                    two.put(TXLMapKey.collec, three);
                                    tow.add(two);
                                }
                                top.put(TXLMapKey.collec, tow);
                                obList.add(top);
                            }
                            actionChange.onAction(StautsCode.SUCCEED, obList);

                        }
                    } catch (JSONException e) {
                        // A JSONException from Json.getMap reports FAILURE with a fixed message
                        // instead of the server's msg.
                        e.printStackTrace();
                        actionChange.onAction(StautsCode.FAILURE, "数据解析失败");
                    }
                } else {
                    actionChange.onAction(stautsCode, o);
                }
            }
        });
    }
}
