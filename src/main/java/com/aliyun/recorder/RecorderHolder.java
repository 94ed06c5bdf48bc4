/*
 * Hands out a shared Recorder through static methods; refCount decides whether getInstance builds
 * a new one and whether destroyInstance drops the held one.
 */
package com.aliyun.recorder;

import android.content.Context;
import android.util.Log;

import com.aliyun.recorder.api.RecorderApi;

public class RecorderHolder {

    private static Recorder instance = null;
    private static int refCount = 0;

    public static RecorderApi getInstance(Context mContext) {
        Log.e("qucore","getRecorderInstance p is "+refCount);

        // Trace from zero: the first call creates an instance and sets refCount to 1. A second
        // call replaces it, returns refCount to 0, and hands back the new instance.
        if (refCount > 0) {
            instance = new Recorder(mContext);
            Log.e("qucore", "new instance ++");
            refCount--;
        }
        if (instance == null) {
            instance = new Recorder(mContext);
            Log.e("qucore", "new instance");
            refCount++;
        }
        return instance;
    }

    /**
     * With refCount at 0, nothing is dropped and the count rises to 1.
     */
    public static void destroyInstance() {
        Log.e("qucore","destroyRecorderInstance p is "+RecorderHolder.refCount);
        if (refCount > 0) {
            Log.e("qucore", "delete instance");
            instance = null;
            refCount--;
        }
        else {
            refCount++;
        }

    }


}
