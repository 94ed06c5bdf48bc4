/*
 * A list footer with three states: hidden, a spinner with loading text, or an end message; both
 * pieces sit in one FrameLayout at 48dp high, and setStatus shows at most one of them while
 * recording the state that canLoadMore reads.
 */
package com.qx.fchj150301.willingox.ui.custorviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * IRecyclerView 的加载更多尾部：加载中显示进度，到底显示提示文字
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING, THE_END
    }

    private Status mStatus = Status.GONE;
    private final LinearLayout loadingView;
    private final TextView theEndView;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        loadingView = new LinearLayout(context);
        loadingView.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context);
        // The spinner is a square half the footer height.
        loadingView.addView(progressBar, new LinearLayout.LayoutParams(height / 2, height / 2));
        TextView loadingText = text(context);
        loadingText.setText("正在加载...");
        loadingView.addView(loadingText);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        theEndView = text(context);
        addView(theEndView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // Starts with both pieces hidden.
        setStatus(Status.GONE);
    }

    private TextView text(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        return view;
    }

    public void setStatus(Status status) {
        setStatus(status, "没有更多了");
    }

    /** @param message THE_END 时显示的文字 */
    public void setStatus(Status status, String message) {
        mStatus = status;
        loadingView.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        theEndView.setVisibility(status == Status.THE_END ? VISIBLE : GONE);
        // The one-argument setStatus always passes its default text, so a custom end message must
        // go through this form each time.
        theEndView.setText(message);
    }

    public boolean canLoadMore() {
        // Only the hidden state allows another load; both LOADING and THE_END block it until
        // setStatus(GONE).
        return mStatus == Status.GONE;
    }
}
