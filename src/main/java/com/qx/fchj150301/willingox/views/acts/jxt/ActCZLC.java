/*
 * Reads the "shenfen" int from the "info" shared preferences and branches on it. When it is 0 the
 * activity only routes: based on the "title" extra it opens ActCZLCDatils or ActCj for the stored
 * user, then finishes without building a UI. Otherwise it shows a pull-to-refresh list backed by
 * KQAdapter. Each resume calls autoRefresh, and the refresh listener runs a TXLPre "getDate"
 * action through PresenterManager and feeds the returned list to the adapter.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.jxt.TXLPre;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.pullableview.PullableListView;
import com.qx.fchj150301.willingox.views.adapters.KQAdapter;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.List;

public class ActCZLC extends FBaseAct {

    private PullToRefreshLayout pullLayout;

    /**
     * A reference to this activity, used as the Context inside anonymous listeners, where this
     * would mean the listener.
     */
    public ActCZLC context;

    public KQAdapter adapter;

    private PullableListView listView;

    @Override
    protected void onResume() {
        super.onResume();
        // The routing path calls finish inside onCreate, so Android goes straight to onDestroy and
        // this never runs with pullLayout unassigned.
        pullLayout.autoRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qj);
        context = this;
        setText(getIntent().getStringExtra("title"));
        SharedPreferences preferences = getSharedPreferences("info", MODE_PRIVATE);
        if (preferences.getInt("shenfen", 0) == 0) {
            // The title extra must be present, since a switch on a null String throws
            // NullPointerException. A title that matches neither case opens nothing and still
            // finishes.
            switch (getIntent().getStringExtra("title")) {
                case "成长历程":
                    // Passes UrlPath.czlc as the typeid, which makes ActCZLCDatils show its edit
                    // button and add the "的成长历程" suffix. A missing user id or class id is sent as
                    // 0.
                    ActCZLCDatils.start(context, preferences.getString("name", ""), preferences.getLong(UrlPath.userid, 0), preferences.getInt("classid", 0), UrlPath.czlc);
                    break;
                case "成绩":
                    Intent intent = new Intent();
                    intent.setClass(context, ActCj.class);
                    intent.putExtra("name", preferences.getString("name", "") + "的成绩");
                    intent.putExtra("typeid", UrlPath.cj);
                    intent.putExtra("ids", preferences.getLong(UrlPath.userid, 0));
                    startActivity(intent);
                    break;
            }
            // Finishing after the launch takes this router out of the back stack, so Back from the
            // opened screen skips it.
            finish();
            return;
        }
        pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                TXLPre preLeft = new TXLPre();
                preLeft.actionEntity.methodName = "getDate";
                preLeft.actionEntity.paramMap.put(UrlPath.userid, SharePre.getLong("userid", 0));
                PresenterManager.getInstance();
                PresenterManager.onAction(
                        preLeft, new IActionChange() {
                            @Override
                            public void onAction(StautsCode code, Object data) {
                                // The code passed to refreshFinish is 1 when rows arrived, 3 when
                                // the list was empty and 2 on failure. ActCZLCDatils uses the same
                                // mapping.
                                if (code == StautsCode.SUCCEED) {
                                    final List list = (List) data;
                                    if (list.size() <= 0) {
                                        pullToRefreshLayout
                                                .refreshFinish(3);
                                    } else {
                                        pullToRefreshLayout
                                                .refreshFinish(1);
                                        // The adapter is updated only when rows arrived, so an
                                        // empty result keeps the previous rows on screen while
                                        // isHaveData(false) is still reported.
                                        adapter.setMapList(list);
                                    }
                                    isHaveData(list.size() == 0 ? false : true);
                                } else {
                                    isHaveData(false);
                                    pullToRefreshLayout
                                            .refreshFinish(2);
                                    // On failure the data object's toString becomes the toast
                                    // text.
                                    ToaShow.popupToast(
                                            context,
                                            data.toString());
                                }
                            }
                        });
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Load-more ends at once with code 0, so this list never pages.
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        listView = (PullableListView) findViewById(R.id.pullListView);
        findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        findViewById(R.id.pullLoad).setVisibility(View.VISIBLE);
        // The adapter is created after the listener is registered. That is fine because the first
        // refresh fires from onResume, after onCreate has finished.
        adapter = new KQAdapter(context, getIntent().getStringExtra("title"));
        listView.setAdapter(adapter);
    }

}
