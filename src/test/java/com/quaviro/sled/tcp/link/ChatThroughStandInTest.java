/*
 * Signs users in through StandInSession and drives the app's screens and helpers while LinkDevice
 * objects act as other accounts on StandInServer's message link. Those devices read frames by
 * command code: 3 for chat messages, 4 for receipts and 14 for read states, as used here.
 * LinkDevice.until polls for the app's asynchronous results, for up to the given milliseconds.
 * Some tests call the message-center API directly for chat permission checks. Others drive a bare
 * LinkMessageClient through linkUp and doOnce to see which waiting packages are written after a
 * reset or a failed write.
 */
package com.quaviro.sled.tcp.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.fragment.MessageCenterFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.plugin.RtcActivity;
import com.quaviro.sled.tcp.Client;
import com.quaviro.sled.tcp.link.send.DeleteConversationSendPackage;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.link.send.ReceiveReceiptSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.util.OObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.droidsonroids.gif.GifDrawable;

import server.StandInServer;

/**
 * Alice in the app and Bob on a second device meet on the stand-in's message link: Bob's message
 * shows in Alice's message tab, reading it sends Bob the read state, her answer from the chat screen
 * reaches Bob and is sent (status 3) on the server's receipt, so do a picture and a file through the store
 * and an emoji from the expression panel, and her recall and her group message reach him; her voice call
 * from his contact row invites him; her read state reaches Carol, who was offline, when Carol's link verifies.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatThroughStandInTest {

    @Test
    public void messagesReceiptsReadStateRecallGroupAndCallGoThroughTheLink() throws Exception {
        MainActivity home = (MainActivity) StandInSession.signIn("alice", "alice123");
        // Waiting for ServerOk means the u-bob device's message has a verified link to reach the
        // app on.
        LinkDevice.until("alice's link verified", 30_000,
                () -> MessageService.getClient().getConnectionState() == ConnectionState.ServerOk);
        try (LinkDevice bob = new LinkDevice("u-bob")) {
            MessageModel hello = bob.send("u-alice", 1, "Lunch at noon?");
            // next(4) waits for the receipt frame. Its msgId ties it to the message just sent.
            JSONObject receipt = new JSONObject(bob.next(4).getFirstContentString());
            assertEquals(hello.getMsgId(), receipt.getString("msgId"));

            RecyclerView tab = messageTab(home).getView().findViewById(R.id.recycler_view);
            // Each poll measures and lays the list out at 480×800 so rows for newly arrived data
            // become children. Exactly one row, the conversation with u-bob, is expected.
            LinkDevice.until("bob's row in the message tab", 30_000, () -> {
                tab.measure(0, 0);
                tab.layout(0, 0, 480, 800);
                return tab.getChildCount() == 1;
            });
            assertTrue(tab.getChildAt(0).performClick());
            // Tapping the row starts the chat screen. openStarted builds it from the home's next
            // started intent.
            Activity chat = ContactTestSession.openStarted(home);

            // Shown in the chat, the conversation is read up to Bob's message: the read state goes back to him.
            JSONObject read = new JSONObject(bob.next(14).getFirstContentString());
            assertEquals("u-alice", read.getString("fromId"));
            // The read state's lastSendTime equals the send time in the receipt, so the read mark
            // reaches up to that message.
            assertEquals(receipt.getLong("sendTime"), read.getLong("lastSendTime"));

            // The first EditText found depth-first in the chat window is taken as the message box.
            EditText input = find(chat.getWindow().getDecorView(), EditText.class);
            input.setText("Yes, see you there");
            ContactTestSession.tap(chat, "Send");
            MessageModel answer = MessageModel.parseJsonToMessage(bob.next(3).getFirstContentString());
            assertEquals("u-alice", answer.getFromId());
            assertEquals("Yes, see you there", answer.getContent());
            // The send status is polled in the database because it changes later, when the
            // server's receipt arrives.
            LinkDevice.until("answer sent", 30_000, () -> DMessageModel.getById(answer.getMsgId()).getSendStatus() == 3);

            // A picture and a file picked from the chat's "more" menu (uploaded to the store, then sent).
            File picture = new File(chat.getCacheDir(), "view.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A real 64×48 PNG is written so that the picked image can be decoded and
                // uploaded.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            File notes = new File(chat.getCacheDir(), "notes.txt");
            Files.write(notes.toPath(), "agenda: budget".getBytes(StandardCharsets.UTF_8));
            ContactTestSession.tap(chat, "More");
            pick(chat, "Image", picture);
            // The number is the expected message type: 2 for the picture, 3 for the file below.
            // The 3 inside assertSentAndReceived's next(3) is the frame's command code, not a
            // type.
            assertSentAndReceived(bob, 2);
            pick(chat, "File", notes);
            JSONObject file = assertSentAndReceived(bob, 3);
            assertEquals("notes.txt", file.getString("file_name"));
            // The file message's download_url is passed as the store's fileId. The downloaded
            // bytes must match the text written to notes.txt.
            assertEquals("agenda: budget", new String(download(file.getString("download_url")), StandardCharsets.UTF_8));

            // The expression panel gets the stand-in's emoji package; a picked emoji reaches Bob and shows in the chat.
            ContactTestSession.tap(chat, "Expression");
            RecyclerView packages = chat.findViewById(R.id.chat_expressions_package_recycler_view);
            // The wait ends when two package tabs exist. The second, index 1, is opened to reach
            // the Sun emoji.
            LinkDevice.until("the package's tab", 30_000, () -> packages.getChildCount() == 2);
            packages.getChildAt(1).performClick();
            ContactTestSession.tap(chat, "Sun");
            // Emoji messages arrive as type 28 with the picked emoji's id in their content.
            assertEquals("sun", assertSentAndReceived(bob, 28).getString("emojiId"));
            LinkDevice.until("the emoji shown", 30_000,
                    () -> ((ImageView) chat.findViewById(R.id.emoji_gif_image_view)).getDrawable() instanceof GifDrawable);

            boolean[] recalled = new boolean[1];
            // The callback flips a one-element array so the polling lambda can see the recall
            // confirmed.
            MessageHelper.cancelMessage(DMessageModel.getById(answer.getMsgId()), () -> recalled[0] = true, null);
            MessageModel recall = MessageModel.parseJsonToMessage(bob.next(3).getFirstContentString());
            // The recall travels as a chat frame of type 67 whose JSON content names the recalled
            // msgId.
            assertEquals(67, recall.getMsgType());
            assertEquals(answer.getMsgId(), new JSONObject(recall.getContent()).getString("msgId"));
            LinkDevice.until("recall confirmed", 30_000, () -> recalled[0]);

            // The message is saved and sent through the same helper the chat uses. The u-bob
            // device must then receive it with the group id as toId.
            MessageHelper.saveAndSendMessage(LinkMessageClient.createMsgModelStatic("acme.example", "g-project", "Project Team",
                    2, 1, "Standup moved to ten").toDModel());
            MessageModel group = MessageModel.parseJsonToMessage(bob.next(3).getFirstContentString());
            assertEquals("g-project", group.getToId());
            assertEquals("Standup moved to ten", group.getContent());

            // Her voice call from his contact row: the call screen invites him.
            ContactTestSession.tap(home, ATCompileUtil.getString("contact"));
            ContactTestSession.tap(home, "Dial");
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ContactTestSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Voice meeting").performClick();
            Intent[] call = new Intent[1];
            // Each poll takes the next started intent and stops only at RtcActivity's, so other
            // screens started on the way are skipped.
            LinkDevice.until("the call screen started", 30_000, () -> (call[0] = shadowOf(home).getNextStartedActivity()) != null
                    && call[0].getComponent().getClassName().equals(RtcActivity.class.getName()));
            // Building the call screen runs its setup. After that, the invitation is expected as a
            // type 22 message with cmd 0.
            Robolectric.buildActivity(RtcActivity.class, call[0]).setup();
            MessageModel invite = MessageModel.parseJsonToMessage(bob.next(3).getFirstContentString());
            assertEquals(22, invite.getMsgType());
            assertEquals(0, new JSONObject(invite.getContent()).getInt("cmd"));
        }

        // Alice reads Carol's message while Carol is offline: the read state reaches Carol when her link verifies again.
        MessageModel ask;
        // The u-carol device sends, takes its receipt and closes, so that account is offline when
        // the app reads the message.
        try (LinkDevice carol = new LinkDevice("u-carol")) {
            ask = carol.send("u-alice", 1, "Are you in?");
            carol.next(4);
        }
        LinkDevice.until("carol's message received", 30_000, () -> DMessageModel.getById(ask.getMsgId()) != null);
        home.startActivity(ModuleApiManager.getMsgCenterApi().makeChatIntent(home, null, "u-carol", "Carol", 1));
        ContactTestSession.openStarted(home);
        // The app's queue of read states waiting to be sent is polled until empty, that is, until
        // it has handed this one over.
        LinkDevice.until("read state sent", 30_000, () -> MessageReadedInstructModel.listForSend().isEmpty());
        // A fresh u-carol device must then receive the read state as a command 14 frame naming
        // u-alice.
        try (LinkDevice carol = new LinkDevice("u-carol")) {
            assertEquals("u-alice", new JSONObject(carol.next(14).getFirstContentString()).getString("fromId"));
        }
    }

    @Test
    public void forwardReachesAColleagueWhoIsNoFriendAndTheOwnGroup() throws Exception {
        MainActivity home = (MainActivity) StandInSession.signIn("alice", "alice123");
        try (LinkDevice carol = new LinkDevice("u-carol")) {
            // Forwarding opens the contact selector. One colleague from the organization tree and
            // one group are picked, OK (2) confirms both, and the dialog's OK sends.
            MessageHelper.forwardMessage(home, LinkMessageClient.createMsgModelStatic("acme.example", "u-bob", "Bob Li", 1, 1, "Budget approved").toDModel());
            Activity selector = ContactTestSession.openStarted(home);
            selector.findViewById(com.quaviro.sled.contact.R.id.select_from_contact_view).performClick();
            ContactTestSession.settle();
            ContactTestSession.tap(selector, "Organization", "Sales", "Carol Wu");
            selector.onBackPressed();
            ContactTestSession.settle();
            ContactTestSession.tap(selector, "Groups", "Project Team", "OK (2)");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

            MessageModel first = MessageModel.parseJsonToMessage(carol.next(3).getFirstContentString());
            MessageModel second = MessageModel.parseJsonToMessage(carol.next(3).getFirstContentString());
            assertEquals("Budget approved", first.getContent());
            assertEquals("Budget approved", second.getContent());
            // The two frames may arrive in either order, so the recipients are sorted in a TreeSet
            // before comparing.
            assertEquals("[g-project, u-carol]", new java.util.TreeSet<>(java.util.Arrays.asList(first.getToId(), second.getToId())).toString());
        }
    }

    @Test
    public void aSelectionOfMoreThanFiftyRefusedUsersNamesTheFirstOnes() throws Exception {
        StandInSession.signIn("alice", "alice123");
        java.util.List<SelectorModel> selection = new java.util.ArrayList<>();
        // Builds 51 enabled users under another enterprise code, one more than fifty.
        for (int i = 0; i < 51; i++) {
            DUserModel user = new DUserModel();
            user.setUserId("u-x" + i);
            user.setName("X" + i);
            user.setECode("elsewhere.example");
            user.setEnable(true);
            selection.add(new SelectorModel(user));
        }
        OObject<String> errorMsg = new OObject<>();

        assertFalse(ModuleApiManager.getMsgCenterApi().isCanChat(selection, errorMsg));
        // The message must include X48 but not X49, so it stops before the 50th name. The message
        // itself is printed when the check fails.
        assertTrue(errorMsg.get(), errorMsg.get().contains("X48") && !errorMsg.get().contains("X49"));
    }

    @Test
    public void aFriendWithoutAnEnterpriseCodeCanBeChattedWith() throws Exception {
        StandInSession.signIn("alice", "alice123");
        DUserModel user = new DUserModel();
        user.setUserId("u-nocode");
        user.setName("No Code");
        user.setEnable(true);
        user.setFriend(true);
        OObject<String> errorMsg = new OObject<>();

        // This user has no ECode set, only the friend flag. errorMsg is printed if chat is
        // refused.
        boolean canChat = ModuleApiManager.getMsgCenterApi().isCanUserChat(user, errorMsg);
        assertTrue(errorMsg.get(), canChat);
    }

    @Test
    public void aGroupNoticeThatRemovesBobShowsInHisMessages() throws Exception {
        StandInSession.signIn("bob", "bob123");
        // The group must be stored before the notice arrives, otherwise its removal could not be
        // observed.
        LinkDevice.until("bob's link verified and his groups stored", 30_000,
                () -> MessageService.getClient().getConnectionState() == ConnectionState.ServerOk
                        && DGroupModel.getById("g-project") != null);
        try (LinkDevice alice = new LinkDevice("u-alice")) {
            // The notice content is cmd 2 with the removed user's id and name and the group id. It
            // is written directly as a MessageSendPackage from a u-alice device.
            MessageModel notice = LinkDevice.message("u-alice", "g-project", 2, 0,
                    "{\"cmd\":2,\"params\":{\"user_id\":\"u-bob\",\"user_name\":\"Bob Li\",\"group_id\":\"g-project\"}}");
            alice.write(new MessageSendPackage(notice));

            // The notice must both remove the group from the database and be stored as a visible
            // message.
            LinkDevice.until("the group removed", 30_000, () -> DGroupModel.getById("g-project") == null);
            LinkDevice.until("the notice shown", 10_000, () -> DMessageModel.getById(notice.getMsgId()).isVisible());
        }
    }

    @Test
    public void aConversationDeletionResetAfterALostLinkIsWrittenAgain() throws Exception {
        StandInSession.signIn("alice", "alice123");
        // A bare client with no socket. linkUp supplies the stream and link state by hand, and
        // doOnce runs a single pass.
        LinkMessageClient client = new LinkMessageClient();
        DeleteConversationSendPackage deletion = new DeleteConversationSendPackage("u-bob", System.currentTimeMillis());
        client.sendPackage(deletion);
        deletion.reset(); // as a lost link does to every waiting package

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        linkUp(client, written);
        // One pass writes what is waiting. Matching a fresh pack of the same deletion byte for
        // byte shows the reset package was still written.
        client.doOnce();
        assertArrayEquals(deletion.pack(), written.toByteArray());
    }

    @Test
    public void aReceiptWhoseWriteFailsIsWrittenOnTheNextLink() throws Exception {
        StandInSession.signIn("alice", "alice123");
        LinkMessageClient client = new LinkMessageClient();
        ReceiveReceiptSendPackage receipt = new ReceiveReceiptSendPackage("m-1");
        client.sendPackage(receipt);
        // Every write throws, so the first pass fails the way a broken socket would.
        linkUp(client, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("broken pipe");
            }
        });
        try {
            client.doOnce();
        } catch (Exception e) {
            client.onError(e); // as the send loop does with what a pass throws
        }

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        linkUp(client, written);
        client.doOnce();
        // On the new link the receipt is written whole, showing that the failed write left it
        // waiting.
        assertArrayEquals(receipt.pack(), written.toByteArray());
    }

    /** The client's link is up on the stream: connected and verified by the server. */
    static void linkUp(LinkMessageClient client, OutputStream out) {
        // The stream is set first, then the state moves to Connected and serverOk marks the link
        // verified.
        client.setOut(out);
        client.changeState(Client.State.Connected);
        client.serverOk();
    }

    /** Bob gets a message of the type from Alice, which is sent (status 3) for her; its content. */
    static JSONObject assertSentAndReceived(LinkDevice bob, int msgType) throws Exception {
        // Reads the next chat frame on the given device and checks its type. It then polls the
        // app's database until that message's send status is 3 and returns the parsed content.
        MessageModel got = MessageModel.parseJsonToMessage(bob.next(3).getFirstContentString());
        assertEquals(msgType, got.getMsgType());
        LinkDevice.until("sent", 30_000, () -> DMessageModel.getById(got.getMsgId()).getSendStatus() == 3);
        return new JSONObject(got.getContent());
    }

    /** The stored file's bytes, as a device downloads them from the store. */
    static byte[] download(String fileId) throws Exception {
        // A token issued for u-bob authorizes the download, so the file is fetched as the
        // receiving account would fetch it.
        String token = StandInServer.get().issueToken("u-bob", "YOUR_CLIENT_ID").get("access_token").getAsString();
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInServer.base() + "/store/v2/download?fileId=" + fileId).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns the first MessageCenterFragment among the home's fragments. An AssertionError is
     * thrown when none is attached.
     */
    static MessageCenterFragment messageTab(MainActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof MessageCenterFragment)
                return (MessageCenterFragment) f;
        throw new AssertionError("no message tab");
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match. It returns null when nothing in the tree has the type.
     */
    static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the chat's "more" menu entry and picks the file in the picker it starts. */
    private static void pick(Activity chat, String entry, File file) throws Exception {
        ContactTestSession.tap(chat, entry);
        Intent picker = shadowOf(chat).getNextStartedActivity();
        // The picker's result carries the file in a String[] extra named paths, which the chat
        // then uploads and sends.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("paths", new String[]{file.getPath()}));
    }
}
