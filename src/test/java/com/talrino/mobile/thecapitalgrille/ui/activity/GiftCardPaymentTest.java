package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.webkit.WebView;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.backend.BackendServer;

/**
 * Paying for a by-mail order with a saved card (seeded accounts of the stand-in): a card without its billing
 * address goes through the processor's hosted card page first (BAMSWebViewActivity), then the order is submitted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
public class GiftCardPaymentTest {

    @After
    public void declineAgain() {
        BackendServer.setPaymentsApproved(false);
    }

    /**
     * Signs in from the drawer's sign-in screen, points the hosted card page setting at the stand-in (as the
     * environment screen does), puts five $100 Holiday cards (shipped to the billing address, overnight) in the
     * bag and goes through the order review to the payment screen.
     */
    static AppDriver toPayment(String email) {
        AppDriver app = AuthenticationActivityTest.openSignIn();
        AuthenticationActivityTest.signIn(app, email, "Guest2024!");
        PreferenceManager.CONFIG_BAMS_WEBVIEW_URL.setStringValue(app.activity(),
                "http://" + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(app.activity()) + "/bams/hosted");
        Intent intent = new Intent(app.activity(), OrderGiftCardByMailActivity.class);
        intent.putExtra(OrderGiftCardByMailActivity.IS_BACK_TO_GIFT_CARD_LANDING, true);
        app.activity().startActivity(intent);
        app.waitIdle(2000);
        app.tap("select_card_design_button_layout");
        app.tap("Holiday");
        app.tap("Done");
        for (int i = 0; i < 4; i++) {
            app.tap("+");
        }
        app.tap("Continue");
        app.tap("continue_order_exceed");
        app.tap("Shipping Method");
        app.tap("Overnight - $19.95");
        app.tap("Add to Bag");
        app.waitIdle(2500);
        app.tap("continue_order_review");
        app.waitIdle(2000);
        app.tap("gc_order_review_continue_to_payment");
        app.waitIdle(2000);
        assertEquals("GiftCardPaymentActivity", app.activity().getClass().getSimpleName());
        return app;
    }

    /**
     * Registers a fresh account on the stand-in (password Guest2024!, a phone, no address) whose one saved card,
     * VISA 1111 in the given name, has no billing address yet, as card.holder's; it leaves that shared card alone.
     */
    private static String accountWithCardWithoutAddress(String email, String nameOnCard) throws Exception {
        AppDriver.startBackend();
        SettingsScreensTest.post(null, "/register", "{\"userInfo\":{\"email\":\"" + email
                + "\",\"password\":\"Guest2024!\",\"phone\":\"2025550142\","
                + "\"name\":{\"firstname\":\"Casey\",\"lastname\":\"Holder\"}}}");
        SettingsScreensTest.post(SettingsScreensTest.session(email, "Guest2024!"), "/profile/card",
                "{\"transaction\":{\"cardToken\":\"tok-" + email + "-1111\","
                + "\"cardType\":\"VISA\",\"nameOnCard\":\"" + nameOnCard + "\",\"expirationMonth\":\"12\","
                + "\"expirationYear\":\"2030\",\"cardAlias\":\"1111\",\"isDefault\":true,"
                + "\"billingAddress\":{\"zip\":\"20004\",\"country\":\"US\"}}}");
        return email;
    }

    /** A fresh account's card without its address ({@link #accountWithCardWithoutAddress}) at the hosted page, payments approved. */
    private static AppDriver toApprovedHostedPage(String email, String nameOnCard) throws Exception {
        AppDriver app = toPayment(accountWithCardWithoutAddress(email, nameOnCard));
        app.tap("Pay Now");
        app.waitIdle(2500);
        BackendServer.setPaymentsApproved(true);
        return app;
    }

    /**
     * Fills in the hosted card page as a user would (its form posted to the stand-in), then lets the page's
     * redirect reach the app's web view client, which is how the app learns the page is done.
     */
    private static void completeHostedPage(AppDriver app, String fields) throws Exception {
        completeHostedPage(app, fields, () -> { });
    }

    /** As above; {@code meanwhile} runs once the page has handed over, before the app's request is answered. */
    private static void completeHostedPage(AppDriver app, String fields, Runnable meanwhile) throws Exception {
        assertEquals("BAMSWebViewActivity", app.activity().getClass().getSimpleName());
        WebView web = app.activity().findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        int q = page.indexOf('?');
        HttpURLConnection form = (HttpURLConnection) new URL(page.substring(0, q)).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        form.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        form.getOutputStream().write((page.substring(q + 1) + "&" + fields).getBytes(StandardCharsets.UTF_8));
        assertEquals(302, form.getResponseCode());
        shadowOf(web).getWebViewClient().onPageFinished(web, form.getHeaderField("Location"));
        meanwhile.run();
        app.waitIdle(4000);
    }

    @Test
    public void aSavedCardGetsItsAddressOnTheHostedPageThenTheOrderIsPaid() throws Exception {
        AppDriver app = toPayment("card.holder@example.com");
        assertTrue(app.screenText(), app.screenText().contains("VISA ***1111") && app.screenText().contains("Total\n$519.95"));

        // the card has no billing address: Pay Now opens the processor's page to add it; declined first
        app.tap("Pay Now");
        app.waitIdle(2500);
        completeHostedPage(app, "address1=9 Oak Lane&city=Arlington&state=VA&zip=22201");
        assertEquals("GiftCardPaymentActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screenText().contains("[toast] Declined"));

        app.tap("Pay Now");
        app.waitIdle(2500);
        BackendServer.setPaymentsApproved(true);
        completeHostedPage(app, "address1=9 Oak Lane&city=Arlington&state=VA&zip=22201");
        assertEquals("GiftCardPaymentActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screenText(), app.screenText().contains("VISA ***1111"));

        app.tap("Pay Now");
        app.waitIdle(4000);
        String confirmation = app.screenText();
        assertTrue(confirmation, confirmation.contains("Order Confirmation")
                && confirmation.contains("Thank you for your order. Confirmation number CG")
                && confirmation.contains("VISA ***1111") && confirmation.contains("9 Oak Lane")
                && confirmation.contains("$519.95") && confirmation.contains("Back to Home"));
    }

    /** A name on the card of one word: the card gets its address and is saved, and the payment screen is back. */
    @Test
    public void aCardWithAOneWordNameGetsItsAddressToo() throws Exception {
        AppDriver app = toApprovedHostedPage("cher.card@example.com", "Cher");
        completeHostedPage(app, "address1=9 Oak Lane&city=Arlington&state=VA&zip=22201");
        assertEquals(app.screenText(), "GiftCardPaymentActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screenText(), app.screenText().contains("VISA ***1111"));
    }

    /**
     * The user leaves the app as the hosted page hands over and is back before the processor's answer: the wait
     * shown for that answer closes when it comes.
     */
    @Test
    public void theWaitClosesWhenTheAnswerComesAfterTheUserIsBack() throws Exception {
        AppDriver app = toApprovedHostedPage("casey.away@example.com", "Casey Away");
        Activity page = app.activity();
        completeHostedPage(app, "address1=9 Oak Lane&city=Arlington&state=VA&zip=22201", app::leaveAndReturn);
        assertEquals("GiftCardPaymentActivity", app.activity().getClass().getSimpleName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the wait dialog is left up", dialog instanceof ProgressDialog && dialog.isShowing()
                    && ((ContextWrapper) dialog.getContext()).getBaseContext() == page);
        }
    }

    /** Saving the card answers a gateway's 503 without an "error" key: the wait closes and the service-off message shows. */
    @Test
    public void aFailedCardSaveWithoutAnErrorKeyClosesTheWaitAndSaysSo() throws Exception {
        AppDriver app = toApprovedHostedPage("casey.gateway@example.com", "Casey Gateway");
        BackendServer.gatewayErrorAfter("/profile/card", 0);
        try {
            completeHostedPage(app, "address1=9 Oak Lane&city=Arlington&state=VA&zip=22201");
        } finally {
            BackendServer.gatewayErrorAfter("/profile/card", -1);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the wait dialog is left up", dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertTrue(app.screenText(), app.screenText().contains(app.activity().getString(R.string.service_off_message)));
    }

    /** A card with its address pays at once; the processor's decline leaves the order unpaid and says so. */
    @Test
    public void aDeclinedOrderIsNotSubmitted() {
        AppDriver app = toPayment("card.payer@example.com");
        app.tap("Pay Now");
        app.waitIdle(3000);
        String screen = app.screenText();
        assertEquals("GiftCardPaymentActivity", app.activity().getClass().getSimpleName());
        assertTrue(screen, screen.contains(app.activity().getString(R.string.error_completing_request)));
        assertFalse(screen.contains("Order Confirmation"));
    }
}
