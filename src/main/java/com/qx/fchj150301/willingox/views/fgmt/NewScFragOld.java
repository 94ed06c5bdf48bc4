/*
 * Shows a mall home screen: a pull-to-refresh list whose header is a banner pager that turns pages
 * on its own, and whose rows each hold a title over a grid of buttons. onCreate stores the host
 * activity, then onViewCreated builds the header pager and row adapter and calls getData.
 * getData's success callback fills the banner adapter, restarts the page-turn timer and replaces
 * the list rows after sorting them by index. The handler's message 1 turns one page and schedules
 * the next only while the fragment is not hidden; onHiddenChanged and onDestroyView clear pending
 * messages.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ScEntity;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.StatusBarCompat;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.custorviews.CirclePageIndicator;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;
import com.qx.fchj150301.willingox.ui.pullableview.PullableListView;
import com.qx.fchj150301.willingox.utils.FHandler;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe 商城
 */
public class NewScFragOld extends FBaseFgmt {

    public PullToRefreshLayout pullLayout;
    public PullableListView listView;

    public GeneralAdapter<ScEntity.ListBean> adapter;
    /**
     * Host activity cast in onCreate, so the cast fails if the host is not a MainAct; used for
     * toasts, web pages, the status bar and row inflation.
     */
    private MainAct context;

    /**
     * Header container around the banner; hidden when the response has no banner content.
     */
    private View rl_pager;
    private FaceViewPager pager;
    private PicterPagerAdapter pagerAdapter;
    /**
     * Set by onHiddenChanged; stops the page-turn loop from rescheduling itself while hidden.
     */
    private boolean isHidden = false;
    /**
     * Delay passed to every scheduled page turn.
     */
    private long timeJie = 5000;

    /**
     * 轮播图自动翻页
     */
    FHandler handler = new FHandler(new FHandler.OnHandlerResponse() {
        @Override
        public void onResponse(Message msg) {
            // Only message 1 is used; it is both the page turn and the trigger for the next one.
            if (msg.what == 1) {
                if (pagerAdapter != null) {
                    int size = pagerAdapter.getCount();
                    if (size == 0)
                        return;
                    int currin = pager.getCurrentItem();
                    // Advances one page and wraps to the first; with 3 pages the order is 0→1,
                    // 1→2, 2→0.
                    if (currin < (size - 1)) {
                        pager.setCurrentItem(currin + 1);
                    } else {
                        pager.setCurrentItem(0);
                    }
                    // Rescheduling here keeps the loop going; skipping it while hidden ends the
                    // loop until onHiddenChanged restarts it.
                    if(!isHidden)
                        handler.sendEmptyMessageDelayed(1, timeJie);
                }
            }
        }
    });

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        // Showing the fragment starts a new page-turn loop; hiding it drops every pending message,
        // including the loop.
        if(!hidden){
            handler.sendEmptyMessageDelayed(1, timeJie);
        }else {
            handler.removeCallbacksAndMessages(null);
        }
        // Picks a status bar color for the visible and hidden states.
        if(!hidden)
        StatusBarCompat.setStatusBarColor(context,getResources().getColor(R.color.ztlblack));
        else StatusBarCompat.setStatusBarColor(context,getResources().getColor(R.color.colorhead));
    }

    @Override
    public void onDestroyView() {
        // Cancels queued page turns so none reaches the pager after its view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (MainAct) getActivity();
    }

    private void getData() {
        // Requests the mall home data for the stored user id, or 0 when none is stored.
        new NetUtils().setUrl(UrlPath.getMallHomeUriPath)
                .setAclass(ScEntity.class)
                .put("userid", SharePre.getLong("userid", 0))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object entity) {
                        // Ends the refresh animation: 1 after success, 2 in the failure callback.
                        if (pullLayout != null) {
                            pullLayout.refreshFinish(1);
                        }
                        ScEntity scEntity = (ScEntity) entity;
                        List<ScEntity.ContentBean> contentBeanList = scEntity.getContent();
                        // An empty banner list hides the whole header container instead of showing
                        // an empty pager.
                        if (contentBeanList.size() == 0) {
                            if (rl_pager != null){
                                rl_pager.setVisibility(View.GONE);
                            }
                        } else {
                            if (rl_pager != null) {
                                rl_pager.setVisibility(View.VISIBLE);
                                pagerAdapter.setBeanList(contentBeanList);
                                // Keeps every banner page alive. No page is torn down by scrolling;
                                // pages are replaced only when new data arrives.
                                pager.setOffscreenPageLimit(pagerAdapter.getCount());
                                // Clearing before sending keeps a single page-turn loop running
                                // however many refreshes succeed.
                                handler.removeCallbacksAndMessages(null);
                                handler.sendEmptyMessageDelayed(1, timeJie);
                            }
                        }

                        List<ScEntity.ListBean> listBeanls = scEntity.getList();
                        // Orders rows by getIndex with repeated passes: pass j appends every row
                        // whose index equals j, keeping response order among equal indexes.
                        // Indexes [2,0,1] give pass 0 → second row, pass 1 → third, pass 2 →
                        // first. The loop stops once every row has been collected.
                        List<ScEntity.ListBean> listBeanist = new ArrayList<>();
                        int j = 0;
                        while (listBeanist.size() != listBeanls.size()) {
                            for (int i = 0; i < listBeanls.size(); i++) {
                                if (listBeanls.get(i).getIndex() == j)
                                    listBeanist.add(listBeanls.get(i));
                            }
                            j++;
                        }
                        // Replaces the whole row list rather than appending, since each request
                        // returns the full page.
                        if (adapter != null) {
                            adapter.replaceAll(listBeanist);
                        }
                    }

                    @Override
                    public void failed(Object entity) {
                        // Ends the refresh with the failure state and shows the error object's
                        // text as a toast.
                        pullLayout.refreshFinish(2);
                        ToaShow.popupToast(context, entity + "");
                    }
                })
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sc_old, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullLayout = (PullToRefreshLayout) view.findViewById(R.id.pullLayout);
        // Makes the pull-to-refresh header view visible.
        view.findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        setListView(view);
        // Pulling down reloads everything; load more finishes at once with state 0 because all
        // data arrives in one request.
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getData();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        // First load when the view is created.
        getData();
    }


    private void setListView(View view) {
        listView = (PullableListView) view.findViewById(R.id.pullListView);
        listView.setCancelPullUp(false);

        // The header is inflated and its pager set up before it is added to the list.
        View headView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.viewpager_gg, null);
        initViewPager(headView);
        listView.addHeaderView(headView);

        // Each row shows its title, or hides it when the name is empty, then fills its inner grid.
        adapter = new GeneralAdapter<ScEntity.ListBean>(context, R.layout.item_title_gridview) {
            @Override
            public void convert(AdapterHelper helper, ScEntity.ListBean item) {
                helper.setBackgroundColor(R.id.tv_item_title, Color.WHITE);
                helper.setText(R.id.tv_item_title, item.getName());
                helper.setTextColor(R.id.tv_item_title, Color.BLACK);
                helper.setGone(R.id.tv_item_title, TextUtils.isEmpty(item.getName()));
                //排序，内部GridView
                List<ScEntity.ListBean.ButtonsBean> buttonsBeanList = item.getButtons();
                List<ScEntity.ListBean.ButtonsBean> buttonsBeanist = new ArrayList<>();
                int htgvRank = 0;
                while (buttonsBeanist.size() != buttonsBeanList.size()) {
                    for (int i = 0; i < buttonsBeanList.size(); i++) {
                        ScEntity.ListBean.ButtonsBean buttonsBean = buttonsBeanList.get(i);
                        if (buttonsBean.getIndex() == htgvRank) {
                            buttonsBeanist.add(buttonsBean);
                        }
                    }
                    htgvRank++;
                }
                // Column count comes from the row data.
                helper.setNumColumns(R.id.customeGridView, item.getColcount());
                // A fresh grid adapter per row binding, reading only that row's sorted buttons.
                helper.setAdapter(R.id.customeGridView, new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return buttonsBeanist.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return buttonsBeanist.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = null;
                        // Reuses a recycled cell when the grid offers one, otherwise inflates a
                        // new one.
                        if (convertView != null) {
                            view = convertView;
                        } else {
                            view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.index_grid, null);
                        }
                        ImageView itemImg = (ImageView) view.findViewById(R.id.grid_imageview);
                        TextView itemText = (TextView) view.findViewById(R.id.grid_textview);
                        final ScEntity.ListBean.ButtonsBean buttonsBean = buttonsBeanist.get(position);
                        ImageLoader.getInstance().displayImage(buttonsBean.getButtonImg(), itemImg);
                        itemText.setText(buttonsBean.getButtonName());
                        // An empty image URL makes the image INVISIBLE rather than GONE, so it
                        // still takes up its space.
                        if (TextUtils.isEmpty(buttonsBean.getButtonImg())) {
                            itemImg.setVisibility(View.INVISIBLE);
                        } else
                            itemImg.setVisibility(View.VISIBLE);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clicks open a web page only when the button has a URL; the
                                // button name becomes the page title.
                                if (!TextUtils.isEmpty(buttonsBean.getButtonUrl()))
                                    WebAct.start(context, buttonsBean.getButtonName(), buttonsBean.getButtonUrl());
                            }
                        });
                        return view;
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void initViewPager(View headView) {
        rl_pager =  headView.findViewById(R.id.rl_pager);
        pager = (FaceViewPager) headView.findViewById(R.id.viewpager);
        pagerAdapter = new PicterPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Binds the dot indicator to the pager.
        CirclePageIndicator defaultIndicator = (CirclePageIndicator) headView.findViewById(R.id.indicator_more);
        defaultIndicator.setViewPager(pager);
    }

    private class PicterPagerAdapter extends PagerAdapter {

        /**
         * Adapter-owned copy of the banner list; setBeanList copies entries in, so later edits to
         * the caller's list do not change it.
         */
        private List<ScEntity.ContentBean> beanList = new ArrayList<>();

        public void setBeanList(List<ScEntity.ContentBean> beanList) {
            this.beanList.clear();
            this.beanList.addAll(beanList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds a new ImageView per page, adds it to the container and returns the view itself as
         * the page key, which isViewFromObject matches by identity.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final ScEntity.ContentBean bean = beanList.get(position);
            ImageView imageView = new ImageView(container.getContext().getApplicationContext());
            ImageLoader.getInstance().displayImage(bean.getImgUrl(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the banner link under a fixed title, only when a URL is present.
                    if (!TextUtils.isEmpty(bean.getUrl()))
                        WebAct.start(context, "详情", bean.getUrl());
                }
            });
            // Stretches the image to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as gone on notifyDataSetChanged, so the pager rebuilds all pages
            // and new banner data appears.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as this page's key.
            container.removeView((View) object);
        }
    }

}
