// Stand-in for the Aliyun short-video recorder screen: records with the device camera through MediaRecorder; without a usable camera it hands back the newest video on the device.
package com.aliyun.demo.recorder;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;

import java.io.File;

/** The result is RESULT_OK with extras result_type = 4002 and output_path, or RESULT_CANCELED. */
public class AliyunVideoRecorder extends Activity implements SurfaceHolder.Callback {
    private static final String EXTRA_PARAM = "param";

    private AliyunSnapVideoParam param;
    private SurfaceView preview;
    private Button button;
    private Camera camera;
    private int cameraId;
    private MediaRecorder recorder;
    private File output;
    private long startTime;

    public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        activity.startActivityForResult(new Intent(activity, AliyunVideoRecorder.class).putExtra(EXTRA_PARAM, param), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = (AliyunSnapVideoParam) getIntent().getSerializableExtra(EXTRA_PARAM);
        if (Camera.getNumberOfCameras() == 0) {
            finishWith(newestVideo());
            return;
        }
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        button = new Button(this);
        button.setText("录制");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(preview);
        root.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            int facing = param.getCameraType() == CameraType.FRONT
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing || i == 0) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            if (param.getFlashType() == FlashType.ON && parameters.getSupportedFlashModes() != null
                    && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // No usable camera (busy, or no permission).
            release();
            finishWith(newestVideo());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    private void startRecording() {
        output = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "VID_" + System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        try {
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Quality is the device's high camcorder profile whatever the param asks; the real
            // recorder applies the resolution, ratio and quality set in AliyunSnapVideoParam,
            // while this one reads only camera type, flash and the two durations from it.
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(output.getPath());
            recorder.setMaxDuration(param.getMaxDuration());
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            button.setText("停止");
        } catch (Exception e) {
            release();
            finishWith(newestVideo());
        }
    }

    /** A clip shorter than the minimum duration is dropped and the user can record again. */
    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Nothing was recorded, or the maximum duration had already stopped it.
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        recorder.release();
        recorder = null;
        camera.lock();
        // One continuous clip is the whole result here, whereas the real recorder lets the user
        // record several segments and joins them into one video.
        if (duration >= param.getMinDuration() && output.length() > 0) {
            finishWith(output);
            return;
        }
        output.delete();
        button.setText("录制");
        Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void finishWith(File video) {
        if (video != null && video.isFile()) {
            setResult(RESULT_OK, new Intent().putExtra("result_type", 4002).putExtra("output_path", video.getPath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The newest video among this recorder's own clips, DCIM and Movies. */
    private File newestVideo() {
        File newest = null;
        File[] dirs = {getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)};
        for (File dir : dirs) {
            File found = newestIn(dir);
            if (found != null && (newest == null || found.lastModified() > newest.lastModified())) {
                newest = found;
            }
        }
        return newest;
    }

    private static File newestIn(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        File newest = null;
        if (children == null) {
            return null;
        }
        for (File child : children) {
            File candidate = child.isDirectory() ? newestIn(child)
                    : child.getName().toLowerCase().matches(".*\\.(mp4|3gp|mkv|webm|mov)") ? child : null;
            if (candidate != null && (newest == null || candidate.lastModified() > newest.lastModified())) {
                newest = candidate;
            }
        }
        return newest;
    }
}
