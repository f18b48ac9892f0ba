// Part of the stand-in for the organisation's servers (see StandInServer): the contact service of the
// UAM address (organisations and their users, user search and counts, the enterprise's user count,
// users by id), friends and friend requests (data.json "friends", "friendRequests"; a request goes
// to the other user over the message link) and the password change. Groups are ContactGroupCalls,
// the blog BlogCalls; both are registered from here.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

final class ContactCalls {
    static void register(StandInServer server) {
        ContactGroupCalls.register(server);
        BlogCalls.register(server);

        server.route("GET", "/uam/v1/organizations/users", call -> {
            JsonObject me = call.user();
            String eCode = call.param("eCode") == null || call.param("eCode").isEmpty() ? str(me, "eCode") : call.param("eCode");
            String orgId = call.param("orgId"), q = call.param("q");
            // Without a department (at the root) a search spans the enterprise.
            boolean wholeEnterprise = (orgId == null || orgId.isEmpty()) && q != null && !q.trim().isEmpty();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : call.server.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (eCode.equals(str(u, "eCode")) && (wholeEnterprise || str(u, "orgId").equals(orgId)) && matches(u, q))
                    found.add(u);
            }
            call.ok(page(call, found, me));
        });
        server.route("GET", "/uam/v1/manage/organizations/users", call -> {
            JsonObject me = call.user();
            if (!me.get("isAdmin").getAsBoolean())
                throw new Call.Reply(403, Call.error("access_denied", "Only an administrator manages the organisation"));
            boolean subOrgs = "true".equals(call.param("withSubOrgs"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : call.server.list("users")) {
                JsonObject u = e.getAsJsonObject();
                boolean inOrg = subOrgs ? under(call.server, str(u, "orgId"), call.param("orgId")) : str(u, "orgId").equals(call.param("orgId"));
                if (str(me, "eCode").equals(str(u, "eCode")) && inOrg && matches(u, call.param("q")))
                    found.add(u);
            }
            call.ok(page(call, found, me));
        });
        server.route("GET", "/uam/v1/organizations/{orgId}", call -> {
            JsonObject me = call.user();
            JsonObject org = call.server.find("departments", "orgId", call.var("orgId"));
            if (org == null || !str(me, "eCode").equals(str(org, "eCode"))) {
                call.refuse("No organisation " + call.var("orgId"));
                return;
            }
            JsonObject r = org.deepCopy();
            if ("true".equals(call.param("withCount"))) {
                int count = 0;
                for (JsonElement u : call.server.list("users"))
                    if (under(call.server, str(u.getAsJsonObject(), "orgId"), call.var("orgId")))
                        count++;
                r.addProperty("userCount", count);
            }
            call.ok(r);
        });
        server.route("GET", "/uam/v1/enterprises/info", call -> {
            JsonObject me = call.user();
            String eCode = call.param("eCode") == null ? str(me, "eCode") : call.param("eCode");
            JsonObject e = SignInCalls.enterprise(call.server, eCode);
            if (e == null) {
                call.refuse("No enterprise " + eCode);
                return;
            }
            JsonArray r = new JsonArray();
            r.add(e);
            call.ok(r);
        });
        server.route("GET", "/uam/v1/users/search", call -> {
            JsonObject me = call.user();
            String nodeId = call.param("nodeId");
            int scope = call.param("scope") == null ? 0 : Integer.parseInt(call.param("scope"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : call.server.list("users")) {
                JsonObject u = e.getAsJsonObject();
                boolean sameCompany = str(me, "eCode").equals(str(u, "eCode"));
                boolean inScope = scope == 1 || sameCompany || scope == 0 && isFriend(call.server, str(me, "userId"), str(u, "userId"));
                if (inScope && (nodeId == null || under(call.server, str(u, "orgId"), nodeId)) && matches(u, call.param("q")))
                    found.add(u);
            }
            // The same call answers two envelopes: with a nodeId DataResult2, without it DataResult
            // for some callers and DataResult2 for others; the answer carries both.
            JsonArray r = page(call, found, me);
            JsonObject answer = new JsonObject();
            answer.addProperty("s", true);
            answer.addProperty("m", "");
            answer.add("r", r);
            answer.addProperty("code", 200);
            answer.addProperty("success", true);
            answer.addProperty("message", "");
            answer.add("data", r);
            call.json(answer);
        });
        server.route("POST", "/uam/v1/users/byids", call -> {
            JsonObject me = call.user();
            JsonArray r = new JsonArray();
            for (String id : call.param("ids").split(",")) {
                JsonObject u = call.server.user(id.trim());
                if (u != null)
                    r.add(user(call.server, u, me));
            }
            call.ok(r);
        });

        server.route("POST", "/uam/v1/friends/apply", call -> {
            String me = str(call.user(), "userId");
            String to = call.param("userId");
            if (call.server.user(to) == null || to.equals(me)) {
                call.refuse("No such user");
                return;
            }
            if (isFriend(call.server, me, to)) {
                call.refuse("You are friends already");
                return;
            }
            JsonArray requests = call.server.list("friendRequests");
            for (int i = requests.size() - 1; i >= 0; i--) {
                JsonObject r = requests.get(i).getAsJsonObject();
                if (str(r, "fromUserId").equals(me) && str(r, "toUserId").equals(to))
                    requests.remove(i);
            }
            JsonObject request = new JsonObject();
            request.addProperty("fromUserId", me);
            request.addProperty("toUserId", to);
            request.addProperty("content", call.param("content"));
            request.addProperty("createdTime", System.currentTimeMillis());
            requests.add(request);
            // The other user's app learns of it from an account message with command 15 (friend apply).
            JsonObject params = new JsonObject();
            params.addProperty("applicantId", me);
            params.add("applicantName", call.user().get("name"));
            params.addProperty("content", call.param("content"));
            JsonObject notice = new JsonObject();
            notice.addProperty("cmd", 15);
            notice.add("params", params);
            JsonObject msg = new JsonObject();
            msg.addProperty("msgId", UUID.randomUUID().toString().replace("-", ""));
            msg.addProperty("fromId", "a-friends");
            msg.addProperty("fromName", "New friends");
            msg.addProperty("fromType", 5);
            msg.addProperty("toId", to);
            msg.add("toName", call.server.user(to).get("name"));
            msg.addProperty("toType", 1);
            msg.addProperty("msgType", 0);
            msg.addProperty("content", Base64.getEncoder().encodeToString(notice.toString().getBytes(StandardCharsets.UTF_8)));
            MessageLink.send(msg);
            call.ok(null);
        });
        server.route("POST", "/uam/v1/friends/approve", call -> {
            String me = str(call.user(), "userId");
            String from = call.param("userId");
            JsonArray requests = call.server.list("friendRequests");
            JsonObject request = null;
            for (int i = requests.size() - 1; i >= 0; i--) {
                JsonObject r = requests.get(i).getAsJsonObject();
                if (str(r, "fromUserId").equals(from) && str(r, "toUserId").equals(me)) {
                    request = r;
                    requests.remove(i);
                }
            }
            if (request == null) {
                call.refuse("No friend request from this user");
                return;
            }
            JsonObject friends = new JsonObject();
            friends.addProperty("userId", from);
            friends.addProperty("friendId", me);
            call.server.list("friends").add(friends);
            // Both users changed for each other: the next user sync carries isFriend.
            long now = System.currentTimeMillis();
            call.server.user(from).addProperty("updated", now);
            call.server.user(me).addProperty("updated", now);
            call.ok(null);
        });

        server.route("POST", "/uam/odata/resetpassword", call -> {
            JsonObject me = call.user();
            JsonObject body = call.json().getAsJsonObject();
            JsonObject result = new JsonObject();
            String stored = str(me, "password");
            if (!stored.equals(str(body, "oldPassword")) && !md5(stored).equals(str(body, "oldPassword"))) {
                result.addProperty("s", 0);
                result.addProperty("m", "The old password is wrong");
            } else if (str(body, "newPassword").isEmpty()) {
                result.addProperty("s", 0);
                result.addProperty("m", "The new password is empty");
            } else {
                // Only the new password's MD5 comes: that is what is kept, and what the sign-in checks.
                me.addProperty("password", str(body, "newPassword"));
                result.addProperty("s", 1);
                result.addProperty("r", "The password is changed");
            }
            odata(call, "resetpassword", result);
        });
    }

    /** The user as the contact service serves it to me: with isFriend. */
    static JsonObject user(StandInServer server, JsonObject user, JsonObject me) {
        JsonObject u = SignInCalls.publicUser(server, user);
        u.addProperty("isFriend", isFriend(server, str(me, "userId"), str(user, "userId")));
        return u;
    }

    static boolean isFriend(StandInServer server, String a, String b) {
        for (JsonElement e : server.list("friends")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "userId").equals(a) && str(f, "friendId").equals(b) || str(f, "userId").equals(b) && str(f, "friendId").equals(a))
                return true;
        }
        return false;
    }

    /** Whether the department is the given one or below it. */
    static boolean under(StandInServer server, String orgId, String ancestorId) {
        for (String id = orgId; id != null && !id.isEmpty(); ) {
            if (id.equals(ancestorId))
                return true;
            JsonObject org = server.find("departments", "orgId", id);
            id = org == null ? null : str(org, "parentId");
        }
        return false;
    }

    /** Whether the user's name, account, mobile or email holds the search (no search: all). */
    static boolean matches(JsonObject user, String q) {
        if (q == null || q.trim().isEmpty())
            return true;
        String s = q.trim().toLowerCase();
        for (String field : Arrays.asList("name", "loginId", "mobile", "email"))
            if (str(user, field).toLowerCase().contains(s))
                return true;
        return false;
    }

    /** The call's page (page from 1, rows) of the users, in their order, as served to me. */
    static JsonArray page(Call call, List<JsonObject> users, JsonObject me) throws IOException {
        users.sort((a, b) -> Integer.compare(a.get("orderNo").getAsInt(), b.get("orderNo").getAsInt()));
        int rows = call.param("rows") == null ? users.size() : Integer.parseInt(call.param("rows"));
        int from = call.param("page") == null ? 0 : (Integer.parseInt(call.param("page")) - 1) * rows;
        JsonArray r = new JsonArray();
        for (int i = Math.max(from, 0); i < users.size() && i < from + rows; i++)
            r.add(user(call.server, users.get(i), me));
        return r;
    }

    /** Answers an OData call as the app reads it: {"d":{"<op>":"<result as a JSON string>"}}. */
    static void odata(Call call, String op, JsonObject result) throws IOException {
        JsonObject d = new JsonObject();
        d.addProperty(op, result.toString());
        JsonObject answer = new JsonObject();
        answer.add("d", d);
        call.json(answer);
    }

    static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** MD5 as lower-case hex, as the app sends changed passwords. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
