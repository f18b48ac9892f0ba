package com.quaviro.sled.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Map;

import bingo.link.appcontainer.LightAppSession;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A link in a message opens the app's web page, whose web view loads the address. */
@RunWith(RobolectricTestRunner.class)
public class LinkWebviewActivityTest {

    @Test
    public void linkOpensTheWebPageAndLoadsIt() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        String url = "http://127.0.0.1:8080/notice.html";

        LinkWebviewActivity page = Robolectric.buildActivity(LinkWebviewActivity.class,
                LinkWebviewActivity.createIntent(home, null, url, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = LightAppSession.findWebView(page.getWindow().getDecorView());
        assertNotNull(webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linkToAnotherHostIsLoadedWithoutTheAccessToken() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        Intent intent = LinkWebviewActivity.createIntent(home, null, "http://127.0.0.1:8080/notice.html", true);
        intent.putExtra(LinkWebviewActivity.USE_DEFAULT_HEADERS, true);
        LinkWebviewActivity page = Robolectric.buildActivity(LinkWebviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = LightAppSession.findWebView(page.getWindow().getDecorView());
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().containsKey("Authorization"));

        String other = "http://other.example/page.html";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, other);
        for (int i = 0; i < 100 && !other.equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertFalse(headers != null && headers.containsKey("Authorization"));
    }

    @Test
    public void pageOfAnotherHostIsNotGivenTheAccessToken() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        LinkWebviewActivity page = Robolectric.buildActivity(LinkWebviewActivity.class,
                LinkWebviewActivity.createIntent(home, null, "http://127.0.0.1:8080/notice.html", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = LightAppSession.findWebView(page.getWindow().getDecorView());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://other.example/page.html");
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertFalse(script, script != null && script.contains("__accessToken"));
    }
}
