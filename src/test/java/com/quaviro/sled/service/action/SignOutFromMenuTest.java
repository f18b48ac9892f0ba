/*
 * Covers two ways out of a session. One is tapping the Sign out entry on the discovery tab. The
 * other is a second device taking over the same account on StandInServer. The first test swaps
 * System.err for an in-memory log and reads MessageService's private static client by reflection.
 * After sign-out it checks that the same client object remains, now stopped, and that no trace
 * naming two methods was printed. The second test checks that the withdrawn tokens no longer map
 * to a user and that the login screen's dialog names the other device.
 */
package com.quaviro.sled.service.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ConnectionState;
import com.quaviro.sled.tcp.link.ILinkMessageClient;
import com.quaviro.sled.tcp.link.LinkDevice;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.SharedPrefManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** Signing out from the entry the configuration gives it in the home's discovery menu, or put off by another device. */
@RunWith(RobolectricTestRunner.class)
public class SignOutFromMenuTest {

    @Test
    public void signOutEntrySignsOutAndShowsTheSignInScreen() throws Throwable {
        // System.err is redirected so traces printed during sign-out can be searched. The finally
        // block restores it and replays the captured text so nothing is lost from the test output.
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        // client is private and static, so setAccessible is needed, and get(null) reads it without
        // an instance.
        Field client = MessageService.class.getDeclaredField("client");
        client.setAccessible(true);
        Object stopped;
        try {
            Activity home = StandInSession.signIn("alice", "alice123");
            assertTrue(home.getClass().getName(), home instanceof MainActivity);
            ContactTestSession.tap(home, ATCompileUtil.getString("discovery"));
            // Clearing here drops the starts caused by the discovery tap, so the next intent read
            // afterwards is the one the sign-out started.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

            ContactTestSession.tap(home, "Sign out");
            // settle repeats up to 40 times until isLogin turns false. One more settle then runs
            // work the sign-out posted after that.
            for (int i = 0; i < 40 && ModuleApiManager.getAuthApi().isLogin(); i++)
                ContactTestSession.settle();
            ContactTestSession.settle();
            // The client is read between two settles. If later queued work put a new client in
            // place, the object compared below would differ.
            stopped = client.get(null);
            ContactTestSession.settle();
        } finally {
            System.setErr(stderr);
            stderr.print(log);
        }

        assertFalse(ModuleApiManager.getAuthApi().isLogin());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The link client stopped and no new one took its place.
        assertSame(stopped, client.get(null));
        assertTrue(((ILinkMessageClient) stopped).isStopped());
        // Neither the link's passes with nobody signed in nor the sign-out's location check raised.
        assertFalse(log.toString().contains("LinkMessageClient.doOnce"));
        assertFalse(log.toString().contains("RecordLocationService.checkRecordLocationService"));
    }

    @Test
    public void putOffByAnotherDeviceTheSignInScreenShowsThatDevice() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        LinkDevice.until("link verified", 30_000, () -> MessageService.getClient().getConnectionState() == ConnectionState.ServerOk);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        String access = prefs.getAccessToken().token, refresh = prefs.getRefreshToken().token;

        // A second u-alice device joins the link while the app is signed in as u-alice. The u-bob
        // device is there to send a message to that account.
        try (LinkDevice other = new LinkDevice("u-alice"); LinkDevice bob = new LinkDevice("u-bob")) {
            LinkDevice.until("put off", 30_000, () -> !ModuleApiManager.getAuthApi().isLogin());
            // The app's reconnect with its withdrawn tokens does not take the link back.
            bob.send("u-alice", 1, "Still there?");
            // next(3) waits for the next command 3 frame, the chat message. Its arrival on the
            // second u-alice device shows the link for that account stayed with it.
            assertEquals("Still there?", MessageModel.parseJsonToMessage(other.next(3).getFirstContentString()).getContent());
        }
        // The second argument of tokenUser is false for the access token and true for the refresh
        // token. null for both means neither token still maps to a user.
        assertNull(StandInServer.get().tokenUser(access, false));
        assertNull(StandInServer.get().tokenUser(refresh, true));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(LoginActivity.class, started).setup();
        ContactTestSession.settle();

        // The login screen built from the started intent shows an alert whose text must include
        // the other device's name.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("alice-phone"));
    }
}
