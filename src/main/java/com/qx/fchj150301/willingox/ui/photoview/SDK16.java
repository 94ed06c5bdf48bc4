/*
 * Static helper that runs a Runnable on the view's next animation frame.
 */
package com.qx.fchj150301.willingox.ui.photoview;

import android.view.View;

public class SDK16
{

    public static void postOnAnimation(View view, Runnable runnable)
    {
        view.postOnAnimation(runnable);
    }
}
