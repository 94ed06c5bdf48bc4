/*
 * Voice-message bubble that shows a wave icon, a duration label, a loading spinner and an error
 * icon. The layout for the left or right side is inflated once at construction; the MediaPlayers
 * callback drives the look through onPlayViewAnim state codes and sets the label through
 * onSetPlayTime. A click on the bubble passes the current isPlay value to the registered listener,
 * which then decides whether to start or stop playback. isPlay itself changes only in the playing,
 * stopped and error states, not on click.
 */
package com.qx.fchj150301.willingox.customview.chatview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.MediaPlayers;

/**
 * 播放声音的view
 */
public class PlayVoiceView extends LinearLayout implements MediaPlayers.OnGMediaPlayersCallBack {
	private static final String TAG = "PlayVoiceView";
	private ViewGroup main;
	private Context mContext;

	private ImageView imgWave;
	public TextView textTime;
	private RelativeLayout layoutMain;
	private ProgressBar progressBar;
	private ImageView imgError;

	private AnimationDrawable mAnimationDrawable;
	private boolean left = true;

	/**
	 * Listener notified on bubble clicks; it is also public, so it can be assigned directly as
	 * well as through setOnPlayClike.
	 */
	public onPlayClike onPlayClike;

	/**
	 * True from the playing state until a stop or error state arrives; the click listener receives
	 * this value.
	 */
	private boolean isPlay = false;

	public PlayVoiceView(Context context) {
		super(context);
		this.mContext = context;
		initViews();
	}

	public PlayVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Index 0 of the PlayBubble styleable picks the side, defaulting to left; it must be read
		// before initViews, which chooses the layout from it.
		TypedArray typeArr = context.obtainStyledAttributes(attrs, R.styleable.PlayBubble);
		left = typeArr.getBoolean(0, true);
		typeArr.recycle();
		initViews();
	}

	/**
	 * Builds the child views once; the layout file depends on left at this moment, so a later
	 * setLeft swaps only the idle icon, not the layout.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		if (left) {
			// Inflated without a parent so the returned root can be looked up directly and then
			// added at the end with addView.
			main = (ViewGroup) inflater.inflate(R.layout.audio_bubble, null);
		} else {
			main = (ViewGroup) inflater.inflate(R.layout.audio_bubble_r, null);
		}
		imgWave = (ImageView) main.findViewById(R.id.img_bubble_wave);
		textTime = (TextView) main.findViewById(R.id.text_bubble_time);
		layoutMain = (RelativeLayout) main.findViewById(R.id.layout_bubble_main);
		progressBar = (ProgressBar) main.findViewById(R.id.progressbar_audio_prepareing);

		imgError = (ImageView) main.findViewById(R.id.img_audio_error);

		layoutMain.setEnabled(true);

		if (left) {
			imgWave.setImageResource(R.drawable.ic_bubble_normal);
		} else {
			imgWave.setImageResource(R.drawable.ic_bubble_normalr);
		}

		layoutMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener registered a click does nothing.
				if (onPlayClike != null) {
					onPlayClike.onPlayClike(isPlay);
				}
			}
		});

		addView(main);
	}

	public void setOnPlayClike(onPlayClike onPlayClike) {
		this.onPlayClike = onPlayClike;
	}

	private void setPlayingView() {
		if (left) {
			imgWave.setImageResource(R.anim.bubble_anim);
		} else {
			imgWave.setImageResource(R.anim.bubble_anim_r);
		}
		// The cast works because the bubble_anim resources are set as the image drawable just
		// above; starting it runs the wave animation.
		mAnimationDrawable = (AnimationDrawable) imgWave.getDrawable();
		mAnimationDrawable.start();
		isPlay = true;
		progressBar.setVisibility(View.GONE);
		// Re-enables clicks that the loading state disabled.
		layoutMain.setEnabled(true);
	}

	/**
	 * Returns to idle: clears isPlay, stops any running animation, restores the static icon and
	 * hides both the spinner and the error icon.
	 */
	private void setStopView() {
		Log.v(TAG, "stop view");
		isPlay = false;
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		if (left) {
			imgWave.setImageResource(R.drawable.ic_bubble_normal);
		} else {
			imgWave.setImageResource(R.drawable.ic_bubble_normalr);
		}
		layoutMain.setEnabled(true);
		progressBar.setVisibility(View.GONE);
		imgError.setVisibility(View.GONE);
	}

	/**
	 * Like the stop state, but leaves the error icon visible until the next stop or loading state
	 * hides it.
	 */
	private void setErrorView() {

		Log.v(TAG, "error view");
		isPlay = false;

		imgError.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		if (left) {
			imgWave.setImageResource(R.drawable.ic_bubble_normal);
		} else {
			imgWave.setImageResource(R.drawable.ic_bubble_normalr);
		}
		layoutMain.setEnabled(true);
	}

	private void setLoadingView() {
		Log.v(TAG, "loading view");

		imgError.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// Clicks are ignored while loading; the playing, stop and error states each enable the
		// bubble again.
		layoutMain.setEnabled(false);
	}

	public void setLeft(boolean isLeft) {
		this.left = isLeft;
		if (left) {
			imgWave.setImageResource(R.drawable.ic_bubble_normal);
		} else {
			imgWave.setImageResource(R.drawable.ic_bubble_normalr);
		}
	}

	/**
	 * MediaPlayer回调
	 */
	@Override
	public void onPlayViewAnim(int type) {

		// Codes from MediaPlayers: 110 loading, 111 playing, 112 stopped, 113 error; any other
		// value leaves the view unchanged.
		switch (type) {
		case 110:
			setLoadingView();
			break;
		case 112:
			setStopView();
			break;
		case 111:
			setPlayingView();
			break;
		case 113:
			setErrorView();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSetPlayTime(String time) {
		textTime.setText(time);
	}

	/**
	 * Click callback; the boolean is true when the bubble was playing at the time of the click.
	 */
	public interface onPlayClike {
		public void onPlayClike(boolean isPlay);
	}
}
