/*
 * Opens the message ring setting page the way the settings module does, and checks that picking
 * the system default clears a ring chosen earlier. saveSession stores a signed-in user "u1" and a
 * server config. The home is started and a ring URI is saved through RingSettingManager. The page
 * is built from the intent the settings API started. findRow locates list rows by their title
 * text, and runFor advances the main looper while real threads get time to run.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quaviro.sled.R;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.RingSettingManager;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message ring setting, opened from home as the settings module opens it. */
@RunWith(RobolectricTestRunner.class)
public class MsgRingSettingFragmentTest {

    private static void saveSession() throws Throwable {
        SharedPrefManager spm = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        spm.setLoginUserId("u1");
        spm.setLoginName("alice");
        spm.saveAccessToken("token", System.currentTimeMillis() + 3600_000L);
        spm.setLoginAutoLogin("1");
        AuthManager.loginSuccess("u1", "alice", "secret");
        DUserModel user = new DUserModel();
        user.setUserId("u1");
        user.setLoginId("alice");
        user.setName("Alice");
        user.setECode("e1");
        user.save();
        ServerConfigManager.saveServerConfigModel(new Gson().fromJson("{appApiUri:'http://127.0.0.1:8080/appapi',"
                + "ssoUri:'http://127.0.0.1:8080/sso',customUri:'http://127.0.0.1:8080/custom',embTcpUri:'127.0.0.1:8081'}",
                ServerConfigModel.class));
        // The in-memory login is cleared and automatic sign-in is asked for last, once every
        // stored value above is in place.
        AuthManager.setLoginInfo(null);
        AuthManager.tryAutoLogin(false);
    }

    private static View findRow(View v, String title) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // Only direct children of a RecyclerView count as rows, so a title_view with the
                // same text anywhere else is not returned. Otherwise the search recurses
                // depth-first and the first match wins.
                if (v instanceof RecyclerView && child.findViewById(R.id.title_view) instanceof TextView
                        && title.equals(((TextView) child.findViewById(R.id.title_view)).getText().toString()))
                    return child;
                View found = findRow(child, title);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void runFor(long millis) throws InterruptedException {
        // Each round gives 250 ms of looper time and 50 ms of real sleep. For example,
        // runFor(2000) is 8 rounds: 2 s on the looper and 0.4 s of wall time.
        for (long t = 0; t < millis; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    @Test
    public void choosingSystemDefaultDropsTheSavedRing() throws Throwable {
        saveSession();
        Activity home = StartApp.start();
        // An earlier visit chose a ring of its own.
        RingSettingManager.INSTANCE.saveRingSetting(Uri.parse("content://media/internal/audio/media/7"));

        // The settings API only records the start of the page's activity; the test builds that
        // activity itself from the recorded intent.
        ModuleApiManager.getSettingApi().goMessageAlertSettingActivity(home);
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The activity class comes from the intent's component, and the intent itself is passed in
        // so any extras reach the page.
        Activity screen = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        // Two seconds of looper time let the page fill its list before rows are searched.
        runFor(2000);

        String systemDefault = screen.getString(R.string.system_default);
        View row = findRow(screen.getWindow().getDecorView(), systemDefault);
        assertNotNull("the system default ring is offered", row);
        row.performClick();
        runFor(500);

        // Choosing the system default leaves no saved ring, so getRingSetting returns null.
        assertNull(RingSettingManager.INSTANCE.getRingSetting());
        // The row is looked up again after the click because the list may have rebound its views;
        // that row's selected_view marker must be shown.
        row = findRow(screen.getWindow().getDecorView(), systemDefault);
        assertEquals(View.VISIBLE, row.findViewById(R.id.selected_view).getVisibility());
    }
}
