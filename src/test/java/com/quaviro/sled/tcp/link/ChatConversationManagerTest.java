package com.quaviro.sled.tcp.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Messages Alice sends to Bob arrive on Bob's side as frames, are stored and reach their
 * conversation: it is made on the first one, shows the newest and counts both as unread.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatConversationManagerTest {

    @Before
    public void signIn() {
        // The signed-in user's database, opened by the app's own sign-in path.
        AuthManager.loginSuccess("user1", "user1", "");
        ChatConversationManager.getInstance().reset();
    }

    @After
    public void closeUserDatabase() {
        ChatConversationManager.getInstance().reset();
        ActiveAndroid.dispose();
        FlowManager.destroy();
        AuthManager.setLoginInfo(null);
    }

    /** The way a pushed message reaches the conversation: frame, parse, store, conversation. */
    protected DMessageModel receive(String msgId, long sendTime, String text) throws Exception {
        MessageModel sent = new MessageModel();
        sent.setMsgId(msgId);
        sent.setFromId("alice");
        sent.setFromName("Alice");
        sent.setFromType(1);
        sent.setToId("bob");
        sent.setToName("Bob");
        sent.setToType(1);
        sent.setMsgType(1);
        sent.setSendTime(sendTime);
        sent.setContent(text);
        byte[] frame = new MessageSendPackage(sent).pack();

        ReceivePackage pkg = ReceivePackage.read(frame);
        DMessageModel msg = MessageModel.parseJsonToMessage(pkg.getFirstContentString()).toDModel();
        msg.initWithCurrUser("bob");
        msg.save();
        ChatConversationManager.getInstance().receiveMessage(msg);
        return msg;
    }

    @Test
    public void incomingMessagesAreSavedIntoTheirConversation() throws Exception {
        assertNull(ChatConversationManager.getInstance().find("alice"));

        receive("m-1", 1700000000000L, "hello");
        receive("m-2", 1700000001000L, "are you there?");

        DChatConversationModel conversation = ChatConversationManager.getInstance().find("alice");
        assertNotNull(conversation);
        assertEquals("m-2", conversation.getMsgId());
        assertEquals("Alice", conversation.getTalkWithName());
        assertEquals(2, conversation.getUnreadCount());
        assertEquals("are you there?", DMessageModel.getById("m-2").getContent());

        // Stored, so a manager loading again from the database sees the same conversation.
        ChatConversationManager.getInstance().reset();
        conversation = ChatConversationManager.getInstance().find("alice");
        assertNotNull(conversation);
        assertEquals("m-2", conversation.getMsgId());
        assertEquals(2, conversation.getUnreadCount());
        assertEquals(2, ChatConversationManager.getInstance().getUnreadCount());
    }

    @Test
    public void aReceivedMessageMarkedAsMentionCanBeCopied() throws Exception {
        DMessageModel msg = receive("m-1", 1700000000000L, "hello @bob");
        msg.setAt(true);

        // The copy the chat makes of its last message for the new-message hint row.
        DMessageModel copy = LinkMessageClient.cloneMsgModelStatic(msg);
        assertEquals("hello @bob", copy.getContent());
        assertTrue(copy.isAt());
    }
}
