/*
 * Answers the site, restaurant, menu, reservation and form routes that register() binds on the
 * BackendServer, building each reply from the Store's seed JSON and its in-memory collections.
 * Restaurant summaries and details work out today's open state, close time and holiday messages
 * from the restaurant's weekly "OP" hours and its holidays list, using the restaurant's time zone.
 * Reservation checks and saves share one slot calculation. It steps every 15 minutes from opening
 * to an hour before closing, and keeps a time only while the guests already booked at that time
 * plus the new party fit the seat count, which defaults to 40. Saved, updated and cancelled
 * reservations live in the Store's reservations map, keyed by confirmation number, and
 * notifications and form submissions are appended to its notifications list.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.BackendServer.ApiError;
import stub.backend.BackendServer.Req;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Site settings, content pages, restaurants (search by distance, details with hours computed from
 * the seed's weekly hours and holidays), menus, reservations (slots computed from the day's open
 * hours, party size and tables already booked) and the contact / private dining forms.
 */
final class Dining {

    private static final int SLOT_MINUTES = 15;
    private static final int MAX_PARTY = 12;
    private final BackendServer srv;
    private final Store st;
    private final Accounts accounts;

    Dining(BackendServer srv) {
        this.srv = srv;
        this.st = srv.store;
        this.accounts = new Accounts(srv);
    }

    void register() {
        srv.on("/sitesettings", this::siteSettings);
        srv.onPattern("/media/*", this::image);
        srv.on("/stateslist", r -> Json.obj("availableStates", Json.a(st.seed, "states").deepCopy()));
        srv.on("/VersionInfoService/version", this::version);
        srv.on("/content", this::content);
        srv.on("/special", this::special);
        srv.on("/faq", r -> staticText("faq"));
        srv.on("/privacy", r -> staticText("privacy"));
        srv.on("/legal", r -> staticText("legal"));
        srv.on("/search/restaurant", this::search);
        srv.onPattern("/restaurant/*", r -> detail(restaurant(r.var(0), "true".equalsIgnoreCase(r.q("isNum"))), r));
        srv.onPattern("/restaurants/*/categories", this::categories);
        srv.onPattern("/restaurants/*/menu", this::menu);
        srv.onPattern("/restaurant/*/menu/*", this::menuItem);
        srv.on("/reservation/check", this::check);
        srv.on("/reservation/confirm", r -> saveReservation(r, false));
        srv.on("/reservation/update", r -> saveReservation(r, true));
        srv.on("/reservation/cancel", this::cancel);
        srv.on("/reservation/search", this::searchReservations);
        srv.on("/reservation/lookup", this::lookup);
        srv.on("/notification/email", this::notification);
        srv.on("/privatedining", r -> form(r, "privateDining"));
        srv.on("/nationalaccount", r -> form(r, "nationalAccount"));
        srv.onPattern("/docs/*", this::document);
    }

    // ---- site ----

    /** App upgrade check (AppUpgradeResponse: flags are "1"/"0"). */
    private Object version(Req r) {
        JsonObject v = Json.o(st.seed, "versionInfo");
        String current = Json.str(r.body, "upgradeFrom", Json.str(r.body, "currentVersion", r.q("upgradeFrom")));
        String[] published = BackendServer.versionInfo();
        String latest = published != null ? published[1] : Json.str(v, "latestVersion");
        String minimum = published != null ? published[0] : Json.str(v, "minimumVersion");
        boolean available = current != null && compare(latest, current) > 0;
        boolean mandatory = current != null && compare(minimum, current) > 0;
        return Json.obj("isUpdateAvailable", available ? "1" : "0", "isUpdateMandatory", mandatory ? "1" : "0",
                "version", latest, "updateURL", Json.str(v, "updateURL"), "minimumVersion", minimum,
                "maximumVersion", latest);
    }

    private static int compare(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A content page by contentName; "home/0801" falls back to "home/", "events/x" to "events/". */
    private Object content(Req r) throws ApiError {
        String name = r.q("contentName");
        JsonObject pages = Json.o(st.seed, "content");
        if (name == null) {
            throw new ApiError("CONTENT_NOT_FOUND", "Missing contentName.");
        }
        JsonObject page = Json.o(pages, name);
        if (page == null && name.contains("/")) {
            page = Json.o(pages, name.substring(0, name.indexOf('/') + 1));
        }
        if (page == null) {
            throw new ApiError("CONTENT_NOT_FOUND", "No content named " + name + ".");
        }
        if (page.has("html")) {
            JsonObject rest = st.restaurant(name.contains("/") ? name.substring(name.indexOf('/') + 1) : r.q("restNum"), true);
            return Json.str(page, "html").replace("{restaurantName}", rest == null ? "TCG" : Json.str(rest, "name"));
        }
        return page.get("json").deepCopy();
    }

    private Object special(Req r) throws ApiError {
        String id = r.q("specialId");
        for (JsonElement e : Json.a(st.seed, "specials")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.deepCopy();
            }
        }
        throw new ApiError("SPECIAL_NOT_FOUND", "This offer is no longer available.");
    }

    private Object staticText(String name) throws ApiError {
        JsonObject page = Json.o(Json.o(st.seed, "staticText"), name);
        if (page == null) {
            throw new ApiError("CONTENT_NOT_FOUND", "No content named " + name + ".");
        }
        return page.deepCopy();
    }

    // ---- restaurants ----

    private JsonObject restaurant(String id, boolean byNumber) throws ApiError {
        JsonObject r = st.restaurant(id, byNumber);
        if (r == null) {
            throw new ApiError("RESTAURANT_NOT_FOUND", "The restaurant was not found.");
        }
        return r;
    }

    private Object search(Req r) throws ApiError {
        double lat = Json.num(Json.obj("v", r.q("lat")), "v", Double.NaN);
        double lon = Json.num(Json.obj("v", r.q("long")), "v", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            throw new ApiError("INVALID_LOCATION", "Please enter a valid location.");
        }
        int offset = Math.max(0, Json.integer(Json.obj("v", r.q("offset")), "v", 0));
        int pageSize = Json.integer(Json.obj("v", r.q("pageSize")), "v", 20);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : st.restaurants()) {
            JsonObject x = summary(e.getAsJsonObject());
            x.addProperty("distance", Json.money(miles(lat, lon, Json.num(x, "latitude", 0), Json.num(x, "longitude", 0))));
            x.addProperty("distanceWithCurrentLocation", x.get("distance").getAsDouble());
            found.add(x);
        }
        found.sort(Comparator.comparingDouble(x -> x.get("distance").getAsDouble()));
        List<JsonObject> page = found.subList(Math.min(offset, found.size()),
                Math.min(found.size(), pageSize <= 0 ? found.size() : offset + pageSize));
        return Json.obj("restaurants", Json.arr(page), "totalCount", found.size());
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Fields shared by SearchResultRestaurant and RestaurantDetail, with today's state computed. */
    private JsonObject summary(JsonObject s) {
        JsonObject x = Json.obj("id", Json.str(s, "id"), "restaurantNumber", Json.str(s, "restaurantNumber"),
                "locationNumber", Json.str(s, "restaurantNumber"), "name", Json.str(s, "name"),
                "address", Json.o(s, "address").deepCopy(), "phoneNumber", Json.str(s, "phoneNumber"),
                "latitude", Json.num(s, "latitude", 0), "longitude", Json.num(s, "longitude", 0),
                "timeZoneInUTC", BackendServer.timeZone(s), "carPickup", false, "orderToGo", Json.bool(s, "orderToGo", false));
        TimeZone tz = TimeZone.getTimeZone(BackendServer.timeZone(s));
        Calendar now = Calendar.getInstance(tz, Locale.US);
        String[] open = openHours(s, now);
        boolean holiday = holiday(s, now) != null && Json.bool(holiday(s, now), "closed", true);
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        boolean isOpen = open != null && !holiday && minutes >= toMinutes(open[0]) && minutes < toMinutes(open[1]);
        x.addProperty("isOpen", isOpen);
        x.addProperty("closeTime", open == null || holiday ? null : display(open[1]));
        x.addProperty("daylightSavingTime", tz.inDaylightTime(now.getTime()));
        JsonArray messages = new JsonArray();
        JsonArray closedDays = new JsonArray();
        String holidayMessage = null;
        SimpleDateFormat mdy = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        mdy.setTimeZone(tz);
        for (int d = 0; d < 30; d++) {
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DATE, d);
            JsonObject h = holiday(s, day);
            if (h == null) {
                continue;
            }
            if (Json.bool(h, "closed", true)) {
                closedDays.add(mdy.format(day.getTime()));
            }
            if (holidayMessage == null && d < 14) {
                holidayMessage = Json.str(h, "message");
            }
            Calendar start = startOfDay(day);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DATE, 1);
            messages.add(Json.obj("message", Json.str(h, "message"), "textMessage", Json.str(h, "message"),
                    "messageDefault", Json.str(h, "message"), "textMessageDefault", Json.str(h, "message"),
                    "hourSource", "HOLIDAY", "startDate", Json.obj("time", start.getTimeInMillis()),
                    "endDate", Json.obj("time", end.getTimeInMillis() - 1), "showMessageOnly", !Json.bool(h, "closed", true),
                    "displayOrder", messages.size() + 1));
        }
        x.addProperty("holidayMessage", holidayMessage);
        x.addProperty("specialHourMessage", holidayMessage);
        x.add("messagesInfo", messages);
        x.add("closedDays", closedDays);
        return x;
    }

    private static Calendar startOfDay(Calendar c) {
        Calendar s = (Calendar) c.clone();
        s.set(Calendar.HOUR_OF_DAY, 0);
        s.set(Calendar.MINUTE, 0);
        s.set(Calendar.SECOND, 0);
        s.set(Calendar.MILLISECOND, 0);
        return s;
    }

    /** The seed holiday on that date ("MM-dd" recurring or "yyyy-MM-dd"), or null. */
    private static JsonObject holiday(JsonObject s, Calendar day) {
        String md = String.format(Locale.US, "%02d-%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
        String ymd = day.get(Calendar.YEAR) + "-" + md;
        for (JsonElement e : Json.a(s, "holidays")) {
            String d = Json.str(e.getAsJsonObject(), "date");
            if (md.equals(d) || ymd.equals(d)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The "OP" (open) hours of that weekday as {open, close} "HH:mm", or null when closed. */
    static String[] openHours(JsonObject s, Calendar day) {
        int dow = day.get(Calendar.DAY_OF_WEEK);
        for (JsonElement e : Json.a(s, "hours")) {
            JsonObject h = e.getAsJsonObject();
            if ("OP".equals(Json.str(h, "hourCode")) && contains(Json.a(h, "days"), dow)) {
                return new String[]{Json.str(h, "open"), Json.str(h, "close")};
            }
        }
        return null;
    }

    private static boolean contains(JsonArray days, int dow) {
        for (JsonElement d : days) {
            if (d.getAsInt() == dow) {
                return true;
            }
        }
        return false;
    }

    static int toMinutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** "17:00" -> "5:00 PM" (the app parses weekly hours with "h:mm a"). */
    static String display(String hhmm) {
        int m = toMinutes(hhmm);
        int h = m / 60 % 24;
        return String.format(Locale.US, "%d:%02d %s", h % 12 == 0 ? 12 : h % 12, m % 60, h < 12 ? "AM" : "PM");
    }

    /** RestaurantDetail: the summary plus weekly hours, hour info and the seed's extra details. */
    private Object detail(JsonObject s, Req r) {
        JsonObject x = summary(s);
        JsonArray weekly = new JsonArray();
        JsonArray restHourInfo = new JsonArray();
        TimeZone tz = TimeZone.getTimeZone(BackendServer.timeZone(s));
        Calendar today = Calendar.getInstance(tz, Locale.US);
        JsonArray openDays = new JsonArray();
        int order = 0;
        for (JsonElement e : Json.a(s, "hours")) {
            JsonObject h = e.getAsJsonObject();
            order++;
            for (JsonElement d : Json.a(h, "days")) {
                int dow = d.getAsInt();
                Calendar c = (Calendar) today.clone();
                c.set(Calendar.DAY_OF_WEEK, dow);
                String dayName = new SimpleDateFormat("EEE", Locale.US).format(c.getTime());
                weekly.add(Json.obj("dayOfWeek", dow, "startDay", dayName, "endDay", dayName,
                        "startTime", display(Json.str(h, "open")), "endTime", display(Json.str(h, "close")),
                        "openTimings", display(Json.str(h, "open")) + " - " + display(Json.str(h, "close")),
                        "hourCode", Json.str(h, "hourCode"), "hourTypeDesc", Json.str(h, "desc"), "displayOrder", order,
                        "isHolidayToday", dow == today.get(Calendar.DAY_OF_WEEK) && holiday(s, today) != null));
                if ("OP".equals(Json.str(h, "hourCode"))) {
                    openDays.add(dayName);
                }
            }
            JsonArray days = Json.a(h, "days");
            restHourInfo.add(Json.obj("hourCode", Json.obj("hourCode", Json.str(h, "hourCode"), "hourTypeName", Json.str(h, "desc"),
                            "hourTypeNameDefault", Json.str(h, "desc")),
                    "startTime", display(Json.str(h, "open")), "endTime", display(Json.str(h, "close")),
                    "restHour", display(Json.str(h, "open")) + " - " + display(Json.str(h, "close")),
                    "startDayOfWeek", days.size() > 0 ? days.get(0).getAsInt() : 0,
                    "endDayOfWeek", days.size() > 0 ? days.get(days.size() - 1).getAsInt() : 0, "displayOrder", order));
        }
        x.add("weeklyHours", weekly);
        x.add("restHourInfo", restHourInfo);
        x.add("openDays", openDays);
        x.add("specialHourInfo", x.get("messagesInfo").deepCopy());
        String[] open = openHours(s, today);
        x.addProperty("highTime", open == null ? null : open[1] + ":00");
        x.addProperty("lowTime", open == null ? null : open[0] + ":00");
        x.addProperty("additionalInformation", "");
        for (String k : new String[]{"isAppPayEnabled", "isLoyaltyEnabled", "webahead", "restBaseLeadTime", "mPayMaxThreshold",
                "additionalInformation", "smallImage", "largeImage", "indicatorCode", "sampleMenuDocs", "floorPlanDoc",
                "averageWaitTime", "fraudProtectMpayEnforceRestaurantEnabled"}) {
            if (s.has(k)) {
                x.add(k, s.get(k).deepCopy());
            }
        }
        // private dining documents (floor plan, sample menus) are served by this stand-in: /docs/... becomes a full URL
        List<JsonObject> docs = new ArrayList<>();
        if (Json.o(x, "floorPlanDoc") != null) {
            docs.add(Json.o(x, "floorPlanDoc"));
        }
        for (JsonElement e : Json.a(x, "sampleMenuDocs")) {
            docs.add(e.getAsJsonObject());
        }
        for (JsonObject d : docs) {
            JsonObject doc = Json.o(d, "document");
            if (doc != null && Json.str(doc, "url", "").startsWith("/")) {
                doc.addProperty("url", "http://" + r.header("host") + "/api/v1" + Json.str(doc, "url"));
            }
        }
        JsonObject user = accounts.userOrNull(r);
        boolean fav = false;
        if (user != null) {
            for (JsonElement e : Json.a(user, "favoriteRestaurants")) {
                fav |= Json.str(s, "id").equals(Json.str(e.getAsJsonObject(), "id"));
            }
        }
        x.addProperty("isFavorites", fav);
        return x;
    }

    // ---- menus ----

    private JsonArray menuCategories(JsonObject rest) {
        JsonObject menu = rest.has("menu") ? Json.o(rest, "menu") : Json.o(st.seed, "menu");
        return Json.a(menu, "categories");
    }

    private Object categories(Req r) throws ApiError {
        JsonArray out = new JsonArray();
        for (JsonElement e : menuCategories(restaurant(r.var(0), false))) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("subCategories");
            out.add(c);
        }
        return Json.obj("categories", out);
    }

    private Object menu(Req r) throws ApiError {
        String catId = r.q("catId");
        for (JsonElement e : menuCategories(restaurant(r.var(0), false))) {
            JsonObject c = e.getAsJsonObject();
            if (Json.str(c, "id").equals(catId)) {
                JsonArray subs = new JsonArray();
                for (JsonElement se : Json.a(c, "subCategories")) {
                    JsonObject sc = se.getAsJsonObject().deepCopy();
                    sc.addProperty("categoryName", Json.str(c, "name"));
                    for (JsonElement m : Json.a(sc, "menu")) {
                        m.getAsJsonObject().addProperty("category", Json.str(c, "name"));
                        m.getAsJsonObject().addProperty("subCategory", Json.str(sc, "name"));
                    }
                    subs.add(sc);
                }
                return Json.obj("categoryId", catId, "subCategories", subs);
            }
        }
        throw new ApiError("CATEGORY_NOT_FOUND", "The menu category was not found.");
    }

    private Object menuItem(Req r) throws ApiError {
        for (JsonElement e : menuCategories(restaurant(r.var(0), false))) {
            for (JsonElement se : Json.a(e.getAsJsonObject(), "subCategories")) {
                for (JsonElement m : Json.a(se.getAsJsonObject(), "menu")) {
                    if (Json.str(m.getAsJsonObject(), "id").equals(r.var(1))) {
                        return m.deepCopy();
                    }
                }
            }
        }
        throw new ApiError("MENU_ITEM_NOT_FOUND", "The menu item was not found.");
    }

    // ---- reservations ----

    private static Date parseAny(String s, String... patterns) {
        if (s == null) {
            return null;
        }
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                return f.parse(s.trim());
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    private static String fmt(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    /** Guests already booked at that restaurant, date (yyyy-MM-dd) and time (HH:mm), excluding one confirmation. */
    private int booked(String restaurantId, String day, String time, String except) {
        int n = 0;
        for (JsonObject res : st.reservations.values()) {
            if (restaurantId.equals(Json.str(res, "restaurantId")) && day.equals(Json.str(res, "day"))
                    && time.equals(Json.str(res, "time")) && !"Cancelled".equals(Json.str(res, "status"))
                    && !Json.str(res, "confirmationNumber").equals(except)) {
                n += Json.integer(res, "numberOfGuests", 0);
            }
        }
        return n;
    }

    /** Open slots of a day for a party, every 15 minutes from opening to an hour before closing. */
    private List<String> slots(JsonObject rest, Date day, int guests, String from, String to, String except) {
        List<String> out = new ArrayList<>();
        Calendar c = Calendar.getInstance(Locale.US);
        c.setTime(day);
        String[] open = openHours(rest, c);
        if (open == null || guests < 1 || guests > MAX_PARTY
                || holiday(rest, c) != null && Json.bool(holiday(rest, c), "closed", true)) {
            return out;
        }
        int capacity = Json.integer(rest, "seats", 40);
        int lo = Math.max(toMinutes(open[0]), from == null ? 0 : toMinutes(from));
        int hi = Math.min(toMinutes(open[1]) - 60, to == null ? 24 * 60 : toMinutes(to));
        String dayKey = fmt(day, "yyyy-MM-dd");
        for (int m = toMinutes(open[0]); m <= toMinutes(open[1]) - 60; m += SLOT_MINUTES) {
            String time = String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
            if (m >= lo && m <= hi && booked(Json.str(rest, "id"), dayKey, time, except) + guests <= capacity) {
                out.add(dayKey + "T" + time + ":00");
            }
        }
        return out;
    }

    private Object check(Req r) throws ApiError {
        JsonObject rest = restaurant(r.q("restaurantNumber"), true);
        Date when = parseAny(Json.str(r.body, "fullDateReserved"), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd");
        int guests = Json.integer(r.body, "numberOfGuest", 0);
        if (when == null || guests < 1) {
            throw new ApiError("INVALID_REQUEST", "Please choose a date, time and party size.");
        }
        if (guests > MAX_PARTY) {
            throw new ApiError("LARGE_PARTY", "For parties larger than " + MAX_PARTY + " please call the restaurant.");
        }
        List<String> slots = slots(rest, when, guests, trim(Json.str(r.body, "startTime")), trim(Json.str(r.body, "endTime")), null);
        return Json.obj("slots", Json.arr(slots), "confirmationCode", slots.isEmpty() ? null : st.code(8),
                "restaurantNumber", Json.str(rest, "restaurantNumber"), "numberOfGuest", guests);
    }

    private static String trim(String hhmmss) {
        return hhmmss == null || hhmmss.length() < 5 ? null : hhmmss.substring(0, 5);
    }

    private Object saveReservation(Req r, boolean update) throws ApiError {
        JsonObject rest = restaurant(r.q("restaurantId"), false);
        Date day = parseAny(Json.str(r.body, "dateReserved"), "MM/dd/yyyy", "MM-dd-yyyy", "yyyy-MM-dd");
        Date time = parseAny(Json.str(r.body, "timeReserved"), "hh:mm a", "h:mm a", "HH:mm:ss", "HH:mm");
        int guests = Json.integer(r.body, "numberOfGuest", Json.integer(r.body, "numberOfGuests", 0));
        JsonObject guest = Json.o(r.body, "guestInfo");
        if (day == null || time == null || guests < 1) {
            throw new ApiError("INVALID_REQUEST", "Please choose a date, time and party size.");
        }
        if (guest == null || Json.blank(Json.str(guest, "email")) || Json.blank(Json.str(guest, "firstName"))
                || Json.blank(Json.str(guest, "lastName"))) {
            throw new ApiError("INVALID_GUEST", "Please enter your name and email address.");
        }
        JsonObject res = null;
        String number = Json.str(r.body, "confirmationNumber");
        if (update) {
            res = st.reservations.get(number);
            if (res == null || "Cancelled".equals(Json.str(res, "status"))
                    || !Json.str(res, "email").equalsIgnoreCase(Json.str(guest, "email"))) {
                throw new ApiError("RESERVATION_NOT_FOUND", "The reservation was not found.");
            }
        }
        String hhmm = fmt(time, "HH:mm");
        if (!slots(rest, day, guests, hhmm, hhmm, update ? number : null).contains(fmt(day, "yyyy-MM-dd") + "T" + hhmm + ":00")) {
            throw new ApiError("SLOT_UNAVAILABLE", "The selected time is no longer available. Please choose another time.");
        }
        if (res == null) {
            res = new JsonObject();
            number = st.code(9);
            res.addProperty("confirmationNumber", number);
            st.reservations.put(number, res);
        }
        res.addProperty("restaurantId", Json.str(rest, "id"));
        res.addProperty("restaurantNumber", Json.str(rest, "restaurantNumber"));
        res.addProperty("day", fmt(day, "yyyy-MM-dd"));
        res.addProperty("time", hhmm);
        res.addProperty("numberOfGuests", guests);
        res.addProperty("email", Json.str(guest, "email").toLowerCase());
        res.add("guestInfo", guest.deepCopy());
        if (r.body.has("specialInstructions") || !res.has("specialInstructions")) {
            res.addProperty("specialInstructions", BackendServer.decode(Json.str(r.body, "specialInstructions", "")));
        }
        res.addProperty("status", "Confirmed");
        res.addProperty("confirmationCode", Json.str(res, "confirmationCode", st.code(6)));
        JsonObject confirmation = Json.obj("confirmationNumber", number, "confirmationCode", Json.str(res, "confirmationCode"),
                "dateReserved", fmt(day, "MM/dd/yyyy"), "timeReserved", fmt(time, "hh:mm a"), "numberOfGuest", String.valueOf(guests));
        return Json.obj("status", "Success", "confirmation", confirmation);
    }

    /**
     * ReservationItem, dates as "yyyy-MM-dd" and "HH:mm:ss": the form the app's screens parse. (ServiceCallBack would
     * rewrite "MM-dd-yyyy"/"hh:mm aa" into it, but only for a message it can decrypt; message encryption is off here.)
     */
    private JsonObject item(JsonObject res) {
        Date day = parseAny(Json.str(res, "day"), "yyyy-MM-dd");
        Date time = parseAny(Json.str(res, "time"), "HH:mm");
        return Json.obj("confirmationNumber", Json.str(res, "confirmationNumber"), "corpId", "013",
                "restaurantNumber", Json.str(res, "restaurantNumber"), "restaurantId", Json.str(res, "restaurantId"),
                "status", Json.str(res, "status"), "confirmationCode", Json.str(res, "confirmationCode"),
                "dateReserved", fmt(day, "yyyy-MM-dd"), "timeReserved", fmt(time, "HH:mm:ss"),
                "numberOfGuests", Json.integer(res, "numberOfGuests", 0),
                "specialInstructions", Json.str(res, "specialInstructions"), "guestInfo", Json.o(res, "guestInfo").deepCopy());
    }

    private Object cancel(Req r) throws ApiError {
        JsonObject res = st.reservations.get(Json.str(r.body, "confirmationNumber"));
        if (res == null || !Json.str(res, "email").equalsIgnoreCase(Json.str(r.body, "email", ""))
                || "Cancelled".equals(Json.str(res, "status"))) {
            throw new ApiError("RESERVATION_NOT_FOUND", "The reservation was not found.");
        }
        res.addProperty("status", "Cancelled");
        return Json.obj("status", "Success", "confirmationNumber", Json.str(res, "confirmationNumber"));
    }

    /** Upcoming, not cancelled reservations of the email in the body (else of the signed-in user). */
    private Object searchReservations(Req r) throws ApiError {
        String email = Json.str(r.body, "email");
        if (Json.blank(email)) {
            email = Json.str(accounts.user(r), "email");
        }
        String today = fmt(new Date(), "yyyy-MM-dd");
        JsonArray list = new JsonArray();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject res : st.reservations.values()) {
            if (email.equalsIgnoreCase(Json.str(res, "email")) && !"Cancelled".equals(Json.str(res, "status"))
                    && Json.str(res, "day").compareTo(today) >= 0) {
                mine.add(res);
            }
        }
        mine.sort(Comparator.comparing(x -> Json.str(x, "day") + Json.str(x, "time")));
        for (JsonObject res : mine) {
            list.add(item(res));
        }
        return Json.obj("reservations", list);
    }

    /** Finds reservations by confirmation number plus the guest's last name, email or phone. */
    private Object lookup(Req r) throws ApiError {
        JsonArray asked = Json.a(r.body, "reservations");
        JsonArray out = new JsonArray();
        for (JsonElement e : asked) {
            JsonObject q = e.getAsJsonObject();
            JsonObject res = st.reservations.get(Json.str(q, "confirmationNumber"));
            JsonObject g = Json.o(q, "guestInfo");
            if (res == null || g == null) {
                continue;
            }
            JsonObject has = Json.o(res, "guestInfo");
            boolean match = same(Json.str(g, "lastName"), Json.str(has, "lastName"))
                    || same(Json.str(g, "email"), Json.str(has, "email"))
                    || Json.str(g, "phone") != null && Json.str(g, "phone").replaceAll("\\D", "")
                    .equals(Json.str(has, "phone", "").replaceAll("\\D", ""));
            if (match) {
                out.add(item(res));
            }
        }
        if (out.size() == 0) {
            throw new ApiError("RESERVATION_NOT_FOUND", "We could not find a matching reservation.");
        }
        // the app reads the lookup as "the details were e-mailed" (status success)
        return Json.obj("status", "Success", "reservations", out);
    }

    private static boolean same(String a, String b) {
        return !Json.blank(a) && a.trim().equalsIgnoreCase(b == null ? "" : b.trim());
    }

    // ---- forms ----

    private Object notification(Req r) throws ApiError {
        if (r.body.size() == 0) {
            throw new ApiError("INVALID_REQUEST", "Empty message.");
        }
        String email = Json.str(r.body, "email");
        if (email != null && !email.contains("@")) {
            throw new ApiError("INVALID_EMAIL", "Please enter a valid email address.");
        }
        JsonObject n = r.body.deepCopy();
        n.addProperty("id", st.nextId());
        st.notifications.add(n);
        return Json.obj("success", true, "status", "Success", "id", Json.str(n, "id"));
    }

    /** The site settings; the stock wine moment images (/media/...) are served here: they become full URLs. */
    private Object siteSettings(Req r) {
        JsonObject x = Json.copy(Json.o(st.seed, "siteSettings"));
        String here = "http://" + r.header("host") + "/api/v1";
        if (Json.str(x, "wineMomentDefaultImage", "").startsWith("/")) {
            x.addProperty("wineMomentDefaultImage", here + Json.str(x, "wineMomentDefaultImage"));
        }
        JsonArray images = new JsonArray();
        for (JsonElement e : Json.a(x, "wineVaultDefaultImages")) {
            images.add(e.getAsString().startsWith("/") ? here + e.getAsString() : e.getAsString());
        }
        x.add("wineVaultDefaultImages", images);
        return x;
    }

    /** A stock image: a plain JPEG of one colour, taken from its name. */
    private Object image(Req r) throws ApiError {
        String name = r.var(0);
        if (name == null || !name.endsWith(".jpg")) {
            throw new ApiError("IMAGE_NOT_FOUND", "No such image.");
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x600000 + (name.hashCode() & 0x3f3f3f)));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "jpg", out);
        } catch (java.io.IOException e) {
            throw new ApiError("IMAGE_NOT_FOUND", "No such image.");
        }
        BackendServer.Reply reply = new BackendServer.Reply("");
        reply.data = out.toByteArray();
        reply.contentType = "image/jpeg";
        return reply;
    }

    /** A private dining document: a one-page PDF naming it. */
    private Object document(Req r) throws ApiError {
        String name = r.var(0);
        if (name == null || !name.endsWith(".pdf")) {
            throw new ApiError("DOCUMENT_NOT_FOUND", "No such document.");
        }
        String text = "BT /F1 18 Tf 40 740 Td (" + name.replaceAll("[^A-Za-z0-9.-]", "") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        BackendServer.Reply reply = new BackendServer.Reply(pdf.toString());
        reply.contentType = "application/pdf";
        return reply;
    }

    private Object form(Req r, String type) throws ApiError {
        JsonObject n = r.body.deepCopy();
        String email = Json.str(n, "email");
        JsonObject info = Json.o(n, "privateDiningInfo");
        if (info == null && Json.o(n, "notificationInfo") != null) {
            info = Json.o(Json.o(n, "notificationInfo"), "privateDiningInfo");
        }
        if (email == null && info != null) {
            email = Json.str(info, "email");
        }
        if (email == null || !email.contains("@")) {
            throw new ApiError("INVALID_EMAIL", "Please enter a valid email address.");
        }
        n.addProperty("type", type);
        n.addProperty("id", st.nextId());
        st.notifications.add(n);
        return Json.obj("success", true, "status", "Success", "leadId", Json.str(n, "id"));
    }
}
