package com.quaviro.sled.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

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
}
