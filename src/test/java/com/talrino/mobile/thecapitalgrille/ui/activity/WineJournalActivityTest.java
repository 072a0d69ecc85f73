package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.backend.BackendServer;

/** Wine journal: onboarding, then the journal with its feed, my moments and trending wines; delete and report a moment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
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
        // trending wines come from the moments on the stand-in (another test of this class may delete moment 1)
        assertTrue(journal, journal.contains("Try it (0)") && journal.contains("Create a Wine Moment\nSauvignon Blanc, Marlborough"));
        assertTrue(PreferenceManager.WINE_JOURNAL_NO_FIRST_TIME.getBooleanValue(app.activity()));
        // the shared feed shows other guests' moments
        assertTrue(journal, journal.contains("Alex Rivera") && journal.contains("Bright and zesty with the oysters."));
        app.tap("moment_feed_like_layout");
        app.waitIdle(2000);
        assertTrue(app.screenText(), app.screenText().contains("1 Like"));
        // a second tap takes the like back
        app.tap("moment_feed_like_layout");
        app.waitIdle(2000);
        assertTrue(app.screenText(), app.screenText().contains("0 Like") && !app.screenText().contains("1 Like"));

        // the drawer's entry point now forwards straight to the journal
        WineScreens.open(app, WineJournalOnboardingActivity.class);
        assertEquals("WineJournalActivity", app.activity().getClass().getSimpleName());
    }

    /** The tile "Wine vault" to the journal (onboarding first). */
    private static AppDriver journal() {
        AppDriver app = WineScreens.home("8001");
        WineScreens.signInFromDrawer(app);
        WineScreens.waitFor(app, "Wine vault");
        app.tap("Wine vault");
        app.tap("Get Started");
        WineScreens.waitFor(app, "SHARED VAULT");
        return app;
    }

    @Test
    public void feedShowsWhenItsNextPageAnswersAnError() {
        // the first page holds fewer moments than the feed asks for, so the next page is asked for: it answers an error
        BackendServer.failAfter("/winemoments/feeds", 1);
        try {
            String feed = WineScreens.waitFor(journal(), "Bright and zesty with the oysters.");
            assertTrue(feed, feed.contains("SHARED VAULT") && feed.contains("Bright and zesty with the oysters."));
        } finally {
            BackendServer.failAfter("/winemoments/feeds", -1);
        }
    }

    /** Types the words in the journal's search field and presses the keyboard's search key. */
    private static void search(AppDriver app, String words) {
        app.type("search_wine_moment", words);
        app.ime("search_wine_moment");
        app.waitIdle(2000);
    }

    @Test
    public void feedComesBackAfterTwoSearchesInARow() {
        AppDriver app = journal();
        app.tap("SHARED VAULT");
        // both searches answer an error; a swipe brings back the feed from before the first
        BackendServer.failAfter("/winemoments/feeds", 0);
        try {
            search(app, "oysters");
            search(app, "sirloin");
            app.tap("MY VAULT");
            app.tap("SHARED VAULT");
            assertTrue(app.screenText(), app.screenText().contains("Bright and zesty with the oysters."));
        } finally {
            BackendServer.failAfter("/winemoments/feeds", -1);
        }
    }

    @Test
    public void feedShowsEachMomentOnceAfterASearch() {
        AppDriver app = journal();
        app.tap("SHARED VAULT");
        search(app, "oysters");
        app.tap("MY VAULT");
        app.tap("SHARED VAULT");
        String feed = app.screenText();
        assertEquals(feed, 1, feed.split("Bright and zesty with the oysters.", -1).length - 1);
    }

    @Test
    public void myMomentIsDeletedFromItsDetails() {
        AppDriver app = journal();
        app.tap("MY VAULT");
        String mine = WineScreens.waitFor(app, "Perfect with the sirloin.");
        assertTrue(mine, mine.contains("Perfect with the sirloin."));
        app.tap("Perfect with the sirloin.");
        WineScreens.waitFor(app, "Delete");
        app.tap("Delete");
        assertTrue(app.screenText().contains("Delete this wine moment?"));
        app.tap("Yes");
        String vault = WineScreens.waitFor(app, "Loved it (0)");
        assertTrue(vault, vault.contains("Loved it (0)") && !vault.contains("Perfect with the sirloin."));
    }

    @Test
    public void anotherGuestsMomentIsReported() {
        AppDriver app = journal();
        app.tap("Bright and zesty with the oysters.");
        WineScreens.waitFor(app, "Report");
        // the owner is a wine enthusiast: the badge explains what that is
        app.tap("Wine enthusiast");
        assertTrue(app.screenText(), app.screenText().contains("[dialog]\nWine enthusiast\nA wine enthusiast is a guest who shares"));
        app.tap("Close");
        app.tap("Report");
        assertTrue(app.screenText().contains("Report this post"));
        app.type("input_text", "Not about wine");
        app.tap("Done");
        app.waitIdle(2000);
        String profile = PreferenceManager.USER_PROFILE.getStringValue(app.activity());
        assertTrue(profile, profile.contains("\"reportedMomentId\":[\"2\"]"));
        assertFalse(app.screenText().contains("Report this post"));
    }
}
