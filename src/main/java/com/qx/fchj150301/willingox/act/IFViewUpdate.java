/*
 * Callbacks a view implements so other code can change its content, show, hide or refresh it, show
 * toasts, navigate and get its context.
 */
package com.qx.fchj150301.willingox.act;

import android.content.Context;
import android.os.Message;

public interface IFViewUpdate {
	  public void setViewContent(Message msg);
	  public void setViewHide(Message msg);
	  public void setViewShow(Message msg);
	  public void setViewDataChange(Message msg);
	  public void setToastShow(String msg);
	  public void viewGoNext(Message msg);
	  public void viewToBack(Message msg);
	  public Context getContext();
}
