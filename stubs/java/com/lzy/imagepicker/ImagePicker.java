// Stand-in for the lzy ImagePicker library: the picker's settings, result keys and image loader (Glide).
package com.lzy.imagepicker;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static final ImagePicker INSTANCE = new ImagePicker();
    private int selectLimit = 9;
    /**
     * The Glide loader is fixed here and has no setter; the real ImagePicker has no default loader
     * and takes the app's own through setImageLoader.
     */
    private final ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
            RequestBuilder<?> request = Glide.with(imageView).load(path);
            if (width > 0 && height > 0) {
                request = request.apply(new RequestOptions().override(width, height));
            }
            request.into(imageView);
        }
    };

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
