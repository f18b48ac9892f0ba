/*
 * Sets the server's token lifetime to 20 s before signing in and records the stored access token.
 * It then sleeps past that lifetime and makes a context-user call through HttpRequestClient. The
 * call must still return the account's user id, and the stored access token must differ from the
 * first one, showing it was renewed and the call sent again.
 */
package com.quaviro.sled.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quaviro.sled.StandInSession;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.util.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** An access token that has run out is renewed with the refresh token, and the call goes through. */
@RunWith(RobolectricTestRunner.class)
public class TokenRenewalTest {

    @Test
    public void expiredAccessTokenIsRenewedAndTheCallResent() throws Exception {
        StandInServer.start().data().getAsJsonObject("sso").addProperty("tokenSeconds", 20);
        assertTrue(StandInSession.signIn("carol", "carol123") instanceof MainActivity);
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        String first = prefs.getAccessToken().token;

        // 21 s is one second past the 20 s lifetime set above, so the first token has run out when
        // the call is made.
        Thread.sleep(21_000);
        String user = HttpRequestClient.getContextUser().getJSONArray("results").getJSONObject(0).getString("userId");

        assertEquals("u-carol", user);
        assertNotEquals(first, prefs.getAccessToken().token);
    }
}
