package com.qx.fchj150301.willingox.views.acts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.qx.fchj150301.willingox.GlobleUtil;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.easemob.ChatActivity;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.jxt.ActRelateMe;
import com.qx.fchj150301.willingox.views.acts.jxt.ActZFXX;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActChatInfo3 extends FBaseAct implements View.OnClickListener {
    private static final String TAG = "ActChatInfo3";
    private LinearLayout mTop;
    private LinearLayout mChatContainer;
    private EaseConversationListFragment fragment;
    private View inflate;
    private TextView red1;
    private TextView red2;
    private TextView red3;
    private TextView red4;
    private long userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_info3);
        setText("消息列表");
        userid = SharePre.getLong("userid", 0);
        mTop = findViewById(R.id.top);
        mChatContainer = findViewById(R.id.chatContainer);

        inflate = LayoutInflater.from(this).inflate(R.layout.item_xiaoxi, null);
        inflate.findViewById(R.id.rl_xtxx).setOnClickListener(this);
        inflate.findViewById(R.id.rl_zfxx).setOnClickListener(this);
        inflate.findViewById(R.id.rl_qzxx).setOnClickListener(this);
        inflate.findViewById(R.id.rl_kfxx).setOnClickListener(this);

        red1 = inflate.findViewById(R.id.tv_red1);
        red2 = inflate.findViewById(R.id.tv_red2);
        red3 = inflate.findViewById(R.id.tv_red3);
        red4 = inflate.findViewById(R.id.tv_red4);
        mTop.addView(inflate);

        fragment = new EaseConversationListFragment();
        fragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                EMMessage en = conversation.getLatestMessageFromOthers();
                String fromName = "";
                String fromPhoot = "";
                if (en != null) {
                    try {
                        fromName = en.getStringAttribute("fromName");
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    try {
                        fromPhoot = en.getStringAttribute("fromPhoto");
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                } else {
                    EMMessage lastMessage = conversation.getLastMessage();
                    try {
                        fromName = lastMessage.getStringAttribute("toName");
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    try {
                        fromPhoot = lastMessage.getStringAttribute("toPhoto");
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }


                GlobleUtil.ChatBean chatBean = new GlobleUtil.ChatBean();
                chatBean.toId = conversation.conversationId();
                chatBean.toName = fromName;
                chatBean.toPhoto = fromPhoot;
                chatBean.fromName = SharePre.getString("name", "");
                chatBean.fromPhoto = SharePre.getString("photo", "");
                GlobleUtil.startChat(ActChatInfo3.this, chatBean);
            }

            @Override
            public void onListItemLongClicked(EMConversation conversation) {
                EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
                fragment.refresh();
                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemNickNameLack(String nickName) {

            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.chatContainer, fragment).commit();

        RedNum.setChatInfo(new RedNum.ChatInfoListen() {
            @Override
            public void chatInfo() {

            }
        });

        RedNum.setChatInfoXiaoxi(new RedNum.ChatInfoXiaoXiListen() {
            @Override
            public void setXiaoxi(final int xtxx, final int zfxx, final int qzxx, final int kefuUnreadMessage) {
                Log.e(TAG, "setXiaoxi: ");
                inflate.post(new Runnable() {
                    @Override
                    public void run() {
                        if (xtxx < 99) {
                            red1.setText(String.valueOf(xtxx));
                        } else {
                            red1.setText("99+");
                        }

                        if (zfxx < 99) {
                            red2.setText(String.valueOf(zfxx));
                        } else {
                            red2.setText("99+");
                        }
                        if (qzxx < 99) {
                            red3.setText(String.valueOf(qzxx));
                        } else {
                            red3.setText("99+");
                        }
                        if (kefuUnreadMessage < 99) {
                            red4.setText(String.valueOf(kefuUnreadMessage));
                        } else {
                            red4.setText("99+");
                        }


                        if (xtxx != 0) {
                            red1.setVisibility(View.VISIBLE);
                        } else {
                            red1.setVisibility(View.GONE);
                        }

                        if (zfxx != 0) {
                            red2.setVisibility(View.VISIBLE);
                        } else {
                            red2.setVisibility(View.GONE);
                        }

                        if (qzxx != 0) {
                            red3.setVisibility(View.VISIBLE);
                        } else {
                            red3.setVisibility(View.GONE);
                        }

                        if (kefuUnreadMessage != 0) {
                            red4.setVisibility(View.VISIBLE);
                        } else {
                            red4.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_xtxx:
                //跳转到对应页面并清除未读数
                SharePre.getEditor().putInt("xtxxnum", 0).commit();
                WebAct.start(context, "系统消息", UrlPath.xtxx + SharePre.getString("mobile", ""));
                break;
            case R.id.rl_zfxx:
                SharePre.getEditor().putInt(userid + "zf", 0).commit();
                startActivity(new Intent(context, ActZFXX.class));
                break;
            case R.id.rl_qzxx:
                SharePre.getEditor().putInt(userid + "", 0).commit();
                context.startActivity(new Intent(context, ActRelateMe.class));
                break;
            case R.id.rl_kfxx:
                IntentBuilder builder = new IntentBuilder(this);
                builder.setTitleName("示例客服")
                        .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                        .setVisitorInfo(ContentFactory.createVisitorInfo(null).nickName(SharePre.getString("name", ""))
                                .phone(SharePre.getString("mobile", "")))
                        .setShowUserNick(true)
                        .setTargetClass(ChatActivity.class);
                startActivity(builder.build());
                ChatClient.getInstance().chatManager().markAllConversationsAsRead();
                break;
            default:
                break;
        }
        RedNum.getChatNum();
        RedNum.setDesktopNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RedNum.getXTXX();
    }

    public void refreshChat(){
        if (fragment!=null){
            fragment.refresh();
            Log.e(TAG, "refreshChat: ");
        }
    }

}
