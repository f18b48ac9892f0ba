/*
 * After signing in, builds SyncDataActivity and recreates it as a rotation would, leaving two
 * instances that each have a syncDataThread. The test waits until both threads have stopped. It
 * then drains every activity started from the second instance and counts those carrying the
 * isFromSyncActivity flag, which must be exactly one.
 */
package com.quaviro.sled.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quaviro.sled.StandInSession;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The data sync screen a signed-in user opens again (as from the settings) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataActivityTest {

    @Test
    public void screenRotatedDuringTheSyncOpensTheMainScreenOnce() throws Exception {
        StandInSession.signIn("alice", "alice123");
        ActivityController<SyncDataActivity> controller = Robolectric.buildActivity(SyncDataActivity.class).setup();
        SyncDataActivity first = controller.get();
        controller.recreate();
        SyncDataActivity second = controller.get();
        // At most 600 rounds of 100 ms looper time plus 100 ms sleep, so the wait is capped at
        // about 60 s of real time.
        for (int i = 0; i < 600 && (first.syncDataThread.isAlive() || second.syncDataThread.isAlive()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        // Only intents flagged isFromSyncActivity are counted, so other starts from the second
        // instance do not change the result.
        int mainScreens = 0;
        for (Intent next; (next = shadowOf(second).getNextStartedActivity()) != null; )
            if (next.getBooleanExtra("isFromSyncActivity", false))
                mainScreens++;
        assertEquals(1, mainScreens);
    }
}
