/*
 * Launches the app through AppDriver and checks where the first screen leads, using the
 * first-install flag and the stored restaurant. The first test walks the onboarding pages and
 * checks that the flag is set afterwards. The second sets that flag and a preferred restaurant
 * before launch, so the app starts at home. The third runs onboarding under the geocoder and Play
 * services shadows, so home picks its restaurant from the phone's location.
 */
package com.talrino.mobile.thecapitalgrille.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.content.Context;

import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start from its launcher: onboarding on the first launch, the home screen after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstLaunchGoesThroughOnboardingToHome() {
        AppDriver app = AppDriver.launch();
        // The waits give the launch's network calls and posted work time to settle before the
        // screen is inspected.
        app.waitIdle(2500);
        // four pages, each with its button to the next; the last one leaves for the home screen
        for (int page = 0; page < 4; page++) {
            assertEquals("OnBoardingActivity", app.activity().getClass().getSimpleName());
            app.tap("button_on_boarding");
            app.waitIdle(300);
        }
        // Leaving the last onboarding page and loading home takes a longer wait than the taps
        // between pages.
        app.waitIdle(2000);
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Reservations") && screen.contains("Find a restaurant"));
        // Finishing onboarding stores the first-install flag, which is what sends later launches
        // straight home.
        assertTrue(PreferenceManager.IS_NOT_FIRST_INSTALL.getBooleanValue(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The flag skips onboarding; without it the launch would open onboarding instead of
        // MainActivity.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(ctx, true);
        // the restaurant chosen earlier in the finder
        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(ctx, "8001");
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(ctx, "8001");
        // Preferred and current ids are both 8001, and the have-restaurant flag is set, so home
        // treats a restaurant as already chosen.
        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(ctx, true);
        AppDriver app = AppDriver.launch();
        app.waitIdle(3000);
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        String screen = app.screenText();
        // tiles, and the footer filled from the backend's restaurant details
        assertTrue(screen, screen.contains("Menu & wine pairings") && screen.contains("Wine vault"));
        // The footer's name and address come from the backend's details for restaurant 8001.
        assertTrue(screen, screen.contains("TCG Washington DC") && screen.contains("Washington, DC 20004"));
    }

    @Test
    @Config(shadows = {ShadowPlayServices.class, ShadowGeocoderPlace.class})
    public void firstHomeAfterOnboardingFollowsTheNearestRestaurant() {
        // a phone in Washington DC with location allowed
        AppDriver.phoneInWashington();
        // Launches only after the phone's location is set up, so the first home screen can already
        // look for the nearest restaurant.
        AppDriver app = AppDriver.launch();
        app.waitIdle(2500);
        // The same four onboarding taps as the first test, without checking each page.
        for (int page = 0; page < 4; page++) {
            app.tap("button_on_boarding");
            app.waitIdle(300);
        }
        app.waitIdle(3000);
        String screen = app.screenText();
        // the footer found TCG Washington DC; the tiles follow it: app pay, lunch and dinner
        assertTrue(screen, screen.contains("TCG Washington DC"));
        // (the lunch and dinner tile is gone once the restaurant has closed for the day)
        assertTrue(screen, screen.contains("Settle check") && (screen.contains("Dine tonight") || screen.contains("\nClosed\n"))
                && !screen.contains("Gift cards"));
    }
}
