/*
 * Shows a fragment with a paged list of news-style items below a header that holds an endlessly
 * swipeable image carousel, a grid of activity kinds and an empty-state view. On view creation it
 * builds the list and the header, then sends two requests. The first request returns kinds and
 * carousel entries: it fills the grid's shared list and then builds the carousel. The second
 * request returns a page of list items, which either replaces or extends the list depending on
 * sPage. Pull-to-refresh resets sPage to 1, and a non-empty page advances it. Clicks on the
 * carousel, the grid or a row open a detail or web screen.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ActivityResp;
import com.qx.fchj150301.willingox.entity.FirstEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.DataTimer;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.CustomViewPager;
import com.qx.fchj150301.willingox.ui.CustomeGridView;
import com.qx.fchj150301.willingox.ui.ListViewPlus;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.HuodongDetailActivity;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.ArrayList;
import java.util.List;

public class HDFrag extends FBaseFgmt {

    /**
     * Row adapter for the list; getData2's callbacks replace or extend its items and read its
     * count to toggle noData.
     */
    private GeneralAdapter<FirstEntity.ListBean> firstAdapter;
    private ListViewPlus mListView;
    private CustomViewPager mViewPager;
    private static final String TAG = "HDFrag";
    private Context context;
    private CustomeGridView mGvFucation;
    private PagerAdapter pagerAdapter;
    private RelativeLayout mViewPagerContainer;
    /**
     * Never read or written in the shown code.
     */
    private List<ImageView> imageViewList;
    private List<String> picUrls;
    private List<ActivityResp.ActlistBean> actlist;
    private GvAdatper gvAdatper;
    /**
     * Shared by GvAdatper, the grid click listener and getData. The reference is swapped wholesale
     * on success, and the adapter reads the field on every call, so it sees the new list after
     * notifyDataSetChanged.
     */
    private List<ActivityResp.KindlistBean> mGvData = new ArrayList<ActivityResp.KindlistBean>();
    /**
     * Page number sent with each list request. 1 means the first page, so a response for page 1
     * replaces the list and any other page appends to it. It only advances after a non-empty page,
     * so a failed or empty load-more asks for the same page again.
     */
    private int sPage = 1;
    private View noData;
    /**
     * Passed unchanged to every getData2 call as the "type" parameter.
     */
    private int requestType=11;//列表数据的请求类型

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosting activity, kept for the adapters, toasts and screen launches made from
        // asynchronous callbacks.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_huodong, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListViewPlus) view.findViewById(R.id.listView);
        // Must run before either request, because it inflates the header and creates gvAdatper,
        // mViewPager and noData, which the response callbacks use.
        initListView();
        getData();
        getData2(requestType);
    }

    /**
     * Builds the carousel from the entries returned by getData. The url list is derived from
     * actlist in the same order, so a page index maps to the same entry for both the image and the
     * click target.
     */
    private void initViewPager(final List<ActivityResp.ActlistBean> actlist) {
        //设置轮播图数据并加载图片
        this.actlist = actlist;
        picUrls = new ArrayList<String>();
        for (int i = 0; i < actlist.size(); i++) {
            picUrls.add(actlist.get(i).getImageurl());
        }
        pagerAdapter=new PagerAdapter() {
            @Override
            public int getCount() {
                // Reports many times the real page count so that swiping seems endless, e.g. 3
                // images give 30000 pages. With no images the count is 0 and no page is created.
                return picUrls.size() * 10000;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setClickable(true);
                imageView.setFocusableInTouchMode(true);
                imageView.setFocusable(true);
                // Maps the virtual page to a real image by modulo, e.g. page 15001 with 3 urls
                // shows index 1.
                ImageLoader.getInstance().displayImage(picUrls.get(position % picUrls.size()), imageView, setOptions());
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        mViewPager.setAdapter(pagerAdapter);
        // Starts in the middle of the virtual range so the user can swipe both ways, e.g. 3 images
        // start at page 15000, which is index 0.
        mViewPager.setCurrentItem(picUrls.size() * 5000);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While a page is moving, the pager is raised above its siblings in the header.
                mViewPager.bringToFront();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        //轮播图区域滑动监听
        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch anywhere in the container is forwarded to the pager and consumed, so
                // a swipe beside the pager still moves it.
                mViewPager.onTouchEvent(event);
                return true;
            }
        });


        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = mViewPager.getCurrentItem();
                // Uses the same modulo mapping as instantiateItem, so a click opens the entry
                // whose image is on screen.
                ActivityResp.ActlistBean actlistBean = actlist.get(currentItem % actlist.size());
                WebAct.start(context, "活动详情", actlistBean.getUrl(),actlistBean);
            }
        });
    }

    /**
     * Images are cached in memory and on disk, and EXIF orientation is applied. RGB_565 uses 2
     * bytes per pixel instead of 4, at the cost of alpha. Each image is drawn by the rounded
     * fade-in displayer defined at the end of this class.
     */
    private DisplayImageOptions setOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)    // 设置图片在加载前重置、复位
                .displayer(new RoundedFadeInBitmapDisplayer()).build();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void initListView() {
        mListView.setRefreshEnable(true);
        mListView.setLoadEnable(true);
        mListView.setListViewPlusListener(new ListViewPlus.ListViewPlusListener() {
            @Override
            public void onRefresh() {
                // A refresh must restart at page 1 so that the success handler replaces the list
                // instead of appending the first page again.
                sPage = 1;
                getData2(requestType);
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses the current sPage, which already points past the last non-empty
                // page received.
                getData2(requestType);
            }
        });

        // Must come before ininGridView, which attaches its adapter to the grid view that this
        // step looks up in the header.
        addHeaderView();
        ininGridView();
        firstAdapter = new GeneralAdapter<FirstEntity.ListBean>(context, R.layout.item_first_index) {

            @Override
            public void convert(AdapterHelper holder, FirstEntity.ListBean item) {
                holder.setText(R.id.tv_title, item.getTitle());
                if(TextUtils.isEmpty(item.getSrcName())){
                    if (item.getReadCount() != 0){
                        holder.setText(R.id.tv_style, HDFrag.this.getString(R.string.app_name)+"\t"+"|"+"\t"+"阅读量:"+item.getReadCount()+"\t"+"|"+"\t"+ DataTimer.getMistiming(item.getCtime(), "yyyy-MM-dd HH:mm"));

                    }else {
                        holder.setText(R.id.tv_style, HDFrag.this.getString(R.string.app_name)+"\t"+"|"+"\t"+ DataTimer.getMistiming(item.getCtime(), "yyyy-MM-dd HH:mm"));
                    }
                }else {
                    if (item.getReadCount() != 0){
                        holder.setText(R.id.tv_style, item.getSrcName()+"\t"+"|"+"\t"+"阅读量:"+item.getReadCount()+"\t"+"|"+"\t"+ DataTimer.getMistiming(item.getCtime(), "yyyy-MM-dd HH:mm"));

                    }else {
                        holder.setText(R.id.tv_style, item.getSrcName()+"\t"+"|"+"\t"+ DataTimer.getMistiming(item.getCtime(), "yyyy-MM-dd HH:mm"));
                    }
                }

                // An item without a photo falls back to a bundled drawable.
                if(TextUtils.isEmpty(item.getPhoto())){
                    holder.setImageResource(R.id.iv_head,R.drawable.ruziniu);
                }else{
                    holder.setImageRoundUrl(R.id.iv_head, item.getPhoto());
                }

                List<FirstEntity.ListBean.FilelistBean> filelist = item.getFilelist();
                // The text body is visible only when it is non-empty and the item has at most one
                // image; with two or more images the picture row takes its place. filelist is
                // dereferenced here without a null check.
                if((!TextUtils.isEmpty(item.getContent())) && filelist.size() <= 1){
                    holder.setVisible(R.id.tv_content);
                }else{
                    holder.setGone(R.id.tv_content);
                }
                holder.setText(R.id.tv_content,item.getContent());
                // Picks a layout by image count. 0 hides both image areas. 1 uses the single large
                // view iv0. 2 fills iv1 and iv2 and hides iv3. 3 or more also fills iv3, and any
                // further images are not shown.
                if (filelist.size() <= 0) {
                    //没有图片展示
                    holder.setGone(R.id.iv0);
                    holder.setGone(R.id.ll_picter);
                } else if (filelist.size() == 1) {
                    holder.setVisible(R.id.iv0);
                    holder.setImageUrl(R.id.iv0, filelist.get(0).getNewFileName());
                    holder.setGone(R.id.ll_picter);
                } else {
                    holder.setVisible(R.id.ll_picter);
                    holder.setGone(R.id.iv0);
                    holder.setVisible(R.id.iv1);
                    holder.setImageUrl(R.id.iv1, filelist.get(0).getNewFileName());
                    holder.setVisible(R.id.iv2);
                    holder.setImageUrl(R.id.iv2, filelist.get(1).getNewFileName());
                    if (filelist.size() > 2) {
                        holder.setVisible(R.id.iv3);
                        holder.setImageUrl(R.id.iv3, filelist.get(2).getNewFileName());
                    } else {
                        holder.setGone(R.id.iv3);
                    }
                }
            }
        };
        mListView.setAdapter(firstAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions passed here include the header row, whose item is not a ListBean, so
                // header clicks are filtered out by this type check.
                if (parent.getAdapter().getItem(position)instanceof FirstEntity.ListBean) {
                    FirstEntity.ListBean item = (FirstEntity.ListBean) parent.getAdapter().getItem(position);
                    WebAct.start(context, "活动展示", item.getUrl(), 0, Long.valueOf(item.getNewsid()), item.getTitle());
                }
            }
        });

    }

    private void addHeaderView() {
        // Inflated without a parent and added as a list header, so the carousel, grid and noData
        // scroll together with the rows.
        View header=LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.huodong_header,null);
        mGvFucation = (CustomeGridView) header.findViewById(R.id.gv_fucation);
        mViewPager = (CustomViewPager) header.findViewById(R.id.viewPager);
        mViewPagerContainer = (RelativeLayout) header.findViewById(R.id.viewPagerContainer);
        noData = header.findViewById(R.id.no_data);
        mListView.addHeaderView(header);
    }


    /*活动数据，*/
    private void getData() {
        NetWorkPre netWorkPre = new NetWorkPre();
        // POST request parsed into ActivityResp. The user id comes from the "info" preferences and
        // defaults to 0 when it is absent.
        netWorkPre.actionEntity.paramsCode = ParamsCode.POST;
        netWorkPre.actionEntity.urlPath = UrlPath.getActivityKind;
        netWorkPre.actionEntity.aClass = ActivityResp.class;
        netWorkPre.actionEntity.paramMap.put(UrlPath.userid, context.getSharedPreferences("info",Context.MODE_PRIVATE).getLong(UrlPath.userid, 0));
        netWorkPre.actionEntity.show();

        PresenterManager.getInstance().onAction(netWorkPre, new IActionChange() {
            @Override
            public void onAction(StautsCode stautsCode, final Object object) {
                // Only SUCCEED is handled. On any other status the grid stays empty and the
                // carousel is never built.
                switch (stautsCode) {
                    case SUCCEED: {
                        ActivityResp activityResp = (ActivityResp) object;
                        mGvData = activityResp.getKindlist();
                        //刷新数据
                        gvAdatper.notifyDataSetChanged();
                        // Every successful response rebuilds the carousel with a new adapter and a
                        // new url list.
                        initViewPager(activityResp.getActlist());
                        break;
                    }
                }

            }
        });
    }



    /**
     * Sends a list request for the current sPage and the given type, then settles the refresh or
     * load-more state of the list view.
     */
    private void getData2(int type){
        NetUtils netUtils=new NetUtils();
        netUtils.setUrl(UrlPath.homeNewsUriPath).setAclass(FirstEntity.class)
                .put("userid", SharePre.getLong("userid", 0)).put("sPage",sPage).put("type",type)
                .show().getData(new NetworkResult() {
            @Override
            public void sucess(Object object) {
                FirstEntity fristEntity = ((FirstEntity) object);
                // Stops whichever indicator matches the request: page 1 ends the refresh and
                // replaces the rows, later pages end load-more and append.
                if (sPage == 1) {
                    mListView.refreshSucess();
                    firstAdapter.replaceAll(fristEntity.getList());
                } else {
                    mListView.stopLoadMore();
                    firstAdapter.addAll(fristEntity.getList());
                }

                // Checked after the update, so noData reflects the rows now held, not only the
                // last page.
                if (firstAdapter.getCount() == 0) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                }


                // Advances the page only when rows arrived, e.g. sPage 1 with 10 rows becomes 2,
                // while an empty page leaves it at 1.
                if (fristEntity != null&&fristEntity.getList()!=null&&fristEntity.getList().size()>0) {
                    sPage++;
                }
            }

            @Override
            public void failed(Object object) {
                // Shows the failure object as text in a toast. sPage is left unchanged, so the
                // next refresh or load-more repeats the same page.
                ToaShow.popupToast(context, String.valueOf(object));
                if (sPage == 1) {
                    mListView.refreshFail();
                } else {
                    mListView.stopLoadMore();

                }
                // Existing rows stay on failure, so noData appears only when the adapter was
                // already empty.
                if (firstAdapter.getCount() == 0) {
                    noData.setVisibility(View.VISIBLE);

                } else {
                    noData.setVisibility(View.GONE);

                }
            }
        });
    }

    private void ininGridView() {
        gvAdatper = new GvAdatper();
        mGvFucation.setAdapter(gvAdatper);
        SharePre.getLong("userid", 2L);
        SharePre.getString("name", "");
        mGvFucation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index mGvData directly, since the grid has no header rows.
                ActivityResp.KindlistBean mGvDatum = mGvData.get(position);
                int kindId = mGvDatum.getId();
                String kind_name = mGvDatum.getKind_name();
                // Opens the kind's detail screen with its id and a title made of the kind name
                // followed by "活动".
                HuodongDetailActivity.startActivity(getActivity(),kindId,kind_name+"活动");

            }
        });
    }

    /**
     * Grid adapter with no data of its own; each call reads the fragment's current mGvData, so
     * swapping that list and notifying is enough to refresh the grid.
     */
    public class GvAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return mGvData.size();
        }

        @Override
        public Object getItem(int position) {
            return mGvData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a cell and its holder only when no recycled view is offered, then always
            // rebinds the icon and name for the current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.index_grid_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            ImageLoader.getInstance().displayImage(mGvData.get(position).getKind_icon(), viewHolder.image, ImageSetting.setRoundImage());
            viewHolder.text.setText(mGvData.get(position).getKind_name());
            return convertView;
        }

        /**
         * Caches the two child views of a grid cell so rebinding a recycled cell avoids repeated
         * findViewById calls.
         */
        private class ViewHolder {
            TextView text;
            ImageView image;

            public ViewHolder(View convertView) {
                image = (ImageView) convertView.findViewById(R.id.grid_imageview);
                text = (TextView) convertView.findViewById(R.id.grid_textview);
            }
        }
    }

    /**
     * Draws each loaded bitmap with rounded corners, then fades it in. It accepts only
     * ImageViewAware targets and throws for any other kind.
     */
    private class RoundedFadeInBitmapDisplayer implements BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            if (!(imageAware instanceof ImageViewAware)) {
                throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
            }
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the corner radius is 5dp converted with
            // the system display metrics, e.g. 15px at density 3. The margin is 0.
            imageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, (int) TypedValue.applyDimension(1, 5, Resources.getSystem().getDisplayMetrics()), 0));
            // Fades the wrapped view in over 400 milliseconds after the drawable is set.
            FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), 400);
        }
    }
}
