// Stand-in for the PictureSelector v2 external preview: swipes through the given images from a position, or plays one video.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PicturePreviewActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(PictureSelector.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        // Videos share this screen here, while PictureSelector plays them in a video player screen
        // of its own.
        String video = intent.getStringExtra(PictureSelector.EXTRA_VIDEO);
        if (video != null) {
            VideoView videoView = new VideoView(this);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoPath(video);
            setContentView(videoView);
            videoView.start();
            return;
        }
        final List<LocalMedia> medias = (List<LocalMedia>) intent.getSerializableExtra(PictureSelector.EXTRA_MEDIA);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PicturePreviewActivity.this);
                Glide.with(PicturePreviewActivity.this).load(medias.get(position).getPath()).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(intent.getIntExtra(PictureSelector.EXTRA_POSITION, 0));
        setContentView(pager);
    }
}
