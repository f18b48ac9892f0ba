package bingo.link.appcontainer.plugins.mapping.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import bingo.link.appcontainer.LightAppSession;
import bingo.link.appcontainer.activity.LinkAppActivity;
import bingo.security.utils.MD5;

import com.quaviro.sled.StandInSession;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A light app's page calls the app's own Cordova plugin (the "LinkPlugin" feature of
 * cordova_base_plugins_config) through the bridge as cordova.js does, by prompts to the web view's
 * chrome client, and gets the plugin's answer back.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkCordovaPluginBridgeTest {

    /** What the page's prompt() returns for a message and a default value. */
    static String prompt(WebView webView, String message, String defaultValue) {
        String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        WebChromeClient chromeClient = shadowOf(webView).getWebChromeClient();
        assertTrue(chromeClient.onJsPrompt(webView, webView.getUrl(), message, defaultValue, result));
        return answer[0];
    }

    /** The page's call of the plugin's action with the arguments, as cordova.js sends it; the answer after its success head. */
    static String exec(WebView webView, String args, String service, String action) {
        // cordova.js first asks for the bridge secret, then sends each exec with it.
        String secret = prompt(webView, "", "gap_init:0");
        String answer = prompt(webView, args, "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + service + "1\"]");
        String head = "S01 " + service + "1 ";
        assertTrue(answer, answer.contains(head));
        return answer.substring(answer.indexOf(head) + head.length());
    }

    @Test
    public void pageAsksForTheLoginInfoAndGetsTheSignedInUser() throws Throwable {
        LightAppSession.signIn();
        LightAppSession.installedApp();
        LinkAppActivity app = LightAppSession.openApp("notes");
        WebView webView = LightAppSession.findWebView(app.getWindow().getDecorView());

        JSONObject user = new JSONObject(exec(webView, "[]", "LinkPlugin", "getLoginInfo"));
        assertEquals("alice", user.getString("loginId"));
        assertEquals("u1", user.getString("userId"));
        assertEquals("Alice", user.getString("userName"));
    }

    @Test
    public void pageAsksForTheLoginPasswordAndGetsItsDigestOnly() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        LightAppSession.installedApp();
        LinkAppActivity app = LightAppSession.openApp("notes");
        WebView webView = LightAppSession.findWebView(app.getWindow().getDecorView());

        // The native "link" plugin through the plugin channel, as the page's script calls it.
        String secret = prompt(webView, "", "gap_init:0");
        prompt(webView, "{\"code\":\"link\"}", "gap:[" + secret + ",\"nativePluginChannel\",\"require\",\"nativePluginChannel1\"]");
        String answer = prompt(webView, "{\"code\":\"link\",\"action\":\"getLoginPassWord\",\"params\":{}}",
                "gap:[" + secret + ",\"nativePluginChannel\",\"exec\",\"nativePluginChannel2\"]");
        // The page gets the password's digest, as the app's start parameters give it.
        assertTrue(answer, answer.endsWith("S01 nativePluginChannel2 s" + MD5.encrypt("alice123")));
    }

    @Test
    public void pageAsksForTheUsersOfADepartmentWithItsSubDepartments() throws Throwable {
        LightAppSession.signIn();
        LightAppSession.installedApp();
        DOrganizationModel dept = new DOrganizationModel();
        dept.setOrgId("d1");
        dept.setName("Engineering");
        dept.save();
        DOrganizationModel team = new DOrganizationModel();
        team.setOrgId("d2");
        team.setParentId("d1");
        team.setName("Mobile");
        team.save();
        DUserModel bob = new DUserModel();
        bob.setUserId("u2");
        bob.setName("Bob");
        bob.setOrgId("d1");
        bob.save();
        DUserModel carol = new DUserModel();
        carol.setUserId("u3");
        carol.setName("Carol");
        carol.setOrgId("d2");
        carol.save();
        LinkAppActivity app = LightAppSession.openApp("notes");
        WebView webView = LightAppSession.findWebView(app.getWindow().getDecorView());

        // The department, with its sub-departments, first page, no page size.
        JSONArray users = new JSONObject(exec(webView, "[\"d1\",true,0,-1]", "LinkPlugin", "getUserListByOrgId")).getJSONArray("UserList");
        assertEquals(users.toString(), 2, users.length());
        assertEquals("u2", users.getJSONObject(0).getString("userId"));
        assertEquals("u3", users.getJSONObject(1).getString("userId"));
    }

    @Test
    public void pageReadsATextFileWithItsLineBreaks() throws Throwable {
        LightAppSession.signIn();
        LightAppSession.installedApp();
        LinkAppActivity app = LightAppSession.openApp("notes");
        WebView webView = LightAppSession.findWebView(app.getWindow().getDecorView());
        File note = new File(app.getCacheDir(), "note.txt");
        try (OutputStream out = new FileOutputStream(note)) {
            out.write("first line\nsecond line\n".getBytes("GBK"));
        }

        // A string answer is the letter s followed by the text.
        assertEquals("sfirst line\nsecond line\n", exec(webView, new JSONArray().put(note.getPath()).toString(), "FilePlugin", "readAsString"));
    }

    @Test
    public void pageCompressingAnImageWithoutSavingItIsToldItFailed() throws Throwable {
        LightAppSession.signIn();
        LightAppSession.installedApp();
        LinkAppActivity app = LightAppSession.openApp("notes");
        WebView webView = LightAppSession.findWebView(app.getWindow().getDecorView());
        File photo = new File(app.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // No savePath with the default returnType "uri", then an unknown returnType; each is
        // answered on the plugin's thread, so the page polls for it.
        for (String args : new String[]{"{\"source\":\"" + photo.getPath() + "\"}",
                "{\"source\":\"" + photo.getPath() + "\",\"returnType\":\"png\"}"}) {
            String secret = prompt(webView, "", "gap_init:0");
            String answer = prompt(webView, "[" + args + "]", "gap:[" + secret + ",\"FilePlugin\",\"imageCompress\",\"FilePlugin1\"]");
            for (int i = 0; i < 100 && !answer.contains(" FilePlugin1 "); i++) {
                Thread.sleep(100);
                answer += prompt(webView, "0", "gap_poll:" + secret);
            }
            assertTrue(args + " answered " + answer, answer.contains("F09 FilePlugin1 "));
        }
    }
}
