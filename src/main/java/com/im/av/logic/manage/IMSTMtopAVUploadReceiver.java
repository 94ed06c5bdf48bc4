/*
 * Receives a broadcast naming a local video file and its cover image, checks both, and passes them
 * to IMSTAVMtopUploadManager for upload. The anonymous IUploadListener turns each upload callback
 * into a broadcast. It writes progress, result URLs and error text as extras on the received
 * intent, then calls fileIOReturnResult, which sends a copy with a fixed action and a status code
 * (11 progress, 12 success, 13 error) through LocalBroadcastManager. The same intent is changed on
 * every callback, so extras build up and later broadcasts also carry earlier values such as the
 * cover URL.
 */
package com.im.av.logic.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.im.Config;
import com.im.av.common.IUploadListener;

import java.io.File;

import mtopsdk.mtop.upload.domain.UploadFileInfo;

/**
 * Uploads the video and cover frame named in the received intent and reports
 * progress and result through a local broadcast.
 */
public class IMSTMtopAVUploadReceiver extends BroadcastReceiver {

    private String TAG = "UploadReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // For any other Config.CURRENT_TYPE value the receiver ignores the broadcast and sends no
        // result broadcast.
        if (Config.CURRENT_TYPE != 1) {
            return;
        }
        String videoPath = intent.getStringExtra("videoPath");
        final String framePicPath = intent.getStringExtra("framePicPath");
        String uploadID = intent.getStringExtra("uploadID");
        // Each failed check from here down returns with only a debug log, so the sender gets no
        // status broadcast for a rejected request.
        if(TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(framePicPath)){
            if (Config.isDebug()) {
                Log.d(TAG + "@sv", "videoPath empty or framePicPath empty");
            }
            return;
        }
        // Paths beginning with "http" are rejected, so only paths that resolve to existing regular
        // files reach the upload below.
        if(videoPath.startsWith("http") || framePicPath.startsWith("http")) {
            if (Config.isDebug()) {
                Log.d(TAG + "@sv", "videoPath startsWith(\"http\") or framePicPath startsWith(\"http\")");
            }
            return;
        }
        final File videoFile = new File(videoPath);
        final File frameFile = new File(framePicPath);
        if(!videoFile.isFile() || !frameFile.isFile()) {
            if (Config.isDebug()) {
                Log.d(TAG + "@sv", "videoPath not exist or framePicPath not exist");
            }
            return;
        }
        final long videoSize = videoFile.length();
        if (Config.isDebug()) {
            Log.d(TAG + "@sv", "videoSize =" + videoSize);
        }
        final long imgSize = frameFile.length();
        if (Config.isDebug()) {
            Log.d(TAG + "@sv", "imgSize =" + imgSize);
        }

        // The cover's share of the overall bar, in whole percent. The callbacks map cover progress
        // into 0 up to this value and video progress from this value up to 100. Example: a
        // 100-byte cover and a 900-byte video give totalSize 1000 and a share of 10. If both files
        // are empty, the float division gives NaN, which casts to 0.
        final long totalSize = videoSize + imgSize;
        final int imageUploadFinishedPercent = (int)(100 * 1f * imgSize / totalSize);
        IUploadListener uploadListener = new IUploadListener() {
            @Override
            public void onVideoUploadStart() {
                if (Config.isDebug()) {
                    Log.d(TAG + "@sv", "onVideoUploadStart");
                }
            }

            @Override
            public void onVideoUploadProgress(int progress) {
                if (Config.isDebug()) {
                    Log.d(TAG + "@sv", "onVideoUploadProgress = " + progress);
                }
                // Video progress is shifted up by the finished cover share. With the sizes above,
                // progress 50 gives (50*900 + 100*100)/1000 = 55.
                int uploadPercent = (int)((progress * videoSize + 100f * imgSize) * 1f / totalSize);
                intent.putExtra("uploadProgress", uploadPercent);
                fileIOReturnResult(context, intent, 11);
            }

            @Override
            public void onVideoUploadError(String code, String info, String detail) {
                if (Config.isDebug()) {
                    Log.d(TAG + "@sv", "onVideoUploadError" + code + "\n" + info + "\n" + detail);
                }
                // Errors report progress 100 and status 13, with code, info and detail joined into
                // uploadErroMsg, so the receiving side can treat the upload as ended.
                intent.putExtra("uploadProgress", 100);
                intent.putExtra("uploadErroMsg", "onVideoUploadError" + code + "; " + info + "; " + detail);
                intent.putExtra("uploadResult", false);
                fileIOReturnResult(context, intent, 13);
            }

            @Override
            public void onVideoUploadSuccess(UploadFileInfo uploadFileInfo, String fileUrl) {
                if (Config.isDebug()) {
                    Log.d(TAG + "@sv", "onVideoUploadSuccess" + uploadFileInfo.getFilePath());
                }
                // Replaces the local videoPath extra with the returned URL. This status-12
                // broadcast is the only one that sets uploadResult to true.
                intent.putExtra("videoPath", fileUrl);
                intent.putExtra("uploadProgress", 100);
                intent.putExtra("uploadResult", true);
                fileIOReturnResult(context, intent, 12);
            }

            @Override
            public void onCoverUploadStart() {
                if (Config.isDebug()) {
                    Log.d(TAG + "@sv", "onCoverUploadStart");
                }
            }

            @Override
            public void onCoverUploadProgress(int progress) {
                if (Config.isDebug()) {
                    Log.d(TAG + "@sv", "onCoverUploadProgress = " + progress);
                }
                // Cover progress fills only the cover's own share. With the sizes above, progress
                // 50 gives 50*100/1000 = 5.
                int uploadPercent = (int)(progress * imgSize * 1f / totalSize);
                intent.putExtra("uploadProgress", uploadPercent);
                fileIOReturnResult(context, intent, 11);
            }

            @Override
            public void onCoverUploadError(String code, String info, String detail) {
                if (Config.isDebug()) {
                    Log.d(TAG + "@sv", "onCoverUploadError" + code + "\n" + info + "\n" + detail);
                }
                intent.putExtra("uploadProgress", 100);
                intent.putExtra("uploadErroMsg", "onCoverUploadError" + code + "; " + info + "; " + detail);
                intent.putExtra("uploadResult", false);
                fileIOReturnResult(context, intent, 13);
            }

            @Override
            public void onCoverUploadSuccess(UploadFileInfo uploadFileInfo, String fileUrl) {
                if (Config.isDebug()) {
                    Log.d(TAG + "@sv", "onCoverUploadSuccess" + uploadFileInfo.getFilePath());
                }
                // Cover success is reported as progress (status 11), not as completion. Its URL
                // replaces framePicPath and stays on the intent for every later broadcast.
                intent.putExtra("framePicPath", fileUrl);
                intent.putExtra("uploadProgress", imageUploadFinishedPercent);
                fileIOReturnResult(context, intent, 11);
            }

        };
        if (Config.isDebug()) {
            Log.d(TAG + "@sv", "start upload " + ((null != intent.getExtras()) ? intent.getExtras().toString() : "extras null"));
        }
        IMSTAVMtopUploadManager.getInstance().upload(videoPath, framePicPath, uploadListener);
    }

    /**
     * Clones the intent so that the action and status extra apply only to the sent copy. The
     * received intent keeps only the extras set by the listener for the next callback.
     */
    private void fileIOReturnResult(Context pContext, Intent intent, int resultType) {
        Intent resultIntent = (Intent)intent.clone();
        resultIntent.setAction("com.alibaba.mobileim.uploadvideoresult");
        resultIntent.putExtra("uploadStatus", resultType);
        if (Config.isDebug()) {
            Log.d(TAG + "@sv", "send ST_UPLOAD_RESULT_ACTION Broadcast" + ((null != resultIntent.getExtras()) ? resultIntent.getExtras().toString() : "extras null"));
        }
        LocalBroadcastManager.getInstance(pContext).sendBroadcast(resultIntent);
    }
}
