/*
 * Callback receiving a status code and a result object.
 */
package com.qx.fchj150301.willingox.presenters.base;

import com.qx.fchj150301.willingox.providers.base.StautsCode;

public interface IActionChange {

    void onAction(StautsCode code, Object o);
}
