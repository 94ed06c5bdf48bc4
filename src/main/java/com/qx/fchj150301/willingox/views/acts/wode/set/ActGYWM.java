/*
 * About screen that shows the installed version name and checks the server for a newer build. On
 * open, isUp queries the version endpoint and reveals the update marker ivUp when the server's
 * androidversion is greater than the local version code. It also stores the returned androidurl
 * and update values in fields. Tapping the version row uses the marker's visibility as a cached
 * answer: if visible, it goes straight to UpDataActivity with the stored values; if hidden, it
 * asks the server again and either starts the update or shows the up-to-date toast. The terms row
 * opens the terms page in WebAct.
 */
package com.qx.fchj150301.willingox.views.acts.wode.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.views.UpDataActivity;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.Map;

public class ActGYWM extends FBaseAct implements View.OnClickListener {
    private ActGYWM context;
    private ImageView ivUp;
    /**
     * Set from the latest version response. String.valueOf turns a missing map value into the text
     * "null", never into null.
     */
    private String androidurl;
    private String update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gywm);
        context = this;
        setText("关于我们");
        ivUp = (ImageView) findViewById(R.id.iv_upd);
        // Hidden until a version check shows a newer build exists, because onClick treats its
        // visibility as that result.
        ivUp.setVisibility(View.GONE);
        TextView tv_bbh = (TextView) findViewById(R.id.tv_bbh);
        tv_bbh.setText("V" + getVersionName());
        findViewById(R.id.rl_bbh).setOnClickListener(this);
        findViewById(R.id.rl_gzh).setOnClickListener(this);
        findViewById(R.id.tv_tiaokuan).setOnClickListener(this);
        isUp();
    }
    private void isUp(){
        NetWorkPre networkPre = new NetWorkPre();
        networkPre.actionEntity.urlPath = UrlPath.getVersionUriPath;
        networkPre.actionEntity.paramsCode = ParamsCode.POST;
        networkPre.isShow = false;
        PresenterManager.getInstance().onAction(networkPre, new IActionChange() {
            @Override
            public void onAction(StautsCode code, Object obj) {
                if (code == StautsCode.SUCCEED) {
                    Map map = (Map) obj;
                    Integer integer = (Integer) map.get("androidversion");
                     androidurl = String.valueOf(map.get("androidurl"));
                     update = String.valueOf(map.get("update"));
                    // The server version is compared numerically with getVersionCode. For example,
                    // server 12 against local 11 shows the marker, while equal values leave it
                    // hidden.
                    if (integer>getVersionCode()){
                        ivUp.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bbh:
                // A visible marker means isUp already found a newer build, so the stored update
                // and androidurl are used without another request.
                if (ivUp.getVisibility() == View.VISIBLE) {
                    UpDataActivity.updata(context, update, androidurl);
                    return;
                }
                // The marker is hidden either because isUp found no newer build or because its
                // reply has not arrived yet, so the server is asked again.
                NetWorkPre networkPre = new NetWorkPre();
                networkPre.actionEntity.urlPath = UrlPath.getVersionUriPath;
                networkPre.actionEntity.paramsCode = ParamsCode.POST;
                networkPre.isShow = false;
                PresenterManager.getInstance().onAction(networkPre, new IActionChange() {
                    @Override
                    public void onAction(StautsCode code, Object obj) {
                        if (code == StautsCode.SUCCEED) {
                            Map map = (Map) obj;
                            Integer integer = (Integer) map.get("androidversion");
                             androidurl = String.valueOf(map.get("androidurl"));
                             update = String.valueOf(map.get("update"));
                            if (integer>getVersionCode()){
                                UpDataActivity.updata(context, update, androidurl);
                                return;
                            }
                        }
                        // Reached both when the request fails and when the server version is not
                        // newer, because only the update branch returns early.
                        ToaShow.popupToast(context,"已经是最新版本了");
                    }
                });
                break;
            case R.id.tv_tiaokuan:
                WebAct.start(context, getString(R.string.tiaokuan), UrlPath.tk);
                break;
        }
    }
}
