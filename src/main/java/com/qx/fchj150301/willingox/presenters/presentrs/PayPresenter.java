/*
 * Runs the payment flow for an order whose details sit in payData: index 0 order number, 1 order
 * name, 2 order amount in cents, and index 3, appended by lockIntegral, the amount actually
 * charged. onActionChange routes actionEntity.methodName to one private request method, each
 * posting to a UrlPath endpoint and reporting through the listener. The usual order is
 * lockIntegral, then isOvertime checks against the lock window it recorded, then unLockIntegral
 * with the outcome, and then enrollActitvity or addCashFlow, which run only after the caller has
 * set isPaySucceed. lockIntegral also fills payList with the display rows for the order and
 * payment choices.
 */
package com.qx.fchj150301.willingox.presenters.presentrs;

import android.content.Context;
import android.content.SharedPreferences;

import com.qx.fchj150301.willingox.presenters.base.BasePresenter;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.providers.FProviderManager;
import com.qx.fchj150301.willingox.providers.base.IRespond;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.providers.network.NetWorkProvider;
import com.qx.fchj150301.willingox.tools.AESOperator;
import com.qx.fchj150301.willingox.tools.Json;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.UrlPath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPresenter extends BasePresenter {

    /**
     * Display rows, each a map with an "img" key and a "name" label; rows are only appended, never
     * cleared here.
     */
    public ArrayList<HashMap<String, String>> payList;
    public ArrayList<String> payData;
    /**
     * When not empty, this amount in cents replaces payData index 3 as the shown payment amount in
     * setOrderList.
     */
    public String payPrice="";
    /**
     * isLoackFail is set by lockIntegral and stops unLockIntegral; isPaySucceed is only read in
     * this class, so the caller must set it; wechatOnly hides the Alipay row.
     */
    public boolean isLoackFail, isPaySucceed, wechatOnly;
    Context context;
    public String activityID;
    /**
     * Sent as pay_type to unlock and as paytype to the cash-flow record; starts as "0".
     */
    public String payclass;
    /**
     * Chooses the lock outcome and the unlock amounts: 1 and 9 charge the full order amount by
     * external payment, other values draw on the coin balance.
     */
    public int payTypes;

    public PayPresenter(final Context context) {
        this.context = context;
        payData = new ArrayList<>();
        payList = new ArrayList<>();
        isLoackFail = false;
        isPaySucceed = false;
        activityID = "";
        payclass = "0";
    }



    /**
     * Appends a header row, an Alipay row unless wechatOnly is set, and a WeChat row; calling it
     * twice adds the rows twice.
     */
    public void setPayWay() {
        HashMap<String, String> map = new HashMap<>();
        map.put("img", "");
        map.put("name", "选择支付方式 : ");
        payList.add(map);

        if (!wechatOnly) {
            map = new HashMap<>();
            map.put("img", "alipay");
            map.put("name", "支付宝支付");
            payList.add(map);
        }

        map = new HashMap<>();
        map.put("img", "wechat");
        map.put("name", "微信支付");
        payList.add(map);
    }

    /**
     * 生成订单号
     */
    public String getBilNum() {
        // Builds "P" + a 17-digit millisecond timestamp + the user id, e.g. user 42 gives "P"
        // followed by the 17 digits and then "42"; the id is 0 when none is stored.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
        SharedPreferences sp = context.getSharedPreferences("info", 0);
        long userid = sp.getLong(UrlPath.userid, 0);
        String bilNum = "P" + timestamp + userid;
        System.out.println("订单号====:" + bilNum);
        return bilNum;
    }



    @Override
    public void onActionChange(IActionChange actionChange) {
        String methodName = actionEntity.methodName;
        // A method name not listed here produces no request and no callback.
        switch (methodName) {
            case "lockIntegral":
                lockIntegral(actionChange);
                break;
            case "unLockIntegral":
                unLockIntegral(actionChange);
                break;
            case "isOvertime":
                isOvertime(actionChange);
                break;
            case "enrollActitvity":
                enrollActitvity(actionChange);
                break;
            case "addCashFlow":
                addCashFlow(actionChange);
                break;
            case "getChargeRules":
                getChargeRules(actionChange);
                break;
        }
    }

    private void  getChargeRules(final IActionChange actionChange){
        NetWorkProvider npro = new NetWorkProvider();
        npro.paramsEntity.paramCode = ParamsCode.POST;
        // The user id comes from the "info" preferences and is 0 if missing.
        npro.paramsEntity.paramMap.put(UrlPath.userid, context.getSharedPreferences("info", 0).getLong("userid", 0));
        npro.paramsEntity.url = UrlPath.getChargeRules;
        FProviderManager.getInstance().execute(npro, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object o) {
                if (stautsCode == StautsCode.SUCCEED) {
                    String json = (String) o;
                    try {
                        Map<String, Object> map = Json.getMap(json);
                        // The server's "code" must be present and an integer; 0 means success and
                        // passes the "list" value through.
                        int code = (int) map.get("code");
                        if (code == 0) {
                            List list = (List) map.get("list");
                            actionChange.onAction(StautsCode.SUCCEED, list);
                        } else {
                            actionChange.onAction(StautsCode.FAILURE, "获取失败");
                        }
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
     * 锁定牛币
     */
    private void lockIntegral(final IActionChange actionChange) {

        // payData must already hold indices 0 to 2, and index 2 must be an integer string, before
        // this runs.
        NetWorkProvider npro = new NetWorkProvider();
        npro.paramsEntity.paramCode = ParamsCode.POST;
        npro.paramsEntity.paramMap.put(UrlPath.userid, context.getSharedPreferences("info", 0).getLong("userid", 0));
        npro.paramsEntity.url = UrlPath.lockIntegral;
        FProviderManager.getInstance().execute(npro, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object o) {
                if (stautsCode == StautsCode.SUCCEED) {
                    String json = (String) o;
                    System.out.println(json);
                    try {
                        Map<String, Object> map = Json.getMap(json);
                        int code = (int) map.get("code");
                        if (code == 0) {
                            if (map.get("lockedminute") != null) {
                                // Lock length in minutes, defaulting to 5 when the server omits
                                // it; isOvertime compares against it.
                                lockedminute = (int) map.get("lockedminute");
                            } else {
                                lockedminute = 5;
                            }
                            long blance = 0;
                            if (map.get("blance") != null) {
                                blance = (int) map.get("blance");
                            }
                            // Three outcomes, given in cents: payTypes 1 or 9 report "2", append
                            // the full amount and add pay-way rows; otherwise a balance of 2000
                            // against 1500 reports "1" and appends 1500, while a balance of 1000
                            // reports "3" and appends 1000.
                            long payAmount = Integer.valueOf(payData.get(2));
                            if(payTypes==1||payTypes==9){
                                payData.add(payAmount+"");
                                // The listener is notified before setOrderList adds the rows, so
                                // rows are not yet in payList while onAction runs.
                                actionChange.onAction(StautsCode.SUCCEED, "2");
                                setOrderList();
                                setPayWay();
                            }else {
                                if (blance >= payAmount) {
                                    payData.add(payAmount+"");
                                    actionChange.onAction(StautsCode.SUCCEED, "1");
                                    setOrderList();
                                } else {
                                    payData.add(blance + "");
                                    actionChange.onAction(StautsCode.SUCCEED, "3");
                                    setOrderList();
                                }
                            }
                            isLoackFail = false;
                            // Only a successful lock sets startTime; without one it stays 0 and
                            // isOvertime reports expiry.
                            startTime = System.currentTimeMillis();//锁定成功时记录下时间，作为之后的过期判定标准
                        } else {
                            // Any failure path marks the lock as failed so a later unLockIntegral
                            // call is skipped.
                            isLoackFail = true;
                            actionChange.onAction(StautsCode.FAILURE, "您的牛币账户已锁定,请等待解锁");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isLoackFail = true;
                        actionChange.onAction(StautsCode.FAILURE, "您的牛币账户已锁定,请等待解锁");
                    }
                } else {
                    isLoackFail = true;
                    actionChange.onAction(stautsCode, "您的牛币账户已锁定,请等待解锁");
                }
            }
        });
    }

    /**
     * 设置订单信息
     */
    private void setOrderList() {
        // Reads payData indices 0 to 3, so it may only run after lockIntegral has appended index 3
        // or payPrice is set.
        HashMap<String, String> map = new HashMap<>();
        map.put("img", "");
        map.put("name", "订单编号 : " + payData.get(0));
        payList.add(map);

        map = new HashMap<>();
        map.put("img", "");
        map.put("name", "订单名称 : " + payData.get(1));
        payList.add(map);

        map = new HashMap<>();
        map.put("img", "");
        // Cents are shown as units by dividing by 100, e.g. "1500" appears as 15.0.
        double amount = Integer.valueOf(payData.get(2));
        map.put("name", "订单金额 : " + (amount / 100));
        payList.add(map);

        map = new HashMap<>();
        map.put("img", "");
        long payAmount=!payPrice.isEmpty()?Integer.valueOf(payPrice):Integer.valueOf(payData.get(3));
        double amount2 = payAmount;
        map.put("name", "支付金额 : " + (amount2 / 100));
        payList.add(map);
    }

    /**
     * 解锁牛币
     */
    private void unLockIntegral(final IActionChange actionChange) {
        // Returns without calling the listener when the lock failed, so no unlock is sent and no
        // result is reported.
        if (isLoackFail) return;
        NetWorkProvider npro = new NetWorkProvider();
        npro.paramsEntity.paramCode = ParamsCode.POST;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", context.getSharedPreferences("info", 0).getLong("userid", 0));
            jsonObject.put("orderno", payData.get(0));
            jsonObject.put("ordername", payData.get(1));
            // Only payTypes 1 reports payData index 3 as pay_amount; every other value, including
            // 9, reports it as the coin amount "niub".
            if (payTypes==1) {
                jsonObject.put("niub", "0");
                jsonObject.put("pay_amount", payData.get(3));
            } else {
                jsonObject.put("niub", payData.get(3));
                jsonObject.put("pay_amount", "0");
            }
            jsonObject.put("integral", "0");
            jsonObject.put("pay_type", payclass);
            // The "force1" marker in index 2 sends result as the number 1; otherwise it is the
            // string "1" or "0" from isPaySucceed.
            if (payData.get(2).equals("force1")) {
                jsonObject.put("result", 1);//1成功,0失败
            } else {
                jsonObject.put("result", isPaySucceed ? "1" : "0");//1成功,0失败
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogShow.i("json===" + jsonObject.toString());
        String appkey = context.getSharedPreferences("info", 0).getString("appkey", "");
        // The JSON body is AES-encrypted with the "appkey" stored in preferences and sent as the
        // single "msg" parameter; the same scheme is used by the enrol and cash-flow requests.
        String jsonStr = AESOperator.encrypt(jsonObject.toString(), appkey);
        npro.paramsEntity.paramMap.put("msg", jsonStr);
        npro.paramsEntity.url = UrlPath.unlockIntegral;
        FProviderManager.getInstance().execute(npro, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object o) {
                if (stautsCode == StautsCode.SUCCEED) {
                    String json = (String) o;
                    try {
                        Map<String, Object> map = Json.getMap(json);
                        int code = (int) map.get("code");
                        if (code == 0) {
                            actionChange.onAction(StautsCode.SUCCEED, "支付成功");
                        } else {
                            actionChange.onAction(StautsCode.FAILURE, "解锁失败");
                        }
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
     * Filled by lockIntegral from the server reply, defaulting to 5.
     */
    public int lockedminute;//锁定的时间 ,超过就要走重新锁定流程

    /**
     * 是否超时
     */
    private void isOvertime(IActionChange actionChange) {
        long endTime = System.currentTimeMillis();
        long time;
        // The division is done on longs, so seconds are whole; minutes are then floored, e.g.
        // 299,999 ms gives 299 s, 4.98, then 4, which is under 5 and reports SUCCEED with true;
        // 300,000 ms gives 5 and reports FAILURE with false.
        double defaultTine = (endTime - startTime) / 1000;
        time = (long) (defaultTine / 60);
        if (time < lockedminute) {
            actionChange.onAction(StautsCode.SUCCEED, true);
        } else {
            actionChange.onAction(StautsCode.FAILURE, false);
        }
    }

    /**
     * Milliseconds since the epoch at the last successful lock; isOvertime measures the elapsed
     * time from it.
     */
    public long startTime; //记录锁定的开始时间

    /**
     * 报名活动
     */
    private void enrollActitvity(final IActionChange actionChange) {
        // Does nothing, not even a callback, until the caller has set isPaySucceed.
        if (!isPaySucceed) return;
        NetWorkProvider npro = new NetWorkProvider();
        npro.paramsEntity.paramCode = ParamsCode.POST;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", context.getSharedPreferences("info", 0).getLong("userid", 0));
            jsonObject.put("orderno", payData.get(0));
            jsonObject.put("activityid", activityID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogShow.i("json===" + jsonObject.toString());
        final String appkey = context.getSharedPreferences("info", 0).getString("appkey", "");
        String jsonStr = AESOperator.encrypt(jsonObject.toString(), appkey);
        npro.paramsEntity.paramMap.put("msg", jsonStr);
        npro.paramsEntity.url = UrlPath.enrollActivityUriPath;
        FProviderManager.getInstance().execute(npro, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object o) {
                if (stautsCode == StautsCode.SUCCEED) {
                    String json = (String) o;
                    try {
                        Map<String, Object> map = Json.getMap(json);
                        int code = (int) map.get("code");
                        if (code == 0) {
                            actionChange.onAction(StautsCode.SUCCEED, "报名成功");
                        } else {
                            actionChange.onAction(StautsCode.FAILURE, "订单记录失败");
                        }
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
     * 加入用户资金操作记录
     */
    private void addCashFlow(final IActionChange actionChange) {
        // Like enrolment, this is skipped silently unless isPaySucceed is set.
        if (!isPaySucceed) return;
        NetWorkProvider npro = new NetWorkProvider();
        npro.paramsEntity.paramCode = ParamsCode.POST;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", context.getSharedPreferences("info", 0).getLong("userid", 0));
            jsonObject.put("orderno", payData.get(0));
            // Records payData index 3, the amount appended by lockIntegral, as the cash-flow
            // amount.
            jsonObject.put("amount", payData.get(3));
            jsonObject.put("paytype", payclass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogShow.i("json===" + jsonObject.toString());
        String appkey = context.getSharedPreferences("info", 0).getString("appkey", "");
        String jsonStr = AESOperator.encrypt(jsonObject.toString(), appkey);
        npro.paramsEntity.paramMap.put("msg", jsonStr);
        npro.paramsEntity.url = UrlPath.addCashFlow;
        FProviderManager.getInstance().execute(npro, new IRespond() {
            @Override
            public void onRespond(StautsCode stautsCode, Object o) {
                if (stautsCode == StautsCode.SUCCEED) {
                    String json = (String) o;
                    try {
                        Map<String, Object> map = Json.getMap(json);
                        int code = (int) map.get("code");
                        // The server's "url" value goes to the listener on both success and
                        // failure; it may be null if the reply has no such key.
                        String url = (String) map.get("url");
                        if (code == 0) {
                            actionChange.onAction(StautsCode.SUCCEED, url);
                        } else {
                            actionChange.onAction(StautsCode.FAILURE, url);
                        }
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
}
