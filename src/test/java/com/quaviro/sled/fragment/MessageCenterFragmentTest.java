/*
 * Starts the signed-in home under Robolectric and checks that one incoming chat message becomes
 * one row in the message tab's list. startSignedIn stores a session, a user and a server config,
 * starts the app and expects the home activity. messageTab picks the visible MessageCenterFragment
 * out of the home's fragments. The test packs a MessageModel into a frame, reads it back as a
 * ReceivePackage and hands it to ReceiveMessageHandler on the link's current client. waitForRows
 * then runs background threads and the main looper until the list has laid out a row.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.receive.ReceiveMessageHandler;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signed in, the home opens on the message tab; a chat message that arrives over the message link
 * shows up there as a conversation with its sender and text.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterFragmentTest {

    /** The session an earlier run saved (as StartSignedInTest sets it up), then the app's start. */
    public static MainActivity startSignedIn() throws Throwable {
        SharedPrefManager spm = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        spm.setLoginUserId("u1");
        spm.setLoginName("bob");
        // The token expires 3,600,000 ms (one hour) after now, so it is still valid when the
        // automatic sign-in below runs.
        spm.saveAccessToken("token", System.currentTimeMillis() + 3600_000L);
        spm.setLoginAutoLogin("1");
        AuthManager.loginSuccess("u1", "bob", "secret");
        DUserModel user = new DUserModel();
        user.setUserId("u1");
        user.setLoginId("bob");
        user.setName("Bob");
        user.setECode("e1");
        user.save();
        ServerConfigManager.saveServerConfigModel(new Gson().fromJson("{appApiUri:'http://127.0.0.1:8080/appapi',"
                + "ssoUri:'http://127.0.0.1:8080/sso',rtcUri:'http://127.0.0.1:8080/rtc',logsUri:'http://127.0.0.1:8080/logs',"
                + "customUri:'http://127.0.0.1:8080/custom',embTcpUri:'127.0.0.1:8081'}", ServerConfigModel.class));
        // The in-memory login info is cleared before tryAutoLogin(false) runs, and this order is
        // kept on purpose: the sign-in starts from the values saved above.
        AuthManager.setLoginInfo(null);
        AuthManager.tryAutoLogin(false);
        Activity shown = StartApp.start();
        // The failure message is the started class's name, so a run that lands on another screen
        // says which one.
        assertTrue(shown.getClass().getName(), shown instanceof MainActivity);
        return (MainActivity) shown;
    }

    static MessageCenterFragment messageTab(MainActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Only a visible instance counts, so a hidden MessageCenterFragment still held by the
            // manager is passed over; null means no message tab is showing.
            if (f instanceof MessageCenterFragment && f.isVisible())
                return (MessageCenterFragment) f;
        }
        return null;
    }

    /** Lets the app's background work and the main looper run until the list has rows. */
    static void waitForRows(RecyclerView list) throws InterruptedException {
        // The loop stops after at most 40 rounds, each 100 ms of sleep plus 100 ms of looper time.
        // It waits both for the adapter to count items and for the RecyclerView to have child
        // views, because getChildAt needs the latter.
        for (int i = 0; i < 40 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The list is measured and laid out in a 480 by 800 box each round, so that adapter
            // items are bound into child views the assertions can reach.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
        }
    }

    @Test
    public void incomingMessageShowsAsConversation() throws Throwable {
        MainActivity home = startSignedIn();
        MessageCenterFragment tab = messageTab(home);
        assertNotNull("the home opens on the message tab", tab);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        // The list starts empty, so the single row checked at the end can only come from the
        // message handled below.
        assertEquals(0, list.getAdapter().getItemCount());

        // Alice's message, framed as the server sends it, handled by the link's receive handler.
        MessageModel sent = new MessageModel();
        sent.setMsgId("m-1");
        sent.setFromId("alice");
        sent.setFromName("Alice");
        sent.setFromType(1);
        sent.setToId("u1");
        sent.setToName("Bob");
        sent.setToType(1);
        sent.setMsgType(1);
        sent.setSendTime(System.currentTimeMillis());
        sent.setContent("lunch at noon?");
        // Packing with MessageSendPackage and parsing with ReceivePackage.read gives the handler a
        // frame in the link's wire format rather than a model object.
        ReceivePackage frame = ReceivePackage.read(new MessageSendPackage(sent).pack());
        // The handler runs on the test thread against whatever client MessageService holds, and
        // the cast requires that client to be a MessageClient.
        new ReceiveMessageHandler((MessageClient) MessageService.getClient(), frame).handle();

        waitForRows(list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Row 0 is the one conversation. Its name view must hold the sender's name, and its mess
        // view the message text.
        TextView name = list.getChildAt(0).findViewById(R.id.name);
        TextView text = list.getChildAt(0).findViewById(R.id.mess);
        assertEquals("Alice", name.getText().toString());
        // The check uses contains rather than equals, so other text around the content in the
        // preview line does not fail it.
        assertTrue(text.getText().toString(), text.getText().toString().contains("lunch at noon?"));
    }
}
