package com.quaviro.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import bingo.link.appcontainer.LightAppSession;
import bingo.link.appcontainer.activity.LinkAppActivity;

import com.quaviro.app.installer.AppInstaller;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.module.ModuleApiManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * For the light-app tests against the stand-in (stubs/server): opens an app by its code as a
 * service's action does, and runs the app until its page shows.
 */
final class StandInLightApp {
    /** The company of the stand-in's users and apps. */
    static final String E_CODE = "acme.example";

    private StandInLightApp() {
    }

    /** Runs "[OpenApp] appCode=" from the shown screen and builds the app's container it starts. */
    static LinkAppActivity open(Activity from, String appCode) throws Exception {
        ModuleApiManager.getDiscoveryApi().invoke(from, "[OpenApp]\nappCode=" + appCode, null);
        Intent next = shadowOf(StandInSession.waitForNext(from, 30_000)).getNextStartedActivity();
        assertNotNull("the app's screen was not started", next);
        return Robolectric.buildActivity(LinkAppActivity.class, next).setup().get();
    }

    /** The folder the app of this code is installed in. */
    static File installDir(String appCode) {
        return new File(AppInstaller.getInstance().getRootAppInstallPath(), E_CODE + "■" + appCode);
    }

    /** Runs the main looper until the condition holds, failing after a minute. */
    static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        for (long t = 0; t < 60_000; t += 100) {
            if (condition.getAsBoolean())
                return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app's engine web view to load its installed entry page, and returns it. */
    static WebView page(Activity app, String appCode, String entry) throws Exception {
        String url = "file://" + installDir(appCode).getAbsolutePath() + "/" + entry;
        WebView[] webView = new WebView[1];
        waitUntil("the page " + url, () -> {
            webView[0] = LightAppSession.findWebView(app.getWindow().getDecorView());
            return webView[0] != null && url.equals(shadowOf(webView[0]).getLastLoadedUrl());
        });
        return webView[0];
    }
}
