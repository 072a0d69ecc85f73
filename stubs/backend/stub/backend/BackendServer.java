package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (not the real service): one HTTP server on 127.0.0.1 that answers
 * the paths the app's services call under /api/v1 and /api/v2, with in-memory state seeded from
 * stubs/backend/seed.json. It also answers for the outside services that the app's settings point here:
 * Google's geocoder (Geocoder) and the card processor's token services (CardTokens).
 *
 * Envelope: a success answers HTTP 200 with the response model itself as JSON (or text/html for
 * content pages); a business error answers HTTP 200 with {"error":{"code":..,"message":..}}, which
 * is what the callers test with jsonObject.has("error") / ErrorModel; an unknown path answers 404
 * with the same error shape. Sign-in sets the session cookie TCGSESSION (Domain=.restaurant.example so
 * the app's cookie filter keeps it); later calls are tied to the account by the Cookie header.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 8089;
    static final String SESSION_COOKIE = "TCGSESSION";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final AtomicBoolean PAYMENTS_APPROVED = new AtomicBoolean(false);
    private static final AtomicReference<String[]> VERSION_INFO = new AtomicReference<>();
    private static final AtomicReference<List<String>> SWEEPSTAKES_WINNERS = new AtomicReference<>();
    private static final Map<String, String> TIME_ZONES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<String, Integer> ANSWERS_BEFORE_ERROR = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<String, Integer> ANSWERS_BEFORE_GATEWAY_ERROR = new java.util.concurrent.ConcurrentHashMap<>();

    private final HttpServer server;
    final Store store;
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final List<Object[]> prefixed = new ArrayList<>();

    /** One endpoint: takes the parsed request, returns a JsonElement, a String (html) or a Reply. */
    interface Handler {
        Object handle(Req req) throws ApiError;
    }

    /** A business error, answered as {"error":{"code","message"}}. */
    static final class ApiError extends Exception {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A full answer when a handler needs a status, content type or cookies. */
    static final class Reply {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        String body;
        /** Binary content (an image), sent instead of the body when set. */
        byte[] data;
        String location;
        final List<String> setCookies = new ArrayList<>();

        Reply(String body) {
            this.body = body;
        }
    }

    private BackendServer(int port) throws IOException {
        store = Store.load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        new Accounts(this).register();
        new Dining(this).register();
        new Commerce(this).register();
        new Wine(this).register();
        new Geocoder(this).register();
        new CardTokens(this).register();
        server.createContext("/", this::serve);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Billing stand-in: payments are declined unless a test sets them approved. */
    public static void setPaymentsApproved(boolean approved) {
        PAYMENTS_APPROVED.set(approved);
    }

    static boolean paymentsApproved() {
        return PAYMENTS_APPROVED.get();
    }

    /** Release stand-in: a test may publish a newer app version (minimum = required); nulls restore the seed's. */
    public static void setVersionInfo(String minimumVersion, String latestVersion) {
        VERSION_INFO.set(latestVersion == null ? null : new String[]{minimumVersion, latestVersion});
    }

    static String[] versionInfo() {
        return VERSION_INFO.get();
    }

    /**
     * Sweepstakes draw stand-in: the operator draws the winners (by e-mail) before the announcement; until a test
     * calls this no entry is drawn. Null undoes the draw.
     */
    public static void drawSweepstakes(String... winnerEmails) {
        SWEEPSTAKES_WINNERS.set(winnerEmails == null ? null : java.util.Arrays.asList(winnerEmails));
    }

    static List<String> sweepstakesWinners() {
        return SWEEPSTAKES_WINNERS.get();
    }

    /** Where a restaurant is: a test may move it to another time zone (e.g. "GMT+03:10"); null restores the seed's. */
    public static void setTimeZone(String restaurantId, String zoneId) {
        if (zoneId == null) {
            TIME_ZONES.remove(restaurantId);
        } else {
            TIME_ZONES.put(restaurantId, zoneId);
        }
    }

    static String timeZone(JsonObject restaurant) {
        String zone = TIME_ZONES.get(Json.str(restaurant, "id"));
        return zone != null ? zone : Json.str(restaurant, "timeZone", "America/New_York");
    }

    /**
     * Outage stand-in: a test may let a path (e.g. "/winemoments/feeds") answer so many more times, after which it
     * answers a business error; a negative count restores it.
     */
    public static void failAfter(String path, int answers) {
        if (answers < 0) {
            ANSWERS_BEFORE_ERROR.remove(path.toLowerCase(Locale.ROOT));
        } else {
            ANSWERS_BEFORE_ERROR.put(path.toLowerCase(Locale.ROOT), answers);
        }
    }

    /**
     * Gateway outage stand-in: as failAfter, but the path then answers as a gateway in front of the service does,
     * HTTP 503 with {"status":503,"message":"Service Unavailable"} (no "error" key); a negative count restores it.
     */
    public static void gatewayErrorAfter(String path, int answers) {
        if (answers < 0) {
            ANSWERS_BEFORE_GATEWAY_ERROR.remove(path.toLowerCase(Locale.ROOT));
        } else {
            ANSWERS_BEFORE_GATEWAY_ERROR.put(path.toLowerCase(Locale.ROOT), answers);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer s = start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    // ---- routing ----

    void on(String path, Handler h) {
        exact.put(path.toLowerCase(Locale.ROOT), h);
    }

    /** A path with variable segments, e.g. "/restaurant/*" or "/restaurants/* /menu" written without spaces. */
    void onPattern(String pattern, Handler h) {
        prefixed.add(new Object[]{pattern.toLowerCase(Locale.ROOT).split("/"), h});
    }

    private Handler route(Req req) {
        String p = req.path.toLowerCase(Locale.ROOT);
        Handler h = exact.get(p);
        if (h != null) {
            return h;
        }
        String[] segs = p.split("/");
        for (Object[] e : prefixed) {
            String[] pat = (String[]) e[0];
            if (pat.length != segs.length) {
                continue;
            }
            List<String> vars = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < pat.length && ok; i++) {
                if ("*".equals(pat[i])) {
                    vars.add(req.path.split("/")[i]);
                } else {
                    ok = pat[i].equals(segs[i]);
                }
            }
            if (ok) {
                req.vars = vars;
                return (Handler) e[1];
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = Req.parse(ex);
            Handler h = req.path == null ? null : route(req);
            if (h == null) {
                reply = new Reply(errorJson("NOT_FOUND", "No such service: " + ex.getRequestURI().getPath()));
                reply.status = 404;
            } else if (ANSWERS_BEFORE_ERROR.containsKey(req.path.toLowerCase(Locale.ROOT))
                    && ANSWERS_BEFORE_ERROR.merge(req.path.toLowerCase(Locale.ROOT), -1, Integer::sum) < 0) {
                reply = new Reply(errorJson("SERVICE_UNAVAILABLE", "The service is not available right now."));
            } else if (ANSWERS_BEFORE_GATEWAY_ERROR.containsKey(req.path.toLowerCase(Locale.ROOT))
                    && ANSWERS_BEFORE_GATEWAY_ERROR.merge(req.path.toLowerCase(Locale.ROOT), -1, Integer::sum) < 0) {
                reply = new Reply("{\"status\":503,\"message\":\"Service Unavailable\"}");
                reply.status = 503;
            } else {
                try {
                    Object out;
                    synchronized (store) {
                        out = h.handle(req);
                    }
                    if (out instanceof Reply) {
                        reply = (Reply) out;
                    } else if (out instanceof String) {
                        reply = new Reply((String) out);
                        reply.contentType = "text/html; charset=utf-8";
                    } else {
                        reply = new Reply(GSON.toJson(out == null ? new JsonObject() : (JsonElement) out));
                    }
                } catch (ApiError e) {
                    reply = new Reply(errorJson(e.code, e.getMessage()));
                }
            }
        } catch (RuntimeException e) {
            reply = new Reply(errorJson("SERVER_ERROR", "Request could not be processed"));
            reply.status = 500;
        }
        byte[] bytes = reply.data != null ? reply.data : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        for (String c : reply.setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String errorJson(String code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", err);
        return GSON.toJson(o);
    }

    // ---- request ----

    /** A parsed request: method, path below /api/vN, query, JSON body, headers and cookies. */
    static final class Req {
        String method;
        String path;
        String rawBody;
        JsonObject body = new JsonObject();
        JsonElement bodyElement;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        List<String> vars = new ArrayList<>();

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            // the app prefixes /api/v1 (some calls /api/v2); the upgrade check uses its own base url
            int api = p.indexOf("/api/v");
            if (api >= 0) {
                int next = p.indexOf('/', api + 6);
                p = next < 0 ? "/" : p.substring(next);
            } else if (p.toLowerCase(Locale.ROOT).endsWith("/versioninfoservice/version")) {
                p = "/VersionInfoService/version";
            } else if (p.toLowerCase(Locale.ROOT).startsWith("/bams/")) {
                // the card processor's hosted page stand-in (Commerce), outside the API
                p = p.replaceAll("/+$", "");
            } else if (p.toLowerCase(Locale.ROOT).matches("/+(maps/api/geocode/json|maccountsweb/accountservice/v1/tokens|ucom/v1/account-tokens)/*")) {
                // outside services the app's settings point here: Google's geocoder, the card token services
                p = p.replaceAll("^/+", "/");
            } else {
                p = null;
            }
            r.path = p == null ? null : decode(p.replaceAll("/+$", "").isEmpty() ? "/" : p.replaceAll("/+$", ""));
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    if (kv.isEmpty()) {
                        continue;
                    }
                    int eq = kv.indexOf('=');
                    String k = decode(eq < 0 ? kv : kv.substring(0, eq));
                    String v = eq < 0 ? "" : decode(kv.substring(eq + 1));
                    r.query.put(k, v);
                }
            }
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey().toLowerCase(Locale.ROOT), String.join(",", h.getValue()));
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String line : cookieHeaders) {
                    for (String part : line.split("[;,]")) {
                        int eq = part.indexOf('=');
                        if (eq > 0) {
                            r.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                        }
                    }
                }
            }
            r.rawBody = readAll(ex.getRequestBody(), r.header("content-type"));
            if (!r.rawBody.trim().isEmpty()) {
                try {
                    r.bodyElement = JsonParser.parseString(r.rawBody);
                    if (r.bodyElement.isJsonObject()) {
                        r.body = r.bodyElement.getAsJsonObject();
                    }
                } catch (RuntimeException notJson) {
                    // non-JSON bodies (form posts) stay in rawBody
                }
            }
            return r;
        }

        String q(String key) {
            String v = query.get(key);
            if (v == null) {
                for (Map.Entry<String, String> e : query.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(key)) {
                        return e.getValue();
                    }
                }
            }
            return v;
        }

        String var(int i) {
            return i < vars.size() ? decode(vars.get(i)) : null;
        }

        /** A body member as text, or null. */
        String b(String key) {
            return Json.str(body, key);
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The body in the charset its Content-Type names; with none named, ISO-8859-1, as a servlet container reads it. */
    private static String readAll(InputStream in, String contentType) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        Matcher m = Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(contentType == null ? "" : contentType);
        return new String(out.toByteArray(), m.find() ? Charset.forName(m.group(1)) : StandardCharsets.ISO_8859_1);
    }
}
