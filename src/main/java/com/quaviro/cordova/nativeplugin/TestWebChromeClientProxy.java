/*
 * A WebChromeClientProxy that passes the legacy openFileChooser call to its parent unchanged but
 * answers every onShowFileChooser request at once with no files selected.
 */
package com.quaviro.cordova.nativeplugin;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.quaviro.cordova.core.webview.WebChromeClientProxy;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class TestWebChromeClientProxy extends WebChromeClientProxy {

    @Override
    public void openFileChooser(ValueCallback<Uri[]> uploadFile, String acceptType, String capture, boolean originFileChooser) {
        super.openFileChooser(uploadFile, acceptType, capture, originFileChooser);
    }

    // Consumes the request without opening a chooser
    @Override
    public boolean onShowFileChooser(IX5WebViewBase webView, ValueCallback<Uri[]> filePathCallback,
                                IX5WebChromeClient.FileChooserParams fileChooserParams) {
        // Passing null completes the request as a cancelled selection, and returning true reports
        // the request as handled, so the callback has to be completed here.
        filePathCallback.onReceiveValue(null);
        return true;
    }

}
