/*
 * Shows a password popup for a payment and checks the entered pay password with the server. When
 * PasswordView reports that input is finished, the password is MD5-hashed and sent along with the
 * stored user id. Only a "1" result calls PayPwdResult.sucess and closes the popup; the other
 * known codes show a message and clear the input. The cancel icon and the keyboard's back area
 * close the popup, and forgot-password opens the SMS screen for setting the pay password.
 */
package com.qx.fchj150301.willingox.tools.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.MD5;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.views.ActSmss;

import java.util.Map;

public class PopEnterPassword extends PopupWindow {
	private View mMenuView;
	private PasswordView pwdView;

	@SuppressWarnings("deprecation")
	public PopEnterPassword(final Activity mContext,String name,final PayPwdResult result) {
		super(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext()
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_enter_password, null);
		pwdView = (PasswordView) mMenuView.findViewById(R.id.pwd_view);
		pwdView.setTextAmount(name);
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish(String password) {
				// Only the MD5 digest of the password goes into the request, together with the
				// stored user id, which is 0 if none is stored.
				new NetUtils().setUrl(UrlPath.validationPayPwdUriPath)
						.put("userid", SharePre.getLong("userid", 0L))
						.put("paypwd", MD5.md5(password))
						.getData(new NetworkResult() {
							@Override
							public void sucess(Object object) {
								Map map = (Map) object;
								String validationResult = String.valueOf(map.get("validationResult"));
								// Codes other than 0, 1, 2 and 3 match no branch, so the popup
								// stays open and the input is left as it is.
								if(validationResult.equals("1")){//密码正确
									result.sucess();
									PopEnterPassword.this.dismiss();
								}else if (validationResult.equals("2")) {//未设置密码
									ToaShow.popupToast(mContext,"您没有设置支付密码");
									String mobile = SharePre.getString("mobile", "");
									ActSmss.start(mContext,mobile,"设置支付密码",SharePre.getLong("userid",0L));
									pwdView.clean();
								}else if (validationResult.equals("0")){//密码错误
									// An errcount of "0" means no tries remain, so the lock
									// message is shown instead of the remaining-tries count.
									if(String.valueOf(map.get("errcount")).equals("0")){
										ToaShow.popupToast(mContext,"输入错误次数过多，半小时后解锁");
									}else
										ToaShow.popupToast(mContext,"支付密码错误,还有"+map.get("errcount")+"次机会");
									pwdView.clean();
								}else if (validationResult.equals("3")) {
									ToaShow.popupToast(mContext,"输入错误次数过多，半小时后解锁");
									pwdView.clean();
								}
							}

							@Override
							public void failed(Object object) {
								// On failure the returned object is shown with a retry hint, and
								// the input is cleared so the user can type again.
								ToaShow.popupToast(mContext,object+"请重试");
								pwdView.clean();
							}
						});
			}
		});
		pwdView.getImgCancel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		pwdView.getFgPwd().setOnClickListener(new View.OnClickListener() {
			@Override//忘记密码
			public void onClick(View v) {
				String mobile = SharePre.getString("mobile", "");
				ActSmss.start(mContext,mobile,"设置支付密码",SharePre.getLong("userid",0L));
			}
		});
		// The keyboard's back area closes the popup, just like the cancel icon.
		pwdView.getVirtualKeyboardView().getLayoutBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.pop_add_ainm);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x66000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
}
