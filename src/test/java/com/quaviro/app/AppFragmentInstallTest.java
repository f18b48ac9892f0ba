package com.quaviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import bingo.link.appcontainer.activity.LinkAppActivity;

import com.quaviro.sled.StandInSession;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * A light app not yet on the device, opened by its code: the app checks it at the stand-in,
 * downloads and installs its package, opens its page with its start parameters, and the page's
 * bridge call is answered; a Weex app's page is loaded from its installed entry; an app left
 * while it downloads is not started once the download ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentInstallTest {

    /** What the page's prompt() returns, as cordova.js calls the bridge. */
    static String prompt(WebView webView, String message, String defaultValue) {
        String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, defaultValue, result);
        return answer[0];
    }

    @Test
    public void appNotInstalledIsDownloadedInstalledAndOpened() throws Exception {
        Activity home = StandInSession.signIn("alice", "alice123");

        LinkAppActivity app = StandInLightApp.open(home, "notes");
        assertEquals("1", ((Map<?, ?>) app.getIntent().getSerializableExtra("params")).get("useNewCordova"));
        WebView webView = StandInLightApp.page(app, "notes", "index.html");

        String secret = prompt(webView, "", "gap_init:0");
        String answer = prompt(webView, "[]", "gap:[" + secret + ",\"LinkPlugin\",\"getLoginInfo\",\"LinkPlugin1\"]");
        String head = "S01 LinkPlugin1 ";
        assertTrue(answer, answer.contains(head));
        assertEquals("alice", new JSONObject(answer.substring(answer.indexOf(head) + head.length())).getString("loginId"));
    }

    @Test
    public void weexAppPageIsLoadedFromItsInstalledEntry() throws Exception {
        Activity home = StandInSession.signIn("alice", "alice123");

        StandInLightApp.open(home, "tasks");

        String loaded = "no script engine: file://" + StandInLightApp.installDir("tasks").getAbsolutePath() + "/index.js ";
        StandInLightApp.waitUntil(loaded, () -> ShadowLog.getLogsForTag("WeexFragment").stream().anyMatch(l -> l.msg.contains(loaded)));
    }

    @Test
    public void appLeftWhileDownloadingIsNotStartedWhenTheDownloadEnds() throws Exception {
        Activity home = StandInSession.signIn("alice", "alice123");
        ModuleApiManager.getDiscoveryApi().invoke(home, "[OpenApp]\nappCode=notes", null);
        Intent next = shadowOf(StandInSession.waitForNext(home, 30_000)).getNextStartedActivity();
        ActivityController<LinkAppActivity> app = Robolectric.buildActivity(LinkAppActivity.class, next).setup();

        // The download ends with the main looper held, so its answer is still queued when the user leaves.
        String code = StandInLightApp.E_CODE + "■notes";
        for (long t = 0; t < 60_000 && AppDataHandler.getAppDataHandlerImpl().getByCode(code) == null; t += 100)
            Thread.sleep(100);
        Thread.sleep(1000);
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(app.get().getAppModel());
    }
}
