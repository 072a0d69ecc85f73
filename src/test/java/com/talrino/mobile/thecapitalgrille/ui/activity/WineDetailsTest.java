/*
 * Robolectric tests at a 360 by 800 dp screen size that work through the wine list and the locker
 * as the demo guest of restaurant 8001. The WineScreens helpers launch home, sign in from the
 * drawer, open drawer entries and poll for text. The first test requests two bottles of a wine for
 * the locker and expects them in the locker summary. The second opens that wine from the locker
 * history, posts a comment and reopens the wine to see it again. Both set
 * WINE_LOCKER_NO_FIRST_TIME before opening the locker, so the drawer skips the onboarding and
 * waitFor can look for the locker name.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertTrue;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Wine details of the demo guest: add the wine to the locker, comments on a locker wine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WineDetailsTest {

    @Test
    public void addTwoBottlesToTheLockerFromTheWineList() {
        AppDriver app = WineScreens.home("8001");
        WineScreens.signInFromDrawer(app);
        WineScreens.drawer(app, "Wine List");
        app.tap("Cabernet Sauvignon");
        app.tap("Cabernet Sauvignon, Napa Valley 2018");
        // waitFor polls until the button text shows, so the pairing check runs on the loaded
        // details; passing the screen as the assertion message prints it on failure.
        String details = WineScreens.waitFor(app, "Add to my wine locker");
        assertTrue(details, details.contains("Pairs well with\nSteak"));

        app.tap("Add to my wine locker");
        // One tap moves the count from one to two; the "2\nbottles" check relies on screenText
        // putting each view's text on its own line.
        app.tap("increaseBtn");
        assertTrue(app.screenText().contains("2\nbottles"));
        app.tap("Send request");
        // The confirmation is checked in two parts because the restaurant's name sits between the
        // two fixed phrases.
        String sent = WineScreens.waitFor(app, "We will contact you shortly");
        assertTrue(sent, sent.contains("Your request has been sent to ") && sent.contains(" - TCG Washington DC."));
        app.tap("OK");

        // the locker now holds the two bottles, pending until the restaurant confirms them
        app.back();
        app.back();
        app.back();
        // Written after sign-in and just before the drawer call that reads it.
        PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.setBooleanValue(app.activity(), true);
        WineScreens.drawer(app, "My Wine Locker");
        String lockers = WineScreens.waitFor(app, "GUEST CELLAR");
        // The whole joined line pins the order: locker name, then available bottles, then pending
        // bottles.
        assertTrue(lockers, lockers.contains("GUEST CELLAR\n2 bottles available\n2 pending"));
    }

    @Test
    public void commentOnALockerWineIsKept() {
        AppDriver app = WineScreens.home("8001");
        WineScreens.signInFromDrawer(app);
        PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.setBooleanValue(app.activity(), true);
        WineScreens.drawer(app, "My Wine Locker");
        WineScreens.waitFor(app, "GUEST CELLAR");
        app.tap("GUEST CELLAR");
        WineScreens.waitFor(app, "View Wine Locker History");
        app.tap("View Wine Locker History");
        WineScreens.waitFor(app, "Cabernet Sauvignon, Napa Valley 2018");
        app.tap("Cabernet Sauvignon, Napa Valley 2018");
        // "0 comments" shows that the comment section has loaded; the check below expects the
        // empty form with the guest's first name, the wine's bottle size, country and pairing.
        String details = WineScreens.waitFor(app, "0 comments");
        // the locker's wine is the wine list's wine 9001 (its venueWineID): bottle size, country and pairings
        assertTrue(details, details.contains("Demo\n(Add a comment)\nPost") && details.contains("750")
                && details.contains("United States") && details.contains("Pairs well with\nSteak"));

        app.type("comment_form", "Lovely with the ribeye");
        // After posting, the counter changes from "0 comments" to the singular "1 comment",
        // followed by the author's first name and the text.
        app.tap("Post");
        app.waitIdle(2000);
        assertTrue(app.screenText().contains("1 comment\nDemo: Lovely with the ribeye"));

        // opened again, the comment comes back from /winelocker/comments
        app.back();
        // Reopening from the history list loads the wine again instead of reusing the screen where
        // the comment was typed.
        app.tap("Cabernet Sauvignon, Napa Valley 2018");
        String again = WineScreens.waitFor(app, "1 comment");
        assertTrue(again, again.contains("Demo: Lovely with the ribeye"));
    }
}
