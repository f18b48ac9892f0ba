/*
 * Presents the X5 SDK's file chooser parameters through the X5 interface FileChooserParams type,
 * the counterpart of the system engine wrapper. Every getter reads the wrapped SDK object on each
 * call, and getX5FileChooserParams returns it.
 */
package com.quaviro.cordova.core.webview.x5;

import android.content.Intent;
import com.tencent.smtt.sdk.WebChromeClient;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/**
 * Adapts X5 SDK file chooser parameters to the X5 interface.
 */
public class X5FileChooserParamsWrapper extends IX5WebChromeClient.FileChooserParams {

    protected WebChromeClient.FileChooserParams x5FileChooserParams;

    public X5FileChooserParamsWrapper(WebChromeClient.FileChooserParams x5FileChooserParams) {
        this.x5FileChooserParams = x5FileChooserParams;
    }

    public WebChromeClient.FileChooserParams getX5FileChooserParams() {
        return x5FileChooserParams;
    }

    @Override
    public int getMode() {
        // The mode is returned as the SDK gives it, without translation.
        return x5FileChooserParams.getMode();
    }

    @Override
    public String[] getAcceptTypes() {
        return x5FileChooserParams.getAcceptTypes();
    }

    @Override
    public boolean isCaptureEnabled() {
        return x5FileChooserParams.isCaptureEnabled();
    }

    @Override
    public CharSequence getTitle() {
        return x5FileChooserParams.getTitle();
    }

    @Override
    public String getFilenameHint() {
        return x5FileChooserParams.getFilenameHint();
    }

    @Override
    public Intent createIntent() {
        // The intent comes from the SDK and reflects the page's accept types and mode.
        return x5FileChooserParams.createIntent();
    }
}
