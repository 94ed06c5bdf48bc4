// Stand-in for the Hyphenate helpdesk SDK: a text message to a service number, with attached cards.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.model.Content;

import java.util.ArrayList;
import java.util.List;

public class Message extends EMMessage {
    private final List<Content> contents = new ArrayList<>();
    private volatile Callback statusCallback;

    private Message(String from, String to, String text) {
        super(from, to, text);
    }

    public static Message createTxtSendMessage(String content, String toImNumber) {
        return new Message(EMClient.getInstance().currentUser, toImNumber, content);
    }

    public void addContent(Content content) {
        contents.add(content);
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setMessageStatusCallback(Callback callback) {
        statusCallback = callback;
    }

    /**
     * Sending always succeeds here, and onError and onProgress are never called, unlike the SDK,
     * where a send can fail.
     */
    void sent() {
        if (statusCallback != null) {
            statusCallback.onSuccess();
        }
    }
}
