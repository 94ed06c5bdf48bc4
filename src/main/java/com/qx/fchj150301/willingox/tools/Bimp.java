package com.qx.fchj150301.willingox.tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picked media shared between the picker and the sending screens.
 */
public class Bimp {
    public static List<String> drr = new ArrayList<>();
    public static List<String> drrs = new ArrayList<>();
    public static List<Integer> bmpIds = new ArrayList<>();
    /** Code that groups the files uploaded for one post. */
    public static String filecode = "";

    /**
     * Path of the upload copy of the picture at path (a reduced JPEG in the image cache).
     */
    public static String getData(String path) throws IOException {
        String dest = UrlPath.imageCashe + System.nanoTime() + ".jpg";
        if (!PictureUtil.getimage(path, dest, 720, 1280)) {
            throw new IOException("cannot read picture " + path);
        }
        return dest;
    }
}
