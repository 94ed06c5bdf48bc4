/*
 * Side-menu fragment that shows the current user's name and avatar from the app-wide user data and
 * opens other screens when menu items are tapped. Tapping the avatar lets the user pick a camera
 * photo or a gallery image. The result goes through onActivityResult to a crop screen, and the
 * crop result is then uploaded. After a successful upload the new photo URL is stored and saved,
 * the image caches are cleared and the avatar redrawn, and then updateIdImg logs in again and
 * broadcasts a user-info change. The camera file name lives in a static field and in saved state,
 * so the camera result can still be located.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.act.hd.WActZwzs;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.UpFormFiles;
import com.qx.fchj150301.willingox.imgcrop.CropImageActivity;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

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
 * 左侧菜单
 * 
 */
public class WFgmtLeft extends BaseFgmt {
	/**
	 * One listener serves all eleven views wired in initView and dispatches on the view id; ids
	 * with no case fall to default and do nothing.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_headimg:
				upImage();
				break;
			case R.id.my_tv_name:
				Intent intenttomyinfo = new Intent(getActivity(),
						WActMyInfo.class);
				startActAnim(intenttomyinfo);
				break;
			case R.id.left_myspace:
				// 我的主页
				Intent intentbj = new Intent(getActivity(), WActZwzs.class);
				// Passed as a boolean extra, whereas the role-list screen below receives an int
				// under the same key, so each receiver must read its own type.
				intentbj.putExtra("jumpCode", false);
				startActAnim(intentbj);
				break;
			case R.id.left_kechenbiao:
				// 我的课程表
				Intent intent1 = new Intent(getActivity(),
						WActCurriculum.class);
				startActAnim(intent1);
				break;
			case R.id.left_canyuhuodong:
				// 我的报名
				Intent intentwodebaoming = new Intent(getActivity(),
						MyBmActivity.class);
				startActAnim(intentwodebaoming);
				break;
			case R.id.left_wodejifen:// 我的积分
				Intent intentJiFen = new Intent(getActivity(),
						WAcMyIntegral.class);
				startActAnim(intentJiFen);
				break;
			case R.id.left_wodeshoucang:
				// 我的收藏
				Intent intentCollect = new Intent(getActivity(),
						WAcMyCollect.class);
				startActAnim(intentCollect);
				break;
			case R.id.left_qiehuanshenfen:
				// 身份切换
				Intent intent = new Intent(getActivity(), WActRolesList.class);
				intent.putExtra("jumpCode", 1);
				startActAnim(intent);
				break;
			case R.id.left_feedback:// 意见反馈
				Intent intentfeedback = new Intent(getActivity(),
						WActYJFK.class);
				startActAnim(intentfeedback);
				break;
			case R.id.left_setting:
				// 设置
				Intent intentSetting = new Intent(getActivity(),
						WActSettingAc.class);
				startActAnim(intentSetting);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.act_leftmenu, null);
		initView(v);
		// Restores the camera file name when the fragment is recreated while the camera app is
		// open, so the FLAG_CHOOSE_PHONE branch still finds the photo; it is only overwritten when
		// a non-null name was saved.
		if (savedInstanceState != null
				&& savedInstanceState.getString("localTempImageFileName") != null) {
			localTempImageFileName = savedInstanceState
					.getString("localTempImageFileName");
		}
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreateView; the name written here is the one the camera
		// result later rebuilds its path from.
		outState.putString("localTempImageFileName", localTempImageFileName);
	}

	@Override
	public void onResume() {
		// 个人信息
		my_tv_name.setText(WillingOXApp.userData.realname);
		ImageLoader.getInstance().displayImage(WillingOXApp.userData.photo,
				my_headimg, WillingOXApp.options);
		// Hiding or showing is set both ways because the view is reused across resumes and the
		// user type can change between them.
		if (WillingOXApp.userData.usertype == 0) {
			// usertype为0时隐藏班级管理
			left_banjiguanli.setVisibility(View.GONE);
		} else {
			left_banjiguanli.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	// ///////////////////////////////////实例化view//////////////////////////////////////////////////////////
	private RoundImageView my_headimg;// 头像
	private TextView my_tv_name;// 名字
	private Button left_myspace;// 我的主页
	private Button left_kechenbiao;// 我的课程表
	private Button left_banjiguanli;// 班级管理
	private Button left_canyuhuodong;// 我参与的活动
	private Button left_wodejifen;// 我的积分
	private Button left_wodeshoucang;// 我的收藏
	private Button left_qiehuanshenfen;// 切换身份
	private Button left_setting;// 设置
	private Button left_feedback;// 意见反馈

	/**
	 * Must run before onResume, which reads these fields; onCreateView calls it before returning
	 * the view.
	 */
	private void initView(View v) {
		my_headimg = (RoundImageView) v.findViewById(R.id.my_headimg);
		my_headimg.isCircle = 2;
		my_tv_name = (TextView) v.findViewById(R.id.my_tv_name);
		left_myspace = (Button) v.findViewById(R.id.left_myspace);
		left_kechenbiao = (Button) v.findViewById(R.id.left_kechenbiao);
		left_banjiguanli = (Button) v.findViewById(R.id.left_banjiguanli);
		left_canyuhuodong = (Button) v.findViewById(R.id.left_canyuhuodong);
		left_wodejifen = (Button) v.findViewById(R.id.left_wodejifen);
		left_wodeshoucang = (Button) v.findViewById(R.id.left_wodeshoucang);
		left_qiehuanshenfen = (Button) v.findViewById(R.id.left_qiehuanshenfen);
		left_setting = (Button) v.findViewById(R.id.left_setting);
		left_feedback = (Button) v.findViewById(R.id.left_feedback);

		my_headimg.setOnClickListener(ocl);
		left_myspace.setOnClickListener(ocl);
		left_kechenbiao.setOnClickListener(ocl);
		left_banjiguanli.setOnClickListener(ocl);
		left_canyuhuodong.setOnClickListener(ocl);
		left_wodejifen.setOnClickListener(ocl);
		left_wodeshoucang.setOnClickListener(ocl);
		left_qiehuanshenfen.setOnClickListener(ocl);
		left_setting.setOnClickListener(ocl);
		left_feedback.setOnClickListener(ocl);
		my_tv_name.setOnClickListener(ocl);
	}

	// ///////////////////////////////////////////////上传图片////////////////////////////////////////////////
	private AlertDialog dialog;

	private void upImage() {
		// The chooser dialog is built once and then reused; the isShowing check stops a second tap
		// from showing it twice.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(getActivity())
					.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Index 0 is the first item, the camera; any other index opens
									// the gallery picker.
									if (which == 0) {
										// The camera is only offered when external storage is
										// mounted; otherwise the choice does nothing and no
										// message is shown.
										if (Environment
												.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)) {
											try {
												localTempImageFileName = "";
												// The file name is the current time in milliseconds,
												// e.g. a time of 1234567890123 gives
												// "1234567890123.jpg", so each capture gets a new
												// name.
												localTempImageFileName = String
														.valueOf(new Date()
																.getTime())
														+ ".jpg";
												File filePath = new File(
														WillingOXApp.appFiles
																+ "/photo/");
												// mkdirs also creates any missing parent folders of
												// the photo directory.
												if (!filePath.exists()) {
													filePath.mkdirs();
												}
												Intent intent = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);

												File f = new File(filePath,
														localTempImageFileName);
												Uri u = Uri.fromFile(f);
												intent.putExtra(
														MediaStore.Images.Media.ORIENTATION,
														0);
												// With EXTRA_OUTPUT the camera writes the image to
												// this file, so the result branch rebuilds the path
												// from the same folder and name instead of reading
												// the returned intent.
												intent.putExtra(
														MediaStore.EXTRA_OUTPUT,
														u);
												startActivityForResult(intent,
														FLAG_CHOOSE_PHONE);
											} catch (ActivityNotFoundException e) {
												Toast.makeText(getActivity(),
														"未找到相机应用",
														Toast.LENGTH_SHORT).show();
											}
										}
									} else {
										Intent intent = new Intent();
										/* 开启Pictures画面Type设定为image */
										intent.setAction("android.intent.action.PICK");
										intent.setType("image/*");
										/* 取得相片后返回本画面 */
										startActivityForResult(intent,
												FLAG_CHOOSE_IMG);
									}
								}
							}).create();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles three request codes in turn; the first two branches call super and return, so
		// only a crop result can reach the upload.
		Activity mCon = getActivity();
		if (requestCode == FLAG_CHOOSE_IMG
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority, such as a content URI, is queried for its DATA column
				// to get a file path; a URI without one is treated as a plain file path through
				// getPath.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getActivity().getContentResolver().query(
							uri, new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(mCon, "图片没找到", 0).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					if (!cursor.moveToFirst()
							|| cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						Toast.makeText(mCon, "图片没找到", 0).show();
						return;
					}
					String pathImage = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Intent intent = new Intent(getActivity(),
							CropImageActivity.class);
					intent.putExtra("path", pathImage);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Intent intent = new Intent(getActivity(),
							CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (requestCode == FLAG_CHOOSE_PHONE
				&& resultCode == Activity.RESULT_OK) {
			// Rebuilds the exact path used in upImage, which only works while
			// localTempImageFileName still holds the name from that capture.
			File f = new File(WillingOXApp.appFiles + "/photo/",
					localTempImageFileName);
			Intent intent = new Intent(getActivity(), CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// The crop screen returns the path of the cropped image in its "path" extra.
		if (requestCode == FLAG_MODIFY_FINISH
				&& resultCode == Activity.RESULT_OK && data != null) {
			// 返回裁切后图片的存放路径
			String path = data.getStringExtra("path");
			upFile(path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void upFile(String path) {
		// Without a connection only a toast is shown, and no progress dialog is opened that would
		// need dismissing.
		if (!NetsHelper.checkConnection(getActivity())) {
			Toast.makeText(getActivity(), "无网络,请检查网络是否打开!",
					Toast.LENGTH_SHORT).show();
		} else {
			// 显示进度条
			waitingDialong(getActivity(), "正在上传头像...");
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("userid", WillingOXApp.userData.userid);
			// The multipart part is named "fileMap" and is sent as growth_avatar.jpg, read from
			// the fixed file of that name in the app's photo folder; the form also carries the
			// userid.
			UpFormFiles ufile = new UpFormFiles("growth_avatar.jpg", new File(
					WillingOXApp.appFiles + "/photo/growth_avatar.jpg"),
					"fileMap", "image/*");
			ArrayList<UpFormFiles> filelist = new ArrayList<UpFormFiles>();
			filelist.add(ufile);
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/uploadMyPhoto.shtml",
					paramMap, filelist, new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							progressDialog.dismiss();
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								// A non-zero resultcode is shown through NetWorkHelper.errorMsg;
								// only zero counts as success and reads the new "photo" URL.
								if (resultcode != 0) {
									Toast.makeText(getActivity(),
											NetWorkHelper.errorMsg(resultcode),
											0).show();
								} else {
									WillingOXApp.userData.photo = jsonObj
											.getString("photo");
									WillingOXApp
											.savaCurrentUserData(WillingOXApp.userData);
									ImageLoader imageLoader = ImageLoader
											.getInstance();
									// Both caches are cleared so displayImage loads the new avatar
									// from the network and not a stored copy of the old one.
									imageLoader.clearMemoryCache();
									imageLoader.clearDiscCache();
									ImageLoader.getInstance().displayImage(
											WillingOXApp.userData.photo,
											my_headimg, WillingOXApp.options);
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
	 * 头像更新后重新登录并广播用户信息变更
	 */
	protected void updateIdImg() {
		// The login is sent without waiting for its reply, so the broadcast below goes out before
		// the login response arrives.
		logIn(WillingOXApp.userData.userAcc, WillingOXApp.userData.userPwd);
		Intent intent = new Intent();// 创建Intent对象
		// Receivers registered elsewhere for this action can reload the user's details.
		intent.setAction("com.att.userinfochange");// 设置Intent Action 属性
		getActivity().sendBroadcast(intent);// 发送广播
	}

	/**
	 * Posts the account as "mobile" and the password as "pwd". On a response it stores both back
	 * on the user data and caches the raw response under the login path, but only when resultcode
	 * is 0. The failure callback does nothing.
	 */
	private void logIn(final String acc, final String pwd) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", acc));// 电话
		params.add(new BasicNameValuePair("pwd", pwd));// 密码

		new NetWorkHelper(WillingOXApp.URL + "mobileAp/login.shtml", params,
				new NetWorkHelper.NetCallBack() {
					// 成功
					@Override
					public void onResponseSucceed(
							org.apache.http.Header[] headers, String response) {
						progressDialog.dismiss();
						WillingOXApp.userData.userAcc = acc;
						WillingOXApp.userData.userPwd = pwd;
						try {
							JSONObject jsonobject = new JSONObject(response);
							int resultcode = jsonobject.getInt("resultcode");
							if (resultcode == 0) {
								WillingOXApp.dbHelpser.saveDataCache(
										"mobileAp/login.shtml", response);
							}
						} catch (JSONException e) {
							progressDialog.dismiss();
							e.printStackTrace();
						}
					}

					// 失败
					@Override
					public void onResponseFailed(String response) {
					}
				});
	}

	/**
	 * The three request codes, 5, 6 and 7, must stay distinct, since onActivityResult tells the
	 * picker, camera and crop results apart by them alone.
	 */
	private static final int FLAG_MODIFY_FINISH = 7;
	private static final int FLAG_CHOOSE_PHONE = 6;
	/**
	 * Being static, the name is shared by every instance of this fragment in the process and
	 * outlives any one of them.
	 */
	private static String localTempImageFileName = "";
	private static final int FLAG_CHOOSE_IMG = 5;
}
