package com.qx.fchj150301.willingox;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.qx.fchj150301.willingox.easemob.ChatActivity;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.views.acts.ActChat;

public class GlobleUtil {

    /** The contact to chat with (to*) and the current user (from*). */
    public static class ChatBean {
        public String toId;
        public String toName;
        public String toPhoto;
        public String fromName;
        public String fromPhoto;
    }

    /**
     * Opens the 1:1 chat with chatBean.toId, a user id (or a service number). ActChat takes the
     * current user's own name and photo from the "info" preferences.
     */
    public static void startChat(Context context, ChatBean chatBean) {
        // The IM conversation list also holds the customer-service chats, named by their number.
        if (!TextUtils.isDigitsOnly(chatBean.toId)) {
            context.startActivity(new IntentBuilder(context).setTitleName(chatBean.toName)
                    .setServiceIMNumber(chatBean.toId).setTargetClass(ChatActivity.class).build());
            return;
        }
        Intent intent = new Intent(context, ActChat.class);
        intent.putExtra(UrlPath.userid, Long.parseLong(chatBean.toId));
        intent.putExtra("title", chatBean.toName);
        intent.putExtra("photo", chatBean.toPhoto);
        context.startActivity(intent);
    }
}
