/*
 * Fetches paged activity entries for the current user and keeps them in hdList for an IFViewUpdate
 * view. refresh sets page to 1 and loadMore advances it before calling getHdData. getHdData's
 * loadType, 1 for refresh and 2 for load more, decides whether the list is cleared and is echoed
 * in the what of the Message given to setViewHide. Each path where a load-more request fails or
 * brings nothing steps page back, so the next loadMore asks for the same page again.
 */
package com.qx.fchj150301.willingox.act.hd;

import android.os.Message;

import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.IFViewUpdate;
import com.qx.fchj150301.willingox.entity.HdEntity;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HDPresenters {
	/**
	 * Starts at 0 and becomes 1 only on refresh, so a loadMore before any refresh requests page 1
	 * with loadType 2.
	 */
	public int page = 0;
	public LinkedList<HdEntity> hdList;

	public IFViewUpdate ifViewUpdate;

	/**
	 * Leaves ifViewUpdate and hdList null; the other methods need both set first.
	 */
	public HDPresenters() {

	}

	public HDPresenters(IFViewUpdate ifViewUpdate) {
		this.ifViewUpdate = ifViewUpdate;
		hdList = new LinkedList<HdEntity>();
	}

	/**
	 * 跳转 置义界面
	 * 
	 * @param pos
	 */
	public void onItemClike(int pos) {

		Message msgs = new Message();
		msgs.what = 1;
		msgs.obj = hdList.get(pos);
		ifViewUpdate.viewGoNext(msgs);
	}
	
	
	public void refresh() {
		page = 1;
		getHdData(1);
	} 
	public void loadMore(){
		// Incremented before the request because getHdData sends the current page; for example,
		// with page 3 loadMore sends sPage 4, and any failure brings page back to 3.
		page++;
		getHdData(2);
	}

	/**
	 * 获取活动
	 * 
	 */
	public void getHdData(final int loadType) {

		boolean isnet = NetsHelper.checkConnection(ifViewUpdate.getContext());
		if (!isnet) {
			ifViewUpdate.setToastShow("无网络,请检查网络是否打开!");

			if (loadType == 2) {
				page--;
			}
			Message msgs = new Message();
			msgs.what = loadType;
			// what carries loadType so the view can tell which loading state to end.
			ifViewUpdate.setViewHide(msgs);

			return;
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", ""
				+ WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("sPage", new StringBuilder().append(
				page).toString()));

		String url = new StringBuilder().append(WillingOXApp.URL).append(
				"mobileAp/getActivity.shtml").toString();
		new NetWorkHelper(url, params, new NetWorkHelper.NetCallBack() {

			@Override
			public void onResponseSucceed(Header[] headers, String response) {

				Message msgs = new Message();
				msgs.what = loadType;
				ifViewUpdate.setViewHide(msgs);

				if (response == null) {
					ifViewUpdate.setToastShow("返回空数据了");

					if (loadType == 2) {
						page--;
					}
				} else {
					try {
						// 最外层
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode"); // 错误信息

						if (resultcode != 0) {
							ifViewUpdate.setToastShow(NetWorkHelper
									.errorMsg(resultcode));

							if (loadType == 2) {
								page--;
							}
							return;
						} else {
							JSONArray jsonArray = jsonObj.getJSONArray("list");
							if (jsonArray.length() == 0) {
								ifViewUpdate.setToastShow("没有数据了");

								if (loadType == 2) {
									page--;
								}

								return;
							}
							// Clearing waits until a non-empty list has arrived, so a refresh that
							// fails or finds nothing keeps the entries already shown; load more
							// appends to them.
							if (loadType == 1) {
								hdList.clear();
							}

							// 获得数据
							ArrayList<HdEntity> hlist = NetsHelper
									.jsonToHDEntity(jsonArray);
							hdList.addAll(hlist);

							// The data-change Message uses what 1 whatever the loadType, reusing
							// the Message already given to setViewHide.
							msgs.what = 1;
							ifViewUpdate.setViewDataChange(msgs);

						}

					} catch (JSONException e1) {
						e1.printStackTrace();
						ifViewUpdate.setToastShow("数据解析失败");

						if (loadType == 2) {
							page--;
						}
					}

				}
			}

			@Override
			public void onResponseFailed(String responseString) {

				// Rolled back before the view is told, as on every other failed load-more path.
				if (loadType == 2) {
					page--;
				}

				Message msg = new Message();
				msg.what = loadType;
				msg.obj = responseString;

				ifViewUpdate.setViewHide(msg);
				ifViewUpdate.setToastShow(msg.obj.toString());

			}
		});

	}

}
