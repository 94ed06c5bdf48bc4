/*
 * Shows a menu behind the main content, which is the second child. toggle flips the opened flag,
 * then animates the content: open shifts it right and scales it down, close moves it back. The
 * menu fades in when opening, and fades out and becomes invisible when closing. While opened,
 * touches that land on the shifted content are intercepted, and lifting the finger closes the
 * menu.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：布局里第一个子View是菜单（左侧菜单 fragment），第二个是主内容。toggle 打开时主内容缩小并右移、
 * 露出菜单；打开时点主内容关闭菜单。
 */
public class ReslideMenu extends FrameLayout {
    /**
     * When open, the content is drawn at 75% of its size.
     */
    private static final float CONTENT_SCALE = 0.75f;
    /**
     * When open, the content is shifted right by 60% of this view's width.
     */
    private static final float CONTENT_OFFSET = 0.6f;
    private static final int DURATION = 250;

    private View menu;
    private View content;
    private boolean opened;

    public ReslideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must supply the menu first and the content second.
        menu = getChildAt(0);
        content = getChildAt(1);
        // The menu stays invisible until the first open.
        menu.setVisibility(INVISIBLE);
    }

    public void toggle() {
        opened = !opened;
        // Pivot on the left edge at half height, so scaling keeps the content's left edge at its
        // translation and centers it vertically.
        content.setPivotX(0);
        content.setPivotY(content.getHeight() / 2f);
        // A new animate call on the same properties replaces a running one, so toggling
        // mid-animation reverses from the current position.
        content.animate()
                .translationX(opened ? getWidth() * CONTENT_OFFSET : 0)
                .scaleX(opened ? CONTENT_SCALE : 1)
                .scaleY(opened ? CONTENT_SCALE : 1)
                .setDuration(DURATION);
        if (opened) {
            menu.setVisibility(VISIBLE);
            menu.setAlpha(0);
            menu.animate().alpha(1).setDuration(DURATION);
        } else {
            menu.animate().alpha(0).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // 动画被再次打开取消时不隐藏
                    if (!opened) {
                        menu.setVisibility(INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 菜单打开时，落在主内容上的手势由本View接管，用来关闭菜单
        return opened && ev.getX() >= content.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (opened && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            toggle();
        }
        // Consumes events only while opened; once closed, touches go to the children.
        return opened;
    }
}
