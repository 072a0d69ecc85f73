/*
 * A single end-to-end gift between two accounts, driven through the WineLockerTest helpers. The
 * demo guest sends both Brunello bottles to the public locker and checks the review, the
 * confirmation and the history entry that names the receiving owner. The test then switches to
 * that owner, who accepts the gift from the locker list and sees the history entry naming the
 * sender. Last, it switches back to the sender to find the reply. Each step depends on the state
 * the previous one left on the server, so the steps cannot be reordered: the sender's cellar ends
 * at 0 bottles and the receiver's at 3.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertTrue;

import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A gift is sent, received and accepted across two guests (a fresh stand-in of its own: the bottles move). */
@RunWith(RobolectricTestRunner.class)
public class WineGiftReceiveTest {

    /**
     * The demo guest gifts both bottles to a public locker; its owner finds the gift in the locker and accepts it
     * (the bottles move); each side's locker history names the other guest; the sender then reads the reply.
     */
    @Test
    public void giftSentToAPublicLockerIsAcceptedByItsOwner() throws Exception {
        AppDriver app = WineLockerTest.myLockers(true);
        app.tap("PUBLIC LOCKERS");
        WineLockerTest.waitFor(app, "Harbor Reserve");
        app.tap("Harbor Reserve");
        WineLockerTest.waitFor(app, "Sauvignon Blanc, Marlborough 2022");
        app.tap("Send a Gift");
        app.tap("Guest Cellar");
        app.tap("Done");
        WineLockerTest.waitFor(app, "Brunello di Montalcino 2016");
        app.tap("qty_bottle_layout");
        // Two is every bottle of this wine, so the wine is already picked and no wine_count_layout
        // tap is needed before the review, unlike reviewOneBottle.
        WineLockerTest.chooseQuantity(app, 2);
        app.tap("Review Gift");
        String screen = WineLockerTest.waitFor(app, "Review Your Gift");
        assertTrue(screen, screen.contains("2 bottles") && screen.contains("Harbor Reserve"));
        app.tap("Send a Gift");
        screen = WineLockerTest.waitFor(app, "Gift Sent");
        assertTrue(screen, screen.contains("Your gift was sent to") && screen.contains("Harbor Reserve"));
        // the sender's locker history names the receiving locker's owner
        app.tap("Back to my wine locker");
        WineLockerTest.waitFor(app, "GUEST CELLAR");
        app.tap("GUEST CELLAR");
        WineLockerTest.waitFor(app, "View Wine Locker History");
        app.tap("View Wine Locker History");
        screen = WineLockerTest.waitFor(app, "Given by you");
        // "To" matches many texts on its own, so it is the name check that ties this entry to the
        // receiver.
        assertTrue(screen, screen.contains("Given by you") && screen.contains("To") && screen.contains("Morgan"));

        // switchGuest signs out and ends on the new guest's profile; openLockerFromDrawer goes
        // back home from there and into the locker.
        WineLockerTest.switchGuest(app, "harbor.reserve@example.com", "Harbor2024!");
        WineLockerTest.openLockerFromDrawer(app);
        screen = WineLockerTest.waitFor(app, "HARBOR RESERVE");
        assertTrue(screen, screen.contains("Wine gifts for you"));
        app.tap("wine_gift_notification");
        screen = WineLockerTest.waitFor(app, "Accept gift");
        assertTrue(screen, screen.contains("2 bottles available"));
        app.tap("Accept gift");
        // The test polls for the new total instead of pausing for a fixed time: the locker's own 1
        // bottle plus the 2 gifted gives 3.
        screen = WineLockerTest.waitFor(app, "3 bottles available");
        // The gift notice disappearing shows that the only pending gift was taken in.
        assertTrue(screen, screen.contains("HARBOR RESERVE") && screen.contains("3 bottles available")
                && !screen.contains("Wine gifts for you"));
        // and the receiver's names the sender
        app.tap("HARBOR RESERVE");
        WineLockerTest.waitFor(app, "View Wine Locker History");
        app.tap("View Wine Locker History");
        screen = WineLockerTest.waitFor(app, "Given to you");
        // The check for "Given by you" being absent makes sure that the sender's view of the
        // transfer is not what is shown here.
        assertTrue(screen, screen.contains("Given to you") && screen.contains("From") && screen.contains("Demo")
                && !screen.contains("Given by you"));

        // the sender finds the reply in the locker list
        WineLockerTest.switchGuest(app, "demo.guest@example.com", "Guest2024!");
        WineLockerTest.openLockerFromDrawer(app);
        screen = WineLockerTest.waitFor(app, "Gift replies");
        // The cellar now shows 0 bottles because both of them left with the gift.
        assertTrue(screen, screen.contains("GUEST CELLAR") && screen.contains("0 bottles available"));
        // The reply notice opens the replies screen, which names the receiving locker and the
        // gifted wine.
        app.tap("wine_gift_thank_you");
        screen = WineLockerTest.waitFor(app, "Gift Replies");
        assertTrue(screen, screen.contains("HARBOR RESERVE") && screen.contains("Brunello di Montalcino 2016"));
    }
}
