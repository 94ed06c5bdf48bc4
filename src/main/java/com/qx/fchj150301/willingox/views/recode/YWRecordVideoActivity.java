/*
 * Records a video with the system camera into a new MP4 file in the app's video folder, then
 * returns that file's path to the caller. onCreate names the file and starts the camera for a
 * result. The camera is handed a FileProvider URI, with a flag that lets it write to that URI.
 * onSaveInstanceState keeps the file's path, so a recreated screen can still report the right
 * file. onActivityResult sets the path as the result only on success, and closes the screen in
 * every case.
 */
package com.qx.fchj150301.willingox.views.recode;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.io.File;

/**
 * Records a video with the system camera into the app's video folder and returns its path as
 * "videoPath".
 */
public class YWRecordVideoActivity extends FBaseAct {
    /**
     * Target file of the current recording; set in onCreate, either new or restored from saved
     * state, and read when the camera's result arrives.
     */
    private File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance already has a recording under way, so it takes back the saved path
        // and does not start the camera a second time.
        if (savedInstanceState != null && savedInstanceState.getString("video") != null) {
            video = new File(savedInstanceState.getString("video"));
            return;
        }
        UrlPath.exist(UrlPath.videoPath);
        // The name is the current time in milliseconds plus ".mp4", so recordings started at
        // different milliseconds get different files.
        video = new File(UrlPath.videoPath, System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.qx.fchj150301.willingox", video))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the path only when a file has been named.
        if (video != null) {
            outState.putString("video", video.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or failure no result is set, so the caller gets Android's default
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("videoPath", video.getPath()));
        }
        finish();
    }
}
