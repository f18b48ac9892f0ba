// Part of the stand-in for the organisation's servers (see StandInServer): authorising other apps and QR sign-in (clientinfo, authzcode, logintoken, qrcode).
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SSO calls of the authorise page (S/activity/AuthorizeLoginActivity.java) and of QR sign-in
 * (S/authentication/LoginHelper.java). Codes, login tokens and scanned QR keys live in memory only,
 * guarded by the data lock the handlers run under.
 */
final class AuthorizeCalls {
    /** Authorisation code → {userId, clientId}. */
    static final Map<String, String[]> codes = new HashMap<>();
    /** Login token (the loginTicket of qrcode/create) → user id; each is used once. */
    static final Map<String, String> loginTokens = new HashMap<>();
    /** QR key → its scan: user id, nonce and status ("0" created, "1" confirmed, "10" cancelled). */
    static final Map<String, String[]> qrcodes = new HashMap<>();

    static void register(StandInServer server) {
        // {"clientId","name","logoUri","enable"} of a client of data.json "clients"; no Authorization is sent.
        server.route("GET", "/sso/clientinfo/{clientId}", call -> {
            JsonObject client = server.find("clients", "clientId", call.var("clientId"));
            if (client == null)
                throw new Call.Reply(404, Call.error("invalid_client", "no client " + call.var("clientId")));
            JsonObject o = new JsonObject();
            o.addProperty("clientId", client.get("clientId").getAsString());
            o.addProperty("name", client.get("name").getAsString());
            o.addProperty("logoUri", client.get("logoUri").getAsString());
            o.addProperty("enable", client.get("enable").getAsBoolean());
            call.json(o);
        });

        // A code for the signed-in user (Bearer) to hand to another app, bound to that app's client.
        server.route("GET", "/sso/oauth2/authzcode", call -> {
            JsonObject user = call.user();
            JsonObject client = server.find("clients", "clientId", call.param("client_id"));
            if (client == null || !client.get("enable").getAsBoolean())
                throw new Call.Reply(400, Call.error("invalid_client", "client " + call.param("client_id") + " unknown or disabled"));
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, new String[]{user.get("userId").getAsString(), client.get("clientId").getAsString()});
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            call.json(o);
        });

        // A one-time login token of the access token's user, asked for by a client with its Basic header.
        server.route("GET", "/sso/oauth2/logintoken", call -> {
            SignInCalls.basicClient(call);
            JsonObject user = call.user();
            String token = UUID.randomUUID().toString().replace("-", "");
            loginTokens.put(token, user.get("userId").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("login_token", token);
            call.json(o);
        });

        // The phone scanned the QR code of key: the login ticket names the user; the nonce returned
        // goes with the confirm or cancel.
        server.route("POST", "/sso/qrcode/create", call -> {
            String key = call.param("key");
            String userId = loginTokens.remove(String.valueOf(call.param("loginTicket")));
            if (key == null || key.isEmpty())
                throw new Call.Reply(400, qrError("key required"));
            if (userId == null)
                throw new Call.Reply(400, qrError("login ticket invalid"));
            String nonce = UUID.randomUUID().toString().replace("-", "");
            qrcodes.put(key, new String[]{userId, nonce, "0"});
            call.json(qrStatus("0", nonce));
        });

        server.route("POST", "/sso/qrcode/confirm", call -> answer(call, "1"));
        server.route("POST", "/sso/qrcode/cancel", call -> answer(call, "10"));
    }

    /** Confirms ("1") or cancels ("10") a scanned key whose nonce matches; else an "error". */
    private static void answer(Call call, String status) throws Exception {
        String[] scan = qrcodes.get(String.valueOf(call.param("key")));
        if (scan == null || !"0".equals(scan[2])) {
            call.json(qrError("qrcode key invalid or already used"));
            return;
        }
        if (!scan[1].equals(call.param("nonce"))) {
            call.json(qrError("nonce mismatch"));
            return;
        }
        scan[2] = status;
        call.json(qrStatus(status, scan[1]));
    }

    private static JsonObject qrStatus(String status, String nonce) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("nonce", nonce);
        return o;
    }

    private static JsonObject qrError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
