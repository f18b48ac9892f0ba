// Stands in for the organisation's servers, which can't be had here: one HTTP listener on
// 127.0.0.1:8080 serving the path prefixes that src/main/assets/config/AppSetting.xml names
// (/sso, /uam, /uamapi, /store, /disk, /blog, /emb, ...), and one TCP listener on 127.0.0.1:8081
// for the message link. Its data is stubs/server/data.json, loaded at start and kept in memory;
// stored bytes go under target/standin/. Each part of the stand-in registers its calls in
// register() below. Started once per JVM by the README's start command and by the tests that need it.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 8080;
    public static final int LINK_PORT = 8081;
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One HTTP call's handling: reads the request from the Call and answers through it. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    /** Serves one accepted message-link connection until it closes. */
    public interface LinkHandler {
        void serve(Socket socket) throws Exception;
    }

    private static StandInServer instance;

    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    /** The refresh token issued with each access token. */
    private final Map<String, String> refreshOf = new LinkedHashMap<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });
    private volatile LinkHandler linkHandler;

    private StandInServer(JsonObject data) {
        this.data = data;
    }

    /** Starts the stand-in once per JVM; a second start returns the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (instance != null)
            return instance;
        StandInServer server;
        try (Reader in = Files.newBufferedReader(new File("stubs/server/data.json").toPath(), StandardCharsets.UTF_8)) {
            server = new StandInServer(JsonParser.parseReader(in).getAsJsonObject());
        }
        server.register();
        try {
            server.listen();
        } catch (BindException e) {
            log("ports already served: " + e.getMessage());
        }
        instance = server;
        return server;
    }

    /** The running stand-in, or null before start(). */
    public static synchronized StandInServer get() {
        return instance;
    }

    /** Each part of the stand-in adds its calls here. */
    private void register() {
        SignInCalls.register(this);
        AuthorizeCalls.register(this);
        MessageCalls.register(this);
        ContactCalls.register(this);
        DriveCalls.register(this);
        LightAppCalls.register(this);
    }

    private void listen() throws IOException {
        InetAddress loopback = InetAddress.getByName(HOST);
        ServerSocket link = new ServerSocket(LINK_PORT, 50, loopback);
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50);
        http.createContext("/", this::dispatch);
        http.setExecutor(threads);
        http.start();
        threads.execute(() -> {
            while (true) {
                try {
                    Socket socket = link.accept();
                    threads.execute(() -> {
                        try (Socket s = socket) {
                            LinkHandler h = linkHandler;
                            if (h != null)
                                h.serve(s);
                        } catch (Exception e) {
                            log("link closed: " + e);
                        }
                    });
                } catch (IOException e) {
                    log("link listener: " + e);
                    return;
                }
            }
        });
        log("listening on http://" + HOST + ":" + HTTP_PORT + " and tcp " + HOST + ":" + LINK_PORT);
    }

    // ---- routes

    /**
     * Registers a call. method is GET, POST, PUT, DELETE or "*"; path is the whole path from the
     * root, its "{name}" segments match any one segment (Call.var(name)) and a last "**" any rest.
     */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path.split("/"), handler));
    }

    public void onLink(LinkHandler handler) {
        this.linkHandler = handler;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(this, exchange);
        try {
            Route route = null;
            String[] parts = exchange.getRequestURI().getRawPath().split("/");
            for (Route r : routes) {
                if (r.matches(exchange.getRequestMethod(), parts, call.vars)) {
                    route = r;
                    break;
                }
                call.vars.clear();
            }
            if (route == null) {
                log("404 " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                call.text(404, "no such call");
            } else {
                synchronized (data) {
                    route.handler.handle(call);
                }
            }
        } catch (Call.Reply r) {
            call.reply(r.status, "application/json;charset=utf-8", r.body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("500 " + exchange.getRequestURI() + ": " + e);
            call.text(500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String[] parts, Handler handler) {
            this.method = method;
            this.parts = parts;
            this.handler = handler;
        }

        boolean matches(String m, String[] path, Map<String, String> vars) {
            if (!"*".equals(method) && !method.equalsIgnoreCase(m))
                return false;
            for (int i = 0; i < parts.length; i++) {
                if ("**".equals(parts[i])) {
                    vars.put("**", String.join("/", java.util.Arrays.copyOfRange(path, Math.min(i, path.length), path.length)));
                    return true;
                }
                if (i >= path.length)
                    return false;
                if (parts[i].startsWith("{") && parts[i].endsWith("}"))
                    vars.put(parts[i].substring(1, parts[i].length() - 1), decode(path[i]));
                else if (!parts[i].equals(path[i]))
                    return false;
            }
            return parts.length == path.length;
        }
    }

    // ---- data

    /** The whole data set; handlers run holding its lock, other threads take it too. */
    public JsonObject data() {
        return data;
    }

    /** A named list of the data set, made empty on first use. */
    public JsonArray list(String name) {
        if (!data.has(name))
            data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The first object of list whose field equals value, or null. */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value))
                return o;
        }
        return null;
    }

    public JsonObject user(String userId) {
        return find("users", "userId", userId);
    }

    /** A file under target/standin/, its folders made. */
    public File storage(String name) {
        File f = new File("target/standin", name);
        f.getParentFile().mkdirs();
        return f;
    }

    /** The base address of the listener, e.g. "http://127.0.0.1:8080". */
    public static String base() {
        return "http://" + HOST + ":" + HTTP_PORT;
    }

    // ---- tokens

    private static final class Token {
        final String userId;
        final String clientId;
        final boolean refresh;
        final long expires;

        Token(String userId, String clientId, boolean refresh, long expires) {
            this.userId = userId;
            this.clientId = clientId;
            this.refresh = refresh;
            this.expires = expires;
        }
    }

    /** Issues an access and a refresh token for the user and client: the oauth2/token answer. */
    public JsonObject issueToken(String userId, String clientId) {
        long seconds = data.getAsJsonObject("sso").get("tokenSeconds").getAsLong();
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        synchronized (tokens) {
            tokens.put(access, new Token(userId, clientId, false, System.currentTimeMillis() + seconds * 1000));
            tokens.put(refresh, new Token(userId, clientId, true, Long.MAX_VALUE));
            refreshOf.put(access, refresh);
        }
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("token_type", "bearer");
        t.addProperty("refresh_token", refresh);
        t.addProperty("expires_in", seconds);
        t.addProperty("e_code", user(userId).get("eCode").getAsString());
        return t;
    }

    /** The user id an unexpired access token (refresh false) or a refresh token was issued to, or null. */
    public String tokenUser(String token, boolean refresh) {
        synchronized (tokens) {
            Token t = token == null ? null : tokens.get(token);
            if (t == null || t.refresh != refresh || t.expires < System.currentTimeMillis())
                return null;
            return t.userId;
        }
    }

    /** The client id a token was issued to, or null. */
    public String tokenClient(String token) {
        synchronized (tokens) {
            Token t = token == null ? null : tokens.get(token);
            return t == null ? null : t.clientId;
        }
    }

    /** Withdraws a refresh token once used, or an access token with the refresh token issued with it. */
    public void revokeToken(String token) {
        synchronized (tokens) {
            tokens.remove(token);
            tokens.remove(refreshOf.remove(token));
        }
    }

    // ---- helpers

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void log(String line) {
        System.out.println("[stand-in] " + line);
    }
}
