/*
 * Plays full-screen page video over the whole activity. The page's custom view is added to the
 * window's decor view on show and removed on hide. The view and its callback are held as a pair,
 * and both are cleared on hide, so a later show can start fresh.
 */
package com.quaviro.cordova260.extensions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * 旧版cordova web view的chrome client：页面视频全屏时把视频视图盖在活动之上，退出全屏时移除。
 */
public class CordovaChromeClientExtension extends WebChromeClient {
    protected Activity activity;
    protected View customView;
    protected CustomViewCallback customViewCallback;

    public CordovaChromeClientExtension(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show while a view is already up is refused by reporting the new view hidden at
        // once, so at most one view is attached.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Added to the decor view rather than the content view, so the video also covers the
        // action bar.
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // Nothing is showing, so a repeated hide does nothing.
        if (customView == null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(customView);
        customView = null;
        // The view is removed before the callback runs, so the engine restores its own view only
        // after the overlay is gone.
        if (customViewCallback != null) customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    public boolean isVideoFullscreen() {
        // True from a successful show until the matching hide.
        return customView != null;
    }
}
