/*
 * Pairs a File with a selected flag that starts false and changes through setSelect; the File is
 * stored as given, without checks.
 */
package com.qx.fchj150301.willingox.entity;

import java.io.File;

public class FilesData {

    private File files;
    private boolean select;

    public File getFiles() {
        return files;
    }

    public void setFiles(File files) {
        this.files = files;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
