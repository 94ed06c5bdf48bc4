/*
 * Shows a two-column staggered grid of video items loaded page by page from a server, with
 * pull-to-refresh and load-more. requestData posts to the URL passed as param1 (or a default path)
 * and either replaces or extends the static mData list, which the adapter reads directly.
 * onRefresh restarts at page 1, while onLoadMore requests the page number left by the last
 * successful load. A broadcast receiver, registered when the view is created and unregistered when
 * it is destroyed, updates follow flags or triggers a refresh. Scroll direction hides or shows a
 * floating button through the static NQFrag callback, and tapping an item opens the player by
 * position.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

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
import com.qx.fchj150301.willingox.views.acts.ShiPinPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class ShiPinFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Bundle keys for the two newInstance arguments; param1, when present, replaces the request
     * URL.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Values of state: HIDE after scrolling down, SHOW after scrolling up.
     */
    private static final int HIDE = 0;
    private static final int SHOW = 1;
    /**
     * Backing list for the adapter; public and static, so it is shared by every instance and
     * reachable from other classes. It is replaced, not only cleared, in onViewCreated and on a
     * first-page load, so a reference taken earlier no longer sees new items.
     */
    public static List<ShiPinEntity.ListBean> mData = new ArrayList<>();
    /**
     * Cached instance handed out by newInstance until onDestroy clears it.
     */
    private static ShiPinFragment fragment;
    /**
     * Static so that setCallback can be called before any instance exists; each use is
     * null-checked.
     */
    private static NQFrag nQFrag;
    private BroadcastReceiver receiver;
    private ShiPinAdapter adapter;
    private LoadMoreFooterView loadMoreFooterView;
    private String mParam1;
    private String mParam2;
    private static final String TAG = "ShiPinFragment";
    /**
     * Next page to request: reset to 1 by onRefresh and advanced after each non-empty response.
     */
    private int pageIndex = 1;
    private IRecyclerView mIRecyclerView;
    private int[] height = new int[20];
    /**
     * Column width in pixels, half the screen width, used to scale cover heights.
     */
    private int itemWidth;
    private int state = SHOW;
    private Context context;
    private ImageView mNoData;
    /**
     * Mirrors the visibility last given to mNoData.
     */
    private int noDataVisibility;
    private String url;

    public ShiPinFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceiver in onCreateView; each view creation registers a new
        // receiver, so each must be removed here.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only when it still points at this instance, so a newer instance is not
        // dropped.
        if (fragment == this) fragment = null;
    }

    /**
     * Returns one shared instance until it is destroyed. The arguments are set only on the first
     * call, so param1 and param2 from later calls are ignored.
     */
    public static ShiPinFragment newInstance(String param1, String param2) {
        if (fragment == null) {
            fragment = new ShiPinFragment();
            Bundle args = new Bundle();
            args.putString(ARG_PARAM1, param1);
            args.putString(ARG_PARAM2, param2);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the failure toast in requestData.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor; mParam1 then
        // stays null and the default URL is used.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_ACTION_ATTENTION");
        filter.addAction("BC_ACTION_VIDEO_REMOVED");
        // Keeps follow state in sync and reloads the list when a video is removed
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (intent.getAction().equals("BC_ACTION_ATTENTION")) {
                        // A missing sendid reads as 0. Every item whose sender matches gets
                        // focused set to 1 or 0; only the data changes, visible rows are not
                        // rebound here.
                        long sendId = intent.getLongExtra("sendid", 0);
                        boolean isAttention = intent.getBooleanExtra("attention", false);
                        for (int i = 0; i < mData.size(); i++) {
                            if (mData.get(i).getSendid() == sendId) {
                                mData.get(i).setFocused(isAttention ? 1 : 0);
                            }
                        }
                    }
                }
                if (intent != null) {
                    if (intent.getAction().equals("BC_ACTION_VIDEO_REMOVED")) {
                        // Reloads from page 1 and scrolls to the top.
                        onRefresh();
                    }
                }
            }
        };
        getActivity().registerReceiver(receiver, filter);
        return inflater.inflate(R.layout.fragment_shi_pin, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // Two equal columns, e.g. a 1080 px screen gives itemWidth 540.
        itemWidth = screenWidth / 2;
        Log.e(TAG, "onViewCreated: width:" + screenWidth);
        // Each value falls in 600 to 899, since Math.random() is below 1 and the cast truncates.
        for (int i = 0; i < 20; i++) {
            height[i] = (int) (600 + Math.random() * 300);
        }
        // A new empty list per view creation, so items from a previous view are dropped before the
        // first refresh.
        mData = new ArrayList<>();
        mIRecyclerView = (IRecyclerView) view.findViewById(R.id.iRecyclerView);
        mNoData = (ImageView) view.findViewById(R.id.no_data);


        final StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, items are not moved between spans on their own; the listener
        // below invalidates span assignments on each scroll-state change so the layout reassigns
        // them and closes gaps.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mIRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                staggeredGridLayoutManager.invalidateSpanAssignments();
            }
        });
        mIRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means scrolling toward later items; state ensures hideFAB or showFAB
                // runs once per change of direction. A dy of 0 counts as upward.
                if (dy > 0) {
                    if (state == SHOW) {
                        state = HIDE;
                        if (nQFrag != null) {
                            nQFrag.hideFAB();
                        }
                    }
                } else {
                    if (state == HIDE) {
                        state = SHOW;
                        if (nQFrag != null) {
                            nQFrag.showFAB();
                        }
                    }
                }
            }
        });


        mIRecyclerView.setRefreshEnabled(true);
        mIRecyclerView.setLoadMoreEnabled(true);
        mIRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new ShiPinAdapter();
        mIRecyclerView.setIAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Connected on Wi-Fi plays at once, connected without Wi-Fi asks first, and no
                // connection only shows a toast.
                if (NetworkUtils.isConnected(getActivity())) {
                    if (NetworkUtils.isWifi(getActivity())) {
                        ShiPinPlayActivity.startActivity(getActivity(), position);
                    } else {
                        new AlertDialog(getActivity()).builder().setTitle("温馨提示")
                                .setMsg("当前网络非Wifi环境，是否继续？").setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiPinPlayActivity.startActivity(getActivity(), position);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            // The cancel button has no action of its own.
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "当前设备没有网络，无法播放", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Its status drives the guard in onLoadMore and is set by every request outcome.
        loadMoreFooterView = (LoadMoreFooterView) mIRecyclerView.getLoadMoreFooterView();

        mIRecyclerView.setOnRefreshListener(this);
        mIRecyclerView.setOnLoadMoreListener(this);
        // Starts in the refreshing state only after both listeners are attached.
        mIRecyclerView.setRefreshing(true);
    }

    /**
     * The parameter shadows the field; the field page only advances in the success callback. The
     * local url likewise shadows the field.
     */
    private void requestData(final int pageIndex) {
        NetUtils netUtils = new NetUtils();
        String url = UrlPath.getZoneLogListUriPath;
        if (mParam1 != null) {
            url = mParam1;
        }
        // Posts the stored user id (0 if none), the fixed type and filter values, and the page
        // number; the response is parsed into ShiPinEntity.
        netUtils.setUrl(url).setRequestCode(RequestCode.POST).setAclass(ShiPinEntity.class)
                .put("userid", SharePre.getLong("userid", 0))
                .put("type", "6")
                .put("sPage", pageIndex)
                .put("toid", 0)
                .put("extype", "0")
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object s) {
                        // Taken before any change so the insert range starts after the old items,
                        // e.g. 20 shown plus a page of 10 inserts positions 20 to 29.
                        int startPosition = mData.size();
                        mIRecyclerView.setRefreshing(false);
                        ShiPinEntity shiPinEntity = (ShiPinEntity) s;
                        // A null or empty page marks the footer as the end and stops; on the first
                        // page it also clears the shown data and shows the no-data image. The field
                        // page is not advanced, so no later page is requested from here.
                        if (shiPinEntity == null || shiPinEntity.getList() == null || shiPinEntity.getList().size() == 0) {
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                            if (pageIndex == 1) {
                                mData.clear();
                                adapter.notifyDataSetChanged();
                                mNoData.setVisibility(View.VISIBLE);
                                noDataVisibility = View.VISIBLE;
                            }
                            return;
                        }
                        // Advances on any non-empty list, before the response code is checked.
                        ShiPinFragment.this.pageIndex += 1;
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                        // The list is used only when the code is 0; any other code leaves the
                        // shown data as it was.
                        if (0 == shiPinEntity.getCode()) {
                            // This is the requested page, not the field, which has just been
                            // incremented.
                            if (pageIndex == 1) {
                                mData.clear();
                                // The response's own list becomes mData, so later pages are
                                // appended to it.
                                mData = shiPinEntity.getList();
                                if (mData == null || mData.size() == 0) {
                                    mNoData.setVisibility(View.VISIBLE);
                                    noDataVisibility = View.VISIBLE;
                                } else {
                                    mNoData.setVisibility(View.GONE);
                                    noDataVisibility = View.GONE;
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // Later pages append and notify only the new range, so existing
                                // rows are not rebound.
                                mData.addAll(shiPinEntity.getList());
                                adapter.notifyItemRangeInserted(startPosition, shiPinEntity.getList().size());
                            }

                        }
                    }

                    @Override
                    public void failed(Object s) {
                        // Hides the footer so load-more can run again; the toast is shown only
                        // while the fragment is attached.
                        mIRecyclerView.setRefreshing(false);
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                        if (getActivity() != null) {
                            ToaShow.popupToast(context, String.valueOf(s));
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // The receiver is registered in onCreateView, before onViewCreated sets the footer, so a
        // broadcast can reach here while it is still null.
        if (loadMoreFooterView != null) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);

        }
        // Reset before the request so a successful first page moves the field on to 2.
        pageIndex = 1;
        requestData(1);
        // Scrolls at once, without waiting for the result.
        mIRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onLoadMore() {
        // Skips when the footer reports it cannot load or nothing is shown yet, so load-more
        // cannot fire ahead of the first page.
        if (!loadMoreFooterView.canLoadMore() || adapter.getItemCount() <= 0) {
            return;
        }
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
        // Uses the field, already advanced by the last successful load.
        requestData(pageIndex);
    }

    private class ShiPinAdapter extends RecyclerView.Adapter<ShiPinHolder> {
        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public ShiPinHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_shipin, parent, false);
            // Width and height are both match_parent here; onBindViewHolder then sets the height
            // per item.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            v.findViewById(R.id.imageView).setLayoutParams(params);
            ShiPinHolder holder = new ShiPinHolder(v);
            return holder;
        }


        @Override
        public void onBindViewHolder(final ShiPinHolder holder, final int position) {
            // Stays 0 when there is no file or its width is not positive.
            int height = 0;

            ShiPinEntity.ListBean listBean = mData.get(position);
            if (listBean != null) {
                List<ShiPinEntity.ListBean.FilelistBean> filelistBeen = listBean.getFilelist();
                if (filelistBeen != null && filelistBeen.size() > 0) {
                    // Scale the cover height to the column width, keeping the file's aspect ratio
                    int width = filelistBeen.get(0).getFileWdith();
                    if (width > 0) {
                        // Multiplying before dividing keeps integer precision, e.g. itemWidth 540
                        // and a 1280 by 720 file give 540 * 720 / 1280 = 303.
                        height = itemWidth * filelistBeen.get(0).getFileHeight() / width;
                    }
                }
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
            params.height = height;
            holder.mImageView.setLayoutParams(params);
            List<ShiPinEntity.ListBean.FilelistBean> filelist = mData.get(position).getFilelist();
            if (filelist != null && filelist.size() > 0) {
                ShiPinEntity.ListBean.FilelistBean filelistBean = filelist.get(0);
                // The first file is the cover, loaded with the rounded fade-in options.
                ImageLoader.getInstance().displayImage(filelistBean.getNewFileName(), holder.mImageView, setOptions());
            }
            // The poster's photo uses the shared round-image options.
            ImageLoader.getInstance().displayImage(listBean.getPhoto(), holder.mIcon, ImageSetting.setRoundImage());
            holder.mTitle.setText(listBean.getTitle());

            // The listener receives the position captured at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the static list live, so it reflects each replacement of mData.
            return mData.size();
        }
    }

    private class ShiPinHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private ImageView mIcon;
        private TextView mTitle;

        public ShiPinHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mTitle = (TextView) itemView.findViewById(R.id.title);
        }

    }

    /**
     * Stored statically, so it applies to whichever instance is scrolling.
     */
    public static void setCallback(NQFrag nQFrag) {
        ShiPinFragment.nQFrag = nQFrag;
    }

    public static interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private DisplayImageOptions setOptions() {
        // Built on each bind. RGB_565 uses half the memory of ARGB_8888 per pixel, and resetting
        // before loading clears a recycled view's old image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
               .displayer(new RoundedFadeInBitmapDisplayer())
                .build();
        return options;
    }

    private class RoundedFadeInBitmapDisplayer implements BitmapDisplayer {

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // Rounding and fading need the wrapped ImageView, so other targets are rejected.
            if (!(imageAware instanceof ImageViewAware)) {
                throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
            }
            // 3 dp converted with the system display metrics, e.g. density 3 gives 9 px.
            float roundPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, Resources.getSystem().getDisplayMetrics());
            // Zero margin, so the rounded image fills the view.
            imageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, (int) roundPixels, 0));
            this.animate(imageAware.getWrappedView(), 400);
        }

        public void animate(View imageView,int durationMillis){
            if(imageView != null) {
                // Fades from transparent to opaque, slowing toward the end; the caller uses 400
                // ms.
                AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
                fadeImage.setDuration(durationMillis);
                fadeImage.setInterpolator(new DecelerateInterpolator());
                imageView.startAnimation(fadeImage);
            }
        }
    }

}
