/*
 * Loads home-page news for a view through IFViewUpdate and keeps the paging state. refresh and
 * loadMore both call getIndexData with a code (1 refresh, 2 load more) that is echoed back as
 * msg.what so the view closes the right spinner. A successful non-empty response feeds the banner
 * list and the news list, which views hold by reference, so both are cleared and refilled in place
 * rather than replaced. loadMore raises page before the request, and every load-more failure path
 * lowers it back, so the next loadMore asks for the same page again.
 */
package com.qx.fchj150301.willingox.act.home;

import android.os.Message;

import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.IFViewUpdate;
import com.qx.fchj150301.willingox.entity.BannerEntity;
import com.qx.fchj150301.willingox.entity.IndexEntity;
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

public class HomePresenters {
    public LinkedList<IndexEntity> indexList;
    public IFViewUpdate ifViewUpdate;
    public ArrayList<BannerEntity> bannerList;
    public int page;//页码

    /**
     * Leaves the lists and the view null; only the other constructor gives a usable presenter.
     */
    public HomePresenters() {
    }

    public HomePresenters(IFViewUpdate ifViewUpdate) {
        this.ifViewUpdate = ifViewUpdate;
        indexList = new LinkedList<IndexEntity>();
        bannerList = new ArrayList<BannerEntity>();
    }


    /**
     * pos is a data index, already shifted past any list header by the caller; what 1 tells
     * viewGoNext the object is an IndexEntity.
     */
    public void listItemClike(int pos) {
        Message msgs = new Message();
        msgs.what = 1;
        msgs.obj = indexList.get(pos);
        ifViewUpdate.viewGoNext(msgs);
    }


    /**
     * 刷新
     */
    public void refresh() {
        page = 1;
        getIndexData(1);
    }

    public void loadMore() {
        // Raised before the request so sPage names the next page; e.g. page 3 sends 4 and, on any
        // failure, falls back to 3.
        page++;
        getIndexData(2);
    }

    public void getIndexData(final int reshormore) {
        // Without a connection nothing is sent, but the spinner is still closed through
        // setViewHide.
        if (!NetsHelper.checkConnection(ifViewUpdate.getContext())) {
            ifViewUpdate.setToastShow("无网络,请检查网络是否打开!");
            if (reshormore == 2) {
                page--;
            }
            Message msgs = new Message();
            msgs.what = reshormore;
            ifViewUpdate.setViewHide(msgs);
        } else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // Reads WillingOXApp.userData, so user data must be loaded before any request.
            params.add(new BasicNameValuePair("usertype", WillingOXApp.userData.usertype + ""));
            params.add(new BasicNameValuePair("mobile", WillingOXApp.userData.userAcc));
            params.add(new BasicNameValuePair("sPage", page + ""));
            new NetWorkHelper(
                    WillingOXApp.URL + "mobileAp/getHomeNews.shtml", params,
                    new NetWorkHelper.NetCallBack() {
                        @Override
                        public void onResponseSucceed(Header[] headers, String response) {
                            Message msgs = new Message();
                            msgs.what = reshormore;
                            // The spinner is closed first, whatever the outcome; msgs is then
                            // reused for the data messages below.
                            ifViewUpdate.setViewHide(msgs);
                            if (response == null) {
                                ifViewUpdate.setToastShow("返回空数据了");
                                if (reshormore == 2) {
                                    page--;
                                }
                            } else {//返回数据不为null
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    // 0 means success; other codes become toast text through
                                    // NetWorkHelper.errorMsg.
                                    int resultcode = jsonObj.getInt("resultcode");
                                    if (resultcode != 0) {
                                        ifViewUpdate.setToastShow(NetWorkHelper.errorMsg(resultcode));
                                        if (reshormore == 2) {
                                            page--;
                                        }
                                    } else {
                                        JSONArray jsonArray = jsonObj.getJSONArray("list");
                                        // An empty list leaves both lists as they were, even on
                                        // refresh.
                                        if (jsonArray.length() == 0) {

                                            if (reshormore == 2) {
                                                page--;
                                            }
                                        } else {
                                            if (reshormore == 1) {//刷新清空数据
                                                // Cleared before jsonToIndexData, which also
                                                // receives bannerList; the news list is cleared only
                                                // after that call.
                                                bannerList.clear();
                                            }
                                            ArrayList<IndexEntity> gList = NetsHelper.jsonToIndexData(jsonArray, bannerList);
                                            if (reshormore == 1) {//刷新清空数据
                                                indexList.clear();
                                                // The banner update goes out before the list update,
                                                // and only on refresh.
                                                msgs.what = 2;
                                                msgs.obj = bannerList;
                                                ifViewUpdate.setViewDataChange(msgs);
                                            }
                                            // On load more the new items are appended after the
                                            // existing ones.
                                            indexList.addAll(gList);
                                            msgs.what = 1;
                                            msgs.obj = indexList;
                                            ifViewUpdate.setViewDataChange(msgs);
                                        }
                                    }

                                } catch (JSONException e) {
                                    if (reshormore == 2) {
                                        page--;
                                    }
                                    e.printStackTrace();
                                    ifViewUpdate.setToastShow("数据解析失败");
                                }
                            }
                        }

                        @Override
                        public void onResponseFailed(String response) {
                            // Same rollback as the other failure paths; the failure text from the
                            // callback becomes the toast.
                            if (reshormore == 2) {
                                page--;
                            }
                            Message msg = new Message();
                            msg.what = reshormore;
                            msg.obj = response;
                            ifViewUpdate.setViewHide(msg);
                            ifViewUpdate.setToastShow(msg.obj.toString());
                        }
                    }
            );
        }
    }

}
