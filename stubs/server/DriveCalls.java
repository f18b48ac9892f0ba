// Part of the stand-in for the organisation's servers (see StandInServer): the cloud drive under the
// disk address (openapi/...), as DiskSdkClient, PutFileImplV1/V2, DiskService and the drive screens
// call it. Each user has an own drive (its root is "root") and each team a space (its root is the
// team's id; the members are those of the team's group). Folders and files are the rows of
// data.json's "driveItems" (space = user or team id), shares are "driveShares", uploads under way
// "driveUploads"; a file's bytes are target/standin/drive/<id>, an upload's parts
// target/standin/drive/uploads/<upload id>/<part>. Also the multipart reading StoreCalls shares.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes each disk address to a handler that reads and edits, in place, the JSON rows the server
 * keeps, and throws the Call.Reply built by refused to answer with an error. Items are reached
 * through reach, folder or item, which check that the caller is a member of the item's space and,
 * unless trash is asked for, that neither the item nor a folder above it carries "deleted". Space
 * roots are built on each call by spaceRoot rather than stored. An upload is started, then its
 * parts are kept through block or through sign and then putPart, and commit joins them into a new
 * file.
 */
final class DriveCalls {
    private static final String P = "/disk/openapi/";
    /** Signs the part addresses handed out by this run. */
    private static final String SECRET = UUID.randomUUID().toString();
    private static final long DAY = 86400000L;

    static void register(StandInServer server) {
        server.route("GET", P + "file/list", DriveCalls::list);
        server.route("GET", P + "file/info", DriveCalls::info);
        server.route("POST", P + "file/mkdirs", DriveCalls::mkdirs);
        server.route("POST", P + "file/move", DriveCalls::move);
        server.route("POST", P + "file/copy", DriveCalls::copy);
        server.route("POST", P + "file/delete", DriveCalls::delete);
        server.route("GET", P + "file/download", DriveCalls::download);
        server.route("GET", P + "trash/list", DriveCalls::trashList);
        server.route("POST", P + "trash/restore", DriveCalls::restore);
        server.route("POST", P + "trash/delete", DriveCalls::trashDelete);
        server.route("POST", P + "trash/clear", DriveCalls::trashClear);
        server.route("POST", P + "share/create", c -> c.json(share(c, false).get(0)));
        server.route("POST", P + "share/send", c -> c.json(share(c, true)));
        server.route("GET", P + "share/tome", DriveCalls::sharedToMe);
        server.route("GET", P + "share/files", DriveCalls::shareFiles);
        server.route("GET", P + "team/list", DriveCalls::teams);
        server.route("GET", P + "class/list", c -> {
            c.user();
            c.json(config(c).get("classes"));
        });
        server.route("GET", P + "config/sortname", c -> {
            c.user();
            c.json(config(c).get("sortName"));
        });
        server.route("GET", P + "config/s3", c -> {
            c.user();
            c.json(config(c).get("s3"));
        });
        server.route("GET", P + "permissions/personal", c -> {
            c.user();
            JsonObject o = new JsonObject();
            o.add("personal", config(c).get("personal"));
            o.add("menuShare", config(c).get("menuShare"));
            c.json(o);
        });
        server.route("POST", P + "config/sameDiskConfig", c -> {
            c.user();
            boolean same = true;
            for (String eCode : c.param("eCodes").split(","))
                same &= config(c).getAsJsonArray("sameDiskConfig").contains(new JsonPrimitive(eCode.trim()));
            c.ok(same);
        });
        server.route("POST", P + "upload/start", DriveCalls::startUpload);
        server.route("POST", P + "s3/multipart/start", DriveCalls::startUpload);
        server.route("POST", P + "upload/block", DriveCalls::block);
        server.route("GET", P + "s3/multipart/sign", DriveCalls::sign);
        server.route("PUT", "/disk/s3/{uploadId}/{part}", DriveCalls::putPart);
        server.route("POST", P + "upload/commit", c -> commit(c, "blocks", "blockId"));
        server.route("POST", P + "s3/multipart/complete", c -> commit(c, "parts", "eTag"));
        StoreCalls.register(server);
    }

    // ---- listing

    static void list(Call c) throws IOException {
        JsonObject user = c.user();
        JsonObject dir = folder(c, user, c.param("id"));
        String filter = c.param("filter");
        List<JsonObject> found = new ArrayList<>();
        if (filter == null || filter.isEmpty())
            found.addAll(children(c, dir, false));
        else
            search(c, dir, filter.toLowerCase(Locale.ROOT), found);
        found.sort(order(c.param("orders")));
        c.json(page(c, user, found, false));
    }

    private static void search(Call c, JsonObject dir, String words, List<JsonObject> found) {
        for (JsonObject child : children(c, dir, false)) {
            if (str(child, "name").toLowerCase(Locale.ROOT).contains(words))
                found.add(child);
            if (isDir(child))
                search(c, child, words, found);
        }
    }

    static void info(Call c) throws IOException {
        JsonObject user = c.user();
        String options = c.param("options");
        c.json(row(c, user, reach(c, user, c.param("id")), false, options != null && options.contains("withChildren")));
    }

    /** Folders first, then by name; a chosen order ("orders": [{by, ascending}, ...]) comes before. */
    private static Comparator<JsonObject> order(String orders) {
        Comparator<JsonObject> plain = Comparator.comparing((JsonObject o) -> str(o, "type"))
                .thenComparing(o -> str(o, "name").toLowerCase(Locale.ROOT));
        if (orders == null || orders.isEmpty())
            return plain;
        Comparator<JsonObject> chosen = null;
        for (JsonElement e : JsonParser.parseString(orders).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String by = o.get("by").getAsString();
            Comparator<JsonObject> one;
            if ("size".equals(by))
                one = Comparator.comparingLong((JsonObject x) -> x.get("size").getAsLong());
            else if ("modifiedTime".equals(by))
                one = Comparator.comparingLong((JsonObject x) -> x.get("modifyTime").getAsLong());
            else if ("ext".equals(by))
                one = Comparator.comparing((JsonObject x) -> ext(str(x, "name")));
            else if ("type".equals(by))
                one = Comparator.comparing((JsonObject x) -> str(x, "type"));
            else
                one = Comparator.comparing((JsonObject x) -> str(x, "name").toLowerCase(Locale.ROOT));
            if (o.has("ascending") && !o.get("ascending").getAsBoolean())
                one = one.reversed();
            chosen = chosen == null ? one : chosen.thenComparing(one);
        }
        return chosen.thenComparing(plain);
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The rows offset..offset+limit of the items. */
    private static JsonArray page(Call c, JsonObject user, List<JsonObject> items, boolean readOnly) throws IOException {
        int offset = number(c.param("offset"), 0);
        int limit = number(c.param("limit"), Integer.MAX_VALUE);
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, offset); i < items.size() && rows.size() < limit; i++)
            rows.add(row(c, user, items.get(i), readOnly, false));
        return rows;
    }

    /** A folder or file as the app reads it, with what the caller may do with it. */
    private static JsonObject row(Call c, JsonObject user, JsonObject item, boolean readOnly, boolean withChildren) {
        JsonObject r = new JsonObject();
        boolean file = !isDir(item);
        for (String f : new String[]{"id", "name", "type", "size", "parentId", "createTime", "modifyTime"})
            r.add(f, item.get(f));
        r.addProperty("path", path(c, item));
        JsonObject creator = item.has("creator") ? c.server.user(str(item, "creator")) : null;
        r.addProperty("creator", creator == null ? "" : str(creator, "name"));
        boolean change = !readOnly && item.has("parentId") && canChange(c, user, item);
        r.addProperty("admin", !readOnly && isAdmin(c, user, str(item, "space")));
        r.addProperty("previewAble", file);
        r.addProperty("newPreviewAble", false);
        r.addProperty("downloadAble", true);
        r.addProperty("uploadAble", !file && !readOnly);
        r.addProperty("editable", change);
        r.addProperty("deleteAble", change);
        r.addProperty("copyAble", !readOnly);
        r.addProperty("moveable", change);
        r.addProperty("shareAble", !readOnly && item.has("parentId"));
        if (withChildren && !file) {
            JsonArray children = new JsonArray();
            for (JsonObject child : children(c, item, false))
                children.add(row(c, user, child, readOnly, true));
            r.add("children", children);
        }
        return r;
    }

    // ---- folders and files

    static void mkdirs(Call c) throws IOException {
        JsonObject user = c.user();
        String parentId = c.param("parentId");
        JsonObject parent = parentId != null ? folder(c, user, parentId) : folderByPath(c, user, parentPath(c.param("path")));
        String name = name(c.param("name"));
        JsonObject dir = add(c, user, parent, free(c, parent, name, c.param("ondup")), "D", 0, null);
        c.json(row(c, user, dir, false, false));
    }

    /** Renames ("to" = "../new name") or moves an item into a folder ("to" = typed folder id). */
    static void move(Call c) throws IOException {
        JsonObject user = c.user();
        JsonObject item = item(c, user, typedId(c.param("from")), false);
        if (!canChange(c, user, item))
            throw refused(403, "not allowed to change " + str(item, "name"));
        String to = c.param("to");
        if (to != null && to.startsWith("../")) {
            String name = name(to.substring(3));
            if (!name.equals(str(item, "name")))
                item.addProperty("name", free(c, parentOf(c, item), name, c.param("ondup")));
        } else {
            JsonObject target = outside(c, item, folder(c, user, typedId(to)));
            String name = free(c, target, str(item, "name"), c.param("ondup"));
            setSpace(c, item, str(target, "space"));
            item.addProperty("parentId", str(target, "id"));
            item.addProperty("name", name);
        }
        item.addProperty("modifyTime", System.currentTimeMillis());
        c.json(new JsonObject());
    }

    /** Copies an item ("from", typed) with all under it and their bytes into a folder ("to", typed). */
    static void copy(Call c) throws IOException {
        JsonObject user = c.user();
        JsonObject item = item(c, user, typedId(c.param("from")), false);
        JsonObject target = outside(c, item, folder(c, user, typedId(c.param("to"))));
        copyInto(c, user, item, target, free(c, target, str(item, "name"), c.param("ondup")));
        c.json(new JsonObject());
    }

    private static void copyInto(Call c, JsonObject user, JsonObject item, JsonObject dir, String name) throws IOException {
        JsonObject copy = add(c, user, dir, name, str(item, "type"), item.get("size").getAsLong(), item.has("hash") ? str(item, "hash") : null);
        if (isDir(item))
            for (JsonObject child : children(c, item, false))
                copyInto(c, user, child, copy, str(child, "name"));
        else
            Files.copy(c.server.storage("drive/" + str(item, "id")).toPath(), c.server.storage("drive/" + str(copy, "id")).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
    }

    /** The target folder, refused when it is the item itself or lies under it. */
    private static JsonObject outside(Call c, JsonObject item, JsonObject target) {
        for (JsonObject f = target; f.has("parentId"); f = parentOf(c, f))
            if (str(f, "id").equals(str(item, "id")))
                throw refused(409, "a folder can not go into itself");
        return target;
    }

    /** Puts the items into the trash. */
    static void delete(Call c) throws IOException {
        JsonObject user = c.user();
        for (String id : c.param("ids").split(",")) {
            JsonObject item = item(c, user, typedId(id), false);
            if (!canChange(c, user, item))
                throw refused(403, "not allowed to delete " + str(item, "name"));
            item.addProperty("deleted", System.currentTimeMillis());
            item.addProperty("deletedBy", str(user, "userId"));
        }
        c.json(new JsonObject());
    }

    static void download(Call c) throws IOException {
        JsonObject user = c.user();
        String shareId = c.param("shareId");
        JsonObject item = shareId == null ? reach(c, user, c.param("id")) : inShare(c, user, shareId, c.param("id"));
        if (isDir(item))
            throw refused(400, str(item, "name") + " is a folder");
        byte[] bytes = Files.readAllBytes(c.server.storage("drive/" + str(item, "id")).toPath());
        String range = c.header("Range");
        c.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = number(range.substring(6, range.length() - 1), 0);
            if (from >= bytes.length)
                throw refused(416, "range past the end");
            c.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            c.reply(206, "application/octet-stream", Arrays.copyOfRange(bytes, from, bytes.length));
        } else {
            c.reply(200, "application/octet-stream", bytes);
        }
    }

    // ---- trash

    static void trashList(Call c) throws IOException {
        JsonObject user = c.user();
        String space = str(folder(c, user, c.param("id")), "space");
        List<JsonObject> trashed = new ArrayList<>();
        for (JsonElement e : c.server.list("driveItems")) {
            JsonObject o = e.getAsJsonObject();
            if (space.equals(str(o, "space")) && o.has("deleted"))
                trashed.add(o);
        }
        trashed.sort(Comparator.comparingLong((JsonObject o) -> o.get("deleted").getAsLong()).reversed());
        c.json(page(c, user, trashed, false));
    }

    /** Takes items out of the trash, into their folder, or the space's root when that is gone. */
    static void restore(Call c) throws IOException {
        JsonObject user = c.user();
        for (String id : c.param("ids").split(",")) {
            JsonObject item = trashed(c, user, typedId(id));
            JsonObject parent = parentOf(c, item);
            if (parent == null || !alive(c, parent))
                parent = spaceRoot(c, str(item, "space"));
            item.addProperty("name", free(c, parent, str(item, "name"), "rename"));
            item.addProperty("parentId", str(parent, "id"));
            item.remove("deleted");
            item.remove("deletedBy");
        }
        c.json(new JsonObject());
    }

    static void trashDelete(Call c) throws IOException {
        JsonObject user = c.user();
        for (String id : c.param("ids").split(","))
            remove(c, trashed(c, user, typedId(id)));
        c.json(new JsonObject());
    }

    /** Empties the trash of the space of a folder (classId: "root", a team id or a folder id). */
    static void trashClear(Call c) throws IOException {
        JsonObject user = c.user();
        String space = str(folder(c, user, c.param("classId")), "space");
        if (!isAdmin(c, user, space))
            throw refused(403, "only the space's admin empties its trash");
        for (JsonElement e : new ArrayList<>(c.server.list("driveItems").asList())) {
            JsonObject o = e.getAsJsonObject();
            if (space.equals(str(o, "space")) && o.has("deleted"))
                remove(c, o);
        }
        c.json(new JsonObject());
    }

    private static JsonObject trashed(Call c, JsonObject user, String id) {
        JsonObject item = item(c, user, id, true);
        if (!item.has("deleted"))
            throw refused(404, str(item, "name") + " is not in the trash");
        if (!canChange(c, user, item))
            throw refused(403, "not allowed to change " + str(item, "name"));
        return item;
    }

    /** Drops an item for good, with all under it and their bytes. */
    private static void remove(Call c, JsonObject item) {
        if (isDir(item))
            for (JsonObject child : children(c, item, true))
                remove(c, child);
        c.server.list("driveItems").remove(item);
        c.server.storage("drive/" + str(item, "id")).delete();
    }

    // ---- shares

    /**
     * Shares the item "id" (typed): one share for all receivers ("shareTo", none for a link), or
     * with each receiver one share of its own. "expdate" is how long it lasts (ms; 0 or less:
     * for good).
     */
    private static List<JsonObject> share(Call c, boolean each) throws IOException {
        JsonObject user = c.user();
        JsonObject item = item(c, user, typedId(c.param("id")), false);
        List<String> to = new ArrayList<>();
        if (c.param("shareTo") != null && !c.param("shareTo").isEmpty())
            to.addAll(Arrays.asList(c.param("shareTo").split(",")));
        long expdate = c.param("expdate") == null ? 0 : Long.parseLong(c.param("expdate"));
        List<JsonObject> shares = new ArrayList<>();
        for (int i = 0; i < (each ? Math.max(1, to.size()) : 1); i++) {
            JsonObject s = new JsonObject();
            s.addProperty("shareId", "s" + nextId(c, "driveShares", "shareId"));
            s.addProperty("itemId", str(item, "id"));
            s.addProperty("ownerId", str(user, "userId"));
            JsonArray receivers = new JsonArray();
            for (String r : each ? to.subList(i, Math.min(i + 1, to.size())) : to)
                receivers.add(r.trim());
            s.add("shareTo", receivers);
            if (c.param("password") != null)
                s.addProperty("password", c.param("password"));
            s.addProperty("classId", c.param("classId"));
            s.addProperty("expires", expdate > 0 ? System.currentTimeMillis() + expdate : 0);
            s.addProperty("createTime", System.currentTimeMillis());
            c.server.list("driveShares").add(s);
            shares.add(shareRow(c, s));
        }
        return shares;
    }

    private static JsonObject shareRow(Call c, JsonObject s) {
        JsonObject item = c.server.find("driveItems", "id", str(s, "itemId"));
        JsonObject r = new JsonObject();
        r.addProperty("id", str(item, "id"));
        r.addProperty("shareId", str(s, "shareId"));
        r.addProperty("shareName", str(item, "name"));
        r.addProperty("baseUrl", StandInServer.base() + "/disk");
        r.addProperty("shareHref", "share/" + str(s, "shareId"));
        r.addProperty("link", StandInServer.base() + "/disk/share/" + str(s, "shareId"));
        r.add("password", s.get("password"));
        r.addProperty("imgUrl", "");
        long expires = s.get("expires").getAsLong();
        long days = (expires - System.currentTimeMillis() + DAY - 1) / DAY;
        r.addProperty("remains", expires == 0 ? "permanent" : days + (days == 1 ? " day" : " days"));
        r.addProperty("numberOfFiles", files(c, item));
        return r;
    }

    private static int files(Call c, JsonObject item) {
        if (!isDir(item))
            return 1;
        int n = 0;
        for (JsonObject child : children(c, item, false))
            n += files(c, child);
        return n;
    }

    static void sharedToMe(Call c) throws IOException {
        JsonObject user = c.user();
        List<JsonObject> shares = new ArrayList<>();
        for (JsonElement e : c.server.list("driveShares")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject item = c.server.find("driveItems", "id", str(s, "itemId"));
            if (s.getAsJsonArray("shareTo").contains(user.get("userId")) && !expired(s) && item != null && alive(c, item))
                shares.add(s);
        }
        shares.sort(Comparator.comparingLong((JsonObject s) -> s.get("createTime").getAsLong()).reversed());
        int offset = number(c.param("offset"), 0);
        int limit = number(c.param("limit"), Integer.MAX_VALUE);
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, offset); i < shares.size() && rows.size() < limit; i++)
            rows.add(shareRow(c, shares.get(i)));
        c.json(rows);
    }

    /** The shared item ("id" absent), or the items of a folder inside the share. */
    static void shareFiles(Call c) throws IOException {
        JsonObject user = c.user();
        String id = c.param("id");
        JsonObject item = inShare(c, user, c.param("shareId"), id);
        List<JsonObject> items = new ArrayList<>();
        if (id == null || id.isEmpty())
            items.add(item);
        else if (isDir(item))
            items.addAll(children(c, item, false));
        items.sort(order(null));
        c.json(page(c, user, items, true));
    }

    /**
     * The item of the share the caller may see: the shared one when id is empty, or one under it.
     * The owner and the receivers may; a share to nobody is open to whoever has its password.
     */
    private static JsonObject inShare(Call c, JsonObject user, String shareId, String id) throws IOException {
        JsonObject s = shareId == null ? null : c.server.find("driveShares", "shareId", shareId);
        if (s == null || expired(s))
            throw refused(404, "no such share, or it has expired");
        String userId = str(user, "userId");
        JsonArray to = s.getAsJsonArray("shareTo");
        boolean allowed = userId.equals(str(s, "ownerId")) || to.contains(user.get("userId"))
                || to.size() == 0 && (!s.has("password") || str(s, "password").equals(c.param("password")));
        if (!allowed)
            throw refused(403, "wrong password, or not shared with you");
        JsonObject shared = c.server.find("driveItems", "id", str(s, "itemId"));
        if (shared == null || !alive(c, shared))
            throw refused(404, "the shared item is gone");
        if (id == null || id.isEmpty())
            return shared;
        JsonObject item = c.server.find("driveItems", "id", id);
        for (JsonObject f = item; f != null && f.has("parentId") && alive(c, f); f = parentOf(c, f))
            if (f == shared)
                return item;
        throw refused(404, "no such item in the share");
    }

    private static boolean expired(JsonObject s) {
        long expires = s.get("expires").getAsLong();
        return expires > 0 && expires < System.currentTimeMillis();
    }

    static void teams(Call c) throws IOException {
        JsonObject user = c.user();
        JsonArray rows = new JsonArray();
        for (JsonElement e : config(c).getAsJsonArray("teams")) {
            JsonObject team = e.getAsJsonObject();
            if (member(c, user, str(team, "id"))) {
                JsonObject r = new JsonObject();
                r.add("id", team.get("id"));
                r.add("name", team.get("name"));
                rows.add(r);
            }
        }
        c.json(rows);
    }

    // ---- uploads

    static void startUpload(Call c) throws IOException {
        JsonObject user = c.user();
        JsonObject u = new JsonObject();
        u.addProperty("uploadId", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("userId", str(user, "userId"));
        u.addProperty("createTime", System.currentTimeMillis());
        c.server.list("driveUploads").add(u);
        c.json(u.get("uploadId"));
    }

    /** A block posted through the disk service: kept as the upload's part, its MD5 the block id. */
    static void block(Call c) throws IOException {
        JsonObject user = c.user();
        Map<String, byte[]> form = form(c);
        String uploadId = text(form.get("uploadId"));
        upload(c, str(user, "userId"), uploadId);
        JsonObject r = new JsonObject();
        r.addProperty("blockId", keepPart(c, uploadId, number(text(form.get("partNumber")), 0), form.get("file")));
        c.json(r);
    }

    /** The signed address a part is put to; it holds for an hour. */
    static void sign(Call c) throws IOException {
        JsonObject user = c.user();
        String uploadId = c.param("uploadId");
        upload(c, str(user, "userId"), uploadId);
        int part = number(c.param("partNumber"), 0);
        if (part < 1)
            throw refused(400, "partNumber from 1");
        long expires = System.currentTimeMillis() + 3600_000L;
        JsonObject r = new JsonObject();
        r.addProperty("url", StandInServer.base() + "/disk/s3/" + uploadId + "/" + part + "?expires=" + expires
                + "&signature=" + signature(uploadId + "/" + part + "/" + expires));
        c.json(r);
    }

    /** A part put to its signed address (no token): kept, answered with its ETag. */
    static void putPart(Call c) throws IOException {
        String uploadId = c.var("uploadId");
        String expires = c.param("expires");
        if (expires == null || !signature(uploadId + "/" + c.var("part") + "/" + expires).equals(c.param("signature"))
                || Long.parseLong(expires) < System.currentTimeMillis())
            throw refused(403, "signature does not match or has expired");
        upload(c, null, uploadId);
        String eTag = keepPart(c, uploadId, number(c.var("part"), 0), c.body());
        c.exchange.getResponseHeaders().set("ETag", "\"" + eTag + "\"");
        c.reply(200, "application/octet-stream", new byte[0]);
    }

    /**
     * Joins the parts listed (listField: [{partNumber, idField}]) in order into the new file at
     * "path", after checking each part's id, the size and the MD5 ("hash") of the whole.
     */
    static void commit(Call c, String listField, String idField) throws IOException {
        JsonObject user = c.user();
        String uploadId = c.param("uploadId");
        JsonObject upload = upload(c, str(user, "userId"), uploadId);
        List<JsonObject> parts = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(c.param(listField)).getAsJsonArray())
            parts.add(e.getAsJsonObject());
        parts.sort(Comparator.comparingInt((JsonObject p) -> number(str(p, "partNumber"), 0)));
        String path = c.param("path");
        JsonObject dir = folderByPath(c, user, parentPath(path));
        String name = free(c, dir, name(path.substring(path.lastIndexOf('/') + 1)), c.param("ondup"));
        File joined = c.server.storage("drive/uploads/" + uploadId + "/joined");
        MessageDigest md5 = md5();
        long size = 0;
        try (OutputStream out = new FileOutputStream(joined)) {
            for (JsonObject p : parts) {
                File part = c.server.storage("drive/uploads/" + uploadId + "/" + str(p, "partNumber"));
                byte[] bytes = part.exists() ? Files.readAllBytes(part.toPath()) : null;
                if (bytes == null || !hex(md5().digest(bytes)).equals(str(p, idField)))
                    throw refused(400, "part " + str(p, "partNumber") + " is missing or differs");
                out.write(bytes);
                md5.update(bytes);
                size += bytes.length;
            }
        }
        String hash = c.param("hash");
        if (size != Long.parseLong(c.param("size")) || hash != null && !hex(md5.digest()).equalsIgnoreCase(hash))
            throw refused(400, "the parts do not make the file: size or hash differ");
        JsonObject file = add(c, user, dir, name, "F", size, hash);
        Files.move(joined.toPath(), c.server.storage("drive/" + str(file, "id")).toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (File f : joined.getParentFile().listFiles())
            f.delete();
        joined.getParentFile().delete();
        c.server.list("driveUploads").remove(upload);
        c.json(file.get("id"));
    }

    /** Keeps the bytes as a new file at path (a folder's path + "/" + name) of the user's drive, renamed when taken. */
    static JsonObject keep(Call c, JsonObject user, String path, byte[] bytes) throws IOException {
        String name = name(path == null ? null : path.substring(path.lastIndexOf('/') + 1));
        JsonObject dir = folderByPath(c, user, parentPath(path));
        JsonObject file = add(c, user, dir, free(c, dir, name, "rename"), "F", bytes.length, hex(md5().digest(bytes)));
        Files.write(c.server.storage("drive/" + str(file, "id")).toPath(), bytes);
        return file;
    }

    /** The upload of that id, of userId when given. */
    private static JsonObject upload(Call c, String userId, String uploadId) {
        JsonObject u = uploadId == null ? null : c.server.find("driveUploads", "uploadId", uploadId);
        if (u == null || userId != null && !userId.equals(str(u, "userId")))
            throw refused(404, "no such upload");
        return u;
    }

    private static String keepPart(Call c, String uploadId, int part, byte[] bytes) throws IOException {
        if (part < 1 || bytes == null)
            throw refused(400, "a part needs its number (from 1) and its bytes");
        Files.write(c.server.storage("drive/uploads/" + uploadId + "/" + part).toPath(), bytes);
        return hex(md5().digest(bytes));
    }

    private static String signature(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- spaces, folders and rights

    private static JsonObject config(Call c) {
        return c.server.data().getAsJsonObject("drive");
    }

    private static JsonObject team(Call c, String id) {
        for (JsonElement e : config(c).getAsJsonArray("teams"))
            if (str(e.getAsJsonObject(), "id").equals(id))
                return e.getAsJsonObject();
        return null;
    }

    /** Whether the user works in the space: it is the own one, or the user is in the team's group. */
    private static boolean member(Call c, JsonObject user, String space) {
        String userId = str(user, "userId");
        if (userId.equals(space))
            return true;
        JsonObject team = team(c, space);
        JsonObject group = team == null ? null : c.server.find("groups", "groupId", str(team, "groupId"));
        if (group != null)
            for (JsonElement m : group.getAsJsonArray("members"))
                if (userId.equals(str(m.getAsJsonObject(), "userId")))
                    return true;
        return false;
    }

    /** The own space's user, or the owner of the team's group. */
    private static boolean isAdmin(Call c, JsonObject user, String space) {
        JsonObject team = team(c, space);
        JsonObject group = team == null ? null : c.server.find("groups", "groupId", str(team, "groupId"));
        return str(user, "userId").equals(space) || group != null && str(user, "userId").equals(str(group, "ownerId"));
    }

    /** In a team space, only the item's creator and the admin change it. */
    private static boolean canChange(Call c, JsonObject user, JsonObject item) {
        return member(c, user, str(item, "space"))
                && (isAdmin(c, user, str(item, "space")) || str(user, "userId").equals(str(item, "creator")));
    }

    /** The root of a space: "root" for a user's own, the team's id for a team. */
    private static JsonObject spaceRoot(Call c, String space) {
        JsonObject team = team(c, space);
        JsonObject r = new JsonObject();
        r.addProperty("id", team == null ? "root" : space);
        r.addProperty("name", team == null ? "" : str(team, "name"));
        r.addProperty("type", "D");
        r.addProperty("size", 0);
        r.addProperty("space", space);
        r.addProperty("createTime", 0);
        r.addProperty("modifyTime", 0);
        return r;
    }

    /** An item (roots too) the caller may see, by id; empty and "root" are the own root. */
    private static JsonObject reach(Call c, JsonObject user, String id) {
        if (id == null || id.isEmpty() || "root".equals(id))
            return spaceRoot(c, str(user, "userId"));
        if (team(c, id) != null) {
            if (!member(c, user, id))
                throw refused(403, "not a member of the team");
            return spaceRoot(c, id);
        }
        return item(c, user, id, false);
    }

    /** A folder the caller may see. */
    private static JsonObject folder(Call c, JsonObject user, String id) {
        JsonObject dir = reach(c, user, id);
        if (!isDir(dir))
            throw refused(400, str(dir, "name") + " is not a folder");
        return dir;
    }

    /** A row (not a root) of a space of the caller: alive, or also in the trash when trashed is true. */
    private static JsonObject item(Call c, JsonObject user, String id, boolean trashed) {
        JsonObject item = id == null ? null : c.server.find("driveItems", "id", id);
        if (item == null || !member(c, user, str(item, "space")) || !trashed && !alive(c, item))
            throw refused(404, "no such file or folder");
        return item;
    }

    /** The folder at a path: "/a/b" in the own drive, "/<team id>/a" in a team's space. */
    private static JsonObject folderByPath(Call c, JsonObject user, String path) {
        String[] names = path == null ? new String[0] : path.split("/");
        JsonObject dir = spaceRoot(c, str(user, "userId"));
        int i = 0;
        while (i < names.length && names[i].isEmpty())
            i++;
        if (i < names.length && team(c, names[i]) != null && member(c, user, names[i]))
            dir = spaceRoot(c, names[i++]);
        for (; i < names.length; i++) {
            if (names[i].isEmpty())
                continue;
            JsonObject next = null;
            for (JsonObject child : children(c, dir, false))
                if (isDir(child) && str(child, "name").equals(names[i]))
                    next = child;
            if (next == null)
                throw refused(404, "no folder " + path);
            dir = next;
        }
        return dir;
    }

    private static String parentPath(String path) {
        return path == null || path.lastIndexOf('/') < 0 ? "/" : path.substring(0, path.lastIndexOf('/'));
    }

    private static JsonObject parentOf(Call c, JsonObject item) {
        if (!item.has("parentId"))
            return null;
        String parentId = str(item, "parentId");
        if (parentId.equals("root") || team(c, parentId) != null)
            return spaceRoot(c, str(item, "space"));
        return c.server.find("driveItems", "id", parentId);
    }

    /** Neither the item nor a folder above it is in the trash. */
    private static boolean alive(Call c, JsonObject item) {
        for (JsonObject f = item; f != null; f = parentOf(c, f)) {
            if (f.has("deleted"))
                return false;
            if (!f.has("parentId"))
                return true;
        }
        return false;
    }

    private static String path(Call c, JsonObject item) {
        if (!item.has("parentId"))
            return team(c, str(item, "space")) == null ? "/" : "/" + str(item, "space");
        String parent = path(c, parentOf(c, item));
        return (parent.endsWith("/") ? parent : parent + "/") + str(item, "name");
    }

    /** The items right in the folder: the live ones, or all of them. */
    private static List<JsonObject> children(Call c, JsonObject dir, boolean all) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : c.server.list("driveItems")) {
            JsonObject o = e.getAsJsonObject();
            if (str(dir, "id").equals(str(o, "parentId")) && str(dir, "space").equals(str(o, "space")) && (all || !o.has("deleted")))
                list.add(o);
        }
        return list;
    }

    private static void setSpace(Call c, JsonObject item, String space) {
        if (isDir(item))
            for (JsonObject child : children(c, item, true))
                setSpace(c, child, space);
        item.addProperty("space", space);
    }

    /** The name, or with ondup "rename" a free one like "a(1).txt"; a taken name is refused. */
    private static String free(Call c, JsonObject dir, String name, String ondup) {
        List<String> taken = new ArrayList<>();
        for (JsonObject child : children(c, dir, false))
            taken.add(str(child, "name"));
        if (!taken.contains(name))
            return name;
        if (!"rename".equals(ondup))
            throw refused(409, name + " already exists");
        int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
        for (int n = 1; ; n++) {
            String next = name.substring(0, dot) + "(" + n + ")" + name.substring(dot);
            if (!taken.contains(next))
                return next;
        }
    }

    private static String name(String name) {
        if (name == null || name.trim().isEmpty() || name.contains("/"))
            throw refused(400, "a name is needed, without \"/\"");
        return name.trim();
    }

    /** Adds a folder or file to dir, which the user must be allowed to add to. */
    private static JsonObject add(Call c, JsonObject user, JsonObject dir, String name, String type, long size, String hash) {
        if (!member(c, user, str(dir, "space")))
            throw refused(403, "not allowed to add to " + str(dir, "name"));
        long now = System.currentTimeMillis();
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(nextId(c, "driveItems", "id")));
        item.addProperty("name", name);
        item.addProperty("type", type);
        item.addProperty("size", size);
        item.addProperty("parentId", str(dir, "id"));
        item.addProperty("space", str(dir, "space"));
        item.addProperty("creator", str(user, "userId"));
        item.addProperty("createTime", now);
        item.addProperty("modifyTime", now);
        if (hash != null)
            item.addProperty("hash", hash.toLowerCase(Locale.ROOT));
        c.server.list("driveItems").add(item);
        return item;
    }

    // ---- helpers

    private static boolean isDir(JsonObject item) {
        return "D".equals(str(item, "type"));
    }

    /** The id without the type letter it is sent with ("F42" is 42). */
    private static String typedId(String typed) {
        if (typed == null || typed.length() < 2)
            throw refused(400, "a typed id like F42 or Droot is needed");
        return typed.substring(1);
    }

    /** One more than the largest number in the field of the list's rows (digits only). */
    private static long nextId(Call c, String list, String field) {
        long max = 0;
        for (JsonElement e : c.server.list(list)) {
            String v = str(e.getAsJsonObject(), field).replaceAll("\\D", "");
            if (!v.isEmpty())
                max = Math.max(max, Long.parseLong(v));
        }
        return max + 1;
    }

    static String str(JsonObject o, String field) {
        return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
    }

    static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static Call.Reply refused(int status, String message) {
        JsonObject o = Call.error(status == 404 ? "not_found" : status == 403 ? "forbidden" : "invalid_request", message);
        o.addProperty("message", message);
        return new Call.Reply(status, o);
    }

    static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The fields of a multipart/form-data body by name (a file field's bytes as sent). */
    static Map<String, byte[]> form(Call c) throws IOException {
        String type = c.header("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!m.find())
            throw refused(400, "a multipart/form-data body is needed");
        byte[] body = c.body();
        byte[] dashes = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        Map<String, byte[]> fields = new LinkedHashMap<>();
        for (int at = indexOf(body, dashes, 0); at >= 0; ) {
            int head = at + dashes.length;
            int start = indexOf(body, blank, head);
            int next = start < 0 ? -1 : indexOf(body, dashes, start + 4);
            if (next < 0)
                break;
            Matcher n = name.matcher(new String(body, head, start - head, StandardCharsets.UTF_8));
            if (n.find())
                fields.put(n.group(1), Arrays.copyOfRange(body, start + 4, next - 2));
            at = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (data[i + j] != what[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
