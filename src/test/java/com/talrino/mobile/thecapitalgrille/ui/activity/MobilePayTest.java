package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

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
    public void badCodesAreRefused() {
        AppDriver app = openSettleCheck();
        // wrong format: refused on the screen, no request
        app.type("edit_payment_code", "12345");
        app.tap("button_enter_payment_code");
        assertTrue(app.screenText(), app.screenText().contains(app.activity().getString(
                com.talrino.mobile.thecapitalgrille.R.string.settle_check_invalid)));
        // right format, unknown to the backend
        app.type("edit_payment_code", "111-222-333-4");
        app.tap("button_enter_payment_code");
        app.waitIdle(2500);
        String s = app.screenText();
        assertTrue(s, s.contains(app.activity().getString(com.talrino.mobile.thecapitalgrille.R.string.settle_check_invalid)));
        assertFalse(s, s.contains("$"));
    }
}
