/*
 * Robolectric tests launch the app on the home screen with a restaurant already chosen, using
 * launchHome. Each test taps a tile or footer entry and checks either the activity that opens or
 * the intent the app sent outside, read through lastOutsideIntent. Restaurants 8001, 8002 and 8003
 * come back with different setups, so the tiles change. The dine-card test moves the backend's
 * time zone for 8001 so the restaurant's clock reads 6:20 PM, and always restores it afterwards.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.BackendServer;

/** The home screen's tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenFragmentTest {

    /** A later launch with the given restaurant chosen earlier in the finder. */
    public static AppDriver launchHome(String restaurantId) {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(ctx, true);
        // A null id only skips the first-install path and leaves no restaurant chosen.
        if (restaurantId != null) {
            PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(ctx, restaurantId);
            PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(ctx, restaurantId);
            PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(ctx, true);
        }
        AppDriver app = AppDriver.launch();
        app.waitIdle(3000);
        // Fails early if the launch settled on a screen other than the home screen.
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        return app;
    }

    @Test
    public void tileOpensItsScreen() {
        AppDriver app = launchHome("8001");
        app.tap("Wine vault");
        app.waitIdle(1000);
        assertEquals("WineJournalOnboardingActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void reservationsTileOpensReservations() {
        AppDriver app = launchHome("8001");
        app.tap("Reservations");
        app.waitIdle(1000);
        assertEquals("ReservationActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void giftCardTileOpensTheGiftCardSiteWhenTheRestaurantHasNoMobilePay() {
        // For restaurant 8003 the gift-card tile leaves the app with a view intent for a web page.
        AppDriver app = launchHome("8003");
        app.tap("Gift cards");
        Intent web = app.lastOutsideIntent();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://m.brand.example/gift-cards", web.getDataString());
    }

    @Test
    public void orderToGoRestaurantTurnsTheWineVaultTileIntoTakeout() {
        // For restaurant 8002 the tile shows "Order to go" in place of "Wine vault" and opens the
        // ordering page with the restaurant number as its query.
        AppDriver app = launchHome("8002");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Order to go") && !screen.contains("Wine vault"));
        app.tap("Order to go");
        assertEquals("https://m.brand.example/order-online?restNum=0802", app.lastOutsideIntent().getDataString());
    }

    @Test
    public void footerDirectionsHandTheRestaurantsPositionToTheMapsApp() {
        AppDriver app = launchHome("8001");
        app.tap("Directions");
        Intent maps = app.lastOutsideIntent();
        // A geo URI with the restaurant's latitude and longitude and its name in parentheses,
        // addressed to the maps app's package.
        assertEquals("geo:0,0?q=38.8935,-77.0216(TCG Washington DC)", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
    }

    @Test
    public void dineCardOffersTheRestaurantsSlotsAndBooksOne() throws Exception {
        // the restaurant's clock at 6:20 PM, inside the dinner window (5 to 10 PM)
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // now is the current UTC time in minutes since midnight, and 18*60+20 = 1100 is 6:20 PM.
        // floorMod keeps the sum non-negative, and the -720 shift puts the offset in -720..719. At
        // 14:00 UTC (now 840): 1100-840+720 = 980, so the offset is 260, written as "GMT+04:20".
        // At 23:00 (now 1380): the sum is 440, giving -280, or "GMT-04:40".
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        int offset = Math.floorMod(18 * 60 + 20 - now + 720, 1440) - 720;
        BackendServer.setTimeZone("8001", String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
        // The finally block sets the time zone back to null, so later tests see the restaurant's
        // own clock again.
        try {
            AppDriver app = launchHome("8001");
            ReservationJobsTest.signIn(app);
            app.tap("Dine tonight");
            app.waitIdle(4000);
            String offer = app.screenText();
            // At 6:20 PM local time the card offers restaurant 8001 and a 6:45PM slot.
            assertTrue(offer, offer.contains("TCG Washington DC") && offer.contains("6:45PM"));
            app.tap("6:45PM");
            app.tap("Confirm");
            app.waitIdle(4000);
            String done = app.screenText();
            // After confirming, the booked time and a cancel action are both on screen.
            assertTrue(done, done.contains("6:45PM") && done.contains("Cancel reservation"));
        } finally {
            BackendServer.setTimeZone("8001", null);
        }
    }
}
