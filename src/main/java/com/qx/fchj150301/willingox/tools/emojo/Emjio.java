/*
 * Maps chat face names, written as bracketed text, to drawable ids and draws those names in a
 * message as inline images. mFaceText and mFaceIds are parallel arrays that are joined into
 * mFaceMap when the class loads. parseFaceByText scans the text for bracketed tokens, looks each
 * one up in the map and covers known ones with an ImageSpan; unknown tokens and the delete key
 * stay as plain text.
 */
package com.qx.fchj150301.willingox.tools.emojo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.qx.fchj150301.willingox.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat faces: a face is sent as its "[name]" text and shown as its image.
 */
public class Emjio {
    /**
     * The keyboard's delete key. It has an image in mFaceMap but is never drawn inside message
     * text.
     */
    public static final String delete = "[删除]";

    /**
     * Entry i pairs with mFaceIds[i], so both arrays must keep the same length and order.
     */
    public static final String[] mFaceText = {
            "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]",
            "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]",
            "[抓狂]", "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]"};

    private static final int[] mFaceIds = {
            R.drawable.face_weixiao, R.drawable.face_piezui, R.drawable.face_se, R.drawable.face_fadai,
            R.drawable.face_deyi, R.drawable.face_liulei, R.drawable.face_haixiu, R.drawable.face_bizui,
            R.drawable.face_shui, R.drawable.face_daku, R.drawable.face_ganga, R.drawable.face_fanu,
            R.drawable.face_tiaopi, R.drawable.face_ciya, R.drawable.face_jingya, R.drawable.face_nanguo,
            R.drawable.face_ku, R.drawable.face_lenghan, R.drawable.face_zhuakuang, R.drawable.face_tu,
            R.drawable.face_touxiao, R.drawable.face_keai, R.drawable.face_baiyan, R.drawable.face_aoman,
            R.drawable.face_jie, R.drawable.face_kun, R.drawable.face_jingkong};

    /** Face name to drawable, in table order, the delete key last. */
    public static final Map<String, Integer> mFaceMap = new LinkedHashMap<>();

    static {
        // The loop runs over mFaceText's length, so an id array shorter than the names would throw
        // while the class loads.
        for (int i = 0; i < mFaceText.length; i++) {
            mFaceMap.put(mFaceText[i], mFaceIds[i]);
        }
        mFaceMap.put(delete, R.drawable.face_del);
    }

    /**
     * Matches a bracket pair around at least one non-bracket character; in "[[微笑]" only "[微笑]"
     * matches.
     */
    private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * text with every known "[name]" covered by its face image, sized to 20dp.
     */
    public static CharSequence parseFaceByText(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        // 20dp scaled by screen density, so density 3 gives 60px squares.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher matcher = FACE.matcher(text);
        while (matcher.find()) {
            Integer id = mFaceMap.get(matcher.group());
            // Tokens missing from the map, such as "[abc]", stay as text.
            if (id != null && !delete.equals(matcher.group())) {
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, size, size);
                // The span covers exactly the token, so the underlying string still holds the
                // name, which is what gets sent or copied.
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
