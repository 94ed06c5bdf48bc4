package com.qx.fchj150301.willingox.act.my;

import com.qx.fchj150301.willingox.views.acts.wode.set.ActYJFK;

/**
 * 意见反馈: the program's feedback screen, under the name the older screens start.
 */
public class WActYJFK extends ActYJFK {
}
