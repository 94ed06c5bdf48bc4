/*
 * Android Handler that forwards each delivered Message to an optional OnHandlerResponse callback,
 * which can be given at construction or replaced later through the setter.
 */
package com.qx.fchj150301.willingox.utils;

import android.os.Handler;
import android.os.Message;

public class FHandler extends Handler{

    private OnHandlerResponse onHandlerResponse;
    public FHandler() {
    }

    public FHandler(OnHandlerResponse onHandlerResponse) {
        this.onHandlerResponse = onHandlerResponse;
    }

    public void setOnHandlerResponse(OnHandlerResponse onHandlerResponse) {
        this.onHandlerResponse = onHandlerResponse;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no callback set, messages just fall through to the base handling.
        if (onHandlerResponse != null)
            onHandlerResponse.onResponse(msg);
        super.handleMessage(msg);
    }

    public interface OnHandlerResponse {
        void onResponse(Message msg);
    }



}
