package com.qx.fchj150301.willingox.tools;

import com.qx.fchj150301.willingox.entity.FilesData;

import java.util.Comparator;

/**
 * Folders first, then by name ignoring case.
 */
public class FileSortHelper {

    public Comparator<FilesData> getComparator() {
        return new Comparator<FilesData>() {
            @Override
            public int compare(FilesData a, FilesData b) {
                boolean da = a.getFiles().isDirectory();
                boolean db = b.getFiles().isDirectory();
                if (da != db) {
                    return da ? -1 : 1;
                }
                return a.getFiles().getName().compareToIgnoreCase(b.getFiles().getName());
            }
        };
    }
}
