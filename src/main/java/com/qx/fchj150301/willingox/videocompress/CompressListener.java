/*
 * Callbacks for the result and progress of a video compression run.
 */
package com.qx.fchj150301.willingox.videocompress;

public interface CompressListener {

    void onExecSuccess(String data);

    void onExecFail(String reason);

    void onExecProgress(String message);

}
