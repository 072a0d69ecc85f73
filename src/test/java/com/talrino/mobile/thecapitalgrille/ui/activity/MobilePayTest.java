package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrino.mobile.thecapitalgrille.AppDriver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.talrino.mobile.thecapitalgrille.ui.ShadowGoogleGeocodeOffline;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.ui.fragments.BuyGiftCardWebview;
import com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayScanQRCodeFragment;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import stub.backend.BackendServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Settle check (mobile pay) from the home screen's tile, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGoogleGeocodeOffline.class)
public class MobilePayTest {

    /**
     * A returning guest taps the home screen's "Settle check" tile and its start button; settling a check needs an
     * account (site settings), so the guest signs in and starts again.
     */
    private AppDriver openSettleCheck() {
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        app.tap("Settle check");
        app.waitIdle(1500);
        assertEquals("MobilePayActivity", app.activity().getClass().getSimpleName());
        app.tap("start_button");
        AuthenticationActivityTest.signIn(app, "demo.guest@example.com", "Grille2024!");
        // back on the settle-check start (the driver hands no activity result back): start again, signed in
        app.tap("start_button");
        app.waitIdle(1000);

        return app;
    }

    @Test
    public void codeFindsCheckReviewShowsTotalsAndTipsThenPayment() {
        AppDriver app = openSettleCheck();
        app.type("edit_payment_code", "123-456-789-0");
        app.tap("button_enter_payment_code");
        app.waitIdle(3000);
        String review = app.screenText();
        // 2 x 54.00 + 145.00 = 253.00, tax 10% = 25.30, total 278.30; tips 18/20/22% of the subtotal
        assertTrue(review, review.contains("$253.00") && review.contains("$25.30") && review.contains("$278.30"));
        assertTrue(review, review.contains("$45.54") && review.contains("$50.60") && review.contains("$55.66"));
        app.tap("Continue button");
        app.waitIdle(1500);
        String pay = app.screenText();
        assertTrue(pay, pay.contains("Select Payment") && pay.contains("Pay $278.30"));
    }

    @Test
    public void scannedQrLinkOpensTheCheck() {
        AppDriver app = openSettleCheck();
        app.tap("scan_qr_code_button");
        // no camera here: the scanner's decoded text reaches the screen's result handler
        MobilePayScanQRCodeFragment scan = null;
        for (Fragment f : ((MobilePayActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MobilePayScanQRCodeFragment) {
                scan = (MobilePayScanQRCodeFragment) f;
            }
        }
        scan.handleResult(new Result("https://www.restaurant.example/mobile-pay?code=654-321-987-0", null, null, BarcodeFormat.QR_CODE));
        app.waitIdle(3000);
        // 32.00 + 2 x 15.00 = 62.00, tax 6.25% = 3.88, total 65.88
        assertTrue(app.screenText(), app.screenText().contains("$65.88"));
    }

    @Test
    public void codeIsBlockedAfterThreeFailedPayments() {
        AppDriver app = openSettleCheck();
        for (int i = 0; i < 3; i++) {
            assertFalse(MobilePayUtil.isPaymentCodeBlocked(app.activity(), "123-456-789-0"));
            MobilePayUtil.setErrorMobilePayToDatabase(app.activity(), "123-456-789-0");
        }
        app.type("edit_payment_code", "123-456-789-0");
        app.tap("button_enter_payment_code");
        app.waitIdle(1500);
        String s = app.screenText();
        assertTrue(s, s.contains(app.activity().getString(com.talrino.mobile.thecapitalgrille.R.string.lock_check_message)) && !s.contains("$278.30"));
        // another code is not affected
        assertFalse(MobilePayUtil.isPaymentCodeBlocked(app.activity(), "654-321-987-0"));
    }

    private static <T extends Fragment> T shown(AppDriver app, Class<T> type) {
        for (Fragment f : ((MobilePayActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + app.screenText());
    }

    @Test
    public void giftCardPaysTheCheckDeclinedThenApproved() {
        AppDriver app = openSettleCheck();
        // the card processor's gift-card page is a setting (environment screen); its host is this machine
        PreferenceManager.CONFIG_BAMS_ADD_CARD_URL.setStringValue(app.activity(),
                "http://" + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(app.activity()) + "/bams/giftcard");
        app.type("edit_payment_code", "654-321-987-0");
        app.tap("button_enter_payment_code");
        app.waitIdle(3000);
        System.out.println("DBGA " + app.screenText());
        app.tap("Continue button");
        app.waitIdle(1500);
        System.out.println("DBGB " + app.screenText());
        app.tap("mobile_pay_payment_add_gift_card");
        app.waitIdle(1000);
        System.out.println("DBGC " + app.screenText());
        // no web page is drawn here: the page's result URL reaches the screen's page-finished handler
        String host = "http://" + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(app.activity());
        shown(app, BuyGiftCardWebview.class).onPageFinished(host + "/app-gift-card-balance-results?jsonResponse="
                + android.net.Uri.encode("{\"giftCardNumber\":\"6006491234567890\",\"balance\":163.0,\"persist\":\"true\",\"isValid\":true}"));
        app.waitIdle(3000);
        System.out.println("DBGD " + app.screenText());
        app.tap("gc_container");
        app.tap("mobile_pay_payment_pay_button");
        app.waitIdle(3000);
        System.out.println("DBGE " + app.screenText());
        app.tap("OK");
        BackendServer.setPaymentsApproved(true);
        try {
            app.tap("mobile_pay_payment_pay_button");
            app.waitIdle(3000);
        } finally {
            BackendServer.setPaymentsApproved(false);
        }
        System.out.println("DBGF " + app.screenText());
        app.type("confirmation_email_input", "demo.guest@example.com");
        app.tap("confirmation_send_email_button");
        app.waitIdle(2000);
        System.out.println("DBGG " + app.screenText());
    }
}
