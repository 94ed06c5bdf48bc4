/*
 * Loads the education resource list for the current user and passes results to an IFViewUpdate
 * view through Messages whose what is always 1. getEduResData checks connectivity and posts userid
 * to the getCoopApp endpoint. On success it replaces eduresList with the parsed entries and asks
 * the view to redraw. onItemClike later hands the entry at a tapped position to the view. Because
 * the list object is replaced rather than refilled, a view must re-read eduresList after each data
 * change instead of keeping the first reference.
 */
package com.qx.fchj150301.willingox.act.edures;

import android.os.Message;

import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.IFViewUpdate;
import com.qx.fchj150301.willingox.entity.EduResEntity;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EduResPresenters {
	/**
	 * Starts empty with the one-argument constructor and is swapped for a new list on each
	 * non-empty successful load; a failed, empty or unparsable load leaves the previous entries in
	 * place.
	 */
	public ArrayList<EduResEntity> eduresList;
	public IFViewUpdate ifViewUpdate;

	/**
	 * Leaves both fields null, so getEduResData and onItemClike need ifViewUpdate and eduresList
	 * set before use.
	 */
	public EduResPresenters() {

	}

	public EduResPresenters(IFViewUpdate ifViewUpdate) {
		this.ifViewUpdate = ifViewUpdate;
		eduresList = new ArrayList<EduResEntity>();
	}

	/**
	 * 跳转 置义界面
	 * 
	 * @param pos
	 */
	public void onItemClike(int pos) {

		Message msgs = new Message();
		msgs.what = 1;
		// pos must be a valid index into the list currently held, or get throws
		// IndexOutOfBoundsException.
		msgs.obj = eduresList.get(pos);
		ifViewUpdate.viewGoNext(msgs);
	}

	/** 获取数据 */
	public void getEduResData() {

		boolean isnet = NetsHelper.checkConnection(ifViewUpdate.getContext());

		if (!isnet) {
			ifViewUpdate.setToastShow("无网络,请检查网络是否打开!");
			Message msgs = new Message();
			msgs.what = 1;
			// The view is still told to hide its loading state so any refresh indicator it shows
			// can end, even though no request is made.
			ifViewUpdate.setViewHide(msgs);

		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", ""
					+ WillingOXApp.userData.userid));

			Message msgs = new Message();
			msgs.what = 1;
			msgs.obj = "获取资源...";
			ifViewUpdate.setViewShow(msgs);

			String url = new StringBuilder().append(WillingOXApp.URL).append(
					"mobileAp/getCoopApp.shtml").toString();
			new NetWorkHelper(url, params, new NetWorkHelper.NetCallBack() {

				@Override
				public void onResponseSucceed(Header[] headers, String response) {

					Message msgs = new Message();
					msgs.what = 1;
					// Loading is hidden before any parsing, so every outcome below, including
					// parse errors, ends the view's loading state.
					ifViewUpdate.setViewHide(msgs);
					if (response == null) {
						ifViewUpdate.setToastShow("返回空数据了");
					} else {
						try {
							// 最外层
							JSONObject jsonObj = new JSONObject(response);

							// A nonzero resultcode becomes a message through
							// NetWorkHelper.errorMsg and nothing else changes; a missing key
							// throws JSONException and is reported by the catch below.
							int resultcode = jsonObj.getInt("resultcode"); // 错误信息

							if (resultcode != 0) {
								ifViewUpdate.setToastShow(NetWorkHelper
										.errorMsg(resultcode));
								return;
							} else {
								JSONArray jsonArray = jsonObj
										.getJSONArray("list");
								if (jsonArray.length() == 0) {
									ifViewUpdate.setToastShow("没有数据了");
									return;
								}

								eduresList = NetsHelper
										.jsonToEduResEntity(jsonArray);
								System.out.println("sz:" + eduresList.size());

								// The Message already passed to setViewHide is reused for the
								// data-change call.
								msgs.what = 1;
								ifViewUpdate.setViewDataChange(msgs);

							}

						} catch (JSONException e1) {
							e1.printStackTrace();
							ifViewUpdate.setToastShow("数据解析失败");
						}

					}
				}

				@Override
				public void onResponseFailed(String responseString) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = responseString;

					ifViewUpdate.setViewHide(msg);
					ifViewUpdate.setToastShow(msg.obj.toString());

				}
			});


		}

	}

}
