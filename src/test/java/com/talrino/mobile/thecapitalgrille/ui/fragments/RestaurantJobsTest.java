package com.talrino.mobile.thecapitalgrille.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.ui.ShadowGeocoderPlace;
import com.talrino.mobile.thecapitalgrille.ui.ShadowLoadingWebView;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The restaurant jobs from the home screen: find a restaurant near the phone, open it, see its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlayServices.class, ShadowGeocoderPlace.class, ShadowLoadingWebView.class})
public class RestaurantJobsTest {

    /** A returning user on the home screen, the phone in Washington DC with location allowed. */
    private static AppDriver homeInWashington() {
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(RuntimeEnvironment.getApplication(), true);
        AppDriver.phoneInWashington();
        AppDriver app = AppDriver.launch();
        app.waitIdle(2000);
        return app;
    }

    /** The drawer's "Find a restaurant" intent (NavigationDrawerController.openRestaurantFinderFragment, DEFAULT). */
    private static void openFinder(AppDriver app) {
        app.activity().startActivity(new Intent(app.activity(), LocationActivity.class));
        app.waitIdle(3000);
    }

    @Test
    public void findNearbyRestaurantAndMakeItPreferred() {
        AppDriver app = homeInWashington();
        openFinder(app);
        String list = app.screenText();
        assertTrue(list, list.contains("1 Location in District of Columbia"));
        assertTrue(list, list.contains("TCG Washington DC"));

        app.tap("TCG Washington DC");
        app.waitIdle(3000);
        String detail = app.screenText();
        // loaded once its map page (an asset) has loaded: address, phone and the week's hours
        assertTrue(detail, detail.contains("601 Pennsylvania Ave NW") && detail.contains("(202) 555-0101"));
        assertTrue(detail, detail.contains("11:30AM - 10:00PM") && detail.contains("5:00PM - 10:00PM"));
        assertTrue(detail, detail.contains("Make a reservation"));
        assertEquals("8001", PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(app.activity()));
    }

    @Test
    public void findRestaurantsOfATypedState() {
        AppDriver app = homeInWashington();
        openFinder(app);
        app.tap("searchCityStateZip");
        app.type("searchCityStateZip", "Massach");
        // the chosen state is geocoded, then its restaurants are searched near that place
        app.tap("Massachusetts");
        app.waitIdle(3000);
        String list = app.screenText();
        assertTrue(list, list.contains("1 Location in Massachusetts") && list.contains("TCG Boston")
                && !list.contains("TCG Washington DC"));
    }

    /** From the finder, TCG Washington DC's View menu. */
    private static AppDriver menuInWashington() {
        AppDriver app = homeInWashington();
        openFinder(app);
        app.tap("TCG Washington DC");
        app.waitIdle(3000);
        app.tap("View menu");
        app.waitIdle(3000);
        return app;
    }

    @Test
    public void viewMenuOfRestaurant() {
        AppDriver app = menuInWashington();
        assertEquals(MenuActivity.class, app.activity().getClass());
        String menu = app.screenText();
        assertTrue(menu, menu.contains("DINNER") && menu.contains("LUNCH"));
        app.tap("DINNER");
        app.waitIdle(2000);
        app.tap("Dry Aged Steaks");
        app.waitIdle(2000);
        String items = app.screenText();
        assertTrue(items, items.contains("Bone-In Kona Crusted Dry Aged Sirloin") && items.contains("58") && items.contains("DRY AGED STEAKS"));
        // an item's wine pairing (its pairing code SEA) from the wine list database, shown when the item opens
        app.tap("Pan-Fried Calamari");
        String pairing = app.screenText();
        assertTrue(pairing, pairing.contains("Pan-Fried Calamari\nwith hot cherry peppers\n19\nSauvignon Blanc, Marlborough 2022"));
    }

    @Test
    public void turnPhoneWhileDryAgedSteaksLoad() {
        AppDriver app = menuInWashington();
        app.tap("DINNER");
        app.waitIdle(2000);
        // the page's load is held back until the phone has turned
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        app.tap("Dry Aged Steaks");
        ShadowPausedAsyncTask.overrideExecutor(null);
        // the phone turns while the page loads: the screen is made anew before the finished load is delivered
        app.activity().recreate();
        loads.forEach(Runnable::run);
        app.waitIdle(3000);
        // the turned screen opens at the menu's landing, as the menu screen does on being made anew
        String menu = app.screenText();
        assertTrue(menu, menu.contains("DINNER") && menu.contains("LUNCH"));
    }
}
