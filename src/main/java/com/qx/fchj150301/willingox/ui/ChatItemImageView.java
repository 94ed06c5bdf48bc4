/*
 * Chat bubble that shows one image with a circular progress indicator over its download. The
 * bubble background depends on whether the message sits on the left, read from the first styleable
 * attribute at construction and changeable later through setLeft. setImgUrl hands the image to the
 * shared ImageLoader, whose callbacks hide the indicator when the load completes or fails and feed
 * it percent progress meanwhile.
 */
package com.qx.fchj150301.willingox.ui;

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

public class ChatItemImageView extends LinearLayout {

    private ImageView imageView;
    private CircleProgressBar progressBar;
    private boolean left=true;

    public ChatItemImageView(Context context) {
        this(context, null);
    }

    public ChatItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.ChatItemImageView);
        // Attribute index 0 of ChatItemImageView; without it the bubble defaults to the left
        // style.
        left=a.getBoolean(0,true);
        // A TypedArray is recycled as soon as its value has been read.
        a.recycle();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chat_item_image_view, this);
        if(left)
            this.setBackgroundResource(R.drawable.selector_msg_text_bubble_other);
        else
            this.setBackgroundResource(R.drawable.selector_msg_text_bubble_me);
        imageView = (ImageView) this.findViewById(R.id.imageView1);
        progressBar = (CircleProgressBar) findViewById(R.id.chat_image_progress);
        // Visible from the start so the indicator shows before a load begins.
        progressBar.setVisibility(VISIBLE);
    }

    public void setImgUrl(String url)
    {
        if (!url.startsWith("http"))
            url="file://"+url;
        ImageLoader.getInstance().displayImage(url,imageView,null,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                progressBar.setVisibility(GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                progressBar.setVisibility(GONE);

            }

            // Cancellation leaves the indicator in whatever state it had.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        },new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Integer percent: 512 of 2048 bytes gives 25.
                int p=current*100/total;
                progressBar.setProgress(p);
            }
        });
    }

    /**
     * Applies the same background choice as the constructor, for views reused on the other side of
     * the chat.
     */
    public void setLeft(boolean left)
    {
        this.left=left;
        if(this.left)
            this.setBackgroundResource(R.drawable.selector_msg_text_bubble_other);
        else
            this.setBackgroundResource(R.drawable.selector_msg_text_bubble_me);
    }

}
