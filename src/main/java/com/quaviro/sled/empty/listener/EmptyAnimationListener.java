package com.quaviro.sled.empty.listener;

import android.view.animation.Animation;

/**
 * An animation listener to override only the callbacks wanted; the others do nothing.
 */
public class EmptyAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
