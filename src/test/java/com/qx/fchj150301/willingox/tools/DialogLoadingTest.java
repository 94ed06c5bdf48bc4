package com.qx.fchj150301.willingox.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;


import com.qx.fchj150301.willingox.R;

import org.junit.Test;
import com.qx.fchj150301.willingox.JobTest;
import org.robolectric.RuntimeEnvironment;

public class DialogLoadingTest extends JobTest {
    @Test
    public void captionFallsBackToDefaultAndMessagesGetEllipsis() {
        Application app = RuntimeEnvironment.getApplication();
        DialogLoading empty = new DialogLoading(app, "");
        assertEquals("正在加载...", ((TextView) empty.findViewById(R.id.dialog_loading_txt)).getText().toString());
        DialogLoading loading = new DialogLoading(app, "上传中");
        assertEquals("上传中...", ((TextView) loading.findViewById(R.id.dialog_loading_txt)).getText().toString());
        loading.setMessage("");
        assertEquals("上传中...", ((TextView) loading.findViewById(R.id.dialog_loading_txt)).getText().toString());
    }
}
