/*
 * Base for fragments: it caches the application object when the view is created and offers shared
 * helpers. These are a waiting dialog that is built once and reused, activity starts and finishes
 * paired with slide animations, and a back-key handler. That handler lets subclasses veto leaving
 * through PreExitDo before exitAct finishes the host activity.
 */
package com.qx.fchj150301.willingox.act;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;

public abstract class BaseFgmt extends Fragment {
	protected WillingOXApp willingOXApp;
	protected Dialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set on each view creation, so subclasses that override onCreateView must call super or
		// willingOXApp stays null.
		willingOXApp = (WillingOXApp) getActivity().getApplication();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void waitingDialong(final Context context, String text) {
		// The dialog is built only once, with the first context passed; later calls reuse it and
		// only replace the text, so the context argument has no effect after the first call.
		if (progressDialog == null) {
			progressDialog = new Dialog(context, R.style.waitDialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.waitingdialg_lay);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		TextView tv = (TextView) progressDialog.findViewById(R.id.waiting_tv_text);
		tv.setText(text);
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public void startActAnim(Intent intent) {
		startActivity(intent);
		// The transition call follows startActivity so it applies to this launch; exitAct uses the
		// mirrored pair.
		getActivity().overridePendingTransition(R.anim.act_dync_in_from_right,
				R.anim.act_dync_out_to_left);
	}
	public void startActivityForResultAnim(Intent intent,int requestCode){
		startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.act_dync_in_from_right,
				R.anim.act_dync_out_to_left);
	}
	public void exitAct() {
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.act_dync_in_from_left,
				R.anim.act_dync_out_to_right);
	}
	
	/**
	 * Hook for onKeyDown: return true to keep the activity open, or false, the default, to let
	 * exitAct run.
	 */
	@SuppressWarnings("deprecation")
	protected boolean PreExitDo() {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			boolean isEtgo = PreExitDo();
			if (!isEtgo) {
				exitAct();
			}
		}
		// Every key is reported as handled, including non-back keys and repeated back presses.
		return true;
	}
}
