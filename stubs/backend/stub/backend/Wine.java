package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.BackendServer.ApiError;
import stub.backend.BackendServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wine list, wine lockers (a token from /winelocker/authenticate, sent back as the userToken header),
 * locker messages, gifts, keyholders, comments and history, and wine moments.
 */
final class Wine {

    private final BackendServer srv;
    private final Store st;
    private final Accounts accounts;
    private int nextWineUser = 5000;

    Wine(BackendServer srv) {
        this.srv = srv;
        this.st = srv.store;
        this.accounts = new Accounts(srv);
    }

    void register() {
        srv.on("/winelist", this::wineList);
        srv.on("/allWines", r -> Json.obj("version", Json.integer(st.seed, "wineListVersion", 1), "wines", Json.a(st.seed, "wines").deepCopy()));
        srv.on("/winelocker/authenticate", this::authenticate);
        srv.on("/winelocker/messages", this::messages);
        srv.on("/winelocker/message/read", this::markRead);
        srv.on("/winelocker/owner/lockers", this::ownerLockers);
        srv.on("/winelocker/lockers", this::lockersAtLocation);
        srv.on("/winelocker/locker", r -> lockerView(locker(intQ(r, "lockerID")), true));
        srv.on("/winelocker/locker/wine", this::lockerWine);
        srv.on("/winelocker/locker/wine/add", this::addWine);
        srv.on("/winelocker/locker/edit", this::editLocker);
        srv.on("/winelocker/locker/gift/create", this::createGift);
        srv.on("/winelocker/locker/gifts", this::giftList);
        srv.on("/winelocker/locker/gift/accept", this::acceptGift);
        srv.on("/winelocker/locker/gifts/redeem", this::redeemGifts);
        srv.on("/winelocker/locker/owner/invite", this::invite);
        srv.on("/winelocker/locker/owner/remove", this::removeOwner);
        srv.on("/winelocker/locker/owner/accept", this::acceptInvite);
        srv.on("/winelocker/locker/history", this::lockerHistory);
        srv.on("/winelocker/comments", this::comments);
        srv.on("/winelocker/comment/post", this::postComment);
        srv.on("/winemoments/feeds", this::feeds);
        srv.on("/winemoments/trending", this::trending);
        srv.on("/winemoments/like", r -> mark(r, "likedMomentId", true));
        srv.on("/winemoments/report", r -> mark(r, "reportedMomentId", false));
        srv.on("/winemoments/delete", this::deleteMoment);
        srv.on("/winemoments/create", r -> saveMoment(r, false));
        srv.on("/winemoments/update", r -> saveMoment(r, true));
        srv.on("/winemoments/details", r -> momentView(moment(r.q("momentId"))));
        srv.on("/winemoments/session", r -> Json.obj("ks", st.token(), "partnerId", r.q("partnerId")));
        srv.on("/winemoments/photos/upload", this::uploadPhoto);
        srv.on("/winemoments/photos/delete", r -> Json.obj("success", st.seed.has("photo-" + r.q("entryId"))
                && st.seed.remove("photo-" + r.q("entryId")) != null));
        srv.onPattern("/winemoments/*", this::myMoments);
    }

    private static long millis(String iso) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(iso).getTime();
        } catch (java.text.ParseException | NullPointerException e) {
            return 0L;
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static int intQ(Req r, String key) throws ApiError {
        String v = r.q(key);
        if (v == null) {
            v = Json.str(r.body, key);
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            throw new ApiError("INVALID_REQUEST", "Missing " + key + ".");
        }
    }

    // ---- wine list ----

    private Object wineList(Req r) {
        String location = r.q("locationID");
        // the app asks by restaurant number; its wines are kept under the restaurant's wine location
        JsonObject rest = st.restaurant(location, true);
        String wineLocation = rest == null ? location : Json.str(rest, "wineLocationID", location);
        JsonArray wines = new JsonArray();
        for (JsonElement e : Json.a(st.seed, "wines")) {
            JsonObject w = e.getAsJsonObject();
            boolean here = location == null;
            for (JsonElement l : Json.a(w, "locationIDs")) {
                here |= l.getAsString().equals(wineLocation);
            }
            if (here) {
                JsonObject c = w.deepCopy();
                c.addProperty("locationID", location);
                wines.add(c);
            }
        }
        int offset = Math.max(0, Json.integer(Json.obj("v", r.q("offset")), "v", 0));
        int max = Json.integer(Json.obj("v", r.q("max")), "v", wines.size());
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(wines.size(), offset + max); i++) {
            page.add(wines.get(i));
        }
        return Json.obj("version", Json.integer(st.seed, "wineListVersion", 1), "wines", page);
    }

    // ---- single sign-on ----

    private Object authenticate(Req r) throws ApiError {
        String email = Json.str(r.body, "email", Json.str(r.body, "username"));
        if (Json.blank(email)) {
            throw new ApiError("INVALID_REQUEST", "Missing email.");
        }
        int id = -1;
        for (JEntry e : wineUserEntries()) {
            if (email.equalsIgnoreCase(Json.str(e.user, "email"))) {
                id = e.id;
            }
        }
        if (id < 0) {
            id = ++nextWineUser;
            st.wineUsers.put(id, Json.obj("userID", id, "email", email.toLowerCase(), "firstName", Json.str(r.body, "firstName"),
                    "lastName", Json.str(r.body, "lastName"), "externalAccountID", Json.str(r.body, "externalAccountID")));
            claimSeeded(id, email);
        }
        String token = st.token();
        st.ssoTokens.put(token, id);
        return Json.obj("token", token, "userID", id, "email", email.toLowerCase());
    }

    private static final class JEntry {
        int id;
        JsonObject user;
    }

    private List<JEntry> wineUserEntries() {
        List<JEntry> out = new ArrayList<>();
        for (java.util.Map.Entry<Integer, JsonObject> e : st.wineUsers.entrySet()) {
            JEntry j = new JEntry();
            j.id = e.getKey();
            j.user = e.getValue();
            out.add(j);
        }
        return out;
    }

    /** Seeded locker owners and messages addressed to this email become this wine user's. */
    private void claimSeeded(int id, String email) {
        for (JsonObject l : st.lockers.values()) {
            for (JsonElement o : Json.a(l, "lockerOwners")) {
                if (email.equalsIgnoreCase(Json.str(o.getAsJsonObject(), "email"))) {
                    o.getAsJsonObject().addProperty("userID", id);
                }
            }
        }
        for (JsonElement e : Json.a(st.seed, "wineMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (email.equalsIgnoreCase(Json.str(m, "email"))) {
                int mid = Integer.parseInt(st.nextId());
                st.messages.put(mid, Json.obj("messageID", mid, "userID", id, "title", Json.str(m, "title"),
                        "message", Json.str(m, "message"), "messageType", Json.str(m, "messageType"), "status", "Received",
                        "createDate", now()));
            }
        }
    }

    /** The wine user of the request's userToken header. */
    private int wineUser(Req r) throws ApiError {
        Integer id = st.ssoTokens.get(r.header("userToken") == null ? "" : r.header("userToken"));
        if (id == null) {
            throw new ApiError("INVALID_TOKEN", "Your wine locker session has expired.");
        }
        return id;
    }

    // ---- messages ----

    private Object messages(Req r) throws ApiError {
        int id = wineUser(r);
        JsonArray list = new JsonArray();
        for (JsonObject m : st.messages.values()) {
            if (m.get("userID").getAsInt() == id) {
                list.add(m.deepCopy());
            }
        }
        return Json.obj("messages", list);
    }

    private Object markRead(Req r) throws ApiError {
        int id = wineUser(r);
        JsonObject m = st.messages.get(Json.integer(r.body, "messageID", -1));
        if (m == null || m.get("userID").getAsInt() != id) {
            throw new ApiError("MESSAGE_NOT_FOUND", "The message was not found.");
        }
        m.addProperty("status", "Read");
        m.addProperty("readDate", Json.str(r.body, "readDate", now()));
        return m.deepCopy();
    }

    // ---- lockers ----

    private JsonObject locker(int id) throws ApiError {
        JsonObject l = st.lockers.get(id);
        if (l == null) {
            throw new ApiError("LOCKER_NOT_FOUND", "The wine locker was not found.");
        }
        return l;
    }

    private static JsonObject ownerOf(JsonObject locker, int userId) {
        for (JsonElement o : Json.a(locker, "lockerOwners")) {
            JsonElement u = o.getAsJsonObject().get("userID");
            if (u != null && !u.isJsonNull() && u.getAsInt() == userId) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject primaryOwner(JsonObject locker) {
        for (JsonElement o : Json.a(locker, "lockerOwners")) {
            if ("Primary".equalsIgnoreCase(Json.str(o.getAsJsonObject(), "lockerOwnerType"))) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject owned(Req r, int lockerId, boolean ownerOnly) throws ApiError {
        int user = wineUser(r);
        JsonObject l = locker(lockerId);
        JsonObject o = ownerOf(l, user);
        if (o == null || ownerOnly && !"Primary".equalsIgnoreCase(Json.str(o, "lockerOwnerType"))) {
            throw new ApiError("NOT_AUTHORIZED", "You are not allowed to change this locker.");
        }
        return l;
    }

    /** WineLockerListModel / GetWineLockerDetailModel view; wines are taken from the seed wine list. */
    private Object lockerView(JsonObject l, boolean withWines) {
        JsonObject v = l.deepCopy();
        JsonArray wines = new JsonArray();
        int pending = 0;
        for (JsonElement e : Json.a(l, "lockerWines")) {
            JsonObject lw = e.getAsJsonObject();
            if ("Pending".equalsIgnoreCase(Json.str(lw, "addStatus"))) {
                pending++;
            }
            wines.add(lockerWineView(lw));
        }
        v.add("lockerWines", withWines ? wines : new JsonArray());
        v.addProperty("wineCount", Json.a(l, "lockerWines").size());
        v.addProperty("pendingWineCount", pending);
        v.addProperty("venueID", Json.str(l, "locationID"));
        return v;
    }

    private JsonObject lockerWineView(JsonObject lw) {
        JsonObject w = st.wine(Json.integer(lw, "venueWineID", -1));
        JsonObject v = Json.obj("lockerWineID", Json.integer(lw, "lockerWineID", 0), "venueWineID", Json.integer(lw, "venueWineID", 0),
                "createDate", Json.str(lw, "createDate"), "addStatus", Json.str(lw, "addStatus", "Confirmed"),
                "visibility", Json.str(lw, "visibility", "PUBLIC"), "nickname", Json.str(lw, "nickname"),
                "isReserved", Json.bool(lw, "isReserved", false));
        if (w != null) {
            for (String k : new String[]{"name", "vintage", "varietalName", "countryName", "regionName", "subregionName",
                    "tastingNotes", "bottleSize", "imageUrl", "genomeWineID"}) {
                if (w.has(k)) {
                    v.add(k, w.get(k).deepCopy());
                }
            }
        }
        return v;
    }

    private Object ownerLockers(Req r) throws ApiError {
        int user = wineUser(r);
        JsonArray out = new JsonArray();
        for (JsonObject l : st.lockers.values()) {
            if (ownerOf(l, user) != null) {
                JsonObject v = (JsonObject) lockerView(l, true);
                JsonArray giftsIn = new JsonArray();
                for (JsonObject g : st.gifts.values()) {
                    if (g.get("recipientLockerID").getAsInt() == l.get("lockerID").getAsInt() && "Originated".equals(Json.str(g, "status"))) {
                        giftsIn.add(giftView(g));
                    }
                }
                v.add("giftNotifications", giftsIn);
                out.add(v);
            }
        }
        return Json.obj("lockers", out);
    }

    private Object lockersAtLocation(Req r) {
        String location = Json.str(r.body, "locationID");
        int offset = Json.integer(r.body, "offset", 0);
        int max = Json.integer(r.body, "max", 50);
        boolean wines = Json.bool(r.body, "populateWines", false);
        JsonArray out = new JsonArray();
        int seen = 0;
        for (JsonObject l : st.lockers.values()) {
            // the app sends the restaurant number as a number (0801 -> 801)
            if ((location == null || sameLocation(location, Json.str(l, "locationID"))) && "PUBLIC".equalsIgnoreCase(Json.str(l, "visibility"))) {
                if (seen++ >= offset && out.size() < max) {
                    out.add((JsonElement) lockerView(l, wines));
                }
            }
        }
        return Json.obj("lockers", out);
    }

    private static boolean sameLocation(String a, String b) {
        try {
            return b != null && Integer.parseInt(a.trim()) == Integer.parseInt(b.trim());
        } catch (NumberFormatException e) {
            return a.equals(b);
        }
    }

    private JsonObject findLockerWine(int lockerWineId) throws ApiError {
        for (JsonObject l : st.lockers.values()) {
            for (JsonElement e : Json.a(l, "lockerWines")) {
                if (Json.integer(e.getAsJsonObject(), "lockerWineID", -1) == lockerWineId) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new ApiError("WINE_NOT_FOUND", "The wine was not found in the locker.");
    }

    private int lockerOf(int lockerWineId) {
        for (JsonObject l : st.lockers.values()) {
            for (JsonElement e : Json.a(l, "lockerWines")) {
                if (Json.integer(e.getAsJsonObject(), "lockerWineID", -1) == lockerWineId) {
                    return l.get("lockerID").getAsInt();
                }
            }
        }
        return -1;
    }

    private Object lockerWine(Req r) throws ApiError {
        return lockerWineView(findLockerWine(intQ(r, "lockerWineID")));
    }

    /** Adds a bottle of a wine list wine to one of the user's lockers (pending until the restaurant confirms). */
    private Object addWine(Req r) throws ApiError {
        int lockerId = Json.integer(r.body, "lockerID", -1);
        JsonObject l = owned(r, lockerId, false);
        int wineId = Json.integer(r.body, "venueWineID", Json.integer(r.body, "wineID", -1));
        if (st.wine(wineId) == null) {
            throw new ApiError("WINE_NOT_FOUND", "The wine was not found.");
        }
        // one pending bottle per requested bottle
        for (int i = Math.max(1, Json.integer(r.body, "count", 1)); i > 0; i--) {
            JsonObject lw = Json.obj("lockerWineID", Integer.parseInt(st.nextId()), "venueWineID", wineId, "createDate", now(),
                    "addStatus", "Pending", "visibility", Json.str(l, "visibility"));
            Json.a(l, "lockerWines").add(lw);
        }
        history(lockerId, "WINE_ADDED", wineUser(r), Json.obj("venueWineID", wineId));
        return lockerView(l, true);
    }

    private Object editLocker(Req r) throws ApiError {
        JsonObject l = owned(r, Json.integer(r.body, "lockerID", -1), true);
        String name = Json.str(r.body, "name");
        if (name != null) {
            if (name.trim().isEmpty()) {
                throw new ApiError("INVALID_NAME", "Please enter a locker name.");
            }
            l.addProperty("name", name.trim());
        }
        String visibility = Json.str(r.body, "visibility");
        if (visibility != null) {
            l.addProperty("visibility", visibility.toUpperCase(Locale.ROOT));
        }
        for (JsonElement e : Json.a(r.body, "lockerWines")) {
            JsonObject change = e.getAsJsonObject();
            JsonObject lw = findLockerWine(Json.integer(change, "lockerWineID", -1));
            for (String k : new String[]{"nickname", "visibility"}) {
                if (change.has(k)) {
                    lw.add(k, change.get(k).deepCopy());
                }
            }
        }
        return lockerView(l, true);
    }

    // ---- gifts ----

    private JsonObject giftView(JsonObject g) {
        JsonObject v = g.deepCopy();
        JsonArray wines = new JsonArray();
        for (JsonElement id : Json.a(g, "venueWineIDs")) {
            JsonObject w = st.wine(id.getAsInt());
            if (w != null) {
                wines.add(Json.obj("name", Json.str(w, "name"), "vintage", Json.str(w, "vintage"), "varietal", Json.str(w, "varietalName")));
            }
        }
        v.add("giftWines", wines);
        v.remove("lockerWineIDs");
        return v;
    }

    private Object createGift(Req r) throws ApiError {
        int lockerId = Json.integer(r.body, "lockerID", -1);
        JsonArray lockerWineIds = Json.a(r.body, "lockerWineIDs");
        if (lockerId <= 0 && lockerWineIds.size() > 0) {
            // the app sends lockerID 0 when every bottle is gifted; the bottles name their locker
            lockerId = lockerOf(lockerWineIds.get(0).getAsInt());
        }
        JsonObject l = owned(r, lockerId, false);
        JsonArray venueIds = new JsonArray();
        for (JsonElement e : lockerWineIds) {
            JsonObject lw = findLockerWine(e.getAsInt());
            if (Json.bool(lw, "isReserved", false)) {
                throw new ApiError("WINE_RESERVED", "This bottle is already reserved for a gift.");
            }
            lw.addProperty("isReserved", true);
            venueIds.add(Json.integer(lw, "venueWineID", 0));
        }
        if (venueIds.size() == 0) {
            for (JsonElement e : Json.a(r.body, "venueWineIDs")) {
                venueIds.add(e.getAsInt());
            }
        }
        if (venueIds.size() == 0) {
            throw new ApiError("INVALID_REQUEST", "Please choose the wines to gift.");
        }
        int giftId = Integer.parseInt(st.nextId());
        // the history names the sender (their account) and, for a gift to a locker, the receiving locker's owner
        JsonObject sender = st.wineUsers.get(wineUser(r));
        JsonObject senderAccount = sender == null ? null : st.accountByEmail(Json.str(sender, "email"));
        JsonObject recipient = primaryOwner(st.lockers.get(Json.integer(r.body, "recipientLockerID", 0)));
        JsonObject g = Json.obj("giftID", giftId, "lockerID", lockerId, "venueWineIDs", venueIds, "lockerWineIDs", lockerWineIds.deepCopy(),
                "recipientLockerID", Json.integer(r.body, "recipientLockerID", 0),
                "gifterFirstName", senderAccount != null ? Json.str(Json.o(senderAccount, "name"), "firstname") : Json.str(sender, "firstName"),
                "recipientFirstName", Json.str(r.body, "recipientFirstName", Json.str(recipient, "firstName")),
                "recipientLastName", Json.str(r.body, "recipientLastName", Json.str(recipient, "lastName")),
                "gifteeEmail", Json.str(r.body, "gifteeEmail"), "giftMessage", Json.str(r.body, "giftMessage"),
                "bottleCount", venueIds.size(), "status", "Originated", "createDate", now());
        st.gifts.put(giftId, g);
        history(lockerId, "GIFT_SENT", wineUser(r), Json.obj("giftID", giftId));
        Json.a(l, "giftReserved").add(giftView(g));
        return giftView(g);
    }

    private Object giftList(Req r) throws ApiError {
        wineUser(r);
        String recipient = r.q("recipientLockerID");
        String sender = r.q("lockerID");
        JsonArray out = new JsonArray();
        for (JsonObject g : st.gifts.values()) {
            if (recipient != null && recipient.equals(Json.str(g, "recipientLockerID")) || sender != null && sender.equals(Json.str(g, "lockerID"))) {
                out.add(giftView(g));
            }
        }
        return Json.obj("gifts", out);
    }

    /** Accepting moves the gifted bottles to the recipient's locker; declining releases them. */
    private Object acceptGift(Req r) throws ApiError {
        int user = wineUser(r);
        JsonObject g = st.gifts.get(Json.integer(r.body, "giftID", -1));
        if (g == null || !"Originated".equals(Json.str(g, "status"))) {
            throw new ApiError("GIFT_NOT_FOUND", "The gift was not found.");
        }
        boolean accepted = Json.bool(r.body, "isAccepted", false);
        JsonObject from = locker(g.get("lockerID").getAsInt());
        JsonObject to = null;
        for (JsonObject l : st.lockers.values()) {
            if (l.get("lockerID").getAsInt() == g.get("recipientLockerID").getAsInt() || to == null && ownerOf(l, user) != null) {
                to = l;
            }
        }
        if (accepted && (to == null || ownerOf(to, user) == null)) {
            throw new ApiError("NOT_AUTHORIZED", "This gift is for another guest.");
        }
        JsonArray keep = new JsonArray();
        for (JsonElement e : Json.a(from, "lockerWines")) {
            boolean gifted = Json.a(g, "lockerWineIDs").contains(e.getAsJsonObject().get("lockerWineID"));
            if (gifted && accepted) {
                JsonObject moved = e.getAsJsonObject().deepCopy();
                moved.addProperty("isReserved", false);
                Json.a(to, "lockerWines").add(moved);
            } else {
                if (gifted) {
                    e.getAsJsonObject().addProperty("isReserved", false);
                }
                keep.add(e);
            }
        }
        from.add("lockerWines", keep);
        g.addProperty("status", accepted ? "Accepted" : "Declined");
        g.addProperty("updateDate", now());
        if (accepted) {
            g.addProperty("recipientLockerID", to.get("lockerID").getAsInt());
            history(to.get("lockerID").getAsInt(), "GIFT_RECEIVED", user, Json.obj("giftID", g.get("giftID").getAsInt()));
        }
        return giftView(g);
    }

    private Object redeemGifts(Req r) throws ApiError {
        wineUser(r);
        JsonArray ids = r.bodyElement != null && r.bodyElement.isJsonArray() ? r.bodyElement.getAsJsonArray() : Json.a(r.body, "giftIDs");
        if (ids.size() == 0 && r.q("giftIDs") != null) {
            for (String s : r.q("giftIDs").split(",")) {
                ids.add(Integer.parseInt(s.trim()));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject g = st.gifts.get(id.getAsInt());
            if (g != null) {
                g.addProperty("status", "Redeemed");
                g.addProperty("redeemedBottleCount", Json.integer(g, "bottleCount", 0));
                out.add(giftView(g));
            }
        }
        return Json.obj("gifts", out);
    }

    // ---- keyholders ----

    private Object invite(Req r) throws ApiError {
        int lockerId = Json.integer(r.body, "lockerID", -1);
        JsonObject l = owned(r, lockerId, true);
        JsonArray owners = Json.a(l, "lockerOwners");
        for (JsonElement e : Json.a(r.body, "invitees")) {
            JsonObject inv = e.getAsJsonObject();
            JsonObject guest = Json.o(inv, "guestInfo") != null ? Json.o(inv, "guestInfo") : inv;
            String email = Json.str(guest, "email");
            if (email == null || !email.contains("@")) {
                throw new ApiError("INVALID_EMAIL", "Please enter a valid email address.");
            }
            Integer known = null;
            for (JEntry u : wineUserEntries()) {
                if (email.equalsIgnoreCase(Json.str(u.user, "email"))) {
                    known = u.id;
                }
            }
            if (known == null) {
                // the invitee gets a locker service account, found again when they sign on with this email
                known = ++nextWineUser;
                st.wineUsers.put(known, Json.obj("userID", known, "email", email.toLowerCase(), "firstName", Json.str(guest, "firstName"),
                        "lastName", Json.str(guest, "lastName")));
                claimSeeded(known, email);
            }
            owners.add(Json.obj("lockerOwnerID", Integer.parseInt(st.nextId()), "userID", known, "email", email.toLowerCase(),
                    "username", email.toLowerCase(),
                    "firstName", Json.str(guest, "firstName"), "lastName", Json.str(guest, "lastName"),
                    "lockerOwnerType", "Secondary", "status", "INVITED", "consumeCount", 0));
            if (known != null) {
                int mid = Integer.parseInt(st.nextId());
                st.messages.put(mid, Json.obj("messageID", mid, "userID", known, "title", "Wine locker invitation",
                        "message", Json.str(r.body, "message", "You have been invited to a wine locker."), "messageType", "INVITE",
                        "status", "Received", "createDate", now()));
            }
        }
        return lockerView(l, false);
    }

    private Object removeOwner(Req r) throws ApiError {
        JsonObject l = owned(r, Json.integer(r.body, "lockerID", -1), true);
        int ownerId = Json.integer(r.body, "lockerOwnerID", -1);
        JsonArray owners = Json.a(l, "lockerOwners");
        for (int i = 0; i < owners.size(); i++) {
            JsonObject o = owners.get(i).getAsJsonObject();
            if ((Json.integer(o, "lockerOwnerID", -2) == ownerId || Json.integer(o, "userID", -2) == ownerId)
                    && !"Primary".equalsIgnoreCase(Json.str(o, "lockerOwnerType"))) {
                owners.remove(i);
                return lockerView(l, false);
            }
        }
        throw new ApiError("OWNER_NOT_FOUND", "The keyholder was not found.");
    }

    private Object acceptInvite(Req r) throws ApiError {
        int user = wineUser(r);
        JsonObject me = st.wineUsers.get(user);
        JsonObject l = locker(Json.integer(r.body, "lockerID", -1));
        for (JsonElement e : Json.a(l, "lockerOwners")) {
            JsonObject o = e.getAsJsonObject();
            if ("INVITED".equals(Json.str(o, "status")) && me != null && Json.str(me, "email").equalsIgnoreCase(Json.str(o, "email"))) {
                o.addProperty("status", "ACTIVE");
                o.addProperty("userID", user);
                return lockerView(l, true);
            }
        }
        throw new ApiError("INVITATION_NOT_FOUND", "The invitation was not found.");
    }

    // ---- history and comments ----

    private void history(int lockerId, String type, int user, JsonObject detail) {
        JsonObject h = Json.obj("lockerID", lockerId, "type", type, "userID", user, "createDate", now());
        Json.merge(h, detail);
        st.history.add(h);
    }

    private Object lockerHistory(Req r) throws ApiError {
        int lockerId = intQ(r, "lockerID");
        owned(r, lockerId, false);
        JsonArray wines = new JsonArray();
        JsonArray giftsSent = new JsonArray();
        JsonArray giftsIn = new JsonArray();
        JsonArray commentHistory = new JsonArray();
        // the locker's bottles with their add status (Confirmed = purchased, Pending = not yet confirmed)
        for (JsonElement e : Json.a(locker(lockerId), "lockerWines")) {
            wines.add(lockerWineView(e.getAsJsonObject()));
        }
        for (JsonObject h : st.history) {
            if (h.get("lockerID").getAsInt() != lockerId) {
                continue;
            }
            String type = Json.str(h, "type");
            if ("GIFT_SENT".equals(type) || "GIFT_RECEIVED".equals(type)) {
                JsonObject g = st.gifts.get(Json.integer(h, "giftID", -1));
                if (g != null) {
                    ("GIFT_SENT".equals(type) ? giftsSent : giftsIn).add(giftView(g));
                }
            }
        }
        for (JsonObject c : st.comments) {
            if (Json.integer(c, "lockerID", -1) == lockerId) {
                commentHistory.add(c.deepCopy());
            }
        }
        return Json.obj("wineHistory", wines, "giftHistory", giftsSent, "receivedGiftHistory", giftsIn, "commentHistory", commentHistory);
    }

    private Object comments(Req r) throws ApiError {
        wineUser(r);
        Integer lockerId = r.body.has("lockerID") ? Json.integer(r.body, "lockerID", -1) : null;
        String lockerWineId = r.q("lockerWineID");
        int offset = Json.integer(Json.obj("v", r.q("offset")), "v", 0);
        int max = Json.integer(Json.obj("v", r.q("max")), "v", 50);
        List<JsonObject> match = new ArrayList<>();
        for (JsonObject c : st.comments) {
            if (lockerId != null && Json.integer(c, "lockerID", -1) == lockerId
                    || lockerWineId != null && lockerWineId.equals(Json.str(c, "lockerWineID"))) {
                match.add(c);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = match.size() - 1 - offset; i >= 0 && out.size() < max; i--) {
            out.add(match.get(i).deepCopy());
        }
        return Json.obj("comments", out, "totalCount", match.size());
    }

    private Object postComment(Req r) throws ApiError {
        int user = wineUser(r);
        String text = Json.str(r.body, "comment");
        if (Json.blank(text)) {
            throw new ApiError("INVALID_COMMENT", "Please enter a comment.");
        }
        for (String word : stringList(Json.a(Json.o(st.seed, "siteSettings"), "profanityWords"))) {
            if (text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) {
                throw new ApiError("INVALID_COMMENT", "Please keep comments friendly.");
            }
        }
        JsonObject me = st.wineUsers.get(user);
        JsonObject c = Json.obj("commentID", Integer.parseInt(st.nextId()), "lockerID", Json.integer(r.body, "lockerID", 0),
                "lockerWineID", Json.str(r.body, "lockerWineID"), "commenterUserID", user, "comment", text.trim(),
                "firstName", Json.str(r.body, "firstName", me == null ? null : Json.str(me, "firstName")), "createDate", now());
        st.comments.add(c);
        return c.deepCopy();
    }

    private static List<String> stringList(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsString());
        }
        return out;
    }

    // ---- wine moments ----

    private JsonObject moment(String id) throws ApiError {
        JsonObject m = id == null ? null : st.moments.get(id);
        if (m == null || Json.bool(m, "deleted", false)) {
            throw new ApiError("MOMENT_NOT_FOUND", "The wine moment was not found.");
        }
        return m;
    }

    private Object momentView(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.remove("likedBy");
        v.remove("reportedBy");
        v.addProperty("numberOfLikes", Json.a(m, "likedBy").size());
        return v;
    }

    private List<JsonObject> visibleMoments() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.moments.values()) {
            if (!Json.bool(m, "deleted", false) && Json.a(m, "reportedBy").size() < 3) {
                out.add(m);
            }
        }
        out.sort((a, b) -> Json.str(b, "datePosted", "").compareTo(Json.str(a, "datePosted", "")));
        return out;
    }

    private Object feeds(Req r) {
        int offset = Json.integer(Json.obj("v", r.q("offset")), "v", 0);
        int max = Json.integer(Json.obj("v", r.q("max")), "v", 5);
        List<JsonObject> all = visibleMoments();
        JsonArray out = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + max); i++) {
            out.add((JsonElement) momentView(all.get(i)));
        }
        return Json.obj("wineMomentFeeds", out);
    }

    /** Wines ranked by the likes of the moments that feature them. */
    private Object trending(Req r) {
        java.util.Map<String, int[]> score = new java.util.LinkedHashMap<>();
        java.util.Map<String, JsonObject> wine = new java.util.LinkedHashMap<>();
        for (JsonObject m : visibleMoments()) {
            JsonObject w = Json.o(m, "wine");
            if (w == null) {
                continue;
            }
            String key = Json.str(w, "id", Json.str(w, "name"));
            wine.putIfAbsent(key, w);
            score.computeIfAbsent(key, k -> new int[1])[0] += 1 + Json.a(m, "likedBy").size();
        }
        List<String> keys = new ArrayList<>(score.keySet());
        keys.sort((a, b) -> score.get(b)[0] - score.get(a)[0]);
        int max = Json.integer(Json.obj("v", r.q("max")), "v", 20);
        JsonArray out = new JsonArray();
        for (String k : keys.subList(0, Math.min(max, keys.size()))) {
            out.add(Json.obj("wine", wine.get(k).deepCopy(), "label", Json.str(wine.get(k), "name")));
        }
        return Json.obj("trendingWines", out);
    }

    private Object mark(Req r, String listKey, boolean like) throws ApiError {
        JsonObject a = accounts.user(r);
        JsonObject m = moment(Json.str(r.body, "momentId"));
        String me = Json.str(a, "userId");
        JsonArray by = Json.a(m, like ? "likedBy" : "reportedBy");
        JsonArray mine = Json.a(a, listKey);
        boolean undo = like && "false".equalsIgnoreCase(Json.str(r.body, "isApply"));
        for (int i = by.size() - 1; i >= 0; i--) {
            if (by.get(i).getAsString().equals(me)) {
                by.remove(i);
            }
        }
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (mine.get(i).getAsString().equals(Json.str(m, "momentId"))) {
                mine.remove(i);
            }
        }
        if (!undo) {
            by.add(me);
            mine.add(Json.str(m, "momentId"));
        }
        m.add(like ? "likedBy" : "reportedBy", by);
        a.add(listKey, mine);
        return momentView(m);
    }

    private Object deleteMoment(Req r) throws ApiError {
        JsonObject a = accounts.user(r);
        JsonObject m = moment(Json.str(r.body, "momentId"));
        if (!Json.str(a, "userId").equals(Json.str(m, "ownerUserId"))) {
            throw new ApiError("NOT_AUTHORIZED", "You can only delete your own wine moments.");
        }
        m.addProperty("deleted", true);
        return Json.obj("success", true, "momentId", Json.str(m, "momentId"));
    }

    private Object saveMoment(Req r, boolean update) throws ApiError {
        JsonObject a = accounts.user(r);
        // the app sends {"userId": ..., "wineMoment": {...}}
        JsonObject body = Json.o(r.body, "wineMoment") != null ? Json.o(r.body, "wineMoment") : r.body;
        JsonObject m;
        if (update) {
            m = moment(Json.str(body, "momentId"));
            if (!Json.str(a, "userId").equals(Json.str(m, "ownerUserId"))) {
                throw new ApiError("NOT_AUTHORIZED", "You can only change your own wine moments.");
            }
        } else {
            if (Json.o(body, "wine") == null) {
                throw new ApiError("INVALID_REQUEST", "Please choose a wine.");
            }
            m = Json.obj("momentId", st.nextId(), "ownerUserId", Json.str(a, "userId"), "datePosted", now(),
                    "likedBy", new JsonArray(), "reportedBy", new JsonArray());
            st.moments.put(Json.str(m, "momentId"), m);
        }
        for (String k : new String[]{"wine", "note", "location", "label", "imageUrls", "type"}) {
            if (body.has(k)) {
                m.add(k, body.get(k).deepCopy());
            }
        }
        // the app URL-encodes the wine's varietal and region: kept decoded, as a server reads form values
        for (String k : new String[]{"varietal", "region"}) {
            if (Json.str(Json.o(m, "wine"), k) != null) {
                Json.o(m, "wine").addProperty(k, BackendServer.decode(Json.str(Json.o(m, "wine"), k)));
            }
        }
        JsonObject name = Json.o(a, "name");
        m.add("userInfo", Json.obj("userId", Json.str(a, "userId"), "firstName", Json.str(name, "firstname"),
                "lastName", Json.str(name, "lastname"), "picture", Json.str(a, "picture")));
        // answered with the owner's moments (WineMomentUserInfoModel), as the app stores them in the profile
        return myMomentsOf(Json.str(a, "userId"));
    }

    private Object myMoments(Req r) {
        return myMomentsOf(r.var(0));
    }

    private Object myMomentsOf(String userId) {
        JsonArray mine = new JsonArray();
        for (JsonObject m : visibleMoments()) {
            if (userId.equals(Json.str(m, "ownerUserId"))) {
                JsonObject v = (JsonObject) momentView(m);
                // my moments carry their date as epoch milliseconds (MyWineMomentModel's users parse a long)
                v.addProperty("datePosted", String.valueOf(millis(Json.str(m, "datePosted"))));
                mine.add(v);
            }
        }
        JsonObject a = st.accounts.get(userId);
        return Json.obj("myWineMoments", mine, "likedMomentId", Json.a(a, "likedMomentId").deepCopy(),
                "reportedMomentId", Json.a(a, "reportedMomentId").deepCopy());
    }

    private Object uploadPhoto(Req r) {
        // The photo itself is not kept in this stub: only the request body's length is recorded
        // under a "photo-" key in the seed, and the returned address is built from the entry id
        // but serves no image, whereas a real upload service stores the photo so that its address
        // can be fetched.
        String entryId = "0_" + st.token().substring(0, 8);
        st.seed.addProperty("photo-" + entryId, r.rawBody.length());
        String url = "https://media.restaurant.example/wine-moments/" + entryId + ".jpg";
        // the upload through the gateway answers with the photo's address as dataUrl
        return Json.obj("entryId", entryId, "id", entryId, "url", url, "dataUrl", url);
    }
}
