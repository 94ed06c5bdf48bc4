/*
 * Singleton holder plus a static forwarder; onAction needs no instance and just passes the
 * listener to the presenter's onActionChange.
 */
package com.qx.fchj150301.willingox.presenters;

import com.qx.fchj150301.willingox.presenters.base.BasePresenter;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;

public class PresenterManager {

    public static PresenterManager getInstance(){
        return PresenterManagerInstance.INSTANCE;
    }

    /**
     * Loaded only on the first getInstance call, so the single instance is built once under the
     * JVM's class-initialization lock.
     */
    private static class PresenterManagerInstance{
        private static PresenterManager INSTANCE = new PresenterManager();
    }

    public static void onAction(BasePresenter presenter, IActionChange iActionChange) {
        presenter.onActionChange(iActionChange);
    }
}
