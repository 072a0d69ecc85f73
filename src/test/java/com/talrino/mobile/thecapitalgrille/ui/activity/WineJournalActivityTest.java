package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wine journal: onboarding, then the journal with its feed, my moments and trending wines. */
@RunWith(RobolectricTestRunner.class)
public class WineJournalActivityTest {

    @Test
    public void onboardingOpensJournalOnceThenJournalDirectly() throws Exception {
        AppDriver app = WineScreens.launchWithRestaurant("8001");
        WineScreens.signIn(app);
        WineScreens.open(app, WineJournalOnboardingActivity.class);
        assertTrue(app.screenText().contains("Welcome to your Wine Vault"));

        app.tap("Get Started");
        app.waitIdle(2000);
        assertEquals("WineJournalActivity", app.activity().getClass().getSimpleName());
        String journal = app.screenText();
        assertTrue(journal, journal.contains("SHARED VAULT") && journal.contains("MY VAULT") && journal.contains("TRENDING WINES"));
        // trending wines come from the moments on the stand-in
        assertTrue(journal, journal.contains("Cabernet Sauvignon, Napa Valley"));
        assertTrue(PreferenceManager.WINE_JOURNAL_NO_FIRST_TIME.getBooleanValue(app.activity()));
        // the shared feed shows other guests' moments
        assertTrue(journal, journal.contains("Alex Rivera") && journal.contains("Bright and zesty with the oysters."));
        app.tap("moment_feed_like_layout");
        app.waitIdle(2000);
        assertTrue(app.screenText(), app.screenText().contains("1 Like"));

        // the drawer's entry point now forwards straight to the journal
        WineScreens.open(app, WineJournalOnboardingActivity.class);
        assertEquals("WineJournalActivity", app.activity().getClass().getSimpleName());
    }
}
