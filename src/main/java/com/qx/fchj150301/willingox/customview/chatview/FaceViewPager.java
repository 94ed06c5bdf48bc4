/*
 * Adds a choice of page-turn animations to an existing pager. setTransitionEffect installs an
 * EffectTransformer for every effect except Standard and removes any transformer for Standard. The
 * pager then calls transformPage for each page as it scrolls, passing that page's offset, where 0
 * is the centred page and ±1 is a full page away.
 */
package com.qx.fchj150301.willingox.customview.chatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 表情页的ViewPager，可设置翻页效果；act_chat 与新版 ActChat 共用，故继承 ui.custorviews.FaceViewPager
 */
public class FaceViewPager extends com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
    }

    public FaceViewPager(Context context) {
        super(context);
    }

    public FaceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        // true asks the pager to draw pages in reverse order, and null leaves plain sliding for
        // Standard.
        setPageTransformer(true, effect == TransitionEffect.Standard ? null : new EffectTransformer(effect));
    }

    private static class EffectTransformer implements PageTransformer {
        private final TransitionEffect effect;

        EffectTransformer(TransitionEffect effect) {
            this.effect = effect;
        }

        @Override
        public void transformPage(View page, float position) {
            float w = page.getWidth();
            float h = page.getHeight();
            float abs = Math.abs(position);
            // The pivot is reset to the centre on every call, so a pivot moved by an earlier call
            // on the same view does not carry over.
            page.setPivotX(w * 0.5f);
            page.setPivotY(h * 0.5f);
            switch (effect) {
                case Tablet:
                    page.setPivotY(0);
                    // Tilts by up to 30 degrees a full page away; position -0.5 gives 15 degrees
                    // and 0.5 gives -15.
                    page.setRotationY((position < 0 ? 30f : -30f) * abs);
                    break;
                case CubeIn:
                    // The pivot sits on the edge nearest the centre page; position 0.5 turns the
                    // page -45 degrees.
                    page.setPivotX(position > 0 ? 0 : w);
                    page.setPivotY(0);
                    page.setRotationY(-90f * position);
                    break;
                case CubeOut:
                    // The pivot sits on the far edge from the centre page, and rotation grows 90
                    // degrees per page.
                    page.setPivotX(position < 0 ? w : 0);
                    page.setRotationY(90f * position);
                    break;
                case FlipVertical:
                case FlipHorizontal:
                    // the page turns on the spot and is hidden once it faces away
                    float rotation = 180f * position;
                    // The translation cancels the pager's own horizontal movement; position 0.6
                    // gives 108 degrees, past 90, so alpha is 0, while 0.4 gives 72 and stays
                    // visible.
                    page.setTranslationX(-w * position);
                    page.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
                    if (effect == TransitionEffect.FlipVertical) page.setRotationX(rotation);
                    else page.setRotationY(rotation);
                    break;
                case Stack:
                    // Pages at negative positions slide normally, while pages at positive
                    // positions are shifted back by their offset, so they stay still under the
                    // page coming in.
                    page.setTranslationX(position < 0 ? 0 : -w * position);
                    break;
                case ZoomIn:
                    // Scale falls from 1 at the centre to 0 a full page away on either side; -0.25
                    // and 0.25 both give 0.75.
                    float in = position < 0 ? position + 1f : Math.abs(1f - position);
                    page.setScaleX(in);
                    page.setScaleY(in);
                    page.setAlpha(abs > 1 ? 0 : 1f - (in - 1f));
                    break;
                case ZoomOut:
                    // At position ±0.5 the scale is 1.5 and alpha is 0.5; past one page the alpha
                    // is forced to 0.
                    float out = 1f + abs;
                    page.setScaleX(out);
                    page.setScaleY(out);
                    page.setAlpha(abs > 1 ? 0 : 1f - (out - 1f));
                    break;
                case RotateUp:
                    page.setPivotY(0);
                    // Pivots on the top centre and turns 15 degrees per page, in the opposite
                    // direction to the offset.
                    page.setRotation(-15f * position);
                    break;
                case RotateDown:
                    page.setPivotY(h);
                    // Pivots on the bottom centre; 15 × 1.25 gives 18.75 degrees per page.
                    page.setRotation(15f * position * 1.25f);
                    break;
                case Accordion:
                    page.setPivotX(position < 0 ? 0 : w);
                    // Anchored on the edge away from the centre page, the page folds to zero width
                    // a full page away; position -0.3 gives scale 0.7.
                    page.setScaleX(position < 0 ? 1f + position : 1f - position);
                    break;
                default:
                    break;
            }
        }
    }
}
