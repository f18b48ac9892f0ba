package com.quaviro.sled.webview;

/**
 * 应用内浏览器页面（由CordovaWebviewFragment承载网页）。
 */
public class WebviewFragment extends CordovaWebviewFragment {
}
