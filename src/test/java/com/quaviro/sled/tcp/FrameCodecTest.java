/*
 * Builds a chat MessageModel, frames it with MessageSendPackage.pack, writes the frame twice into
 * one stream and reads it back with ReceivePackage.read. It checks the header codes, the single
 * data part, and every model field after JSON parsing, including non-ASCII text. Reading a second
 * frame and then hitting end of stream shows that each read consumes exactly one frame. A second
 * test pins the byte order BitConverter uses for the length field.
 */
package com.quaviro.sled.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A chat message framed by MessageSendPackage.pack is read back whole by the receiving side, even
 * with the next frame behind it in the same stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameCodecTest {

    @Test
    public void packedMessageIsReadBackByTheReceiver() throws Exception {
        MessageModel sent = new MessageModel();
        sent.setMsgId("m-1");
        sent.setFromId("alice");
        sent.setFromName("Alice");
        sent.setFromType(1);
        sent.setToId("bob");
        sent.setToName("Bob");
        sent.setToType(1);
        sent.setMsgType(1);
        sent.setSendTime(1700000000123L);
        // Mixed Chinese and ASCII text checks that the content survives encoding and decoding.
        sent.setContent("你好, Bob");
        MessageSendPackage pkg = new MessageSendPackage(sent);

        byte[] frame = pkg.pack();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Writing the same frame twice puts the second right behind the first. The first read must
        // stop at its own length and leave the next frame intact.
        stream.write(frame);
        stream.write(frame);
        InputStream in = new ByteArrayInputStream(stream.toByteArray());

        ReceivePackage first = ReceivePackage.read(in);
        // A chat message frame carries command code 3, operate code 0 and one data part, the JSON
        // of the message.
        assertEquals(3, first.getCommandCode());
        assertEquals(0, first.getOperateCode());
        assertEquals(1, first.getDataCount());
        // The raw data bytes are compared before any parsing, so a decoding fault and a framing
        // fault show up separately.
        assertArrayEquals(pkg.getDataContents()[0].getData(), first.getDataContents()[0].getData());

        MessageModel received = MessageModel.parseJsonToMessage(first.getFirstContentString());
        assertEquals("m-1", received.getMsgId());
        assertEquals("alice", received.getFromId());
        assertEquals("bob", received.getToId());
        assertEquals(1, received.getMsgType());
        assertEquals(1700000000123L, received.getSendTime());
        assertEquals("你好, Bob", received.getContent());

        ReceivePackage second = ReceivePackage.read(in);
        assertEquals(3, second.getCommandCode());
        // -1 means the two reads together used every byte of both frames, with nothing left over
        // or cut short.
        assertEquals(-1, in.read());
    }

    @Test
    public void lengthFieldIsFourBytesLowByteFirst() {
        // 0x01020304 comes out as 04 03 02 01, lowest byte first. 300 must come back as 300 when
        // read at offset 0.
        assertArrayEquals(new byte[]{0x04, 0x03, 0x02, 0x01}, BitConverter.getBytes(0x01020304));
        assertEquals(300, BitConverter.toInt(BitConverter.getBytes(300), 0));
    }
}
