/*
 * Callback run after the server confirms the entered pay password.
 */
package com.qx.fchj150301.willingox.tools.pay;

public interface PayPwdResult {
    void sucess();
}
