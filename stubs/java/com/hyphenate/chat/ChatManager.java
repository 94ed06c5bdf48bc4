// Stand-in for the Hyphenate helpdesk SDK: sends messages into the conversation of their receiver.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

public class ChatManager {

    public void sendMessage(final Message message) {
        EMClient.getInstance().chatManager().conversationFor(message.getTo()).add(message);
        // The status is reported after the caller returns, so a callback set just after
        // sendMessage still hears it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                message.sent();
            }
        });
    }

    public EMConversation getConversation(String id) {
        return EMClient.getInstance().chatManager().getConversation(id);
    }

    public void markAllConversationsAsRead() {
        EMClient.getInstance().chatManager().markAllConversationsAsRead();
    }
}
