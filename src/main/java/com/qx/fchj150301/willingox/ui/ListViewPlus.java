/*
 * Pull-to-refresh list that grows a header row with the finger and shows a load-more footer.
 * onTouchEvent stretches the header while the first row is shown. Releasing past one header height
 * calls the listener's onRefresh. Coming to rest on the last row, or tapping the footer, goes
 * through startLoadMore. startLoadMore refuses to run while a refresh or load is in progress or
 * after noData is set. The caller clears these flags with refreshSucess, refreshFail,
 * refreshNodata or stopLoadMore.
 */
package com.qx.fchj150301.willingox.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头和加载更多尾的ListView
 */
public class ListViewPlus extends ListView implements AbsListView.OnScrollListener {
    /** 手指移动距离与头部拉出高度之比 */
    private static final float RATIO = 1.8f;

    /**
     * Header row whose height starts at zero. setHeaderHeight changes it, and the touch code reads
     * that height back as the pull distance.
     */
    private final LinearLayout headerView;
    private final TextView headerText;
    /**
     * 50dp in pixels, e.g. 100px at density 2. It is both the height a pull must exceed to refresh
     * and the height the header holds while refreshing.
     */
    private final int headerHeight;
    private final LinearLayout footerView;
    private final TextView footerText;
    private ListViewPlusListener listener;
    private UpDownListen upDownListen;
    private boolean refreshEnable;
    private boolean loadEnable;
    private boolean isShowFb;
    private boolean refreshing;
    private boolean loading;
    /**
     * Set by refreshNodata and cleared by refreshSucess. While true, load-more is refused and the
     * footer reads no more data.
     */
    private boolean noData;
    /**
     * -1 means no gesture is being tracked; the first move after that reports zero movement.
     */
    private float lastY = -1;
    /**
     * Last direction reported to UpDownListen, null until the first report, so the listener is
     * called only when the direction flips.
     */
    private Boolean lastUp;
    /**
     * True once the current gesture has moved the header; the list then gets a cancel instead of
     * its normal release.
     */
    private boolean pulled;

    public ListViewPlus(Context context) {
        this(context, null);
    }

    public ListViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headerText = newText(context);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.BOTTOM);
        headerView.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // The container starts collapsed while its text child keeps the full height and is pinned
        // to the bottom edge.
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so the header never acts as a clickable row.
        addHeaderView(headerView, null, false);

        footerText = newText(context);
        footerText.setText("加载更多");
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView = new LinearLayout(context);
        footerView.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        addFooterView(footerView, null, false);
        // Registers the list for its own scroll-state changes, which drive the automatic load at
        // the end of the list.
        super.setOnScrollListener(this);
    }

    private TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        return text;
    }

    public void setListViewPlusListener(ListViewPlusListener listener) {
        this.listener = listener;
    }

    public void setUpDownListen(UpDownListen upDownListen) {
        this.upDownListen = upDownListen;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setLoadEnable(boolean enable) {
        loadEnable = enable;
        // The footer text is gone unless loading is enabled, so it cannot be tapped while
        // disabled.
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    /** true: 上下滑动时回调UpDownListen（用于显示/隐藏发布按钮） */
    public void setIsShowFb(boolean isShowFb) {
        this.isShowFb = isShowFb;
    }

    public void refreshSucess() {
        noData = false;
        stopRefresh();
    }

    /**
     * Leaves noData as it was, unlike the other two ending methods.
     */
    public void refreshFail() {
        stopRefresh();
    }

    /** 结束刷新，尾部提示没有更多数据 */
    public void refreshNodata() {
        noData = true;
        stopRefresh();
    }

    public void stopLoadMore() {
        loading = false;
        // The footer falls back to the no-more-data note when noData is set, otherwise to the tap
        // prompt.
        footerText.setText(noData ? "没有更多数据" : "加载更多");
    }

    private void stopRefresh() {
        refreshing = false;
        // Collapsing the header and resetting the footer together means one call ends a refresh
        // and any load still showing.
        setHeaderHeight(0);
        stopLoadMore();
    }

    private void startLoadMore() {
        // A refused call changes nothing, not even the footer text.
        if (!loadEnable || loading || refreshing || noData || listener == null) return;
        loading = true;
        footerText.setText("正在加载...");
        listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Negative heights are clamped to zero, so pushing the header back up stops at collapsed.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because they don't shift when the list or header
                // moves under the finger.
                lastY = ev.getRawY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) lastY = ev.getRawY();
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (isShowFb && upDownListen != null && dy != 0) {
                    boolean up = dy > 0;
                    // Only the first move of a new direction is reported; e.g. down, down, up
                    // calls upOrDown twice, with true then false.
                    if (lastUp == null || lastUp != up) {
                        lastUp = up;
                        upDownListen.upOrDown(up, dy);
                    }
                }
                int shown = headerView.getLayoutParams().height;
                // Pulling needs refresh enabled, no refresh running and the top position visible.
                // The header must also be already out or the finger moving down, so an upward move
                // shrinks an open header.
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
                    if (!pulled) {
                        // the list stops its own press/scroll once the header is pulled
                        pulled = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // The header grows by the finger distance divided by RATIO. From collapsed, a
                    // 198px drag gives 110px, above a 100px threshold.
                    setHeaderHeight((int) (shown + dy / RATIO));
                    // The prompt is chosen from the height before this move, so it lags one event
                    // behind.
                    headerText.setText(shown > headerHeight ? "松开立即刷新" : "下拉刷新");
                    // This pins the list to its top while the header grows, and returning true
                    // keeps the list from scrolling on this move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // After a pull, the release is turned into a cancel so the list does not treat it
                // as a tap on a row.
                if (pulled) ev.setAction(MotionEvent.ACTION_CANCEL);
                // Releasing past the threshold with a listener starts a refresh and holds the
                // header at exactly headerHeight. A shorter pull just collapses it, and during a
                // refresh nothing changes.
                if (!refreshing && headerView.getLayoutParams().height > 0) {
                    if (refreshEnable && headerView.getLayoutParams().height > headerHeight && listener != null) {
                        refreshing = true;
                        headerText.setText("正在刷新...");
                        setHeaderHeight(headerHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // load the next page when the list comes to rest at its last row
        if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            // Runs only with at least one data row beyond the header and footer, which always
            // count as items.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface ListViewPlusListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface UpDownListen {
        /**
         * @param isUp    true: 手指下滑（列表回到上方），false: 手指上滑
         * @param offsetY 本次移动的距离
         */
        void upOrDown(boolean isUp, float offsetY);
    }
}
