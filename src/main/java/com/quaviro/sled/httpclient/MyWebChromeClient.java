package com.quaviro.sled.httpclient;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.quaviro.sled.webview.VideoEnabledWebChromeClient;

/**
 * The app's base chrome client: full-screen video goes to the video-enabled client, and the old
 * web views' file chooser calls (openFileChooser) arrive in one place; without a chooser the
 * choice is cancelled.
 */
public class MyWebChromeClient extends WebChromeClient {
    protected final VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public MyWebChromeClient(VideoEnabledWebChromeClient videoEnabledWebChromeClient) {
        this.videoEnabledWebChromeClient = videoEnabledWebChromeClient;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoEnabledWebChromeClient.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        videoEnabledWebChromeClient.onHideCustomView();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return videoEnabledWebChromeClient.getVideoLoadingProgressView();
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        uploadFile.onReceiveValue(null);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg);
    }
}
