/*
 * Signs in through the sign-in screen against StandInServer and checks what the contact screens do
 * with the directory it syncs. This covers stored departments, users and groups, search, group
 * joining, membership, the public switch, join codes, group creation and friend requests. Some
 * tests open fragment pages directly through NormalFragmentActivity with a groupId extra, then
 * read the fragments' fields. Tests that change the server's group record put the original values
 * back in finally blocks, because other tests here use the group id "g-project" and the join code
 * "4321".
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaviro.contact.selector.GroupUserModel;
import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.business.LoadRemoteUserByOrgIdProvider;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.tcp.link.LinkDevice;
import com.quaviro.sled.view.SearchBarView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** The contact jobs against the stand-in of the organisation's servers, signed in on the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactStandInTest {

    /**
     * Returns the first fragment of the given type held by the page's support fragment manager. It
     * fails with an AssertionError naming the type when none is attached, and the page must be a
     * FragmentActivity.
     */
    private static <T extends Fragment> T shown(Activity page, Class<T> type) {
        for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown in " + page);
    }

    /**
     * Returns the first EditText found depth-first under the view, or null. The loop's instanceof
     * check ends it at once for views that are not groups.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Before
    public void signedOut() {
        // A new process: the session of an earlier test in this JVM is gone.
        AuthManager.setLoginInfo(null);
    }

    @Test
    public void firstSyncStoresTheDirectoryTheContactTabShowsItAndItsSearchFindsPeople() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");
        assertTrue(home.getClass().getName(), home instanceof MainActivity);
        // The first sync after sign-in has already stored these records, before any screen is
        // opened.
        assertNotNull(DOrganizationModel.getById("d-sales"));
        assertTrue(DUserModel.isExists("u-dave"));
        assertNotNull(DGroupModel.getById("g-project"));

        ContactTestSession.tap(home, ATCompileUtil.getString("contact"));
        List<String> tab = ContactTestSession.shownTexts(home);
        // The enterprise and her department, the group / service account / company rows, her friend.
        for (String text : new String[]{"Acme Works", "Engineering", "Groups", "Service accounts", "Company", "Bob Li"})
            assertTrue(text + " in " + tab, tab.contains(text));

        shown(home, ContactMainFragment.class).searchBarView.performClick();
        Activity search = ContactTestSession.openStarted(home);
        // The first edit field on the search page takes the query; "caro" must match Carol Wu but
        // not Dave Zhou.
        editText(search.getWindow().getDecorView()).setText("caro");
        ContactTestSession.settle();
        List<String> found = ContactTestSession.shownTexts(search);
        assertTrue(found.toString(), found.contains("Carol Wu"));
        assertFalse(found.toString(), found.contains("Dave Zhou"));
    }

    @Test
    public void groupJoinedByItsPasswordListsItsMembersWithTheirRolesAndMayBeQuit() throws Throwable {
        Activity home = StandInSession.signIn("dave", "dave123");

        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=JoinGroup", null, null);
        Activity joinPage = ContactTestSession.openStarted(home);
        ContactGroupJoinFragment join = shown(joinPage, ContactGroupJoinFragment.class);
        // This join code is the value the join-code test restores in its finally block.
        join.inputView.setText("4321");
        join.actionView.performClick();
        ContactTestSession.settle();
        Activity groupPage = ContactTestSession.openStarted(joinPage);
        assertTrue(ContactTestSession.shownTexts(groupPage).contains("Project Team"));
        shown(groupPage, ContactGroupJoinPwdFragment.class).joinView.performClick();
        ContactTestSession.settle();
        ContactTestSession.settle();

        // The group's card, from the contact search, shows him the Quit row.
        ContactTestSession.tap(home, ATCompileUtil.getString("contact"));
        shown(home, ContactMainFragment.class).searchBarView.performClick();
        Activity search = ContactTestSession.openStarted(home);
        editText(search.getWindow().getDecorView()).setText("Project");
        ContactTestSession.settle();
        // findViewById returns the first photo view, which belongs to the first result of the
        // search for "Project".
        search.findViewById(com.quaviro.sled.contact.R.id.photo_view).performClick();
        Activity card = ContactTestSession.openStarted(search);
        assertTrue(card.findViewById(com.quaviro.sled.contact.R.id.exit_view).isShown());
        assertTrue(ContactTestSession.shownTexts(card).contains("Group QR code"));

        Activity members = Robolectric.buildActivity(NormalFragmentActivity.class,
                NormalFragmentActivity.makeIntent(home, ContactGroupUsersFragment.class).putExtra("groupId", "g-project")).setup().get();
        ContactTestSession.settle();
        // Dave first under his own head, then the owner, then the others with their member role.
        List<String> rows = new ArrayList<>();
        // dataList mixes String section heads with GroupUserModel rows. Each row becomes "name
        // role status", so the order and the roles are compared as one list.
        for (Object row : shown(members, ContactGroupUsersFragment.class).dataList) {
            if (row instanceof String)
                rows.add((String) row);
            else if (row instanceof GroupUserModel)
                rows.add(((GroupUserModel) row).getName() + " " + ((GroupUserModel) row).getMemberRole() + " " + ((GroupUserModel) row).getStatus());
        }
        assertEquals(Arrays.asList("Me", "Dave Zhou 0 1", "Group owner", "Alice Chen 2 1", "Other members", "Bob Li 0 1", "Carol Wu 0 1"), rows);

        // The exit row asks for confirmation, which is given through the positive button of the
        // latest dialog.
        ContactTestSession.tap(card, "Contact exit group");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContactTestSession.settle();
        // The server's first stored group no longer lists u-dave among its members.
        assertFalse(StandInServer.get().list("groups").get(0).getAsJsonObject().get("members").toString().contains("u-dave"));
    }

    @Test
    public void publicSwitchTheServerRefusesTurnsBackAndTheGroupKeepsItsStoredValue() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");
        Activity manage = Robolectric.buildActivity(NormalFragmentActivity.class,
                NormalFragmentActivity.makeIntent(home, ContactGroupManageFragment.class).putExtra("groupId", "g-project")).setup().get();
        ContactTestSession.settle();
        ContactGroupManageFragment page = shown(manage, ContactGroupManageFragment.class);
        assertTrue(page.publicView.isShown() && page.publicView.isChecked());

        // Meanwhile the server no longer knows the group, so it refuses the change.
        JsonObject group = StandInServer.get().find("groups", "groupId", "g-project");
        // The server's record is edited in place under a new id. The finally block restores
        // "g-project" even if the click throws.
        group.addProperty("groupId", "g-gone");
        try {
            page.publicView.performClick();
            ContactTestSession.settle();
        } finally {
            group.addProperty("groupId", "g-project");
        }
        // The switch turns back to checked, and the locally stored group still reads as public.
        assertTrue(page.publicView.isChecked());
        assertTrue(DGroupModel.getById("g-project").isPublic());
    }

    @Test
    public void joinPasswordPageShowsTheGroupsCodeAndANewOneWhenOpenedAgain() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");
        JsonObject group = StandInServer.get().find("groups", "groupId", "g-project");
        try {
            Activity first = Robolectric.buildActivity(NormalFragmentActivity.class,
                    NormalFragmentActivity.makeIntent(home, ContactGroupCreateJoinPwdFragment.class).putExtra("groupId", "g-project")).setup().get();
            ContactTestSession.settle();
            ContactGroupCreateJoinPwdFragment page = shown(first, ContactGroupCreateJoinPwdFragment.class);
            assertEquals("4321", page.codeView.getText().toString());
            // Asks for a new code. The server's record then holds a code other than "4321", and
            // the reopened page must show that code.
            page.createView.performClick();
            ContactTestSession.settle();
            String code = group.get("joinCode").getAsString();
            assertFalse(code.equals("4321"));

            Activity again = Robolectric.buildActivity(NormalFragmentActivity.class,
                    NormalFragmentActivity.makeIntent(home, ContactGroupCreateJoinPwdFragment.class).putExtra("groupId", "g-project")).setup().get();
            ContactTestSession.settle();
            assertEquals(code, shown(again, ContactGroupCreateJoinPwdFragment.class).codeView.getText().toString());
        } finally {
            // Restores "4321" so the code typed in the join test matches again.
            group.addProperty("joinCode", "4321");
        }
    }

    @Test
    public void groupIsCreatedWithColleaguesPickedInTheSelector() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");
        ContactTestSession.tap(home, ATCompileUtil.getString("contact"), "Create group");
        Activity selector = ContactTestSession.openStarted(home);
        // The taps walk the selector into Organization, Engineering and Bob Li, then back through
        // Organization, Sales and Carol Wu. They end on the confirm button, whose label counts the
        // two picked users.
        ContactTestSession.tap(selector, "Organization", "Engineering", "Bob Li", "Organization", "Sales", "Carol Wu", "OK (2)");
        ContactTestSession.settle();

        // The stand-in names an unnamed group after its members.
        JsonArray groups = StandInServer.get().list("groups");
        // The new group is the last in the server's list, and its name lists the creator first,
        // then the two picked users.
        assertEquals("Alice Chen, Bob Li, Carol Wu", groups.get(groups.size() - 1).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void searchFromTheOrganizationRootFindsUsersOfBothDepartments() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");
        ContactTestSession.tap(home, ATCompileUtil.getString("contact"), "Company");
        Activity tree = ContactTestSession.openStarted(home);
        ((SearchBarView) tree.findViewById(com.quaviro.sled.contact.R.id.search_bar_view)).getTextboxView().setText("o");
        // After settling, the query "o" typed into the search bar's text box has filtered the
        // tree, and the results must hold people of both Engineering and Sales.
        ContactTestSession.settle();
        List<String> found = ContactTestSession.shownTexts(tree);
        assertTrue(found.toString(), found.contains("Bob Li") && found.contains("Carol Wu"));

        // Where the tree is the server's (another enterprise, or users synced as needed), its answer at the root.
        List<String> remote = new ArrayList<>();
        // The provider is called directly with the enterprise code and the query "o". The server's
        // answer also includes Dave Zhou, whom the local check above does not ask for.
        for (DUserModel user : new LoadRemoteUserByOrgIdProvider("acme.example", null, "o").loadData())
            remote.add(user.getName());
        assertEquals(Arrays.asList("Bob Li", "Carol Wu", "Dave Zhou"), remote);
    }

    @Test
    public void memberFindsTheSyncedGroupAndMayQuitIt() throws Throwable {
        Activity home = StandInSession.signIn("bob", "bob123");
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=GroupList", null, null);
        // The group list comes from the directory synced at Bob's sign-in.
        assertTrue(ContactTestSession.shownTexts(ContactTestSession.openStarted(home)).contains("Project Team"));
        ModuleApiManager.getContactApi().startContactGroupCardActivity(home, "g-project");
        Activity card = ContactTestSession.openStarted(home);
        assertTrue(card.findViewById(com.quaviro.sled.contact.R.id.exit_view).isShown());
    }

    @Test
    public void friendRequestReachesTheOtherUsersAppWhereItIsAccepted() throws Throwable {
        Activity home = StandInSession.signIn("carol", "carol123");
        // Alice asks from her phone.
        HttpURLConnection apply = (HttpURLConnection) new URL(StandInServer.base() + "/uam/v1/friends/apply").openConnection();
        // The token is issued for u-alice, so the server treats the request as coming from her.
        apply.setRequestProperty("Authorization", "Bearer " + StandInServer.get().issueToken("u-alice", "YOUR_CLIENT_ID").get("access_token").getAsString());
        apply.setDoOutput(true);
        // Form-encoded body: each "+" decodes to a space, which gives the text "Alice from
        // Engineering" asserted on the requests screen.
        apply.getOutputStream().write("userId=u-carol&content=Alice+from+Engineering".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, apply.getResponseCode());
        // Polls until the request has reached Carol's local store. The wait is bounded by 30_000,
        // and the label names what is awaited.
        LinkDevice.until("the request in carol's app", 30_000, () -> ApplyFriendUserModel.isExists("u-alice"));

        // FriendApply takes no parameters, so the parameter string is empty.
        ActionInvokerManager.invoke(home, "FriendApply", "", null, null);
        Activity requests = ContactTestSession.openStarted(home);
        assertTrue(ContactTestSession.shownTexts(requests).contains("Alice from Engineering"));
        ContactTestSession.tap(requests, "Pass");
        // Pass accepts the request, and the wait ends once Alice is stored as Carol's friend.
        LinkDevice.until("friends", 30_000, () -> DUserModel.getUserById("u-alice").isFriend());
    }
}
