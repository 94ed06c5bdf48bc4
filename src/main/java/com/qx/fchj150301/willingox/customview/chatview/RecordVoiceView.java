/*
 * Drives one MediaRecorder through three states kept in RECODE_STATE: none, recording and
 * recorded. startRecordVoice opens the recorder and a timer dialog. After that, stopRecordVoice
 * either keeps the file and calls onComplete or, if stop fails, deletes the file.
 * cancelRecordVoice always deletes it. Every start writes to the same path, and when a kept
 * recording is replaced, the callback hears onClear first. The dialog is built on first use and
 * reused afterwards; a main-looper Handler updates the elapsed seconds while it shows.
 */
package com.qx.fchj150301.willingox.customview.chatview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;

import java.io.File;

/**
 * 录音：按下开始、松开完成、上滑取消，录音时居中显示话筒和时长
 */
public class RecordVoiceView {
    public static final int RECORD_NO = 0;
    public static final int RECORD_ING = 1;
    public static final int RECORD_ED = 2;

    /** 0 没有录音，1 正在录音，2 已录好一段 */
    public int RECODE_STATE = RECORD_NO;
    /** 录音文件名，存在 WillingOXApp.appFilesVoice 下 */
    public String voiceName = "voice.mp3";

    private final Activity activity;
    private GRecordedCallBack callBack;
    private MediaRecorder recorder;
    private Dialog dialog;
    private TextView tvTime;
    private long startTime;
    /**
     * Bound to the main looper because the ticker writes to tvTime.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Shows whole elapsed seconds; 3500 ms gives 3". elapsedRealtime is unaffected by
            // wall-clock changes. The runnable posts itself again each second until hideDialog
            // removes it.
            tvTime.setText((SystemClock.elapsedRealtime() - startTime) / 1000 + "\"");
            handler.postDelayed(this, 1000);
        }
    };

    public RecordVoiceView(Activity activity) {
        this.activity = activity;
    }

    public void setCallBack(GRecordedCallBack callBack) {
        this.callBack = callBack;
    }

    /** 录音文件的完整路径 */
    protected String getVoiceFile() {
        return WillingOXApp.appFilesVoice + voiceName;
    }

    public void startRecordVoice() {
        // A second start during a recording is ignored, so the active recorder is not overwritten.
        if (RECODE_STATE == RECORD_ING) return;
        // a new recording replaces the one kept so far
        if (RECODE_STATE == RECORD_ED && callBack != null) callBack.onClear();
        File file = new File(getVoiceFile());
        // Creates parent directories and removes any earlier file, so each recording starts with
        // an empty file at the fixed path.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        file.delete();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On any setup failure the recorder is released and the state left at none, and no
            // dialog is shown.
            recorder.release();
            recorder = null;
            RECODE_STATE = RECORD_NO;
            Toast.makeText(activity, "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        RECODE_STATE = RECORD_ING;
        // startTime is taken only after start succeeds, so the timer counts real recording time.
        startTime = SystemClock.elapsedRealtime();
        showDialog();
    }

    public void stopRecordVoice() {
        if (RECODE_STATE != RECORD_ING) return;
        hideDialog();
        // releaseRecorder always releases the recorder; its result decides whether the file is
        // kept (recorded, onComplete) or deleted as too short.
        if (releaseRecorder()) {
            RECODE_STATE = RECORD_ED;
            if (callBack != null) callBack.onComplete();
        } else {
            // stop() fails when nothing was recorded yet
            RECODE_STATE = RECORD_NO;
            new File(getVoiceFile()).delete();
            Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
        }
    }

    public void cancelRecordVoice() {
        if (RECODE_STATE != RECORD_ING) return;
        hideDialog();
        // The stop result is not needed here because the file is deleted either way.
        releaseRecorder();
        new File(getVoiceFile()).delete();
        RECODE_STATE = RECORD_NO;
    }

    /**
     * MediaRecorder's stop throws a RuntimeException when no valid data was captured, which turns
     * into false. The recorder is then always released and nulled, so the next start builds a
     * fresh one. Callers call this only in the recording state, when recorder is non-null.
     */
    private boolean releaseRecorder() {
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;
        return stopped;
    }

    private void showDialog() {
        // The views are built only on the first show; later shows reuse the dialog and its label.
        if (dialog == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int pad = (int) (20 * density);
            layout.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xAA000000);
            bg.setCornerRadius(8 * density);
            layout.setBackground(bg);
            ImageView mic = new ImageView(activity);
            mic.setImageResource(android.R.drawable.ic_btn_speak_now);
            layout.addView(mic);
            tvTime = new TextView(activity);
            tvTime.setTextColor(0xFFFFFFFF);
            tvTime.setGravity(Gravity.CENTER);
            layout.addView(tvTime);
            TextView hint = new TextView(activity);
            hint.setTextColor(0xFFFFFFFF);
            hint.setText("手指上滑，取消发送");
            layout.addView(hint);
            dialog = new Dialog(activity, R.style.AlertDialogStyle);
            dialog.setContentView(layout);
            // the finger stays on the record button, so the dialog takes no touches or focus
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Reset because the reused label still holds the last duration; the first tick comes one
        // second later.
        tvTime.setText("0\"");
        dialog.show();
        handler.postDelayed(ticker, 1000);
    }

    private void hideDialog() {
        // Removing the ticker first stops label updates before the dialog goes away.
        handler.removeCallbacks(ticker);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * onComplete follows a successful stop, after the state becomes recorded; onClear comes only
     * from startRecordVoice, when a recorded clip is about to be replaced.
     */
    public interface GRecordedCallBack {
        /** 录音完成 */
        void onComplete();

        /** 已录好的一段被清掉（开始新的录音时） */
        void onClear();
    }
}
