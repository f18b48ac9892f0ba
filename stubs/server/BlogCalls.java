// Part of the stand-in for the organisation's servers (see StandInServer): the blog service of the
// blog address: labels, the not-read counts, the post lists (followed accounts, favourites, all,
// a group's, by ids, an account's, a project's), writing a post, a post and its comments. Posts are
// data.json "blogPosts" (favouredBy: the users who keep it), comments "blogComments", who follows
// whom "blogFollows", labels "blogLabels"; a post is seen by the users of its writer's enterprise.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static server.ContactCalls.str;

final class BlogCalls {
    static void register(StandInServer server) {
        server.route("GET", "/blog/v1/label/list", call -> {
            call.user();
            List<JsonObject> labels = new ArrayList<>();
            for (JsonElement e : call.server.list("blogLabels"))
                labels.add(e.getAsJsonObject());
            labels.sort((a, b) -> Integer.compare(a.get("orderNo").getAsInt(), b.get("orderNo").getAsInt()));
            call.data(labels);
        });
        server.route("GET", "/blog/v1/blog/notread/count", call -> {
            JsonObject me = call.user();
            String myId = str(me, "userId");
            int comments = 0;
            for (JsonElement e : call.server.list("blogComments")) {
                JsonObject post = call.server.find("blogPosts", "blogId", str(e.getAsJsonObject(), "blogId"));
                if (post != null && str(post, "accountId").equals(myId) && !str(e.getAsJsonObject(), "accountId").equals(myId))
                    comments++;
            }
            int mentions = 0;
            for (JsonElement e : call.server.list("blogPosts"))
                if (!str(e.getAsJsonObject(), "accountId").equals(myId) && str(e.getAsJsonObject(), "content").contains("@" + str(me, "name")))
                    mentions++;
            JsonObject counts = new JsonObject();
            counts.addProperty("commentMe", comments);
            counts.addProperty("mentionMe", mentions);
            call.data(counts);
        });

        server.route("GET", "/blog/v1/blog/list/attention", call -> list(call, (me, post) ->
                str(post, "accountId").equals(str(me, "userId")) || follows(call.server, str(me, "userId"), str(post, "accountId"))));
        server.route("GET", "/blog/v1/blog/list/favor", call -> list(call, (me, post) ->
                post.has("favouredBy") && post.getAsJsonArray("favouredBy").contains(me.get("userId"))));
        server.route("GET", "/blog/v1/blog/list/all", call -> list(call, (me, post) -> true));
        server.route("GET", "/blog/v1/blog/list/group", call -> {
            JsonObject group = call.server.find("groups", "groupId", call.param("groupId"));
            if (group == null || ContactGroupCalls.role(group, str(call.user(), "userId")) < 0) {
                call.fail(403, "You are not in this group");
                return;
            }
            list(call, (me, post) -> str(post, "groupId").equals(call.param("groupId")));
        });
        server.route("GET", "/blog/v1/blog/list/detail", call -> {
            List<String> ids = Arrays.asList(String.valueOf(call.param("blogIds")).split(","));
            list(call, (me, post) -> ids.contains(str(post, "blogId")));
        });
        server.route("GET", "/blog/v1/blog/list/profile", call -> list(call, (me, post) ->
                str(post, "accountId").equals(call.param("accountId"))
                        && (call.param("accountType") == null || str(post, "accountType").equals(call.param("accountType")))));
        server.route("GET", "/blog/v1/blog/list/project", call -> list(call, (me, post) ->
                str(post, "projectId").equals(call.param("projectId"))));

        server.route("POST", "/blog/v1/info/user", call -> {
            JsonObject me = call.user();
            JsonObject body = call.json().getAsJsonObject();
            boolean noResources = !body.has("resources") || !body.get("resources").isJsonArray() || body.getAsJsonArray("resources").size() == 0;
            if (str(body, "content").trim().isEmpty() && noResources) {
                call.fail(400, "The post is empty");
                return;
            }
            JsonObject post = new JsonObject();
            post.addProperty("blogId", "b-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            post.add("accountId", me.get("userId"));
            post.addProperty("accountType", 0);
            post.addProperty("content", str(body, "content"));
            post.add("resources", noResources ? new JsonArray() : body.get("resources"));
            for (String field : Arrays.asList("labelIds", "topic", "sourceName", "sourceId", "sourceLink", "sourceModule"))
                if (body.has(field))
                    post.add(field, body.get(field));
            post.addProperty("createdTime", System.currentTimeMillis());
            post.add("favouredBy", new JsonArray());
            call.server.list("blogPosts").add(post);
            call.data(view(call.server, post, me));
        });
        server.route("GET", "/blog/v2/info/detail", call -> {
            JsonObject me = call.user();
            JsonObject post = call.server.find("blogPosts", "blogId", call.param("blogId"));
            if (post == null || !visible(call.server, post, me)) {
                call.fail(404, "The post does not exist");
                return;
            }
            call.data(view(call.server, post, me));
        });
        server.route("GET", "/blog/v2/info/{blogId}/comments", call -> {
            JsonObject me = call.user();
            JsonObject post = call.server.find("blogPosts", "blogId", call.var("blogId"));
            if (post == null || !visible(call.server, post, me)) {
                call.fail(404, "The post does not exist");
                return;
            }
            int limit = call.param("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(call.param("limit"));
            JsonArray r = new JsonArray();
            for (JsonElement e : call.server.list("blogComments")) {
                JsonObject comment = e.getAsJsonObject();
                if (r.size() < limit && str(comment, "blogId").equals(call.var("blogId"))) {
                    JsonObject c = comment.deepCopy();
                    c.addProperty("accountName", writer(call.server, comment));
                    r.add(c);
                }
            }
            call.data(r);
        });
    }

    private interface Filter {
        boolean test(JsonObject me, JsonObject post) throws IOException;
    }

    /** The posts the user sees that pass the filter, newest first, at most "limit". */
    private static void list(Call call, Filter filter) throws IOException {
        JsonObject me = call.user();
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : call.server.list("blogPosts")) {
            JsonObject post = e.getAsJsonObject();
            if (visible(call.server, post, me) && filter.test(me, post))
                posts.add(post);
        }
        posts.sort((a, b) -> Long.compare(b.get("createdTime").getAsLong(), a.get("createdTime").getAsLong()));
        int limit = call.param("limit") == null ? posts.size() : Integer.parseInt(call.param("limit"));
        JsonArray r = new JsonArray();
        for (int i = 0; i < posts.size() && i < limit; i++)
            r.add(view(call.server, posts.get(i), me));
        call.data(r);
    }

    /** A post as the blog rows read it: its writer's name, the time (ms), comment count and whether I keep it. */
    private static JsonObject view(StandInServer server, JsonObject post, JsonObject me) {
        JsonObject v = post.deepCopy();
        v.remove("favouredBy");
        v.addProperty("accountName", writer(server, post));
        v.add("resourceList", post.get("resources"));
        v.remove("resources");
        v.addProperty("actionParams", "");
        int comments = 0;
        for (JsonElement e : server.list("blogComments"))
            if (str(e.getAsJsonObject(), "blogId").equals(str(post, "blogId")))
                comments++;
        v.addProperty("commentCount", comments);
        v.addProperty("isFavor", post.has("favouredBy") && post.getAsJsonArray("favouredBy").contains(me.get("userId")));
        return v;
    }

    /** The name of the user (accountType 0) or service account who wrote it. */
    private static String writer(StandInServer server, JsonObject item) {
        JsonObject user = server.user(str(item, "accountId"));
        JsonObject account = user != null ? user : server.find("accounts", "accountId", str(item, "accountId"));
        return str(account, "name");
    }

    /** Posts are seen within the writer's enterprise. */
    private static boolean visible(StandInServer server, JsonObject post, JsonObject me) {
        JsonObject user = server.user(str(post, "accountId"));
        JsonObject writer = user != null ? user : server.find("accounts", "accountId", str(post, "accountId"));
        return writer != null && str(writer, "eCode").equals(str(me, "eCode"));
    }

    private static boolean follows(StandInServer server, String userId, String accountId) {
        for (JsonElement e : server.list("blogFollows"))
            if (str(e.getAsJsonObject(), "userId").equals(userId) && str(e.getAsJsonObject(), "accountId").equals(accountId))
                return true;
        return false;
    }
}
