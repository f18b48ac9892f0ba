/*
 * Checks the home screen's contact tab against the session the test helper stores. The tab is
 * reached by tapping its localized label, and the shown texts must include the enterprise, both
 * departments and a friend. A second case adds a friend with no name and checks that the list
 * still renders the named friend.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.DUserModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home's contact tab shows the stored enterprise, the user's departments and her friends. */
@RunWith(RobolectricTestRunner.class)
public class ContactMainFragmentTest {

    @Test
    public void contactTabListsStoredDepartmentsAndFriends() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        assertTrue(home.getClass().getName(), home instanceof MainActivity);

        ContactTestSession.tap(home, ATCompileUtil.getString("contact"));

        List<String> shown = ContactTestSession.shownTexts(home);
        assertTrue(shown.toString(), shown.contains("Example Co"));
        assertTrue(shown.toString(), shown.contains("Development"));
        assertTrue(shown.toString(), shown.contains("Sales"));
        assertTrue(shown.toString(), shown.contains("Li Lei"));
        // Han Meimei is stored in Sales, as the organisation tree shows, so her absence means the
        // tab lists friends rather than every user.
        assertFalse(shown.toString(), shown.contains("Han Meimei"));
    }

    @Test
    public void contactTabListsFriendsWhenOneFriendHasNoName() throws Throwable {
        ContactTestSession.save();
        // Only the id, department, enterprise code and flags are set; the name stays unset.
        DUserModel nameless = new DUserModel();
        nameless.setUserId("u4");
        nameless.setOrgId("sales");
        nameless.setECode("e1");
        nameless.setEnable(true);
        nameless.setFriend(true);
        nameless.save();
        Activity home = StartApp.start();

        ContactTestSession.tap(home, ATCompileUtil.getString("contact"));

        List<String> shown = ContactTestSession.shownTexts(home);
        assertTrue(shown.toString(), shown.contains("Li Lei"));
    }
}
