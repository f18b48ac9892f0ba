package com.quaviro.sled;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.authentication.AuthManager;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.StandInServer;

/**
 * Signs in through the sign-in screen against the stand-in of the organisation's servers
 * (stubs/server), as a user does, and follows the app to the screen it opens then.
 */
public final class StandInSession {
    private StandInSession() {
    }

    /** Starts the stand-in and the app, signs in on the sign-in screen and returns the screen shown then. */
    public static Activity signIn(String loginId, String password) throws Exception {
        StandInServer.start();
        // A new process: the session of an earlier test in this JVM is gone.
        AuthManager.setLoginInfo(null);
        Activity shown = StartApp.start();
        if (!(shown instanceof LoginActivity))
            throw new IllegalStateException("sign-in screen expected, shown " + shown);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG);
        ((EditText) shown.findViewById(R.id.user_name_view)).setText(loginId);
        ((EditText) shown.findViewById(R.id.pass_word_view)).setText(password);
        shown.findViewById(R.id.login_view).performClick();
        return StartApp.follow(waitForNext(shown, 60_000));
    }

    /** Runs the main looper until the activity starts another (built and returned) or the time runs out. */
    public static Activity waitForNext(Activity shown, long millis) throws Exception {
        ShadowActivity shadow = shadowOf(shown);
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            if (shadow.peekNextStartedActivity() != null)
                return shown;
        }
        return shown;
    }
}
