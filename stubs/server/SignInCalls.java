// Part of the stand-in for the organisation's servers (see StandInServer): configuration, sign-in
// (a plain SSO stand-in: it checks the account and the RSA-encrypted password against data.json
// and issues the tokens that the other calls check), SMS codes, the first sync, the demo account
// and the upgrade check. The SMS code is written to the log, since no phone is here.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

/**
 * Registers the sign-in and account calls on the shared StandInServer, each as a handler that
 * reads the Call and answers through it. A new 2048-bit RSA key pair is made each time register
 * runs, so a password encrypted with the public key from an earlier start no longer decrypts. The
 * password, refresh and parent-token grants and the v2 password login each get their tokens from
 * StandInServer.issueToken, and the refresh grant revokes the used refresh token first. v2 puts
 * one-time tickets into AuthorizeCalls.loginTokens. SMS codes sit in a static map keyed by user
 * id, and a correct verify removes its code, so each code works once.
 */
final class SignInCalls {
    private static final long STARTED = System.currentTimeMillis();
    private static KeyPair keys;
    /** SMS codes sent, by user id. */
    private static final Map<String, String> smsCodes = new HashMap<>();

    static void register(StandInServer server) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.route("GET", "/serverconfig", call -> call.data(serverConfig(call.server)));
        server.route("GET", "/sso/oauth2/publickey", call ->
                call.text(200, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())));
        server.route("POST", "/sso/oauth2/token", SignInCalls::token);
        server.route("POST", "/sso/v2", SignInCalls::v2);
        server.route("POST", "/sso/oauth/2/token", call -> refresh(call, call.param("client_id")));
        server.route("GET", "/sso/oauth2/userinfo", call -> {
            JsonObject user = call.user();
            JsonObject info = new JsonObject();
            info.add("uid", user.get("userId"));
            info.add("eCode", user.get("eCode"));
            info.add("name", user.get("name"));
            call.json(info);
        });
        server.route("GET", "/uam/odata/getContextUser", call -> {
            JsonArray results = new JsonArray();
            results.add(publicUser(call.server, call.user()));
            JsonObject d = new JsonObject();
            d.add("results", results);
            JsonObject answer = new JsonObject();
            answer.add("d", d);
            call.json(answer);
        });
        server.route("GET", "/uam/api/enterprise/info", call -> {
            call.user();
            JsonObject e = enterprise(call.server, call.param("eCode"));
            if (e == null) {
                call.refuse("no enterprise " + call.param("eCode"));
                return;
            }
            JsonArray r = new JsonArray();
            r.add(e);
            call.ok(r);
        });
        server.route("GET", "/uamapi/v1/systemconfigs", call -> {
            call.user();
            call.data(call.server.list("systemConfigs"));
        });
        server.route("GET", "/uamapi/v1/businessconfigs", call -> {
            call.user();
            call.data(call.server.list("businessConfigs"));
        });
        server.route("GET", "/uamapi/v1/enterprises/region", call -> {
            call.user();
            JsonArray r = new JsonArray();
            for (JsonElement code : call.server.list("regionEnterprises"))
                r.add(enterprise(call.server, code.getAsString()));
            call.data(r);
        });
        server.route("GET", "/uam/v1/organizations/sync", call -> {
            call.user();
            call.ok(changedSince(call, call.server.list("departments")));
        });
        server.route("GET", "/uam/v1/users/sync", call -> {
            JsonObject me = call.user();
            JsonArray users = new JsonArray();
            for (JsonElement u : changedSince(call, call.server.list("users")))
                users.add(ContactCalls.user(call.server, u.getAsJsonObject(), me));
            call.ok(users);
        });
        server.route("GET", "/uam/v1/groups/my", call -> {
            String userId = call.user().get("userId").getAsString();
            JsonArray mine = new JsonArray();
            for (JsonElement g : call.server.list("groups")) {
                JsonArray members = g.getAsJsonObject().getAsJsonArray("members");
                for (JsonElement m : members)
                    if (userId.equals(m.getAsJsonObject().get("userId").getAsString())) {
                        JsonObject group = g.getAsJsonObject().deepCopy();
                        group.remove("members");
                        group.addProperty("memberCount", members.size());
                        mine.add(group);
                        break;
                    }
            }
            call.ok(mine);
        });
        server.route("GET", "/uam/odata/getServiceNos", call -> {
            call.user();
            JsonArray accounts = new JsonArray();
            for (JsonElement a : call.server.list("accounts")) {
                JsonObject account = a.getAsJsonObject().deepCopy();
                account.addProperty("isFollow", true);
                accounts.add(account);
            }
            ContactCalls.odata(call, "getServiceNos", Call.result(accounts));
        });
        server.route("GET", "/uamapi/v1/interactionnodes", call -> {
            call.user();
            call.data(call.server.list("interactionNodes"));
        });
        server.route("GET", "/uamapi/v1/uds/modules", call -> {
            call.user();
            call.data(call.server.list("modules"));
        });
        server.route("GET", "/appapi/esapp/extendinfos", call -> {
            call.user();
            call.data(call.server.list("appExtendInfos"));
        });
        server.route("POST", "/uam/v1/users/loginmark", call -> {
            JsonObject user = call.user();
            user.addProperty("lastLoginTime", System.currentTimeMillis());
            call.ok(true);
        });
        server.route("POST", "/uam/api/user/sms/login", call -> {
            JsonObject user = call.user();
            String mobile = user.get("mobile").getAsString();
            if (mobile.isEmpty()) {
                call.refuse("No mobile number on this account");
                return;
            }
            String code = String.format("%06d", new SecureRandom().nextInt(1000000));
            smsCodes.put(user.get("userId").getAsString(), code);
            StandInServer.log("SMS code for " + mobile + ": " + code);
            call.ok(null);
        });
        server.route("POST", "/uam/api/user/sms/login/verify", call -> {
            String userId = call.user().get("userId").getAsString();
            String code = call.param("code");
            if (code == null || !code.equals(smsCodes.get(userId))) {
                call.json(400, Call.error("invalid_code", "Wrong verification code"));
                return;
            }
            smsCodes.remove(userId);
            call.ok(true);
        });
        server.route("GET", "/uam/v1/enterprises/versions", call -> call.data(call.server.list("editions")));
        server.route("GET", "/uam/api/simulate/getSimulateAccount", call ->
                call.ok(call.server.data().getAsJsonObject("simulateAccount")));
        server.route("GET", "/uamapi/v1/devices/version/info", call -> {
            call.user();
            JsonObject info = new JsonObject();
            info.addProperty("deviceId", call.header("deviceId"));
            info.addProperty("version", call.header("version"));
            JsonObject update = call.server.data().getAsJsonObject("update");
            if (update.has("sourceUrl"))
                info.add("sourceUrl", update.get("sourceUrl"));
            call.data(info);
        });
        server.route("GET", "/update.xml", call -> {
            JsonObject update = call.server.data().getAsJsonObject("update");
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                    + "  <version>" + update.get("version").getAsInt() + "</version>\n"
                    + "  <minVersion>" + update.get("minVersion").getAsInt() + "</minVersion>\n"
                    + "  <url>" + update.get("url").getAsString() + "</url>\n</update>\n";
            call.reply(200, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        });
        server.route("GET", "/download/**", call -> {
            File file = call.server.storage("download/" + call.var("**"));
            if (call.var("**").equals(call.server.data().getAsJsonObject("update").get("url").getAsString()))
                writePackage(call.server, file);
            if (!file.isFile()) {
                call.text(404, "no such file");
                return;
            }
            call.reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
        });
    }

    /** The addresses of data.json "serverConfig" on this listener; embTcpUri is the link's host:port. */
    static JsonObject serverConfig(StandInServer server) {
        JsonObject config = new JsonObject();
        for (Map.Entry<String, JsonElement> e : server.data().getAsJsonObject("serverConfig").entrySet())
            config.addProperty(e.getKey(), StandInServer.base() + e.getValue().getAsString());
        config.addProperty("embTcpUri", StandInServer.HOST + ":" + StandInServer.LINK_PORT);
        return config;
    }

    /**
     * The rows changed at or after the call's lastUpdatedDate (ms), each with its lastUpdatedDate as
     * an ISO date; a row's change time is its "updated" (ms), else the stand-in's start.
     */
    static JsonArray changedSince(Call call, JsonArray rows) throws java.io.IOException {
        String since = call.param("lastUpdatedDate");
        long from = since == null || since.isEmpty() ? 0 : Long.parseLong(since);
        JsonArray changed = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            long updated = row.has("updated") ? row.get("updated").getAsLong() : STARTED;
            if (updated >= from) {
                JsonObject copy = row.deepCopy();
                copy.addProperty("lastUpdatedDate", java.time.Instant.ofEpochMilli(updated).toString());
                changed.add(copy);
            }
        }
        return changed;
    }

    /** oauth2/token: the password, refresh_token and parent_access_token grants of a known client. */
    private static void token(Call call) throws Exception {
        String client = basicClient(call);
        StandInServer server = call.server;
        switch (String.valueOf(call.param("grant_type"))) {
            case "password": {
                JsonObject user = account(server, call.param("username"), decrypt(call.param("password"), call.param("encrypt_type")));
                if (user == null)
                    throw new Call.Reply(401, Call.error("invalid_grant", "Wrong account or password"));
                call.json(server.issueToken(user.get("userId").getAsString(), client));
                return;
            }
            case "refresh_token":
                refresh(call, client);
                return;
            case "parent_access_token": {
                String userId = server.tokenUser(call.param("access_token"), false);
                JsonObject target = server.find("clients", "clientId", call.param("client_id"));
                if (userId == null)
                    throw new Call.Reply(401, Call.error("invalid_grant", "Parent access token invalid"));
                if (target == null || !target.get("enable").getAsBoolean())
                    throw new Call.Reply(400, Call.error("invalid_client", "Unknown client " + call.param("client_id")));
                call.json(server.issueToken(userId, call.param("client_id")));
                return;
            }
            default:
                throw new Call.Reply(400, Call.error("unsupported_grant_type", "Grant " + call.param("grant_type")));
        }
    }

    /** The refresh_token grant (also the ssov2 library's oauth/2/token): the used refresh token withdrawn, new tokens issued. */
    private static void refresh(Call call, String client) throws Exception {
        String refresh = call.param("refresh_token");
        String userId = call.server.tokenUser(refresh, true);
        if (userId == null)
            throw new Call.Reply(401, Call.error("invalid_grant", "Refresh token invalid"));
        call.server.revokeToken(refresh);
        call.json(call.server.issueToken(userId, client));
    }

    /** The user of the login id whose password this is, or null. */
    private static JsonObject account(StandInServer server, String loginId, String password) {
        JsonObject user = server.find("users", "loginId", loginId);
        // A changed password is kept as its MD5 (ContactCalls' resetpassword).
        if (user == null || !user.get("password").getAsString().equals(password)
                && !user.get("password").getAsString().equals(ContactCalls.md5(String.valueOf(password))))
            return null;
        return user;
    }

    /**
     * The ssov2 library's v2 checkid_setup login (plain password): the account checked as the
     * password grant does; answered in its plain "key:value" lines, mode ok with the issued tokens
     * and a service ticket (a one-time login token), else mode error with the reason. A
     * checkid_setup with an access token (openid.ex.token) and a known client's id and secret asks
     * for a login ticket: mode ok with a one-time login token (one of AuthorizeCalls' login tokens).
     */
    private static void v2(Call call) throws Exception {
        boolean setup = "checkid_setup".equals(call.param("openid.mode"));
        if (setup && call.param("openid.ex.token") != null) {
            JsonObject client = call.server.find("clients", "clientId", call.param("client_id"));
            String userId = client == null || !client.get("secret").getAsString().equals(call.param("openid.ex.client_secret"))
                    ? null : call.server.tokenUser(call.param("openid.ex.token"), false);
            String ticket = UUID.randomUUID().toString().replace("-", "");
            if (userId != null)
                AuthorizeCalls.loginTokens.put(ticket, userId);
            call.text(200, userId == null ? "mode:error\nerror:Client or access token invalid" : "mode:ok\nex.login_ticket:" + ticket);
            return;
        }
        JsonObject user = setup ? account(call.server, call.param("username"), call.param("password")) : null;
        String lines = "mode:error\nerror:" + (setup ? "Wrong account or password" : "Mode " + call.param("openid.mode") + " not served");
        if (user != null) {
            String userId = user.get("userId").getAsString();
            JsonObject token = call.server.issueToken(userId, call.param("openid.ex.client_id"));
            String ticket = UUID.randomUUID().toString().replace("-", "");
            AuthorizeCalls.loginTokens.put(ticket, userId);
            lines = "mode:ok\nex.oauth_access_token:" + token.get("access_token").getAsString()
                    + "\nex.oauth_refresh_token:" + token.get("refresh_token").getAsString()
                    + "\nex.service_ticket:" + ticket;
        }
        call.text(200, lines);
    }

    /** The client id of the call's Basic header; answers 401 invalid_client unless id and secret are known. */
    static String basicClient(Call call) {
        String auth = call.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            JsonObject client = colon < 0 ? null : call.server.find("clients", "clientId", pair.substring(0, colon));
            if (client != null && client.get("secret").getAsString().equals(pair.substring(colon + 1)))
                return client.get("clientId").getAsString();
        }
        throw new Call.Reply(401, Call.error("invalid_client", "Client authentication failed"));
    }

    private static String decrypt(String password, String encryptType) throws Exception {
        if (password == null || !"rsa".equals(encryptType))
            return password;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
    }

    /** A user as the UAM serves it: no password, with its department's and enterprise's names. */
    static JsonObject publicUser(StandInServer server, JsonObject user) {
        JsonObject u = user.deepCopy();
        u.remove("password");
        JsonObject org = server.find("departments", "orgId", user.get("orgId").getAsString());
        if (org != null) {
            u.add("orgName", org.get("name"));
            u.add("organFullName", org.get("fullName"));
        }
        JsonObject e = enterprise(server, user.get("eCode").getAsString());
        u.add("eName", e.get("name"));
        u.add("eShortName", e.get("shortName"));
        u.add("eFullName", e.get("name"));
        u.addProperty("isEnable", true);
        return u;
    }

    /** The enterprise of that code with its user count, or null. */
    static JsonObject enterprise(StandInServer server, String eCode) {
        JsonObject e = server.data().getAsJsonObject("enterprise");
        if (eCode == null || !eCode.equals(e.get("eCode").getAsString()))
            return null;
        JsonObject copy = e.deepCopy();
        int users = 0;
        for (JsonElement u : server.list("users"))
            if (eCode.equals(u.getAsJsonObject().get("eCode").getAsString()))
                users++;
        copy.addProperty("userCount", users);
        return copy;
    }

    /** The upgrade package of data.json "update": a zip carrying its version, made when missing. */
    private static void writePackage(StandInServer server, File file) throws Exception {
        if (file.isFile())
            return;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(server.data().getAsJsonObject("update").get("version").toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }
}
