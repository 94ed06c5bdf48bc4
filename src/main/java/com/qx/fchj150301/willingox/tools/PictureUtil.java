package com.qx.fchj150301.willingox.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil {

    /**
     * Writes srcPath to destPath as a JPEG scaled down (by a power of two) to about w x h.
     * Returns false when the source can not be decoded or the copy can not be written.
     */
    public static Boolean getimage(String srcPath, String destPath, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.closeQuietly(out);
            bitmap.recycle();
        }
    }

    /**
     * Path of a reduced copy of the picture (for sending), or the picture itself if it can not be
     * reduced.
     */
    public static String bitmapToFilePath(String path) {
        String dest = UrlPath.imageCashe + "small_" + new File(path).getName();
        return getimage(path, dest, 480, 800) ? dest : path;
    }

    public static void deleteTempFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
