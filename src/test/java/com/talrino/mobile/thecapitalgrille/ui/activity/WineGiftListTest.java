/*
 * One Robolectric test of the gift list: the demo guest sends two separate one-bottle gifts to the
 * public locker "Harbor Reserve", and then that locker's owner signs in, opens the list of two
 * gifts and declines one. giftOneBottle holds the gifting steps. The WineLockerTest helpers handle
 * sign-in, switching guests, waiting and the quantity drop-down. The order matters, because the
 * first gift leaves one bottle behind and the second takes the last one, which changes whether the
 * bottle has to be picked by hand.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two gifts of one bottle each reach the same locker: its owner gets the gift list (a fresh stand-in of its own). */
@RunWith(RobolectricTestRunner.class)
public class WineGiftListTest {

    /**
     * Gifts one bottle of the demo guest's locker to "Harbor Reserve". With fewer bottles than the locker can give,
     * the bottle must be picked before the review; gifting every bottle left picks them all.
     */
    private static void giftOneBottle(AppDriver app, boolean mustPick) throws Exception {
        // The recipient is reached through the public locker list; Send a Gift then asks for the
        // source locker, and the guest's own cellar is chosen.
        app.tap("PUBLIC LOCKERS");
        WineLockerTest.waitFor(app, "Harbor Reserve");
        app.tap("Harbor Reserve");
        WineLockerTest.waitFor(app, "Sauvignon Blanc, Marlborough 2022");
        app.tap("Send a Gift");
        app.tap("Guest Cellar");
        app.tap("Done");
        WineLockerTest.waitFor(app, "Brunello di Montalcino 2016");
        // This opens the quantity drop-down that chooseQuantity answers; it has to come first,
        // since chooseQuantity asserts that the popup is showing.
        app.tap("qty_bottle_layout");
        WineLockerTest.chooseQuantity(app, 1);
        // Example: the first gift picks 1 of 2 bottles, so mustPick is true and the button must be
        // disabled; the second picks 1 of 1, so the button is already enabled.
        assertEquals(!mustPick, app.activity().findViewById(R.id.review_gift_button).isEnabled());
        if (mustPick) {
            // Tapping the wine row picks the bottle, which is what enables the review button.
            app.tap("wine_count_layout");
            assertTrue(app.activity().findViewById(R.id.review_gift_button).isEnabled());
        }
        app.tap("Review Gift");
        WineLockerTest.waitFor(app, "Review Your Gift");
        // On the review screen, "Send a Gift" is the confirm button, which has the same label as
        // the entry button tapped earlier.
        app.tap("Send a Gift");
        String screen = WineLockerTest.waitFor(app, "Gift Sent");
        assertTrue(screen, screen.contains("Harbor Reserve"));
    }

    @Test
    public void ownerOfTwoGiftsOpensOneFromTheListAndDeclinesIt() throws Exception {
        AppDriver app = WineLockerTest.myLockers(true);
        // The first call passes true because two bottles remain; after it only one is left, so the
        // second call passes false.
        giftOneBottle(app, true);
        // This returns to the lockers list so that giftOneBottle can start again from PUBLIC
        // LOCKERS.
        app.tap("Back to my wine locker");
        WineLockerTest.waitFor(app, "GUEST CELLAR");
        giftOneBottle(app, false);

        WineLockerTest.switchGuest(app, "harbor.reserve@example.com", "Harbor2024!");
        WineLockerTest.openLockerFromDrawer(app);
        String screen = WineLockerTest.waitFor(app, "Wine gifts for you");
        // The owner's locker shows its own single bottle and a gift count of 2, one for each gift
        // sent.
        assertTrue(screen, screen.contains("HARBOR RESERVE\n1 bottle available\nWine gifts for you\n2"));
        app.tap("wine_gift_notification");
        screen = WineLockerTest.waitFor(app, "Wine Gift");
        // Splitting on the locker name counts its occurrences: for example, "x Harbor Reserve y
        // Harbor Reserve z" splits into 3 pieces, which makes 2 entries.
        assertEquals(2, screen.split("Harbor Reserve").length - 1);

        app.tap("Harbor Reserve");
        screen = WineLockerTest.waitFor(app, "Accept gift");
        // Each gift holds the one bottle that was sent.
        assertTrue(screen, screen.contains("1 bottle available"));
        app.tap("Decline gift");
        assertTrue(app.screenText().contains("Decline this gift?"));
        app.tap("Decline");
        // The test waits first for the lockers list and then for the count to drop to 1, because
        // the count can update after the list has appeared.
        screen = WineLockerTest.waitFor(app, "MY LOCKERS");
        screen = WineLockerTest.waitFor(app, "Wine gifts for you\n1");
        assertTrue(screen, screen.contains("HARBOR RESERVE\n1 bottle available\nWine gifts for you\n1"));
        assertFalse(screen, screen.contains("Accept gift"));
    }
}
