/*
 * Drives the gift-card-by-mail flow through AppDriver and checks the screen text after each step.
 * Every test starts from openByMail, which reaches the home screen as a returning user, opens the
 * by-mail screen and picks the Holiday design. The tests that need a priced bag build on
 * fiveCardsInTheBag, which adds four more cards, accepts the billing-address notice, chooses
 * overnight shipping and adds the order to the bag. Most assertions pass the full screen text as
 * their message, so a failure shows what was on screen.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Gift cards by mail: design, value and quantity, order details per card, the order limit, the address form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
public class OrderGiftCardByMailTest {

    /**
     * A returning user's start (the home screen loads the site settings with the order limit), then the by-mail
     * screens with the Intent the shopping bag's "continue shopping" builds.
     */
    private static AppDriver openByMail() {
        // The install is marked as a returning one before launch, so that the start reaches
        // MainActivity, which the assertion below requires.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(RuntimeEnvironment.getApplication(), true);
        AppDriver app = AppDriver.launch();
        // The wait gives the home screen time to load the site settings that carry the order
        // limit; anOrderOverTheSiteLimitIsRefused depends on that limit being loaded.
        app.waitIdle(2500);
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        Intent intent = new Intent(app.activity(), OrderGiftCardByMailActivity.class);
        // The screen is started from MainActivity with the same extra the bag's continue-shopping
        // path sets, so it opens as it would from the bag.
        intent.putExtra(OrderGiftCardByMailActivity.IS_BACK_TO_GIFT_CARD_LANDING, true);
        app.activity().startActivity(intent);
        app.waitIdle(2000);
        // Tapping the layout opens the design picker and Done confirms Holiday; every test then
        // expects a single Holiday card at $100.00.
        app.tap("select_card_design_button_layout");
        app.tap("Holiday");
        app.tap("Done");
        return app;
    }

    @Test
    public void twoCardsGetOneOrderDetailRowEachWithMessageAndAddress() {
        AppDriver app = openByMail();
        String chosen = app.screenText();
        // The chosen design and its default value must both show before any quantity change.
        assertTrue(chosen, chosen.contains("Holiday") && chosen.contains("$100.00"));

        // One tap raises the quantity from 1 to 2, so two order-detail rows, Gift Card 1 and Gift
        // Card 2, are expected after Continue.
        app.tap("+");
        app.tap("Continue");
        String details = app.screenText();
        // At 2 x $100 = $200 the order is under $500, so each card keeps its own Add Shipping
        // Address link.
        assertTrue(details, details.contains("Gift Card 1") && details.contains("Gift Card 2")
                && details.contains("Add Shipping Address") && details.contains("Add to Bag"));

        // The recipient and message form is filled, and the message must be echoed on the screen.
        app.tap("Add Recipient & Message");
        app.type("card_detail_form_to", "Ann");
        app.type("card_detail_form_from", "Demo");
        app.type("card_detail_form_message", "Enjoy dinner!");
        assertTrue(app.screenText().contains("Enjoy dinner!"));

        app.tap("Add Shipping Address");
        String form = app.screenText();
        // Either casing of the form title is accepted.
        assertTrue(form, form.contains("ADD ADDRESS") || form.contains("Add Address"));
    }

    @Test
    public void anOrderOverTheSiteLimitIsRefused() {
        AppDriver app = openByMail();
        // Ten taps take the quantity from 1 to 11; at $100 each that is $1,100, above the $1,000
        // limit.
        for (int i = 0; i < 10; i++) {
            app.tap("+");
        }
        app.tap("Continue");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Your shopping bag cannot exceed $1,000."));
        // A refused order must not reach the order-detail rows.
        assertFalse(screen.contains("Gift Card 1"));
    }

    @Test
    public void ordersOfFiveHundredOrMoreShipToTheBillingAddress() {
        AppDriver app = openByMail();
        // Four taps give 5 cards, 5 x $100 = $500, exactly the threshold, so this checks that the
        // $500 boundary already triggers the billing-address notice.
        for (int i = 0; i < 4; i++) {
            app.tap("+");
        }
        app.tap("Continue");
        assertTrue(app.screenText().contains("Orders of $500 or more ship to the billing address"));

        // Accepting the notice ships every card to the billing address, so the per-card address
        // link must be gone and a Shipping Method selector appears instead.
        app.tap("continue_order_exceed");
        String details = app.screenText();
        assertTrue(details, details.contains("Gift Card 1") && details.contains("Gift Card 5") && details.contains("Shipping Method"));
        assertFalse(details.contains("Add Shipping Address"));
    }

    /** Five $100 Holiday cards to the billing address, overnight, added to the bag. */
    private static AppDriver fiveCardsInTheBag() {
        AppDriver app = openByMail();
        for (int i = 0; i < 4; i++) {
            app.tap("+");
        }
        app.tap("Continue");
        // The steps match the previous test up to the notice; the $19.95 overnight method is what
        // the bag totals in the following tests are built on.
        app.tap("continue_order_exceed");
        app.tap("Shipping Method");
        app.tap("Overnight - $19.95");
        app.tap("Add to Bag");
        // The wait lets the order be priced and the bag screen open.
        app.waitIdle(2500);
        return app;
    }

    /** The order is priced by the stand-in's /orders/manage: 5 x $100 plus $19.95 overnight shipping. */
    @Test
    public void aBillingAddressOrderGoesToTheBagAndItsReview() {
        AppDriver app = fiveCardsInTheBag();
        assertEquals("CartActivity", app.activity().getClass().getSimpleName());
        String bag = app.screenText();
        // The expected total is $500.00 + $19.95 = $519.95.
        assertTrue(bag, bag.contains("Shopping Bag") && bag.contains("Holiday") && bag.contains("$500.00")
                && bag.contains("$19.95") && bag.contains("$519.95"));

        app.tap("continue_order_review");
        app.waitIdle(2000);
        String review = app.screenText();
        // The review must list all five cards and keep the same total.
        assertTrue(review, review.contains("Order Review") && review.contains("Gift Card 5") && review.contains("$519.95"));

        // Payment (job 5) as a guest: the amounts come from the priced order; paying needs a payment method
        app.tap("gc_order_review_continue_to_payment");
        app.waitIdle(2000);
        assertEquals("GiftCardPaymentActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screenText().contains("$519.95"));
        // The guest contact fields are filled so that the only refusal left is the missing payment
        // method.
        app.type("payment_email_address_text", "bag.buyer@example.com");
        app.type("payment_confirm_email_address_text", "bag.buyer@example.com");
        app.type("payment_phone_number_text", "2025550188");
        app.tap("Pay Now");
        assertTrue(app.screenText(), app.screenText().contains("Please select a payment method."));
    }

    /** The bag in edit mode: a card is removed (the order is priced again), another one opened and its value changed. */
    @Test
    public void theBagRemovesAndEditsCards() {
        AppDriver app = fiveCardsInTheBag();
        app.tap("shopping_bag_edit_text");
        // Deleting asks for confirmation first; only Yes removes the card and prices the order
        // again, hence the longer wait.
        app.tap("delete_item_ordered");
        assertTrue(app.screenText().contains("Remove this gift card from your bag?"));
        app.tap("Yes");
        app.waitIdle(3000);
        String bag = app.screenText();
        // Splitting on Holiday gives one more piece than there are matches, so 4 matches mean 5 -
        // 1 cards; the totals become 4 x $100 = $400.00 and $400.00 + $19.95 = $419.95.
        assertEquals(bag, 4, bag.split("Holiday").length - 1);
        assertTrue(bag, bag.contains("$400.00") && bag.contains("$419.95"));

        // Tapping a card in the bag opens its edit screen.
        app.tap("Holiday");
        app.waitIdle(2000);
        assertTrue(app.screenText().contains("Edit Gift Card"));
        app.tap("Gift Card Value");
        // One $100 card becomes $250: 3 x $100 + $250 = $550.00.
        app.tap("$250.00");
        app.tap("Update");
        app.waitIdle(3000);
        bag = app.screenText();
        assertEquals("CartActivity", app.activity().getClass().getSimpleName());
        assertTrue(bag, bag.contains("$250.00") && bag.contains("$550.00"));
        // the edit screen set the billing-address default, express ("Express - Free" from $500): that card ships
        // on its own for free, the other four still by overnight mail
        assertTrue(bag, bag.contains("Express") && bag.contains("Overnight") && bag.contains("$19.95") && bag.contains("$569.95"));
    }

    /**
     * Editing a card's value: a custom amount is checked against the order maximum, the design's range and $5 steps;
     * a value that takes the order below $500 needs a shipping address again and loses free express shipping.
     */
    @Test
    public void editingACardChecksItsAmountAndTheBillingAddressThreshold() {
        AppDriver app = fiveCardsInTheBag();
        app.tap("shopping_bag_edit_text");
        app.tap("Holiday");
        app.waitIdle(2000);
        // Each pair is an entry and the message it must give: 1200 is over the order maximum, 505
        // is above the design's $50 to $500 range, and 252 is in range but not a multiple of 5.
        String[][] amounts = {{"1200", "Gift card orders cannot exceed 1000."}, {"505", "Please enter an amount from $50 to $500."},
                {"252", "Please enter an amount in multiples of $5."}};
        for (String[] amount : amounts) {
            app.tap("Gift Card Value");
            app.tap("Custom Amount");
            app.type("custom_amount_edit_text", amount[0]);
            app.tap("Update");
            assertTrue(amount[0], app.screenText().contains(amount[1]));
        }
        // None of the three entries is accepted, so the edit screen stays open.
        assertEquals("OrderGiftCardByMailActivity", app.activity().getClass().getSimpleName());

        app.tap("Gift Card Value");
        // With $50 the order drops to 4 x $100 + $50 = $450, below $500, so the address link
        // returns and express costs $9.95 again.
        app.tap("$50.00");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Add Shipping Address") && screen.contains("Express - $9.95"));
    }

    @Test
    public void theAddressFormAsksForTheRequiredFields() {
        AppDriver app = openByMail();
        app.tap("Continue");
        app.tap("Add Shipping Address");
        // Submitting an empty form must show the message for each required field at once.
        app.tap("submit_address_button");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Please enter your first name.") && screen.contains("Please enter your last name.")
                && screen.contains("Please enter a city.") && screen.contains("Please enter a valid zip code."));

        // filled in, but a name with a digit and a short zip code
        app.type("firstNameText", "Ann3");
        app.type("lastNameText", "Lee");
        app.type("addressLineOneText", "12 Elm Street");
        app.type("cityField", "Springfield");
        // A digit in the first name and a three-digit zip each give their own message, while last
        // name and city are now filled and must no longer be flagged.
        app.type("zipField", "627");
        app.tap("submit_address_button");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Please enter a valid first name.") && screen.contains("The zip code must have five digits.")
                && !screen.contains("Please enter your last name.") && !screen.contains("Please enter a city."));
    }
}
