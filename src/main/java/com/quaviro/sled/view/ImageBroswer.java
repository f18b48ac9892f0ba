/*
 * Holds one full-screen black Dialog whose content is a FIT_CENTER ImageView; setBitmap sets the
 * picture and showFromTargetView opens it. On opening, the image view is scaled down and shifted
 * to lie over the target's bounds on screen, then animates back to full size at the origin. A tap
 * anywhere on the layout dismisses the dialog, and the same instance can be shown again.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a picture (e.g. an avatar) over the whole screen, growing out of the view it was tapped
 * on; a tap closes it.
 */
public class ImageBroswer {

    protected final Activity activity;
    protected final Dialog dialog;
    protected final ImageView imageView;

    public ImageBroswer(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Opens the viewer, the picture growing from where target is on the screen.
     */
    public void showFromTargetView(View target) {
        dialog.show();
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The start scale is the target's size over the screen's size, e.g. a 216x192 view on a
        // 1080x1920 screen gives 0.2 and 0.1; a zero screen size falls back to 1.
        float scaleX = screenWidth == 0 ? 1 : target.getWidth() / (float) screenWidth;
        float scaleY = screenHeight == 0 ? 1 : target.getHeight() / (float) screenHeight;
        // The pivot is the top-left corner, so after scaling, a translation by the target's screen
        // position puts the shrunk view's corner on the target's corner.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.setScaleX(scaleX);
        imageView.setScaleY(scaleY);
        imageView.setTranslationX(location[0]);
        imageView.setTranslationY(location[1]);
        imageView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(250).start();
    }
}
