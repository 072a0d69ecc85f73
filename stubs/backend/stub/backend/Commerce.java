package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.BackendServer.ApiError;
import stub.backend.BackendServer.Req;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gift cards and orders (designs, pricing a cart from its items + shipping + tax, submit, status),
 * the payment stand-ins (session / RSA tokens, transaction status) and mobile pay (a restaurant check
 * by its payment code, lock, payments, receipts, rewards). Payments are declined unless
 * BackendServer.setPaymentsApproved(true).
 */
final class Commerce {

    /** Gift card total from which second-day shipping is free (GiftCardOrderDetailUtils.amountFreeShipping). */
    private static final double FREE_SECOND_DAY_TOTAL = 500;

    private final BackendServer srv;
    private final Store st;
    private final Accounts accounts;

    Commerce(BackendServer srv) {
        this.srv = srv;
        this.st = srv.store;
        this.accounts = new Accounts(srv);
    }

    void register() {
        srv.on("/giftcards", r -> Json.obj("giftCards", Json.a(st.seed, "giftCardDesigns").deepCopy(),
                "maximumGCOrderTotal", Json.integer(Json.o(st.seed, "siteSettings"), "maximumGCOrderTotal", 1000)));
        srv.on("/giftcard/balance", this::balance);
        srv.on("/orders/manage", this::manage);
        srv.on("/orders/submit", this::submit);
        srv.on("/orders", this::orderList);
        srv.onPattern("/order/*", this::orderStatus);
        srv.on("/orders/sessiontoken", this::sessionToken);
        srv.on("/orders/transactionstatus", this::transactionStatus);
        srv.on("/bams/hosted", this::hostedPage);
        srv.on("/paymentservice/rsatoken", this::rsaToken);
        srv.on("/paymentservice/validatetoken", this::validateToken);
        srv.on("/updatecard", this::updateCard);
        srv.on("/mobilepay/orders", this::check);
        srv.on("/mobilepay/lockcheck", this::lockCheck);
        srv.onPattern("/mobilepay/order/*/payments", this::pay);
        srv.onPattern("/mobilepay/receipts/orders/*", this::receipt);
        srv.on("/mobilepay/updaterewards", this::rewards);
    }

    // ---- gift cards ----

    /** A deterministic balance for a card number the stand-in has not issued (digits sum, $25..$200). */
    static double giftCardBalance(String number) {
        int sum = 0;
        for (char c : number.toCharArray()) {
            sum += Character.isDigit(c) ? c - '0' : 0;
        }
        return 25 + (sum * 7 % 176);
    }

    private Object balance(Req r) throws ApiError {
        String number = Json.str(r.body, "giftCardNumber", Json.str(r.body, "cardNumber"));
        if (number == null || number.replaceAll("\\D", "").length() < 12) {
            throw new ApiError("INVALID_GIFT_CARD", "Please enter a valid gift card number.");
        }
        return Json.obj("giftCardNumber", number, "balance", Json.money(giftCardBalance(number)), "currency", "USD");
    }

    private JsonObject shippingMethod(String idOrName) {
        for (JsonElement e : Json.a(Json.o(st.seed, "siteSettings"), "shippingMethods")) {
            JsonObject m = e.getAsJsonObject();
            if (idOrName != null && (idOrName.equalsIgnoreCase(Json.str(m, "shippingMethodId"))
                    || idOrName.equalsIgnoreCase(Json.str(m, "name")))) {
                return m;
            }
        }
        return null;
    }

    /** Prices a gift card cart (CreateOrders.giftCards[].items[]) and stores it as an open order. */
    private Object manage(Req r) throws ApiError {
        JsonArray cards = Json.a(r.body, "giftCards");
        if (cards.size() == 0) {
            throw new ApiError("EMPTY_CART", "Your shopping bag is empty.");
        }
        JsonObject settings = Json.o(st.seed, "siteSettings");
        double price = 0;
        double shipping = 0;
        JsonArray methods = new JsonArray();
        JsonArray items = new JsonArray();
        JsonArray cardDetails = new JsonArray();
        for (JsonElement ce : cards) {
            JsonObject card = ce.getAsJsonObject();
            JsonObject method = shippingMethod(Json.str(card, "shippingMethodName"));
            if (method == null) {
                throw new ApiError("INVALID_SHIPPING", "Please choose a shipping method.");
            }
            methods.add(method);
            for (JsonElement ie : Json.a(card, "items")) {
                JsonObject it = ie.getAsJsonObject();
                double amount = Json.num(it, "giftAmount", Json.num(it, "price", 0));
                int qty = Math.max(1, Json.integer(it, "quantity", 1));
                JsonObject design = design(Json.str(it, "productId"));
                if (design == null) {
                    throw new ApiError("INVALID_ITEM", "The gift card design was not found.");
                }
                if (amount < Json.num(design, "minAmount", 0) || amount > Json.num(design, "maxAmount", Double.MAX_VALUE)) {
                    throw new ApiError("INVALID_AMOUNT", "Gift card amounts must be between $" + Json.str(design, "minAmount")
                            + " and $" + Json.str(design, "maxAmount") + ".");
                }
                price += amount * qty;
                items.add(Json.obj("name", Json.str(design, "displayName"), "quantity", qty, "price", Json.money(amount * qty),
                        "productId", Json.str(it, "productId")));
                cardDetails.add(Json.obj("giftCardId", Json.str(it, "productId"), "cardName", Json.str(design, "displayName"),
                        "amount", amount, "quantity", qty, "greetingCardId", Json.str(it, "subCategoryRefId"),
                        "cardImageURL", Json.str(design, "giftCardImg"), "shippingMethod", method.deepCopy(),
                        "shippingAddress", card.has("address") ? card.get("address").deepCopy() : null,
                        "messageInfo", Json.obj("from", Json.str(it, "giftFromNames"), "to", Json.str(it, "giftToNames"),
                                "message", Json.str(it, "giftMessages"))));
            }
        }
        if (price > Json.num(settings, "maximumGCOrderTotal", 1000)) {
            throw new ApiError("ORDER_LIMIT", "Gift card orders cannot exceed $" + Json.str(settings, "maximumGCOrderTotal") + ".");
        }
        // each shipment (one giftCards entry: a method to an address) pays its method, but second-day
        // shipping is free on orders of FREE_SECOND_DAY_TOTAL or more (the app's pickers label it so)
        for (JsonElement m : methods) {
            boolean free = "SECONDDAY".equalsIgnoreCase(Json.str(m.getAsJsonObject(), "shippingMethod")) && price >= FREE_SECOND_DAY_TOTAL;
            shipping += free ? 0 : Json.num(m.getAsJsonObject(), "shippingAmount", 0);
        }
        double tax = Json.money(shipping * Json.num(st.seed, "shippingTaxRate", 0));
        JsonObject summary = Json.obj("price", Json.money(price), "shippingAmount", Json.money(shipping), "tax", tax,
                "total", Json.money(price + shipping + tax));
        String orderId = Json.str(r.body, "orderId");
        JsonObject order = orderId == null ? null : st.orders.get(orderId);
        if (order == null) {
            orderId = "CG" + st.nextId();
            order = new JsonObject();
            st.orders.put(orderId, order);
        }
        JsonObject user = accounts.userOrNull(r);
        JsonObject userInfo = Json.o(r.body, "userInfo");
        order.addProperty("orderId", orderId);
        order.addProperty("status", "Open");
        order.addProperty("orderType", "1");
        order.addProperty("userId", user == null ? null : Json.str(user, "userId"));
        order.addProperty("email", user != null ? Json.str(user, "email") : Json.str(userInfo, "email"));
        order.add("pricingSummary", summary);
        order.add("items", items);
        order.add("cardDetailsList", cardDetails);
        return Json.obj("orders", Json.obj("orderId", orderId, "pricingSummary", summary.deepCopy(), "items", items.deepCopy(),
                "invalidAddressWarning", false));
    }

    private JsonObject design(String id) {
        for (JsonElement e : Json.a(st.seed, "giftCardDesigns")) {
            JsonObject d = e.getAsJsonObject();
            if (id != null && (id.equals(Json.str(d, "giftCardId")) || id.equals(Json.str(d, "catalogRefId")))) {
                return d;
            }
        }
        return null;
    }

    /** The app learns the outcome of a submit from the HTTP status: an error answers 400 with the error body. */
    private Object submit(Req r) {
        try {
            return submitOrder(r);
        } catch (ApiError e) {
            BackendServer.Reply reply = new BackendServer.Reply(BackendServer.errorJson(e.code, e.getMessage()));
            reply.status = 400;
            return reply;
        }
    }

    private Object submitOrder(Req r) throws ApiError {
        JsonObject order = st.orders.get(Json.str(r.body, "orderId"));
        if (order == null || !"Open".equals(Json.str(order, "status"))) {
            throw new ApiError("ORDER_NOT_FOUND", "The order was not found.");
        }
        JsonArray payments = Json.a(r.body, "paymentDetails");
        if (payments.size() == 0) {
            throw new ApiError("PAYMENT_REQUIRED", "Please add a payment method.");
        }
        if (!BackendServer.paymentsApproved()) {
            throw new ApiError("PAYMENT_DECLINED", "Your payment was declined. Please use another card.");
        }
        String payEmail = Json.str(Json.o(payments.get(0).getAsJsonObject(), "userInfo"), "email");
        if (order.get("email").isJsonNull() && payEmail != null) {
            order.addProperty("email", payEmail);
        }
        // the card paid with, as the order details show it: a saved card is looked up in the buyer's profile
        JsonObject pay = payments.get(0).getAsJsonObject();
        JsonObject card = Json.o(pay, "creditCard") != null ? Json.o(pay, "creditCard") : Json.o(pay, "vaultedCard");
        JsonObject user = accounts.userOrNull(r);
        for (JsonElement e : user == null ? new JsonArray() : Json.a(user, "cardsList")) {
            if (card != null && Json.str(card, "paymentCardToken") != null
                    && Json.str(card, "paymentCardToken").equals(Json.str(e.getAsJsonObject(), "paymentCardToken"))) {
                card = e.getAsJsonObject();
            }
        }
        if (card != null) {
            order.add("paymentInfo", Json.arr(java.util.Collections.singletonList(Json.obj("cardInfo", Json.obj(
                    "type", Json.str(card, "creditCardType", Json.str(card, "cardType")),
                    "cardNumber", Accounts.alias(card, Json.str(card, "paymentCardToken")),
                    "billingAddress", Json.copy(Json.o(card, "billingAddress")))))));
        }
        order.addProperty("status", "Submitted");
        order.addProperty("date", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
        order.addProperty("submittedDateTimeStamp", System.currentTimeMillis());
        order.addProperty("trackingId", "1Z" + st.code(16));
        return Json.obj("orders", Json.obj("orderId", Json.str(order, "orderId"), "status", "Submitted",
                "pricingSummary", Json.o(order, "pricingSummary").deepCopy(), "items", Json.a(order, "items").deepCopy()));
    }

    private JsonObject orderView(JsonObject o) {
        // the list names the type the app asked for by its number (orderType=1: gift cards)
        String type = "1".equals(Json.str(o, "orderType")) ? "giftcard" : Json.str(o, "orderType");
        JsonObject v = Json.obj("orderId", Json.str(o, "orderId"), "status", Json.str(o, "status"), "orderType", type,
                "date", Json.str(o, "date"), "submittedDateTimeStamp", o.get("submittedDateTimeStamp"), "trackingId", Json.str(o, "trackingId"),
                "cardDetailsList", Json.a(o, "cardDetailsList").deepCopy(), "pricingSummary", Json.o(o, "pricingSummary").deepCopy());
        return v;
    }

    /** Submitted orders of the signed-in user (or of the userId in the body). */
    private Object orderList(Req r) throws ApiError {
        JsonObject user = accounts.user(r);
        JsonArray list = new JsonArray();
        for (JsonObject o : st.orders.values()) {
            if (!"Open".equals(Json.str(o, "status")) && Json.str(user, "userId").equals(Json.str(o, "userId"))) {
                list.add(orderView(o));
            }
        }
        return Json.obj("orders", list);
    }

    /** One order by its number, for the email or phone number it was placed with (GiftCards shape). */
    private Object orderStatus(Req r) throws ApiError {
        JsonObject o = st.orders.get(r.var(0));
        String email = Json.str(r.body, "emailId");
        String phone = Json.str(r.body, "phoneNumber");
        boolean match = o != null && !"Open".equals(Json.str(o, "status"))
                && (email != null && email.equalsIgnoreCase(Json.str(o, "email"))
                || phone != null && orderHasPhone(o, phone.replaceAll("\\D", "")));
        if (!match) {
            throw new ApiError("ORDER_NOT_FOUND", "We could not find an order with this information.");
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : Json.a(o, "cardDetailsList")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject result = Json.obj("id", Json.str(o, "orderId"), "name", Json.str(c, "cardName"), "price", Json.num(c, "amount", 0),
                    "quantity", Json.integer(c, "quantity", 1), "imageURL", Json.str(c, "cardImageURL"),
                    "catalogRefId", Json.str(c, "giftCardId"), "subCategoryRefId", Json.str(c, "greetingCardId"),
                    "status", Json.str(o, "status"), "trackingNumber", Json.str(o, "trackingId"),
                    "method", Json.str(Json.o(c, "shippingMethod"), "name"), "address", c.get("shippingAddress"));
            items.add(Json.obj("address", c.get("shippingAddress"), "method", Json.str(Json.o(c, "shippingMethod"), "name"),
                    "trackingNumber", Json.str(o, "trackingId"),
                    "giftcards", Json.arr(java.util.Collections.singletonList(result))));
        }
        return Json.obj("orderId", Json.str(o, "orderId"), "status", Json.str(o, "status"), "items", items,
                "pricingSummary", Json.o(o, "pricingSummary").deepCopy(), "paymentInfo",
                Json.a(o, "paymentInfo").deepCopy());
    }

    private static boolean orderHasPhone(JsonObject o, String digits) {
        return !digits.isEmpty() && o.toString().replaceAll("[^0-9]", "").contains(digits);
    }

    // ---- payment stand-ins ----

    private Object sessionToken(Req r) {
        String token = st.token();
        String correlation = Json.blank(Json.str(r.body, "correlationID")) ? st.token().substring(0, 16) : Json.str(r.body, "correlationID");
        JsonObject user = accounts.userOrNull(r);
        String customer = Json.str(r.body, "customerID", user == null ? "guest-" + st.nextId() : Json.str(user, "userId"));
        st.paymentTokens.put(token, Json.obj("customerID", customer, "correlationID", correlation));
        return Json.obj("sessionToken", token, "customerID", customer, "correlationID", correlation,
                "status", "SUCCESS", "responseCode", "000", "responseMessage", "Session created");
    }

    /** The result the hosted page recorded for this payment session (TransactionDetailModel), or TRANS_NOT_FOUND. */
    private Object transactionStatus(Req r) throws ApiError {
        String correlation = Json.str(r.body, "correlationID");
        if (Json.blank(correlation)) {
            throw new ApiError("INVALID_REQUEST", "Missing correlationID.");
        }
        for (JsonObject session : st.paymentTokens.values()) {
            if (correlation.equals(Json.str(session, "correlationID")) && session.has("transaction")) {
                return Json.o(session, "transaction").deepCopy();
            }
        }
        return Json.obj("status", "TRANS_NOT_FOUND", "correlationID", correlation);
    }

    /**
     * Stand-in for the card processor's hosted card page (CONFIG_BAMS_WEBVIEW_URL points here): GET shows the card
     * form for a session from /orders/sessiontoken; the form's POST records the result for /orders/transactionstatus
     * and sends the browser to the app's RedirectURL, with Result=Invalid and a ResultMessage when it is declined.
     */
    private Object hostedPage(Req r) {
        java.util.Map<String, String> f = new java.util.LinkedHashMap<>(r.query);
        if (r.rawBody != null && r.rawBody.contains("=") && r.bodyElement == null) {
            for (String kv : r.rawBody.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    f.put(BackendServer.decode(kv.substring(0, eq).replace('+', ' ')), BackendServer.decode(kv.substring(eq + 1).replace('+', ' ')));
                }
            }
        }
        JsonObject session = st.paymentTokens.get(f.getOrDefault("SessionToken", ""));
        String redirect = f.getOrDefault("RedirectURL", "");
        if (!"POST".equalsIgnoreCase(r.method)) {
            if (session == null) {
                return "<html><body><p>Your payment session has expired.</p></body></html>";
            }
            StringBuilder form = new StringBuilder("<html><body><form method=\"post\" action=\"hosted\">");
            for (java.util.Map.Entry<String, String> e : f.entrySet()) {
                form.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue()).append("\">");
            }
            for (String field : new String[]{"nameOnCard", "cardNumber", "expMonth", "expYear", "address1", "city", "state", "zip"}) {
                form.append("<p><input name=\"").append(field).append("\" placeholder=\"").append(field).append("\"></p>");
            }
            return form.append("<p><input type=\"checkbox\" id=\"saveasdefault\"> Save as default</p>")
                    .append("<button type=\"submit\">Submit</button></form></body></html>").toString();
        }
        BackendServer.Reply reply = new BackendServer.Reply("");
        reply.status = 302;
        if (session == null) {
            reply.location = redirect + "/?Result=Invalid&ResultMessage=Session%20expired";
            return reply;
        }
        String correlation = Json.str(session, "correlationID");
        if (!BackendServer.paymentsApproved()) {
            session.add("transaction", Json.obj("status", "declined", "correlationID", correlation));
            reply.location = redirect + "/?Result=Invalid&ResultMessage=Declined";
            return reply;
        }
        String number = f.getOrDefault("cardNumber", "").replaceAll("\\D", "");
        boolean update = "ccUpdate".equalsIgnoreCase(f.get("PageAction"));
        String alias = update ? f.get("UpCardAlias") : number.length() >= 4 ? number.substring(number.length() - 4) : number;
        // The hosted page guesses the type from the first digit only, so every number starting
        // with 3 is named AMEX. The card networks keep AMEX to 34 and 37, and numbers starting
        // with 2 come out as DISCOVER here, though the networks give part of that range to
        // Mastercard.
        String type = number.isEmpty() ? null : number.startsWith("4") ? "VISA" : number.startsWith("5") ? "MASTERCARD"
                : number.startsWith("3") ? "AMEX" : "DISCOVER";
        JsonObject customer = st.accounts.get(Json.str(session, "customerID"));
        for (JsonElement e : update && customer != null ? Json.a(customer, "cardsList") : new JsonArray()) {
            // an update keeps the card: its type is the one vaulted with its token
            if (Json.str(e.getAsJsonObject(), "paymentCardToken").equals(f.get("Token"))) {
                type = Json.str(e.getAsJsonObject(), "creditCardType", Json.str(e.getAsJsonObject(), "cardType"));
            }
        }
        JsonObject card = Json.obj("paymentToken", update ? f.get("Token") : st.token(), "tokenType", "MULTI_USE",
                "nameOnCard", f.getOrDefault("nameOnCard", f.get("UpCustomerName")), "cardType", type, "cardAlias", alias,
                "expMonth", f.getOrDefault("expMonth", f.get("UpExpMon")), "expYear", f.getOrDefault("expYear", f.get("UpExpYear")),
                "address1", f.get("address1"), "address2", f.get("address2"), "city", f.get("city"), "state", f.get("state"),
                "zip", f.get("zip"), "country", f.getOrDefault("country", "US"),
                "requestedAmount", Json.num(Json.obj("a", f.getOrDefault("Amount", "0")), "a", 0));
        session.add("transaction", Json.obj("status", "success", "correlationID", correlation,
                "customerId", Json.str(session, "customerID"), "transactionID", st.code(10), "authorizationID", st.code(6),
                "transType", update ? "UPDATE" : "AUTH", "orderID", f.get("OrderId"), "paymentCard", card));
        reply.location = redirect + "/?Result=Success";
        return reply;
    }

    private Object rsaToken(Req r) {
        String id = st.token();
        st.paymentTokens.put(id, Json.obj("type", "rsa"));
        return Json.obj("tokenId", id, "apiKey", "stub-" + id.substring(0, 8), "status", "SUCCESS");
    }

    private Object validateToken(Req r) {
        String id = Json.str(r.body, "tokenId");
        boolean known = id != null && st.paymentTokens.containsKey(id);
        return Json.obj("status", known && BackendServer.paymentsApproved() ? "SUCCESS" : "FAILED");
    }

    private Object updateCard(Req r) throws ApiError {
        if (!st.paymentTokens.containsKey(Json.str(r.body, "sessionToken", ""))) {
            throw new ApiError("INVALID_SESSION", "The payment session has expired.");
        }
        if (!BackendServer.paymentsApproved()) {
            throw new ApiError("CARD_DECLINED", "The card could not be verified.");
        }
        JsonObject account = st.accounts.get(Json.str(st.paymentTokens.get(Json.str(r.body, "sessionToken")), "customerID", ""));
        if (account != null && "true".equalsIgnoreCase(Json.str(r.body, "saveToProfile"))) {
            // the processor keeps the card's new billing address, name, expiry and default flag on the account
            String token = Json.str(r.body, "paymentToken", "");
            boolean isDefault = "true".equalsIgnoreCase(Json.str(r.body, "makeDefault"));
            for (JsonElement e : Json.a(account, "cardsList")) {
                JsonObject c = e.getAsJsonObject();
                if (token.equals(Json.str(c, "paymentCardToken"))) {
                    JsonObject billing = Json.o(c, "billingAddress") == null ? new JsonObject() : Json.o(c, "billingAddress");
                    Json.merge(billing, Json.obj("address1", Json.str(r.body, "addressLine1"), "address2", Json.str(r.body, "addressLine2"),
                            "city", Json.str(r.body, "city"), "state", Json.str(r.body, "state"), "zip", Json.str(r.body, "zip"),
                            "postalCode", Json.str(r.body, "zip"), "country", Json.str(r.body, "country")));
                    c.add("billingAddress", billing);
                    Json.merge(c, Json.obj("nameOnCard", Json.str(r.body, "nameOnCard"), "expirationMonth", Json.str(r.body, "expMonth"),
                            "expirationYear", Json.str(r.body, "expYear")));
                }
                if (isDefault) {
                    c.addProperty("defaultList", token.equals(Json.str(c, "paymentCardToken")));
                    account.addProperty("defaultCreditCardPaymentToken", token);
                }
            }
        }
        return Json.obj("status", "SUCCESS", "paymentToken", Json.str(r.body, "paymentToken", st.token()));
    }

    // ---- mobile pay ----

    private JsonObject checkFor(String code) throws ApiError {
        JsonObject c = code == null ? null : st.checks.get(code.trim());
        if (c == null) {
            throw new ApiError("INVALID_PAYMENT_CODE", "The payment code is not valid.");
        }
        return c;
    }

    /** MobilePayOrder of a check: totals computed from its items, payments and tip. */
    private JsonObject checkView(JsonObject c) {
        double sub = 0;
        for (JsonElement e : Json.a(c, "items")) {
            sub += Json.num(e.getAsJsonObject(), "price", 0) * Json.integer(e.getAsJsonObject(), "quantity", 1);
        }
        double tax = Json.money(sub * Json.num(c, "taxRate", 0));
        double paid = 0;
        double tips = 0;
        for (JsonElement e : Json.a(c, "payments")) {
            paid += Json.num(e.getAsJsonObject(), "amount", 0);
            tips += Json.num(e.getAsJsonObject(), "tipAmount", 0);
        }
        double total = Json.money(sub + tax);
        JsonObject v = c.deepCopy();
        v.remove("payments");
        v.remove("taxRate");
        v.addProperty("subTotal", Json.money(sub));
        v.addProperty("tax", tax);
        v.addProperty("checkTotal", total);
        v.addProperty("amountDue", Json.money(Math.max(0, total - paid)));
        v.addProperty("balance", Json.money(Math.max(0, total - paid)));
        v.addProperty("tip", Json.money(tips));
        v.addProperty("checkLockedForFraudSuspicion", Json.bool(c, "locked", false));
        v.add("paymentInfo", Json.a(c, "payments").deepCopy());
        if (!v.has("savedPaymentInfo")) {
            v.add("savedPaymentInfo", Json.a(c, "payments").deepCopy());
        }
        return v;
    }

    private Object check(Req r) throws ApiError {
        JsonObject c = checkFor(r.q("paymentCode"));
        JsonObject v = checkView(c);
        if (v.get("balance").getAsDouble() <= 0) {
            throw new ApiError("CHECK_ALREADY_PAID", "This check has already been paid.");
        }
        return v;
    }

    private Object lockCheck(Req r) throws ApiError {
        JsonObject c = checkFor(Json.str(r.body, "paymentCode"));
        c.addProperty("locked", true);
        return Json.obj("success", true, "paymentCode", Json.str(c, "paymentCode"), "locked", true);
    }

    private Object pay(Req r) throws ApiError {
        JsonObject c = checkFor(r.var(0));
        JsonObject v = checkView(c);
        if (Json.bool(c, "locked", false)) {
            throw new ApiError("CHECK_LOCKED", "This check is locked. Please ask your server for help.");
        }
        JsonArray details = Json.a(r.body, "paymentDetails");
        if (details.size() == 0) {
            throw new ApiError("PAYMENT_REQUIRED", "Please add a payment method.");
        }
        if (!BackendServer.paymentsApproved()) {
            JsonObject err = Json.obj("code", "PAYMENT_DECLINED", "message", "Your payment was declined. Please use another card.");
            return Json.obj("error", err, "paymentErrorsInfo", Json.arr(java.util.Collections.singletonList(
                    Json.obj("errorCode", "PAYMENT_DECLINED", "errorMessage", "Declined"))));
        }
        double due = v.get("balance").getAsDouble();
        JsonArray payments = Json.a(c, "payments");
        for (JsonElement e : details) {
            JsonObject d = e.getAsJsonObject();
            double amount = Math.min(due, Json.num(d, "amount", 0));
            due -= amount;
            JsonObject card = Json.o(d, "creditCard") != null ? Json.o(d, "creditCard") : Json.o(d, "vaultedCard");
            JsonObject saved = card == null ? null : savedCard(Json.str(card, "paymentCardToken"));
            if (saved == null && card != null) {
                // a card paid without saving: its expiry as the token service saw it
                saved = st.paymentTokens.get(Json.str(card, "paymentCardToken"));
            }
            payments.add(Json.obj("type", card != null ? "creditCard" : "giftCard", "sourceSystem", "MOBILEPAY", "amount", Json.money(amount),
                    "tipAmount", Json.money(Json.num(d, "tipAmount", 0)), "authTransID", st.code(10), "status", "APPROVED",
                    "cardInfo", Json.obj("cardType", Json.str(card, "cardType"),
                            "cardNumber", Accounts.alias(card, Json.str(card, "paymentCardToken")),
                            "expirationMonth", Json.str(saved, "expirationMonth"), "expirationYear", Json.str(saved, "expirationYear"),
                            "approvedAmount", Json.money(amount), "approvedTipAmount", Json.money(Json.num(d, "tipAmount", 0)))));
        }
        c.add("payments", payments);
        String email = Json.str(r.body, "emailId");
        if (email != null) {
            c.addProperty("receiptEmail", email);
        }
        c.addProperty("orderNumber", Json.str(c, "orderNumber", "MP" + st.nextId()));
        JsonObject out = checkView(c);
        out.addProperty("status", "PAID");
        out.addProperty("transactionId", Json.str(payments.get(payments.size() - 1).getAsJsonObject(), "authTransID"));
        // PricingSummaryOrders of the paid check
        out.add("pricingSummary", Json.obj("price", out.get("checkTotal").getAsDouble(), "tax", out.get("tax").getAsDouble(),
                "subTotal", out.get("subTotal").getAsDouble(), "tippableAmount", out.get("subTotal").getAsDouble()));
        // PaymentOrderResponseModel: the paid order under "orders"
        return Json.obj("orders", out);
    }

    /** A guest's saved card by its payment token (vaulted cards are sent without their expiry). */
    private JsonObject savedCard(String token) {
        for (JsonObject a : st.accounts.values()) {
            for (JsonElement e : Json.a(a, "cardsList")) {
                if (token != null && token.equals(Json.str(e.getAsJsonObject(), "paymentCardToken"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private Object receipt(Req r) throws ApiError {
        JsonObject c = checkFor(r.var(0));
        String email = Json.str(r.body, "email", Json.str(r.body, "emailId"));
        if (email == null || !email.contains("@")) {
            throw new ApiError("INVALID_EMAIL", "Please enter a valid email address.");
        }
        st.notifications.add(Json.obj("type", "receipt", "to", email, "paymentCode", Json.str(c, "paymentCode")));
        return Json.obj("success", true);
    }

    private Object rewards(Req r) throws ApiError {
        JsonObject c = checkFor(Json.str(r.body, "paymentCode"));
        String number = Json.str(r.body, "loyaltyNumber", Json.str(r.body, "rewardsNumber"));
        if (Json.blank(number) || "remove".equalsIgnoreCase(Json.str(r.body, "action"))) {
            c.remove("loyalty");
        } else {
            c.add("loyalty", Json.obj("loyaltyNumber", number,
                    "estimatedLoyaltyPoints", String.valueOf((int) checkView(c).get("checkTotal").getAsDouble()),
                    "currentBalance", "0"));
        }
        return checkView(c);
    }
}
