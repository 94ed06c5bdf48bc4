/*
 * Turns an action name into one of four address-book fetches. Each fetch posts
 * actionEntity.paramMap to a server path and, on success, reshapes the parsed "list" array into
 * nested maps keyed by TXLMapKey constants. Every level of those maps holds ids, names and a
 * collec child list. Results go back through the IActionChange passed in: SUCCEED with the built
 * list, FAILURE with a fixed parse-error text when a JSONException is caught, or else the
 * provider's own status and message. The "getTeacher" action chains two requests, roles with their
 * teachers first and then classes with students and parents, so that one callback delivers both in
 * a single list.
 */
package com.qx.fchj150301.willingox.presenters.presentrs.jxt;

import android.util.Log;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * describe    通讯录获取数据
 */

public class TXLPre extends BasePresenter{
    /**
     * Tag for the Log.e calls that print each raw response body before it is parsed.
     */
    private static final String TAG = "TXLPre";
    @Override
    public void onActionChange(final IActionChange actionChange) {
        // Dispatches on the method name held in actionEntity, which is inherited from
        // BasePresenter; a name matching none of the four cases starts no request, and the
        // callback is never called.
        switch (actionEntity.methodName){
            // "getDate" goes to the one-argument overload, which returns only the class tree;
            // "getTeacher" reaches the two-argument overload only through its own first request.
            case "getDate":
                getDate(actionChange);
                break;
            case "getTeacher":
                getTeacher(actionChange);
                break;
            case "getTeacherList":
                getTeacherList(actionChange);
                break;
            case"getTeacherOA":
                getTeacherOA(actionChange);
                break;
        }

    }



    /**
     *获取教师数据列表
     */
    private void getTeacherList(final IActionChange actionChange) {
        // Builds a class-only list: each class gets ids and names plus an empty collec list, so
        // callers read the same three keys as the full tree but find no students under them.
        NetWorkProvider netWorkProvider = new NetWorkProvider();
        netWorkProvider.paramsEntity.paramCode = ParamsCode.POST;
        // The action's paramMap becomes the request body as it is, so whatever the caller put
        // there is what the server receives.
        netWorkProvider.paramsEntity.paramMap = actionEntity.paramMap;
        netWorkProvider.paramsEntity.url = UrlPath.getTecherClassListUriPath;
        FProviderManager.getInstance();
        // The callback gets a status and an Object message; message is cast to String and parsed
        // only when the status is SUCCEED.
        FProviderManager.execute(netWorkProvider, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object message) {
                if (stautsCode == StautsCode.SUCCEED) {
                    String msg = (String) message;
                    Log.e(TAG, "getTeacherList onRespond: " + msg);
                    try {
                        Map<String, Object> map = Json.getMap(msg);

                        //所有班级
                        List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("list");

                        List<Map<String,Object>> lists = new ArrayList<>();

                        for (int i = 0; i < list.size(); i++) {
                            Map<String,Object> map1 = list.get(i);

                            Map<String,Object> mapclass = new HashMap<>();

                            mapclass.put(TXLMapKey.ids, map1.get("classid"));
                            mapclass.put(TXLMapKey.names, map1.get("classname"));

                            List<Map<String,Object>> student = new ArrayList<>();

                            // An empty list rather than no key keeps every class entry the same
                            // shape as those built by getDate.
                            mapclass.put(TXLMapKey.collec,student);

                            lists.add(mapclass);
                        }
                        // Entries keep the server's order; a response with an empty "list" reports
                        // SUCCEED with an empty list.
                        actionChange.onAction(StautsCode.SUCCEED, lists);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSONException is printed and reported as FAILURE with a fixed message;
                        // nothing is rethrown to the caller.
                        actionChange.onAction(StautsCode.FAILURE,"数据解析失败");
                    }
                } else {
                    // Any status other than SUCCEED is passed through unchanged, along with the
                    // provider's message.
                    actionChange.onAction(stautsCode, message);
                }
            }
        });

    }

    /**
     *获取教师数据列表
     */
    private void getTeacher(final IActionChange actionChange) {
        // First of two chained requests: it builds role entries with their teachers and leaves
        // success reporting to the class request it starts.
        NetWorkProvider netWorkProvider = new NetWorkProvider();
        netWorkProvider.paramsEntity.paramCode = ParamsCode.POST;
        netWorkProvider.paramsEntity.paramMap = actionEntity.paramMap;
        netWorkProvider.paramsEntity.url = UrlPath.getTeacherUriPath;
        FProviderManager.getInstance();
        FProviderManager.execute(netWorkProvider, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object message) {
                // Logs the message before the status check, so failed responses are logged too.
                LogShow.i(message.toString());
                if (stautsCode == StautsCode.SUCCEED) {
                    String msg = (String) message;
                    Log.e(TAG, "getTeacher onRespond: " + msg);
                    try {
                        Map<String, Object> map = Json.getMap(msg);
                        List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("list");

                        List<Map<String,Object>> lists=new ArrayList<>();

                        for (int i = 0; i < list.size(); i++) {
                            Map<String,Object> map1 = list.get(i);

                            // One entry per role: ids from "roleid", names from "rolename", and
                            // collec holding that role's teachers.
                            Map<String,Object> userrole = new HashMap<>();

                            userrole.put(TXLMapKey.ids, map1.get("roleid"));
                            userrole.put(TXLMapKey.names, map1.get("rolename"));

                            List<Map<String,Object>> user = (List<Map<String, Object>>) map1.get("user");
                            //跟老师信息
                            List<Map<String,Object>> teach = new ArrayList<>();

                            // Each user is renamed into the shared keys: "photo" goes to photos,
                            // "userid" to ids and "realname" to names, while clientid and mobile
                            // keep their meaning.
                            for (int j = 0; j < user.size(); j++) {
                                Map<String,Object> map2 = user.get(j);
                                Map<String,Object> usermap = new HashMap<>();
                                usermap.put(TXLMapKey.clientid,map2.get("clientid"));
                                usermap.put(TXLMapKey.mobile, map2.get("mobile"));
                                usermap.put(TXLMapKey.photos, map2.get("photo"));
                                usermap.put(TXLMapKey.ids, map2.get("userid"));
                                usermap.put(TXLMapKey.names, map2.get("realname"));
                                teach.add(usermap);

                            }
                            userrole.put(TXLMapKey.collec,teach);

                            lists.add(userrole);
                        }
                        // 所有角色收集完后再追加班级数据
                        getDate(actionChange, lists);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the roles fail to parse, the class request is never started and only
                        // this FAILURE is reported.
                        actionChange.onAction(StautsCode.FAILURE,"数据解析失败");
                    }
                } else {
                    actionChange.onAction(stautsCode, message);
                }
            }
        });
    }

    /**
     *获取教师数据列表
     */
    private void getTeacherOA(final IActionChange actionChange) {
        // Uses the same path and the same role and teacher reshaping as getTeacher, but reports
        // the roles directly, with no class request after it.
        NetWorkProvider netWorkProvider = new NetWorkProvider();
        netWorkProvider.paramsEntity.paramCode = ParamsCode.POST;
        netWorkProvider.paramsEntity.paramMap = actionEntity.paramMap;
        netWorkProvider.paramsEntity.url = UrlPath.getTeacherUriPath;
        FProviderManager.getInstance();
        FProviderManager.execute(netWorkProvider, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object message) {
                LogShow.i(message.toString());
                if (stautsCode == StautsCode.SUCCEED) {
                    String msg = (String) message;
                    Log.e(TAG, "getTeacherOA onRespond: " + msg);
                    try {
                        Map<String, Object> map = Json.getMap(msg);
                        List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("list");

                        List<Map<String,Object>> lists=new ArrayList<>();

                        for (int i = 0; i < list.size(); i++) {
                            Map<String,Object> map1 = list.get(i);

                            Map<String,Object> userrole = new HashMap<>();

                            userrole.put(TXLMapKey.ids, map1.get("roleid"));
                            userrole.put(TXLMapKey.names, map1.get("rolename"));

                            List<Map<String,Object>> user = (List<Map<String, Object>>) map1.get("user");
                            //跟老师信息
                            List<Map<String,Object>> teach = new ArrayList<>();

                            for (int j = 0; j < user.size(); j++) {
                                Map<String,Object> map2 = user.get(j);
                                Map<String,Object> usermap = new HashMap<>();
                                usermap.put(TXLMapKey.clientid,map2.get("clientid"));
                                usermap.put(TXLMapKey.mobile, map2.get("mobile"));
                                usermap.put(TXLMapKey.photos, map2.get("photo"));
                                usermap.put(TXLMapKey.ids, map2.get("userid"));
                                usermap.put(TXLMapKey.names, map2.get("realname"));
                                teach.add(usermap);

                            }
                            // The teacher list is attached under collec only after it is fully
                            // built, so each role holds all of its users in server order.
                            userrole.put(TXLMapKey.collec,teach);

                            lists.add(userrole);
                        }
                        // Unlike getTeacher, success is reported here with role entries only.
                        actionChange.onAction(StautsCode.SUCCEED, lists);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        actionChange.onAction(StautsCode.FAILURE,"数据解析失败");
                    }
                } else {
                    actionChange.onAction(stautsCode, message);
                }
            }
        });
    }

    /**
     *     获取数据
     */
    private void getDate(final IActionChange actionChange) {
        // Builds the full three-level tree of class, then students, then parents, with ids, names
        // and collec at each level.
        NetWorkProvider netWorkProvider = new NetWorkProvider();
        netWorkProvider.paramsEntity.paramCode = ParamsCode.POST;
        netWorkProvider.paramsEntity.paramMap = actionEntity.paramMap;
        netWorkProvider.paramsEntity.url = UrlPath.getTecherClassStudentParentListUriPath;
        FProviderManager.getInstance();
        FProviderManager.execute(netWorkProvider, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object message) {
                // A fresh list is made for each response; on a non-success status it stays unused
                // and the raw message is passed on instead.
                List<Map<String, Object>> list = new ArrayList<>();
                if (stautsCode == StautsCode.SUCCEED) {
                    String msg = (String) message;
                    Log.e(TAG, "getDate1 onRespond: " + msg);
                    try {
                        Map<String, Object> map = Json.getMap(msg);
                        Integer code = (Integer) map.get("code");
                        List<Map<String, Object>> list1 = (List<Map<String, Object>>) map.get("list");
                        for (int i = 0; i < list1.size(); i++) {


                            Map<String, Object> class_tab;
                            class_tab = new HashMap<>();

                            Map<String, Object> map1 = list1.get(i);
                            class_tab.put(TXLMapKey.ids, map1.get("classid"));
                            class_tab.put(TXLMapKey.names, map1.get("classname"));

                            List<Map<String, Object>> child_tab;
                            child_tab = new ArrayList<>();

                            // Every class entry is read for a "student" array; its elements become
                            // the class's collec.
                            List<Map<String, Object>> child_class = (List<Map<String, Object>>) map1.get("student");
                            for (int j = 0; j < child_class.size(); j++) {

                                Map<String, Object> mapNL = child_class.get(j);
                                Map<String, Object> mapNLs = new HashMap<>();

                                // Student entries take ids from "studentid" and names from
                                // "studentname", and also keep clientid, mobile, photos (from
                                // "photo") and mstate.
                                mapNLs.put(TXLMapKey.ids, mapNL.get("studentid"));
                                mapNLs.put(TXLMapKey.clientid, mapNL.get("clientid"));
                                mapNLs.put(TXLMapKey.names, mapNL.get("studentname"));
                                mapNLs.put(TXLMapKey.mobile, mapNL.get("mobile"));
                                mapNLs.put(TXLMapKey.photos, mapNL.get("photo"));
                                mapNLs.put(TXLMapKey.mstate, mapNL.get("mstate"));

                                List<Map<String, Object>> parents = (List<Map<String, Object>>) mapNL.get("parent");
                                List<Map<String, Object>> mapNLFQ = new ArrayList<>();

                                // "parent" may be absent; the student then gets an empty collec
                                // list rather than none, so every student has a collec list.
                                if (parents != null) {
                                    for (int k = 0; k < parents.size(); k++) {
                                        Map<String, Object> mapNLp = parents.get(k);
                                        Map<String, Object> mapNLpss = new HashMap<>();

                                        mapNLpss.put(TXLMapKey.mobile, mapNLp.get("mobile"));
                                        mapNLpss.put(TXLMapKey.ids, mapNLp.get("parentid"));
                                        // For parents, names holds the "relation" value, and
                                        // entries carry only mobile, ids and names, with no
                                        // clientid or photo.
                                        mapNLpss.put(TXLMapKey.names, mapNLp.get("relation"));

                                        mapNLFQ.add(mapNLpss);


                                    }
                                }


                                // The parent list is attached even when empty, which keeps each
                                // student the same shape.
                                mapNLs.put(TXLMapKey.collec, mapNLFQ);



                                child_tab.add(mapNLs);
                            }

                            class_tab.put(TXLMapKey.collec, child_tab);

                            list.add(class_tab);
                        }
                        // Classes keep the server's order, with students and parents nested in the
                        // order they arrived.
                        actionChange.onAction(StautsCode.SUCCEED, list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error anywhere in the three levels discards the partial tree and
                        // reports only the fixed FAILURE text.
                        actionChange.onAction(StautsCode.FAILURE, "数据解析失败");
                    }

                } else {
                    // Any other status is passed through with the provider's message unchanged.
                    actionChange.onAction(stautsCode, message);
                }


            }
        });
    }

    /**
     * Parses the same response as the one-argument getDate, but appends the classes to the
     * caller's list, which it changes in place, instead of making a new one.
     */
    private void getDate(final IActionChange actionChange, final List<Map<String, Object>> list) {
        NetWorkProvider netWorkProvider = new NetWorkProvider();
        netWorkProvider.paramsEntity.paramCode = ParamsCode.POST;
        // actionEntity.paramMap is read here, inside getTeacher's callback, so this request posts
        // whatever that field holds at that moment.
        netWorkProvider.paramsEntity.paramMap = actionEntity.paramMap;
        netWorkProvider.paramsEntity.url = UrlPath.getTecherClassStudentParentListUriPath;
        FProviderManager.getInstance();
        FProviderManager.execute(netWorkProvider, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object message) {

                if (stautsCode == StautsCode.SUCCEED) {
                    String msg = (String) message;
                    Log.e(TAG, "getDate2 onRespond: " + msg);
                    try {
                        Map<String, Object> map = Json.getMap(msg);
                        Integer code = (Integer) map.get("code");
                        List<Map<String, Object>> list1 = (List<Map<String, Object>>) map.get("list");
                        for (int i = 0; i < list1.size(); i++) {


                            Map<String, Object> class_tab;
                            class_tab = new HashMap<>();

                            Map<String, Object> map1 = list1.get(i);
                            class_tab.put(TXLMapKey.ids, map1.get("classid"));
                            class_tab.put(TXLMapKey.names, map1.get("classname"));

                            List<Map<String, Object>> child_tab;
                            child_tab = new ArrayList<>();

                            List<Map<String, Object>> child_class = (List<Map<String, Object>>) map1.get("student");
                            for (int j = 0; j < child_class.size(); j++) {

                                Map<String, Object> mapNL = child_class.get(j);
                                Map<String, Object> mapNLs = new HashMap<>();

                                // Student entries here carry ids, clientid, names, mobile and
                                // photos; unlike the one-argument version, mstate is not copied.
                                mapNLs.put(TXLMapKey.ids, mapNL.get("studentid"));
                                mapNLs.put(TXLMapKey.clientid, mapNL.get("clientid"));
                                mapNLs.put(TXLMapKey.names, mapNL.get("studentname"));
                                mapNLs.put(TXLMapKey.mobile, mapNL.get("mobile"));
                                mapNLs.put(TXLMapKey.photos, mapNL.get("photo"));

                                List<Map<String, Object>> parents = (List<Map<String, Object>>) mapNL.get("parent");
                                List<Map<String, Object>> mapNLFQ = new ArrayList<>();
                                // As above, a missing "parent" array leaves an empty collec list
                                // for the student.
                                if (parents != null) {
                                    for (int k = 0; k < parents.size(); k++) {
                                        Map<String, Object> mapNLp = parents.get(k);
                                        Map<String, Object> mapNLpss = new HashMap<>();

                                        mapNLpss.put(TXLMapKey.mobile, mapNLp.get("mobile"));
                                        mapNLpss.put(TXLMapKey.ids, mapNLp.get("parentid"));
                                        mapNLpss.put(TXLMapKey.names, mapNLp.get("relation"));

                                        mapNLFQ.add(mapNLpss);

                                    }
                                }


                                mapNLs.put(TXLMapKey.collec, mapNLFQ);


                                child_tab.add(mapNLs);
                            }

                            class_tab.put(TXLMapKey.collec, child_tab);

                            // Appends after the role entries already in the list, so roles always
                            // come before classes.
                            list.add(class_tab);
                        }
                        // Reports the same list object that getTeacher built, now holding roles
                        // followed by classes.
                        actionChange.onAction(StautsCode.SUCCEED, list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The roles already gathered are not delivered when the class data fails
                        // to parse; only the failure text is reported.
                        actionChange.onAction(StautsCode.FAILURE, "数据解析失败");
                    }

                } else {
                    // On a failed class request the role entries are also dropped, and only the
                    // provider's status and message reach the caller.
                    actionChange.onAction(stautsCode, message);
                }


            }
        });
    }
}
