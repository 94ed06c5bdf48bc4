// Stand-in for the Hyphenate helpdesk SDK: sign-in of the visitor and access to the chat store.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();
    private final ChatManager chatManager = new ChatManager();

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedInBefore() {
        return EMClient.getInstance().currentUser != null;
    }

    /**
     * Any user and password succeed, with no server involved, so onError is never called, unlike
     * the SDK, which signs in over the network.
     */
    public void login(String user, String pwd, Callback callback) {
        EMClient.getInstance().currentUser = user;
        succeed(callback);
    }

    public void logout(boolean unbindToken, Callback callback) {
        EMClient.getInstance().currentUser = null;
        succeed(callback);
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    private static void succeed(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
