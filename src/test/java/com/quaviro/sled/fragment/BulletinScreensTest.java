/*
 * Drives the bulletin screens through the same entry points the app uses: action invocations, the
 * chat message holder, and taps on shown texts. Each test starts from a freshly saved contact
 * session and a started app. Bulletins are written straight into the local store with the bulletin
 * helper before the screen opens, so lists and details read them without a server. The shared
 * toast wait only works when the toast record is reset before the step under test, because any
 * earlier toast ends the wait at once.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quaviro.message.view.viewholder.TextMessageViewHolder;
import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.service.action.ActionInvokerManager;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Group bulletins and service-account bulletins, opened the way the app's actions and chat open them. */
@RunWith(RobolectricTestRunner.class)
public class BulletinScreensTest {

    /** Each test is a new process: the session an earlier test signed in is not carried over. */
    @Before
    public void newProcess() {
        AuthManager.setLoginInfo(null);
    }

    /**
     * Stores one bulletin as a TopMessageModel. The id becomes the reference id that the screens
     * and intents use, while the message id gets the prefix "m-", so "b1" is stored as message
     * "m-b1". groupId ties the bulletin to one group's list, and the creation date is the current
     * time.
     */
    private static void bulletin(String id, String groupId, String title, boolean important) {
        TopMessageModel model = new TopMessageModel();
        model.setMsgId("m-" + id);
        model.setRefId(id);
        model.setTalkWithId(groupId);
        model.setTitle(title);
        model.setImportant(important);
        model.setCreatedDate(new Date());
        model.save();
    }

    /**
     * Settles the session at most 20 times and stops as soon as any toast text exists. If no toast
     * appears it returns quietly, and the assertions that follow report the problem.
     */
    private static void waitForToast() throws InterruptedException {
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++)
            ContactTestSession.settle();
    }

    @Test
    public void groupBulletinListShowsTheGroupsStoredBulletins() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        bulletin("b1", "g1", "Office moves on Monday", true);
        // Stored under another group, so its absence proves that the list is filtered by the
        // groupId passed below.
        bulletin("b2", "g2", "Another group's news", false);

        // Action parameters are newline-separated key=value lines; the built-in key picks the list
        // screen and groupId selects "g1".
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=GroupAnnouncementList\ngroupId=g1", null, null);
        Activity list = ContactTestSession.openStarted(home);

        List<String> shown = ContactTestSession.shownTexts(list);
        assertTrue(shown.toString(), shown.contains("Office moves on Monday"));
        assertTrue(shown.toString(), shown.contains("Important"));
        assertFalse(shown.toString(), shown.contains("Another group's news"));
        ContactTestSession.tap(list, "Office moves on Monday");
        // The started detail receives the reference id "b1", not the message id "m-b1".
        assertEquals("b1", shadowOf(list).getNextStartedActivity().getStringExtra("bulletinId"));
    }

    @Test
    public void openedBulletinShowsItsTitleAndIsMarkedRead() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        bulletin("b1", "g1", "Office moves on Monday", false);
        // Cleared before the action so that waitForToast waits for a toast from the detail screen,
        // not one raised while the app started.
        ShadowToast.reset();

        ActionInvokerManager.invoke(home, "OpenBulletin", "bulletinId=b1\nbulletinOwnerType=2\nbulletinOwnerId=g1", null, null);
        Activity detail = ContactTestSession.openStarted(home);
        waitForToast();

        assertTrue(ContactTestSession.shownTexts(detail).contains("Office moves on Monday"));
        // The read mark is set locally even though fetching the content fails below.
        assertTrue(TopMessageModel.getByRefId("b1").isReaded());
        // No server answers for the content: reading it ends in a toast, the screen stays.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void messageSetAsBulletinFillsTheFormAndSendingFailsWithoutServer() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        DMessageModel msg = new DMessageModel();
        msg.setTalkWithType(2);
        msg.setTalkWithId("g1");
        msg.setContent("Lunch is at noon");

        TextMessageViewHolder.forwardBulletin(home, msg);
        Activity form = ContactTestSession.openStarted(home);
        // Reset after the form opens, so only a toast raised by the Send tap ends the wait below.
        ShadowToast.reset();

        // The title is the sender and the text, cut to 20 characters.
        assertEquals("Alice\uff1aLunch is at no", ((EditText) form.findViewById(R.id.bulletin_title_edit)).getText().toString());
        // The content field keeps the whole message text. The title above holds 20 characters: the
        // five-letter sender name, one separator, and the first 14 of these 16 characters.
        assertEquals("Lunch is at noon", ((EditText) form.findViewById(R.id.content_view)).getText().toString());
        ContactTestSession.tap(form, "Send");
        waitForToast();
        // Without a server the send reports failure, and the form is left open rather than
        // finished.
        assertEquals("Send fail", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void voiceBulletinSaysTheMicrophoneIsMissing() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();

        ActionInvokerManager.invoke(home, "StartBulletinVoice", "accountId=a1\ndefaultReceiveScope=1", null, null);
        Activity voice = ContactTestSession.openStarted(home);

        // The voice screen shows the unavailable text taken from the contact module's string
        // resources.
        assertTrue(ContactTestSession.shownTexts(voice).contains(voice.getString(R.string.bulletin_voice_unavailable)));
    }

    @Test
    public void bulletinWithoutTypeLetsTheUserChooseTheTextEditor() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();

        // No bulletin type is given, so a selector opens first; isOnlySelfOrg=1 reaches the editor
        // as the boolean true.
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=SendBulletin\naccountId=a1\nisOnlySelfOrg=1", null, null);
        Activity selector = ContactTestSession.openStarted(home);
        ContactTestSession.tap(selector, "Text");

        Intent editor = shadowOf(selector).getNextStartedActivity();
        // The editor is named by the "class" extra of the started intent, and the selector passes
        // accountId and isOnlySelfOrg on before finishing itself.
        assertEquals(BulletinEditFragment.class, editor.getSerializableExtra("class"));
        assertEquals("a1", editor.getStringExtra("accountId"));
        assertTrue(editor.getBooleanExtra("isOnlySelfOrg", false));
        assertTrue(selector.isFinishing());
    }
}
