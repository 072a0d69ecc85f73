/*
 * One Robolectric test that starts a wine moment from a wine's details: signed in at restaurant
 * 8001, it opens the wine list, picks a Cabernet and taps the create button. The first visit goes
 * through a create-moment onboarding activity, whose button sets
 * WINE_JOURNAL_CREATE_MOMENT_NO_FIRST_TIME and opens the form already holding the wine. Saving
 * with only a note is refused with a message and the form stays open.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Creating a wine moment from a wine of the wine list. */
@RunWith(RobolectricTestRunner.class)
public class WineJournalCreateWineMomentActivityTest {

    @Test
    public void momentFromWineDetailsCarriesTheWineAndNeedsAPhoto() throws Exception {
        AppDriver app = WineScreens.launchWithRestaurant("8001");
        WineScreens.signIn(app);
        WineScreens.open(app, WineListActivity.class);
        app.tap("Cabernet Sauvignon");
        app.tap("Cabernet Sauvignon, Napa Valley 2018");
        app.tap("create_wine_moment_button");
        // The onboarding shows because the flag is still unset in this test's fresh preferences.
        assertEquals("WineJournalOnboardingCreateMomentActivity", app.activity().getClass().getSimpleName());

        app.tap("Create a Wine Moment");
        assertEquals("WineJournalCreateWineMomentActivity", app.activity().getClass().getSimpleName());
        assertTrue(PreferenceManager.WINE_JOURNAL_CREATE_MOMENT_NO_FIRST_TIME.getBooleanValue(app.activity()));
        String form = app.screenText();
        assertTrue(form, form.contains("Cabernet Sauvignon, Napa Valley"));

        app.type("create_moment_wine_note", "Lovely with the steak");
        // A note but no photo: the save is refused, and the test checks both the message and that
        // no other activity replaced the form.
        app.tap("create_moment_save_button");
        String after = app.screenText();
        assertTrue(after, after.contains("Please add a photo and a wine"));
        assertEquals("WineJournalCreateWineMomentActivity", app.activity().getClass().getSimpleName());
    }
}
