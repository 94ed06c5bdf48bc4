// Stand-in for PictureSelector v2: opens the stand-in gallery or previews, and reads the picked media back.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    static final String EXTRA_MEDIA = "extra_result_media";
    static final String EXTRA_POSITION = "position";
    static final String EXTRA_VIDEO = "video";
    static final String EXTRA_THEME = "theme";

    private final Activity activity;
    private int theme;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    public PictureSelector themeStyle(int theme) {
        this.theme = theme;
        return this;
    }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        activity.startActivity(new Intent(activity, PicturePreviewActivity.class)
                .putExtra(EXTRA_MEDIA, new ArrayList<>(medias)).putExtra(EXTRA_POSITION, position).putExtra(EXTRA_THEME, theme));
    }

    public void externalPictureVideo(String path) {
        activity.startActivity(new Intent(activity, PicturePreviewActivity.class).putExtra(EXTRA_VIDEO, path));
    }

    /** The picked media of a gallery result; empty when it was cancelled. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> medias = data == null ? null : (List<LocalMedia>) data.getSerializableExtra(EXTRA_MEDIA);
        return medias != null ? medias : new ArrayList<LocalMedia>();
    }
}
