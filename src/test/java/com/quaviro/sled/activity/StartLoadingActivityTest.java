/*
 * Runs StartLoadingActivity through its full setup, presses back, then pauses, stops and destroys
 * it. The test then waits for its waitThread and checks that no activity was started.
 */
package com.quaviro.sled.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The splash screen left with back before its wait is over opens no next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoadingActivityTest {

    @Test
    public void backDuringTheWaitOpensNoNextScreen() throws Exception {
        ActivityController<StartLoadingActivity> controller = Robolectric.buildActivity(StartLoadingActivity.class).setup();
        StartLoadingActivity splash = controller.get();

        splash.onBackPressed();
        controller.pause().stop().destroy();
        // join returns as soon as the thread ends, with 15 s as the upper bound. The assertion
        // only counts once the thread has had its chance to start a screen.
        splash.waitThread.join(15000);

        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
