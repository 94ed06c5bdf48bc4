/*
 * Expandable list that draws a pinned group header over its top rows. configureHeaderView runs on
 * every layout and every scroll. It asks the adapter, cast to TreeListAdapter, what state the
 * header is in for the first visible row, then lets the adapter fill the header view and sets its
 * position and alpha. dispatchDraw draws the header after the list rows when it is marked visible.
 * dispatchTouchEvent routes gestures that start on the header to the adapter, or collapses that
 * group. Group clicks expand or collapse based on the status stored by the adapter.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表：展开的分组滚到顶部时，组头固定在列表顶端（setHeaderView 给出的View），下一组上来时被顶走。
 * 点固定组头收起该组；点分组行展开或收起。适配器须实现 TreeListAdapter。
 */
public class TreeListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {
    /** getTreeHeaderState 的取值 */
    private static final int HEADER_GONE = 0;
    private static final int HEADER_VISIBLE = 1;
    private static final int HEADER_PUSHED_UP = 2;
    /**
     * Full opacity, passed to the adapter when the header is not being pushed.
     */
    private static final int MAX_ALPHA = 255;

    private TreeListAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;
    private boolean mHeaderTouched;

    public TreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        // Turns off the fading edge so it does not dim the pinned header at the top.
        setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must also implement TreeListAdapter, or this cast throws ClassCastException.
        mAdapter = (TreeListAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured here because the header is never added as a child, so the list's own measure
        // skips it.
        if (mHeaderView != null) {
            // 组头与列表同宽，高度按内容
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Lays out at the top, then sets its content and position for the current first row.
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            // Draws the header over the list rows, since it is not a real child.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /** 按第一个可见行设置固定组头的内容、位置和透明度 */
    private void configureHeaderView(int firstVisible) {
        // Without a header, adapter or any groups, nothing is pinned.
        if (mHeaderView == null || mAdapter == null || getExpandableListAdapter().getGroupCount() == 0) {
            mHeaderVisible = false;
            return;
        }
        // Turns the flat row index into a packed group and child position.
        long packed = getExpandableListPosition(firstVisible);
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        // A negative group means the first row does not belong to any group.
        if (group < 0) {
            mHeaderVisible = false;
            return;
        }
        switch (mAdapter.getTreeHeaderState(group, child)) {
            case HEADER_GONE:
                mHeaderVisible = false;
                break;
            case HEADER_VISIBLE:
                mAdapter.configureTreeHeader(mHeaderView, group, child, MAX_ALPHA);
                // Moves the header back to the top only if an earlier push-up left it offset.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
                }
                mHeaderVisible = true;
                break;
            case HEADER_PUSHED_UP:
                // 本组最后一行往上走时，组头随它上移并变淡
                View first = getChildAt(0);
                // Bottom of the first visible row; without one, the header stays at full height.
                int bottom = first == null ? mHeaderHeight : first.getBottom();
                int y = 0;
                int alpha = MAX_ALPHA;
                if (bottom < mHeaderHeight) {
                    y = bottom - mHeaderHeight;
                    // Example: header height 60 and bottom 45 give y = -15 and alpha = 255 * 45 /
                    // 60 = 191.
                    alpha = MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight;
                }
                mAdapter.configureTreeHeader(mHeaderView, group, child, alpha);
                // Relays out only when the target Y changed.
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
                }
                mHeaderVisible = true;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // On each down, checks whether the touch lands on the visible header; the rest of the
            // gesture follows that result.
            mHeaderTouched = mHeaderVisible && ev.getX() <= mHeaderWidth
                    && ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
        }
        if (!mHeaderTouched) {
            return super.dispatchTouchEvent(ev);
        }
        // 落在固定组头上的手势由组头处理
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            mHeaderTouched = false;
            // The header belongs to the group of the first visible row.
            int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
            // The adapter gets the touch first; if it does not handle it, the group is marked
            // collapsed, collapsed and scrolled to.
            if (group >= 0 && !mAdapter.onheadViewonTouchEvent(ev, mHeaderView, group)) {
                mAdapter.onHeadViewClick(group, 0);
                collapseGroup(group);
                setSelectedGroup(group);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mHeaderTouched = false;
        }
        // Consumes every event of a header gesture so the list rows beneath never see it.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Status 0 means collapsed, so the click expands and scrolls the group to the top; any
        // other value collapses it.
        if (mAdapter.getHeadViewClickStatus(groupPosition) == 0) {
            mAdapter.onHeadViewClick(groupPosition, 1);
            expandGroup(groupPosition);
            setSelectedGroup(groupPosition);
        } else {
            mAdapter.onHeadViewClick(groupPosition, 0);
            collapseGroup(groupPosition);
        }
        // Returning true stops the default expand and collapse handling from running as well.
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Updates the pinned header on every scroll, using the new first visible row.
        configureHeaderView(firstVisibleItem);
    }

    public interface TreeListAdapter {
        /** 0 不显示固定组头，1 显示，2 被下一组顶起 */
        int getTreeHeaderState(int groupPosition, int childPosition);

        void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

        /** 固定组头上的点击，处理了返回 true */
        boolean onheadViewonTouchEvent(MotionEvent ev, View view, int groupPosition);

        /** 记录分组展开状态：1 展开，0 收起 */
        void onHeadViewClick(int groupPosition, int status);

        int getHeadViewClickStatus(int groupPosition);
    }
}
