// Part of the stand-in for the organisation's servers (see StandInServer): the message link
// (MessageLink) and the message services over HTTP: a conversation's history from the messages the
// link stored, pinned conversations, favourites, emoji packages, text translation (a phrase book
// in data.json: no translation engine is here), speech to text (refused: no recogniser is here),
// and the call rooms of the RTC room service.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class MessageCalls {
    static void register(StandInServer server) {
        MessageLink.register(server);

        server.route("GET", "/emb/emb/message/history", MessageCalls::history);
        server.route("GET", "/emb/emb/msgStick/list", call -> {
            String me = call.user().get("userId").getAsString();
            JsonArray r = new JsonArray();
            for (JsonElement e : call.server.list("msgSticks")) {
                JsonObject stick = e.getAsJsonObject();
                if (stick.get("userId").getAsString().equals(me)) {
                    JsonObject s = stick.deepCopy();
                    s.remove("userId");
                    s.addProperty("stickTime", iso(stick.get("stickTime").getAsLong()));
                    r.add(s);
                }
            }
            call.ok(r);
        });
        server.route("POST", "/emb/emb/msgStick/add", call -> {
            String me = call.user().get("userId").getAsString();
            removeMine(call.server.list("msgSticks"), me, "stickId", call.param("stickId"));
            JsonObject stick = new JsonObject();
            stick.addProperty("userId", me);
            stick.addProperty("stickId", call.param("stickId"));
            stick.addProperty("type", Integer.parseInt(call.param("type")));
            stick.addProperty("stickTime", System.currentTimeMillis());
            call.server.list("msgSticks").add(stick);
            call.ok(true);
        });
        server.route("POST", "/emb/emb/msgStick/delete", call -> {
            String me = call.user().get("userId").getAsString();
            call.ok(removeMine(call.server.list("msgSticks"), me, "stickId", call.param("stickId")));
        });

        server.route("POST", "/uamapi/v1/favorites", call -> {
            String me = call.user().get("userId").getAsString();
            JsonObject item = call.json().getAsJsonObject();
            if (!item.has("itemId") || item.get("itemId").isJsonNull()) {
                call.fail(400, "itemId is required");
                return;
            }
            removeMine(call.server.list("favorites"), me, "itemId", item.get("itemId").getAsString());
            item.addProperty("userId", me);
            item.addProperty("id", UUID.randomUUID().toString());
            item.addProperty("createdTime", System.currentTimeMillis());
            call.server.list("favorites").add(item);
            call.data(favorite(item));
        });
        server.route("GET", "/uamapi/v1/favorites", MessageCalls::favorites);
        server.route("DELETE", "/uamapi/v1/favorites/{itemId}", call -> {
            String me = call.user().get("userId").getAsString();
            if (removeMine(call.server.list("favorites"), me, "itemId", call.var("itemId")))
                call.data(null);
            else
                call.fail(404, "No such favorite");
        });

        server.route("GET", "/uamapi/v1/emo/package/details", call -> {
            call.user();
            JsonObject emoji = call.server.data().getAsJsonObject("emojiPackages");
            long date = emoji.get("date").getAsLong();
            String last = call.param("lastUpdatedDate");
            JsonObject answer = new JsonObject();
            if (last != null && !last.isEmpty() && Long.parseLong(last) >= date) {
                answer.addProperty("code", 402201);
                answer.addProperty("success", false);
                answer.addProperty("message", "Emoji packages unchanged");
            } else {
                answer.addProperty("code", 200);
                answer.addProperty("success", true);
                answer.addProperty("message", "");
                answer.addProperty("date", date);
                JsonArray packages = emoji.getAsJsonArray("packages").deepCopy();
                // A package's icon is a store file, shown by its address.
                for (JsonElement p : packages)
                    p.getAsJsonObject().addProperty("icon", StandInServer.base() + "/store/v2/download?fileId=" + p.getAsJsonObject().get("icon").getAsString());
                answer.add("data", packages);
            }
            call.json(answer);
        });

        server.route("POST", "/instrument/translate/text", call -> {
            call.user();
            JsonObject ask = call.json().getAsJsonObject();
            String target = ask.get("target").getAsString();
            String text = ask.get("text").getAsString().trim();
            for (JsonElement e : call.server.list("translations")) {
                JsonObject phrase = e.getAsJsonObject();
                for (String language : phrase.keySet()) {
                    if (phrase.get(language).getAsString().equalsIgnoreCase(text) && phrase.has(target)) {
                        call.data(phrase.get(target).getAsString());
                        return;
                    }
                }
            }
            call.fail(404, "No translation of this text into " + target);
        });
        server.route("POST", "/instrument/asr/sentence", call -> {
            call.user();
            call.fail(501, "Speech recognition is not available");
        });

        MessageRooms.register(server);
    }

    /** emb/message/history: a conversation's stored messages before beforeTime, newest first, as the link sent them. */
    private static void history(Call call) throws Exception {
        String me = call.user().get("userId").getAsString();
        int type = Integer.parseInt(call.param("talkWithType"));
        String with = call.param("talkWithId");
        String before = call.param("beforeTime");
        long beforeTime = before == null || before.isEmpty() ? Long.MAX_VALUE : Long.parseLong(before);
        int pageSize = Integer.parseInt(call.param("pageSize"));
        if (type == 2) {
            JsonObject group = call.server.find("groups", "groupId", with);
            if (group == null || !MessageLink.isMember(group, me)) {
                call.refuse("You are not a member of this group");
                return;
            }
        }
        long clearedAt = Long.MIN_VALUE;
        for (JsonElement e : call.server.list("clearedConversations")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userId").getAsString().equals(me) && c.get("talkWithId").getAsString().equals(with))
                clearedAt = c.get("lastSendTime").getAsLong();
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : call.server.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            String from = m.get("fromId").getAsString();
            String to = m.get("toId").getAsString();
            boolean inConversation = type == 1
                    ? m.get("toType").getAsInt() == 1 && (from.equals(me) && to.equals(with) || from.equals(with) && to.equals(me))
                    : m.get("toType").getAsInt() == type && to.equals(with);
            long sendTime = m.get("sendTime").getAsLong();
            if (inConversation && sendTime < beforeTime && sendTime > clearedAt)
                found.add(m);
        }
        found.sort(Comparator.comparingLong((JsonObject m) -> m.get("sendTime").getAsLong()).reversed());
        call.ok(found.subList(0, Math.min(pageSize, found.size())));
    }

    /** v1/favorites: the user's favourites before the cursor (a created time), newest first. */
    private static void favorites(Call call) throws Exception {
        String me = call.user().get("userId").getAsString();
        long cursor = call.param("cursor") == null ? Long.MAX_VALUE : Long.parseLong(call.param("cursor"));
        int limit = Integer.parseInt(call.param("limit"));
        List<String> types = call.param("contentTypes") == null ? null : Arrays.asList(call.param("contentTypes").split(","));
        String keyword = call.param("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : call.server.list("favorites")) {
            JsonObject item = e.getAsJsonObject();
            if (!item.get("userId").getAsString().equals(me) || item.get("createdTime").getAsLong() >= cursor)
                continue;
            if (types != null && !types.contains(item.get("contentType").getAsString()))
                continue;
            if (keyword != null && !keyword.isEmpty() && !(text(item, "keyword") + " " + text(item, "content")).contains(keyword))
                continue;
            found.add(item);
        }
        found.sort(Comparator.comparingLong((JsonObject i) -> i.get("createdTime").getAsLong()).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject item : found.subList(0, Math.min(limit, found.size())))
            page.add(favorite(item));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("success", true);
        answer.addProperty("message", "");
        answer.add("data", page);
        if (found.size() > 0)
            answer.addProperty("cursor", found.get(Math.min(limit, found.size()) - 1).get("createdTime").getAsLong());
        call.json(answer);
    }

    /** A stored favourite as the app reads it. */
    private static JsonObject favorite(JsonObject item) {
        JsonObject f = item.deepCopy();
        f.remove("userId");
        f.remove("createdTime");
        f.addProperty("createdDate", iso(item.get("createdTime").getAsLong()));
        return f;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** Removes the user's entries of the list whose field equals value; true when one was there. */
    static boolean removeMine(JsonArray list, String userId, String field, String value) {
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject o = list.get(i).getAsJsonObject();
            if (o.get("userId").getAsString().equals(userId) && o.has(field) && o.get(field).getAsString().equals(value)) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** A time as the app's Gson reads a Date: ISO 8601. */
    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }
}
