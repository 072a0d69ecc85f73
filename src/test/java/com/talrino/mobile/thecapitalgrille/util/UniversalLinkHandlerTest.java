/*
 * Launches the app through view intents under Robolectric and checks which activity ends up in
 * front and what it shows; the last test calls the moment-id parser directly. Every launch goes
 * through openLink, which sets the not-first-install flag, opens the intent and then waits with
 * waitIdle before any assertion reads the screen.
 */
package com.talrino.mobile.thecapitalgrille.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Links that open the app land on their screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniversalLinkHandlerTest {

    /**
     * The flag is written before open so it is already stored when the intent is handled, and it
     * is set on every call because Robolectric gives each test a fresh application.
     */
    private static AppDriver openLink(String link) {
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(RuntimeEnvironment.getApplication(), true);
        AppDriver app = AppDriver.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        app.waitIdle(4000);
        return app;
    }

    @Test
    public void universalLinkLandsOnItsScreen() {
        // The same path with the journal's first-time flag set reaches WineJournalActivity in the
        // next test, so here the unset flag sends the link to onboarding; the query parameters do
        // not change where it lands.
        AppDriver app = openLink("https://m.brand.example/wine-vaults/moments?cmpid=src:news_ch:eml");
        assertEquals("WineJournalOnboardingActivity", app.activity().getClass().getSimpleName());
    }

    /** A moment's link opens that moment of the stand-in (seed moment 2), once the vault's onboarding was seen. */
    @Test
    public void momentLinkOpensTheMoment() {
        PreferenceManager.WINE_JOURNAL_NO_FIRST_TIME.setBooleanValue(RuntimeEnvironment.getApplication(), true);
        AppDriver app = openLink("https://m.brand.example/wine-vaults/moments/2");
        assertEquals("WineJournalActivity", app.activity().getClass().getSimpleName());
        String s = app.screenText();
        // The whole screen text is the failure message, so a failed match shows what was actually
        // drawn.
        assertTrue(s, s.contains("Bright and zesty with the oysters.") && s.contains("Sauvignon Blanc, Marlborough"));
    }

    @Test
    public void wineListLinkWithoutRestaurantOpensTheFinderFirst() {
        // The custom-scheme link names a module but no restaurant, so the finder opens first, with
        // WINE_LIST stored as its type for after a restaurant is chosen.
        AppDriver app = openLink("tcg://home?module=wine-listing");
        assertEquals("LocationActivity", app.activity().getClass().getSimpleName());
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("WINE_LIST", PreferenceManager.RESTAURANT_FINDER_TYPE.getStringValue(ctx));
        // the link is used once
        assertEquals("", PreferenceManager.ADB_DEEPLINK.getStringValue(ctx));
    }

    @Test
    public void momentIdIsTheFirstRunOfDigits() {
        // The first run of digits wins, so 42 is taken and the 7 in the query is ignored; a link
        // without digits gives an empty string rather than null.
        assertEquals("42", UniversalLinkHandler.extractMomentIdFromLink("https://m.brand.example/wine-vaults/42?x=7"));
        assertEquals("", UniversalLinkHandler.extractMomentIdFromLink("tcg://wine-vaults"));
    }
}
