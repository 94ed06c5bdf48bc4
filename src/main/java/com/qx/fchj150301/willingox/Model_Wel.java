/*
 * Plain holder of a string id and an int image resource id.
 */
package com.qx.fchj150301.willingox;

public class Model_Wel {

    private String id;
    private int imgId;

    public void setId(String id) {
        this.id = id;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}
