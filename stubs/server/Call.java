// Part of the stand-in for the organisation's servers (see StandInServer): one HTTP call as a
// handler sees it, its request (path variables, query and form parameters, headers, body, the
// signed-in user of its bearer token) and the ways to answer it, with the app's envelopes.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {
    /** Thrown by a handler to answer at once with a status and a JSON body. */
    public static final class Reply extends RuntimeException {
        final int status;
        final String body;

        public Reply(int status, JsonElement body) {
            super(status + " " + body);
            this.status = status;
            this.body = body.toString();
        }
    }

    public final StandInServer server;
    public final HttpExchange exchange;
    final Map<String, String> vars = new LinkedHashMap<>();
    private Map<String, String> params;
    private byte[] body;

    Call(StandInServer server, HttpExchange exchange) {
        this.server = server;
        this.exchange = exchange;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** A "{name}" segment of the route's path ("**" for the rest after a last "**"). */
    public String var(String name) {
        return vars.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A query parameter, or a form field of a url-encoded body. */
    public String param(String name) throws IOException {
        return params().get(name);
    }

    public Map<String, String> params() throws IOException {
        if (params == null) {
            params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parse(text());
        }
        return params;
    }

    private void parse(String s) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = StandInServer.decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(key, eq < 0 ? "" : StandInServer.decode(pair.substring(eq + 1)));
        }
    }

    public byte[] body() throws IOException {
        if (body == null)
            body = StandInServer.readAll(exchange.getRequestBody());
        return body;
    }

    public String text() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** The body as JSON (an empty body is an empty object). */
    public JsonElement json() throws IOException {
        String t = text();
        return t.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(t);
    }

    /** The bearer token of the Authorization header (or an access_token parameter), or null. */
    public String bearer() throws IOException {
        String auth = header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7))
            return auth.substring(7).trim();
        return param("access_token");
    }

    /** The user of the call's access token; answers 401 invalid_token when there is none. */
    public JsonObject user() throws IOException {
        String userId = server.tokenUser(bearer(), false);
        if (userId == null || server.user(userId) == null)
            throw new Reply(401, error("invalid_token", "access token invalid or expired"));
        return server.user(userId);
    }

    public static JsonObject error(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    // ---- answers

    public void reply(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
    }

    public void text(int status, String text) throws IOException {
        reply(status, "text/plain;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void json(int status, Object value) throws IOException {
        String s = value instanceof JsonElement ? value.toString() : StandInServer.GSON.toJson(value);
        reply(status, "application/json;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public void json(Object value) throws IOException {
        json(200, value);
    }

    /** The older services' envelope, DataResult: {"s":true,"m":"","r":r}. */
    public void ok(Object r) throws IOException {
        json(result(r));
    }

    /** DataResult refused: {"s":false,"m":message}. */
    public void refuse(String message) throws IOException {
        json(refusal(message));
    }

    /** The DataResult {"s":true,"m":"","r":r} itself, for answers that carry it inside another. */
    public static JsonObject result(Object r) {
        JsonObject o = new JsonObject();
        o.addProperty("s", true);
        o.addProperty("m", "");
        o.add("r", StandInServer.GSON.toJsonTree(r));
        return o;
    }

    /** The refused DataResult {"s":false,"m":message} itself. */
    public static JsonObject refusal(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("s", false);
        o.addProperty("m", message);
        return o;
    }

    /** The newer services' envelope, DataResult2: {"code":200,"success":true,"message":"","data":data}. */
    public void data(Object data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("success", true);
        o.addProperty("message", "");
        o.add("data", StandInServer.GSON.toJsonTree(data));
        json(o);
    }

    /** DataResult2 refused: {"code":code,"success":false,"message":message}. */
    public void fail(int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", false);
        o.addProperty("message", message);
        json(o);
    }
}
