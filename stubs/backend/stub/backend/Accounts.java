/*
 * Serves account and profile requests from in-memory JSON, with no real identity or payment
 * service behind it: register() binds each path on the BackendServer to a handler here. Accounts
 * live in the store's accounts map keyed by userId, and its sessions map ties a random token to a
 * userId; withSession sets that token as the session cookie, and user(r) accepts any request
 * cookie whose value is a known token. Most handlers call user(r) first, change the stored account
 * object in place, and reply with profile(a), which copies the account's fields afresh each time.
 * eClub members are kept in the seed, and a password reset only records a token and a
 * notification.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.BackendServer.ApiError;
import stub.backend.BackendServer.Reply;
import stub.backend.BackendServer.Req;

/**
 * Accounts and profile: register, sign in/out, the profile (UserProfileModel shape:
 * {userId, allowMobilePay, superWineUser, userInfo:{email, name, phones, addresses, ...}}) and its edits,
 * password reset, eClub, saved cards and gift cards.
 */
final class Accounts {

    static final String SITE_ID = "TCG Mobile Site";
    private final BackendServer srv;
    private final Store st;

    Accounts(BackendServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void register() {
        srv.on("/register", this::registerAccount);
        srv.on("/signin", this::signIn);
        srv.on("/signout", this::signOut);
        srv.on("/profile", r -> profile(user(r)));
        srv.on("/profile/basic", this::updateName);
        srv.on("/profile/email", this::updateEmail);
        srv.on("/profile/phone", r -> editList(r, "phone", "phones", "phoneId", "defaultPhoneId"));
        srv.on("/profile/address", r -> editList(r, "address", "addresses", "addressId", "defaultAddressId"));
        srv.on("/profile/changepassword", this::changePassword);
        srv.on("/profile/qna", this::updateSecurity);
        srv.on("/profile/subscriptions", this::updateSubscriptions);
        srv.on("/profile/preferences", this::updatePreferences);
        srv.on("/profile/sociallink", this::socialLink);
        srv.on("/profile/menu", this::favoriteMenu);
        srv.on("/profile/restaurant", this::favoriteRestaurant);
        srv.on("/profile/sweepstakerestaurant", this::sweepStake);
        srv.on("/profile/expsettings", this::expressSettings);
        srv.on("/profile/eclub", this::eclubSignUp);
        srv.on("/profile/verifyeclub", this::eclubVerify);
        srv.on("/profile/card", this::card);
        srv.on("/profile/giftcard", this::giftCard);
        srv.on("/profile/picture", this::picture);
        srv.on("/resetpasswordbyemail", this::resetByEmail);
        srv.on("/verifyguest", this::verifyGuest);
        srv.on("/resetpasswordbysecurity", this::resetBySecurity);
    }

    // ---- session ----

    /** The signed-in account of the request (by its session cookie), or SESSION_EXPIRED. */
    JsonObject user(Req r) throws ApiError {
        JsonObject a = userOrNull(r);
        if (a == null) {
            throw new ApiError("SESSION_EXPIRED", "Your session has expired. Please sign in again.");
        }
        return a;
    }

    JsonObject userOrNull(Req r) {
        for (String v : r.cookies.values()) {
            String id = st.sessions.get(v);
            if (id != null && st.accounts.containsKey(id)) {
                return st.accounts.get(id);
            }
        }
        return null;
    }

    private Reply withSession(JsonObject account, JsonObject body) {
        String token = st.token();
        st.sessions.put(token, Json.str(account, "userId"));
        Reply reply = new Reply(BackendServer.GSON.toJson(body));
        reply.setCookies.add(BackendServer.SESSION_COOKIE + "=" + token + "; Domain=.restaurant.example; Path=/; HttpOnly");
        return reply;
    }

    // ---- profile shape ----

    /** The UserProfileModel JSON of an account (no password; the security question and answer the settings show). */
    JsonObject profile(JsonObject a) {
        JsonObject info = new JsonObject();
        for (String k : new String[]{"email", "name", "phones", "addresses", "dateOfBirth", "subscriptions", "Preferences",
                "preferredRestaurant", "favoriteRestaurants", "favoriteMenus", "guestDesignations", "cardsList", "giftCards",
                "defaultAddressId", "defaultPhoneId", "picture", "momentIds", "likedMomentId", "reportedMomentId",
                "sweepStakesList", "expressCheckoutSettings", "defaultCreditCardPaymentToken"}) {
            if (a.has(k)) {
                info.add(k, a.get(k).deepCopy());
            }
        }
        java.util.List<String> winners = BackendServer.sweepstakesWinners();
        if (winners != null && info.has("sweepStakesList")) {
            // after the draw an entry reads winner (1) or not (2)
            for (JsonElement e : Json.a(info, "sweepStakesList")) {
                JsonObject entry = e.getAsJsonObject();
                if ("0".equals(Json.str(entry, "enrolledStatus"))) {
                    entry.addProperty("enrolledStatus", winners.contains(Json.str(entry, "enrolledEmail")) ? "1" : "2");
                }
            }
        }
        info.add("Preferences", preferences(a));
        JsonObject sec = Json.o(a, "security");
        if (sec != null) {
            info.add("security", Json.obj("questionId", Json.str(sec, "questionId"), "question", Json.str(sec, "question"),
                    "answer", Json.str(sec, "answer")));
        }
        info.addProperty("superWineUser", Json.bool(a, "superWineUser", false));
        info.addProperty("isGCLimitExceeded", Json.a(a, "giftCards").size()
                >= Json.integer(Json.o(st.seed, "siteSettings"), "numGiftCardsInProfile", 5));
        return Json.obj("userId", Json.str(a, "userId"), "email", Json.str(a, "email"),
                "allowMobilePay", Json.bool(a, "allowMobilePay", true),
                "superWineUser", Json.bool(a, "superWineUser", false),
                "userInfo", info);
    }

    private static JsonObject info(Req r) {
        JsonObject i = Json.o(r.body, "userInfo");
        return i == null ? r.body : i;
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            String v = Json.str(o, k);
            if (!Json.blank(v)) {
                return v.trim();
            }
        }
        return null;
    }

    private static JsonObject name(JsonObject n) {
        if (n == null) {
            return Json.obj("firstname", "", "lastname", "");
        }
        return Json.obj("prefix", first(n, "prefix"), "firstname", first(n, "firstname", "firstName"),
                "lastname", first(n, "lastname", "lastName"), "suffix", first(n, "suffix"),
                "saluation", first(n, "saluation", "salutation"));
    }

    /** When the request carries the current password (re-authentication), it must match. */
    private static void checkReauth(JsonObject a, JsonObject info) throws ApiError {
        String given = first(info, "confirmPassword", "password");
        if (given != null && !given.equals(Json.str(a, "password"))) {
            throw new ApiError("INVALID_PASSWORD", "The password you entered is incorrect.");
        }
    }

    // ---- account ----

    private Object registerAccount(Req r) throws ApiError {
        JsonObject info = info(r);
        String email = first(info, "email", "emailId", "login");
        String password = first(info, "password");
        if (email == null || !email.contains("@")) {
            throw new ApiError("INVALID_EMAIL", "Please enter a valid email address.");
        }
        if (password == null || password.length() < 8) {
            throw new ApiError("INVALID_PASSWORD", "Your password must be at least 8 characters.");
        }
        if (st.accountByEmail(email) != null) {
            throw new ApiError("userAlreadyExists", "An account with this email address already exists.");
        }
        JsonObject a = new JsonObject();
        a.addProperty("userId", st.nextId());
        a.addProperty("email", email.toLowerCase());
        a.addProperty("password", password);
        a.add("name", name(Json.o(info, "name")));
        a.addProperty("dateOfBirth", first(info, "dateofbirth", "dateOfBirth"));
        JsonArray phones = new JsonArray();
        Object phone = info.has("phone") ? info.get("phone") : null;
        if (phone instanceof JsonObject && first((JsonObject) phone, "phonenumber", "phoneNumber") != null) {
            JsonObject p = ((JsonObject) phone).deepCopy();
            p.addProperty("phonenumber", first(p, "phonenumber", "phoneNumber"));
            p.addProperty("phoneId", st.nextId());
            p.addProperty("isDefault", true);
            phones.add(p);
        } else if (phone instanceof JsonElement && ((JsonElement) phone).isJsonPrimitive()) {
            phones.add(Json.obj("phoneId", st.nextId(), "phonenumber", ((JsonElement) phone).getAsString(),
                    "type", "Mobile", "isDefault", true));
        }
        a.add("phones", phones);
        if (phones.size() > 0) {
            // the profile names its default phone by id, as an edit that makes one default does
            a.addProperty("defaultPhoneId", Long.parseLong(Json.str(phones.get(0).getAsJsonObject(), "phoneId")));
        }
        JsonArray addresses = new JsonArray();
        JsonObject address = Json.o(info, "address");
        if (address != null) {
            JsonObject ad = address.deepCopy();
            ad.addProperty("addressId", st.nextId());
            ad.addProperty("isDefault", true);
            addresses.add(ad);
        }
        a.add("addresses", addresses);
        String zip = first(info, "zipcode");
        if (zip != null) {
            a.addProperty("zipcode", zip);
        }
        String preferred = first(info, "preferredRestaurantId");
        a.add("preferredRestaurant", new JsonArray());
        if (preferred != null) {
            setPreferred(a, preferred);
        }
        boolean optIn = Json.bool(r.body, "primaryEmailOptin", false);
        a.add("subscriptions", Json.arr(java.util.Collections.singletonList(Json.obj("conceptCode", "CG",
                "emailOptinStatus", optIn ? "S" : "U", "textOptinStatus", "U",
                "emailSignupSource", first(info, "signupSource", "channel")))));
        a.add("guestDesignations", new JsonArray());
        a.add("cardsList", new JsonArray());
        a.add("giftCards", new JsonArray());
        st.accounts.put(Json.str(a, "userId"), a);
        return withSession(a, Json.obj("userId", Json.str(a, "userId"), "email", Json.str(a, "email"), "success", true));
    }

    private void setPreferred(JsonObject a, String restaurantId) {
        JsonArray list = new JsonArray();
        list.add(Json.obj("siteId", SITE_ID, "preferredRestaurant",
                Json.obj("restaurantIdentifier", restaurantId, "siteId", SITE_ID, "isFavorite", "true")));
        a.add("preferredRestaurant", list);
    }

    private Object signIn(Req r) throws ApiError {
        JsonObject info = info(r);
        String socialUid = first(info, "socialUID");
        String email = first(info, "emailId", "email", "login", "socialEmail");
        JsonObject a = st.accountByEmail(email);
        if (socialUid != null) {
            if (a == null) {
                throw new ApiError("ACCOUNT_NOT_REGISTERED", "The account is not registered");
            }
            if (!socialUid.equals(Json.str(a, "socialUID"))) {
                throw new ApiError("ACCOUNT_NOT_LINKED", "The account is not linked");
            }
        } else if (a == null) {
            throw new ApiError("invalidLogin", "The email address is not registered.");
        } else if (!Json.str(a, "password", "").equals(first(info, "password"))) {
            throw new ApiError("invalidPassword", "The password you entered is incorrect.");
        }
        return withSession(a, Json.obj("userId", Json.str(a, "userId"), "email", Json.str(a, "email"),
                "firstName", Json.str(Json.o(a, "name"), "firstname")));
    }

    private Object signOut(Req r) {
        boolean ended = false;
        for (String v : r.cookies.values()) {
            ended |= st.sessions.remove(v) != null;
        }
        Reply reply = new Reply(BackendServer.GSON.toJson(Json.obj("success", true, "signedOut", ended)));
        reply.setCookies.add(BackendServer.SESSION_COOKIE + "=; Domain=.restaurant.example; Path=/; Max-Age=0");
        return reply;
    }

    private Object socialLink(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonObject info = info(r);
        a.addProperty("socialUID", first(info, "socialUID"));
        a.addProperty("socialMediaType", first(info, "socialMediaType"));
        return Json.obj("userId", Json.str(a, "userId"));
    }

    // ---- profile edits (each answers the updated profile) ----

    private Object updateName(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonObject n = Json.o(info(r), "name");
        if (n == null || Json.blank(first(n, "firstname", "firstName")) || Json.blank(first(n, "lastname", "lastName"))) {
            throw new ApiError("INVALID_NAME", "Please enter your first and last name.");
        }
        a.add("name", name(n));
        String dob = first(info(r), "dateOfBirth");
        if (dob != null) {
            a.addProperty("dateOfBirth", dob);
        }
        return profile(a);
    }

    private Object updateEmail(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonObject info = info(r);
        checkReauth(a, info);
        String email = first(info, "newEmail", "email");
        if (email == null || !email.contains("@")) {
            throw new ApiError("INVALID_EMAIL", "Please enter a valid email address.");
        }
        JsonObject other = st.accountByEmail(email);
        if (other != null && other != a) {
            throw new ApiError("USER_EXISTS", "An account with this email address already exists.");
        }
        a.addProperty("email", email.toLowerCase());
        return profile(a);
    }

    /** Adds, updates or deletes one phone/address, by its "action" (add, update, delete, default). */
    private Object editList(Req r, String single, String listKey, String idKey, String defaultKey) throws ApiError {
        JsonObject a = user(r);
        JsonObject info = info(r);
        checkReauth(a, info);
        JsonObject item = Json.o(info, single);
        if (item == null) {
            throw new ApiError("INVALID_REQUEST", "Missing " + single + ".");
        }
        item = item.deepCopy();
        String action = Json.str(item, "action", "add").toLowerCase();
        item.remove("action");
        if ("phone".equals(single)) {
            String number = first(item, "phonenumber", "phoneNumber");
            if (!"delete".equals(action) && (number == null || number.replaceAll("\\D", "").length() < 10)) {
                throw new ApiError("INVALID_PHONE", "Please enter a valid phone number.");
            }
            if (number != null) {
                item.addProperty("phonenumber", number.replaceAll("\\D", ""));
            }
        }
        JsonArray list = Json.a(a, listKey);
        String id = Json.str(item, idKey);
        // the app deletes an address by its nickname alone
        String nickname = "delete".equals(action) && id == null ? Json.str(item, "nickname") : null;
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (id != null && id.equals(Json.str(list.get(i).getAsJsonObject(), idKey))
                    || nickname != null && nickname.equals(Json.str(list.get(i).getAsJsonObject(), "nickname"))) {
                index = i;
            }
        }
        boolean makeDefault = Json.bool(item, "isDefault", false) || Json.bool(item, "default", false) || "default".equals(action);
        if ("delete".equals(action)) {
            if (index < 0) {
                throw new ApiError("NOT_FOUND", "The " + single + " was not found.");
            }
            list.remove(index);
        } else if (index >= 0) {
            JsonObject old = list.get(index).getAsJsonObject();
            Json.merge(old, item);
            item = old;
        } else {
            if ("update".equals(action) && id != null) {
                throw new ApiError("NOT_FOUND", "The " + single + " was not found.");
            }
            item.addProperty(idKey, st.nextId());
            list.add(item);
            makeDefault |= list.size() == 1;
        }
        if (makeDefault && !"delete".equals(action)) {
            for (JsonElement e : list) {
                e.getAsJsonObject().addProperty("isDefault", e == item || e.getAsJsonObject() == item);
            }
            a.addProperty(defaultKey, Long.parseLong(Json.str(item, idKey)));
        }
        a.add(listKey, list);
        return profile(a);
    }

    private Object changePassword(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonObject info = info(r);
        String current = first(info, "confirmPassword", "currentPassword", "userPswd");
        if (current != null && !current.equals(Json.str(a, "password"))) {
            throw new ApiError("INVALID_PASSWORD", "The password you entered is incorrect.");
        }
        String pw = first(info, "newPassword", "password");
        if (pw == null || pw.length() < 8) {
            throw new ApiError("INVALID_PASSWORD", "Your password must be at least 8 characters.");
        }
        a.addProperty("password", pw);
        return profile(a);
    }

    private Object updateSecurity(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonObject info = info(r);
        checkReauth(a, info);
        JsonObject sec = Json.o(info, "security");
        if (sec == null || Json.blank(first(sec, "answer")) || Json.blank(first(sec, "question", "questionId"))) {
            throw new ApiError("INVALID_ANSWER", "Please choose a question and enter an answer.");
        }
        // the app sends the question's id as "question" and reads it back as an id: it is kept so
        String qid = first(sec, "questionId", "challengeQuestionId", "question");
        String question = first(sec, "question");
        for (JsonElement e : Json.a(Json.o(st.seed, "siteSettings"), "questionInfo")) {
            JsonObject q = e.getAsJsonObject();
            if (qid.equals(Json.str(q, "challengeQuestionId"))
                    || (question != null && question.equalsIgnoreCase(Json.str(q, "challengeQuestion")))) {
                qid = Json.str(q, "challengeQuestionId");
                question = qid;
            }
        }
        a.add("security", Json.obj("questionId", qid, "question", question, "answer", first(sec, "answer")));
        return profile(a);
    }

    private Object updateSubscriptions(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonObject sub = Json.obj("conceptCode", Json.str(r.body, "subscriptionFor", "CG"),
                "emailSignupSource", Json.str(r.body, "channel"), "textSignupSource", Json.str(r.body, "channel"));
        sub.addProperty("emailOptinStatus", status(r.body, "emailSubscriptions", "emailOptinStatus", "emailSubscriptionStatus"));
        sub.addProperty("textOptinStatus", status(r.body, "textSubscriptions", "textOptinStatus", "textSubscriptionStatus"));
        sub.addProperty("lastEmailOptInChange", System.currentTimeMillis());
        sub.addProperty("lastTextOptInChange", System.currentTimeMillis());
        JsonArray list = new JsonArray();
        list.add(sub);
        a.add("subscriptions", list);
        return profile(a);
    }

    /**
     * The opt-in code (P pending, S subscribed, U unsubscribed) from a subscriptions member: the app's
     * Subscriptions object carries it in its *SubscriptionStatus; else a boolean, a Y/N text or a {status} object.
     */
    private static String status(JsonObject body, String key, String alt, String codeKey) {
        JsonElement e = body.has(key) ? body.get(key) : body.get(alt);
        if (e == null || e.isJsonNull()) {
            return "U";
        }
        String code = e.isJsonObject() ? Json.str(e.getAsJsonObject(), codeKey) : null;
        if (code != null && code.matches("[PSU]")) {
            return code;
        }
        String s = e.isJsonPrimitive() ? e.getAsString()
                : e.isJsonObject() ? Json.str(e.getAsJsonObject(), "status", Json.str(e.getAsJsonObject(), "subscriptionStatus", ""))
                : e.toString();
        s = s.toLowerCase();
        return s.startsWith("y") || s.equals("true") || s.contains("active") || s.contains("subscribe") && !s.contains("unsub") ? "S" : "U";
    }

    /**
     * The PreferencesModel of an account: the seed's catalog (Interests0..2, Occasions3), each option checked
     * when the account chose it; a group is checked when one of its options is.
     */
    private JsonObject preferences(JsonObject a) {
        JsonArray chosen = Json.a(a, "preferenceChoices");
        JsonObject out = new JsonObject();
        for (JsonElement e : Json.a(st.seed, "preferenceCatalog")) {
            JsonObject group = e.getAsJsonObject();
            JsonArray options = new JsonArray();
            boolean any = false;
            for (JsonElement o : Json.a(group, "options")) {
                boolean checked = chosen.contains(o);
                any |= checked;
                options.add(Json.obj("preferenceOptionName", o.getAsString(), "checked", checked, "editable", true));
            }
            JsonObject g = Json.obj("preferenceName", Json.str(group, "preferenceName"),
                    "preferenceType", Json.str(group, "preferenceType"), "checked", any);
            g.add("preferenceOption", options);
            JsonArray list = new JsonArray();
            list.add(g);
            out.add(Json.str(group, "key"), list);
        }
        return out;
    }

    /** /profile/preferences: SavePreferencesModel {preferences:[{type, prefOptions:[{preferenceOptionName, checked}]}]}. */
    private Object updatePreferences(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonElement p = r.body.get("preferences");
        if (p == null || !p.isJsonArray()) {
            throw new ApiError("INVALID_REQUEST", "Missing preferences.");
        }
        JsonArray chosen = Json.a(a, "preferenceChoices");
        for (JsonElement g : p.getAsJsonArray()) {
            for (JsonElement o : Json.a(g.getAsJsonObject(), "prefOptions")) {
                JsonObject opt = o.getAsJsonObject();
                JsonElement name = opt.get("preferenceOptionName");
                if (name == null || name.isJsonNull()) {
                    continue;
                }
                chosen.remove(name);
                if ("true".equalsIgnoreCase(Json.str(opt, "checked"))) {
                    chosen.add(name);
                }
            }
        }
        a.add("preferenceChoices", chosen);
        return profile(a);
    }

    private Object favoriteMenu(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonObject fav = Json.o(info(r), "favoriteMenu");
        if (fav == null) {
            throw new ApiError("INVALID_REQUEST", "Missing favoriteMenu.");
        }
        JsonArray list = Json.a(a, "favoriteMenus");
        String id = Json.str(fav, "id");
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject m = list.get(i).getAsJsonObject();
            if (id != null && id.equals(Json.str(m, "id")) || Json.str(fav, "giftListId") != null
                    && Json.str(fav, "giftListId").equals(Json.str(m, "giftListId"))) {
                list.remove(i);
            }
        }
        if (!"delete".equalsIgnoreCase(Json.str(fav, "action"))) {
            list.add(Json.obj("id", id, "giftListId", st.nextId()));
        }
        a.add("favoriteMenus", list);
        return profile(a);
    }

    private Object favoriteRestaurant(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonObject fav = Json.o(info(r), "favoriteRestaurant");
        if (fav == null || st.restaurant(Json.str(fav, "id"), false) == null) {
            throw new ApiError("INVALID_RESTAURANT", "The restaurant was not found.");
        }
        JsonObject rest = st.restaurant(Json.str(fav, "id"), false);
        String id = Json.str(rest, "id");
        String action = Json.str(fav, "action", "add").toLowerCase();
        JsonArray list = Json.a(a, "favoriteRestaurants");
        for (int i = list.size() - 1; i >= 0; i--) {
            if (id.equals(Json.str(list.get(i).getAsJsonObject(), "id"))) {
                list.remove(i);
            }
        }
        if (!"delete".equals(action)) {
            list.add(Json.obj("id", id, "restaurantNum", Json.str(rest, "restaurantNumber"), "corporationNumber", "013"));
        }
        a.add("favoriteRestaurants", list);
        if ("default".equals(action) || "add".equals(action) && Json.a(a, "preferredRestaurant").size() == 0) {
            setPreferred(a, id);
        } else if ("delete".equals(action)) {
            JsonArray pref = Json.a(a, "preferredRestaurant");
            if (pref.size() > 0 && id.equals(Json.str(Json.o(pref.get(0).getAsJsonObject(), "preferredRestaurant"),
                    "restaurantIdentifier"))) {
                a.add("preferredRestaurant", new JsonArray());
            }
        }
        return profile(a);
    }

    /** Enrolment statuses as the profile reports them: entered, drawn (winner / not), winner accepted / declined. */
    private static final String[][] SWEEPSTAKES_STATUS = {{"enrolled", "0"}, {"accepted", "3"}, {"rejected", "4"}};

    /** An entry, or a winner's answer, replaces the guest's record of the same sweepstakes. */
    private Object sweepStake(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonObject info = info(r);
        JsonElement s = info.get("sweepStakes");
        if (s != null && !s.isJsonNull()) {
            JsonObject entry = s.getAsJsonObject().deepCopy();
            for (String[] status : SWEEPSTAKES_STATUS) {
                if (status[0].equalsIgnoreCase(Json.str(entry, "enrolledStatus"))) {
                    entry.addProperty("enrolledStatus", status[1]);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : Json.a(a, "sweepStakesList")) {
                if (!Json.str(e.getAsJsonObject(), "sweepStakesName", "").equals(Json.str(entry, "sweepStakesName", ""))) {
                    list.add(e);
                }
            }
            list.add(entry);
            a.add("sweepStakesList", list);
        }
        return profile(a);
    }

    private Object expressSettings(Req r) throws ApiError {
        JsonObject a = user(r);
        a.add("expressCheckoutSettings", r.body.deepCopy());
        return profile(a);
    }

    private Object picture(Req r) throws ApiError {
        JsonObject a = user(r);
        a.addProperty("picture", first(r.body, "picture", "imageUrl", "url"));
        return profile(a);
    }

    // ---- eClub ----

    private Object eclubSignUp(Req r) throws ApiError {
        JsonObject guest = Json.o(r.body, "guestInfo");
        String email = first(guest == null ? r.body : guest, "email");
        if (email == null || !email.contains("@")) {
            throw new ApiError("INVALID_EMAIL", "Please enter a valid email address.");
        }
        JsonArray members = eclub();
        for (JsonElement e : members) {
            if (email.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "email"))) {
                throw new ApiError("ALREADY_MEMBER", "This email address is already signed up.");
            }
        }
        members.add(Json.obj("email", email.toLowerCase(), "firstName", first(guest, "firstName"),
                "lastName", first(guest, "lastName"), "dateOfBirth", first(r.body, "dateOfBirth"),
                "status", Json.str(r.body, "status", "Active")));
        JsonObject a = st.accountByEmail(email);
        if (a != null) {
            JsonArray subs = Json.a(a, "subscriptions");
            for (JsonElement e : subs) {
                e.getAsJsonObject().addProperty("emailOptinStatus", "S");
            }
        }
        return Json.obj("success", true, "status", "Active");
    }

    private Object eclubVerify(Req r) {
        String email = first(r.body, "emailId", "email");
        for (JsonElement e : eclub()) {
            if (email != null && email.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "email"))) {
                return Json.obj("success", true);
            }
        }
        return Json.obj("success", false);
    }

    private JsonArray eclub() {
        if (!st.seed.has("eclubMembers")) {
            st.seed.add("eclubMembers", new JsonArray());
        }
        return st.seed.getAsJsonArray("eclubMembers");
    }

    // ---- password reset ----

    private Object resetByEmail(Req r) throws ApiError {
        String email = first(r.body, "email", "emailId");
        JsonObject a = st.accountByEmail(email);
        if (a == null) {
            // the app takes the reset-by-email outcome from the HTTP status
            Reply reply = new Reply(BackendServer.errorJson("atg.droplet.DropletException",
                    "We could not find an account with this email address."));
            reply.status = 400;
            return reply;
        }
        String token = st.token();
        a.addProperty("resetPasswordToken", token);
        st.notifications.add(Json.obj("type", "resetPassword", "to", Json.str(a, "email")));
        return Json.obj("success", true, "email", Json.str(a, "email"));
    }

    private Object verifyGuest(Req r) throws ApiError {
        String login = first(r.body, "login", "emailId", "email");
        JsonObject a = st.accountByEmail(login);
        if (a == null) {
            throw new ApiError("atg.droplet.DropletException", "We could not find an account with this email address.");
        }
        JsonObject sec = Json.o(a, "security");
        if (sec == null || Json.blank(Json.str(sec, "question"))) {
            throw new ApiError("NO_QUESTION", "You don't have a challenge question added in your profile. "
                    + "Please use Reset Password Via Email for password reset.");
        }
        // the question is kept by its id; the forgot-password screen shows its words
        String words = Json.str(sec, "question");
        for (JsonElement e : Json.a(Json.o(st.seed, "siteSettings"), "questionInfo")) {
            if (words.equals(Json.str(e.getAsJsonObject(), "challengeQuestionId"))) {
                words = Json.str(e.getAsJsonObject(), "challengeQuestion");
            }
        }
        return Json.obj("guestExist", "true", "login", Json.str(a, "email"), "questionId", Json.str(sec, "questionId"),
                "questionName", words);
    }

    private Object resetBySecurity(Req r) throws ApiError {
        JsonObject a = st.accountByEmail(first(r.body, "emailId", "login", "email"));
        JsonObject sec = a == null ? null : Json.o(a, "security");
        String answer = first(r.body, "answer");
        if (sec == null || answer == null || !answer.equalsIgnoreCase(Json.str(sec, "answer", "").trim())) {
            return Json.obj("success", false);
        }
        String token = st.token();
        a.addProperty("resetPasswordToken", token);
        return Json.obj("resetPasswordToken", token);
    }

    // ---- saved payment cards and gift cards ----

    /** /profile/card: add, update or delete a saved card (TransactionCreditCardModel under "transaction", or a card body). */
    private Object card(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonObject tx = Json.o(r.body, "transaction");
        JsonObject card = tx != null ? tx.deepCopy() : Json.o(r.body, "creditCard") != null
                ? Json.o(r.body, "creditCard").deepCopy() : r.body.deepCopy();
        card.remove("userInfo");
        card.remove("userId");
        String action = Json.str(card, "action", "add").toLowerCase();
        String token = first(card, "cardToken", "paymentCardToken", "paymentToken");
        JsonArray list = Json.a(a, "cardsList");
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            JsonObject c = list.get(i).getAsJsonObject();
            if (token != null && token.equals(first(c, "paymentCardToken", "cardToken"))) {
                index = i;
            }
        }
        if ("updateallcards".equals(action) || "deleteallcards".equals(action)) {
            // the saved-card terms of every card without them: accepted, or declined and those cards removed
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject c = list.get(i).getAsJsonObject();
                if (!Json.bool(c, "isAccepted", true) && "deleteallcards".equals(action)) {
                    list.remove(i);
                } else {
                    c.addProperty("isAccepted", true);
                }
            }
        } else if ("delete".equals(action)) {
            if (index < 0) {
                throw new ApiError("CARD_NOT_FOUND", "The card was not found.");
            }
            list.remove(index);
        } else {
            if (token == null) {
                token = st.token();
            }
            String alias = first(card, "cardAlias", "cardNumber");
            if (alias == null && index < 0) {
                // the app saves a new card without its alias: the processor's token ends in the card's last four digits
                alias = alias(card, token);
            }
            JsonObject saved = Json.obj("paymentCardToken", token, "cardType", first(card, "cardType", "creditCardType"),
                    "creditCardType", first(card, "creditCardType", "cardType"),
                    "nameOnCard", first(card, "nameOnCard"), "expirationMonth", first(card, "expirationMonth", "expMonth"),
                    "expirationYear", first(card, "expirationYear", "expYear"),
                    "cardAlias", alias, "nickName", first(card, "nickName"),
                    "isAccepted", Json.bool(card, "isAccepted", true),
                    "defaultList", Json.bool(card, "isDefault", false) || list.size() == 0);
            if (card.has("billingAddress")) {
                JsonObject billing = card.getAsJsonObject("billingAddress").deepCopy();
                // the express default sends the zip as postalCode and only the fields it has; the app reads zip
                if (!billing.has("zip") && billing.has("postalCode")) {
                    billing.add("zip", billing.get("postalCode"));
                }
                if (index >= 0 && list.get(index).getAsJsonObject().has("billingAddress")) {
                    JsonObject kept = list.get(index).getAsJsonObject().getAsJsonObject("billingAddress").deepCopy();
                    Json.merge(kept, billing);
                    billing = kept;
                }
                saved.add("billingAddress", billing);
            }
            if (index >= 0) {
                // an update of a vaulted card keeps what the request leaves out (e.g. its alias)
                for (String k : new java.util.ArrayList<>(saved.keySet())) {
                    if (saved.get(k).isJsonNull()) {
                        saved.remove(k);
                    }
                }
                Json.merge(list.get(index).getAsJsonObject(), saved);
            } else {
                list.add(saved);
            }
            if (Json.bool(card, "isDefault", false)) {
                for (JsonElement e : list) {
                    e.getAsJsonObject().addProperty("defaultList", token.equals(Json.str(e.getAsJsonObject(), "paymentCardToken")));
                }
                a.addProperty("defaultCreditCardPaymentToken", token);
            }
        }
        a.add("cardsList", list);
        return profile(a);
    }

    /** A card's alias: the one it carries, else the last four digits of its token (null when it has none). */
    static String alias(JsonObject card, String token) {
        String digits = token == null ? "" : token.replaceAll("\\D", "");
        return Json.str(card, "cardAlias", digits.length() >= 4 ? digits.substring(digits.length() - 4) : null);
    }

    /** /profile/giftcard: adds a gift card (GiftCardCreateModel) or removes one (RemoveGiftCardModel, action delete). */
    private Object giftCard(Req r) throws ApiError {
        JsonObject a = user(r);
        JsonArray list = Json.a(a, "giftCards");
        String number = first(r.body, "giftCardNumber");
        String id = first(r.body, "giftCardId", "giftCardInfoId");
        if ("delete".equalsIgnoreCase(Json.str(r.body, "action")) || "remove".equalsIgnoreCase(Json.str(r.body, "action"))) {
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject g = list.get(i).getAsJsonObject();
                if (id != null && id.equals(Json.str(g, "giftCardInfoId")) || number != null && number.equals(Json.str(g, "giftCardNumber"))) {
                    list.remove(i);
                    a.add("giftCards", list);
                    return profile(a);
                }
            }
            throw new ApiError("GIFT_CARD_NOT_FOUND", "The gift card was not found.");
        }
        if (number == null || number.replaceAll("\\D", "").length() < 12) {
            throw new ApiError("INVALID_GIFT_CARD", "Please enter a valid gift card number.");
        }
        if (list.size() >= Json.integer(Json.o(st.seed, "siteSettings"), "numGiftCardsInProfile", 5)) {
            throw new ApiError("GIFT_CARD_LIMIT", "You have reached the maximum number of gift cards.");
        }
        double balance = Json.num(r.body, "giftCardBalance", 0);
        if (balance <= 0) {
            balance = Commerce.giftCardBalance(number);
        }
        list.add(Json.obj("giftCardInfoId", st.nextId(), "giftCardNumber", number,
                "giftCardName", Json.str(r.body, "giftCardName", "Gift Card"), "giftCardAmount", Json.money(balance),
                "giftCardBalance", Json.money(balance), "country", Json.str(r.body, "country", "US")));
        a.add("giftCards", list);
        return profile(a);
    }
}
