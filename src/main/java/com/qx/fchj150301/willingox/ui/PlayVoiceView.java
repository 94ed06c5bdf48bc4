/*
 * Layout-facing subclass of the chat-view voice player with no added behavior; both constructors
 * pass straight to the parent.
 */
package com.qx.fchj150301.willingox.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 播放声音的view，同 customview.chatview.PlayVoiceView（含 onPlayClike 回调）
 */
public class PlayVoiceView extends com.qx.fchj150301.willingox.customview.chatview.PlayVoiceView {

    public PlayVoiceView(Context context) {
        super(context);
    }

    public PlayVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
