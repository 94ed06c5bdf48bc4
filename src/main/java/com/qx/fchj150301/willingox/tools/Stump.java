/*
 * Turns plain web addresses in a TextView's text into clickable links that go through
 * CustomUrlSpan instead of the default URLSpan, keeping any spans already on the text.
 */
package com.qx.fchj150301.willingox.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.qx.fchj150301.willingox.utils.CustomUrlSpan;

public class Stump {

    /**
     * Makes the web links in the view's text clickable, opening them in the app. Other spans
     * (face images) are kept.
     */
    public static void setText(TextView view, Context context) {
        // Copying into a SpannableString keeps the existing spans and gives Linkify a mutable text
        // to work on.
        Spannable text = new SpannableString(view.getText());
        // addLinks returns false when no address was found; the view is then left as it was, with
        // no movement method installed.
        if (!Linkify.addLinks(text, Linkify.WEB_URLS)) {
            return;
        }
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The URLSpan is swapped for a CustomUrlSpan over the same range, so a tap goes to
            // CustomUrlSpan with the same URL.
            text.removeSpan(span);
            text.setSpan(new CustomUrlSpan(context, span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        // Without LinkMovementMethod the spans would show but taps would not reach them.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
