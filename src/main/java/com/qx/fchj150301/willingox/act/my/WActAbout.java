/*
 * Declares a screen as a bare BaseActivity that adds no behavior.
 */
package com.qx.fchj150301.willingox.act.my;

import com.qx.fchj150301.willingox.act.BaseActivity;

public class WActAbout extends BaseActivity {
}
