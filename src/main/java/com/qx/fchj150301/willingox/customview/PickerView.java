/*
 * Draws a vertical list of strings with the selected item at the center and lets the user drag to
 * change the selection. Each drawn item's size and opacity come from its distance to the center,
 * so items shrink and fade toward the edges. Dragging adds to mMoveLen; whenever it passes half an
 * item height, the selection steps by one and the offset is reduced by one item height. On
 * release, settle animates the offset back to 0 and reports the selected position and text to the
 * listener. setData and setSelected let callers replace the list and jump to a position without
 * firing the listener.
 */
package com.qx.fchj150301.willingox.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：选中项在中间放大显示，上下各项依次变小变淡；上下拖动换选中项，松手后对齐并回调。
 */
public class PickerView extends View {
    /**
     * RGB only; onDraw ORs in an alpha byte for each item.
     */
    private static final int TEXT_COLOR = 0x333333;

    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;
    private final float mMinTextSize;
    /**
     * Spacing between item centers, 1.8 times the largest text size.
     */
    private final float mItemHeight;
    /** 拖动时列表偏离中间的距离，向下为正 */
    private float mMoveLen;
    /**
     * Y of the previous touch event, so each move adds only the change since the last one.
     */
    private float mLastDownY;
    private ValueAnimator mAnimator;
    private OnSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the text sizes follow the user's font scale setting.
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        mMaxTextSize = 22 * sp;
        mMinTextSize = 14 * sp;
        mItemHeight = mMaxTextSize * 1.8f;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        // Keeps the given list object, and pulls the selection back to the last item if the new
        // list is shorter; an empty list leaves it at 0.
        mDataList = data;
        if (mCurrentSelected >= data.size()) {
            mCurrentSelected = Math.max(0, data.size() - 1);
        }
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    /** 选中第 selected 项（从 0 起） */
    public void setSelected(int selected) {
        // An empty list has no valid position to select.
        if (mDataList.isEmpty()) {
            return;
        }
        mCurrentSelected = Math.max(0, Math.min(selected, mDataList.size() - 1));
        // Drops any in-progress drag offset so the chosen item is drawn exactly at the center.
        mMoveLen = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 高度不固定时显示 5 项
        setMeasuredDimension(getMeasuredWidth(), resolveSize((int) (mItemHeight * 5), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // Rows that fit between center and edge, plus one: height 400 with item height 79 gives
        // 200 / 79 = 2, plus 1 = 3, so items -3 to 3 are tried.
        int visible = (int) (centerY / mItemHeight) + 1;
        for (int i = -visible; i <= visible; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            // mMoveLen shifts every row by the drag offset, positive meaning down.
            float y = centerY + mMoveLen + i * mItemHeight;
            // 离中间越远越小越淡
            float scale = Math.max(0, 1 - Math.abs(y - centerY) / centerY);
            // Squaring the scale makes size drop off faster away from the center.
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale * scale);
            // Alpha runs from about a quarter of 255 at the edges to 255 at the center, shifted
            // into the top byte of the color.
            mPaint.setColor(TEXT_COLOR | ((int) (255 * (0.25f + 0.75f * scale * scale)) << 24));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Ascent is negative, so subtracting the average of ascent and descent moves the
            // baseline down and puts the text's vertical middle on y.
            canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    // Stops a running settle so its updates do not overwrite the offset of the new
                    // drag.
                    mAnimator.cancel();
                }
                // Keeps a scrolling parent from taking over vertical moves during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // 拖过半项就换选中项，两端不再越过
                while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
                    // Example: item height 79 and a drag of 100 down gives 100 > 39.5, so the
                    // selection moves up one and the offset becomes 21.
                    mCurrentSelected--;
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += mItemHeight;
                }
                // At the first item, the downward offset is capped at half an item so the list
                // cannot be dragged past its top.
                if (mCurrentSelected == 0) {
                    mMoveLen = Math.min(mMoveLen, mItemHeight / 2);
                }
                // At the last item, the upward offset is capped the same way.
                if (mCurrentSelected == mDataList.size() - 1) {
                    mMoveLen = Math.max(mMoveLen, -mItemHeight / 2);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
            default:
                break;
        }
        return true;
    }

    private void settle() {
        // Slides the remaining offset back to 0 over 150 ms, redrawing on each frame.
        mAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
        // The listener runs as the animation starts, on every release or cancel, even if the
        // selection did not change.
        if (mSelectListener != null && !mDataList.isEmpty()) {
            mSelectListener.onSelect(mCurrentSelected, mDataList.get(mCurrentSelected));
        }
    }

    public interface OnSelectListener {
        void onSelect(int position, String text);
    }
}
