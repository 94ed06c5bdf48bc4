// Stand-in for SmartRefreshLayout 1.x: a vertical layout whose header opens on a pull-down or autoRefresh and closes on finishRefresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The library's layout extends ViewGroup and slides the content by an offset; this stub is a
 * vertical LinearLayout that opens the header, its first child, by raising that child's height
 * from 0, which pushes the content down.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final int headerHeight;
    private final int touchSlop;
    private RefreshHeader header;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private int pull;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Starts a refresh once the caller has returned, as if the user had pulled. */
    @Override
    public void autoRefresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    @Override
    public void finishRefresh() {
        // The header shuts at once in this stub, with no finish state, delay or animation, where
        // the library shows it finished and animates it closed.
        refreshing = false;
        setHeaderHeight(0, RefreshHeader.STATE_PULL);
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderHeight(headerHeight, RefreshHeader.STATE_REFRESHING);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void setHeaderHeight(int height, int state) {
        if (header == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        View view = header.getView();
        view.getLayoutParams().height = height;
        view.requestLayout();
        header.onStateChanged(state);
    }

    /** Takes over a downward drag when the content is already at its top. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && e.getY() - downY > touchSlop) {
            View content = getChildAt(getChildCount() - 1);
            return content == null || !content.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshing) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pull = (int) Math.max(0, (e.getY() - downY) / 2);
                setHeaderHeight(pull, pull >= headerHeight ? RefreshHeader.STATE_RELEASE : RefreshHeader.STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (e.getActionMasked() == MotionEvent.ACTION_UP && pull >= headerHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0, RefreshHeader.STATE_PULL);
                }
                pull = 0;
                return true;
            default:
                return true;
        }
    }
}
