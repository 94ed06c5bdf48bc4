/*
 * Shows a chat image inside a speech-bubble background, with a circular progress bar over it while
 * the image loads. The constructor reads the side flag, inflates the bubble layout into this view
 * and picks the left or right bubble drawable; setLeft can switch the drawable later. setImgUrl
 * hands the address to the shared ImageLoader with the app-wide display options, and the loader's
 * callbacks show, advance and hide the progress bar.
 */
package com.qx.fchj150301.willingox.customview.chatview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;

/**
 * Image bubble for a chat item. Both constructors inflate the layout; without attributes the
 * bubble is on the left.
 */
public class ChatItemImageView extends LinearLayout {

	private ImageView imageView;
	private boolean left = true;
	private CircleProgressBar progressBar;

	public ChatItemImageView(Context context) {
		this(context, null);
	}

	public ChatItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Index 0 of the ChatItemImageView styleable is read as the side flag; it defaults to true
		// (left bubble) when attrs is null, as with the one-argument constructor, or when the
		// attribute is absent.
		TypedArray typeArr = context.obtainStyledAttributes(attrs, R.styleable.ChatItemImageView);
		left = typeArr.getBoolean(0, true);
		typeArr.recycle();

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as root attaches the layout's children to this view, which is why
		// the findViewById lookups below must come after this call.
		layoutInflater.inflate(R.layout.chat_item_image_view, this);

		if (left) {
			setBackgroundResource(R.drawable.selector_msg_text_bubble_other);
		} else {
			setBackgroundResource(R.drawable.selector_msg_text_bubble_me);
		}
		imageView = (ImageView) findViewById(R.id.imageView1);
		progressBar = (CircleProgressBar) findViewById(R.id.chat_image_progress);
		// The bar starts visible, so a bubble shows a spinner until a load finishes or fails.
		progressBar.setVisibility(View.VISIBLE);
	}

	public void setImgUrl(String url) {

		String imgurl = url;
		if (!url.startsWith("http")) {
			imgurl = "file://" + url;
		}

		ImageLoader.getInstance().displayImage(imgurl, imageView, WillingOXApp.options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}

			// A cancelled load leaves the progress bar in whatever state it was.
			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		}, new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view, int pro, int size) {
				// Converts bytes loaded to a whole percentage with integer division, e.g. 512 of
				// 2048 gives 512*100/2048 = 25.
				int p = pro * 100 / size;
				progressBar.setProgress(p);
			}
		});
	}
	/**
	 * Only the background drawable changes; the inflated layout and the loaded image stay as they
	 * are.
	 */
	public void setLeft(boolean isLeft) {
		this.left = isLeft;
		if (left) {
			setBackgroundResource(R.drawable.selector_msg_text_bubble_other);
		} else {
			setBackgroundResource(R.drawable.selector_msg_text_bubble_me);
		}
	}
}
