package com.qx.fchj150301.willingox;

import android.content.Context;
import android.content.Intent;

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
     * Opens the 1:1 chat with chatBean.toId, a user id. ActChat takes the current user's own name
     * and photo from the "info" preferences.
     */
    public static void startChat(Context context, ChatBean chatBean) {
        Intent intent = new Intent(context, ActChat.class);
        intent.putExtra(UrlPath.userid, Long.parseLong(chatBean.toId));
        intent.putExtra("title", chatBean.toName);
        intent.putExtra("photo", chatBean.toPhoto);
        context.startActivity(intent);
    }
}
