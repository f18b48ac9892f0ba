/*
 * Wraps a WebView in a SwipeRefreshLayout inside this FrameLayout: pulling down reloads the page,
 * and the spinner stops once a page finishes loading. The constructor builds and wires both
 * children. The other methods pass straight through to the WebView, so callers who need more
 * settings go through getWebView.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A web page that reloads when pulled down. Links open inside it, and goBack walks its history.
 */
public class SwipeRefreshWebView extends FrameLayout {

    protected final SwipeRefreshLayout swipeRefreshLayout;
    protected final WebView webView;

    public SwipeRefreshWebView(Context context) {
        this(context, null);
    }

    public SwipeRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // With a WebViewClient set, the WebView loads followed links itself instead of handing
        // them to another app. onPageFinished clears the spinner whether the load came from a
        // pull, from loadUrl or from reload.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The WebView is the refresh layout's only child. The layout uses it to tell when the page
        // is scrolled to the top, and only then starts a pull.
        swipeRefreshLayout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ViewUtil.initSwipeRefreshLayoutStyle(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Unlike a pull, this reload does not show the spinner. The spinner is only stopped by
     * onPageFinished.
     */
    public void reload() {
        webView.reload();
    }

    /**
     * Goes one page back; false when there is no page to go back to.
     */
    public boolean goBack() {
        if (!webView.canGoBack())
            return false;
        webView.goBack();
        return true;
    }
}
