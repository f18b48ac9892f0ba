package com.quaviro.sled.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quaviro.sled.StandInSession;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in on the sign-in screen against the stand-in of the organisation's servers. */
@RunWith(RobolectricTestRunner.class)
public class StandInSignInTest {

    @Test
    public void accountFromTheDataSignsInSyncsAndOpensHome() throws Exception {
        Activity shown = StandInSession.signIn("alice", "alice123");

        assertTrue(shown.getClass().getName(), shown instanceof MainActivity);
        assertEquals("u-alice", SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getLoginUserId());
        // The first sync stored the organisation's other users.
        assertTrue(DUserModel.isExists("u-carol"));
    }

    @Test
    public void wrongPasswordShowsTheServersReasonAndStays() throws Exception {
        Activity login = StandInSession.signIn("alice", "wrong");

        assertTrue(login.getClass().getName(), login instanceof LoginActivity);
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
