/*
 * Plays the video at the "url" intent extra in a VideoView, starting as soon as the player is
 * prepared, with the "title" extra shown in an overlay. The inner PlaybackController ties the back
 * button and title to the media controller's own show and hide, so the overlay appears and
 * disappears with the playback controls. The position is saved in onPause and sought back to in
 * onResume.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class WeikePlayActivity extends FBaseAct {

    private VideoView mVideoView;
    private View mBack;
    private TextView mTitle;
    private Uri mVideoUri;
    private static final String TAG = "WeikePlayActivity";
    /**
     * Playback position in milliseconds taken in onPause; it stays 0 until the first pause.
     */
    private int currentPosition;
    private boolean isTheSecondClick;
    private PlaybackController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weike_play);
        // mBack and mTitle must be found before the controller is attached, because the
        // controller's show and hide touch both views.
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mBack = findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getIntent().getStringExtra("title"));
        controller = new PlaybackController(this);
        mVideoView.setMediaController(controller);
        mVideoUri = Uri.parse(getIntent().getStringExtra("url"));
        mVideoView.setVideoPath(mVideoUri.toString());
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins without any tap, as soon as preparation finishes.
                mp.start();
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The "url" and "title" keys here must match the ones onCreate reads back.
     */
    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WeikePlayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes half a second early so the viewer gets some context: a pause at 12000 ms seeks
        // to 11500 ms. At 500 ms or less no seek is made.
        if (currentPosition > 500) {
            mVideoView.seekTo(currentPosition - 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read while the view still holds the player, before the activity goes into the
        // background.
        currentPosition = mVideoView.getCurrentPosition();
    }

    /**
     * An inner class, not static, so it can reach the enclosing activity's mBack and mTitle.
     */
    class PlaybackController extends MediaController {

        public PlaybackController(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PlaybackController(Context context, boolean useFastForward) {
            super(context, useFastForward);
        }

        public PlaybackController(Context context) {
            super(context);
        }

        @Override
        public void show() {
            super.show();
            mBack.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            super.hide();
            // GONE rather than INVISIBLE, so the hidden overlay takes up no layout space.
            mBack.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
        }

    }
}
