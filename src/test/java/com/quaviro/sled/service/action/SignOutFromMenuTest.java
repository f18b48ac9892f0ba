package com.quaviro.sled.service.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.ModuleApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing out from the entry the configuration gives it in the home's discovery menu. */
@RunWith(RobolectricTestRunner.class)
public class SignOutFromMenuTest {

    @Test
    public void signOutEntrySignsOutAndShowsTheSignInScreen() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");
        assertTrue(home.getClass().getName(), home instanceof MainActivity);
        ContactTestSession.tap(home, ATCompileUtil.getString("discovery"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ContactTestSession.tap(home, "Sign out");
        for (int i = 0; i < 40 && ModuleApiManager.getAuthApi().isLogin(); i++)
            ContactTestSession.settle();

        assertFalse(ModuleApiManager.getAuthApi().isLogin());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
