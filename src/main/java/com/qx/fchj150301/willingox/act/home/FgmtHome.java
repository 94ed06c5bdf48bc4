/*
 * Home tab screen: a pull-to-refresh ListView whose header view holds a CustomBanner, driven by
 * HomePresenters through the IFViewUpdate callbacks. Header pulls call refresh and footer pulls
 * call loadMore. The presenter answers with setViewHide to close the matching spinner (what 1
 * header, 2 footer) and with setViewDataChange to redraw the list (1) or the banner (2). The
 * banner update also restarts banner autoplay. The list adapter and the banner share the
 * presenter's own list objects, so the presenter mutates them in place. Banner autoplay stops when
 * the tab becomes hidden or the fragment pauses.
 */
package com.qx.fchj150301.willingox.act.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.act.ActWebView;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.act.IFViewUpdate;
import com.qx.fchj150301.willingox.adapter.HomeListAdp;
import com.qx.fchj150301.willingox.customview.CustomBanner;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.entity.BannerEntity;
import com.qx.fchj150301.willingox.entity.IndexEntity;
import com.qx.fchj150301.willingox.tools.Util;

public class FgmtHome extends BaseFgmt implements
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, IFViewUpdate {
    private PullToRefreshView mPullToRefreshView;
    private ListView listView;
    private View mView;
    private HomeListAdp hlAdp;

    public static boolean isExit = true;


    private HomePresenters hpresenters;
    public LinearLayout bannerLay;
    private CustomBanner custBanner;

    /**
     * Tracks visibility from setUserVisibleHint so onResume only refreshes when this tab is shown;
     * true by default.
     */
    public boolean isdisPlay = true;


    public AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // 第0项为banner头部，不对应列表数据
            if (position < 1) {
                return;
            }
            hpresenters.listItemClike(position - 1);
        }
    };


    public FgmtHome() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fgmt_index,
                null);
        mView = inflater.inflate(R.layout.fgmt_index_banner, null);
        initView(v);
        return v;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // custBanner is null until onCreateView runs, so a hint arriving earlier only reaches
        // super and leaves isdisPlay unchanged.
        if (custBanner != null) {
            isdisPlay = isVisibleToUser;
            // A refresh on becoming visible ends in setViewDataChange with what 2, which restarts
            // autoplay; hiding stops it right away.
            if (isVisibleToUser) {
                mPullToRefreshView.headerRefreshing();///刷新，当显示出来时。
            }else{
                custBanner.stopPlay();
            }
        }

    }

    @Override
    public void onResume() {
        if (isdisPlay) {
            mPullToRefreshView.headerRefreshing();///刷新，当显示出来时。
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the banner timer while paused; the shown code restarts it only through
        // setViewDataChange with what 2.
        if(custBanner!=null){
            custBanner.stopPlay();

        }
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View v) {
        hpresenters = new HomePresenters(this);
        custBanner = (CustomBanner) mView.findViewById(R.id.findex_banner);
        bannerLay = (LinearLayout) mView.findViewById(R.id.findex_linearLay);

        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        listView = (ListView) v.findViewById(R.id.findex_listview);
        // Added before setAdapter, the order older ListView versions require for header views.
        listView.addHeaderView(mView);
        listView.setOnItemClickListener(oicl);
        hlAdp = new HomeListAdp(getActivity());
        // Both views hold the presenter's lists, not copies; reassigning those lists in the
        // presenter would leave the views showing the old objects.
        hlAdp.indexList = hpresenters.indexList;
        listView.setAdapter(hlAdp);
        custBanner.bannerList = hpresenters.bannerList;
        // Starts the first load as soon as the view is built.
        mPullToRefreshView.headerRefreshing();///刷新，当显示出来时。
    }


    @Override
    public Context getContext() {
        // The presenter uses this context for its connectivity check.
        return getActivity();
    }

    @Override
    public void setToastShow(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setViewShow(Message msg) {
    }

    @Override
    public void setViewHide(Message msg) {
        // what follows the presenter's request code: 1 for refresh, 2 for load more.
        if (msg.what == 1) {
            mPullToRefreshView.onHeaderRefreshComplete();
        } else if (msg.what == 2) {
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void setViewDataChange(Message msg) {
        if (msg.what == 1) {
            hlAdp.notifyDataSetChanged();
        } else if (msg.what == 2) {
            if (custBanner != null) {
                if (custBanner.bAdp != null) {
                    // The presenter sends what 2 only on a refresh that returned a non-empty list.
                    custBanner.bAdp.notifyDataSetChanged();
                }
            }
            if (custBanner != null) {
                custBanner.startPlay();
            }

        }
    }

    @Override
    public void setViewContent(Message msg) {
    }

    @Override
    public void viewToBack(Message msg) {
    }

    @Override
    public void viewGoNext(Message msg) {
        IndexEntity ie;
        BannerEntity be;
        // what 1 carries an IndexEntity from a list click and what 2 a BannerEntity; either opens
        // ActWebView with opcode 1, kindcode "A", the id as a string, the title and the url, and
        // does nothing when jumpUrl is empty.
        if (msg.what == 1) {
            ie = (IndexEntity) msg.obj;
            if (!Util.isEmpty(ie.jumpUrl)) {
                Intent intent = new Intent(getActivity(), ActWebView.class);
                intent.putExtra("opcode", 1);
                intent.putExtra("kindcode", "A");
                intent.putExtra("id", String.valueOf(ie.id));
                intent.putExtra("title", ie.title);
                intent.putExtra("url", ie.jumpUrl);
                startActAnim(intent);
            }
        }else if(msg.what==2){
            be = (BannerEntity) msg.obj;
            if (!Util.isEmpty(be.jumpUrl)) {
                Intent intent = new Intent(getActivity(), ActWebView.class);
                intent.putExtra("opcode", 1);
                intent.putExtra("kindcode", "A");
                intent.putExtra("id", String.valueOf(be.id));
                intent.putExtra("title", be.title);
                intent.putExtra("url", be.jumpUrl);
                startActAnim(intent);
            }
        }


    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // hpresenters is set in initView, so pulls before the view exists are ignored.
        if (hpresenters != null) {
            hpresenters.loadMore();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (hpresenters != null) {
            hpresenters.refresh();
        }
    }

}
