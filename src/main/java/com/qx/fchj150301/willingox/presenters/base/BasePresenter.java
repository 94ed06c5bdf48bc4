/*
 * Presenter base: each instance owns a fresh ActionEntity and isShow starts true.
 */
package com.qx.fchj150301.willingox.presenters.base;

public abstract class BasePresenter {
    public ActionEntity actionEntity = new ActionEntity();
    public boolean isShow = true;
    public abstract void onActionChange(IActionChange iActionChange);
}
