// Part of the stand-in for the organisation's servers (see StandInServer): the call rooms of the
// RTC room service under rtcUri (data.json "rooms"): a room made by its owner with the callees,
// each participant with the uid it joins the RTC channel with, members invited, focused, muted,
// their camera state and removal, and the owner's end of the room.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class MessageRooms {
    static void register(StandInServer server) {
        server.route("POST", "/rtc/v1/init", call -> {
            JsonObject me = call.user();
            JsonObject room = new JsonObject();
            room.addProperty("roomId", UUID.randomUUID().toString().replace("-", ""));
            room.add("ownerId", me.get("userId"));
            room.add("speakerUserId", null);
            room.add("participantsList", new JsonArray());
            room.addProperty("nextUid", 1);
            join(room, me.get("userId").getAsString(), me.get("name").getAsString());
            for (JsonElement e : call.json().getAsJsonArray())
                join(room, e.getAsJsonObject().get("userId").getAsString(), e.getAsJsonObject().get("userName").getAsString());
            call.server.list("rooms").add(room);
            call.data(room);
        });
        server.route("GET", "/rtc/v1/member/list", call -> {
            call.user();
            call.data(room(call));
        });
        server.route("POST", "/rtc/v1/member/invite", call -> {
            call.user();
            JsonObject room = room(call);
            for (JsonElement e : call.json().getAsJsonArray())
                join(room, e.getAsJsonObject().get("userId").getAsString(), e.getAsJsonObject().get("userName").getAsString());
            call.data(room);
        });
        server.route("POST", "/rtc/v1/member/focus", call -> {
            call.user();
            JsonObject room = room(call);
            String userId = call.param("userId");
            room.addProperty("speakerUserId", userId == null || userId.isEmpty() ? null : member(room, userId).get("userId").getAsString());
            call.data(room);
        });
        server.route("POST", "/rtc/v1/member/camera", call -> {
            call.user();
            JsonObject room = room(call);
            member(room, call.param("userId")).addProperty("openCamera", Boolean.parseBoolean(call.param("openCamera")));
            call.data(room);
        });
        server.route("POST", "/rtc/v1/member/silent/set", call -> {
            call.user();
            JsonObject room = room(call);
            member(room, call.param("userId")).addProperty("silent", Boolean.parseBoolean(call.param("isSilent")));
            call.data(room);
        });
        server.route("POST", "/rtc/v1/member/remove", call -> {
            call.user();
            JsonObject room = room(call);
            room.getAsJsonArray("participantsList").remove(member(room, call.param("userId")));
            if (room.get("speakerUserId").isJsonPrimitive() && room.get("speakerUserId").getAsString().equals(call.param("userId")))
                room.add("speakerUserId", null);
            call.data(room);
        });
        server.route("POST", "/rtc/v1/end", call -> {
            JsonObject me = call.user();
            JsonObject room = room(call);
            if (!room.get("ownerId").equals(me.get("userId"))) {
                call.fail(403, "Only the room's owner ends it");
                return;
            }
            call.server.list("rooms").remove(room);
            call.data(null);
        });
    }

    /** Adds the user to the room with the next channel uid, unless already in it. */
    private static void join(JsonObject room, String userId, String userName) {
        for (JsonElement e : room.getAsJsonArray("participantsList"))
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId))
                return;
        int uid = room.get("nextUid").getAsInt();
        room.addProperty("nextUid", uid + 1);
        JsonObject member = new JsonObject();
        member.addProperty("userId", userId);
        member.addProperty("userName", userName);
        member.addProperty("uid", uid);
        member.addProperty("silent", false);
        room.getAsJsonArray("participantsList").add(member);
    }

    /** The room of the call's roomId; answers "no such room" when it is gone. */
    private static JsonObject room(Call call) throws Exception {
        JsonObject room = call.server.find("rooms", "roomId", call.param("roomId"));
        if (room == null)
            throw new Call.Reply(200, failure(404, "No such room"));
        return room;
    }

    private static JsonObject member(JsonObject room, String userId) {
        for (JsonElement e : room.getAsJsonArray("participantsList"))
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId))
                return e.getAsJsonObject();
        throw new Call.Reply(200, failure(404, "No such member in the room"));
    }

    private static JsonObject failure(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }
}
