/*
 * Checks AuthorizeLoginActivity, the page another app opens to sign in with this app's account,
 * after a full sign-in through the sign-in screen. Each test builds the page from a request intent
 * and then polls for the answer, which the page sends by starting an activity rather than by
 * returning a result. A known client gets a code once the user taps sign in. An unknown client
 * gets an error without any tap. For the app's own client id, tokens are sent when the calling
 * package carries this app's signature and refused when it carries another.
 */
package com.quaviro.sled.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.atcompile.ATCompileUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app signs in with the app's account: the authorise page gets it a code from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeLoginActivityTest {

    /** The authorise page as the workbench app opens it for the client. */
    static AuthorizeLoginActivity authorisePage(String clientId) {
        // The extras name the package and action the answer goes to and the client to sign in for;
        // the checks below compare the answer against the first two.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), AuthorizeLoginActivity.class)
                .putExtra("package_name", "com.example.workbench")
                .putExtra("activity_action_name", "com.example.workbench.AUTHORIZED")
                .putExtra("client_id", clientId);
        return Robolectric.buildActivity(AuthorizeLoginActivity.class, request).setup().get();
    }

    /** The answer the page sends back to the app, once it is sent; null if none comes. */
    static Intent answerOf(AuthorizeLoginActivity page) throws InterruptedException {
        // Polls at most 100 rounds, each running the main looper for 100 ms and sleeping 50 ms so
        // background work can post back; a page that never answers costs about five seconds of
        // sleep and yields null.
        Intent answer = null;
        for (int i = 0; i < 100 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            answer = shadowOf(page).getNextStartedActivity();
        }
        return answer;
    }

    @Test
    public void anotherAppGetsACodeForItsClient() throws Throwable {
        // The page needs a signed-in session before it can ask for a code.
        StandInSession.signIn("alice", "alice123");
        AuthorizeLoginActivity page = authorisePage("workbench");
        TextView appName = page.findViewById(com.quaviro.sled.authentication.R.id.app_name_view);
        // The client's display name is loaded asynchronously; waits up to 100 settle rounds for
        // it, so a slow load fails at the assert below with the text then shown.
        for (int i = 0; i < 100 && !"Workbench".contentEquals(appName.getText()); i++)
            ContactTestSession.settle();
        assertEquals("Workbench", appName.getText().toString());

        // The tap sends the request; the answer must go to the requested package and action with
        // the OK code and a non-empty code extra.
        page.findViewById(com.quaviro.sled.authentication.R.id.login_view).performClick();
        Intent answer = answerOf(page);
        assertEquals("com.example.workbench.AUTHORIZED", answer.getAction());
        assertEquals("com.example.workbench", answer.getPackage());
        assertEquals(AuthorizeLoginActivity.RESPONSE_OK, answer.getIntExtra("resultCode", 0));
        assertFalse(TextUtils.isEmpty(answer.getStringExtra("code")));
    }

    @Test
    public void anUnknownClientIsToldWhyItGetsNoCode() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        AuthorizeLoginActivity page = authorisePage("nobody");
        // No tap here: for an unknown client the page answers on its own with the load-client
        // error and the server's error name.
        Intent answer = answerOf(page);
        assertNotNull(answer);
        assertEquals("com.example.workbench.AUTHORIZED", answer.getAction());
        assertEquals(AuthorizeLoginActivity.RESPONSE_ERROR_LOAD_CLIENT_FAIL, answer.getIntExtra("resultCode", 0));
        assertEquals("invalid_client", answer.getStringExtra("error"));
    }

    @Test
    public void onlyAnAppSignedAsThisOneGetsItsTokens() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        // Two different signatures; the app's own package is given the first, so the caller below
        // differs from this app by signature alone.
        Signature own = new Signature("0a0b0c"), other = new Signature("0d0e0f");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{own};
        // The other signature is tried first, then the same package is installed again with the
        // app's own signature.
        for (Signature signature : new Signature[]{other, own}) {
            PackageInfo app = new PackageInfo();
            app.packageName = "com.example.workbench";
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            app.signatures = new Signature[]{signature};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
            AuthorizeLoginActivity page = authorisePage(ATCompileUtil.ATLogin.SSO_CLIENT_ID);
            // The page may finish itself while being built, as when it turns the caller away; the
            // tap is skipped then and the answer already sent is read.
            if (!page.isFinishing())
                page.findViewById(com.quaviro.sled.authentication.R.id.login_view).performClick();
            Intent answer = answerOf(page);
            assertEquals("com.example.workbench", answer.getPackage());
            // A differing signature gets the load-client error and no access token; a matching one
            // gets OK and a non-empty token.
            if (signature == other) {
                assertEquals(AuthorizeLoginActivity.RESPONSE_ERROR_LOAD_CLIENT_FAIL, answer.getIntExtra("resultCode", 0));
                assertNull(answer.getStringExtra("accessToken"));
            } else {
                assertEquals(AuthorizeLoginActivity.RESPONSE_OK, answer.getIntExtra("resultCode", 0));
                assertFalse(TextUtils.isEmpty(answer.getStringExtra("accessToken")));
            }
        }
    }
}
