// Stand-in for the PictureSelector v2 gallery: the images (Pictures, DCIM) or videos (Movies, DCIM) on the device, newest first; returns the picked ones.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME = "mime";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_MIN = "min";
    static final String EXTRA_SPAN = "span";
    static final String EXTRA_SINGLE = "single";
    static final String EXTRA_THUMB = "thumb";

    private final List<File> files = new ArrayList<>();
    private final ArrayList<LocalMedia> picked = new ArrayList<>();
    private final List<String> pickedPaths = new ArrayList<>();
    private int max;
    private int min;
    private boolean single;
    private Button done;
    private BaseAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(PictureSelector.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        max = intent.getIntExtra(EXTRA_MAX, 9);
        min = intent.getIntExtra(EXTRA_MIN, 0);
        single = intent.getBooleanExtra(EXTRA_SINGLE, false);
        final int span = intent.getIntExtra(EXTRA_SPAN, 4);
        final int thumb = intent.getIntExtra(EXTRA_THUMB, 160);
        boolean video = intent.getIntExtra(EXTRA_MIME, PictureMimeType.ofImage()) == PictureMimeType.ofVideo();
        String pattern = video ? ".*\\.(mp4|3gp|mkv|webm|mov)" : ".*\\.(jpe?g|png|gif|webp|bmp)";
        // Only these folders are walked here, through the file system; PictureSelector queries the
        // device's media store instead, so it also lists media kept in other folders.
        collect(Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), pattern);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), pattern);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<LocalMedia> selected = (List<LocalMedia>) intent.getSerializableExtra(PictureSelector.EXTRA_MEDIA);
        if (selected != null) {
            for (LocalMedia media : selected) {
                if (files.contains(new File(media.getPath())) && picked.size() < max) {
                    picked.add(media);
                    pickedPaths.add(media.getPath());
                }
            }
        }
        final int size = getResources().getDisplayMetrics().widthPixels / span;
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below the minimum the tap does nothing here; PictureSelector instead shows a
                // message naming the minimum.
                if (picked.size() >= min) {
                    finishWithPicked();
                }
            }
        });
        GridView grid = new GridView(this);
        grid.setNumColumns(span);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(PictureSelectorActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                File file = files.get(position);
                // A picked file is framed.
                boolean on = pickedPaths.contains(file.getPath());
                view.setPadding(on ? 8 : 0, on ? 8 : 0, on ? 8 : 0, on ? 8 : 0);
                view.setBackgroundColor(on ? Color.GREEN : Color.TRANSPARENT);
                Glide.with(PictureSelectorActivity.this).load(file).apply(new RequestOptions().override(thumb, thumb)).into(view);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(files.get(position).getPath());
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (!single) {
            root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private void toggle(String path) {
        int index = pickedPaths.indexOf(path);
        if (single) {
            picked.clear();
            picked.add(media(path));
            finishWithPicked();
            return;
        }
        if (index >= 0) {
            pickedPaths.remove(index);
            picked.remove(index);
        } else if (picked.size() < max) {
            pickedPaths.add(path);
            picked.add(media(path));
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private static LocalMedia media(String path) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        return media;
    }

    private void finishWithPicked() {
        setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_MEDIA, picked));
        finish();
    }

    private void showCount() {
        done.setText("完成(" + picked.size() + "/" + max + ")");
    }

    private void collect(File dir, String pattern) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, pattern);
            } else if (child.getName().toLowerCase().matches(pattern) && !files.contains(child)) {
                files.add(child);
            }
        }
    }
}
