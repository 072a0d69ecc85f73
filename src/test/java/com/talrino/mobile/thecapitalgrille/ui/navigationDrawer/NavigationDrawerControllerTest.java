/*
 * Opens the home screen's drawer for a chosen restaurant id, or for none, and checks which
 * activity or outside intent each entry leads to. Entries that need a restaurant send the guest to
 * the finder first when none is chosen. The longest test walks the entries in a fixed order,
 * pressing back after each one so that every tap starts from MainActivity.
 */
package com.talrino.mobile.thecapitalgrille.ui.navigationDrawer;

import static com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.Map;

/** The navigation drawer of the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationDrawerControllerTest {


    @Test
    public void drawerItemOpensItsScreen() {
        AppDriver app = launchHome("8001");
        app.tap("hamburger_menu");
        app.waitIdle(1000);
        app.tap("Find a Restaurant");
        app.waitIdle(1000);
        assertEquals("LocationActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void headerOpensSettings() {
        AppDriver app = launchHome("8001");
        app.tap("hamburger_menu");
        app.waitIdle(1000);
        app.tap("Settings");
        app.waitIdle(1000);
        assertEquals("SettingsActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void wineListWithoutRestaurantOpensTheFinderFirst() {
        // Null leaves no restaurant chosen, which changes both the drawer's entries and where Wine
        // List leads.
        AppDriver app = launchHome(null);
        app.tap("hamburger_menu");
        app.waitIdle(1000);
        String drawer = app.screenText();
        // without a restaurant offering it, the order-to-go entry stays hidden
        assertFalse(drawer, drawer.contains("Order To Go"));
        app.tap("Wine List");
        app.waitIdle(1000);
        assertEquals("LocationActivity", app.activity().getClass().getSimpleName());
        // The finder is given the reason it was opened through this preference, read back here as
        // WINE_LIST.
        assertEquals("WINE_LIST", PreferenceManager.RESTAURANT_FINDER_TYPE.getStringValue(app.activity()));
    }

    @Test
    public void orderToGoOpensTheTakeoutPage() {
        // Restaurant 8002 is used because its drawer shows Order To Go.
        AppDriver app = launchHome("8002");
        app.tap("hamburger_menu");
        app.waitIdle(1000);
        app.tap("Order To Go");
        app.waitIdle(500);
        // Only the start of the address is compared, so anything appended after it does not affect
        // the test.
        assertTrue(app.lastOutsideIntent().getDataString().startsWith("https://m.brand.example/order-online?restNum=0802"));
    }

    @Test
    public void everyOtherItemOpensItsScreenWithARestaurantChosen() {
        AppDriver app = launchHome("8001");
        // LinkedHashMap keeps insertion order, so entries are tapped in the listed order and a
        // failure points to the first broken one.
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("Home", "MainActivity");
        screens.put("Reservations", "ReservationActivity");
        screens.put("Settle Check", "MobilePayActivity");
        screens.put("Menu & Wine Pairings", "MenuActivity");
        screens.put("Wine Vault", "WineJournalOnboardingActivity");
        screens.put("Wine List", "WineListActivity");
        screens.put("My Wine Locker", "WineLockerOnBoardingsActivity");
        screens.put("Insider", "InsiderActivity");
        screens.put("Contact Us", "ContactUsActivity");
        screens.put("Private Dining", "PrivateDiningActivity");
        for (Map.Entry<String, String> e : screens.entrySet()) {
            app.tap("hamburger_menu");
            // There is no wait between opening the drawer and tapping the entry, unlike in the
            // other tests.
            app.tap(e.getKey());
            app.waitIdle(2500);
            // The entry's label is the assertion message, naming the item that landed on the wrong
            // screen.
            assertEquals(e.getKey(), e.getValue(), app.activity().getClass().getSimpleName());
            if (e.getKey().equals("Wine List")) {
                String list = app.screenText();
                assertTrue(list, list.contains("TCG WASHINGTON DC") && list.contains("Cabernet Sauvignon"));
            }
            // Private Dining is not backed out of, so the Events step below starts from its
            // drawer, not from home's.
            if (!e.getKey().equals("Private Dining")) {
                app.back();
                // Back must return to MainActivity every time, so each pass of the loop starts
                // from the same screen.
                assertEquals(e.getKey(), "MainActivity", app.activity().getClass().getSimpleName());
            }
        }
        // from another screen's drawer: home comes back under the events screen, so back returns home
        app.tap("hamburger_menu");
        app.tap("Events");
        app.waitIdle(2500);
        assertEquals("EventsActivity", app.activity().getClass().getSimpleName());
        app.back();
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());

        app.tap("hamburger_menu");
        app.tap("Buy a Gift Card");
        // The gift-card entry leaves the app; its exact address is compared, with no wait after
        // the tap.
        assertEquals("https://m.steakhouse.example/gift-cards", app.lastOutsideIntent().getDataString());
    }
}
