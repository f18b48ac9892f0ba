/*
 * Opens user and account cards through the contact module API and an action, after writing the
 * records to the local store. The account card is then driven through its chat button and its
 * no-disturbing switch. The switch test runs against a StandInServer route that refuses the
 * change. Assertions check the shown texts and the intent the card starts. They also check that a
 * refused change leaves the switch, the stored account and the conversation as they were.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.view.SwitchView1;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The contact module opens a stored user's or account's card, which shows who it is. */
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

    @Test
    public void serviceAccountCardActionOpensTheCardWhoseButtonOpensTheChat() throws Throwable {
        ContactTestSession.save();
        Activity home = StartApp.start();
        DAccountModel account = new DAccountModel();
        account.setAccountId("a1");
        account.setName("Helpdesk");
        // Saved after the app has started; the card reads it when the action opens it.
        account.save();

        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=ServiceAccountCard\naccountId=a1", null, null);
        Activity card = ContactTestSession.openStarted(home);

        assertTrue(ContactTestSession.shownTexts(card).contains("Helpdesk"));
        // The first Button found in depth-first order is taken as the chat button.
        Button chat = findButton(card.getWindow().getDecorView());
        chat.performClick();
        Intent next = shadowOf(card).getNextStartedActivity();
        // The chat intent carries the account id as the conversation partner.
        assertEquals("a1", next.getStringExtra("talkWithId"));
    }

    @Test
    public void noDisturbingTheServerRefusesTurnsBackWithTheConversation() throws Throwable {
        ContactTestSession.save();
        // The server refuses the change.
        StandInServer.start().route("POST", "/uam/v1/accounts/{accountId}/disturbing", call -> call.refuse("No such account"));
        // The refusing route is registered before the app starts, so the card's request to that
        // path gets the refusal.
        Activity home = StartApp.start();
        DAccountModel account = new DAccountModel();
        account.setAccountId("a1");
        account.setName("Helpdesk");
        account.save();
        DChatConversationModel conversation = new DChatConversationModel();
        conversation.setTalkWithId("a1");
        conversation.setTalkWithType(DChatConversationModel.TALK_WITH_TYPE_ACCOUNT);
        conversation.save();
        // Reset after the conversation is saved; the final assertion reads the conversation back
        // through this manager.
        ChatConversationManager.getInstance().reset();

        ModuleApiManager.getContactApi().startFileTransferAccountCardActivity(home, "a1", false, true);
        Activity card = ContactTestSession.openStarted(home);
        SwitchView1 noDisturbing = card.findViewById(com.quaviro.sled.contact.R.id.no_disturbing_view);
        noDisturbing.performClick();
        ContactTestSession.settle();

        // Once the server refuses, the switch turns back off, the stored receive type stays 0, and
        // the conversation is not set to no-notify.
        assertFalse(noDisturbing.isChecked());
        assertEquals(0, DAccountModel.getById("a1").getMsgReceiveType());
        assertFalse(ChatConversationManager.getInstance().find("a1").isNoNotify());
    }

    /**
     * Searches depth-first and returns the first Button under the view, or null when there is
     * none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button)
            return (Button) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
