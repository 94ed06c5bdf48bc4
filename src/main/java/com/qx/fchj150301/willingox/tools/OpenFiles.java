package com.qx.fchj150301.willingox.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

public class OpenFiles {

    /**
     * Offers the apps that view the file's type (by its extension).
     */
    public static void openFile(Context context, File file) {
        String ext = FileUtil.getExtFromFilename(file.getName()).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // authority and paths of the FileProvider in the manifest
            uri = FileProvider.getUriForFile(context, "com.qx.fchj150301.willingox", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
