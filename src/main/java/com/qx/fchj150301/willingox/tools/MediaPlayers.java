/*
 * Plays one voice clip at a time through a single MediaPlayer and reports state to an optional
 * OnGMediaPlayersCallBack as view codes plus the clip length. downPlayVoice is the entry point:
 * each call toggles isPlaying, maps the URL to a local file, downloads the file through
 * PresenterManager if it is missing, then prepares or stops. Playback starts from the prepared
 * listener. stopPlay resets the player, so every new play goes through doPrepare again. release
 * must come last.
 */
package com.qx.fchj150301.willingox.tools;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;

import java.io.File;

public class MediaPlayers {
    private String TAG = MediaPlayers.class.getSimpleName();
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Clip length in whole seconds with a trailing quote, set when the player is prepared.
     */
    public String playTime = "";
    public OnGMediaPlayersCallBack onMPCallBack;

    public static final int PREPARE_VIEW = 110,START_VIEW = 111,STOP_VIEW = 112,ERROR_VIEW = 113;
    public boolean isPlaying = false;

    public String voiceUrl ="";
    public String filePath = "";

    /**
     * When true, the next prepared event stops playback instead of starting it, and the flag is
     * cleared.
     */
    private boolean isfirst;

    public MediaPlayers(){
        initPlayer();
    }
    public MediaPlayers(String voiceUrl){
        this();
        this.voiceUrl = voiceUrl;
    }

    public interface OnGMediaPlayersCallBack {
        void onSetPlayTime(String time);
        void onPlayViewAnim(int actionCode);
    }

    public void initPlayer(){
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {//reset() to enter the Idle stat
                stopPlay();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener is not
                // called for it.
                if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(ERROR_VIEW);
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                playTime = formatTimeMilles(mp.getDuration());
                if (onMPCallBack != null)onMPCallBack.onSetPlayTime(playTime);
                if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(PREPARE_VIEW);
                if (isfirst) {
                    isfirst = false;
                    stopPlay();
                } else {
                    startPlay();
                }
            }
        });
    }

    public void reInitView(){
        if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(STOP_VIEW);
    }

    public boolean doPrepare(){
        try {
            // A playing player is stopped before reset; reset returns it to the idle state so that
            // a new data source can be set.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(filePath);
            // Synchronous prepare; doPrepare itself never calls start. Any exception in this block
            // reports ERROR_VIEW and returns false.
            mMediaPlayer.prepare();
            if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(PREPARE_VIEW);
            return true;
        } catch (Exception e) {
            if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(ERROR_VIEW);
            e.printStackTrace();
            return false;
        }
    }

    public void startPlay(){
        try {
            mMediaPlayer.start();
            if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(START_VIEW);
            isPlaying = true;
        } catch (Exception e) {
            if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(ERROR_VIEW);
            e.printStackTrace();
        }
    }

    public void onPause(){
        if (mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
            isPlaying = false;
            if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(STOP_VIEW);
        }
    }

    public void stopPlay() {
        if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(STOP_VIEW);
        // After reset the player is idle and cannot play again until doPrepare loads the file.
        mMediaPlayer.seekTo(0);
        mMediaPlayer.reset();
        isPlaying = false;
    }

    public void release(){
        mMediaPlayer.release();
    }

    public void downPlayVoice(String url){
        Log.e(TAG, "downPlayVoice  url ="+url);
        // Switching to a different clip clears isPlaying so the toggle below turns the new clip
        // on; for the same clip, successive calls alternate between playing and stopping.
        if (!voiceUrl.equals(url)) isPlaying = false;
        voiceUrl = url;
        // HTTP URLs map to a cache file named by the URL's hashCode under UrlPath.voicePath, so
        // hash 12345 gives voicePath + "12345.mp3"; any other value is used as a local path.
        filePath = voiceUrl.startsWith("http")?(UrlPath.voicePath + voiceUrl.hashCode()+".mp3"):voiceUrl;
        File file = new File(filePath);
        isPlaying = !isPlaying;
        if (file.exists()) {
            if (isPlaying) {
                doPrepare();
            } else {
                stopPlay();
            }
        } else {
            // With no local file, a toggle to off does nothing. A missing local path reports
            // ERROR_VIEW, while an HTTP URL is downloaded to filePath.
            if (!isPlaying) return;
            if (!voiceUrl.startsWith("http")) {
                if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(ERROR_VIEW);
            } else {
                if (onMPCallBack != null) onMPCallBack.onPlayViewAnim(STOP_VIEW);
                NetWorkPre pre = new NetWorkPre();
                pre.actionEntity.urlPath = url;
                pre.actionEntity.paramsCode = ParamsCode.DOWNLOAD;
                pre.actionEntity.paramMap.put("file",new File(filePath));
                PresenterManager.getInstance();
                PresenterManager.onAction(pre, new IActionChange() {
                    @Override
                    public void onAction(StautsCode actionCode, Object object) {
                        if (actionCode == StautsCode.SUCCEED){
                            // isPlaying is read only when the download succeeds, so a toggle to
                            // off during the download stops instead of playing; failed downloads
                            // are ignored.
                            if (isPlaying) {
                                doPrepare();
                            } else {
                                stopPlay();
                            }
                        }
                    }
                });
            }
        }
    }


    public String formatTimeMilles(int timeMilles) { // format the time to whole seconds
        // Integer division truncates: 65,432 ms gives 65, formatted as 65'.
        int milles = timeMilles/1000;
        return  milles+"\'";
    }
}
