package bingo.link.appcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import bingo.link.appcontainer.activity.LinkAppActivity;

import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An installed light app opened by its code, as the app is launched for it (e.g. from a shortcut):
 * the app's container screen shows and its engine's web view loads the app's local entry page.
 */
@RunWith(RobolectricTestRunner.class)
public class LightAppStartTest {

    @Test
    public void appCodeLaunchLoadsTheEntryPageIntoTheEngineWebView() throws Throwable {
        LightAppSession.signIn();
        AppModel app = LightAppSession.installedApp();

        assertOpensItsEntryPage(app);
    }

    @Test
    public void appWhoseStartParametersOpenWithASectionLineIsOpened() throws Throwable {
        LightAppSession.signIn();
        AppModel app = LightAppSession.installedApp("[OpenApp]\nuseNewCordova=1");

        assertOpensItsEntryPage(app);
    }

    @Test
    public void pageOfAnAppOnTheOlderEngineMayNotReachOtherFilesOrHosts() throws Throwable {
        LightAppSession.signIn();
        LightAppSession.installedApp("");

        WebView webView = LightAppSession.findWebView(LightAppSession.openApp("notes").getWindow().getDecorView());
        WebSettings settings = webView.getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }

    /** Opened by its code, the app loads its entry page into the engine's web view. */
    static void assertOpensItsEntryPage(AppModel app) throws Throwable {
        LinkAppActivity shown = LightAppSession.openApp("notes");

        WebView webView = LightAppSession.findWebView(shown.getWindow().getDecorView());
        assertNotNull(webView);
        String entry = "file://" + AppContainerApi.getInstallDir(app).getAbsolutePath() + "/index.html";
        assertEquals(entry, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void appExemptFromSignInOpensSignedOut() throws Throwable {
        // No one signed in, not even by an earlier test in this JVM.
        AuthManager.setLoginInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkAppActivity.class).putExtra("code", "bingotouch");

        LinkAppActivity shown = Robolectric.buildActivity(LinkAppActivity.class, intent).create().get();

        assertFalse(shown.isFinishing());
    }
}
