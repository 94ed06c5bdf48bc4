/*
 * Password change screen. onCreate wires two fields, an icon that toggles whether the new password
 * is masked, and a submit button. The stored mobile number is read once from the "info"
 * preferences and sent with the old and new passwords to the edit-password endpoint. A SUCCEED
 * result is then split on the response map's code: 0 shows a dialog whose confirm opens the login
 * screen, resets the stored user id to 0 and calls AppManager's AppExit, while any other code
 * shows the server's msg as a toast.
 */
package com.qx.fchj150301.willingox.views.acts.wode.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.ActLogIn;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.Map;

public class ActXGMM extends FBaseAct {
	private ActXGMM context;
	private EditText before;
	public ImageView imageView;
	private boolean isflag;

	private EditText agi;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xgmm);
		context = this;
		setText("修改密码");
		before = (EditText) findViewById(R.id.et_beforepwd);
		agi = (EditText) findViewById(R.id.et_agipwd);
		// TextNum wraps each field with its own limit value: 20 for the old password and 16 for
		// the new one.
		new TextNum(before, 20, context);
		new TextNum(agi, 16, context);

		//初始化显示密码为隐藏
		agi.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		//设置光标显示在最后
		agi.setSelection(agi.getText().length());

		imageView = (ImageView) findViewById(R.id.iv_pass);
		//控件显示默认图标
		imageView.setImageResource(R.drawable.no_password);
		isflag = true;
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The masked state is recognised only by the exact class-plus-password input type.
				// The visible branch sets the visible-password variation alone, so the next click
				// no longer matches and falls through to mask the field again.
				if (agi.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					//监听点击控件将显示状态改为可见密码
					agi.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					//设置光标显示在最后
					agi.setSelection(agi.getText().length());
					//切换图标图片
					imageView.setImageResource(R.drawable.yes_password);
				} else {
					//切换图标图片
					imageView.setImageResource(R.drawable.no_password);
					//监听点击控件将显示状态改为隐藏密码
					agi.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					//设置光标显示在最后
					agi.setSelection(agi.getText().length());
				}
			}
		});
		// Read once when the screen is created; an absent value gives an empty string, which is
		// sent unchanged.
		mobile = getSharedPreferences("info", MODE_PRIVATE).getString("mobile", "");
		findViewById(R.id.bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldpwd = before.getText().toString().trim();
				String newpwd = agi.getText().toString().trim();
				// The old password only has to be non-empty. The new one must be at least 6
				// characters after trimming, so "  abc12 " trims to 5 characters and is rejected.
				if (TextUtils.isEmpty(oldpwd)) {
					ToaShow.popupToast(context, "请输入原密码");
					return;
				}
				if (newpwd.length() < 6) {
					ToaShow.popupToast(context, "新的密码的长度不能小于6");
					return;
				}
				NetWorkPre networkPre = new NetWorkPre();
				networkPre.actionEntity.urlPath = UrlPath.editPwdUriPath;
				networkPre.actionEntity.paramsCode = ParamsCode.POST;
				networkPre.actionEntity.paramMap.put("mobile", mobile);
				networkPre.actionEntity.paramMap.put("oldpwd", oldpwd);
				networkPre.actionEntity.paramMap.put("newpwd", newpwd);
				PresenterManager.getInstance().onAction(networkPre, new IActionChange() {
					@Override
					public void onAction(StautsCode code, Object obj) {
						// A non-SUCCEED status shows nothing here; only a SUCCEED result goes on
						// to read the map.
						if (code == StautsCode.SUCCEED) {
							Map map = (Map) obj;
							// The server's code field decides the outcome, and only 0 is treated
							// as a completed change.
							int code1 = (int) map.get("code");
							if (code1 == 0) {
								new AlertDialog(context).builder().setTitle("提示").setMsg("密码修改成功,请用新密码重新登录").setPositiveButton("确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The login screen is started first, then the stored user
										// id is set to 0 with a synchronous commit, and only then
										// is AppExit called with this activity.
										startActivity(new Intent(context, ActLogIn.class));
										getSharedPreferences("info", MODE_PRIVATE).edit().putLong(UrlPath.userid, 0).commit();
										AppManager.getAppManager().AppExit(context);
									}
								}).show();
							} else ToaShow.popupToast(context, (String) map.get("msg"));
						}
					}
				});
			}
		});
	}
}
