/*
 * Horizontal AdapterView that only keeps children for the items crossing its width. Scrolling is
 * tracked as mCurrentX (last laid out) and mNextX (target, moved by drags or by the Scroller
 * during a fling). Each onLayout clamps mNextX to 0..mMaxX, recycles children pushed out, fills
 * gaps from the adapter and shifts the rest by the difference. onInterceptTouchEvent gives DOWN to
 * the GestureDetector and takes the gesture over after a horizontal slop, and onTouchEvent feeds
 * it the rest. Taps and long presses are mapped to adapter positions through child hit rectangles.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向列表：只创建看得见的子项，移出去的子项交给适配器复用；可拖动、快速滑动、点击和长按子项。
 * 高度不是固定值时取第一项的高度。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /** 最左边子项左侧那一项的位置 */
    private int mLeftViewIndex = -1;
    /** 最右边子项右侧那一项的位置 */
    private int mRightViewIndex = 0;
    /**
     * Scroll offset in pixels at the last layout. mNextX is the target, and their difference is
     * the shift applied to the children.
     */
    private int mCurrentX;
    private int mNextX;
    /**
     * Stays unbounded until fillList lays out the last adapter item and works out the real end.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /** 第一个子项左边相对本View左边的位置 */
    private int mDisplayOffset;
    /**
     * Set by the data observer or by a size change, and handled at the next onLayout.
     */
    private boolean mDataChanged;

    /**
     * Holds every child removed from layout and supplies the convertView passed to getView.
     * onMeasure borrows from it as well.
     */
    private final Queue<View> mRemovedViews = new LinkedList<>();
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private final int mTouchSlop;
    private final Rect mRect = new Rect();
    private float mDownX;
    private boolean mDragging;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Both notifications do the same thing: mark the data as changed and ask for a new
            // layout.
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted from onLayout so another pass runs after the current one finishes. This keeps a fling
     * or a snap-back moving one frame at a time.
     */
    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    private final GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running fling.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous X minus the current one. Dragging the finger 30 px left
            // raises mNextX by 30 and moves the content left. Only a mostly horizontal scroll
            // holds off the parent.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            mNextX += Math.round(distanceX);
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated so that a rightward fling lowers X. The fling is bounded by
            // 0 and mMaxX.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int i = childIndexAt(e);
            if (i >= 0) {
                // Child 0 is adapter position mLeftViewIndex + 1. With mLeftViewIndex 4, tapping
                // child 2 gives position 7.
                int position = mLeftViewIndex + 1 + i;
                performItemClick(getChildAt(i), position, mAdapter.getItemId(position));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int i = childIndexAt(e);
            // Nothing happens without a long-click listener.
            if (i >= 0 && getOnItemLongClickListener() != null) {
                int position = mLeftViewIndex + 1 + i;
                getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(i),
                        position, mAdapter.getItemId(position));
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is moved to the new adapter. Children and recycled views from the old
        // adapter are dropped, and the scroll goes back to 0.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mRemovedViews.clear();
        removeAllViewsInLayout();
        resetPositions();
        mNextX = 0;
        requestLayout();
    }

    /** 没有选中项 */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** 没有选中项，忽略 */
    @Override
    public void setSelection(int position) {
    }

    /**
     * Leaves mNextX to the caller: setAdapter sets it to 0, and onLayout restores the old offset.
     */
    private void resetPositions() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The item heights depend on this view's height, so all children are rebuilt at the next
        // layout.
        mDataChanged = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only when the height is not exact and items exist. Item 0 is measured with unlimited
        // height and then returned to the recycler for fillList. Example: item 60 px with 5 px
        // padding top and bottom gives 70. An AT_MOST limit of 50 cuts that to 50.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
                && mAdapter.getCount() > 0) {
            View child = mAdapter.getView(0, mRemovedViews.poll(), this);
            measureItem(child, -1);
            mRemovedViews.offer(child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /** availHeight 小于 0 表示高度不限 */
    private void measureItem(View child, int availHeight) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int lpWidth = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width;
        int lpHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
        // Only a positive layout width is imposed. WRAP_CONTENT and MATCH_PARENT both measure
        // unspecified, so the item picks its own width.
        int widthSpec = lpWidth > 0 ? MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        // Example with availHeight 100: MATCH_PARENT measures EXACTLY 100, and WRAP_CONTENT
        // measures AT_MOST 100.
        if (lpHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else if (availHeight < 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(availHeight,
                    lpHeight == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    /**
     * viewPos -1 appends on the right and 0 inserts on the left. addViewInLayout does not request
     * a new layout, so it can be called from onLayout. The height limit is the inner height of
     * this view.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, viewPos, lp, true);
        measureItem(child, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // 数据变了：子项全部回收后按原来的滚动位置重新摆放
            int oldX = mCurrentX;
            for (int i = 0; i < getChildCount(); i++) {
                mRemovedViews.offer(getChildAt(i));
            }
            removeAllViewsInLayout();
            resetPositions();
            mNextX = oldX;
            mDataChanged = false;
        }
        // During a fling the Scroller supplies the target.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }
        // A positive dx moves the content right. Example: mCurrentX 300 and mNextX 350 give dx
        // -50, so every child moves 50 px left.
        int dx = mCurrentX - mNextX;
        // Children that would leave are removed first, so fillList measures gaps from the edges
        // that remain. positionItems then applies dx once.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;
        if (mCurrentX > mMaxX) {
            // 数据变少后停在末尾之外，退回末尾
            mNextX = mMaxX;
            post(mRequestLayout);
        } else if (!mScroller.isFinished()) {
            post(mRequestLayout);
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child whose right edge after the shift is at or left of 0 is dropped. Its width is
        // added to mDisplayOffset so the next child keeps its place. Example: offset -10, width
        // 80, dx -100 gives 70 - 100 = -30, so it is removed and the offset becomes 70.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViews.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // On the right, a child whose shifted left edge reaches the width is dropped, and
        // mRightViewIndex steps back to its position.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViews.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void fillList(int dx) {
        View child = getChildAt(getChildCount() - 1);
        int rightEdge = child == null ? 0 : child.getRight();
        // Adds items on the right while the shifted right edge is short of the width and items
        // remain.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View v = mAdapter.getView(mRightViewIndex, mRemovedViews.poll(), this);
            addAndMeasureChild(v, -1);
            rightEdge += v.getMeasuredWidth();
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // Placing the last item fixes the end of the scroll range. Example: mCurrentX 0,
                // right edge 500, width 320 gives mMaxX 180. Content narrower than the view gives
                // 0.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
        child = getChildAt(0);
        int leftEdge = child == null ? 0 : child.getLeft();
        // Adds earlier items on the left while a gap shows there. Each one moves mDisplayOffset
        // left by its width.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View v = mAdapter.getView(mLeftViewIndex, mRemovedViews.poll(), this);
            addAndMeasureChild(v, 0);
            leftEdge -= v.getMeasuredWidth();
            mDisplayOffset -= v.getMeasuredWidth();
            mLeftViewIndex--;
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() == 0) {
            return;
        }
        // The offset is shifted by dx once per pass. Children are then laid side by side from it,
        // top-aligned at the top padding.
        mDisplayOffset += dx;
        int left = mDisplayOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
    }

    /**
     * Returns the first child whose hit rectangle holds the touch point, or -1 for a gap or empty
     * space.
     */
    private int childIndexAt(MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(mRect);
            if (mRect.contains((int) e.getX(), (int) e.getY())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                mGesture.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向拖过一段距离就从子View手里接过手势
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 子View自己处理了这次点击，取消手势里挂着的长按
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                mGesture.onTouchEvent(cancel);
                cancel.recycle();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_DOWN 已在 onInterceptTouchEvent 里交给手势
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            mGesture.onTouchEvent(ev);
        }
        // Always returns true so that this view keeps getting the rest of the gesture.
        return true;
    }
}
