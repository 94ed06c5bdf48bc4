/*
 * Stacks a header, the single content child from the layout and a footer vertically, and scrolls
 * this whole view to reveal the header or footer when the content can scroll no further. Touches
 * go through onInterceptTouchEvent and onTouchEvent: startPull decides whether a move begins a
 * pull, moves update mOffset and scroll position, and release either starts refreshing that end or
 * scrolls back to rest. Each end keeps its own state, which selects the text shown and whether its
 * progress bar appears. isSwap decides which listener each end triggers, so the header listener
 * may be tied to the bottom end. The caller must call the matching complete method when its work
 * ends, so that end returns to rest.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;

/**
 * 下拉刷新、上拉加载的容器。布局里只放一个子View（列表等，高度match_parent），头部和底部由本类加上，
 * 拉动时整体滚动露出。isSwap 为 true 时两端互换：顶部下拉走 OnFooterRefreshListener，
 * 底部上拉走 OnHeaderRefreshListener（聊天页最新消息在底部）。
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * These values index TOP_TEXTS and BOTTOM_TEXTS, so their order must match the text arrays.
     */
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    /**
     * Direction of the drag in progress; PULL_NONE means no pull is active.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private static final String[] TOP_TEXTS = {"下拉刷新", "松开后刷新", "正在刷新..."};
    private static final String[] BOTTOM_TEXTS = {"上拉加载更多", "松开后加载", "正在加载..."};

    /**
     * Read on every pull and refresh call, so a change takes effect from the next one.
     */
    public boolean isSwap;

    private final TextView mHeaderText;
    private final TextView mHeaderUpdated;
    private final ProgressBar mHeaderProgress;
    private final int mHeaderHeight;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;
    private int mFooterHeight;
    private View mContent;

    /**
     * Top and bottom states are tracked apart; a refresh at either end blocks new pulls at both.
     */
    private int mTopState = PULL_TO_REFRESH;
    private int mBottomState = PULL_TO_REFRESH;
    private int mPullState = PULL_NONE;
    private float mLastY;
    /** 当前拉出的距离，下拉为正、上拉为负 */
    private float mOffset;
    private final int mTouchSlop;
    private final Scroller mScroller;

    private boolean mEnablePullTorefresh = true;
    private boolean mEnablePullLoadMore = true;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Minimum movement before a drag counts as a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);

        // Inflated with this view as parent for its layout params but not attached; it is added
        // below with its own params.
        View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_view_header, this, false);
        mHeaderText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        mHeaderUpdated = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
        // Height taken from an unconstrained measure, before the view has been laid out.
        mHeaderHeight = measureHeight(header);
        // 头部放在上边界之外，下拉时才露出
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // With a height of 60, the header sits from -60 to 0, above the visible area, until the
        // view scrolls to a negative Y.
        lp.topMargin = -mHeaderHeight;
        addView(header, lp);
        showState(mHeaderText, mHeaderProgress, mTopState, TOP_TEXTS);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Index 0 is the header added in the constructor, so the first child from the layout is at
        // index 1.
        mContent = getChildAt(1);
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_view_footer, this, false);
        mFooterText = (TextView) footer.findViewById(R.id.pull_to_refresh_text);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
        mFooterHeight = measureHeight(footer);
        // Added after the content, so with the content filling the height, the footer lies below
        // the bottom edge until scrolled up.
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        showState(mFooterText, mFooterProgress, mBottomState, BOTTOM_TEXTS);
    }

    private static int measureHeight(View v) {
        // UNSPECIFIED in both directions gives the view's natural size.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);
        return v.getMeasuredHeight();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public void setEnablePullTorefresh(boolean enable) {
        mEnablePullTorefresh = enable;
    }

    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        mEnablePullLoadMore = enable;
    }

    /** 代码触发刷新：露出刷新那一端并回调 onHeaderRefresh */
    public void headerRefreshing() {
        // Not swapped means the top end; swapped means the bottom end. In both cases
        // startRefreshing then calls the header listener.
        startRefreshing(!isSwap);
    }

    public void onHeaderRefreshComplete() {
        // Stops whichever end belongs to the header listener under the current isSwap.
        stopRefreshing(!isSwap);
    }

    public void onHeaderRefreshComplete(String lastUpdated) {
        mHeaderUpdated.setText(lastUpdated);
        mHeaderUpdated.setVisibility(VISIBLE);
        onHeaderRefreshComplete();
    }

    public void onFooterRefreshComplete() {
        // The footer listener's end is the top when swapped and the bottom otherwise.
        stopRefreshing(isSwap);
    }

    /** top 为 true 指顶部那一端；不互换时顶部对应 header 监听 */
    private void startRefreshing(boolean top) {
        if (top) {
            mTopState = REFRESHING;
            showState(mHeaderText, mHeaderProgress, mTopState, TOP_TEXTS);
            // A negative scroll Y the size of the header shows the header fully.
            smoothScrollTo(-mHeaderHeight);
        } else {
            mBottomState = REFRESHING;
            showState(mFooterText, mFooterProgress, mBottomState, BOTTOM_TEXTS);
            // A positive scroll Y the size of the footer shows the footer fully.
            smoothScrollTo(mFooterHeight);
        }
        // Not swapped: top is true and isSwap false, so the header listener runs; the bottom end
        // gives false != false, so the footer listener runs.
        if (top != isSwap) {
            if (mOnHeaderRefreshListener != null) {
                mOnHeaderRefreshListener.onHeaderRefresh(this);
            }
        } else if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    private void stopRefreshing(boolean top) {
        if (top) {
            mTopState = PULL_TO_REFRESH;
            showState(mHeaderText, mHeaderProgress, mTopState, TOP_TEXTS);
        } else {
            mBottomState = PULL_TO_REFRESH;
            showState(mFooterText, mFooterProgress, mBottomState, BOTTOM_TEXTS);
        }
        // Returns to rest only if the other end is not still refreshing and no finger is pulling.
        if ((top ? mBottomState : mTopState) != REFRESHING && mPullState == PULL_NONE) {
            smoothScrollTo(0);
        }
    }

    private static void showState(TextView text, ProgressBar progress, int state, String[] texts) {
        // state must be 0 to 2 to index the text array.
        text.setText(texts[state]);
        progress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
    }

    private boolean pullEnabled(boolean top) {
        // The end tied to the header listener uses the refresh flag; the other end uses the
        // load-more flag.
        return top != isSwap ? mEnablePullTorefresh : mEnablePullLoadMore;
    }

    /** 内容已到顶（或到底）且该端可拉时开始拉动 */
    private boolean startPull(float deltaY) {
        // No new pull while the content is missing or either end is refreshing.
        if (mContent == null || mTopState == REFRESHING || mBottomState == REFRESHING) {
            return false;
        }
        // canScrollVertically(-1) false means the content is already at its top, so a downward
        // drag past the slop starts a pull.
        if (deltaY > mTouchSlop && pullEnabled(true) && !mContent.canScrollVertically(-1)) {
            mPullState = PULL_DOWN;
        } else if (deltaY < -mTouchSlop && pullEnabled(false) && !mContent.canScrollVertically(1)) {
            mPullState = PULL_UP;
        } else {
            return false;
        }
        // Stops any return animation and starts the offset from the current scroll, so a pull can
        // pick up mid-animation.
        mScroller.forceFinished(true);
        // A negative scroll Y, with the header showing, becomes a positive offset.
        mOffset = -getScrollY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Uses screen coordinates for all distance math.
        float y = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                // A new gesture starts with no pull until startPull decides otherwise.
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a pull starts, this view takes the rest of the gesture and the child gets a
                // cancel.
                if (startPull(y - mLastY)) {
                    mLastY = y;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float y = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Handles gestures that reached this view without interception; the pull can still
                // start here on a later move.
                if (mPullState == PULL_NONE) {
                    if (startPull(y - mLastY)) {
                        mLastY = y;
                    }
                    break;
                }
                // 拉动距离减半，有阻尼感
                float delta = (y - mLastY) / 2;
                mLastY = y;
                if (mPullState == PULL_DOWN) {
                    // Never goes below 0 on a downward pull. With the halving, a 130 px drag gives
                    // 65, which is at least a 60 px header, so the state becomes
                    // release-to-refresh.
                    mOffset = Math.max(0, mOffset + delta);
                    scrollTo(0, -(int) mOffset);
                    mTopState = mOffset >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    showState(mHeaderText, mHeaderProgress, mTopState, TOP_TEXTS);
                } else {
                    // Never above 0 on an upward pull; its absolute value is compared with the
                    // footer height.
                    mOffset = Math.min(0, mOffset + delta);
                    scrollTo(0, -(int) mOffset);
                    mBottomState = -mOffset >= mFooterHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    showState(mFooterText, mFooterProgress, mBottomState, BOTTOM_TEXTS);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pull state is cleared before startRefreshing, so if a listener calls
                // complete right away, stopRefreshing sees no pull and scrolls back.
                int pull = mPullState;
                mPullState = PULL_NONE;
                if (pull == PULL_DOWN) {
                    if (mTopState == RELEASE_TO_REFRESH) {
                        startRefreshing(true);
                    } else {
                        smoothScrollTo(0);
                    }
                } else if (pull == PULL_UP) {
                    if (mBottomState == RELEASE_TO_REFRESH) {
                        startRefreshing(false);
                    } else {
                        smoothScrollTo(0);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void smoothScrollTo(int y) {
        // Moves from the current scroll Y to y over 300 ms; invalidate leads to computeScroll
        // calls.
        mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's current Y and asks for another frame until the scroll
        // is done.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
