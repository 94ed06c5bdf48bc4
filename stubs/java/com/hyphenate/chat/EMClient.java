// Stand-in for the Hyphenate IM SDK: the client singleton holding the signed-in user and the chat store.
package com.hyphenate.chat;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
