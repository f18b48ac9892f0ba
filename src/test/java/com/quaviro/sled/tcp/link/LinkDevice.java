package com.quaviro.sled.tcp.link;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * A second user's device on the stand-in's message link, in the same JVM as the app: a plain
 * socket that frames with the app's own send and receive packages. Frames read from the link wait
 * in a queue; waiting for one lets the app's main looper run.
 */
public final class LinkDevice implements Closeable {
    final String userId;
    private final Socket socket;
    private final LinkedBlockingQueue<ReceivePackage> frames = new LinkedBlockingQueue<>();

    /** Connects and verifies with an access token the stand-in issues to the user. */
    public LinkDevice(String userId) throws Exception {
        this.userId = userId;
        String token = StandInServer.get().issueToken(userId, "YOUR_CLIENT_ID").get("access_token").getAsString();
        socket = new Socket(StandInServer.HOST, StandInServer.LINK_PORT);
        final InputStream in = socket.getInputStream();
        Thread reader = new Thread(() -> {
            try {
                while (true)
                    frames.add(ReceivePackage.read(in));
            } catch (IOException closed) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        JsonObject verify = new JsonObject();
        verify.addProperty("AccessToken", token);
        verify.addProperty("DeviceUID", userId + "-phone");
        write(new SendPackage((byte) 11, (byte) 0, verify.toString()));
        next(-56);
    }

    void write(SendPackage pkg) throws Exception {
        socket.getOutputStream().write(pkg.pack());
        socket.getOutputStream().flush();
    }

    /** Sends a text message as the app's sending side builds it. */
    public MessageModel send(String toId, int toType, String text) throws Exception {
        MessageModel msg = message(userId, toId, toType, 1, text);
        msg.setCountUnread(true);
        write(new MessageSendPackage(msg));
        return msg;
    }

    /** A message of the type from the user, sent now, as the app's sending side builds it. */
    public static MessageModel message(String fromId, String toId, int toType, int msgType, String content) {
        MessageModel msg = new MessageModel();
        msg.setMsgId(java.util.UUID.randomUUID().toString().replace("-", ""));
        msg.setFromId(fromId);
        msg.setFromName(StandInServer.get().user(fromId).get("name").getAsString());
        msg.setFromType(1);
        msg.setFromCompany("acme.example");
        msg.setToId(toId);
        msg.setToType(toType);
        msg.setToCompany("acme.example");
        msg.setMsgType(msgType);
        msg.setContent(content);
        msg.setSendTime(System.currentTimeMillis());
        msg.initVisible();
        return msg;
    }

    /** The next frame with the command, skipping others; fails after 30 s. */
    public ReceivePackage next(int command) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            ReceivePackage frame = frames.poll();
            if (frame == null)
                idle();
            else if (frame.getCommandCode() == (byte) command)
                return frame;
        }
        throw new AssertionError(userId + " got no frame " + command);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** Lets the app's main looper and background threads run a little. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
    }

    /** Runs the app until the condition holds; fails after the time. */
    public static void until(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out: " + what);
        }
    }
}
