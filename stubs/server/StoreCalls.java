// Part of the stand-in for the organisation's servers (see StandInServer): the file store under the
// store address, as BaseFileStorageClient and its uploader call it (chat files and images): a file
// posted whole (v2/upload), its bytes, an image fitted to a size when asked (v2/download), a copy
// saved into the caller's drive (v2/{fileId}/share/dropbox/async, store/shareToDropbox), and the
// address its preview is shown from (store/getPreviewUrl). Files are data.json's "storeFiles",
// their bytes target/standin/store/<id> (those of data.json's own files stubs/server/store/<id>).
// Registered by DriveCalls.
package server;

import com.google.gson.JsonObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class StoreCalls {

    static void register(StandInServer server) {
        server.route("POST", "/store/v2/upload", StoreCalls::upload);
        server.route("GET", "/store/v2/download", StoreCalls::download);
        server.route("GET", "/store/store/getPreviewUrl", StoreCalls::previewUrl);
        server.route("POST", "/store/v2/{fileId}/share/dropbox/async", c -> {
            JsonObject saved = toDrive(c, c.var("fileId"));
            if (saved == null)
                c.fail(404, "the file has been deleted");
            else
                c.data(saved.get("id"));
        });
        server.route("POST", "/store/store/shareToDropbox", c -> {
            JsonObject saved = toDrive(c, c.param("fileId"));
            if (saved == null)
                c.refuse("The file has been deleted");
            else
                c.ok(saved.get("id"));
        });
    }

    /** Keeps the posted file (fields fileName, size, file, module) and answers its new id. */
    static void upload(Call c) throws IOException {
        JsonObject user = c.user();
        Map<String, byte[]> form = DriveCalls.form(c);
        byte[] bytes = form.get("file");
        String fileName = form.containsKey("fileName") ? new String(form.get("fileName"), StandardCharsets.UTF_8) : "";
        String size = form.containsKey("size") ? new String(form.get("size"), StandardCharsets.UTF_8) : null;
        if (bytes == null || fileName.isEmpty()) {
            c.fail(400, "fileName and file are needed");
            return;
        }
        if (size != null && DriveCalls.number(size, -1) != bytes.length) {
            c.fail(400, "the file is not the size given");
            return;
        }
        JsonObject file = new JsonObject();
        file.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        file.addProperty("fileName", fileName);
        file.addProperty("size", bytes.length);
        file.addProperty("module", form.containsKey("module") ? new String(form.get("module"), StandardCharsets.UTF_8) : "");
        file.addProperty("ownerId", DriveCalls.str(user, "userId"));
        file.addProperty("createTime", System.currentTimeMillis());
        Files.write(c.server.storage("store/" + DriveCalls.str(file, "id")).toPath(), bytes);
        c.server.list("storeFiles").add(file);
        JsonObject data = new JsonObject();
        data.add("id", file.get("id"));
        c.data(data);
    }

    /**
     * The file's bytes; an image larger than maxWidth/maxHeight (when given) comes scaled down to
     * fit, as the same kind of image. The id is the capability: no token is asked, as image
     * views and web pages fetch it by address.
     */
    static void download(Call c) throws IOException {
        JsonObject file = file(c, c.param("fileId"));
        if (file == null) {
            c.text(404, "the file has been deleted");
            return;
        }
        String name = DriveCalls.str(file, "fileName");
        byte[] bytes = bytes(c, file);
        int maxWidth = DriveCalls.number(c.param("maxWidth"), 0);
        int maxHeight = DriveCalls.number(c.param("maxHeight"), 0);
        String type = type(name);
        if ((maxWidth > 0 || maxHeight > 0) && type.startsWith("image/")) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                double scale = Math.min(maxWidth > 0 ? (double) maxWidth / image.getWidth() : 1,
                        maxHeight > 0 ? (double) maxHeight / image.getHeight() : 1);
                if (scale < 1) {
                    int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
                    BufferedImage small = new BufferedImage(w, h, image.getType() == 0 ? BufferedImage.TYPE_INT_ARGB : image.getType());
                    small.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (ImageIO.write(small, type.substring(6), out))
                        bytes = out.toByteArray();
                }
            }
        }
        c.exchange.getResponseHeaders().set("Content-Disposition",
                "attachment; filename*=UTF-8''" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        c.reply(200, type, bytes);
    }

    /** Where the file is shown: its own address, for the kinds a web view shows (images, text, PDF). */
    static void previewUrl(Call c) throws IOException {
        c.user();
        JsonObject file = file(c, c.param("fileId"));
        if (file == null) {
            JsonObject gone = new JsonObject();
            gone.addProperty("s", false);
            gone.addProperty("m", "The file has been deleted");
            throw new Call.Reply(404, gone);
        }
        String type = type(DriveCalls.str(file, "fileName"));
        if (!type.startsWith("image/") && !type.startsWith("text/") && !type.equals("application/pdf")) {
            c.refuse("This kind of file can not be previewed");
            return;
        }
        c.ok(StandInServer.base() + "/store/v2/download?fileId=" + DriveCalls.str(file, "id"));
    }

    /** Copies the stored file's bytes into the caller's drive at "folder" (folder path + "/" + name); null when no such file. */
    private static JsonObject toDrive(Call c, String fileId) throws IOException {
        JsonObject user = c.user();
        JsonObject file = file(c, fileId);
        if (file == null)
            return null;
        return DriveCalls.keep(c, user, c.param("folder"), bytes(c, file));
    }

    /** The stored file's bytes: target/standin/store/<id>, else those that ship in stubs/server/store/<id>. */
    private static byte[] bytes(Call c, JsonObject file) throws IOException {
        File stored = c.server.storage("store/" + DriveCalls.str(file, "id"));
        return Files.readAllBytes((stored.isFile() ? stored : new File("stubs/server/store", stored.getName())).toPath());
    }

    private static JsonObject file(Call c, String fileId) {
        return fileId == null ? null : c.server.find("storeFiles", "id", fileId);
    }

    private static String type(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }
}
