/*
 * Robolectric tests of the contact module's friend, group and privacy screens. Each test stores
 * its models, starts the app through home(), and invokes an app action with ActionInvokerManager.
 * It then builds the started screen with ContactTestSession.openStarted and checks the shown
 * texts, views, toasts or next started intent. settle runs after each step that reaches the
 * network, so the failure has landed before the asserts. The fragment a screen hosts is read from
 * its intent's class extra.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.contact.search.FriendAddFragment;
import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.activity.LoginActivityImpl;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.model.GroupApplyModel;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.module.ContactApi;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.view.SearchBarView;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The friend, group-joining and privacy screens the contact module opens for the app's actions,
 * with the signed-in session of ContactTestSession and no server at the configured address.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupScreensTest {

    /**
     * The models are saved after the session and before StartApp.start, so the screens find them
     * in the store. Clearing the started activities means the next one taken is the screen the
     * test opens.
     */
    private static Activity home(BaseModel... stored) throws Throwable {
        // The sign-in of an earlier test in this process is not carried over.
        AuthManager.setLoginInfo(null);
        ContactTestSession.save();
        for (BaseModel model : stored)
            model.save();
        Activity home = StartApp.start();
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static Activity open(Activity home, String action, String params) throws Throwable {
        ActionInvokerManager.invoke(home, action, params, null, null);
        return ContactTestSession.openStarted(home);
    }

    private static Class<?> shownFragment(Activity activity) {
        // NormalFragmentActivity-style screens name their fragment in the class extra; null means
        // the intent had none.
        return (Class<?>) activity.getIntent().getSerializableExtra("class");
    }

    @Test
    public void addFriendSearchesUsersAndReportsTheNetworkError() throws Throwable {
        Activity page = open(home(), "StartAddFriend", "");
        assertEquals(FriendAddFragment.class, shownFragment(page));

        EditText search = ((SearchBarView) page.findViewById(com.quaviro.sled.contact.R.id.search_bar_view)).getTextboxView();
        search.setText("li");
        // The search runs on the keyboard's search action, not on each text change.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ContactTestSession.settle();

        TextView error = page.findViewById(com.quaviro.sled.contact.R.id.errorView);
        assertTrue(error.isShown());
        // Checks only that the error text is non-empty, not what it says.
        assertFalse(error.getText().toString().isEmpty());
    }

    @Test
    public void friendRequestListShowsTheRequestAndKeepsItWhenAcceptingFails() throws Throwable {
        ApplyFriendUserModel apply = new ApplyFriendUserModel();
        apply.setTargetUserId("u3");
        apply.setTargetUserName("Han Meimei");
        apply.setContent("I am Han Meimei");
        // Marked as received, so it lists as a request made to the signed-in user by u3.
        apply.setReceiver(true);
        apply.setCreatedDate(new Date());

        Activity page = open(home(apply), "FriendApply", "");
        List<String> shown = ContactTestSession.shownTexts(page);
        assertTrue(shown.toString(), shown.contains("Han Meimei") && shown.contains("I am Han Meimei"));

        ContactTestSession.tap(page, "Pass");
        ContactTestSession.settle();
        // Accepting fails with no server, so the stored request stays and u3 is not marked a
        // friend.
        assertTrue(ApplyFriendUserModel.isExists("u3"));
        assertFalse(DUserModel.getUserById("u3").isFriend());
    }

    @Test
    public void friendListShowsTheFriendsUnderTheGivenTitle() throws Throwable {
        // Action params are newline-separated key=value lines: here the built-in key and the title
        // text.
        Activity page = open(home(), "OpenBuiltIn", "key=FriendsList\ntext=My friends");
        List<String> shown = ContactTestSession.shownTexts(page);
        assertTrue(shown.toString(), shown.contains("My friends") && shown.contains("Li Lei"));
        assertFalse(shown.toString(), shown.contains("Han Meimei"));
    }

    @Test
    public void joinGroupLooksUpTheJoinPasswordAndReportsTheNetworkError() throws Throwable {
        Activity page = open(home(), "OpenBuiltIn", "key=JoinGroup");
        assertEquals(ContactGroupJoinFragment.class, shownFragment(page));
        // Clears earlier toasts so the latest toast can only come from this lookup.
        ShadowToast.reset();

        ((EditText) page.findViewById(com.quaviro.sled.contact.R.id.input_view)).setText("123456");
        assertTrue(page.findViewById(com.quaviro.sled.contact.R.id.action_view).performClick());
        ContactTestSession.settle();

        assertNotNull(ShadowToast.getTextOfLatestToast());
        // After the failure the action button must be enabled again.
        assertTrue(page.findViewById(com.quaviro.sled.contact.R.id.action_view).isEnabled());
    }

    @Test
    public void groupQrCodeShowsTheGroupAndItsCode() throws Throwable {
        DGroupModel group = new DGroupModel();
        group.setGroupId("g1");
        group.setName("Project Team");

        Activity page = open(home(group), "OpenBuiltIn", "key=openGroupQrCode\ngroupId=g1");
        assertEquals(ContactGroupQrcodeFragment.class, shownFragment(page));
        assertTrue(ContactTestSession.shownTexts(page).contains("Project Team"));
        // The QR image view must hold a drawable; its content is not checked.
        assertNotNull(((ImageView) page.findViewById(com.quaviro.sled.contact.R.id.qrcode_view)).getDrawable());
    }

    /** Li Lei's invitation to the group Reading Club. */
    static GroupInviteModel readingClubInvite() {
        GroupInviteModel invite = new GroupInviteModel();
        invite.setGroupId("g2");
        invite.setGroupName("Reading Club");
        invite.setSenderId("u2");
        invite.setSenderName("Li Lei");
        invite.setContent("Li Lei invites you");
        invite.setCreatedDate(new Date());
        return invite;
    }

    @Test
    public void groupInviteListOpensTheInvitingGroupsCard() throws Throwable {
        Activity page = open(home(readingClubInvite()), "GroupInvite", "");
        ContactTestSession.tap(page, "Reading Club");

        Intent card = shadowOf(page).getNextStartedActivity();
        // The card is started with the group id from the invitation, g2.
        assertEquals(ContactGroupCardFragment.class, card.getSerializableExtra("class"));
        assertEquals("g2", card.getStringExtra("groupId"));
    }

    @Test
    public void groupCardStillWithoutItsGroupOutlivesAChangeToAnotherGroup() throws Throwable {
        // Only g1 is stored, so the card opened for g2 has no stored group.
        DGroupModel other = new DGroupModel();
        other.setGroupId("g1");
        other.setName("Project Team");

        Activity page = open(home(other, readingClubInvite()), "GroupInvite", "");
        ContactTestSession.tap(page, "Reading Club");
        // The server cannot be reached, so the card has no group of its own.
        Activity card = ContactTestSession.openStarted(page);

        // A change broadcast for g1, a different group, must not close the g2 card.
        DGroupModel.sendGroupChangedBroadcast("g1");
        ContactTestSession.settle();
        assertFalse(card.isFinishing());
    }

    @Test
    public void privacySettingsShowTheStoredBlackList() throws Throwable {
        DUsersBlackListModel blocked = new DUsersBlackListModel();
        blocked.setUserId("u3");

        Activity page = open(home(blocked), "OpenBuiltIn", "key=StPrivacy");
        List<String> shown = ContactTestSession.shownTexts(page);
        assertTrue(shown.toString(), shown.contains("Han Meimei"));
    }

    @Test
    public void onlineServicerOpensTheChatWithTheServiceAccount() throws Throwable {
        DAccountModel account = new DAccountModel();
        account.setAccountId("a9");
        // The stored account carries the module's online-servicer code, which the action looks up.
        account.setCode(ContactApi.ONLINE_SERVICER_ACCOUNT_CODE);
        account.setName("Help Desk");
        Activity home = home(account);

        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=OnlineServicer", null, null);

        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals("a9", chat.getStringExtra("talkWithId"));
        // The chat is started with that account's id and a talk type of 5.
        assertEquals(5, chat.getIntExtra("talkWithType", 0));
    }

    @Test
    public void userWithoutEnterpriseIsAskedToCreateOrJoinOne() throws Throwable {
        // No session is saved here, unlike home(); the started activity is used as the login
        // screen.
        Activity login = StartApp.start();
        DUserModel user = new DUserModel();
        user.setUserId("u9");
        user.setName("Bob");
        user.setECode("sole.com");
        // Set before onLoginSuccess, which the test then calls directly.
        LoginActivity.isLoading = true;

        new LoginActivityImpl().onLoginSuccess(login, user);

        Activity page = ContactTestSession.openStarted(login);
        // The user's enterprise code leads to the create-or-join screen, whose second action must
        // be shown.
        assertEquals(FriendCreateOrJoinCompanyFragment.class, shownFragment(page));
        View join = page.findViewById(com.quaviro.sled.contact.R.id.second_action_view);
        assertTrue(join.isShown());
        assertTrue(ContactTestSession.shownTexts(page).contains("Welcome to use"));
    }

    @Test
    public void groupInvitationGivesTheInviterWhoseIdHoldsTheInviteesId() {
        // Stored as the push of an invitation stores it: u21 invites u2.
        GroupApplyModel apply = new GroupApplyModel();
        // The apply id is built from command 19, the inviter u21 and the invitee u2; the inviter
        // is read back out of that id.
        apply.setApplyId(GroupApplyModel.createApplyId(19, "u21", "u2"));
        apply.setCmd(19);
        apply.setMembers("[{\"id\":\"u2\",\"name\":\"Li Lei\"}]");
        apply.setInvitedId("u2");

        assertEquals("u21", apply.getUpdateGroupInviterId());
    }
}
