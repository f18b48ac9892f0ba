package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaviro.contact.selector.ContactSelectorFragment;
import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.SimulateExperienceByMobileFragment;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.BlogMessageModel;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home's discovery tab: its entries, the unread blog count on the dynamic, and the blog it opens; the entries
 * the configuration adds to the discovery tab, the contact tab's head bar and the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryScreenTest {

    @Test
    public void discoveryTabListsEntriesAndOpensTheBlog() throws Throwable {
        ContactTestSession.save();
        // A blog notice for Alice that she has not read, stored as the blog message service stores it.
        BlogMessageModel notice = new BlogMessageModel();
        notice.setMsgId("m1");
        notice.loadFromJSONObject(new JSONObject("{blogId:'b1',type:1,userId:'u2',userName:'Li Lei',content:'Nice'}"));
        notice.save();
        Activity home = StartApp.start();
        assertTrue(home.getClass().getName(), home instanceof MainActivity);

        ContactTestSession.tap(home, ATCompileUtil.getString("discovery"));

        List<String> shown = ContactTestSession.shownTexts(home);
        assertTrue(shown.toString(), shown.contains("Services"));
        // The dynamic row carries the unread count beside its text.
        assertEquals(shown.toString(), "1", shown.get(shown.indexOf("Dynamic") + 1));

        ContactTestSession.tap(home, "Dynamic");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(BlogMainFragment.class, opened.getSerializableExtra("class"));
    }

    @Test
    public void configuredEntriesOpenTheirScreens() throws Throwable {
        Activity login = StartApp.start();
        ContactTestSession.tap(login, "Try the demo");
        assertEquals(SimulateExperienceByMobileFragment.class, shadowOf(login).getNextStartedActivity().getSerializableExtra("class"));

        ContactTestSession.save();
        Activity home = StartApp.start();
        Object[][] entries = {{"contact", "Create group", ContactSelectorFragment.class}, {"contact", "Join a group", ContactGroupJoinFragment.class},
                {"contact", "Friends", FriendUsersFragment.class}, {"discovery", "New post", BlogEditFragment.class},
                {"discovery", "My collection", UnityCollectionFragment.class}, {"discovery", "Reminder", MsgRingSettingFragment.class},
                {"discovery", "To modify the password", ChangePwdFragment.class}};
        for (Object[] entry : entries) {
            ContactTestSession.tap(home, ATCompileUtil.getString((String) entry[0]), (String) entry[1]);
            assertEquals(entry[2], shadowOf(home).getNextStartedActivity().getSerializableExtra("class"));
        }
    }
}
