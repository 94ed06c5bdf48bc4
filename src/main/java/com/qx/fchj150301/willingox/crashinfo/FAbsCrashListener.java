package com.qx.fchj150301.willingox.crashinfo;

import android.content.Context;

/**
 * Same contract as the program's listener, which holds the implementation.
 */
public abstract class FAbsCrashListener extends com.qx.fchj150301.willingox.utils.crashinfo.FAbsCrashListener {

    public FAbsCrashListener(Context context) {
        super(context);
    }
}
