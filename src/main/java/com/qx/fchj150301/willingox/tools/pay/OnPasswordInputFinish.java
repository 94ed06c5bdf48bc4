/*
 * Callback that receives the typed password once password entry is complete.
 */
package com.qx.fchj150301.willingox.tools.pay;

public interface OnPasswordInputFinish {
	void inputFinish(String password);
}
