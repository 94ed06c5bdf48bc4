/*
 * Voice recorder subclass that exposes the inherited voiceName field through a getter and a
 * setter. getVoiceFile returns that field unchanged, so whatever path the caller stores is what
 * the parent gets as the voice file.
 */
package com.qx.fchj150301.willingox.ui;

import android.app.Activity;

/**
 * 录音，同 customview.chatview.RecordVoiceView，但 voiceName 是文件的完整路径
 */
public class RecordVoiceView extends com.qx.fchj150301.willingox.customview.chatview.RecordVoiceView {

    public RecordVoiceView(Activity activity) {
        super(activity);
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    @Override
    protected String getVoiceFile() {
        return voiceName;
    }
}
