/*
 * Callbacks reporting whether a loading step succeeded or failed with a reason.
 */
package com.qx.fchj150301.willingox.videocompress;

public interface InitListener {

    void onLoadSuccess();

    void onLoadFail(String reason);

}
