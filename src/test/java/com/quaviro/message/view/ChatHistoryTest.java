/*
 * Robolectric tests of the chat screen's message list against StandInServer and a LinkDevice
 * acting as a second connection. sentToBob signs in, waits for the link to verify, opens the chat
 * with u-bob, sends a text and waits until one message shows. From there each test drives the
 * list: a pull-down gesture that loads server history, an offline message handed straight to the
 * client, or a face code drawn as an image. messages keeps only the DMessageModel rows of the
 * list's data, and find walks the view tree depth-first for the first view of a type.
 */
package com.quaviro.message.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ConnectionState;
import com.quaviro.sled.tcp.link.LinkDevice;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Alice's chat with Bob holds only what this device sent; pulling down past it loads the older
 * messages she sent from another device as a page of the server's history.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    @Test
    public void pullingPastTheLocalMessagesLoadsAPageOfServerHistory() throws Exception {
        StandInServer.start();
        List<String> earlier = new ArrayList<>();
        // Twenty-five texts are sent from a second connection of the signed-in user, and their ids
        // are kept in send order. next(4) is then taken once for each before the connection
        // closes.
        try (LinkDevice otherPhone = new LinkDevice("u-alice")) {
            for (int i = 0; i < 25; i++)
                earlier.add(otherPhone.send("u-bob", 1, "from my other phone " + i).getMsgId());
            for (int i = 0; i < 25; i++)
                otherPhone.next(4);
        }
        ChatRecycleView list = sentToBob("Sent from this phone");

        // The pull starts the history load. The list then reaches 21 rows: the own message plus a
        // page of 20 from the server.
        pull(find(list.getRootView(), SwipeRefreshLayout.class));
        LinkDevice.until("a page of history shown", 30_000, () -> messages(list).size() == 21);
        // Row i, for i from 1 to 20, must be earlier[25 - i]. Row 1 is earlier[24], the last one
        // sent, and row 20 is earlier[5], so the five oldest are not in this page.
        List<DMessageModel> shown = messages(list);
        assertEquals("Sent from this phone", shown.get(0).getContent());
        // The newest 20 of the earlier 25, newest first, came from the server.
        for (int i = 1; i <= 20; i++)
            assertEquals(earlier.get(25 - i), shown.get(i).getMsgId());
        // Row 1 being older than row 0 confirms that the list runs newest first by send time.
        assertTrue(shown.get(1).getSendTime().before(shown.get(0).getSendTime()));
    }

    @Test
    public void anOfflineMessageOlderThanTheShownOnesGoesAboveThem() throws Exception {
        StandInServer.start();
        ChatRecycleView list = sentToBob("Sent from this phone");

        // Bob's message from a minute earlier, kept by the server while this phone was offline.
        MessageModel kept = LinkDevice.message("u-bob", "u-alice", 1, 1, "Sent while you were offline");
        kept.setSendTime(messages(list).get(0).getSendTime().getTime() - 60_000);
        // The message is marked as unread and offline, then given directly to the client's
        // receiveMessage rather than sent through the server.
        kept.setCountUnread(true);
        kept.setOffLineMsg(true);
        ((LinkMessageClient) MessageService.getClient()).receiveMessage(kept);
        // Two rows means the offline message was added alongside the own one, neither replacing it
        // nor being duplicated.
        LinkDevice.until("offline message shown", 30_000, () -> messages(list).size() == 2);

        // Newest first: the own message stays at the bottom, Bob's earlier one sits above it.
        assertEquals("Sent from this phone", messages(list).get(0).getContent());
        assertEquals(kept.getMsgId(), messages(list).get(1).getMsgId());
    }

    @Test
    public void aSentHandshakeFaceIsShownAsItsImage() throws Exception {
        StandInServer.start();
        // The face code is sent as plain text, and the view showing it must carry exactly one
        // ImageSpan.
        ChatRecycleView list = sentToBob("[Handshake]");

        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText matches the underlying text, so the view is found by the face code
        // even though it is drawn as an image.
        list.findViewsWithText(shown, "[Handshake]", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        CharSequence text = ((TextView) shown.get(0)).getText();
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
    }

    /** Alice, signed in, sends the text from her chat with Bob; the chat's list once it shows it. */
    static ChatRecycleView sentToBob(String text) throws Exception {
        Activity home = StandInSession.signIn("alice", "alice123");
        // The wait for ServerOk comes before opening the chat, so the text is sent over a verified
        // link.
        LinkDevice.until("link verified", 30_000, () -> MessageService.getClient().getConnectionState() == ConnectionState.ServerOk);
        home.startActivity(ModuleApiManager.getMsgCenterApi().makeChatIntent(home, "acme.example", "u-bob", "Bob Li", 1));
        // The chat was started from the home, so it is built from the intent the home started.
        Activity chat = ContactTestSession.openStarted(home);
        ChatRecycleView list = find(chat.getWindow().getDecorView(), ChatRecycleView.class);
        find(chat.getWindow().getDecorView(), EditText.class).setText(text);
        ContactTestSession.tap(chat, "Send");
        // Returns once the sent text is the only message row.
        LinkDevice.until("sent message shown", 30_000, () -> messages(list).size() == 1);
        return list;
    }

    /**
     * listData can hold objects other than messages. Only DMessageModel entries are kept, in the
     * list's own order.
     */
    static List<DMessageModel> messages(ChatRecycleView list) {
        List<DMessageModel> result = new ArrayList<>();
        for (Object o : list.listData)
            if (o instanceof DMessageModel)
                result.add((DMessageModel) o);
        return result;
    }

    /** A finger drawn down the chat from its top. */
    static void pull(SwipeRefreshLayout swipe) {
        // One down, two moves and an up, all at x 100 and sharing the down time t. The finger
        // moves 390 pixels down, from y 10 to 400, within 150 ms.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /**
     * Depth-first and root included, it returns the first match in child order, or null when no
     * view has the type.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
