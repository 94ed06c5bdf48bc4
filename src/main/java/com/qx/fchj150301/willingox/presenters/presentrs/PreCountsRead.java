/*
 * Fetches a user's account totals and record lists from the server and pushes them to an
 * ActCountsRead screen, and supplies that screen's two click handlers. Each fetch method posts
 * through NetUtils. On a zero "code" it writes the formatted total with setTvYuee and the record
 * list with setAdapter. On failure it toasts the error and calls setAdapter with null. Whether
 * sPage equals 1 is passed to setAdapter as its shuaxin flag.
 */
package com.qx.fchj150301.willingox.presenters.presentrs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.wode.ActCountsRead;
import com.qx.fchj150301.willingox.views.acts.wode.ActPay;

import java.util.List;
import java.util.Map;

public class PreCountsRead {
    /**
     * The activity is stored twice: pre receives the data callbacks and context starts other
     * screens, so both always refer to the same object.
     */
    public PreCountsRead(ActCountsRead pre) {
        this.pre = pre;
        this.context = pre;
    }

    public ActCountsRead pre;
    public ActCountsRead context;

    /**
     * Requests one page of records for userID; sPage goes to the server as given and also sets the
     * flag, so sPage 1 passes true and sPage 2 passes false.
     */
    public void getJf(long userID, final int sPage) {
        new NetUtils().setUrl(UrlPath.getIntegralUriPath)
                .put("userid", userID)
                .put("sPage", sPage)
                .getData(new NetworkResult() {
            @Override
            public void sucess(Object rt) {
                Map map = (Map) rt;
                // "code" is cast straight to int, so the reply must carry it as an Integer; a
                // non-zero code is dropped with no toast and no setAdapter call.
                int code = (int) map.get("code");
                if (code == 0) {
                    Integer integral = (Integer) map.get("integral");
                    // The total is shown with a fixed suffix, so an integral of 350 is displayed
                    // as "350积分".
                    pre.setTvYuee(integral + "积分");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
                    pre.setAdapter(list, sPage == 1);
                }
            }

            @Override
            public void failed(Object rt) {
                pre.toast(String.valueOf(rt));
                // The null list with the same page flag still tells the screen that loading for
                // this page has ended.
                pre.setAdapter(null, sPage == 1);

            }
        });
    }

    /**
     * Same flow as getJf against another endpoint, taking the total from "read_integral" instead
     * of "integral".
     */
    public void getydJf(long userID, final int sPage) {
        new NetUtils().setUrl(UrlPath.getReadIntegralLogUriPath)
                .put("userid", userID)
                .put("sPage", sPage)
                .getData(new NetworkResult() {
            @Override
            public void sucess(Object rt) {
                Map map = (Map) rt;
                int code = (int) map.get("code");
                if (code == 0) {
                    Integer Jf = (Integer) map.get("read_integral");
                    pre.setTvYuee(Jf + "积分");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
                    pre.setAdapter(list, sPage == 1);
                }
            }

            @Override
            public void failed(Object rt) {
                pre.toast(String.valueOf(rt));
                pre.setAdapter(null, sPage == 1);
            }
        });
    }

    /**
     * Takes the user id from SharePre, defaulting to 0L, instead of from an argument, and has no
     * paging, so every result is passed with the flag true.
     */
    public void getNb() {
        new NetUtils().setUrl(UrlPath.getCashUriPath)
                .put(UrlPath.userid, SharePre.getLong("userid", 0L))
                .getData(new NetworkResult() {
            @Override
            public void sucess(Object rt) {
                Map qbMap = (Map) rt;
                int code = (int) qbMap.get("code");
                if (code == 0) {
                    Integer blance = (Integer) qbMap.get("blance");
                    // "blance" is divided by 100.0 for display, so 1234 is shown as "12.34牛币" and
                    // 5 as "0.05牛币".
                    pre.setTvYuee(blance / 100.0 + "牛币");
                    List<Map<String, Object>> khjl = (List<Map<String, Object>>) qbMap.get("list");
                    pre.setAdapter(khjl, true);
                }
            }

            @Override
            public void failed(Object rt) {
                pre.toast(String.valueOf(rt));
                pre.setAdapter(null, true);
            }
        });

    }

    /**
     * Picks a rules page from the clicked view's tag, which must have been set to an Integer by
     * the screen.
     */
    public View.OnClickListener gz = new View.OnClickListener() { //点击事件
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // "shenfen" is read from the "info" preferences of the current foreground activity,
            // defaulting to 0, and appended to the first two rule URLs so each value opens its own
            // page; the third URL takes no suffix.
            Activity activity = AppManager.getAppManager().currentActivity();
            SharedPreferences shared = activity.getSharedPreferences("info", Context.MODE_PRIVATE);
            int i = shared.getInt("shenfen", 0);
            // Tag 1 opens the first rules page, tag 3 the second, and any other tag, such as 0 or
            // 2, falls through to the 牛币 rules.
            if (position == 1) {
                WebAct.start(context, "等级积分规则", UrlPath.jfGZ + i);
            } else if (position == 3) {
                WebAct.start(context, "阅读积分规则", UrlPath.readjfGZ + i);
            } else {
                WebAct.start(context, "牛币规则", UrlPath.nbGZ);
            }

        }
    };
    public View.OnClickListener duihuan = new View.OnClickListener() { //点击事件
        @Override
        public void onClick(View v) {
            // Opens ActPay from this screen whichever view was clicked.
            context.startActivity(new Intent(context, ActPay.class));
        }
    };


    /**
     * Callbacks a screen offers: setAdapter takes the list and the page-1 flag, toast shows a
     * message, setTvYuee shows the formatted total.
     */
    public interface CountInterFace {
        void setAdapter(List<Map<String, Object>> list, boolean shuaxin);

        void toast(String s);

        void setTvYuee(String s);
    }


}
