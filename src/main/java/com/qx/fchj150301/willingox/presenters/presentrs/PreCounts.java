/*
 * Loads and shows a user's point and coin records for the ActCounts screen and handles its rule
 * and exchange buttons. Each loader sends the user id, and for points a page number, through
 * NetUtils, then pushes the balance text and record list into the CountInterFace view. The view
 * passed in must also be an ActCounts, since it is cast to start activities. Only replies with
 * code 0 update the view, while a request failure shows a toast and gives the adapter a null list.
 */
package com.qx.fchj150301.willingox.presenters.presentrs;

import android.content.Intent;
import android.view.View;

import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.wode.ActCounts;
import com.qx.fchj150301.willingox.views.acts.wode.ActPay;

import java.util.List;
import java.util.Map;

public class PreCounts {
    public CountInterFace pre;
    public ActCounts context;
    public PreCounts( CountInterFace pre) {
        this.pre=pre;
        // Throws ClassCastException when the view is not an ActCounts instance.
        context= (ActCounts) pre;
    }

    //用户规则
    public View.OnClickListener gz = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold an Integer: 1 opens level rules, 3 opens reading
            // rules, and any other value opens coin rules.
            int i=  (Integer) v.getTag();
            if(i==1)//等级说明
            {
                // The level-rule URL gets the stored "shenfen" integer appended, 0 when missing,
                // read from the current activity's "info" preferences.
                WebAct.start(context,"等级积分规则", UrlPath.jfGZ+ AppManager.getAppManager().currentActivity().getSharedPreferences("info",0).getInt("shenfen",0));

            }else if(i==3){//阅读说明

                WebAct.start(context,"阅读积分规则",UrlPath.readjfGZ);

            }else {
                WebAct.start(context,"牛币规则", UrlPath.nbGZ);

            }

        }
    };
    //兑换
    public View.OnClickListener duihuan = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context.startActivity(new Intent(context, ActPay.class));
        }
    };

    public interface CountInterFace{
        void setTvYuee(String m);
        void setAdapter(List<Map<String, Object>> list, boolean f);
        void toast(String msg);
    }

    /**
     * Fetches one page of points records; the second argument to setAdapter is true only for page
     * 1.
     */
    public void getJf(long userid, final int sPage){
        new NetUtils().setUrl(UrlPath.getIntegralUriPath).put("userid", userid).put("sPage",sPage).getData(new NetworkResult() {
            @Override
            public void sucess(Object result) {
                Map<String, Object> map = (Map<String, Object>) result;
                int code = (int) map.get("code");
                // A reply with a non-zero code updates nothing and calls no view method.
                if (code == 0) {
                    Integer integral = (Integer) map.get("integral");
                    pre.setTvYuee(integral+"积分");
                    List list = (List) map.get("list");
                    pre.setAdapter(list , sPage==1);
                }
            }

            @Override
            public void failed(Object result) {
                pre.toast(String.valueOf(result));
                pre.setAdapter(null , sPage==1);
            }
        });
    }

    /**
     * Same flow as getJf, but the balance comes from "read_integral" on the reading-points
     * endpoint.
     */
    public void getydJf(long userid,final int sPage){
        new NetUtils().setUrl(UrlPath.getReadIntegralLogUriPath).put("userid",userid).put("sPage",sPage).getData(new NetworkResult() {
            @Override
            public void sucess(Object result) {
                Map<String, Object> map = (Map<String, Object>) result;
                int code = (int) map.get("code");
                if (code == 0) {
                    Integer integral=(Integer) map.get("read_integral");
                    pre.setTvYuee(integral+"积分");
                    List list = (List) map.get("list");
                    pre.setAdapter(list , sPage==1);
                }
            }

            @Override
            public void failed(Object result) {
                pre.toast(String.valueOf(result));
                pre.setAdapter(null , sPage==1);
            }
        });
    }

    public void getNb(){
        // Takes the user id from SharePre rather than a parameter and always loads a single list,
        // so setAdapter always gets true.
        new NetUtils().setUrl(UrlPath.getCashUriPath).put(UrlPath.userid,SharePre.getLong("userid",0)).getData(new NetworkResult() {
            @Override
            public void sucess(Object result) {
                Map<String, Object> map = (Map<String, Object>) result;
                int code = (int) map.get("code");
                if (code == 0) {
                    Integer blance = (Integer) map.get("blance");
                    // The balance is in hundredths, e.g. 1234 is shown as 12.34 coins.
                    pre.setTvYuee(String.valueOf(blance.intValue()/100.00)+"牛币");
                    List list = (List) map.get("list");
                    pre.setAdapter(list , true);
                }
            }

            @Override
            public void failed(Object result) {
                pre.toast(String.valueOf(result));
                pre.setAdapter(null , true);
            }
        });
    }

}
