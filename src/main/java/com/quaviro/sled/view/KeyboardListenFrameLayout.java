/*
 * Sets its own bottom padding from the window insets each time they are applied. While
 * resizeOnApplyWindow is on, the padding is the keyboard height above the navigation bar inset;
 * otherwise it is 0.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * The frame around each screen's content. While resizeOnApplyWindow is on, it keeps its content
 * above the soft keyboard by padding its bottom with the keyboard's height.
 */
public class KeyboardListenFrameLayout extends FrameLayout {

    private boolean resizeOnApplyWindow;

    public KeyboardListenFrameLayout(Context context) {
        super(context);
    }

    public KeyboardListenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isResizeOnApplyWindow() {
        return resizeOnApplyWindow;
    }

    public void setResizeOnApplyWindow(boolean resizeOnApplyWindow) {
        this.resizeOnApplyWindow = resizeOnApplyWindow;
        // Turning the setting off clears the bottom padding right away, before new insets arrive.
        if (!resizeOnApplyWindow)
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        // Asks for the insets again, so onApplyWindowInsets recomputes the padding under the new
        // setting.
        requestApplyInsets();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        int bottom = 0;
        if (resizeOnApplyWindow) {
            int imeBottom = insets.getInsets(WindowInsets.Type.ime()).bottom;
            int navBottom = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            // E.g. a 900 px keyboard over a 120 px navigation bar gives 780; a closed keyboard
            // gives max(0, -120) = 0.
            bottom = Math.max(0, imeBottom - navBottom);
        }
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
        return super.onApplyWindowInsets(insets);
    }
}
