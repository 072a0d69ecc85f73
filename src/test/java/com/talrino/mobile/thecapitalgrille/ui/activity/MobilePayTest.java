/*
 * Drives the settle-check flow from the home screen's tile through code entry, review and payment,
 * and gives the other mobile-pay tests their static helpers. openSettleCheck clears saved login
 * state, launches home, starts the flow and signs in. enterCode submits a check code, and
 * payWithNewGiftCard moves to payment and adds a gift card by feeding the processor page's result
 * address to BuyGiftCardWebview. shown finds a fragment attached to MobilePayActivity, and
 * storedCheck reads the in-progress order the app keeps in preferences. Tests that need accounts
 * with particular cards first create them through the backend's /register and /profile/card
 * requests.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;
import com.talrino.mobile.thecapitalgrille.ui.fragments.BuyGiftCardWebview;
import com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayOrder;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;



/** Settle check (mobile pay) from the home screen's tile, against the backend stand-in: find the check, review it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobilePayTest {

    /**
     * A returning guest taps the home screen's "Settle check" tile and its start button; settling a check needs an
     * account (site settings), so the guest signs in and lands on the code entry.
     */
    static AppDriver openSettleCheck() {
        // The default account is shared by several tests; tests that leave lasting cards sign in
        // with their own account instead.
        return openSettleCheck("demo.guest@example.com", "Guest2024!");
    }

    static AppDriver openSettleCheck(String email, String password) {
        // Clearing the login helpers' state first keeps an earlier test's sign-in from carrying
        // over, so every run reaches the sign-in step that follows.
        AuthenticationActivityTest.forgetLoginRequestUtils();
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        app.tap("Settle check");
        app.waitIdle(1500);
        assertEquals("MobilePayActivity", app.activity().getClass().getSimpleName());
        app.tap("Start");
        AuthenticationActivityTest.signIn(app, email, password);
        app.waitIdle(1000);
        return app;
    }

    static void enterCode(AppDriver app, String code) {
        // The code is typed with its dashes as printed and then submitted; the wait covers the
        // request that finds the check.
        app.type("edit_payment_code", code);
        app.tap("button_enter_payment_code");
        app.waitIdle(3000);
    }

    /** From the review, on to the payment screen, adding a gift card on the card processor's page. */
    static void payWithNewGiftCard(AppDriver app, String number, String balance) {
        app.tap("Continue");
        app.waitIdle(1500);
        // the card processor's gift-card page is a setting (environment screen); its host here is this machine
        String host = "http://" + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(app.activity());
        // The add-card page is pointed at the test backend's /bams/giftcard path on the same host.
        PreferenceManager.CONFIG_BAMS_ADD_CARD_URL.setStringValue(app.activity(), host + "/bams/giftcard");
        app.tap("mobile_pay_payment_add_gift_card");
        // no web page is drawn here: the page's result address reaches the screen's page-finished handler
        shown(app, BuyGiftCardWebview.class).onPageFinished(host + "/app-gift-card-balance-results?jsonResponse=" + Uri.encode(
                "{\"giftCardNumber\":\"" + number + "\",\"balance\":" + balance + ",\"persist\":\"true\",\"isValid\":true}"));
        // The JSON holds the number as a string, the balance as a bare number (for example 163.0),
        // and persist and isValid; Uri.encode makes it a single query value. The wait lets the
        // added card appear before it is tapped.
        app.waitIdle(3000);
        // Tapping gc_container chooses the new card for payment; a second quick tap lets it go
        // again, as MobilePayPaymentTest shows.
        app.tap("gc_container");
    }

    static <T extends Fragment> T shown(AppDriver app, Class<T> type) {
        // Only fragments added to the activity are searched, and the first of the type wins; the
        // cast means the current activity must be MobilePayActivity.
        for (Fragment f : ((MobilePayActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // The error carries the screen text, showing what was on screen instead.
        throw new AssertionError("no " + type.getSimpleName() + " in " + app.screenText());
    }

    /** Jobs 1 to 4 with a saved card: help, the code finds the check, review and tips, payment with the saved card. */
    @Test
    public void codeFindsCheckReviewShowsTotalsAndTipsThenSavedCardPays() {
        AppDriver app = openSettleCheck("pay.guest@example.com", "Steak2024!");
        // The help link opens a dialog that must be closed before the code can be entered.
        app.tap("txt_enquire_payment_code");
        assertTrue(app.screenText(), app.screenText().contains("Where is my payment code?"));
        app.tap("ok_button");
        enterCode(app, "123-456-789-0");
        String review = app.screenText();
        // 2 x 54.00 + 145.00 = 253.00, tax 10% = 25.30, total 278.30; tips 18/20/22% of the subtotal
        assertTrue(review, review.contains("$253.00") && review.contains("$25.30") && review.contains("$278.30"));
        // 18, 20 and 22% of 253.00 are 45.54, 50.60 and 55.66.
        assertTrue(review, review.contains("$45.54") && review.contains("$50.60") && review.contains("$55.66"));
        // the 20% tip (the default) is in the amount due and the total: 278.30 + 50.60 = 328.90
        assertTrue(review, review.contains("Tip\n$50.60") && review.contains("Total\n$328.90")
                && review.contains("Amount due\n$328.90"));
        app.tap("Continue");
        app.waitIdle(1500);
        String pay = app.screenText();
        // The saved card ending 1111 is already listed on the payment screen before anything is
        // tapped.
        assertTrue(pay, pay.contains("Select Payment") && pay.contains("Pay $328.90") && pay.contains("**** 1111"));

        // the saved card (default, billing address on file) pays; no zip-code lookup on this path
        app.tapApproved("mobile_pay_payment_pay_button", 3000);
        app.tap("Not now"); // the app's rate-us prompt
        String done = app.screenText();
        // 278.30 and the 20% tip of 253.00 (50.60): 328.90
        assertTrue(done, done.contains("Payment Confirmation #") && done.contains("Total\n$328.90")
                && done.contains("Default Card ending 1111") && done.contains("Exp 12/2030"));
    }

    /** With two saved cards both rows are listed, the default one chosen; the other one, tapped by its words, pays. */
    @Test
    @Config(shadows = ShadowPlayServices.class) // the sandbox (and stand-in) where check 123-456-789-0 is still unpaid
    public void theOtherOfTwoSavedCardsPays() throws Exception {
        // The backend runs before the app starts, so the account and its cards can be created
        // through HTTP first.
        AppDriver.startBackend();
        SettingsScreensTest.post(null, "/register", "{\"userInfo\":{\"email\":\"two.cards@example.com\",\"password\":\"Wagyu2024x\","
                + "\"name\":{\"firstname\":\"Sam\",\"lastname\":\"Lee\"}}}");
        // session signs in and returns the cookie that authorises the card requests.
        String cookie = SettingsScreensTest.session("two.cards@example.com", "Wagyu2024x");
        // the first card saved is the default; without its billing address its row opens the address form, so the
        // second row lies below the screen's height (a list in a ScrollView lays out only what fits that height)
        String[] addresses = {"{\"zip\":\"10019\"}", "{\"address1\":\"601 Pennsylvania Ave NW\",\"city\":\"Washington\","
                + "\"state\":\"DC\",\"zip\":\"20004\",\"country\":\"US\"}"};
        String[][] cards = {{"4242", "VISA", "10", "2029"}, {"3222", "MASTERCARD", "08", "2028"}};
        // Cards are added in order, so tok-4242 is saved first and becomes the default; each body
        // joins cards[i] with addresses[i].
        for (int i = 0; i < 2; i++) {
            SettingsScreensTest.post(cookie, "/profile/card", "{\"transaction\":{\"action\":\"add\",\"cardToken\":\"tok-" + cards[i][0]
                    + "\",\"cardType\":\"" + cards[i][1] + "\",\"cardAlias\":\"" + cards[i][0] + "\",\"nameOnCard\":\"Sam Lee\","
                    + "\"expirationMonth\":\"" + cards[i][2] + "\",\"expirationYear\":\"" + cards[i][3] + "\",\"billingAddress\":"
                    + addresses[i] + "}}");
        }
        AppDriver app = openSettleCheck("two.cards@example.com", "Wagyu2024x");
        enterCode(app, "123-456-789-0");
        app.tap("Continue");
        app.waitIdle(1500);
        String pay = app.screenText();
        // the default card's row shows the amount it pays
        assertTrue(pay, pay.contains("VISA\n**** 4242\n$328.90") && pay.contains("MASTERCARD\n**** 3222"));
        // Tapping the row by its type's text chooses the second card.
        app.tap("MASTERCARD");
        app.tapApproved("mobile_pay_payment_pay_button", 3000);
        app.tap("Not now"); // the app's rate-us prompt
        String done = app.screenText();
        assertTrue(done, done.contains("Payment Confirmation #") && done.contains("Card ending 3222") && done.contains("Exp 08/2028"));
    }

    /** A saved card without its billing address takes it in its row; Save keeps it on the account, so the card pays. */
    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void aSavedCardsBillingAddressSavedInItsRowLetsItPay() {
        // This account's saved card has no billing address, so its row opens the address form on
        // the payment screen.
        AppDriver app = openSettleCheck("card.holder@example.com", "Guest2024!");
        enterCode(app, "246-813-579-1");
        app.tap("Continue");
        app.waitIdle(1500);
        saveBillingAddressInTheRow(app);
        // Pay asks for the billing address again unless the reloaded profile's card holds it
        app.tapApproved("mobile_pay_payment_pay_button", 3000);
        app.tap("Not now"); // the app's rate-us prompt
        String done = app.screenText();
        assertTrue(done, done.contains("Payment Confirmation #") && done.contains("Card ending 1111"));
    }

    /** Fills the open card row's billing address (DC, its zip and security code) and saves it to the profile. */
    private static void saveBillingAddressInTheRow(AppDriver app) {
        app.tap("avs_state_layout");
        // pick chooses DC from the state list that just opened.
        app.pick("DC");
        app.type("avs_cc_address_1", "725 Seventh Street NW");
        app.type("avs_zip_code_number_input", "20004");
        // The wait follows the zip code, letting any work it starts finish before the security
        // code is typed.
        app.waitIdle(3000);
        app.type("avs_cvv_number_input", "271");
        app.tapApproved("avs_save_update_saved_card", 3000);
    }

    /** The default card listed second takes its billing address in its row; the first card, tapped after, still pays. */
    @Test
    public void aSecondListedDefaultCardsAddressSavedLeavesTheFirstCardToPay() throws Exception {
        AppDriver.startBackend();
        SettingsScreensTest.post(null, "/register", "{\"userInfo\":{\"email\":\"second.default@example.com\",\"password\":\"Wagyu2024x\","
                + "\"name\":{\"firstname\":\"Kim\",\"lastname\":\"Park\"}}}");
        String cookie = SettingsScreensTest.session("second.default@example.com", "Wagyu2024x");
        // the second card is made the default and has no billing address, so its row opens the address form
        String[] cards = {"\"cardToken\":\"tok-4242\",\"cardType\":\"VISA\",\"cardAlias\":\"4242\",\"expirationMonth\":\"10\","
                + "\"expirationYear\":\"2029\",\"billingAddress\":{\"address1\":\"601 Pennsylvania Ave NW\",\"city\":\"Washington\","
                + "\"state\":\"DC\",\"zip\":\"20004\",\"country\":\"US\"}",
                "\"cardToken\":\"tok-3222\",\"cardType\":\"MASTERCARD\",\"cardAlias\":\"3222\",\"expirationMonth\":\"08\","
                + "\"expirationYear\":\"2028\",\"isDefault\":true,\"billingAddress\":{\"zip\":\"10019\"}"};
        for (String card : cards) {
            SettingsScreensTest.post(cookie, "/profile/card", "{\"transaction\":{\"action\":\"add\",\"nameOnCard\":\"Kim Park\"," + card + "}}");
        }
        AppDriver app = openSettleCheck("second.default@example.com", "Wagyu2024x");
        enterCode(app, "654-321-987-0");
        app.tap("Continue");
        app.waitIdle(1500);
        saveBillingAddressInTheRow(app);
        // After the default card's address is saved, tapping VISA moves the payment to the first
        // card.
        app.tap("VISA");
        app.tapApproved("mobile_pay_payment_pay_button", 3000);
        app.tap("Not now"); // the app's rate-us prompt
        String done = app.screenText();
        assertTrue(done, done.contains("Payment Confirmation #") && done.contains("Card ending 4242"));
    }

    /** A card entered on the payment screen pays without being saved; the confirmation shows its expiry. */
    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void aNewCardPaysWithoutBeingSaved() {
        AppDriver app = openSettleCheck();
        enterCode(app, "654-321-987-0");
        app.tap("Continue");
        app.waitIdle(1500);
        app.tap("+ Add credit card");
        app.waitIdle(1500);
        // The card goes in with number, name, expiry, street and zip, the same helper the settings
        // tests use.
        SettingsScreensTest.enterCard(app, "6011000990139424", "Demo Guest", "11/29", "601 Pennsylvania Ave NW", "20004");
        // a signed-in guest's new card is saved unless they turn it off
        app.tap("save_card_to_account_toggle_button");
        // With saving turned off, the confirmation must not call the card the default card.
        app.tapApproved("submit_payment_button", 4000);
        app.tap("Not now"); // the app's rate-us prompt
        String done = app.screenText();
        assertTrue(done, done.contains("Payment Confirmation #") && done.contains("Card ending 9424") && done.contains("Exp 11/29")
                && !done.contains("Default Card"));
    }

    /** "No tip" on the review takes the tip off the check. */
    @Test
    public void noTipTakesTheTipOff() {
        AppDriver app = openSettleCheck();
        // 14.00 + 2 x 4.50 = 23.00, tax 2.30, total 25.30; 20% (the default) 4.60
        enterCode(app, "246-813-579-1");
        assertEquals(4.60f, storedCheck(app).getTip(), 0.001f);
        app.tap("No tip");
        // No tip stores 0 in the ongoing payment, and the total falls back to subtotal plus tax,
        // 25.30.
        assertEquals(0f, storedCheck(app).getTip(), 0.001f);
        String review = app.screenText();
        assertTrue(review, review.contains("Tip\n$0.00") && review.contains("Total\n$25.30"));
    }

    static MobilePayOrder storedCheck(AppDriver app) {
        // Parses the ON_GOING_PAYMENT JSON string the app keeps in preferences into a
        // MobilePayOrder, so tests read the stored tip rather than the screen.
        return CommonUtils.convertJsonToClass(PreferenceManager.ON_GOING_PAYMENT.getStringValue(app.activity()), MobilePayOrder.class);
    }
}
