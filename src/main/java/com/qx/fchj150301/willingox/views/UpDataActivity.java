/*
 * Screen that downloads an app update and hands it to the installer. updata starts it with the
 * release notes and the APK address as extras. onCreate shows the notes and starts the download at
 * once. On success the saved file goes to the package installer through a FileProvider URI and the
 * screen closes; on failure the error text is shown and the screen stays open.
 */
package com.qx.fchj150301.willingox.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.io.File;

/**
 * App update: shows the release notes, downloads the APK from the given address and hands it to
 * the package installer.
 */
public class UpDataActivity extends FBaseAct {

    /**
     * @param update the release notes ("update" of getVersion)
     * @param url    the APK address ("androidurl")
     */
    public static void updata(Context context, String update, String url) {
        // The extra keys "update" and "url" must match those read in onCreate.
        context.startActivity(new Intent(context, UpDataActivity.class)
                .putExtra("update", update).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_up_data);
        setText("版本更新");
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("update"));
        final TextView tvState = (TextView) findViewById(R.id.tv_state);
        final View progress = findViewById(R.id.progressBar);
        tvState.setText("正在下载新版本...");
        // The target file name is fixed, so every update downloads to the same path under
        // UrlPath.DownloadPath.
        new NetUtils().setUrl(getIntent().getStringExtra("url"))
                .setRequestCode(RequestCode.DOWNLOAD)
                .put("file", new File(UrlPath.DownloadPath, "willingox.apk"))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        progress.setVisibility(View.GONE);
                        tvState.setText("下载完成");
                        // The success result is the File that was written; the installer is
                        // started before the screen finishes.
                        install((File) o);
                        finish();
                    }

                    @Override
                    public void failed(Object o) {
                        progress.setVisibility(View.GONE);
                        // Only the failure object's text is shown; the screen stays open and there
                        // is no retry.
                        tvState.setText(String.valueOf(o));
                    }
                });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws IllegalArgumentException unless this authority matches a
        // FileProvider that the app declares.
        intent.setDataAndType(FileProvider.getUriForFile(this, "com.qx.fchj150301.willingox", apk),
                "application/vnd.android.package-archive");
        // Without this grant, the installer could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
