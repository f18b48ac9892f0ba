/*
 * Signs a user in, stores a lock password and turns the gesture lock on. It then asks the setting
 * API to open the lock screen from the application context, and checks both the started intent and
 * the text shown by the activity built from it. The screen-on broadcast runs the lock's receiver
 * once beforehand. The started-activity queue is cleared after that, so the next intent read is
 * the one goLockScreenActivity started.
 */
package com.quaviro.sled.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.activity.LockScreenActivityNormal;
import com.quaviro.sled.fragment.LockScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app lock of a signed-in user, asked for from the application context (as the screen-on and idle locks do). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenFromApplicationTest {

    @Test
    public void gestureLockScreenOpensFromTheApplicationAndAsksForThePattern() throws Throwable {
        StandInSession.signIn("alice", "alice123");
        Application app = RuntimeEnvironment.getApplication();
        ModuleApiManager.getSettingApi().setLockScreenPwd(app, "1235");
        ModuleApiManager.getSettingApi().setEnableGestureLock(app, true);
        // The screen comes on while the system lists no running task: the app lock's receiver copes.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ContactTestSession.settle();
        shadowOf(app).clearNextStartedActivities();

        ModuleApiManager.getSettingApi().goLockScreenActivity(app, false);

        // getNextStartedActivity removes and returns the oldest queued intent, which is why the
        // queue was cleared just above.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivityNormal.class.getName(), started.getComponent().getClassName());
        assertEquals(LockScreenFragment.class, started.getSerializableExtra("class"));
        // The default of true makes the check fail when the extra is missing, so only an explicit
        // false passes.
        assertFalse(started.getBooleanExtra("canBack", true));
        // Building the activity from the same intent lets its setup read those extras, as a real
        // start would.
        Activity lock = Robolectric.buildActivity(LockScreenActivityNormal.class, started).setup().get();
        ContactTestSession.settle();
        assertTrue(ContactTestSession.shownTexts(lock).toString(),
                ContactTestSession.shownTexts(lock).contains("Please draw gesture to unlock"));
    }
}
