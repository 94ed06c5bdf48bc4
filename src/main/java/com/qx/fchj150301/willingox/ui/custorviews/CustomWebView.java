/*
 * Adds pull-to-refresh to a WebView. onScrollChanged tracks the vertical scroll position. When the
 * page is at the top and the finger drags down, the view moves down by half the drag. Moving past
 * 50dp arms a refresh and reports it through canRefresh. On release the view animates back, and
 * onRefresh fires if the refresh was armed.
 */
package com.qx.fchj150301.willingox.ui.custorviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;

public class CustomWebView extends WebView {
    /**
     * Holds one of the two state constants; canRefresh is called only when the state changes.
     */
    private int state = PULL_TO_REFRESH;
    private OnRefreshListener listener;
    public CustomWebView(Context context) {
        super(context);
        // Converts 50dp to pixels, for example 150px at density 3. Each constructor sets it, since
        // the field starts at 0.
        REFRESH_DISTANCE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());
    }
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        REFRESH_DISTANCE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());
    }
    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        REFRESH_DISTANCE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());
    }

    /**
     * The two values are only compared with each other.
     */
    private static final int RELEASE_TO_REFRESH = 0x0000ad;
    private static final int PULL_TO_REFRESH = 0x00022E;
    private float downY;
    private float downY2;
    private float deltaY;
    private float REFRESH_DISTANCE = 0;
    private int webViewScrollY;


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the vertical scroll offset, and 0 means the page is at its top.
        webViewScrollY = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While the page is scrolled, the start point follows the finger, so the pull is
                // counted only from the moment the top is reached.
                if (webViewScrollY > 0) downY = event.getY();
                deltaY = event.getY() - downY;
                if (deltaY > 0 && webViewScrollY == 0){
                    // Halving the drag means a 400px drag moves the view 200px, which passes a
                    // 150px threshold.
                    float translationY = (float) (deltaY*0.5);
                    setY(translationY);

                    if (translationY > REFRESH_DISTANCE){
                        if (state != RELEASE_TO_REFRESH) {
                            state = RELEASE_TO_REFRESH;
                            setReleaseToRefresh(true);
                        }
                    }else{
                        if (state != PULL_TO_REFRESH){
                            state = PULL_TO_REFRESH;
                            setReleaseToRefresh(false);
                        }
                    }
                }else{
                    // An upward drag, or a page that is not at its top, puts the view back in
                    // place.
                    setY(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ViewCompat.animate(this)
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(200)
                        .start();
                // Refreshes only if released (not cancelled) past the threshold, then tells the
                // listener refresh is no longer armed.
                if (state == RELEASE_TO_REFRESH){
                    if (listener != null) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) listener.onRefresh();
                        listener.canRefresh(false);
                    }
                }
                state = PULL_TO_REFRESH;
                break;
        }
        float contentY = getY();
        // While the view is pulled down, the event is consumed so the WebView does not scroll its
        // content as well.
        if (contentY > 0) return true;
        return super.onTouchEvent(event);
    }

    private void setReleaseToRefresh(boolean boo){
        if (listener != null) listener.canRefresh(boo);
    }

    public void setOnRefreshListener(OnRefreshListener listener){
        this.listener = listener;
    }



    /**
     * canRefresh(true) fires when the pull crosses the threshold, and false when it drops back
     * below it or after an armed release. onRefresh fires on an armed ACTION_UP.
     */
    public interface OnRefreshListener{
        void canRefresh(boolean refresh);
        void onRefresh();
    }
}
