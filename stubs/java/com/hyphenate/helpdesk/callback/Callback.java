// Stand-in for the Hyphenate helpdesk SDK: result callback of login, logout and message sending.
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
