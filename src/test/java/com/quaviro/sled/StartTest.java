package com.quaviro.sled;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.quaviro.sled.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app started as the launcher starts it on a fresh install: it asks to sign in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallLeadsToSignInWithAccountAndPasswordFields() throws Exception {
        Activity shown = StartApp.start();

        assertTrue(shown.getClass().getName(), shown instanceof LoginActivity);
        EditText account = shown.findViewById(R.id.user_name_view);
        EditText password = shown.findViewById(R.id.pass_word_view);
        assertTrue(account.isShown());
        assertTrue(password.isShown());
    }
}
