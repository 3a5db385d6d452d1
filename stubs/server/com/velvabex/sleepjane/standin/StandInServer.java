// Stand-in for the app's server (config, product list, accounts, purchases, track files); the real
// service is not available, so this small JDK-only server answers the app on this machine instead.
package com.velvabex.sleepjane.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's server, as far as ConfigMgr, TrackMgr, UserMgr and the download service use it.
 *
 * <p>Routes (parameters are read from the query string and from a form-encoded body alike, and
 * every API route takes GET or POST):
 * <pre>
 *   config                                  {"sleep":{"android_url","url"},"shop":{"url","bg_img"}}
 *   products                                [track, ...] as data.Track.create reads them (see Product#toJson)
 *   user/exist      username                {"exist":"true"|"false"}
 *   user/register   username password email {"username","email"}      400 1007 when taken
 *   auth/login      username password       {"access_token","refresh_token",...}
 *                                                                     400 1020 unknown user, 1110 wrong password
 *   auth/refresh    refresh_token           new token pair            400 1113 when not valid
 *   auth/logout     (token)                 {"message"}
 *   user/info       (token)                 {"id","username","nickname","email"}
 *   user/products   (token)                 [{"id","name"}, ...] of what the user owns
 *   user/restore    (token) code            {"text","status":0}       an activation code is always refused
 *   user/password   (token) username old_password new_password        400 1025 wrong old password
 *   user/password   username new_password (no old_password)         a forgotten password reset
 *                                                                     (SMS code checked by the app), 400 1020 unknown user
 *   tracks/FILE     GET/HEAD with Range     206/416                   a track file
 *   pages/...       small pages and an image the config points at
 * </pre>
 * "(token)" means the header {@code Authorization: Bearer <access_token>}; a missing, unknown or
 * expired access token gets 401. Errors are HTTP 400 with {"error_code","message"}.
 *
 * <p>Nothing is sold here: owned products are empty unless a test calls {@link #grant}.
 */
public final class StandInServer {
    /** The port the app's {@code api_base_url} resource points at. */
    public static final int DEFAULT_PORT = 18080;
    /** How long an access token is good for. */
    public static final long ACCESS_TOKEN_TTL_MS = 60L * 60L * 1000L;

    static final int ERR_INVALID = 1000;
    static final int ERR_USER_EXISTS = 1007;
    static final int ERR_NO_USER = 1020;
    static final int ERR_OLD_PASSWORD = 1025;
    static final int ERR_LOGIN = 1110;
    static final int ERR_REFRESH_TOKEN = 1113;

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Product> products;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Session> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUserId = new AtomicInteger(1);
    private volatile boolean verbose;

    private StandInServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.products = Product.catalogue();
    }

    /**
     * Starts the server on 127.0.0.1; port 0 picks a free port (see {@link #port()}).
     */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AtomicInteger n = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        StandInServer server = new StandInServer(http, executor);
        http.createContext("/", server.new Router());
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** Starts on a free port, for tests. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final StandInServer server = start(port);
        server.verbose = true;
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        System.out.println("Stand-in for the app's server listening on " + server.baseUrl()
                + " (Ctrl-C to stop)");
        for (Product p : server.products) {
            System.out.println("  product " + p.id + " " + (p.free ? "free" : "paid") + "  "
                    + server.baseUrl() + "tracks/" + p.fileName + " (" + p.file.length + " bytes)");
        }
        stopped.await();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value for the app's base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---- test hooks ----

    /**
     * Gives a registered user a product, standing in for a purchase made elsewhere; the only way
     * a product becomes owned here.
     */
    public void grant(String username, String productId) {
        User user = users.get(username);
        if (user == null) {
            throw new IllegalArgumentException("no such user: " + username);
        }
        if (product(productId) == null) {
            throw new IllegalArgumentException("no such product: " + productId);
        }
        user.owned.add(productId);
    }

    /** Makes every access token stale, so the next request that needs a user gets 401. */
    public void expireAccessTokens() {
        for (Session s : accessTokens.values()) {
            s.expiresAt = 0;
        }
    }

    /** The user a still-valid access token belongs to, or null. */
    public String userForAccessToken(String token) {
        Session s = token == null ? null : accessTokens.get(token);
        return s == null || s.expired() ? null : s.username;
    }

    /** The user a still-valid refresh token belongs to, or null. */
    public String userForRefreshToken(String token) {
        return token == null ? null : refreshTokens.get(token);
    }

    public boolean hasUser(String username) {
        return users.containsKey(username);
    }

    /** The ids of the catalogue, in list order. */
    public List<String> productIds() {
        List<String> ids = new ArrayList<>();
        for (Product p : products) {
            ids.add(p.id);
        }
        return ids;
    }

    public boolean isFree(String productId) {
        Product p = product(productId);
        if (p == null) {
            throw new IllegalArgumentException("no such product: " + productId);
        }
        return p.free;
    }

    /** A copy of the bytes served for a product's track file. */
    public byte[] trackFile(String productId) {
        Product p = product(productId);
        if (p == null) {
            throw new IllegalArgumentException("no such product: " + productId);
        }
        return p.file.clone();
    }

    // ---- model ----

    private Product product(String id) {
        for (Product p : products) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static final class User {
        final int id;
        final String username;
        final String email;
        volatile String password;
        final Set<String> owned = ConcurrentHashMap.newKeySet();

        User(int id, String username, String password, String email) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.email = email;
        }
    }

    private static final class Session {
        final String username;
        final String refreshToken;
        volatile long expiresAt;

        Session(String username, String refreshToken, long expiresAt) {
            this.username = username;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private String issueTokens(String username) {
        String access = newToken();
        String refresh = newToken();
        refreshTokens.put(refresh, username);
        accessTokens.put(access, new Session(username, refresh,
                System.currentTimeMillis() + ACCESS_TOKEN_TTL_MS));
        return new Json()
                .put("access_token", access)
                .put("refresh_token", refresh)
                .put("token_type", "Bearer")
                .put("expires_in", ACCESS_TOKEN_TTL_MS / 1000)
                .toString();
    }

    /** Drops a refresh token and every access token issued with it. */
    private void revokeSession(String refreshToken) {
        refreshTokens.remove(refreshToken);
        accessTokens.values().removeIf(s -> s.refreshToken.equals(refreshToken));
    }

    // ---- HTTP ----

    /** An answer that is not 200: status plus JSON body. */
    private static final class Reply extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String body;

        Reply(int status, String body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }

        static Reply error(int errorCode, String message) {
            return new Reply(400, new Json().put("error_code", errorCode).put("message", message).toString());
        }
    }

    private final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            int status = 500;
            try {
                String path = ex.getRequestURI().getPath();
                String method = ex.getRequestMethod();
                if (path.startsWith("/tracks/")) {
                    status = serveTrack(ex, path.substring("/tracks/".length()), method);
                } else if (path.startsWith("/pages/")) {
                    status = servePage(ex, path.substring("/pages/".length()), method);
                } else {
                    String body;
                    try {
                        if (!"GET".equals(method) && !"POST".equals(method)) {
                            throw new Reply(405, new Json().put("error_code", 405)
                                    .put("message", "method not allowed").toString());
                        }
                        body = api(ex, path, params(ex));
                        status = 200;
                    } catch (Reply r) {
                        status = r.status;
                        body = r.body;
                        if (status == 401) {
                            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"sleepjane\"");
                        }
                    }
                    ex.getResponseHeaders().set("Cache-Control", "no-store");
                    send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                status = 500;
                byte[] b = new Json().put("error_code", 500).put("message", String.valueOf(e)).toString()
                        .getBytes(StandardCharsets.UTF_8);
                try {
                    send(ex, 500, "application/json; charset=utf-8", b);
                } catch (IOException ignored) {
                    // headers already sent
                }
            } finally {
                if (verbose) {
                    System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
                }
                ex.close();
            }
        }
    }

    private String api(HttpExchange ex, String path, Map<String, String> p) throws Reply {
        switch (path) {
            case "/config": {
                String base = requestBase(ex);
                return new Json()
                        .put("sleep", new Json()
                                .put("android_url", base + "pages/app.html")
                                .put("url", base + "pages/sleep.html"))
                        .put("shop", new Json()
                                .put("url", base + "pages/shop.html")
                                .put("bg_img", base + "pages/shop_bg.png"))
                        .toString();
            }
            case "/products": {
                String base = requestBase(ex);
                StringBuilder sb = new StringBuilder("[");
                for (Product product : products) {
                    if (sb.length() > 1) {
                        sb.append(',');
                    }
                    sb.append(product.toJson(base));
                }
                return sb.append(']').toString();
            }
            case "/user/exist": {
                String name = required(p, "username");
                return new Json().put("exist", users.containsKey(name) ? "true" : "false").toString();
            }
            case "/user/register": {
                String name = required(p, "username");
                String password = required(p, "password");
                String email = p.getOrDefault("email", "");
                User user = new User(nextUserId.getAndIncrement(), name, password, email);
                if (users.putIfAbsent(name, user) != null) {
                    throw Reply.error(ERR_USER_EXISTS, "用户名已经存在");
                }
                return new Json().put("username", name).put("email", email).toString();
            }
            case "/auth/login": {
                String name = required(p, "username");
                String password = required(p, "password");
                User user = users.get(name);
                if (user == null) {
                    throw Reply.error(ERR_NO_USER, "用户不存在");
                }
                if (!user.password.equals(password)) {
                    throw Reply.error(ERR_LOGIN, "账号密码错误");
                }
                return issueTokens(name);
            }
            case "/auth/refresh": {
                String refresh = p.get("refresh_token");
                String name = refresh == null ? null : refreshTokens.get(refresh);
                if (name == null || !users.containsKey(name)) {
                    throw Reply.error(ERR_REFRESH_TOKEN, "refresh token is not valid");
                }
                revokeSession(refresh);
                return issueTokens(name);
            }
            case "/auth/logout": {
                Session s = session(ex);
                revokeSession(s.refreshToken);
                return new Json().put("message", "已退出登录").toString();
            }
            case "/user/info": {
                User user = user(session(ex));
                return new Json()
                        .put("id", user.id)
                        .put("username", user.username)
                        .put("nickname", user.username)
                        .put("email", user.email)
                        .toString();
            }
            case "/user/products": {
                User user = user(session(ex));
                StringBuilder sb = new StringBuilder("[");
                for (Product product : products) {
                    if (user.owned.contains(product.id)) {
                        if (sb.length() > 1) {
                            sb.append(',');
                        }
                        sb.append(new Json().put("id", product.id).put("name", product.name));
                    }
                }
                return sb.append(']').toString();
            }
            case "/user/restore": {
                session(ex);
                // Stands in for a licence check that cannot be made here: every code is refused.
                return new Json().put("text", "激活码无效，无法恢复购买").put("status", 0).toString();
            }
            case "/user/password": {
                String name = p.get("username");
                if (!p.containsKey("old_password") && name != null && !name.isEmpty()) {
                    // ForgetPasswordActivity: a user who is not logged in, whose SMS code the app
                    // has checked, sends no token and no old password.
                    User forgotten = users.get(name);
                    if (forgotten == null) {
                        throw Reply.error(ERR_NO_USER, "用户不存在");
                    }
                    forgotten.password = required(p, "new_password");
                    return new Json().put("message", "密码重置成功").toString();
                }
                User user = user(session(ex));
                if (name != null && !name.isEmpty() && !name.equals(user.username)) {
                    throw Reply.error(ERR_INVALID, "用户名与登录用户不符");
                }
                String oldPassword = p.getOrDefault("old_password", "");
                String newPassword = required(p, "new_password");
                synchronized (user) {
                    if (!user.password.equals(oldPassword)) {
                        throw Reply.error(ERR_OLD_PASSWORD, "原密码错误");
                    }
                    user.password = newPassword;
                }
                return new Json().put("message", "密码修改成功").toString();
            }
            default:
                throw new Reply(404, new Json().put("error_code", 404).put("message", "not found: " + path).toString());
        }
    }

    private static String required(Map<String, String> p, String name) throws Reply {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw Reply.error(ERR_INVALID, "缺少参数 " + name);
        }
        return v;
    }

    private Session session(HttpExchange ex) throws Reply {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = null;
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = auth.substring(7).trim();
        }
        Session s = token == null || token.isEmpty() ? null : accessTokens.get(token);
        if (s == null || s.expired()) {
            throw new Reply(401, new Json().put("error_code", 401).put("message", "token expired or missing").toString());
        }
        return s;
    }

    private User user(Session s) throws Reply {
        User user = users.get(s.username);
        if (user == null) {
            throw new Reply(401, new Json().put("error_code", 401).put("message", "no such user").toString());
        }
        return user;
    }

    /** "http://HOST/" as the client addressed this server, so links work from wherever it is reached. */
    private String requestBase(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? baseUrl() : "http://" + host + "/";
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---- track files ----

    private int serveTrack(HttpExchange ex, String fileName, String method) throws IOException {
        Product product = null;
        for (Product p : products) {
            if (p.fileName.equals(fileName)) {
                product = p;
            }
        }
        if (product == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return 404;
        }
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            ex.getResponseHeaders().set("Allow", "GET, HEAD");
            send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return 405;
        }
        byte[] file = product.file;
        long len = file.length;
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        h.set("ETag", "\"" + product.id + "-" + len + "\"");
        h.set("Content-Disposition", "attachment; filename=\"" + product.fileName + "\"");
        long[] range = parseRange(ex.getRequestHeaders().getFirst("Range"), len);
        if (range == null) {
            send(ex, 200, "audio/wav", file);
            return 200;
        }
        if (range[0] < 0) {
            h.set("Content-Range", "bytes */" + len);
            send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
            return 416;
        }
        int from = (int) range[0];
        int to = (int) range[1];
        h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        send(ex, 206, "audio/wav", Arrays.copyOfRange(file, from, to + 1));
        return 206;
    }

    /**
     * The first range of a "bytes=" header: null to send the whole file (no header, or one that
     * cannot be read), {-1, -1} when it cannot be satisfied, else {first, last} inclusive.
     */
    static long[] parseRange(String header, long len) {
        if (header == null || !header.trim().toLowerCase().startsWith("bytes=")) {
            return null;
        }
        String spec = header.trim().substring(6);
        int comma = spec.indexOf(',');
        if (comma >= 0) {
            spec = spec.substring(0, comma);
        }
        spec = spec.trim();
        int dash = spec.indexOf('-');
        if (dash < 0) {
            return null;
        }
        try {
            String a = spec.substring(0, dash).trim();
            String b = spec.substring(dash + 1).trim();
            if (a.isEmpty()) {
                if (b.isEmpty()) {
                    return null;
                }
                long suffix = Long.parseLong(b);
                if (suffix <= 0 || len == 0) {
                    return new long[]{-1, -1};
                }
                return new long[]{Math.max(0, len - suffix), len - 1};
            }
            long first = Long.parseLong(a);
            long last = b.isEmpty() ? Long.MAX_VALUE : Long.parseLong(b);
            if (first < 0 || last < first) {
                return null;
            }
            if (first >= len) {
                return new long[]{-1, -1};
            }
            return new long[]{first, Math.min(last, len - 1)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- pages the config points at ----

    /** A 1x1 PNG for shop.bg_img. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private int servePage(HttpExchange ex, String name, String method) throws IOException {
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return 405;
        }
        String title;
        switch (name) {
            case "shop_bg.png":
                send(ex, 200, "image/png", PNG);
                return 200;
            case "sleep.html":
                title = "睡眠 (stand-in page)";
                break;
            case "shop.html":
                title = "商城 (stand-in page)";
                break;
            case "app.html":
                title = "App download (not available from the stand-in server)";
                break;
            default:
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return 404;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><p>" + title + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return 200;
    }

    // ---- JSON writing ----

    /** A JSON object written in insertion order; values are strings, numbers, booleans or Json. */
    static final class Json {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        Json put(String key, Object value) {
            fields.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                quote(sb, e.getKey());
                sb.append(':');
                Object v = e.getValue();
                if (v == null) {
                    sb.append("null");
                } else if (v instanceof Number || v instanceof Boolean || v instanceof Json) {
                    sb.append(v);
                } else {
                    quote(sb, v.toString());
                }
            }
            return sb.append('}').toString();
        }

        static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    // ---- products and their files ----

    static final class Product {
        final String id;
        final String name;
        final String fileName;
        final String description;
        final String detail;
        final boolean free;
        final int sort;
        final byte[] file;

        Product(int sort, String id, String name, String fileName, String description, String detail,
                boolean free, double toneHz, int seconds) {
            this.sort = sort;
            this.id = id;
            this.name = name;
            this.fileName = fileName;
            this.description = description;
            this.detail = detail;
            this.free = free;
            this.file = TrackFile.build(id, toneHz, seconds);
        }

        static List<Product> catalogue() {
            List<Product> list = new ArrayList<>();
            list.add(new Product(1, "1001", "雨声", "rain_1001.wav", "细雨轻敲窗台", "免费", true, 220.0, 3));
            list.add(new Product(2, "1002", "海浪", "waves_1002.wav", "海浪拍打沙滩", "免费", true, 196.0, 3));
            list.add(new Product(3, "1003", "森林", "forest_1003.wav", "林间鸟鸣与微风", "需购买", false, 262.0, 4));
            list.add(new Product(4, "1004", "篝火", "campfire_1004.wav", "篝火噼啪作响", "需购买", false, 174.6, 4));
            return Collections.unmodifiableList(list);
        }

        /** The product-list entry that data.Track.create reads. */
        String toJson(String base) {
            return new Json()
                    .put("id", id)
                    .put("name", name)
                    .put("file_name", fileName)
                    .put("description", description)
                    .put("detail", detail)
                    .put("is_free", free)
                    .put("url", base + "tracks/" + fileName)
                    .put("sort", sort)
                    .toString();
        }
    }
}
