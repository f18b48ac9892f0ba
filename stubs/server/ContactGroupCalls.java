// Part of the stand-in for the organisation's servers (see StandInServer): the groups of the contact
// service (UAM and UAM API addresses): a group, its members with their roles, join passwords and
// joining by one, applications to join (data.json "groupApplies"), creating, changing, quitting and
// dismissing a group, its managers, owner and notice setting. A group is a row of data.json
// "groups"; its "members" are {userId, role: 0 member or 1 administrator}, the owner is "ownerId".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static server.ContactCalls.odata;
import static server.ContactCalls.str;

final class ContactGroupCalls {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer server) {
        server.route("GET", "/uam/v1/groups/{groupId}", call -> {
            String me = str(call.user(), "userId");
            JsonObject group = call.server.find("groups", "groupId", call.var("groupId"));
            if (group == null) {
                call.refuse("The group does not exist");
                return;
            }
            call.ok(view(group, me));
        });
        server.route("GET", "/uam/v1/groups/{groupId}/users", ContactGroupCalls::members);
        server.route("GET", "/uamapi/v1/groups/joincode/{joinCode}", call -> {
            String me = str(call.user(), "userId");
            JsonObject group = call.server.find("groups", "joinCode", call.var("joinCode"));
            if (group == null) {
                call.fail(404, "No group has this join password");
                return;
            }
            call.data(view(group, me));
        });
        server.route("POST", "/uamapi/v1/groups/joincode", call -> {
            String me = str(call.user(), "userId");
            JsonObject group = call.server.find("groups", "groupId", call.param("groupId"));
            if (group == null || role(group, me) < 1) {
                call.fail(403, "Only the group's owner or an administrator sets its join password");
                return;
            }
            if (str(group, "joinCode").isEmpty() || "true".equals(call.param("isOverride"))) {
                String code;
                do {
                    code = String.format("%06d", RANDOM.nextInt(1000000));
                } while (call.server.find("groups", "joinCode", code) != null);
                group.addProperty("joinCode", code);
            }
            JsonObject r = new JsonObject();
            r.add("groupId", group.get("groupId"));
            r.add("joinCode", group.get("joinCode"));
            call.data(r);
        });
        server.route("POST", "/uamapi/v2/groups/{groupId}/apply", call -> {
            String me = str(call.user(), "userId");
            JsonObject group = call.server.find("groups", "groupId", call.var("groupId"));
            if (group == null) {
                call.fail(404, "The group does not exist");
                return;
            }
            if (role(group, me) >= 0) {
                call.fail(400, "You are in this group already");
                return;
            }
            JsonObject apply = new JsonObject();
            apply.addProperty("groupId", call.var("groupId"));
            apply.addProperty("userId", me);
            apply.addProperty("content", str(call.json().getAsJsonObject(), "content"));
            apply.addProperty("createdTime", System.currentTimeMillis());
            call.server.list("groupApplies").add(apply);
            call.data(true);
        });
        server.route("POST", "/uam/v1/groups", ContactGroupCalls::create);
        server.route("POST", "/uam/v1/groups/{groupId}", ContactGroupCalls::update);
        server.route("PUT", "/uam/odata/updateGroup", ContactGroupCalls::updateMembers);
        server.route("POST", "/uam/odata/setGroupNotify", call -> {
            String me = str(call.user(), "userId");
            JsonObject body = call.json().getAsJsonObject();
            JsonObject member = member(call.server.find("groups", "groupId", str(body, "groupId")), me);
            if (member == null) {
                odata(call, "setGroupNotify", Call.refusal("You are not in this group"));
                return;
            }
            member.addProperty("notifySetting", str(body, "notifySetting"));
            odata(call, "setGroupNotify", Call.result(null));
        });
        server.route("DELETE", "/uam/odata/deleteGroup", call -> {
            String me = str(call.user(), "userId");
            JsonObject group = call.server.find("groups", "groupId", call.param("groupId"));
            if (group == null || role(group, me) != 2)
                throw new Call.Reply(403, Call.error("access_denied", "Only the group's owner dismisses it"));
            call.server.list("groups").remove(group);
            odata(call, "deleteGroup", Call.result(null));
        });
        server.route("POST", "/uam/odata/resetGroupAdmin", call -> {
            String me = str(call.user(), "userId");
            JsonObject body = call.json().getAsJsonObject();
            JsonObject group = call.server.find("groups", "groupId", str(body, "groupId"));
            if (group == null || role(group, me) != 2) {
                odata(call, "resetGroupAdmin", Call.refusal("Only the group's owner sets its administrators"));
                return;
            }
            List<String> admins = Arrays.asList(str(body, "userIds").split(","));
            for (JsonElement m : group.getAsJsonArray("members"))
                m.getAsJsonObject().addProperty("role", admins.contains(str(m.getAsJsonObject(), "userId")) ? 1 : 0);
            odata(call, "resetGroupAdmin", Call.result(null));
        });
        server.route("POST", "/uam/odata/transferGroupOwner", call -> {
            String me = str(call.user(), "userId");
            JsonObject body = call.json().getAsJsonObject();
            JsonObject group = call.server.find("groups", "groupId", str(body, "groupId"));
            if (group == null || role(group, me) != 2) {
                odata(call, "transferGroupOwner", Call.refusal("Only the group's owner hands it over"));
                return;
            }
            JsonObject next = member(group, str(body, "newOwnerId"));
            if (next == null) {
                odata(call, "transferGroupOwner", Call.refusal("The new owner is not in this group"));
                return;
            }
            group.addProperty("ownerId", str(body, "newOwnerId"));
            next.addProperty("role", 0);
            odata(call, "transferGroupOwner", Call.result(null));
        });
    }

    /** The members, the caller first, then the owner, administrators and the others, by the q in name; paged. */
    private static void members(Call call) throws IOException {
        JsonObject me = call.user();
        JsonObject group = call.server.find("groups", "groupId", call.var("groupId"));
        if (group == null) {
            call.refuse("The group does not exist");
            return;
        }
        if (role(group, str(me, "userId")) < 0 && !group.get("isPublic").getAsBoolean()) {
            call.refuse("You are not in this group");
            return;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : group.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject user = call.server.user(str(m, "userId"));
            if (user == null || !ContactCalls.matches(user, call.param("q")))
                continue;
            JsonObject org = call.server.find("departments", "orgId", str(user, "orgId"));
            JsonObject row = new JsonObject();
            row.add("groupId", group.get("groupId"));
            row.add("userId", user.get("userId"));
            row.add("name", user.get("name"));
            row.addProperty("nickName", str(m, "nickName"));
            row.addProperty("memberRole", role(group, str(m, "userId")));
            // 1: in the group (0 would be an invitation not yet accepted).
            row.addProperty("status", 1);
            row.addProperty("enable", true);
            row.addProperty("comment", org == null ? "" : str(org, "name"));
            rows.add(row);
        }
        String myId = str(me, "userId");
        rows.sort((a, b) -> str(a, "userId").equals(myId) ? -1 : str(b, "userId").equals(myId) ? 1
                : Integer.compare(b.get("memberRole").getAsInt(), a.get("memberRole").getAsInt()));
        int size = call.param("rows") == null ? rows.size() : Integer.parseInt(call.param("rows"));
        int from = call.param("page") == null ? 0 : (Integer.parseInt(call.param("page")) - 1) * size;
        JsonArray r = new JsonArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++)
            r.add(rows.get(i));
        call.ok(r);
    }

    /** A new group of the caller (its owner) and the listed users; the body's other keys are its fields. */
    private static void create(Call call) throws IOException {
        JsonObject me = call.user();
        JsonObject body = call.json().getAsJsonObject();
        JsonObject group = new JsonObject();
        group.addProperty("groupId", "g-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        group.addProperty("ownerId", str(me, "userId"));
        group.addProperty("type", 1);
        group.addProperty("isPublic", true);
        group.addProperty("joinMode", 0);
        group.addProperty("isAllowMemInvite", true);
        group.addProperty("joinCode", "");
        group.add("eCode", me.get("eCode"));
        group.addProperty("maxMemberCount", 500);
        group.addProperty("notes", "");
        JsonArray members = new JsonArray();
        group.add("members", members);
        addMember(members, str(me, "userId"));
        for (JsonElement id : body.getAsJsonArray("users"))
            if (call.server.user(id.getAsString()) != null)
                addMember(members, id.getAsString());
        for (String field : Arrays.asList("name", "notes", "type", "isPublic", "joinMode"))
            if (body.has(field))
                set(group, field, body.get(field).getAsString());
        if (str(group, "name").isEmpty()) {
            // Unnamed: the first members' names.
            List<String> names = new ArrayList<>();
            for (int i = 0; i < members.size() && i < 3; i++)
                names.add(str(call.server.user(str(members.get(i).getAsJsonObject(), "userId")), "name"));
            group.addProperty("name", String.join(", ", names));
        }
        call.server.list("groups").add(group);
        call.ok(view(group, str(me, "userId")));
    }

    /** Changes the group's fields (owner and administrators) and adds or removes members. */
    private static void update(Call call) throws IOException {
        String me = str(call.user(), "userId");
        JsonObject group = call.server.find("groups", "groupId", call.var("groupId"));
        if (group == null) {
            call.refuse("The group does not exist");
            return;
        }
        JsonObject body = call.json().getAsJsonObject();
        int role = role(group, me);
        List<String> adds = ids(body.get("addUsers"));
        List<String> removes = ids(body.get("removeUsers"));
        String refusal = check(call.server, group, me, adds, removes, null);
        if (refusal != null) {
            call.refuse(refusal);
            return;
        }
        if (role >= 1)
            for (String field : Arrays.asList("name", "notes", "relatedAccountId", "isPublic", "joinMode", "isAllowMemInvite"))
                if (body.has(field) && !body.get(field).isJsonNull())
                    set(group, field, body.get(field).getAsString());
        change(group, adds, removes);
        call.ok(view(group, me));
    }

    /** odata/updateGroup: members added or removed ("add"/"del"), by a member, or oneself with the join password. */
    private static void updateMembers(Call call) throws IOException {
        String me = str(call.user(), "userId");
        JsonObject body = JsonParser.parseString(str(call.json().getAsJsonObject(), "group")).getAsJsonObject();
        JsonObject group = call.server.find("groups", "groupId", str(body.getAsJsonObject("group"), "groupId"));
        if (group == null) {
            odata(call, "updateGroup", Call.refusal("The group does not exist"));
            return;
        }
        List<String> adds = new ArrayList<>();
        List<String> removes = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            ("del".equals(str(u, "action")) ? removes : adds).add(str(u, "userId"));
        }
        String refusal = check(call.server, group, me, adds, removes, str(body, "joinCode"));
        if (refusal != null) {
            odata(call, "updateGroup", Call.refusal(refusal));
            return;
        }
        change(group, adds, removes);
        odata(call, "updateGroup", Call.result(view(group, me).toString()));
    }

    /**
     * Why the change may not be made, or null: members are added by a member (of a group that lets
     * members invite, else by a manager), or one adds oneself to a public group free to join
     * (joinMode 0) or with its join password; oneself may leave (not the owner), a manager removes others but not the owner.
     */
    private static String check(StandInServer server, JsonObject group, String me, List<String> adds, List<String> removes, String joinCode) {
        int role = role(group, me);
        for (String id : adds) {
            if (server.user(id) == null)
                return "No such user";
            boolean self = id.equals(me);
            boolean byCode = self && !str(group, "joinCode").isEmpty() && str(group, "joinCode").equals(joinCode);
            boolean open = self && group.get("isPublic").getAsBoolean() && (!group.has("joinMode") || group.get("joinMode").getAsInt() == 0)
                    && (joinCode == null || joinCode.isEmpty());
            boolean invite = role >= 1 || role == 0 && (!group.has("isAllowMemInvite") || group.get("isAllowMemInvite").getAsBoolean());
            if (!byCode && !open && !invite)
                return self && joinCode != null && !joinCode.isEmpty() ? "The join password is wrong" : "You may not add members to this group";
        }
        int count = group.getAsJsonArray("members").size();
        for (String id : adds)
            if (member(group, id) == null)
                count++;
        if (group.has("maxMemberCount") && count > group.get("maxMemberCount").getAsInt())
            return "The group is full";
        for (String id : removes) {
            if (id.equals(str(group, "ownerId")))
                return "The owner does not leave the group; hand it over first";
            if (!id.equals(me) && (role < 1 || role(group, id) >= role))
                return "You may not remove this member";
        }
        return null;
    }

    private static void change(JsonObject group, List<String> adds, List<String> removes) {
        JsonArray members = group.getAsJsonArray("members");
        for (String id : adds)
            addMember(members, id);
        for (int i = members.size() - 1; i >= 0; i--)
            if (removes.contains(str(members.get(i).getAsJsonObject(), "userId")))
                members.remove(i);
    }

    private static void addMember(JsonArray members, String userId) {
        for (JsonElement m : members)
            if (str(m.getAsJsonObject(), "userId").equals(userId))
                return;
        JsonObject m = new JsonObject();
        m.addProperty("userId", userId);
        m.addProperty("role", 0);
        members.add(m);
    }

    /** The member's role: 2 owner, 1 administrator, 0 member; -1 when not in the group. */
    static int role(JsonObject group, String userId) {
        JsonObject m = member(group, userId);
        if (m == null)
            return -1;
        return userId.equals(str(group, "ownerId")) ? 2 : m.get("role").getAsInt() == 1 ? 1 : 0;
    }

    static JsonObject member(JsonObject group, String userId) {
        if (group == null)
            return null;
        for (JsonElement m : group.getAsJsonArray("members"))
            if (str(m.getAsJsonObject(), "userId").equals(userId))
                return m.getAsJsonObject();
        return null;
    }

    /** The group as the contact service serves it: with its member count, the join password only to members. */
    static JsonObject view(JsonObject group, String userId) {
        JsonObject g = group.deepCopy();
        g.remove("members");
        g.addProperty("memberCount", group.getAsJsonArray("members").size());
        if (role(group, userId) < 0)
            g.remove("joinCode");
        return g;
    }

    private static List<String> ids(JsonElement array) {
        List<String> ids = new ArrayList<>();
        if (array != null && array.isJsonArray())
            for (JsonElement e : array.getAsJsonArray())
                ids.add(e.getAsString());
        return ids;
    }

    /** Sets a field from its text, keeping the JSON type the groups use for it. */
    private static void set(JsonObject group, String field, String value) {
        switch (field) {
            case "type":
            case "joinMode":
                group.addProperty(field, Integer.parseInt(value));
                break;
            case "isPublic":
            case "isAllowMemInvite":
                group.addProperty(field, Boolean.parseBoolean(value));
                break;
            default:
                group.addProperty(field, value);
        }
    }
}
