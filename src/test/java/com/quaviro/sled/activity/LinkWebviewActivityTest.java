/*
 * Checks the web pages a message link opens, both the plain LinkWebviewActivity and the Cordova
 * page NormalFragmentActivity shows for an address with useCordova=1, through Robolectric's shadow
 * web view, which records loaded addresses, extra headers and evaluated scripts. Each test
 * restores a saved session or signs in on the sign-in screen, then starts the app to get a home
 * activity as the intent's context, builds the page and finds its web view. The tests then drive
 * the web view's clients directly and read what was recorded. The access token must not reach
 * pages on another host, a login ticket may be appended only to a return address on the app's
 * server, and a location request waits for the user's answer. waitForLoadedUrlWith is the shared
 * wait they use.
 */
package com.quaviro.sled.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import bingo.link.appcontainer.LightAppSession;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A link in a message opens the app's web page, whose web view loads the address. */
@RunWith(RobolectricTestRunner.class)
public class LinkWebviewActivityTest {

    @Test
    public void linkOpensTheWebPageAndLoadsIt() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        String url = "http://127.0.0.1:8080/notice.html";

        // createIntent builds the page's intent from the home activity; the idle lets the page's
        // posted start-up work run before the web view is looked up.
        LinkWebviewActivity page = Robolectric.buildActivity(LinkWebviewActivity.class,
                LinkWebviewActivity.createIntent(home, null, url, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = LightAppSession.findWebView(page.getWindow().getDecorView());
        assertNotNull(webView);
        // Waits up to five seconds for the address, then expects it exactly.
        assertEquals(url, waitForLoadedUrlWith(webView, url, 5000));
    }

    @Test
    public void linkToAnotherHostIsLoadedWithoutTheAccessToken() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        Intent intent = LinkWebviewActivity.createIntent(home, null, "http://127.0.0.1:8080/notice.html", true);
        // Asks the page to load with its default headers, which on the app's own server must carry
        // the Authorization header.
        intent.putExtra(LinkWebviewActivity.USE_DEFAULT_HEADERS, true);
        LinkWebviewActivity page = Robolectric.buildActivity(LinkWebviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = LightAppSession.findWebView(page.getWindow().getDecorView());
        waitForLoadedUrlWith(webView, "notice.html", 5000);
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().containsKey("Authorization"));

        String other = "http://other.example/page.html";
        // Calls the client as the web view would for a link tapped in the page, here one leading
        // to another host.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, other);
        assertEquals(other, waitForLoadedUrlWith(webView, other, 5000));
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        // A load without extra headers may leave the recorded map null, which counts as no token.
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

        // Reports a finished page on another host directly; any script run then must not mention
        // the access token, and no script at all also passes.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://other.example/page.html");
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertFalse(script, script != null && script.contains("__accessToken"));
    }

    @Test
    public void pageAskingForTheLocationGetsTheUsersAnswer() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        LinkWebviewActivity page = Robolectric.buildActivity(LinkWebviewActivity.class,
                LinkWebviewActivity.createIntent(home, null, "http://127.0.0.1:8080/notice.html", true)).setup().get();

        assertLocationGoesByTheUsersAnswer(page);
    }

    @Test
    public void cordovaPageAskingForTheLocationGetsTheUsersAnswer() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        // Same location check in the Cordova page, reached through NormalFragmentActivity with
        // useCordova=1 in the address.
        Activity page = Robolectric.buildActivity(NormalFragmentActivity.class,
                LinkWebviewActivity.createIntent(home, null, "http://127.0.0.1:8080/notice.html?useCordova=1", true)).setup().get();

        assertLocationGoesByTheUsersAnswer(page);
    }

    /** A page of another host asks for the location: the user is asked, and the page gets what the user chose. */
    static void assertLocationGoesByTheUsersAnswer(Activity page) {
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = LightAppSession.findWebView(page.getWindow().getDecorView());
        // Collects each allow flag the page's callback receives.
        List<Boolean> answers = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example/",
                (origin, allow, retain) -> answers.add(allow));
        // Nothing may be answered before the user chooses, so the prompt must wait on a dialog.
        assertTrue(answers.toString(), answers.isEmpty());

        // Tapping the negative button denies; once the looper runs, the page must have received
        // exactly one false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), answers);
    }

    /** A page opened with "useCordova=1" shows in the Cordova web page, whose web view is returned. */
    static WebView openCordovaPage(Intent intent) {
        Activity page = Robolectric.buildActivity(NormalFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return LightAppSession.findWebView(page.getWindow().getDecorView());
    }

    /** Runs the main looper for up to the time given while the web view's last loaded url does not contain the text. */
    static String waitForLoadedUrlWith(WebView webView, String text, long millis) throws InterruptedException {
        // Each round runs the main looper and sleeps 50 ms until the deadline or a match. The last
        // loaded address is returned even when nothing matched, so callers assert on it. With 3000
        // ms and a text that never appears, the loop runs the full three seconds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            String loaded = shadowOf(webView).getLastLoadedUrl();
            if (loaded != null && loaded.contains(text))
                break;
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void cordovaPageOfAnotherHostIsNotGivenTheAccessToken() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        String url = "http://other.example/page.html?useCordova=1";
        Intent intent = LinkWebviewActivity.createIntent(home, null, url, true);
        // Without the image viewer's script, the last script run in the page is the one the page is given.
        intent.putExtra("isSupportOpenOriginalImage", false);
        WebView webView = openCordovaPage(intent);

        // As in the plain page: a finished page on another host must not be given a script
        // carrying the access token.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertFalse(script, script != null && script.contains("__accessToken"));
    }

    @Test
    public void loginTicketGoesOnlyToAReturnAddressOnTheAppsServer() throws Throwable {
        // A full sign-in gives the page a session it can make a login ticket from.
        Activity home = StandInSession.signIn("alice", "alice123");
        assertTicketGoesOnlyToTheAppsServer(openCordovaPage(LinkWebviewActivity.createIntent(home, null, "http://127.0.0.1:8080/notice.html?useCordova=1", true)));
    }

    @Test
    public void plainPageGivesTheLoginTicketOnlyToAReturnAddressOnTheAppsServer() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");
        LinkWebviewActivity page = Robolectric.buildActivity(LinkWebviewActivity.class,
                LinkWebviewActivity.createIntent(home, null, "http://127.0.0.1:8080/notice.html", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTicketGoesOnlyToTheAppsServer(LightAppSession.findWebView(page.getWindow().getDecorView()));
    }

    static void assertTicketGoesOnlyToTheAppsServer(WebView webView) throws InterruptedException {
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The authorize link asks for a login ticket for the encoded return address; on the app's
        // server the ticket is appended and that address is loaded.
        client.shouldOverrideUrlLoading(webView, "link://cgi-bin/authorize?returnUrl=" + Uri.encode("http://127.0.0.1:8080/back.html"));
        assertTrue(waitForLoadedUrlWith(webView, "login_ticket=", 5000).startsWith("http://127.0.0.1:8080/back.html"));

        // With a return address on another host, nothing on that host may be loaded within three
        // seconds.
        client.shouldOverrideUrlLoading(webView, "link://cgi-bin/authorize?returnUrl=" + Uri.encode("http://other.example/back.html"));
        String loaded = waitForLoadedUrlWith(webView, "other.example", 3000);
        assertFalse(loaded, loaded.contains("other.example"));
    }

    @Test
    public void refreshLinkReturningToAnotherHostLoadsItWithoutTheAccessToken() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");
        Intent intent = LinkWebviewActivity.createIntent(home, null, "http://other.example/page.html?useCordova=1", true);
        intent.putExtra(LinkWebviewActivity.USE_DEFAULT_HEADERS, true);
        WebView webView = openCordovaPage(intent);

        String back = "http://other.example/back.html";
        // On a page opened with default headers, the refresh link returns to another host; that
        // address must be loaded, without the Authorization header.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "link://refreshAccessToken?returnUrl=" + Uri.encode(back));
        assertEquals(back, waitForLoadedUrlWith(webView, back, 5000));
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertFalse(headers != null && headers.containsKey("Authorization"));
    }
}
