/*
 * Robolectric tests of ChatFragment and its emoji support. The first starts a signed-in home with
 * no message server and opens a chat through the message center API. It then sends a text through
 * the fragment's input and send views and runs the main looper for about two seconds. Finally it
 * checks the stored message, the cleared input, the bubble's color and that the send package is
 * still in the link client's queue. The second adds an item-less package to StandInServer's emoji
 * data and opens the expressions panel; the third asks for a gif that cannot be downloaded and
 * waits for the failure callback.
 */
package com.quaviro.message.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.activity.ChatFragmentInstanceActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.fragment.MessageCenterFragmentTest;
import com.quaviro.sled.model.DEmojiPackageItemModel;
import com.quaviro.sled.model.DEmojiPackageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.EmojiMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ConnectionState;
import com.quaviro.sled.tcp.link.LinkDevice;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;

import android.app.Activity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * From the home, the chat with Alice is opened as the app opens chats and a text is sent: it is
 * stored and shown in the chat, on a bubble dark enough for its white text. No message server
 * answers here, so the link stays unconnected and the message waits in its send queue marked as
 * sending (the link's way with a network error: written again once a connection is up), and
 * nothing crashes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /**
     * Searches the tree for a shown TextView with non-zero height whose text contains the given
     * text. Views of height 0 never match, which is why the list is measured and laid out before
     * this is called.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.getHeight() > 0
                && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text))
                    return true;
            }
        }
        return false;
    }

    @Test
    public void sentTextIsStoredShownAndWaitsForTheLink() throws Throwable {
        MainActivity home = MessageCenterFragmentTest.startSignedIn();
        home.startActivity(ModuleApiManager.getMsgCenterApi().makeChatIntent(home, null, "alice", "Alice", 1));
        // The intent the home tried to start must target ChatFragmentInstanceActivity, and that
        // activity is then built from it.
        Intent chatIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatFragmentInstanceActivity.class.getName(), chatIntent.getComponent().getClassName());
        ChatFragmentInstanceActivity chat = Robolectric.buildActivity(ChatFragmentInstanceActivity.class, chatIntent).setup().get();
        ChatFragment fragment = null;
        // If the activity holds more than one ChatFragment, the last one is used.
        for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment)
                fragment = (ChatFragment) f;
        }
        assertNotNull(fragment);
        TextView head = fragment.getView().findViewById(com.quaviro.sled.messagecenter.R.id.head_bar_title_view);
        assertEquals("Alice", head.getText().toString());

        fragment.inputView.setText("see you at noon");
        fragment.sendView.performClick();
        // Twenty rounds of a 100 ms sleep plus 100 ms of main looper time, about two seconds in
        // all, let background work post its results to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        DMessageModel stored = DMessageModel.getLastMsg("alice");
        assertNotNull(stored);
        assertEquals("see you at noon", stored.getContent());
        assertEquals(1, stored.getSendStatus());
        // The input must be emptied once the message is sent.
        assertEquals("", fragment.inputView.getText().toString());
        // The list is measured and laid out at 480 by 800 here, so its rows get the heights that
        // showsText requires.
        fragment.chatRecycleView.measure(0, 0);
        fragment.chatRecycleView.layout(0, 0, 480, 800);
        assertTrue(showsText(fragment.chatRecycleView, "see you at noon"));
        View bubble = fragment.chatRecycleView.findViewById(com.quaviro.sled.messagecenter.R.id.bubble_layout);
        // getCurrent takes the drawable for the current state when the background is a state list.
        // The fill color of that GradientDrawable must have a luminance below 0.3.
        int bubbleColor = ((GradientDrawable) bubble.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue("own bubble dark enough for its white text", Color.luminance(bubbleColor) < 0.3f);

        LinkMessageClient client = (LinkMessageClient) MessageService.getClient();
        // With no server answering, the client must not be ServerOk. The send queue is then walked
        // for a package carrying the stored message's id.
        assertNotEquals(ConnectionState.ServerOk, client.getConnectionState());
        final AtomicBoolean queued = new AtomicBoolean();
        // The callback sets the flag on a MessageSendPackage with the stored id and returns the
        // flag's value.
        client.foreachPkgList(pkg -> {
            if (pkg instanceof MessageSendPackage
                    && stored.getMsgId().equals(((MessageSendPackage) pkg).getMsgModel().getMsgId()))
                queued.set(true);
            return queued.get();
        });
        assertTrue("the message waits in the send queue", queued.get());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void emojiPackagesAreStoredWhenOneOfTheServersPackagesHasNoItems() throws Throwable {
        // A package with no items is appended to the server's emoji packages before sign-in. Only
        // emo-shapes, the package with items, may end up stored.
        StandInServer.start().data().getAsJsonObject("emojiPackages").getAsJsonArray("packages").add(JsonParser.parseString(
                "{packageId: 'emo-none', packageName: 'None', icon: 'emo-icon', isDefault: false}"));
        Activity home = StandInSession.signIn("alice", "alice123");
        home.startActivity(ModuleApiManager.getMsgCenterApi().makeChatIntent(home, null, "u-bob", "Bob", 1));
        ChatFragmentInstanceActivity chat = Robolectric.buildActivity(ChatFragmentInstanceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        for (Fragment f : chat.getSupportFragmentManager().getFragments())
            if (f instanceof ChatFragment)
                ((ChatFragment) f).toggleExpressions();
        // Exactly one stored package means the item-less one was skipped while the other was still
        // saved.
        LinkDevice.until("the package with items stored", 30_000, () -> DEmojiPackageModel.getAll().size() == 1);
        assertEquals("emo-shapes", DEmojiPackageModel.getAll().get(0).getPackageId());
    }

    @Test
    public void emojiGifThatCannotBeDownloadedIsReportedFailed() throws Throwable {
        DEmojiPackageItemModel item = new DEmojiPackageItemModel();
        item.setItemId("gone");
        item.setFileId("emo-gone");
        item.setType("gif");
        AtomicBoolean failed = new AtomicBoolean();
        // An item whose file id cannot be downloaded. The second argument is null, and the third
        // is the failure callback, which sets the flag the wait checks.
        EmojiMessageContent.downloadGifImageAsync(item, null, () -> failed.set(true));
        LinkDevice.until("the failed download reported", 30_000, failed::get);
    }
}
