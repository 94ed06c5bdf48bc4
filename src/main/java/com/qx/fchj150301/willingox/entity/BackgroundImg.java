/*
 * Pairs an image URL with an int file-type code; the fields are public, so the getters are only a
 * convenience.
 */
package com.qx.fchj150301.willingox.entity;

public class BackgroundImg {

    public int fileType;
    public String imageurl;

    public int getFileType() {
        return fileType;
    }

    public String getImageurl() {
        return imageurl;
    }
}
