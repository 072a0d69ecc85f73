/*
 * Checks the settle-check tip choice and the payment-code block. The test drives declined payments
 * up to MobilePayUtil's attempt threshold, checking that the code stays unblocked until the last
 * one. It then opens the app's Room database by its file name and ages the stored failure past a
 * day to show the block ends.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.BlockedPaymentCode;
import com.talrino.mobile.thecapitalgrille.util.AppDatabase;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Settle-check rules: tip choice, declined payments counting toward the block, its expiry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobilePayRulesTest {

    /**
     * The tip choices are shares of the subtotal and the chosen one goes with the check; each declined payment
     * counts toward the block kept in the Room database, the last allowed one locks the check, and the block ends when its day
     * has passed.
     */
    @Test
    public void tipChoiceAndBlockAfterTheAllowedDeclinedPaymentsUntilItExpires() {
        AppDriver app = MobilePayTest.openSettleCheck();
        String code = "246-813-579-1";
        MobilePayTest.enterCode(app, code);
        // 14.00 + 2 x 4.50 = 23.00: 20% (the default) 4.60, 22% 5.06
        assertEquals(4.60f, MobilePayTest.storedCheck(app).getTip(), 0.001f);
        // tip_percentage_layout4 is the 22% choice: 23.00 × 0.22 = 5.06, read back from the stored
        // check.
        app.tap("tip_percentage_layout4");
        assertEquals(5.06f, MobilePayTest.storedCheck(app).getTip(), 0.001f);

        MobilePayTest.payWithNewGiftCard(app, "6006491234567891", "170.0");
        // the allowed attempts are a site setting (5 here)
        int allowed = MobilePayUtil.getAttemptThreshold(app.activity());
        assertEquals(5, allowed);
        // Runs allowed − 1 declines, which is 4 with a threshold of 5, and each one leaves the
        // code unblocked.
        for (int i = 1; i < allowed; i++) {
            app.tap("mobile_pay_payment_pay_button");
            app.waitIdle(3000);
            assertTrue(app.screenText(), app.screenText().contains(app.activity().getString(R.string.mobile_pay_payment_declined)));
            app.tap("OK");
            assertFalse(MobilePayUtil.isPaymentCodeBlocked(app.activity(), code));
        }
        // The fifth decline reaches the threshold and locks the check.
        app.tap("mobile_pay_payment_pay_button");
        app.waitIdle(3000);
        assertTrue(app.screenText(), app.screenText().contains(app.activity().getString(R.string.lock_check_message)));
        assertTrue(MobilePayUtil.isPaymentCodeBlocked(app.activity(), code));
        // The block is kept per code, so another check's code stays usable.
        assertFalse(MobilePayUtil.isPaymentCodeBlocked(app.activity(), "123-456-789-0"));

        // a day later the code's failures have expired
        Context ctx = app.activity();
        // Main-thread queries are allowed because the test runs there; the name must be the one
        // the app opens, or loadByCode finds no row.
        AppDatabase db = Room.databaseBuilder(ctx, AppDatabase.class, "blocked-payment-code").allowMainThreadQueries().build();
        BlockedPaymentCode row = db.blockedPaymentCodeDAO().loadByCode(code);
        // Moving errorTime back by a day plus a second puts the failure past ONE_DAY_IN_MILLIS, so
        // the block check treats it as expired.
        row.errorTime -= MobilePayUtil.ONE_DAY_IN_MILLIS + 1000;
        db.blockedPaymentCodeDAO().update(row);
        assertFalse(MobilePayUtil.isPaymentCodeBlocked(ctx, code));
    }
}
