/*
 * Saves a contact session, starts the home screen and opens a single-user selector at the sales
 * department with data type 1. The listener stores the picked id and returns true. The test taps a
 * row by its shown name, then checks the stored id and that the selector is finishing.
 */
package com.quaviro.contact.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A single user selector opened at a department hands the tapped user to its listener and closes. */
@RunWith(RobolectricTestRunner.class)
public class ContactSelectorFragmentTest {

    /**
     * Written by the listener on the tap and read afterwards by the assertion.
     */
    static String pickedId;

    @Test
    public void pickedUserReachesTheListener() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();

        IContactApi.SelectorParamContext params = new IContactApi.SelectorParamContext();
        params.setDataType(1);
        home.startActivity(ModuleApiManager.getContactApi().makeContactOrganUserSingleSelectorIntent(home, "sales", params,
                new IContactApi.OnSingleSelectedListener() {
                    @Override
                    public boolean onSelected(Activity selectorActivity, String id, String name, Object model) {
                        pickedId = id;
                        // Returning true goes with the selector closing, which the last assertion
                        // checks.
                        return true;
                    }
                }));
        // The selector was started through the home, so it is built from the intent the home
        // started.
        Activity selector = ContactTestSession.openStarted(home);

        ContactTestSession.tap(selector, "Li Lei");

        assertEquals("u2", pickedId);
        assertTrue(selector.isFinishing());
    }
}
