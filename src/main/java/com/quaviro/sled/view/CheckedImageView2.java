package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A CheckedImageView that flips its own state when tapped, like the eye that shows or hides a
 * password.
 */
public class CheckedImageView2 extends CheckedImageView {

    public CheckedImageView2(Context context) {
        super(context);
    }

    public CheckedImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }
}
