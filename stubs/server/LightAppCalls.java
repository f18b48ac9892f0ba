// Part of the stand-in for the organisation's servers (see StandInServer): light apps, the app market and web sign-in.
// The apps are data.json "lightApps". Each one's package is a zip of its folder of page files,
// stubs/server/apps/<code>/, with a version.txt naming its version: built at start into
// target/standin/apps/<code>/<version>.zip, and a raised version's the first time it is asked for.
// A remote app's pages are served from its folder and its entry is their address.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class LightAppCalls {
    private static final File PAGES = new File("stubs/server/apps");

    static void register(StandInServer server) {
        String api = server.data().getAsJsonObject("serverConfig").get("appApiUri").getAsString();
        for (JsonElement e : server.list("lightApps")) {
            String code = e.getAsJsonObject().get("code").getAsString();
            File[] old = server.storage("apps/" + code).listFiles();
            for (File f : old == null ? new File[0] : old)
                f.delete();
            try {
                pack(server, e.getAsJsonObject());
            } catch (IOException x) {
                throw new IllegalStateException(x);
            }
        }

        // The app check: [{"eCode","codes":"a,b"}], eCode left out for the user's own company.
        server.route("POST", api + "/v2/esapp/check/2", call -> {
            JsonObject user = call.user();
            JsonArray apps = new JsonArray();
            for (JsonElement e : call.json().getAsJsonArray()) {
                JsonObject ask = e.getAsJsonObject();
                String eCode = ask.has("eCode") && !ask.get("eCode").isJsonNull()
                        ? ask.get("eCode").getAsString() : user.get("eCode").getAsString();
                for (String code : ask.get("codes").getAsString().split(",")) {
                    JsonObject app = app(server, eCode, code);
                    if (app != null)
                        apps.add(appModel(server, api, app));
                }
            }
            call.data(apps);
        });
        server.route("GET", api + "/v2/esapp/preinstall", call -> {
            String eCode = call.user().get("eCode").getAsString();
            JsonArray apps = new JsonArray();
            for (JsonElement e : server.list("lightApps")) {
                JsonObject app = e.getAsJsonObject();
                if (eCode.equals(app.get("eCode").getAsString()) && app.get("preinstall").getAsBoolean())
                    apps.add(appModel(server, api, app));
            }
            call.data(apps);
        });
        // The same check in the container's own shape (serviceApiType V2): {"codes":[…]} → a bare array.
        server.route("POST", api + "/apps/info", call -> {
            String eCode = call.user().get("eCode").getAsString();
            JsonArray apps = new JsonArray();
            for (JsonElement code : call.json().getAsJsonObject().getAsJsonArray("codes")) {
                JsonObject app = app(server, eCode, code.getAsString());
                if (app != null)
                    apps.add(containerModel(server, api, app));
            }
            call.json(apps);
        });
        server.route("GET", api + "/packages/{code}/{file}", call -> {
            JsonObject app = app(server, call.user().get("eCode").getAsString(), call.var("code"));
            File zip = server.storage("apps/" + call.var("code") + "/" + call.var("file"));
            if (app != null && call.var("file").equals(app.get("version").getAsInt() + ".zip"))
                pack(server, app);
            if (app == null || !zip.isFile()) {
                call.text(404, "no such package");
                return;
            }
            call.reply(200, "application/zip", Files.readAllBytes(zip.toPath()));
        });
        // The app market's services: one a light app of the company, opened by its code or, for a
        // remote app, by its address.
        server.route("GET", api + "/v2/es/authorized", call -> {
            JsonObject user = call.user();
            String eCode = call.param("eCode") != null ? call.param("eCode") : user.get("eCode").getAsString();
            JsonArray services = new JsonArray();
            for (JsonElement e : server.list("lightApps")) {
                JsonObject app = e.getAsJsonObject();
                if (!eCode.equals(app.get("eCode").getAsString()))
                    continue;
                boolean remote = app.get("remote").getAsBoolean();
                JsonObject s = new JsonObject();
                s.add("id", app.get("appId"));
                s.add("appId", app.get("appId"));
                s.add("eCode", app.get("eCode"));
                s.add("code", app.get("code"));
                s.add("name", app.get("name"));
                s.addProperty("type", remote ? 3 : app.get("appFrameworkType").getAsInt());
                s.addProperty("actionParams", remote ? "[OpenRemoteApp]\nurl=" + entry(api, app)
                        : "[OpenApp]\nappCode=" + app.get("code").getAsString());
                s.addProperty("status", 1);
                s.addProperty("terminalType", 1);
                s.addProperty("orderNo", services.size() + 1);
                services.add(s);
            }
            call.data(services);
        });
        server.route("GET", api + "/web/{code}/**", call -> {
            JsonObject app = null;
            for (JsonElement e : server.list("lightApps"))
                if (e.getAsJsonObject().get("code").getAsString().equals(call.var("code")))
                    app = e.getAsJsonObject();
            String path = StandInServer.decode(call.var("**"));
            File file = new File(new File(PAGES, call.var("code")), path);
            if (app == null || !app.get("remote").getAsBoolean() || path.contains("..") || !file.isFile()) {
                call.text(404, "no such page");
                return;
            }
            String type = path.endsWith(".html") ? "text/html;charset=utf-8"
                    : path.endsWith(".js") ? "application/javascript;charset=utf-8" : "application/octet-stream";
            call.reply(200, type, Files.readAllBytes(file.toPath()));
        });

        // A web session of the access token's user, for a client with its Basic header: its cookie.
        server.route("GET", "/sso/oauth2/authorize", call -> {
            String client = SignInCalls.basicClient(call);
            if (!"create_session".equals(call.param("response_type")))
                throw new Call.Reply(400, Call.error("unsupported_response_type", "response_type " + call.param("response_type")));
            JsonObject token = server.issueToken(call.user().get("userId").getAsString(), client);
            JsonObject cookie = new JsonObject();
            cookie.addProperty("name", "SESSION");
            cookie.add("value", token.get("access_token"));
            cookie.addProperty("domain", StandInServer.HOST);
            cookie.addProperty("path", "/");
            cookie.add("expiresIn", token.get("expires_in"));
            JsonArray tokens = new JsonArray();
            tokens.add(cookie);
            JsonObject answer = new JsonObject();
            answer.add("tokens", tokens);
            call.json(answer);
        });
    }

    private static JsonObject app(StandInServer server, String eCode, String code) {
        for (JsonElement e : server.list("lightApps")) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("code").getAsString().equals(code) && app.get("eCode").getAsString().equals(eCode))
                return app;
        }
        return null;
    }

    /** The app's entry: its page in the package, or for a remote app the address its page is served at. */
    private static String entry(String api, JsonObject app) {
        String appUrl = app.get("appUrl").getAsString();
        if (!app.get("remote").getAsBoolean())
            return appUrl;
        return StandInServer.base() + api + "/web/" + app.get("code").getAsString() + "/" + appUrl;
    }

    /** An app as the app check answers it (the app's AppModel). */
    private static JsonObject appModel(StandInServer server, String api, JsonObject app) throws IOException {
        int version = app.get("version").getAsInt();
        JsonObject m = new JsonObject();
        for (String key : new String[]{"code", "eCode", "appId", "name", "clientId", "appAction", "appFrameworkType",
                "forceUpdate", "silentInstallation", "securityType"})
            m.add(key, app.get(key));
        m.addProperty("appUrl", entry(api, app));
        m.addProperty("versionNum", version);
        m.addProperty("size", pack(server, app).length());
        m.addProperty("downloadUrl", StandInServer.base() + api + "/packages/" + app.get("code").getAsString() + "/" + version + ".zip");
        return m;
    }

    /** An app in the container's own shape; its type is the container's (apk 1, cordova 2, cordova260 3, weex 4). */
    private static JsonObject containerModel(StandInServer server, String api, JsonObject app) throws IOException {
        JsonObject model = appModel(server, api, app);
        JsonObject params = new JsonObject();
        for (String line : app.get("appAction").getAsString().split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0)
                params.addProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        int framework = app.get("appFrameworkType").getAsInt();
        int type = framework == 1 || framework == 7 ? 1 : framework == 6 ? 4
                : framework == 2 && params.has("useNewCordova") && "1".equals(params.get("useNewCordova").getAsString()) ? 2 : 3;
        int version = app.get("version").getAsInt();
        JsonObject m = new JsonObject();
        m.add("code", app.get("code"));
        m.add("name", app.get("name"));
        m.addProperty("versionNumber", version);
        m.addProperty("minVersionNumber", app.get("forceUpdate").getAsBoolean() ? version : 0);
        m.addProperty("type", type);
        m.add("entryPoint", model.get("appUrl"));
        m.add("dependentPlugins", new JsonArray());
        m.add("silentInstallation", app.get("silentInstallation"));
        m.add("startupParams", params);
        m.add("size", model.get("size"));
        m.add("downloadUrl", model.get("downloadUrl"));
        return m;
    }

    /** The package of the app's version: its folder's files and a version.txt, zipped when missing. */
    private static File pack(StandInServer server, JsonObject app) throws IOException {
        String code = app.get("code").getAsString();
        int version = app.get("version").getAsInt();
        File zip = server.storage("apps/" + code + "/" + version + ".zip");
        if (zip.isFile())
            return zip;
        Path dir = new File(PAGES, code).toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Path f : files) {
                out.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(f));
                out.closeEntry();
            }
            out.putNextEntry(new ZipEntry("version.txt"));
            out.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }
}
