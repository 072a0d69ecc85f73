package com.talrino.mobile.thecapitalgrille.ui.navigationDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The navigation drawer of the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationDrawerControllerTest {

    private static AppDriver launchHome(String restaurantId) {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(ctx, true);
        if (restaurantId != null) {
            PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(ctx, restaurantId);
            PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(ctx, restaurantId);
            PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(ctx, true);
        }
        AppDriver app = AppDriver.launch();
        app.waitIdle(3000);
        return app;
    }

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
        AppDriver app = launchHome(null);
        app.tap("hamburger_menu");
        app.waitIdle(1000);
        String drawer = app.screenText();
        // without a restaurant offering it, the order-to-go entry stays hidden
        assertFalse(drawer, drawer.contains("Order To Go"));
        app.tap("Wine List");
        app.waitIdle(1000);
        assertEquals("LocationActivity", app.activity().getClass().getSimpleName());
        assertEquals("WINE_LIST", PreferenceManager.RESTAURANT_FINDER_TYPE.getStringValue(app.activity()));
    }

    @Test
    public void orderToGoOpensTheTakeoutPage() {
        AppDriver app = launchHome("8002");
        app.tap("hamburger_menu");
        app.waitIdle(1000);
        app.tap("Order To Go");
        app.waitIdle(500);
        assertTrue(app.lastOutsideIntent().getDataString().startsWith("https://m.brand.example/order-online?restNum=0802"));
    }
}
