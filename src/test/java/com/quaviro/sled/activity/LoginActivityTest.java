/*
 * Drives the sign-in screen under Robolectric. openSignIn starts the app, checks that the first
 * screen is LoginActivity, grants the permissions and clears earlier toasts. Each test then fills
 * the two fields, clicks the login view and advances the main looper with runFor before reading
 * the latest toast. A missing server must give a toast naming the local address and leave the
 * screen open and usable, and an empty account must give the empty-field tip.
 */
package com.quaviro.sled.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.sled.R;
import com.quaviro.sled.StartApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in on the screen a fresh install shows, with no server at the configured address. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity openSignIn() throws Exception {
        Activity shown = StartApp.start();
        assertTrue(shown.getClass().getName(), shown instanceof LoginActivity);
        // The user allowed what the login asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG);
        // Clearing the toasts here means getTextOfLatestToast later sees only what the click
        // produced, not anything shown while the app started.
        ShadowToast.reset();
        return (LoginActivity) shown;
    }

    /**
     * Advances the main looper in 250 ms steps and also lets real time pass, so background work
     * can post results back. For example, 6000 ms is 24 steps with about 1.2 s of real sleep, and
     * a millis value that is not a multiple of 250 rounds up to the next step.
     */
    private static void runFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // idleFor only moves the scheduler's clock, so the short real sleep gives other
            // threads time to finish between steps.
            Thread.sleep(50);
        }
    }

    @Test
    public void loginWithoutServerShowsNetworkErrorAndStaysUsable() throws Exception {
        LoginActivity login = openSignIn();
        ((EditText) login.findViewById(R.id.user_name_view)).setText("alice");
        ((EditText) login.findViewById(R.id.pass_word_view)).setText("secret");

        assertTrue(login.findViewById(R.id.login_view).performClick());
        runFor(6000);

        String toast = ShadowToast.getTextOfLatestToast();
        // The login reports the connection failure (an IOException) with its own message.
        assertNotNull(toast);
        assertTrue(toast, toast.contains("127.0.0.1"));
        assertFalse(login.isFinishing());
        TextView loginText = login.findViewById(R.id.login_text_view);
        // After the failure the label must read the login text, so the screen is ready for another
        // attempt.
        assertEquals(login.getText(R.string.login).toString(), loginText.getText().toString());
        // No further screen was started by the failed attempt.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyAccountShowsTheEmptyFieldMessage() throws Exception {
        LoginActivity login = openSignIn();
        ((EditText) login.findViewById(R.id.user_name_view)).setText("");
        ((EditText) login.findViewById(R.id.pass_word_view)).setText("secret");

        assertTrue(login.findViewById(R.id.login_view).performClick());
        runFor(1000);

        assertEquals(login.getText(R.string.login_empty_tip).toString(), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
