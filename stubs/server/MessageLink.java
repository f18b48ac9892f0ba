// Part of the stand-in for the organisation's servers (see StandInServer): the message link on TCP
// 8081, in the protocol the app's link client speaks (com.quaviro.sled.tcp): each frame is the head
// byte 5, a command code, an operate byte, a one-byte part count and, per part, a 4-byte
// little-endian length and that many bytes of UTF-8 JSON. It checks the verify package's token,
// answers heartbeats, stores each message (data.json "messages"), answers it with its receipt and
// passes it to the open link of each recipient (a user, or every member of a group); a message
// stays in the recipient's "offlineMessages" until that user's receipt for it, and goes out in the
// offline pages sent after the recipient's next verify; so does a read notice (data.json
// "offlineReads"), sent after that verify; the other calls send their own messages (an account's
// notice of a friend request) the same way. One open link per user: a verify from another device
// puts the older one off.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageLink {
    static final byte VERIFY = 11, SERVER_OK = -56, SINGLE_DEVICE = -55, TOKEN_INVALID = 12, HEARTBEAT = 6,
            MESSAGE = 3, RECEIPT = 4, LOGOUT = 8, READ = 14, READ_RECEIPT = 19, WORK_STATUS = 23,
            OFFLINE_PAGE = 101, OFFLINE_GO_ON = 102, DELETE_CONVERSATION = 106, WAKEUP = 107;
    /** The most parts one frame's count byte carries: the size of an offline page. */
    static final int PAGE_PARTS = 255;
    /** The client heartbeats this often; a link silent longer gets a wakeup before a delivery. */
    static final long HEARTBEAT_MILLIS = 30_000;

    private final StandInServer server;
    /** The verified link of each user id; guarded by the data lock. */
    private final Map<String, Link> online = new HashMap<>();
    private long lastSendTime;

    private MessageLink(StandInServer server) {
        this.server = server;
    }

    /** The link of the running stand-in, for the calls that send a message of their own. */
    private static MessageLink instance;

    static void register(StandInServer server) {
        MessageLink link = new MessageLink(server);
        instance = link;
        server.onLink(link::serve);
    }

    /** One connection: its user once verified, the device it verified from and its writer. */
    final class Link {
        final Socket socket;
        final OutputStream out;
        String userId;
        String deviceUid;
        String token;
        volatile long heard = System.currentTimeMillis();

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(byte command, List<String> parts) throws IOException {
            out.write(pack(command, parts));
            out.flush();
        }

        void send(byte command, JsonObject part) throws IOException {
            send(command, part == null ? Collections.<String>emptyList() : Collections.singletonList(part.toString()));
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- frames

    static final class Frame {
        final byte command;
        final List<String> parts;

        Frame(byte command, List<String> parts) {
            this.command = command;
            this.parts = parts;
        }

        JsonObject json(int i) {
            return JsonParser.parseString(parts.get(i)).getAsJsonObject();
        }
    }

    static Frame read(DataInputStream in) throws IOException {
        int head = in.read();
        if (head < 0)
            throw new EOFException("link closed");
        if (head != 5)
            throw new IOException("bad package head: " + head);
        byte command = in.readByte();
        in.readByte();
        int count = in.readUnsignedByte();
        List<String> parts = new ArrayList<>();
        byte[] length = new byte[4];
        for (int i = 0; i < count; i++) {
            in.readFully(length);
            byte[] data = new byte[(length[0] & 0xff) | (length[1] & 0xff) << 8 | (length[2] & 0xff) << 16 | (length[3] & 0xff) << 24];
            in.readFully(data);
            parts.add(new String(data, StandardCharsets.UTF_8));
        }
        return new Frame(command, parts);
    }

    static byte[] pack(byte command, List<String> parts) {
        if (parts.size() > PAGE_PARTS)
            throw new IllegalArgumentException(parts.size() + " parts do not fit one frame");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(5);
        out.write(command);
        out.write(0);
        out.write(parts.size());
        for (String part : parts) {
            byte[] data = part.getBytes(StandardCharsets.UTF_8);
            out.write(data.length);
            out.write(data.length >>> 8);
            out.write(data.length >>> 16);
            out.write(data.length >>> 24);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    // ---- serving a connection

    private void serve(Socket socket) throws Exception {
        Link link = new Link(socket);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        try {
            while (true) {
                Frame frame = read(in);
                link.heard = System.currentTimeMillis();
                synchronized (server.data()) {
                    if (!handle(link, frame))
                        return;
                }
            }
        } finally {
            synchronized (server.data()) {
                if (link.userId != null && online.get(link.userId) == link)
                    online.remove(link.userId);
            }
        }
    }

    /** Handles one frame; false ends the connection. */
    private boolean handle(Link link, Frame frame) throws IOException {
        if (frame.command == VERIFY)
            return verify(link, frame.json(0));
        if (link.userId == null) {
            StandInServer.log("link: command " + frame.command + " before verify, ignored");
            return true;
        }
        switch (frame.command) {
            case HEARTBEAT:
                link.send(HEARTBEAT, (JsonObject) null);
                return true;
            case MESSAGE:
                for (int i = 0; i < frame.parts.size(); i++)
                    message(link, frame.json(i));
                return true;
            case RECEIPT:
                pending(link.userId).remove(frame.json(0).get("msgId"));
                return true;
            case READ:
                read(link, frame.json(0));
                return true;
            case OFFLINE_GO_ON: {
                JsonObject ask = frame.json(0);
                page(link, ask.get("startSendTime").getAsLong(), ask.has("pageSize") ? ask.get("pageSize").getAsInt() : PAGE_PARTS);
                return true;
            }
            case DELETE_CONVERSATION:
                deleteConversation(link, frame.json(0));
                return true;
            case WORK_STATUS: {
                String userId = frame.json(0).get("userId").getAsString();
                JsonObject user = server.user(userId);
                JsonObject status = new JsonObject();
                status.addProperty("userId", userId);
                status.addProperty("workStatusName", user != null && user.has("workStatusName") ? user.get("workStatusName").getAsString() : "");
                link.send(WORK_STATUS, status);
                return true;
            }
            case LOGOUT:
                return false;
            default:
                StandInServer.log("link: command " + frame.command + " of " + link.userId + " not served");
                return true;
        }
    }

    /** Verify: a valid access token makes the link its user's, puts off the user's older device (its tokens withdrawn) and sends the first offline page. */
    private boolean verify(Link link, JsonObject verify) throws IOException {
        String token = verify.has("AccessToken") ? verify.get("AccessToken").getAsString() : null;
        String userId = server.tokenUser(token, false);
        if (userId == null) {
            link.send(TOKEN_INVALID, (JsonObject) null);
            return true;
        }
        link.userId = userId;
        link.token = token;
        link.deviceUid = verify.has("DeviceUID") ? verify.get("DeviceUID").getAsString() : "";
        Link older = online.put(userId, link);
        if (older != null && older != link) {
            if (!link.deviceUid.equals(older.deviceUid)) {
                server.revokeToken(older.token);
                try {
                    JsonObject kick = new JsonObject();
                    kick.addProperty("device", verify.has("deviceType") ? verify.get("deviceType").getAsString() : link.deviceUid);
                    kick.addProperty("time", System.currentTimeMillis());
                    older.send(SINGLE_DEVICE, kick);
                } catch (IOException ignored) {
                }
            }
            older.close();
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("serverTime", System.currentTimeMillis());
        link.send(SERVER_OK, ok);
        page(link, Long.MIN_VALUE, PAGE_PARTS);
        for (JsonElement read : kept("offlineReads", userId))
            link.send(READ, read.getAsJsonObject());
        server.data().getAsJsonObject("offlineReads").remove(userId);
        return true;
    }

    /** A message: stored once (a resend only gets its receipt again), answered, and passed on. */
    private void message(Link link, JsonObject msg) throws IOException {
        String msgId = msg.get("msgId").getAsString();
        JsonObject stored = server.find("messages", "msgId", msgId);
        if (stored != null) {
            receipt(link, msgId, stored.get("sendTime").getAsLong());
            return;
        }
        Set<String> recipients;
        try {
            if (msg.get("msgType").getAsInt() == 67) {
                // A recall goes to whom the recalled message went; only its sender or the group's owner recalls it.
                JsonObject content = JsonParser.parseString(new String(Base64.getDecoder().decode(msg.get("content").getAsString()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject recalled = server.find("messages", "msgId", content.get("msgId").getAsString());
                if (recalled == null)
                    throw new IllegalArgumentException("The message to recall is not on the server");
                JsonObject group = recalled.get("toType").getAsInt() == 2 ? server.find("groups", "groupId", recalled.get("toId").getAsString()) : null;
                if (!recalled.get("fromId").getAsString().equals(link.userId)
                        && (group == null || !group.get("ownerId").getAsString().equals(link.userId)))
                    throw new IllegalArgumentException("Only the sender can recall this message");
                recipients = recipients(recalled);
            } else {
                recipients = recipients(msg);
            }
        } catch (IllegalArgumentException e) {
            JsonObject refused = new JsonObject();
            refused.addProperty("msgId", msgId);
            refused.addProperty("errorCode", "1");
            refused.addProperty("content", e.getMessage());
            link.send(RECEIPT, refused);
            return;
        }
        recipients.remove(link.userId);
        receipt(link, msgId, post(msg, recipients));
    }

    /** Stores the message with its send time and passes it to each recipient, kept for them until their receipt. */
    private long post(JsonObject msg, Set<String> recipients) {
        long sendTime = Math.max(System.currentTimeMillis(), lastSendTime + 1);
        lastSendTime = sendTime;
        msg.addProperty("sendTime", sendTime);
        server.list("messages").add(msg);
        for (String userId : recipients) {
            pending(userId).add(msg.get("msgId"));
            deliver(userId, MESSAGE, msg);
        }
        return sendTime;
    }

    /** A message of the server's own (an account's notice) to the user it names, passed on as users' messages are. */
    static void send(JsonObject msg) {
        instance.post(msg, new LinkedHashSet<>(Collections.singleton(msg.get("toId").getAsString())));
    }

    /** Whom a message goes to: the user it is sent to, or each member of its group. */
    private Set<String> recipients(JsonObject msg) {
        Set<String> to = new LinkedHashSet<>();
        String toId = msg.get("toId").getAsString();
        if (msg.get("toType").getAsInt() == 2) {
            JsonObject group = server.find("groups", "groupId", toId);
            if (group == null || !isMember(group, msg.get("fromId").getAsString()))
                throw new IllegalArgumentException("You are not a member of this group");
            for (JsonElement member : group.getAsJsonArray("members"))
                to.add(member.getAsJsonObject().get("userId").getAsString());
        } else if (msg.get("toType").getAsInt() == 1) {
            to.add(toId);
        }
        return to;
    }

    static boolean isMember(JsonObject group, String userId) {
        for (JsonElement member : group.getAsJsonArray("members"))
            if (member.getAsJsonObject().get("userId").getAsString().equals(userId))
                return true;
        return false;
    }

    private void receipt(Link link, String msgId, long sendTime) throws IOException {
        JsonObject receipt = new JsonObject();
        receipt.addProperty("msgId", msgId);
        receipt.addProperty("sendTime", sendTime);
        link.send(RECEIPT, receipt);
    }

    /** Sends to the user's open link, if any; a broken link is closed (what it missed stays pending). False when not sent. */
    private boolean deliver(String userId, byte command, JsonObject part) {
        Link link = online.get(userId);
        if (link == null)
            return false;
        try {
            if (System.currentTimeMillis() - link.heard > HEARTBEAT_MILLIS)
                link.send(WAKEUP, (JsonObject) null);
            link.send(command, part);
            return true;
        } catch (IOException e) {
            online.remove(userId);
            link.close();
            return false;
        }
    }

    /** The ids of the messages kept for the user until the user's receipt. */
    private JsonArray pending(String userId) {
        return kept("offlineMessages", userId);
    }

    /** The user's entry of a data list kept per user ("offlineMessages", "offlineReads"), made empty on first use. */
    private JsonArray kept(String list, String userId) {
        JsonObject all = server.data().getAsJsonObject(list);
        if (!all.has(userId))
            all.add(userId, new JsonArray());
        return all.getAsJsonArray(userId);
    }

    /** An offline page: the user's kept messages sent after the given time, oldest first, at most size (and one frame). */
    private void page(Link link, long after, int size) throws IOException {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonElement id : pending(link.userId)) {
            JsonObject msg = server.find("messages", "msgId", id.getAsString());
            if (msg != null && msg.get("sendTime").getAsLong() > after)
                kept.add(msg);
        }
        kept.sort(Comparator.comparingLong(m -> m.get("sendTime").getAsLong()));
        List<String> parts = new ArrayList<>();
        for (JsonObject msg : kept.subList(0, Math.min(kept.size(), Math.min(size, PAGE_PARTS))))
            parts.add(msg.toString());
        link.send(OFFLINE_PAGE, parts);
    }

    /**
     * A read instruct: answered, and passed to those whose messages were read (or to the other user of a private chat);
     * kept for one not online until the next verify.
     */
    private void read(Link link, JsonObject instruct) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("msgId", instruct.get("msgId"));
        link.send(READ_RECEIPT, answer);

        JsonObject reader = server.user(link.userId);
        instruct.addProperty("fromId", link.userId);
        instruct.add("fromName", reader.get("name"));
        instruct.addProperty("fromType", 1);
        instruct.add("fromCompany", reader.get("eCode"));
        String toId = instruct.has("toId") && !instruct.get("toId").isJsonNull() ? instruct.get("toId").getAsString() : null;
        JsonObject to = toId == null ? null : instruct.get("toType").getAsInt() == 2 ? server.find("groups", "groupId", toId) : server.user(toId);
        if (to != null) {
            instruct.add("toName", to.get("name"));
            instruct.add("toCompany", to.get("eCode"));
        }
        Set<String> others = new LinkedHashSet<>();
        if (instruct.has("readMsgIds") && !instruct.get("readMsgIds").isJsonNull()) {
            for (String id : instruct.get("readMsgIds").getAsString().split(",")) {
                JsonObject msg = server.find("messages", "msgId", id);
                if (msg != null)
                    others.add(msg.get("fromId").getAsString());
            }
        } else if (toId != null && instruct.get("toType").getAsInt() == 1) {
            others.add(toId);
        }
        others.remove(link.userId);
        for (String userId : others)
            if (!deliver(userId, READ, instruct))
                kept("offlineReads", userId).add(instruct);
    }

    /** Delete conversation: later history of it starts after lastSendTime for this user. */
    private void deleteConversation(Link link, JsonObject request) throws IOException {
        JsonArray cleared = server.list("clearedConversations");
        for (int i = cleared.size() - 1; i >= 0; i--) {
            JsonObject c = cleared.get(i).getAsJsonObject();
            if (c.get("userId").getAsString().equals(link.userId) && c.get("talkWithId").equals(request.get("talkWithId")))
                cleared.remove(i);
        }
        JsonObject c = new JsonObject();
        c.addProperty("userId", link.userId);
        c.add("talkWithId", request.get("talkWithId"));
        c.add("lastSendTime", request.get("lastSendTime"));
        cleared.add(c);
        JsonObject answer = new JsonObject();
        answer.add("id", request.get("id"));
        link.send(DELETE_CONVERSATION, answer);
    }
}
