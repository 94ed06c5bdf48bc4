package com.qx.fchj150301.willingox.easemob;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.Content;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服聊天: the helpdesk conversation with the service number given through IntentBuilder. Each
 * row is the sender and the text, followed by any order or product card the message carries.
 */
public class ChatActivity extends FBaseAct {
    private String titleName;
    private String imNumber;
    private VisitorInfo visitorInfo;
    private boolean showUserNick;
    private ListView lvChat;
    private EditText etMsg;
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easemob_chat);
        Intent intent = getIntent();
        titleName = intent.getStringExtra(IntentBuilder.EXTRA_TITLE);
        imNumber = intent.getStringExtra(IntentBuilder.EXTRA_IM_NUMBER);
        visitorInfo = (VisitorInfo) intent.getSerializableExtra(IntentBuilder.EXTRA_VISITOR_INFO);
        showUserNick = intent.getBooleanExtra(IntentBuilder.EXTRA_SHOW_NICK, false);
        setText(titleName);
        lvChat = (ListView) findViewById(R.id.lv_chat);
        etMsg = (EditText) findViewById(R.id.et_msg);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        lvChat.setAdapter(adapter);
        findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void send() {
        String text = etMsg.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Message message = Message.createTxtSendMessage(text, imNumber);
        // The conversation list opens a chat with the receiver's name read from "toName".
        message.setAttribute("toName", titleName);
        if (visitorInfo != null) {
            message.addContent(visitorInfo);
        }
        // The SDK reports the status on its own thread; the list is rebuilt on the UI thread.
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        };
        message.setMessageStatusCallback(new Callback() {
            @Override
            public void onSuccess() {
                runOnUiThread(refresh);
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(refresh);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        ChatClient.getInstance().chatManager().sendMessage(message);
        etMsg.setText("");
        refresh();
    }

    private void refresh() {
        rows.clear();
        EMConversation conversation = ChatClient.getInstance().chatManager().getConversation(imNumber);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            for (EMMessage message : conversation.getAllMessages()) {
                StringBuilder row = new StringBuilder(sender(message)).append(": ").append(message.getText());
                if (message instanceof Message) {
                    for (Content content : ((Message) message).getContents()) {
                        if (!(content instanceof VisitorInfo)) {
                            row.append('\n').append(content);
                        }
                    }
                }
                rows.add(row.toString());
            }
        }
        // The list's transcript mode keeps the newest row in view.
        adapter.notifyDataSetChanged();
    }

    /**
     * The service's messages are signed with the title; the visitor's with the nickname when
     * showUserNick is on and one is set, else with "我".
     */
    private String sender(EMMessage message) {
        if (imNumber != null && imNumber.equals(message.getFrom())) {
            return titleName;
        }
        String nick = visitorInfo == null ? null : visitorInfo.get("nickName");
        return showUserNick && !TextUtils.isEmpty(nick) ? nick : "我";
    }
}
