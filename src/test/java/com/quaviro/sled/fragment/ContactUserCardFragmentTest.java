package com.quaviro.sled.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact module opens a stored user's card, which shows who it is. */
@RunWith(RobolectricTestRunner.class)
public class ContactUserCardFragmentTest {

    @Test
    public void userCardShowsTheStoredUser() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();

        ModuleApiManager.getContactApi().startContactUserCardActivity(home, "u3");
        Activity card = ContactTestSession.openStarted(home);

        List<String> shown = ContactTestSession.shownTexts(card);
        assertTrue(shown.toString(), shown.contains("Han Meimei"));
    }
}
