package com.qx.fchj150301.willingox.tools;

public class PreUtils {
    /** Preference keys of the background image URLs of the integral and attendance screens. */
    public static final String BackgroundImg_INTEGER = "backgroundimg_integer";
    public static final String BackgroundImg_KAOQIN = "backgroundimg_kaoqin";
}
