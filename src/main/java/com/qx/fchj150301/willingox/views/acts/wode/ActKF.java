/*
 * Lists customer-service phone numbers and links to a question page and an online chat. onCreate
 * binds the three clickable sections and installs CustomerAdapter over the entity field, then
 * posts the user id to the phone-list endpoint. On success the response replaces entity; on either
 * outcome a fixed official entry is put at position 0 and the list is redrawn. Tapping a row opens
 * the dialer for its number. The online section logs the user into ChatClient when needed before
 * goToChatActivity opens the chat screen.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.easemob.ChatActivity;
import com.qx.fchj150301.willingox.entity.KFEntity;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActQuestion;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActKF
        extends FBaseAct
        implements View.OnClickListener {
    private LinearLayout mLlGongneng;
    private LinearLayout mLlQuestion;
    private ActKF context;
    private ListView mListView;
    /**
     * Starts as a new KFEntity so the field is not null while the request is pending.
     * CustomerAdapter reads this field on every call, so replacing it in sucess takes effect on
     * notifyDataSetChanged.
     */
    private KFEntity entity = new KFEntity();
    private CustomerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kefu);
        setText("联系客服");
        context = this;
        mLlGongneng = (LinearLayout) findViewById(R.id.ll_gongneng);
        mLlQuestion = (LinearLayout) findViewById(R.id.ll_question);
        mListView = (ListView) findViewById(R.id.listView);
        mLlGongneng.setOnClickListener(this);
        mLlQuestion.setOnClickListener(this);
        findViewById(R.id.ll_online).setOnClickListener(this);

        // Must run before the request below, because both result callbacks call
        // adapter.notifyDataSetChanged.
        setAdapter();

        new NetUtils().setAclass(KFEntity.class).setUrl(UrlPath.getKfPhoneUriPath).put(UrlPath.userid, SharePre.getLong("userid", 0L)).setRequestCode(RequestCode.POST).getData(new NetworkResult() {
            @Override
            public void sucess(Object o) {
                // The response replaces the whole entity; the official entry is then inserted at
                // index 0 so it heads the list.
                entity = (KFEntity) o;
                KFEntity.ListBean listBean = new KFEntity.ListBean();
                listBean.setName("官方客服");
                listBean.setMobile("4000000000");
                entity.getList().add(0, listBean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failed(Object o) {
                // On failure the existing entity is kept and gets the same official entry at index
                // 0. The failure object is then shown as text through String.valueOf.
                KFEntity.ListBean listBean = new KFEntity.ListBean();
                listBean.setName("官方客服");
                listBean.setMobile("4000000000");
                entity.getList().add(0, listBean);
                adapter.notifyDataSetChanged();
                ToaShow.popupToast(context, String.valueOf(o));
            }
        }).show();
    }

    private void setAdapter() {
        adapter = new CustomerAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // The item is the KFEntity.ListBean at that position, with the official entry
                // counted as position 0.
                KFEntity.ListBean listBean = (KFEntity.ListBean) parent.getAdapter()
                                                                       .getItem(position);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                                                  Uri.parse("tel:" + listBean.getMobile()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_gongneng:
                break;
            case R.id.ll_question:
                // Opens the question list screen.
                startActivity(new Intent(context, ActQuestion.class));
                break;
            case R.id.ll_online:
                // Logs in only when ChatClient has no earlier login, using the SharePre user id as
                // the login name. Only onSuccess moves on to the chat; onError just logs the code
                // and message, so no chat screen opens.
                if (!ChatClient.getInstance().isLoggedInBefore()) {
                    ChatClient.getInstance()
                              .login(String.valueOf(SharePre.getLong("userid", 0L)),
                                          "123456",
                                          new Callback() {
                                              @Override
                                              public void onSuccess() {
                                                  Log.e("Easemob", "Login Success! ");
                                                  goToChatActivity();
                                              }

                                              @Override
                                              public void onError(int i, String s) {
                                                  Log.e("Easemob",
                                                               "Login Fail! Code:" + i + " Error:" + s);
                                              }

                                              @Override
                                              public void onProgress(int i, String s) {

                                              }
                                          });
                } else {
                    // An earlier login exists, so the chat opens straight away.
                    goToChatActivity();
                }
                break;
        }
    }

    /**
     * Builds the chat intent with IntentBuilder. The visitor nickname and phone are read from
     * SharePre, with empty strings when absent, and ChatActivity is set as the screen to open.
     */
    private void goToChatActivity() {
        // 跳转到聊天页面，与客服进行聊天
        startActivity(
                new IntentBuilder(this)
                        .setTitleName("示例客服")
                        .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                        .setVisitorInfo(
                                ContentFactory.createVisitorInfo(null)
                                        // 设置访客昵称
                                        .nickName(SharePre.getString("name", ""))
                                        // 设置访客电话
                                        .phone(SharePre.getString("mobile", ""))
                        )
                        // 显示访客昵称
                        .setShowUserNick(true)
                        .setTargetClass(ChatActivity.class)
                        .build()
        );
    }

    /**
     * Reads entity.getList() on each call instead of keeping its own copy, so the count and items
     * follow whatever entity currently holds.
     */
    private class CustomerAdapter
            extends BaseAdapter {

        @Override
        public int getCount() {
            return entity.getList().size();
        }

        @Override
        public Object getItem(int i) {
            return entity.getList().get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the view argument passed in is not reused.
            View inflate = LayoutInflater.from(ActKF.this)
                                         .inflate(R.layout.item_kf2, null);
            KFEntity.ListBean listBean = (KFEntity.ListBean) getItem(i);
            // An empty or null name falls back to a default label, and the mobile number follows
            // it after a tab.
            String name = TextUtils.isEmpty(listBean.getName()) ? "本地客服" : listBean.getName();
            ((TextView) inflate.findViewById(R.id.tv_phonenum)).setText(
                    name + "\t" + listBean.getMobile());
            return inflate;
        }
    }
}
