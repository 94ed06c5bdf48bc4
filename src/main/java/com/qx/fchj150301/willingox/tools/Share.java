package com.qx.fchj150301.willingox.tools;

import android.content.Context;
import android.content.Intent;

public class Share {

    /**
     * Shares the page url with its title through the apps that take text.
     */
    public static void showShare(Context context, String url, String title, String imageUrl, int type, long id) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title == null ? url : title + "\n" + url);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
