/*
 * Fragment for the signed-in user's profile page. It shows name, corp name, avatar and integral
 * from the shared static WillingOXApp.userData, and routes every tap through one listener to other
 * screens, cache clearing, update checks, avatar change or logout. Changing the avatar is a chain
 * of activity results: a chooser dialog opens the camera or gallery, the chosen image goes to
 * CropImageActivity, and the crop result is uploaded, followed by a background re-login and a
 * broadcast. Network calls build a NetWorkHelper with a callback, and each callback dismisses the
 * progressDialog that waitingDialong showed, where one was shown.
 */
package com.qx.fchj150301.willingox.act.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.act.login.WActLogIn;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.UpFormFiles;
import com.qx.fchj150301.willingox.entity.UserData;
import com.qx.fchj150301.willingox.imgcrop.CropImageActivity;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.network.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The avatar image and all eight buttons are wired to the single listener ocl, which dispatches on
 * view id.
 */
public class WFgmtMy extends BaseFgmt {
	private TextView tv_name;
	private TextView tv_grade;
	private TextView tv_jf;
	private RoundImageView cimgView_Avatar;
	/**
	 * Static, so every instance of this fragment shares it. It holds the timestamped file name the
	 * camera writes into, set in upImage and read back when FLAG_CHOOSE_PHONE returns. It is also
	 * put into the saved-instance Bundle so a recreated view restores it.
	 */
	private static String localTempImageFileName = "";
	/**
	 * Request codes for the three activity-result stages. They must stay distinct, because
	 * onActivityResult picks its branch by requestCode alone. FLAG_CHOOSE_PHONE is the camera
	 * capture.
	 */
	private final static int FLAG_CHOOSE_IMG = 5;
	private final static int FLAG_CHOOSE_PHONE = 6;
	private final static int FLAG_MODIFY_FINISH = 7;
	/**
	 * Built on the first avatar tap and reused on later taps, so its listener and items are
	 * created only once.
	 */
	private AlertDialog dialog;
	private UpdateManager um;

	private Button btn_roles;
	private Button btn_kechb;
	private Button btn_chpw;
	private Button btn_yjfk;
	private Button btn_about;
	private Button btn_softupdata;
	private Button btn_exit;
	private Button btn_clearCacher;

	/**
	 * Mirrors the last value passed to setUserVisibleHint.
	 */
	private boolean isdisPlay = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fgmt_gmy, null);
		// Restores the camera file name when the view is rebuilt, so a camera result that arrives
		// afterwards still finds the captured file.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("localTempImageFileName")) {
			localTempImageFileName = savedInstanceState
					.getString("localTempImageFileName");
		}
		initView(v);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTempImageFileName", localTempImageFileName);
	}

	@Override
	public void onResume() {
		// Runs on every resume, so a photo or name changed elsewhere shows when the user returns
		// to this page.
		tv_name.setText(WillingOXApp.userData.realname);
		tv_grade.setText(WillingOXApp.userData.corpname);
		ImageLoader.getInstance().displayImage(WillingOXApp.userData.photo,
				cimgView_Avatar, WillingOXApp.options);
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isdisPlay = isVisibleToUser;
		// The hint can arrive before onCreateView has run, when tv_jf is still null. In that case
		// the getJF call at the end of initView does the first load. Later, each time the page
		// becomes visible, the integral is fetched again.
		if (isVisibleToUser && tv_jf != null) {
			getJF();
		}
	}

	private void initView(View v) {
		cimgView_Avatar = (RoundImageView) v.findViewById(R.id.my_headimg);
		cimgView_Avatar.isCircle = 2;
		cimgView_Avatar.setOnClickListener(ocl);
		tv_name = (TextView) v.findViewById(R.id.my_tv_name);
		tv_grade = (TextView) v.findViewById(R.id.my_tv_grade);
		tv_jf = (TextView) v.findViewById(R.id.my_tv_jf);
		// Shows the cached integral at once. The getJF call below replaces it with the server
		// value when the request succeeds.
		tv_jf.setText("积分 : " + WillingOXApp.userData.integral);

		btn_roles = (Button) v.findViewById(R.id.my_btn_roles);
		btn_kechb = (Button) v.findViewById(R.id.my_btn_kchb);
		btn_kechb.setOnClickListener(ocl);
		btn_chpw = (Button) v.findViewById(R.id.my_btn_chpw);
		btn_yjfk = (Button) v.findViewById(R.id.my_btn_yj);
		btn_about = (Button) v.findViewById(R.id.my_btn_about);
		btn_softupdata = (Button) v.findViewById(R.id.my_btn_updata);
		btn_exit = (Button) v.findViewById(R.id.my_btn_exit);
		btn_clearCacher = (Button) v.findViewById(R.id.my_btn_clearcacher);

		btn_exit.setOnClickListener(ocl);
		btn_roles.setOnClickListener(ocl);
		btn_chpw.setOnClickListener(ocl);
		btn_yjfk.setOnClickListener(ocl);
		btn_about.setOnClickListener(ocl);
		btn_softupdata.setOnClickListener(ocl);
		btn_clearCacher.setOnClickListener(ocl);

		getJF();
	}

	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_headimg:
				upImage();
				break;
			// jumpCode 1 is passed on to WActRolesList as an extra. The value is read by that
			// activity.
			case R.id.my_btn_roles:
				Intent intent1 = new Intent(getActivity(), WActRolesList.class);
				intent1.putExtra("jumpCode", 1);
				startActAnim(intent1);
				break;
			case R.id.my_btn_kchb:
				Intent intent2 = new Intent(getActivity(), WActCurriculum.class);
				startActAnim(intent2);
				break;
			case R.id.my_btn_chpw:
				Intent intent3 = new Intent(getActivity(), WActChangePwd.class);
				startActAnim(intent3);
				break;
			case R.id.my_btn_yj:
				Intent intent5 = new Intent(getActivity(), WActYJFK.class);
				startActAnim(intent5);
				break;
			case R.id.my_btn_clearcacher:
				// Clearing both the memory cache and the disc cache makes every image, including
				// avatars, load again from its URL.
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				imageLoader.clearDiscCache();
				Toast.makeText(getActivity(), "清理完成...", Toast.LENGTH_LONG)
						.show();
				break;
			case R.id.my_btn_updata:
				if (um == null) {
					um = new UpdateManager(getActivity());
				}
				Log.v("WFgmtMy", "checkUpdate is called UpdateManager.isEnd == "
						+ UpdateManager.isEnd);
				// UpdateManager.isEnd is a static flag that gates a new check. While it is false,
				// only a short toast is shown and no second check is started.
				if (UpdateManager.isEnd) {
					um.isTs = true;
					um.checkUpdate();
					Toast.makeText(getActivity(), "正在检查更新...",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "正在努力的请求...",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.my_btn_exit:
				exitAcc();
				break;

			default:
				break;
			}
		}
	};

	private void upImage() {
		if (dialog == null) {
			final DialogInterface.OnClickListener chooseListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index into the items array given to setItems below. Index 0 is
					// the first item, the camera, and any other index is the gallery, so
					// reordering that array changes the behaviour.
					if (which == 0) { // 拍照上传
						// Without mounted external storage the camera branch does nothing and
						// shows no message.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							try {
								localTempImageFileName = "";
								// The name is the current time in milliseconds plus ".jpg". For
								// example, a time of 123456789 ms gives "123456789.jpg", so each
								// capture gets a fresh file.
								localTempImageFileName = String
										.valueOf((new Date()).getTime())
										+ ".jpg";
								File filePath = new File(
										WillingOXApp.appFiles + "/photo/");
								// Creates the photo directory before the camera is asked to write
								// into it.
								if (!filePath.exists()) { // 文件不存在
									filePath.mkdirs(); // 创建文件目录
								}
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								File f = new File(filePath,
										localTempImageFileName);
								Uri u = Uri.fromFile(f);
								intent.putExtra("orientation", 0);
								// With EXTRA_OUTPUT set, the camera writes the image to this file.
								// The result Intent is not relied on, and the FLAG_CHOOSE_PHONE
								// branch rebuilds the path from localTempImageFileName instead.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
								startActivityForResult(intent, FLAG_CHOOSE_PHONE);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getActivity(), "未找到相机应用",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else { // 选择相册
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, FLAG_CHOOSE_IMG);
					}
				}
			};
			dialog = new AlertDialog.Builder(getActivity())
					.setItems(new String[] { "相机", "相册" }, chooseListener)
					.create();
		}
		// Skips show while the dialog is already open, so rapid taps do not stack calls.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = "";
		Activity mCon = getActivity();
		// Gallery result. A URI with an authority, such as a content URI, is resolved to a file
		// path through the MediaStore DATA column. A URI without one is treated as a file URI and
		// its path is used directly. Either path is then sent to cropping.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getActivity().getContentResolver().query(
							uri, new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						Toast.makeText(mCon, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					int index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// Covers an empty cursor and a missing DATA column. The cursor is closed on
					// this exit path and after a successful read.
					if (!cursor.moveToFirst() || index < 0) {
						cursor.close();
						Toast.makeText(mCon, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					path = cursor.getString(index);
					cursor.close();

					Intent intent = new Intent(getActivity(),
							CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Intent intent = new Intent(getActivity(),
							CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}

			}
			// Each stage calls super and returns, so a single result never falls through into a
			// later branch.
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (requestCode == FLAG_CHOOSE_PHONE && resultCode == Activity.RESULT_OK) {
			File f = new File(WillingOXApp.appFiles + "/photo/",
					localTempImageFileName);
			Intent intent = new Intent(getActivity(), CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// The crop activity returns the cropped image location in its "path" extra. A cancelled
		// crop or a null Intent uploads nothing.
		if (requestCode == FLAG_MODIFY_FINISH
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String path1 = data.getStringExtra("path");
				upFile(path1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks connectivity first and only toasts when offline. When online, it posts the user id as
	 * a form field and one multipart file under the field name "fileMap", read from
	 * appFiles/photo/growth_avatar.jpg.
	 */
	private void upFile(final String path) {
		if (!NetsHelper.checkConnection(getActivity())) {
			Toast.makeText(getActivity(), "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT)
					.show();
		} else {
			this.waitingDialong(getActivity(), "正在上传头像...");
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("userid", WillingOXApp.userData.userid);
			UpFormFiles ufile = new UpFormFiles("growth_avatar.jpg", new File(
					WillingOXApp.appFiles + "/photo/growth_avatar.jpg"),
					"fileMap", "image/*");
			ArrayList<UpFormFiles> filelist = new ArrayList<UpFormFiles>();
			filelist.add(ufile);

			new NetWorkHelper(WillingOXApp.URL
					+ "mobileAp/uploadMyPhoto.shtml", paramMap, filelist,
					new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							progressDialog.dismiss();
							try {
								JSONObject jsonObj = new JSONObject(response);
								// A resultcode of 0 means success. Any other code is turned into a
								// message through NetWorkHelper.errorMsg and nothing else changes.
								int resultcode = jsonObj.getInt("resultcode");
								if (resultcode != 0) {
									Toast.makeText(
											getActivity(),
											NetWorkHelper
													.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									// Stores the photo URL returned by the server and persists
									// userData. Both image caches are then cleared before
									// redisplay, so an image cached under the same URL is not
									// shown again.
									WillingOXApp.userData.photo = jsonObj
											.getString("photo");
									WillingOXApp
											.savaCurrentUserData(WillingOXApp.userData);
									ImageLoader imageLoader = ImageLoader
											.getInstance();
									imageLoader.clearMemoryCache();
									imageLoader.clearDiscCache();
									ImageLoader.getInstance().displayImage(
											WillingOXApp.userData.photo,
											cimgView_Avatar,
											WillingOXApp.options);
									updateIdImg();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "头像上传失败,请重试",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							progressDialog.dismiss();
							Toast.makeText(getActivity(), response,
									Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	/**
	 * Sends a login request with the stored account and password, then broadcasts
	 * "com.att.userinfochange" so any registered receiver can refresh user info. The broadcast
	 * goes out without waiting for the login response.
	 */
	protected void updateIdImg() {
		logIn(WillingOXApp.userData.userAcc, WillingOXApp.userData.userPwd);
		Intent intent = new Intent();
		intent.setAction("com.att.userinfochange");
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Writes acc and pwd back into userData on any successful HTTP response. The raw response is
	 * cached under "mobileAp/login.shtml" only when resultcode is 0. Failed requests are ignored.
	 */
	private void logIn(final String acc, final String pwd) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", acc));
		params.add(new BasicNameValuePair("pwd", pwd));
		new NetWorkHelper(WillingOXApp.URL + "mobileAp/login.shtml", params,
				new NetWorkHelper.NetCallBack() {

					@Override
					public void onResponseSucceed(Header[] headers,
							String response) {
						progressDialog.dismiss();
						WillingOXApp.userData.userAcc = acc;
						WillingOXApp.userData.userPwd = pwd;
						try {
							JSONObject jsonObj = new JSONObject(response);
							int resultcode = jsonObj.getInt("resultcode");
							if (resultcode == 0) {
								WillingOXApp.dbHelpser.saveDataCache(
										"mobileAp/login.shtml", response);
							}
						} catch (JSONException e) {
							progressDialog.dismiss();
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailed(String response) {

					}
				});
	}

	/**
	 * Sends mobile, pwd and the push client id to the logout endpoint. Local state is cleared only
	 * when the server answers with resultcode 0.
	 */
	private void exitAcc() {
		if (!NetsHelper.checkConnection(getActivity())) {
			Toast.makeText(getActivity(), "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT)
					.show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile",
					WillingOXApp.userData.userAcc));
			params.add(new BasicNameValuePair("pwd", WillingOXApp.userData.userPwd));
			params.add(new BasicNameValuePair("clientid",
					WillingOXApp.clientID));
			this.waitingDialong(getActivity(), "正在退出登录...");
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/loginOut.shtml",
					params, new NetWorkHelper.NetCallBack() {

						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							progressDialog.dismiss();
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								if (resultcode != 0) {
									Toast.makeText(
											getActivity(),
											NetWorkHelper
													.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									// Clears local data in this order: a fresh empty UserData, the
									// saved user, the cached login response, stored push messages
									// and the login flag. It then cancels notification 0, opens
									// the login screen, finishes the host activity and stops the
									// push service.
									WillingOXApp.userData = new UserData();
									WillingOXApp.savaCurrentUserData(null);
									WillingOXApp.dbHelpser
											.delDataCahe("mobileAp/login.shtml");
									WillingOXApp.dbHelpser.delPushMsg();
									WillingOXApp.isLogIn = false;
									WillingOXApp.setIsLogIn();
									WillingOXApp.mNotificationManager.cancel(0);
									Intent intent = new Intent(getActivity(),
											WActLogIn.class);
									startActAnim(intent);
									getActivity().finish();
									PushManager.getInstance().stopService(
											getActivity()
													.getApplicationContext());
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "退出登录失败,请重试",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							progressDialog.dismiss();
							Toast.makeText(getActivity(), response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Fetches the integral for the current userid. On resultcode 0 the value is read as a long,
	 * shown in tv_jf and saved with userData. Malformed JSON is only logged, and the label keeps
	 * its previous value.
	 */
	private void getJF() {
		if (!NetsHelper.checkConnection(getActivity())) {
			Toast.makeText(getActivity(), "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT)
					.show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",
					WillingOXApp.userData.userid));
			this.waitingDialong(getActivity(), "获取积分...");
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/getIntegral.shtml",
					params, new NetWorkHelper.NetCallBack() {

						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							progressDialog.dismiss();
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								if (resultcode != 0) {
									Toast.makeText(
											getActivity(),
											NetWorkHelper
													.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									WillingOXApp.userData.integral = jsonObj
											.getLong("integral");
									tv_jf.setText("积分 : "
											+ WillingOXApp.userData.integral);
									WillingOXApp
											.savaCurrentUserData(WillingOXApp.userData);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							progressDialog.dismiss();
							Toast.makeText(getActivity(), response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
