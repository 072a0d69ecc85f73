package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayScanQRCodeFragment;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settle check (mobile pay) from the drawer's intent, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobilePayTest {

    private AppDriver openSettleCheck() {
        AppDriver app = AppDriver.launch();
        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(app.activity(), "8001");
        app.activity().startActivity(new Intent(app.activity(), MobilePayActivity.class));
        app.waitIdle(1500);
        app.tap("start_button");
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
        app.tap("Continue guest");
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
}
