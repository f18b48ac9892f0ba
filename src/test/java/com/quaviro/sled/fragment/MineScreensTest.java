/*
 * Checks the signed-in user's own pages and the settings calls while no server answers. Before
 * each test, the session ContactTestSession.save writes is started into a home activity. A page is
 * opened by invoking the OpenBuiltIn action with a key= argument and taking the activity it
 * starts; the test then reads views, toasts and stored models. After each test, the conversation
 * cache, both database layers and the login info are torn down so the next session starts over.
 * field finds an EditText by its hint, and waitForToast settles the session until a toast appears.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.BusinessConfigsModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The signed-in user's own pages the built-in actions open (card, details, mobile number, bound
 * devices, blog posts, face service), and the settings sync and shortcut work, with no server.
 */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    /**
     * The current test's home activity, set in signIn; every action is invoked from it.
     */
    private Activity home;

    @Before
    public void signIn() throws Throwable {
        ContactTestSession.save();
        home = StartApp.start();
        // Activities that start-up itself launched are dropped, so the next started activity
        // recorded is the one an action launches.
        shadowOf(home).clearNextStartedActivities();
        // Start-up toasts are cleared so waitForToast and the toast assertions see only this
        // test's toast.
        ShadowToast.reset();
    }

    /** The signed-in user's database is closed, so the next test's session opens its own. */
    @After
    public void closeUserDatabase() {
        // Each step clears one piece of static state: the conversation cache, the ActiveAndroid
        // database, the DBFlow database and the in-memory login. Tests share one process, so
        // anything left here would carry into the next test.
        ChatConversationManager.getInstance().reset();
        ActiveAndroid.dispose();
        FlowManager.destroy();
        AuthManager.setLoginInfo(null);
    }

    private Activity open(String key) throws Throwable {
        // Pages open through the same action dispatch the app uses, with the page picked by a
        // key=<name> argument.
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=" + key, null, null);
        return ContactTestSession.openStarted(home);
    }

    /** The field that shows the hint. */
    private static EditText field(View view, String hint) {
        // The search is depth-first and the first match wins. A view matches when it is an
        // EditText whose hint, turned to a string with String.valueOf, equals hint. The result is
        // null when nothing matches.
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint())))
            return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void waitForToast() throws InterruptedException {
        // Runs at most ten settle rounds and stops as soon as any toast exists; a timeout leaves
        // the latest toast null for the assertions.
        for (int i = 0; i < 10 && ShadowToast.getLatestToast() == null; i++)
            ContactTestSession.settle();
    }

    @Test
    public void mySelfShowsTheOwnCardWithoutChat() throws Throwable {
        Activity card = open("MySelf");

        List<String> shown = ContactTestSession.shownTexts(card);
        // Collections.frequency counts duplicates, so the name must appear exactly once among the
        // card's texts. The whole list is the failure message.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Alice"));
    }

    @Test
    public void personalInfoPostFailsAsNetworkErrorAndKeepsTheUser() throws Throwable {
        Activity page = open("EditPersonInfo");
        EditText name = field(page.getWindow().getDecorView(), page.getString(R.string.mine_name));
        // The form is filled from the stored user, so the name field must start as "Alice".
        assertEquals("Alice", name.getText().toString());

        name.setText("Alice Smith");
        ContactTestSession.tap(page, page.getString(R.string.save));
        waitForToast();

        // With no server, the save must end in the network-error toast. The stored name must still
        // be "Alice", so nothing was written locally, and the page must stay open for another try.
        assertEquals(page.getString(R.string.network_exception_please_try_again_later), ShadowToast.getTextOfLatestToast());
        assertEquals("Alice", DUserModel.getUserById("u1").getName());
        assertFalse(page.isFinishing());
    }

    @Test
    public void replacePhonePostFailsAsNetworkErrorAndKeepsTheNumber() throws Throwable {
        Activity page = open("StReplace");
        EditText mobile = field(page.getWindow().getDecorView(), page.getString(R.string.mine_new_mobile));

        mobile.setText("13800000000");
        ContactTestSession.tap(page, page.getString(R.string.save));
        waitForToast();

        assertEquals(page.getString(R.string.network_exception_please_try_again_later), ShadowToast.getTextOfLatestToast());
        // The stored mobile stays null after the failed post, so the typed 13800000000 was not
        // saved locally.
        assertNull(DUserModel.getUserById("u1").getMobile());
    }

    @Test
    public void bindDevicesListFailsAsNetworkError() throws Throwable {
        FragmentActivity page = (FragmentActivity) open("StDevice");
        // The page loads its list when it opens; waiting for the toast lets the failed request
        // finish before the empty list is checked.
        waitForToast();

        // The page's content fragment sits in the common normal_fragment_content_id container, so
        // it is looked up by that id.
        Fragment shown = page.getSupportFragmentManager().findFragmentById(com.quaviro.sled.common.R.id.normal_fragment_content_id);
        assertTrue(String.valueOf(shown), shown instanceof MineBindDevicesFragment);
        assertEquals(0, ((MineBindDevicesFragment) shown).listView.getCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().length() > 0);
        assertFalse(page.isFinishing());
    }

    @Test
    public void myDynamicOpensTheOwnBlogPosts() throws Throwable {
        FragmentActivity page = (FragmentActivity) open("MyMicroBlog");

        Fragment shown = page.getSupportFragmentManager().findFragmentById(com.quaviro.sled.common.R.id.normal_fragment_content_id);
        assertTrue(String.valueOf(shown), shown instanceof BlogMainFragment);
        BlogMainFragment feed = (BlogMainFragment) shown;
        // The feed must be the account-type list keyed by the signed-in user id "u1", with the
        // user's name as its title.
        assertEquals(BlogMainFragment.TYPE_ACCOUNT, feed.listType);
        assertEquals("u1", feed.listId);
        assertEquals("Alice", feed.headBarTitleView.getText().toString());
    }

    @Test
    public void faceAgreementIsStoredAndLeadsToTheFaceSettings() throws Throwable {
        Activity agreement = open("faceVerify");
        assertTrue(ContactTestSession.shownTexts(agreement).contains(agreement.getString(R.string.mine_face_agreement_text)));

        ContactTestSession.tap(agreement, agreement.getString(R.string.mine_agree));

        // Agreeing must store the agreement for "u1" and close the agreement page. It must also
        // start the face settings page, whose face-login line is mine_face_login filled with
        // mine_no.
        assertTrue(SharedPrefManager.getFaceAgreeState(home, "u1"));
        assertTrue(agreement.isFinishing());
        Activity settings = ContactTestSession.openStarted(agreement);
        assertTrue(ContactTestSession.shownTexts(settings).toString(), ContactTestSession.shownTexts(settings)
                .contains(settings.getString(R.string.mine_face_login, settings.getString(R.string.mine_no))));
    }

    @Test
    public void systemConfigSyncWithoutServerKeepsTheStoredSettings() throws Throwable {
        // With no server, syncSystemConfigData must report false and leave the user data sync mode
        // at AS_FULL_USER_DATA_SYNC_MODE.
        assertFalse(ModuleApiManager.getSettingApi().syncSystemConfigData());

        assertEquals(SystemConfigModel.AS_FULL_USER_DATA_SYNC_MODE, SystemConfigModel.getUserDataSyncMode());
    }

    @Test
    public void businessConfigSyncWithoutServerKeepsTheStoredSettings() throws Throwable {
        BusinessConfigsModel config = new BusinessConfigsModel();
        config.setCode("WORK_PAGE_URL");
        config.setValue("http://127.0.0.1:8080/work");
        // A WORK_PAGE_URL value is stored first; after the failed sync, getBusinessConfigs must
        // still return it unchanged.
        config.save();

        ModuleApiManager.getSettingApi().syncBusinessConfigs();

        assertEquals("http://127.0.0.1:8080/work", ModuleApiManager.getSettingApi().getBusinessConfigs("WORK_PAGE_URL"));
    }

    @Test
    public void accountShortcutShowsTheUnreadCount() throws Throwable {
        DAccountModel account = new DAccountModel();
        account.setAccountId("a1");
        account.setName("Helpdesk");
        account.save();
        // The shortcut is pinned before any conversation has unread messages, so the count can
        // only appear after updateAllShortcut runs.
        ModuleApiManager.getSettingApi().createAccountShortcut(home, account, true, null, null, null);
        DChatConversationModel conversation = new DChatConversationModel();
        conversation.setTalkWithId("a1");
        conversation.setTalkWithType(DChatConversationModel.TALK_WITH_TYPE_ACCOUNT);
        conversation.setTalkWithName("Helpdesk");
        conversation.setUnreadCount(3);
        conversation.save();
        // The conversation manager is reset after the row is saved and before updateAllShortcut,
        // and the assertion below relies on that order.
        ChatConversationManager.getInstance().reset();

        ModuleApiManager.getSettingApi().updateAllShortcut(home.getApplication(), DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, null);

        List<ShortcutInfo> pinned = home.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The expected label is the account name followed by the unread count in parentheses:
        // "Helpdesk" and 3 give "Helpdesk (3)". Exactly one pinned shortcut must exist.
        assertEquals("Helpdesk (3)", pinned.get(0).getShortLabel().toString());
    }
}
