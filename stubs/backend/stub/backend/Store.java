package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** In-memory state of the backend stand-in, seeded from seed.json. */
final class Store {

    final JsonObject seed;
    /** userId -> account (the stored profile plus "password"). */
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** session token -> userId. */
    final Map<String, String> sessions = new LinkedHashMap<>();
    /** confirmationNumber -> reservation. */
    final Map<String, JsonObject> reservations = new LinkedHashMap<>();
    /** orderId -> order. */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** paymentCode -> restaurant check. */
    final Map<String, JsonObject> checks = new LinkedHashMap<>();
    /** wine locker SSO token -> wine user id. */
    final Map<String, Integer> ssoTokens = new LinkedHashMap<>();
    /** wine user id -> SSO user (email, names, externalAccountID). */
    final Map<Integer, JsonObject> wineUsers = new LinkedHashMap<>();
    final Map<Integer, JsonObject> lockers = new LinkedHashMap<>();
    final Map<Integer, JsonObject> gifts = new LinkedHashMap<>();
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> history = new ArrayList<>();
    final Map<Integer, JsonObject> messages = new LinkedHashMap<>();
    final Map<String, JsonObject> moments = new LinkedHashMap<>();
    final List<JsonObject> notifications = new ArrayList<>();
    /** one-time tokens issued by the payment stand-ins (session, rsa). */
    final Map<String, JsonObject> paymentTokens = new LinkedHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long sequence = 200000;

    private Store(JsonObject seed) {
        this.seed = seed;
    }

    static Store load() throws IOException {
        File f = findSeed();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        Store s = new Store(seed);
        s.init();
        return s;
    }

    /** seed.json: -Dstub.backend.seed, else stubs/backend/seed.json found from the working dir or the class location. */
    private static File findSeed() throws IOException {
        String prop = System.getProperty("stub.backend.seed");
        if (prop != null && new File(prop).isFile()) {
            return new File(prop);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory is enough
        }
        for (File start : starts) {
            for (File d = start; d != null; d = d.getParentFile()) {
                for (String rel : new String[]{"stubs/backend/seed.json", "backend/seed.json", "seed.json"}) {
                    File c = new File(d, rel);
                    if (c.isFile()) {
                        return c;
                    }
                }
            }
        }
        throw new IOException("seed.json of the backend stand-in not found (set -Dstub.backend.seed)");
    }

    private void init() {
        for (JsonElement e : Json.a(seed, "accounts")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            accounts.put(Json.str(a, "userId"), a);
        }
        for (JsonElement e : Json.a(seed, "checks")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            checks.put(Json.str(c, "paymentCode"), c);
        }
        for (JsonElement e : Json.a(seed, "giftCardOrders")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            orders.put(Json.str(o, "orderId"), o);
        }
        for (JsonElement e : Json.a(seed, "wineLockers")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            lockers.put(l.get("lockerID").getAsInt(), l);
        }
        for (JsonElement e : Json.a(seed, "wineMoments")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            moments.put(Json.str(m, "momentId"), m);
        }
    }

    synchronized String nextId() {
        return String.valueOf(++sequence);
    }

    String token() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    JsonObject accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (JsonObject a : accounts.values()) {
            if (email.trim().equalsIgnoreCase(Json.str(a, "email"))) {
                return a;
            }
        }
        return null;
    }

    JsonArray restaurants() {
        return Json.a(seed, "restaurants");
    }

    /** A restaurant by its id, or by its restaurant number when byNumber (either is tried). */
    JsonObject restaurant(String idOrNumber, boolean byNumber) {
        if (idOrNumber == null) {
            return null;
        }
        JsonObject other = null;
        for (JsonElement e : restaurants()) {
            JsonObject r = e.getAsJsonObject();
            boolean idMatch = idOrNumber.equalsIgnoreCase(Json.str(r, "id"));
            boolean numMatch = idOrNumber.equalsIgnoreCase(Json.str(r, "restaurantNumber"))
                    || stripZeros(idOrNumber).equals(stripZeros(Json.str(r, "restaurantNumber")));
            if (byNumber ? numMatch : idMatch) {
                return r;
            }
            if (idMatch || numMatch) {
                other = r;
            }
        }
        return other;
    }

    private static String stripZeros(String s) {
        return s == null ? "" : s.replaceFirst("^0+", "").toLowerCase(Locale.ROOT);
    }

    JsonObject wine(int wineId) {
        for (JsonElement e : Json.a(seed, "wines")) {
            if (e.getAsJsonObject().get("wineID").getAsInt() == wineId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
