/*
 * Drives a recording session. A native recorder handle is fed by a NativeAudio source and, when a
 * music path is set, a music player. Each segment is written to its own timestamped MP4, and those
 * segments are later stitched into the output file, dubbed with music when a music path is set.
 * startRecording checks the license, sets state to 1003 and asks the RecordPipeline to prepare
 * with a PipelineCallback built on this object. applyParamsAndStart sends the encoder settings and
 * starts the native recorder. Pause or cancel requests that arrive while state is 1003 are stored
 * and carried out at its end.
 */
package com.aliyun.recorder;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.media.param.AudioCodecId;
import com.media.param.ParamKey;
import com.media.param.VideoCodecId;
import com.media.param.VideoQualityLevel;
import com.aliyun.logging.report.ReportEntry;
import com.aliyun.logging.report.ReportExecutor;
import com.aliyun.logging.report.ReportRegistry;
import com.aliyun.common.license.LicenseImpl;
import com.aliyun.recorder.audio.DubProcessor;
import com.aliyun.recorder.audio.RecordPipeline;
import com.aliyun.recorder.api.PreviewConfig;
import com.aliyun.recorder.api.RecordCallback;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.encoder.VideoCodecs;
import com.duanqu.qupai.audio.NativeAudio;
import com.duanqu.qupai.audio.NativeAudioPlayer;
import com.duanqu.qupai.audio.NativeVideoDub;
import com.qu.mp4saver.NativeRecorder;
import com.qu.mp4saver.NativeVideoStitch;
import com.qu.preview.NativePreview;

import java.io.File;

class VideoRecorder {

    int bitrate;
    int gopSize = 125;
    private int videoWidth;
    private int videoHeight;
    private int crf = 25;
    private long timeOffset;
    private String outputPath;
    String currentOutputPath;
    PreviewConfig previewConfig;
    private int rotationDegrees = 0;
    /**
     * Set to 1003 in startRecording, to 1001 once applyParamsAndStart has started recording, and
     * to 1002 after a failed prepare or a deferred pause or cancel. It is volatile so each write
     * is seen by other threads at once.
     */
    volatile int state;
    private RecordPipeline recordPipeline = new RecordPipeline();
    private DubProcessor dubProcessor = new DubProcessor();
    VideoQuality quality = VideoQuality.HD;
    private VideoQualityLevel qualityLevel = VideoQualityLevel.High;
    private VideoCodecs codec = VideoCodecs.H264_HARDWARE;
    long recorderHandle;
    private float speed = 1.0f;
    RecordCallback recordCallback;
    ProgressListener progressListener;
    // 录制暂停/取消请求，状态迁移中暂时无法响应
    private Integer pendingPauseRequest, pendingCancelRequest;
    // 底层录制器的回调
    private NativeRecorder.CallBack nativeCallback;
    boolean ready = true;
    NativeAudio audioSource;
    private int musicSourceId;
    private NativeAudioPlayer audioPlayer;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    long lastFrameTime;
    ClipManager clipManager;
    private String musicPath;
    private long musicStartTime;
    private long musicEndTime;
    private boolean musicLoop;
    /**
     * A fixed file in external storage that holds the trimmed music during stitchAndDub; it is
     * deleted afterwards.
     */
    private static final String MUSIC_TEMP_PATH = Environment.getExternalStorageDirectory() + File.separator + "music_temp";
    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    LicenseImpl license;

    /**
     * nativeCallback must exist before initRecorder runs, because that method registers it with
     * the new native handle.
     */
    public VideoRecorder(Context context) {
        clipManager = new ClipManager(context);
        nativeCallback = new RecorderNativeCallback(this);
        initRecorder();
        license = LicenseImpl.getInstance(context.getApplicationContext());
        license.checkLicense(context.getApplicationContext());
    }

    public void setOutputPath(String outPath) {
        this.outputPath = outPath;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Maps the public quality to the native level sent in applyParamsAndStart, for example SD to
     * Meidan. The enum itself is also kept in the package-visible quality field.
     */
    public void setVideoQuality(VideoQuality quality) {
        this.quality = quality;
        switch (quality) {
            case SSD:
                qualityLevel = VideoQualityLevel.Super;
                break;
            case HD:
                qualityLevel = VideoQualityLevel.High;
                break;
            case SD:
                qualityLevel = VideoQualityLevel.Meidan;
                break;
            case LD:
                qualityLevel = VideoQualityLevel.Low;
                break;
            case PD:
                qualityLevel = VideoQualityLevel.Poor;
                break;
            case EPD:
                qualityLevel = VideoQualityLevel.ExtraPoor;
                break;
        }
    }

    public void setVideoCodec(VideoCodecs codec) {
        this.codec = codec;
    }

    public void setGopSize(int gopSize) {
        this.gopSize = gopSize;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setCrf(int crf) {
        this.crf = crf;
    }

    /**
     * Nothing is reported when no entry is registered under Recorder's class name, or when the
     * entry has no executor; otherwise an ErrorReportTask runs on that executor.
     */
    final void reportError(int error) {
        ReportEntry reportEntry = ReportRegistry.getEntry(Recorder.class.getName());
        if (reportEntry != null) {
            ReportExecutor executor = reportEntry.getExecutor();
            if (executor != null) {
                executor.execute(new ErrorReportTask(this, error, reportEntry));
            }
        }
    }

    /**
     * Builds a fresh native handle and audio source and links them: the recorder gets the callback
     * and the audio input handle, and the pipeline gets the source. It runs again after a failed
     * prepareVideo to replace the released ones.
     */
    private void initRecorder() {
        recorderHandle = NativeRecorder.init();
        NativeRecorder.setCallBack(recorderHandle, nativeCallback);
        audioSource = new NativeAudio();
        audioSource.setCallback(new AudioCallback(this));
        NativeRecorder.setMaxFrameDiff(recorderHandle, 0);
        NativeRecorder.aSource(recorderHandle, audioSource.getInputHandler());
        recordPipeline.setAudioSource(audioSource);
        audioSource.init();
    }

    public void setRecordCallback(RecordCallback callback) {
        this.recordCallback = callback;
    }

    /**
     * The offset is also the base passed to NativePreview.setRate when recording starts.
     */
    public void setTimeOffset(long distPTS) {
        timeOffset = distPTS;
        NativeRecorder.vSource(recorderHandle, timeOffset);
    }

    /**
     * On a license failure, recordCallback.onError is called without a null check, so a callback
     * must be set before this is called.
     */
    public void startRecording() {
        if (!license.isLicenseCompletion()) {
            reportError(-600002);
            recordCallback.onError(-600002);
            return;
        } else {
            state = 1003;
            recordPipeline.prepare(new PipelineCallback(this));
        }
    }

    final void applyParamsAndStart() {
        // Audio is always set to soft AAC. A codec value with no case below leaves the video codec
        // parameter unset.
        NativeRecorder.setParam(recorderHandle, ParamKey.AudioCodecIdKey.getValue(), AudioCodecId.SoftAAC.getValue());
        switch (codec) {
            case H264_HARDWARE:
                NativeRecorder.setParam(recorderHandle, ParamKey.VideoCodecIdKey.getValue(), VideoCodecId.ALIVC_CODEC_H264_HARDWARE.getValue());
                break;
            case H264_SOFT_OPENH264:
                NativeRecorder.setParam(recorderHandle, ParamKey.VideoCodecIdKey.getValue(), VideoCodecId.ALIVC_CODEC_H264_OPENH264.getValue());
                break;
            case H264_SOFT_FFMPEG:
                NativeRecorder.setParam(recorderHandle, ParamKey.VideoCodecIdKey.getValue(), VideoCodecId.ALIVC_CODEC_H264_FFMPEG.getValue());
                break;
            default:
                break;
        }

        NativeRecorder.setParam(recorderHandle, ParamKey.VideoCrfKey.getValue(), crf);
        NativeRecorder.setParam(recorderHandle, ParamKey.VideoGopSizeKey.getValue(), gopSize);
        NativeRecorder.setParam(recorderHandle, ParamKey.VideoBpsKey.getValue(),
                bitrate);
        NativeRecorder.setParam(recorderHandle, ParamKey.VideoQualityKey.getValue(), qualityLevel.getValue());
        NativeRecorder.setParam(recorderHandle, ParamKey.VideoRotateKey.getValue(), rotationDegrees);

        // Each start writes a new file: for "/x/out.mp4" at millisecond 12345, the segment is
        // "/x/out_12345.mp4". Every ".mp4" in the path is removed before the suffix is added.
        currentOutputPath = outputPath.replace(".mp4", "") + "_" + System.currentTimeMillis() + ".mp4";

        int ret = NativeRecorder.prepareVideo(recorderHandle, videoWidth, videoHeight, currentOutputPath);
        // prepareVideo's result is checked before anything starts. On failure the recorder is
        // reinitialised, and the callback gets -1 rather than the native code.
        if (ret != 0) {
            // Releasing and rebuilding leaves a working handle and audio source for the next
            // startRecording, and clearing the pending requests keeps them from applying to that
            // next attempt.
            NativeRecorder.release(recorderHandle);
            audioSource.release();
            audioSource.Dispose();
            initRecorder();
            pendingPauseRequest = null;
            pendingCancelRequest = null;
            state = 1002;
            reportError(ret);
            if (null != recordCallback) recordCallback.onError(-1);
            return;
        }

        NativePreview.setRate(timeOffset, speed);

        if (musicPath != null && !musicPath.isEmpty()) {
            audioPlayer = new NativeAudioPlayer();
            audioPlayer.setCallback(new MusicPlayerCallback(this));
            // The total duration of the clips recorded so far is passed to addSource with the
            // music range and loop flag. The tempo is the inverse of speed, so a speed of 2.0
            // gives 0.5.
            musicSourceId = audioPlayer.addSource(musicPath, clipManager.getTotalDuration(), musicStartTime, musicEndTime, musicLoop);
            audioPlayer.init();
            audioPlayer.setTempo(musicSourceId, 1.0f / speed);
        } else {
            // Without music, the recording audio source gets a tempo equal to speed instead.
            audioSource.setTempo(recordPipeline.getSourceId(), speed);
        }

        // Playback starts in this order: the pipeline, then the native recorder, then the music.
        recordPipeline.start();
        NativeRecorder.start(recorderHandle);
        if (audioPlayer != null) audioPlayer.play();
        Log.e("AliyunMediaRecorder", "NativeRecorder.start");
        // A pause requested during preparation is carried out now. Audio is paused, music stopped
        // and native recording stopped, so state goes straight to 1002 and never reaches 1001.
        if (pendingPauseRequest != null && pendingPauseRequest == 2001) {
            audioSource.pause();
            stopMusicPlayer();
            NativeRecorder.stop(recorderHandle);
            Log.e("AliyunMediaRecorder", "NativeRecorder.stop");
            pendingPauseRequest = null;
            state = 1002;
            return;
        }
        // A cancel requested during preparation discards the native recording and stops the
        // pipeline with false rather than true.
        if (pendingCancelRequest != null && pendingCancelRequest == 2002) {
            stopMusicPlayer();
            NativeRecorder.cancel(recorderHandle);
            recordPipeline.stop(false);
            pendingCancelRequest = null;
            state = 1002;
            return;
        }

        state = 1001;
        ready = true;
    }

    /**
     * While state is 1003, the pause is deferred to the end of applyParamsAndStart. Otherwise any
     * older pending pause is cleared. In both cases the pipeline is stopped with true.
     */
    public void pauseRecording() {
        if (state == 1003) {
            pendingPauseRequest = 2001;
        } else {
            pendingPauseRequest = null;
        }
        recordPipeline.stop(true);
    }

    /**
     * Paths are collected in recording order and stitched into outputPath itself, without the
     * timestamp suffix used for segments.
     */
    public int finishRecording() {
        String[] clips = new String[clipManager.getClips().size()];
        for (int i = 0; i < clipManager.getClips().size(); i++) {
            clips[i] = clipManager.getClips().get(i).getPath();
        }
        return stitchAndDub(clips, outputPath);

    }

    /**
     * Outside preparation, the cancel takes effect at once, in the same order as the deferred
     * path: music, then native cancel, then pipeline stop(false).
     */
    public void cancelRecording() {
        if (state == 1003) {
            pendingCancelRequest = 2002;
        } else {
            pendingCancelRequest = null;
            stopMusicPlayer();
            NativeRecorder.cancel(recorderHandle);
            recordPipeline.stop(false);
        }
    }

    /**
     * Does nothing when no player exists. It clears the field, so a second call also does nothing.
     */
    final void stopMusicPlayer() {
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer.Dispose();
            audioPlayer = null;
        }
    }

    public interface ProgressListener {
        void onProgress(long duration);
    }


    /**
     * A null or empty clip array returns 1073754177 without any callback. With music, the clips
     * are stitched to outPath + "_temp", which is dubbed into outPath and then deleted along with
     * the trimmed music file. If trimming succeeds, the trimmed file is read from 0; otherwise the
     * original file is used with the original start and end times.
     */
    public int stitchAndDub(String[] clips, String outPath) {
        if (clips == null || clips.length == 0) {
            return 1073754177;
        }
        int result;
        if (musicPath != null && !musicPath.isEmpty()) {
            result = NativeVideoStitch.stitchVideo(clips, outPath + "_temp");
            if (result != 0) {
                reportError(result);
                if (null != recordCallback) recordCallback.onError(result);
                return result;
            }

            NativeVideoDub nativeVideoDub = new NativeVideoDub();
            nativeVideoDub.setVideoSource(outPath + "_temp");

            boolean dubTemped = dubProcessor.trimAudio(musicPath, MUSIC_TEMP_PATH, musicStartTime, musicEndTime);

            if (dubTemped) {
                nativeVideoDub.setDubSource(MUSIC_TEMP_PATH, 0, musicEndTime, musicLoop);
            } else {
                nativeVideoDub.setDubSource(musicPath, musicStartTime, musicEndTime, musicLoop);
            }
            result = nativeVideoDub.start(outPath);
            nativeVideoDub.Dispose();

            File f = new File(outPath + "_temp");
            if (f.exists()) {
                f.delete();
            }
            File f2 = new File(MUSIC_TEMP_PATH);
            if (f2.exists()) {
                f2.delete();
            }
        } else {
            result = NativeVideoStitch.stitchVideo(clips, outPath);
        }
        // Apart from the early return above, a failure is reported only through reportFinish with
        // false and the returned code; onFinish fires only when the result is 0.
        reportFinish(outPath, result == 0);
        if (result == 0 && recordCallback != null) recordCallback.onFinish(outPath);
        return result;
    }

    private void reportFinish(String path, boolean result) {
        ReportEntry reportEntry = ReportRegistry.getEntry(Recorder.class.getName());
        if (reportEntry != null) {
            ReportExecutor executor = reportEntry.getExecutor();
            if (executor != null) {
                executor.execute(new FinishReportTask(this, path, result));
            }
        }
    }

    public void setRotation(int rotation) {
        this.rotationDegrees = rotation;
    }

    public ClipManager getClipManager() {
        return clipManager;
    }

    /**
     * Frees the native recorder, the audio source, the dub processor and the metadata retriever,
     * after dropping the native callback reference.
     */
    public void release() {
        nativeCallback = null;
        NativeRecorder.release(recorderHandle);
        audioSource.release();
        audioSource.Dispose();
        dubProcessor.release();

        if (metadataRetriever != null) {
            metadataRetriever.release();
        }
    }

}
