package stub.backend;

import com.google.gson.JsonObject;

import stub.backend.BackendServer.ApiError;
import stub.backend.BackendServer.Req;

import java.util.Calendar;

/**
 * Billing stand-in for the card processor's token services (not the real ones), reached through the app's
 * settings pref.config_cors_stage_url and pref.config_payeezy_url:
 * - CORS: POST /mAccountsWeb/AccountService/v1/tokens with a card and billing address (CorsModel) and a session of
 *   /orders/sessiontoken (header X-User-SessionToken) answers {"paymentToken","paymentTokenType"} (CorsResponseModel);
 * - Payeezy: POST /ucom/v1/account-tokens (PayeezyRequestModel) with a token of /paymentservice/rsatoken
 *   (header Authorization: Bearer ...) answers {"token":{"tokenId","tokenType"},"credit":{"cardType"}}
 *   (PayeezyResponseModel); a declined Payeezy request answers HTTP 400.
 * A card number must pass the Luhn check and its expiry lie ahead; every card is declined unless a test calls
 * BackendServer.setPaymentsApproved(true). Card tokens are format-preserving: they end in the card's last four digits.
 */
final class CardTokens {

    private final BackendServer srv;
    private final Store st;

    CardTokens(BackendServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void register() {
        srv.on("/mAccountsWeb/AccountService/v1/tokens", this::cors);
        srv.on("/ucom/v1/account-tokens", this::payeezy);
    }

    private Object cors(Req r) throws ApiError {
        if (!st.paymentTokens.containsKey(String.valueOf(r.header("X-User-SessionToken")))) {
            return failure(401, "INVALID_SESSION", "The payment session has expired.");
        }
        JsonObject card = Json.o(Json.o(r.body, "account"), "card");
        String refusal = refusal(Json.str(card, "cardNumber"), Json.str(card, "expMonth"), Json.str(card, "expYear"));
        if (refusal != null) {
            throw new ApiError("CARD_VALIDATION_FAILED", refusal);
        }
        String token = formatPreserving(Json.str(card, "cardNumber"));
        st.paymentTokens.put(token, Json.obj("type", "card", "expirationMonth", Json.str(card, "expMonth"),
                "expirationYear", Json.str(card, "expYear")));
        return Json.obj("paymentToken", token, "paymentTokenType", Json.str(r.body, "paymentTokenType"), "status", "SUCCESS");
    }

    private Object payeezy(Req r) {
        String auth = String.valueOf(r.header("Authorization")).replaceFirst("^Bearer ", "");
        if (!"rsa".equals(Json.str(st.paymentTokens.get(auth), "type"))) {
            return failure(401, "UNAUTHORIZED", "The token request is not authorized.");
        }
        JsonObject credit = Json.o(Json.o(r.body, "account"), "credit");
        JsonObject token = Json.o(r.body, "token");
        String expiry = Json.str(credit, "expiryDate", "");
        boolean nonce = "CLAIM_CHECK_NONCE".equalsIgnoreCase(Json.str(token, "tokenType"));
        // a nonce stands for a saved card (its token) and carries no number
        String refusal = refusal(nonce ? null : Json.str(credit, "cardNumber"),
                expiry.length() == 4 ? expiry.substring(0, 2) : null, expiry.length() == 4 ? expiry.substring(2) : null);
        if (refusal != null) {
            return failure(400, "CARD_VALIDATION_FAILED", refusal);
        }
        String id = nonce ? st.token() : formatPreserving(Json.str(credit, "cardNumber"));
        st.paymentTokens.put(id, Json.obj("type", "card", "expirationMonth", expiry.length() == 4 ? expiry.substring(0, 2) : null,
                "expirationYear", expiry.length() == 4 ? expiry.substring(2) : null));
        String type = nonce ? Json.str(credit, "cardType") : cardType(Json.str(credit, "cardNumber"));
        return Json.obj("token", Json.obj("tokenId", id, "tokenType", Json.str(token, "tokenType")),
                "credit", Json.obj("cardType", type));
    }

    /** Why the card is refused (an invalid number or expiry, or a decline), or null when it is approved. */
    private static String refusal(String number, String month, String year) {
        if (number != null && !luhn(number.replaceAll("[\\s-]", ""))) {
            return "The card number is not valid.";
        }
        try {
            int y = Integer.parseInt(year.trim());
            int m = Integer.parseInt(month.trim());
            Calendar now = Calendar.getInstance();
            int ahead = (y < 100 ? 2000 + y : y) * 12 + m - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1);
            if (m < 1 || m > 12 || ahead < 0) {
                return "The card has expired.";
            }
        } catch (RuntimeException e) {
            return "The card's expiry date is not valid.";
        }
        return BackendServer.paymentsApproved() ? null : "The card was declined.";
    }

    /** A token of a card's length that keeps its last four digits (the app shows them as the card's alias). */
    private String formatPreserving(String number) {
        String digits = number.replaceAll("\\D", "");
        return st.code(digits.length() - 4) + digits.substring(digits.length() - 4);
    }

    private static boolean luhn(String digits) {
        if (!digits.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    /**
     * Card types here come from the first digits alone, which is coarser than the card networks'
     * number ranges: every number starting with 2 or 5 is named MASTERCARD, and everything not
     * matched, including numbers starting with 35 (JCB) or 36 (Diners Club), is named DISCOVER.
     */
    private static String cardType(String number) {
        String n = number == null ? "" : number.replaceAll("\\D", "");
        return n.startsWith("4") ? "VISA" : n.startsWith("34") || n.startsWith("37") ? "AMEX"
                : n.startsWith("5") || n.startsWith("2") ? "MASTERCARD" : "DISCOVER";
    }

    private static BackendServer.Reply failure(int status, String code, String message) {
        BackendServer.Reply reply = new BackendServer.Reply(BackendServer.errorJson(code, message));
        reply.status = status;
        return reply;
    }
}
