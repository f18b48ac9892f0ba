/*
 * Two static helpers fade a view with an AlphaAnimation. show makes the view visible and fades it
 * from 0 to 1; hide fades it from 1 to 0 and sets it GONE at the end. Each first clears any
 * animation running on the view.
 */
package com.quaviro.sled.animate;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view in or out over the given time; the listener (may be null) hears the animation.
 */
public class AnimationUtil {

    public static void show(final View view, long duration, final Animation.AnimationListener listener) {
        view.clearAnimation();
        // The view must be VISIBLE before the fade starts, since a hidden view draws nothing to
        // fade in.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        // A null listener leaves the animation without one.
        if (listener != null)
            animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /** The view is gone once the fade ends. */
    public static void hide(final View view, long duration, final Animation.AnimationListener listener) {
        view.clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        // A wrapper listener is always set, so the view becomes GONE even when the caller passed
        // no listener; each callback is forwarded.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) listener.onAnimationStart(a);
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // A view animation does not keep its end alpha, so without GONE the view would
                // reappear fully opaque; it is set before the caller's onAnimationEnd, which thus
                // sees the view gone.
                view.setVisibility(View.GONE);
                if (listener != null) listener.onAnimationEnd(a);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                if (listener != null) listener.onAnimationRepeat(a);
            }
        });
        view.startAnimation(animation);
    }
}
