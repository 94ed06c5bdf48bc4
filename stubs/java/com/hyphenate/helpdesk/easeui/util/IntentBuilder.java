// Stand-in for the Hyphenate helpdesk EaseUI: builds the Intent that opens the chat screen.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.helpdesk.model.VisitorInfo;

public class IntentBuilder {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IM_NUMBER = "im_number";
    public static final String EXTRA_VISITOR_INFO = "visitor_info";
    public static final String EXTRA_SHOW_NICK = "show_nick";

    private final Context context;
    private final Bundle extras = new Bundle();
    private Class<?> targetClass;

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setTitleName(String title) {
        extras.putString(EXTRA_TITLE, title);
        return this;
    }

    public IntentBuilder setServiceIMNumber(String imNumber) {
        extras.putString(EXTRA_IM_NUMBER, imNumber);
        return this;
    }

    public IntentBuilder setVisitorInfo(VisitorInfo info) {
        extras.putSerializable(EXTRA_VISITOR_INFO, info);
        return this;
    }

    public IntentBuilder setShowUserNick(boolean show) {
        extras.putBoolean(EXTRA_SHOW_NICK, show);
        return this;
    }

    public IntentBuilder setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
        return this;
    }

    /**
     * There is no default screen here: without setTargetClass the target is null, while the SDK's
     * builder falls back to its own chat activity.
     */
    public Intent build() {
        return new Intent(context, targetClass).putExtras(extras);
    }
}
