/*
 * Shows a two-column staggered grid of video posts fetched page by page from the server, with
 * pull-to-refresh and load-more driven by IRecyclerView. onRefresh and onLoadMore both go through
 * requestData, which either replaces the static mDataSpace list (page 1) or appends to it, and the
 * adapter reads that same list directly. A tap checks the network and opens the player with the
 * item's position, and a long press asks to confirm, then deletes the post on the server before
 * removing its row. Scrolling reports hide or show to a static NQFrag callback so a floating
 * button can follow the scroll direction.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ShiPinEntity;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.custorviews.LoadMoreFooterView;
import com.qx.fchj150301.willingox.utils.NetworkUtils;
import com.qx.fchj150301.willingox.views.acts.ShiPinPlaySpaceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShiPinSpaceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShiPinSpaceFragment extends Fragment implements OnRefreshListener,OnLoadMoreListener{
    /**
     * Bundle keys for the factory arguments; a non-null param1 replaces the default list URL in
     * requestData.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The two values of state, the last floating-button visibility reported to nQFrag.
     */
    private static final int HIDE = 0;
    private static final int SHOW = 1;
    private static final String TAG = "ShiPinFragment";
    private String mParam1;
    private String mParam2;
    private IRecyclerView mIRecyclerView;
    private LoadMoreFooterView loadMoreFooterView;
    private ShiPinAdapter adapter;
    /**
     * Next page to ask for: reset to 1 by onRefresh and advanced after each non-empty page, so
     * load-more requests the page after the last one received.
     */
    private int pageIndex = 1;
    /**
     * Backing list for the grid, public and static so it outlives this instance. It is swapped for
     * a new list in onViewCreated and for the server's list on every first-page result, so a
     * reference kept elsewhere can point at an old list.
     */
    public static List<ShiPinEntity.ListBean> mDataSpace = new ArrayList<>();
    private int[] height = new int[20];
    /**
     * Width in pixels of one grid column, used to scale each item's height.
     */
    private int itemWidth;
    /**
     * Lets the scroll listener call hideFAB or showFAB once per change instead of on every scroll
     * event.
     */
    private int state = SHOW;
    /**
     * Static, set through setCallback and null-checked before each use.
     */
    private static NQFrag nQFrag;
    private ImageView mNoData;
    private int noDataVisibility;
    /**
     * Instance cached by newInstance and cleared again in onDestroy.
     */
    private static ShiPinSpaceFragment fragment;
    private String url;
    private BroadcastReceiver receiver;

    public ShiPinSpaceFragment() {}

    /**
     * Instances are cached in a static field, so only the first call's arguments are stored; later
     * calls return that same fragment until it is destroyed and ignore param1 and param2.
     */
    public static ShiPinSpaceFragment newInstance(String param1, String param2) {
        if (fragment == null) {
            fragment = new ShiPinSpaceFragment();
            Bundle args = new Bundle();
            args.putString(ARG_PARAM1, param1);
            args.putString(ARG_PARAM2, param2);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shi_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Half the display width matches the two spans below; a 1080 px wide screen gives 540 px
        // per column.
        itemWidth = wm.getDefaultDisplay().getWidth() / 2;
        for(int i = 0;i < 20;i++){
            height[i] = (int) (600 + Math.random()*300);
        }
        // A fresh list per view, so a recreated view starts empty until the first page arrives.
        mDataSpace = new ArrayList<>();
        mIRecyclerView = (IRecyclerView) view.findViewById(R.id.iRecyclerView);
        mNoData = (ImageView) view.findViewById(R.id.no_data);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, the layout manager does not move items between columns by itself;
        // the scroll listener below asks for the reassignment.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // 滚动状态变化时重新分配各列
        mIRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
            }
        });
        /**
         * 根据用户的滑动状态隐藏FAB小球
         */
        mIRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward scroll hides the button once; any other event, including dy of 0,
                // shows it once.
                if(dy > 0){//隐藏FAB
                    if(state == SHOW) {
                        state = HIDE;
                        if(nQFrag != null)
                            nQFrag.hideFAB();
                    }
                }else {//显示FAB
                    if(state == HIDE) {
                        state = SHOW;
                        if(nQFrag != null)
                            nQFrag.showFAB();
                    }
                }
            }
        });
        mIRecyclerView.setRefreshEnabled(true);
        mIRecyclerView.setLoadMoreEnabled(true);
        mIRecyclerView.setLayoutManager(layoutManager);
        // The adapter is created and stored here, so requestData and the delete callback, which
        // both use it, depend on this setup having run.
        mIRecyclerView.setIAdapter(adapter = new ShiPinAdapter());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int postion) {
                // Connected over Wi-Fi plays at once, connected otherwise asks first, and offline
                // only shows a toast. The position passed on is an index into mDataSpace.
                if (NetworkUtils.isConnected(getActivity())) {
                    if (NetworkUtils.isWifi(getActivity())) {
                        ShiPinPlaySpaceActivity.startActivity(getActivity(), postion);
                    }else {
                        new AlertDialog(getActivity()).builder()
                                .setTitle("温馨提示")
                                .setMsg("当前网络非Wifi环境，是否继续？")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ShiPinPlaySpaceActivity.startActivity(getActivity(), postion);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                }else {
                    ToaShow.popupToast(getActivity(),"当前设备没有网络，无法播放");
                }
            }

            @Override
            public void onLongClick(View itemView, final int postion) {

                // A missing user id is sent as "0". The log id is read when the dialog opens, from
                // the item at the position it holds when pressed.
                final String userid = SharePre.getLong("userid",0L)+"";
                final String logid = mDataSpace.get(postion).getLogid()+"";
                new AlertDialog(getActivity()).builder()
                        .setTitle("温馨提示")
                        .setMsg("您确定要删除这条视频吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletes the post on the server using the same type "6" that the
                                // list request sends.
                                new NetUtils().setUrl(UrlPath.delZoneLogUriPath)
                                        .setRequestCode(RequestCode.POST)
                                        .put("userid", userid)
                                        .put("logid",logid)
                                        .put("type","6")
                                        .getData(new NetworkResult() {
                                            @Override
                                            public void sucess(Object data) {
                                                // The row is removed only after the server confirms.
                                                // The broadcast then tells other screens that a
                                                // video was deleted. The row is found by its log id,
                                                // as the list may have been reloaded meanwhile.
                                                for (int i = 0; i < mDataSpace.size(); i++) {
                                                    if (logid.equals(mDataSpace.get(i).getLogid() + "")) { adapter.remove(i); break; }
                                                }
                                                // Other components must register for this exact
                                                // action string to learn about the deletion.
                                                getActivity().sendBroadcast(new Intent("BC_ACTION_VIDEO_REMOVED"));
                                            }
                                            @Override
                                            public void failed(Object data) {
                                                // On failure the list is left as it was and the
                                                // server's message is shown.
                                                ToaShow.popupToast(getActivity(),String.valueOf(data));
                                            }
                                        });
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });
        // Read after the adapter is set, and used by requestData and onLoadMore to show loading,
        // end or nothing.
        loadMoreFooterView = (LoadMoreFooterView) mIRecyclerView.getLoadMoreFooterView();

        mIRecyclerView.setOnRefreshListener(this);
        mIRecyclerView.setOnLoadMoreListener(this);
        // Called last, after both listeners are registered, so the first refresh has a listener to
        // report to.
        mIRecyclerView.setRefreshing(true);
    }

    /**
     * The parameter shadows the field: it decides between first page and append, while the field
     * is what gets advanced for the next load.
     */
    private void requestData(final int pageIndex) {
        // Sends the stored user id, or 0 when none is saved, with fixed type, toid and extype
        // values.
        new NetUtils().setUrl(mParam1 != null?mParam1:UrlPath.getZoneLogListUriPath)
                .setRequestCode(RequestCode.POST)
                .setAclass(ShiPinEntity.class)
                .put("userid",SharePre.getLong("userid",0L))
                .put("type","6")
                .put("sPage",pageIndex)
                .put("toid",0)
                .put("extype","0")
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object data) {
                        // Taken before the list changes, so it marks where appended rows begin.
                        int startSize = mDataSpace.size();
                        mIRecyclerView.setRefreshing(false);
                        ShiPinEntity shipinEntity = (ShiPinEntity) data;
                        // An empty or missing page marks the footer as finished. On the first page
                        // it also clears the shown data and shows the no-data image.
                        if(shipinEntity == null || shipinEntity.getList() == null || shipinEntity.getList().size() == 0){
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            if (pageIndex == 1) {
                                mDataSpace.clear();
                                adapter.notifyDataSetChanged();
                                mNoData.setVisibility(View.VISIBLE);
                                noDataVisibility = View.VISIBLE;
                            }
                            return;
                        }
                        // Advances for every non-empty page, even one whose code is not 0.
                        ShiPinSpaceFragment.this.pageIndex++;
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                        // Only code 0 changes the list; other codes leave the shown items in
                        // place.
                        if (shipinEntity.getCode() == 0) {
                            if(pageIndex == 1) {
                                mDataSpace.clear();
                                // The response list itself becomes the backing list, so later
                                // pages are appended into it.
                                mDataSpace = shipinEntity.getList();
                                if (mDataSpace ==null || mDataSpace.size() == 0){
                                    mNoData.setVisibility(View.VISIBLE);
                                    noDataVisibility = View.VISIBLE;
                                }else {
                                    mNoData.setVisibility(View.GONE);
                                    noDataVisibility = View.GONE;
                                }
                                adapter.notifyDataSetChanged();
                            }else {
                                mDataSpace.addAll(shipinEntity.getList());
                                // For example, 10 shown items plus a page of 10 inserts 10 rows
                                // starting at position 10.
                                adapter.notifyItemRangeInserted(startSize,shipinEntity.getList().size());
                            }
                        }
                    }

                    @Override
                    public void failed(Object failed) {
                        mIRecyclerView.setRefreshing(false);
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                        ToaShow.popupToast(getActivity(), String.valueOf(failed));
                    }
                });
    }

    /**
     * Reads and changes the static mDataSpace directly rather than holding its own copy.
     */
    private class ShiPinAdapter extends RecyclerView.Adapter<ShiPinHolder> {
        private OnItemClickListener listener;
        public void setOnItemClickListener(OnItemClickListener remLis){
            this.listener = remLis;
        }
        @Override
        public ShiPinHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_shipin, parent, false);
            // RelativeLayout params are set here so the cast in onBindViewHolder holds; their
            // height is replaced for each bound item.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            view.findViewById(R.id.imageView).setLayoutParams(layoutParams);
            return new ShiPinHolder(view);
        }

        @Override
        public void onBindViewHolder(final ShiPinHolder holder, final int position) {
            int iHeight = 0;
            int itemW = itemWidth;
            // The click handlers below look up this item's current position when they fire.
            final ShiPinEntity.ListBean bean = mDataSpace.get(position);
            if (bean != null) {
                List<ShiPinEntity.ListBean.FilelistBean> filelistBeen = bean.getFilelist();
                if (filelistBeen != null && filelistBeen.size() > 0) {
                    int iWidth = filelistBeen.get(0).getFileWdith();
                    // Scales the first file's aspect ratio to the column width, multiplying before
                    // dividing so integer division loses less. For example, itemWidth 540 with a
                    // 1280x720 file gives 540 * 720 / 1280 = 303. The height stays 0 when the item
                    // has no files or no width.
                    iHeight = iWidth > 0 ? itemW * filelistBeen.get(0).getFileHeight() / iWidth : 0;
                }
            }
            // Height 0 is applied when the item has no file or no file width.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
            layoutParams.height = iHeight;
            holder.mImageView.setLayoutParams(layoutParams);
            // Shows the first file's image through the rounded fade-in options;
            // resetViewBeforeLoading clears a recycled view first, so an item without files shows
            // no old picture.
            List<ShiPinEntity.ListBean.FilelistBean> filelistBeen = mDataSpace.get(position).getFilelist();
            if (filelistBeen != null && filelistBeen.size() > 0) {
                ShiPinEntity.ListBean.FilelistBean filelistBean = filelistBeen.get(0);
                ImageLoader.getInstance().displayImage(filelistBean.getNewFileName(),holder.mImageView,setOptions());
            }
            // Every row shows the same stored photo as its icon, not a per-item image.
            String photo = SharePre.getString("photo","");
            ImageLoader.getInstance().displayImage(photo ,holder.mIcon, ImageSetting.setRoundImage());
            holder.mTitle.setText(bean.getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf returns -1 once the item is gone from the current list, for example
                    // after a reload, and then the click is ignored.
                    int pos = mDataSpace.indexOf(bean);
                    if(listener !=null && pos >= 0)listener.onItemClick(v,pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = mDataSpace.indexOf(bean);
                    if(listener !=null && pos >= 0)listener.onLongClick(v,pos);
                    // Returning true consumes the long press so the plain click listener does not
                    // fire as well.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSpace.size();
        }

        /**
         * The position must be a valid index in mDataSpace; the list and the notification change
         * together so the grid stays in step.
         */
        public void remove(int postion) {
            mDataSpace.remove(postion);
            notifyItemRemoved(postion);
        }
    }
    /**
     * Looks up the image, icon and title views once per holder so binding does not search the
     * layout again.
     */
    private class ShiPinHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView,mIcon;
        private TextView mTitle;
        public ShiPinHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mTitle = (TextView) itemView.findViewById(R.id.title);
        }
    }
    /**
     * Both callbacks receive the item's index in mDataSpace at the moment of the click, not the
     * adapter position it was bound at.
     */
    public interface OnItemClickListener{
        void onItemClick(View itemView, int postion);
        void onLongClick(View itemView, int postion);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only when it holds this instance, so destroying an older fragment does
        // not drop a newer cached one.
        if (fragment == this) fragment = null;
    }
    @Override
    public void onRefresh() {
        if(loadMoreFooterView != null)
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        // Reset before the request so its result takes the first-page branch and replaces the
        // list.
        pageIndex = 1;
        requestData(pageIndex);
        mIRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onLoadMore() {
        // Loads more only when the footer allows it and at least one item is shown, so an empty
        // list never asks for a second page.
        if (loadMoreFooterView.canLoadMore() && adapter.getItemCount() > 0) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            requestData(pageIndex);
        }
    }
    /**
     * Static, so the last callback set serves every instance until replaced.
     */
    public static void setCallback(NQFrag nQFragment) {
        nQFrag = nQFragment;
    }
    /**
     * Builds new options on each bind. RGB_565 stores 2 bytes per pixel instead of the 4 of
     * ARGB_8888, halving bitmap memory at the cost of alpha.
     */
    private DisplayImageOptions setOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedFadeInBitmapDisplayer())
                .build();
    }
    /**
     * Draws the loaded bitmap with rounded corners, then fades the view in; it accepts only
     * ImageView targets and throws for anything else.
     */
    private class RoundedFadeInBitmapDisplayer implements BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            if (!(imageAware instanceof ImageViewAware)) {
                throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
            }
            // The 3 dp radius is turned into pixels with the system display metrics, for example 9
            // px at density 3.0; the margin is 0.
            imageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3,
                            Resources.getSystem().getDisplayMetrics()),0));
            animate(imageAware.getWrappedView(), 400);
        }
        /**
         * Runs an alpha animation from 0 to 1 over the given duration, slowing toward the end; a
         * null view is skipped.
         */
        public void animate(View imageView, int durationMillis) {
            if (imageView != null) {
                AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
                fadeImage.setDuration(durationMillis);
                fadeImage.setInterpolator(new DecelerateInterpolator());
                imageView.startAnimation(fadeImage);
            }
        }
    }
}
