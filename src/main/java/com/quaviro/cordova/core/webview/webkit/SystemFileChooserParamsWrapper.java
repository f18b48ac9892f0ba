/*
 * Presents Android file chooser parameters through the X5 FileChooserParams type, so one chooser
 * handler serves both engines. Every getter reads the wrapped object on each call, and
 * getSysFileChooserParams returns it for code that needs the Android type.
 */
package com.quaviro.cordova.core.webview.webkit;

import android.content.Intent;
import android.webkit.WebChromeClient;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/**
 * Adapts Android file chooser parameters to the X5 interface.
 */
public class SystemFileChooserParamsWrapper extends IX5WebChromeClient.FileChooserParams {

    protected WebChromeClient.FileChooserParams sysFileChooserParams;

    public SystemFileChooserParamsWrapper(WebChromeClient.FileChooserParams sysFileChooserParams) {
        this.sysFileChooserParams = sysFileChooserParams;
    }

    public WebChromeClient.FileChooserParams getSysFileChooserParams() {
        return sysFileChooserParams;
    }

    @Override
    public int getMode() {
        // Returns Android's mode constant unchanged; nothing here translates it into other values.
        return sysFileChooserParams.getMode();
    }

    @Override
    public String[] getAcceptTypes() {
        return sysFileChooserParams.getAcceptTypes();
    }

    @Override
    public boolean isCaptureEnabled() {
        return sysFileChooserParams.isCaptureEnabled();
    }

    @Override
    public CharSequence getTitle() {
        return sysFileChooserParams.getTitle();
    }

    @Override
    public String getFilenameHint() {
        return sysFileChooserParams.getFilenameHint();
    }

    @Override
    public Intent createIntent() {
        // The intent is built by Android from the page's accept types and mode, so a chooser
        // opened through it matches what the page asked for.
        return sysFileChooserParams.createIntent();
    }
}
