/*
 * Pays checks with gift cards, using MobilePayTest's helpers to sign in, reach the review and add
 * a card through the processor's page. The QR scanner needs a camera, so the first test hands a
 * decoded Result straight to the scan fragment's handleResult. The second test uses its own
 * account, so the card it adds does not end up on the shared one.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayScanQRCodeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** Settle check: pay a scanned check with a gift card, then the confirmation and its e-mailed receipt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobilePayPaymentTest {

    @Test
    public void scannedCheckIsPaidWithAGiftCardAndTheReceiptEmailed() {
        AppDriver app = MobilePayTest.openSettleCheck();
        app.tap("scan_qr_code_button");
        // no camera here: the scanner's decoded text reaches the screen's result handler
        MobilePayTest.shown(app, MobilePayScanQRCodeFragment.class).handleResult(
                new Result("https://www.restaurant.example/mobile-pay?code=654-321-987-0", null, null, BarcodeFormat.QR_CODE));
        // The check behind the code in the URL's code parameter is expected on the review after
        // the wait.
        app.waitIdle(3000);
        // 32.00 + 2 x 15.00 = 62.00, tax 6.25% = 3.88, total 65.88
        assertTrue(app.screenText(), app.screenText().contains("$65.88"));

        MobilePayTest.payWithNewGiftCard(app, "6006491234567890", "163.0");
        assertTrue(app.screenText(), app.screenText().contains("Gift card ending in 7890"));
        app.tap("mobile_pay_payment_pay_button");
        app.waitIdle(3000);
        // The plain tap gets a decline; tapApproved below is the one that gets the payment
        // through.
        assertTrue(app.screenText(), app.screenText().contains(app.activity().getString(R.string.mobile_pay_payment_declined)));
        app.tap("OK");

        app.tapApproved("mobile_pay_payment_pay_button", 3000);
        app.tap("Not now"); // the app's rate-us prompt
        String done = app.screenText();
        // 65.88 and the tip, 20% of 62.00 = 12.40, paid by the gift card: 78.28 (163.00 - 78.28 = 84.72 left)
        assertTrue(done, done.contains("Payment Confirmation #") && done.contains("$78.28") && done.contains("$12.40")
                && done.contains("Gift Card ending 7890") && done.contains("Balance $84.72"));

        // the receipt goes only to a valid e-mail address
        String error = app.activity().getString(R.string.email_error_message);
        assertTrue(done, !done.contains(error));
        // An address with nothing after the @ is refused on the screen before anything is sent.
        app.type("confirmation_email_input", "friend@");
        app.tap("confirmation_send_email_button");
        assertTrue(app.screenText(), app.screenText().contains(error));
        app.type("confirmation_email_input", "friend@example.com");
        app.tap("confirmation_send_email_button");
        app.waitIdle(2000);
        assertTrue(app.screenText(), app.screenText().contains("Copy of receipt sent to your email"));
    }

    /** A chosen gift card tapped twice quickly is let go by the first tap; the second, before the list is redrawn, does nothing. */
    @Test
    public void aChosenGiftCardTappedTwiceQuicklyIsLetGo() {
        // another guest than above: the gift card added here stays on the account
        AppDriver app = MobilePayTest.openSettleCheck("pay.guest@example.com", "Steak2024!");
        MobilePayTest.enterCode(app, "246-813-579-1");
        // This card number differs from the other tests' so each test adds a card of its own.
        MobilePayTest.payWithNewGiftCard(app, "6006491234567892", "163.0");
        View card = app.activity().findViewById(R.id.gc_container);
        // The two clicks come with no wait between them, so the second runs before the list is
        // redrawn.
        card.performClick();
        card.performClick();
        app.waitIdle(500);
        // A hidden check mark shows the card ended up not chosen: the first click let it go and
        // the second changed nothing.
        assertEquals(View.GONE, app.activity().findViewById(R.id.sc_checked_gc_image).getVisibility());
    }
}
