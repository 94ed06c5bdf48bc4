/*
 * Shows an auto-scrolling image banner above a grid of app entries, and fills both from POST
 * requests made through NetUtils. onViewCreated sets up the banner first, whose fetch fills the
 * static zyList, and then the grid, whose fetch fills list. The FHandler steps the pager by
 * posting message 1 again and again. Fetch results, hiding and onDestroy clear pending messages
 * before any new step is scheduled. Tapping a banner image or a grid cell opens WebAct with that
 * item's URL, and a grid tap also sends a log request whose result is ignored.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.FirstEntity;
import com.qx.fchj150301.willingox.entity.ZYEntity;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.custorviews.CirclePageIndicator;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;
import com.qx.fchj150301.willingox.utils.FHandler;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.ArrayList;
import java.util.List;

public class ZYFrag extends FBaseFgmt {
    /**
     * Set by a cast of getActivity() in onCreate, so the host must be MainAct or the cast throws
     * ClassCastException; it also supplies screesnWidth and is the start context for WebAct.
     */
    private MainAct context;
    private GridView gv_zy;
    private ZyAdapter adapter;
    /**
     * Backing data for ZyAdapter; getZyData clears and refills it in place, so the adapter always
     * reads the same list object.
     */
    private List<ZYEntity.ListBean> list = new ArrayList<ZYEntity.ListBean>();
    //ViewPager
    private View rl_pager;
    private FaceViewPager pager;
    private PicterPagerAdapter pagerAdapter;
    /**
     * Static, so every ZYFrag instance shares it and it outlives any one instance;
     * PicterPagerAdapter takes its page count and items from it.
     */
    public static List<FirstEntity.ListBean> zyList = new ArrayList<FirstEntity.ListBean>();
    /**
     * Holds the last value passed to onHiddenChanged; the handler checks it before scheduling the
     * next step.
     */
    private boolean isHidden;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (MainAct) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_zy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner is wired before the grid; both lookups need the view inflated in
        // onCreateView.
        initViewPager(view);
        getData(view);
    }
//ViewPager
public void initViewPager(View view) {
    // The adapter and indicator are attached before any banner data arrives, so the pager first
    // shows whatever zyList already holds, which may be entries kept from an earlier instance.
    rl_pager=view.findViewById(R.id.rl_pager);
    pager = (FaceViewPager) view.findViewById(R.id.viewpager);
    pagerAdapter=new PicterPagerAdapter();
    pager.setAdapter(pagerAdapter);
    CirclePageIndicator viewPageIndicator=(CirclePageIndicator) view.findViewById(R.id.indicator_more);
    viewPageIndicator.setViewPager(pager);
    getViewPagerData();
}
    /**
     * Sends the user id from SharePre (0 when none is stored) plus the fixed sPage and type
     * values, and parses the reply as FirstEntity.
     */
    private void getViewPagerData() {
        new NetUtils()
                .setUrl(UrlPath.getHomeNewsAdvUriPath)
                .setRequestCode(RequestCode.POST)
                .setAclass(FirstEntity.class)
                .put("userid",SharePre.getLong("userid",0))
                .put("sPage",1)
                .put("type",6)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object object) {
                        // Pending steps are removed before a new one may be scheduled, so a
                        // refetch does not leave an older timer chain running beside the new one.
                        handler.removeCallbacksAndMessages(null);
                        FirstEntity firstEntity = (FirstEntity) object;
                        zyList.clear();
                        if (firstEntity.getList() != null) {
                            zyList.addAll((firstEntity.getList()));
                        }
                        // Setting the adapter again makes the pager rebuild its pages from the
                        // refilled zyList; the offscreen limit equals the page count, so with 4
                        // entries the limit is 4 and every page stays created.
                        pager.setAdapter(pagerAdapter);
                        pager.setOffscreenPageLimit(pagerAdapter.getCount());
                        // With no entries the banner area is hidden and no step is scheduled;
                        // otherwise the first step comes timeJie ms later.
                        if(zyList.size()==0){
                            rl_pager.setVisibility(View.GONE);
                        }else {
                            handler.sendEmptyMessageDelayed(1,timeJie);
                            rl_pager.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void failed(Object object) {
                        // On failure zyList is left as it was, so a banner loaded earlier keeps
                        // showing and scrolling.
                        handler.removeCallbacksAndMessages(null);
                        if(zyList.size()==0){
                            rl_pager.setVisibility(View.GONE);
                        }else {
                            handler.sendEmptyMessageDelayed(1,timeJie);
                            rl_pager.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Makes one full-size ImageView per zyList entry when the pager asks for that position.
     */
    private class PicterPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return zyList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, because instantiateItem returns the
            // ImageView it adds.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final FirstEntity.ListBean bean = zyList.get(position);
            ImageView imageView = new ImageView(container.getContext().getApplicationContext());
            ImageLoader.getInstance().displayImage(bean.getImageurl(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bean is captured per page, so each image opens WebAct with its own entry's
                    // url.
                    WebAct.start(context, "详情", bean.getUrl());
                }
            });
            // FIT_XY stretches the image to fill the page whatever its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            return imageView;
        }
    }
    /**
     * Delay in milliseconds between automatic page steps.
     */
    private long timeJie = 5000;
    // Auto-advances the banner pager every timeJie ms while the fragment is visible
    FHandler handler = new FHandler(new FHandler.OnHandlerResponse() {
        @Override
        public void onResponse(Message msg) {
            if (msg.what == 1) {
                int count = pagerAdapter.getCount();
                // With no pages the chain ends without rescheduling; a later fetch result or
                // onHiddenChanged(false) starts it again.
                if (count == 0)
                    return;
                int currentItem = pager.getCurrentItem();

                // Moves to the next page and wraps after the last one, so with a count of 3 the
                // pages go 0, 1, 2, 0.
                if (currentItem < count - 1) {
                    pager.setCurrentItem(currentItem + 1);
                } else {
                    pager.setCurrentItem(0);
                }
                // While the fragment is hidden the chain stops here instead of posting another
                // step.
                if(!isHidden)
                handler.sendEmptyMessageDelayed(1, timeJie);
            }
        }
    });

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment schedules a step after timeJie ms and refetches the grid data;
        // hiding it cancels every pending step.
        isHidden=hidden;
        if(!hidden){
            handler.sendEmptyMessageDelayed(1, timeJie);
        }else {
            handler.removeCallbacksAndMessages(null);
        }
        if(!hidden){
            getZyData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending messages so no step reaches the pager after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
//ViewPager End
    @Override
    public void onResume() {
        super.onResume();
        // The grid is refetched on every resume; on first display this is a second request,
        // because getData already calls getZyData.
        getZyData();
    }
    /**
     * Attaches the grid adapter and the tap handler, then requests the first entries.
     */
    private void getData(View view) {
        gv_zy = (GridView) view.findViewById(R.id.gv_zy);
        adapter = new ZyAdapter();
        gv_zy.setAdapter(adapter);
        gv_zy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's getItem returns list.get(i), so this is the tapped entry.
                final ZYEntity.ListBean listBean = (ZYEntity.ListBean) adapterView.getAdapter().getItem(i);
                // Sends the user id and appid as a log entry without waiting for a reply; WebAct
                // opens straight away, and both callbacks do nothing.
                new NetUtils().setUrl(UrlPath.addCoopAppLogUriPath)
                        .put("userid", SharePre.getLong("userid", 0))
                        .put("appid", listBean.getAppid())
                        .getData(new NetworkResult() {
                            @Override
                            public void sucess(Object object) {

                            }

                            @Override
                            public void failed(Object object) {

                            }
                        });
                WebAct.start(context, listBean.getAppname(), listBean.getAppurl(), false);
            }
        });
        getZyData();
    }

    /**
     * Posts the user id to the app list endpoint. On success the reply replaces list and the grid
     * redraws; on failure the failure object is shown as a toast and list keeps its old entries.
     */
    private void getZyData() {
        new NetUtils()
                .setUrl(UrlPath.coopAppUriPath)
                .setAclass(ZYEntity.class)
                .setRequestCode(RequestCode.POST)
                .put("userid", SharePre.getLong("userid", 0))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object object) {
                        ZYEntity zyEntity = (ZYEntity) object;
                        list.clear();
                        if (zyEntity.getList() != null) {
                            list.addAll(zyEntity.getList());
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failed(Object object) {
                        ToaShow.popupToast(context, String.valueOf(object));
                    }
                }).show();
    }

    /**
     * Presents list in the grid and uses the position as the item id.
     */
    private class ZyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled cell already holds a ViewHolder in its tag, so only newly inflated cells
            // look up their child views.
            if (view == null) {
                view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.index_grid_item, null);
                view.setTag(new ViewHolder(view));
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            ZYEntity.ListBean listBean = list.get(i);
            holder.text.setText(listBean.getAppname());
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();

            // The icon is a square whose side is one eighth of MainAct's screesnWidth, cut to an
            // int, so a width of 1080 gives 135 by 135.
            params.height = (int) (context.screesnWidth / 8.0F);
            params.width = (int) (context.screesnWidth / 8.0F);
            holder.image.setLayoutParams(params);
            // The icon URL has surrounding whitespace trimmed before loading, and it is drawn with
            // the round-image options.
            ImageLoader.getInstance().displayImage(listBean.getAppicon().trim(), holder.image, ImageSetting.setRoundImage());

            return view;
        }

        private class ViewHolder {
            TextView text, red;
            ImageView image;

            public ViewHolder(View view) {
                image = (ImageView) view.findViewById(R.id.grid_imageview);
                text = (TextView) view.findViewById(R.id.grid_textview);
                red = (TextView) view.findViewById(R.id.gv_red);
            }
        }
    }
}
