/*
 * Lays out a list of name labels left to right, wrapping to a new row when the next one would pass
 * the right edge. The setData methods rebuild the children from either a like list or a list of
 * maps, and onMeasure and onLayout walk the children with the same wrap rule, so the measured
 * height matches where children are placed.
 */
package com.qx.fchj150301.willingox.ui.custorviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qx.fchj150301.willingox.entity.QuZiEntity;

import java.util.List;
import java.util.Map;

/**
 * 自动换行的名字列表：点赞的人、收件人
 */
public class FlowLayout extends ViewGroup {
    private final int spacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (6 * getResources().getDisplayMetrics().density);
    }

    /** 点赞的人 */
    public void setData(List<QuZiEntity.ListInfoBean.LikeListBean> likeList) {
        removeAllViews();
        for (int i = 0; i < likeList.size(); i++) {
            // Every name but the last gets a full-width comma appended.
            addName(likeList.get(i).getUserName() + (i < likeList.size() - 1 ? "，" : ""), 0xFF55C485);
        }
    }

    /** 收件人（服务器返回的 realname / isread），已读绿色、未读灰色 */
    public void setData2(List list) {
        removeAllViews();
        for (Object o : list) {
            Map map = (Map) o;
            Object isread = map.get("isread");
            // isread may come as a number or as text; either way only 1 counts as read, and
            // anything else, null included, as unread.
            boolean read = isread instanceof Number ? ((Number) isread).intValue() == 1 : "1".equals(String.valueOf(isread));
            addName(String.valueOf(map.get("realname")), read ? 0xFF55C485 : 0xFF999999);
        }
    }

    private void addName(String name, int color) {
        TextView view = new TextView(getContext());
        view.setText(name);
        view.setTextColor(color);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width never wraps.
        int maxWidth = mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps a child wider than the row on the current row instead of
            // leaving an empty one. With maxWidth 100, spacing 6 and widths 50, 40, 30, x goes 56
            // then 102, then 30 no longer fits, so a new row starts and the widest row is 96.
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            // Same wrap rule as onMeasure, but against the width actually given, counted from the
            // left padding.
            if (x > getPaddingLeft() && x + w > maxRight) {
                y += lineHeight + spacing;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
