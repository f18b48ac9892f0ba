/*
 * Shows web video full screen by swapping two views supplied by the caller. onShowCustomView hides
 * activityNonVideoView and adds the video view to activityVideoView; onHideCustomView reverses
 * this and tells the web view through the saved callback. ToggledFullscreenCallback hears each
 * switch. A non-null videoView is the only full-screen flag, read by isVideoFullscreen and
 * onBackPressed.
 */
package com.quaviro.sled.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页视频全屏：全屏时隐藏网页布局，把视频视图放进视频布局；退出时还原。
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        /**
         * @param rotation   是否需要横屏
         * @param fullscreen 是否进入全屏
         */
        void toggledFullscreen(boolean rotation, boolean fullscreen);
    }

    protected View activityNonVideoView;
    protected ViewGroup activityVideoView;
    protected WebView webView;
    protected View videoView;
    protected CustomViewCallback videoViewCallback;
    protected ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, WebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    public boolean isVideoFullscreen() {
        return videoView != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while a video is full screen is refused by closing the new view at
        // once, so only one video view is shown at a time.
        if (videoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            // Rotation is reported as true both when entering and when leaving full screen.
            toggledFullscreenCallback.toggledFullscreen(true, true);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is not used; the call goes to the two-argument form.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Returning when nothing is shown makes a second hide, such as from the page after
        // onBackPressed already closed it, do nothing.
        if (videoView == null) return;
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        // Clearing the flag after the callback lets the next onShowCustomView be accepted.
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true, false);
        }
    }

    /**
     * 全屏时返回键退出全屏
     */
    public boolean onBackPressed() {
        if (videoView != null) {
            onHideCustomView();
            return true;
        }
        // False tells the caller no video was closed, so it handles the back press itself.
        return false;
    }
}
