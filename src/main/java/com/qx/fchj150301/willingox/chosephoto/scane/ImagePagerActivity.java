/*
 * Full-screen image browser. scanePicter starts it with parallel URL and caption lists and a
 * starting index. onCreate installs an adapter that builds a new PhotoView per page, loads it with
 * Glide and closes the screen on tap. A page-change listener keeps the counter and caption in step
 * through showPage.
 */
package com.qx.fchj150301.willingox.chosephoto.scane;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.ui.photo.PhotoView;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;

/**
 * Full-screen pager of images (URLs or local paths) with a zoomable view per page, the page number
 * and the caption of the page. A tap on the image closes it.
 */
public class ImagePagerActivity extends FBaseAct {
    private ArrayList<String> urls;
    private ArrayList<String> captions;
    private TextView tvNum;
    private TextView tvContent;

    /**
     * captions is indexed with the same position as urls in showPage, so it needs at least as many
     * entries. position should be a valid index into urls.
     */
    public static void scanePicter(Context context, ArrayList<String> urls, ArrayList<String> captions, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putStringArrayListExtra("captions", captions);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_pager);
        urls = getIntent().getStringArrayListExtra("urls");
        captions = getIntent().getStringArrayListExtra("captions");
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count comes from urls alone.
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is built for every page and dropped again in destroyItem. Nothing is
                // reused.
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitAct();
                    }
                });
                Glide.with(ImagePagerActivity.this).load(urls.get(position)).into(photoView);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // showPage runs directly for the starting page. No page-change callback comes when that
        // page is already current (position 0). For other positions it may run twice, which only
        // writes the same text again.
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
        showPage(position);
    }

    private void showPage(int position) {
        // Example: position 0 of 5 images shows "1/5".
        tvNum.setText((position + 1) + "/" + urls.size());
        // Several callers pass the image list itself as the captions; a caption that is the
        // image's own address is not shown.
        String caption = captions.get(position);
        tvContent.setText(caption.equals(urls.get(position)) ? "" : caption);
    }
}
