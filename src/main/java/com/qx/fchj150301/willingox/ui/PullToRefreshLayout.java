/*
 * Moves three stacked children together by one offset to give pull-down refresh and pull-up load.
 * dispatchTouchEvent reads every finger move before the children see it and turns it into
 * pullDownY (zero or more) or pullUpY (zero or less). onLayout then places header, content and
 * footer at the sum of the two. A state machine runs INIT, then release-ready, then REFRESHING or
 * LOADING, then FINISHED after the caller reports a result, and back to INIT through hide().
 * animateTo slides the offsets to rest; the listener is called on releasing a ready pull, or by
 * autoRefresh.
 */
package com.qx.fchj150301.willingox.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.ui.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载的布局。子View依次为：刷新头(head_view)、实现Pullable的内容View、加载尾(loadmore_view)。
 * 头里的pullRefresh、尾里的pullLoad可见时才能下拉/上拉。
 */
public class PullToRefreshLayout extends RelativeLayout {
    /** refreshFinish / loadmoreFinish 的结果码 */
    public static final int DONE = 0;
    public static final int SUCCEED = 1;
    public static final int FAIL = 2;
    /**
     * Any code other than DONE, SUCCEED and FAIL shows the empty message.
     */
    public static final int EMPTY = 3;

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int FINISHED = 5;
    /** 手指移动距离与布局移动距离之比 */
    private static final float RATIO = 2f;

    /**
     * One state covers both ends; canPullDown and canPullUp read it to block one end while the
     * other is busy or a result is showing.
     */
    private int state = INIT;
    private OnRefreshListener mListener;
    private float lastY;
    private boolean pointerChanged;
    private boolean moved;
    /**
     * How far the header is out, in pixels; set by moves, animateTo and onLayout.
     */
    private float pullDownY;
    /**
     * How far the footer is out, as a negative number; zero when hidden.
     */
    private float pullUpY;
    /**
     * Set when autoRefresh runs before the header has a size; the next layout then opens the
     * header to its measured height.
     */
    private boolean showOnLayout;
    private View refreshView;
    private View pullableView;
    private View loadmoreView;
    private TextView refreshText;
    private TextView loadText;
    private View refreshingIcon;
    /**
     * The running settle animation; a new one or a finger down cancels it first.
     */
    private ValueAnimator backAnim;

    /**
     * Posted by showResult to close the layout after the result message. autoRefresh removes it so
     * a pending close can't hide a new refresh.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** 显示刷新头并开始刷新 */
    public void autoRefresh() {
        // autoRefresh may run before any touch or layout has picked up the children.
        initViews();
        removeCallbacks(hideRunnable);
        changeState(REFRESHING);
        pullUpY = 0;
        // A header already laid out slides open now; otherwise onLayout opens it on the next pass.
        if (refreshView.getHeight() > 0) {
            animateTo(refreshView.getHeight(), 0);
        } else {
            showOnLayout = true;
        }
        // the refresh starts once the header is out, so a listener set right after this call gets it
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onRefresh(PullToRefreshLayout.this);
            }
        });
    }

    public void refreshFinish(int code) {
        if (state != REFRESHING) return;
        // Ignored unless refreshing, so a late or repeated call does nothing.
        showResult(code, refreshText, code == SUCCEED ? "刷新成功" : code == FAIL ? "刷新失败" : "暂无数据");
    }

    public void loadmoreFinish(int code) {
        if (state != LOADING) return;
        showResult(code, loadText, code == SUCCEED ? "加载成功" : code == FAIL ? "加载失败" : "没有更多数据");
    }

    private void showResult(int code, TextView text, String result) {
        showOnLayout = false;
        // DONE skips the message and closes at once.
        if (code == DONE) {
            hide();
            return;
        }
        // FINISHED blocks both pull directions until hide() resets to INIT.
        changeState(FINISHED);
        text.setText(result);
        // the result stays for a moment before the layout goes back
        postDelayed(hideRunnable, 1000);
    }

    private void hide() {
        // Resetting to INIT first restores the idle prompts and stops the icon spin before the
        // layout slides shut.
        changeState(INIT);
        animateTo(0, 0);
    }

    private void initViews() {
        // Children are picked once, by position: 0 is the header, 1 the content (cast to Pullable
        // when checked), 2 the footer. Both text views must exist because changeState writes to
        // them. The refreshing icon may be absent.
        if (refreshView != null) return;
        refreshView = getChildAt(0);
        pullableView = getChildAt(1);
        loadmoreView = getChildAt(2);
        refreshText = (TextView) refreshView.findViewById(R.id.pullRefresh);
        refreshingIcon = refreshView.findViewById(R.id.refreshing_icon);
        loadText = (TextView) loadmoreView.findViewById(R.id.pullLoad);
    }

    private boolean canPullDown() {
        // Needs a free state and both the header and its text visible, then defers to the content,
        // which reports whether it can be pulled down.
        return state != LOADING && state != FINISHED && refreshView.getVisibility() == VISIBLE
                && refreshText.getVisibility() == VISIBLE && ((Pullable) pullableView).canPullDown();
    }

    private boolean canPullUp() {
        return state != REFRESHING && state != FINISHED && loadmoreView.getVisibility() == VISIBLE
                && loadText.getVisibility() == VISIBLE && ((Pullable) pullableView).canPullUp();
    }

    /**
     * Only the text for the end that changed is rewritten; FINISHED leaves the text for showResult
     * to set. The icon starts spinning on REFRESHING and is cleared for any other state.
     */
    private void changeState(int to) {
        state = to;
        switch (to) {
            case INIT:
                refreshText.setText("下拉刷新");
                loadText.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                refreshText.setText("释放立即刷新");
                break;
            case REFRESHING:
                refreshText.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadText.setText("释放立即加载");
                break;
            case LOADING:
                loadText.setText("正在加载...");
                break;
        }
        if (refreshingIcon != null) {
            if (to == REFRESHING) {
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(800);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                refreshingIcon.startAnimation(rotate);
            } else {
                refreshingIcon.clearAnimation();
            }
        }
    }

    /** 把头/尾的露出距离动画到目标值 */
    private void animateTo(final float down, final float up) {
        // Start values are read once, so the slide always runs from where the layout is now.
        if (backAnim != null) backAnim.cancel();
        final float fromDown = pullDownY;
        final float fromUp = pullUpY;
        backAnim = ValueAnimator.ofFloat(0f, 1f);
        backAnim.setDuration(200);
        backAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Linear mix: moving from 60 to 0, f of 0.5 gives 30. Each frame requests a layout
                // so onLayout applies the new offset.
                pullDownY = fromDown + (down - fromDown) * f;
                pullUpY = fromUp + (up - fromUp) * f;
                requestLayout();
            }
        });
        backAnim.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        initViews();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pointerChanged = false;
                moved = false;
                // A finger down stops any slide, so the new pull starts from the current offset.
                if (backAnim != null) backAnim.cancel();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // the next move would jump to another finger's position
                pointerChanged = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger distance is halved by RATIO. A 150px drag down gives 75px, which with a
                // 60px header makes the state release-ready.
                float dy = (ev.getY() - lastY) / RATIO;
                lastY = ev.getY();
                // lastY has already been updated above, so only this one move is dropped.
                if (pointerChanged) {
                    pointerChanged = false;
                    break;
                }
                boolean pulling = false;
                // The header branch keeps control while the header is out, so moving up first
                // shrinks it back to zero. A new header pull can only start while the footer is
                // hidden.
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    pulling = true;
                    // The state follows the pull only before release. During a refresh or load,
                    // dragging moves the layout without changing the text.
                    if (state == INIT || state == RELEASE_TO_REFRESH)
                        changeState(pullDownY >= refreshView.getHeight() ? RELEASE_TO_REFRESH : INIT);
                } else if (pullUpY < 0 || (dy < 0 && canPullUp())) {
                    pullUpY = Math.min(0, pullUpY + dy);
                    pulling = true;
                    if (state == INIT || state == RELEASE_TO_LOAD)
                        changeState(-pullUpY >= loadmoreView.getHeight() ? RELEASE_TO_LOAD : INIT);
                }
                if (pulling) {
                    moved = true;
                    requestLayout();
                    // the content must not scroll or stay pressed while the layout moves
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release turns a ready state into the busy one and calls the listener at once.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (mListener != null) mListener.onRefresh(this);
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (mListener != null) mListener.onLoadMore(this);
                }
                // A gesture that moved the layout ends as a cancel for the children, so no click
                // fires.
                if (moved) ev.setAction(MotionEvent.ACTION_CANCEL);
                // settle: the header stays out while refreshing, the footer while loading
                if (state != FINISHED) {
                    float down = state == REFRESHING ? refreshView.getHeight() : 0;
                    float up = state == LOADING ? -loadmoreView.getHeight() : 0;
                    // Skipped when already in place, e.g. a tap with no pull. In FINISHED the
                    // posted hide does the closing instead.
                    if (pullDownY != down || pullUpY != up) animateTo(down, up);
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        // Always true, so the layout keeps receiving the rest of the gesture even when no child
        // takes it.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        initViews();
        // Done here because the header's measured height is only known once layout runs.
        if (showOnLayout && state == REFRESHING) {
            showOnLayout = false;
            pullDownY = refreshView.getMeasuredHeight();
        }
        // Both offsets add into one shift. With pullDownY at 60 and a 60px header, the header
        // spans 0 to 60 and the content starts at 60.
        int offset = (int) (pullDownY + pullUpY);
        int contentHeight = pullableView.getMeasuredHeight();
        // The header sits just above the content and the footer just below it.
        refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
        pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
        loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
                offset + contentHeight + loadmoreView.getMeasuredHeight());
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
