/*
 * Static helpers bring the app to the wine screens the way a guest would. home writes the launch
 * preferences before AppDriver.launch, so the app starts on the home screen with a restaurant
 * chosen; signInFromDrawer then signs in through the UI. launchWithRestaurant and signIn reach the
 * same state by calling the app's location service and sign-in helper directly, then waiting for
 * their callbacks. waitFor polls the screen text for network-driven content, and open starts an
 * activity with a plain explicit intent.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Brings the app to the wine screens the way its own code does (finder choice, sign-in, drawer intents). */
final class WineScreens {

    /**
     * The private constructor keeps the class to its static helpers.
     */
    private WineScreens() {
    }

    /** A returning guest's launch (the restaurant chosen earlier in the finder) to the home screen. */
    static AppDriver home(String restaurantId) {
        // The preferences are written before launch because the app reads them at start; the same
        // id is stored as both preferred and current restaurant.
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(ctx, true);
        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(ctx, restaurantId);
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(ctx, restaurantId);
        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(ctx, true);
        AppDriver app = AppDriver.launch();
        app.waitIdle(3000);
        return app;
    }

    /** Signs the demo guest in from the drawer's sign-in entry and goes back from the profile to the home screen. */
    static void signInFromDrawer(AppDriver app) {
        // Clears the sign-in helper left over from an earlier test, so this sign-in runs against
        // the current application.
        AuthenticationActivityTest.forgetLoginRequestUtils();
        app.tap("hamburger_menu");
        app.tap("SIGN IN");
        app.waitIdle(1000);
        AuthenticationActivityTest.signIn(app, "demo.guest@example.com", "Guest2024!");
        // Sign-in ends on the profile screen, and back returns to home.
        app.back();
        app.waitIdle(1000);
    }

    /** Opens an entry of the navigation drawer. */
    static void drawer(AppDriver app, String entry) {
        app.tap("hamburger_menu");
        app.waitIdle(500);
        app.tap(entry);
        app.waitIdle(3000);
    }

    /** Waits (up to 10 s) for the network until the screen shows this text; returns the screen. */
    static String waitFor(AppDriver app, String text) {
        // Checks once, then up to 20 more times at 500 ms each, about 10 s in all. The last text
        // is returned even if it never matched, so callers can assert on it and show it.
        String screen = app.screenText();
        for (int i = 0; i < 20 && !screen.contains(text); i++) {
            app.waitIdle(500);
            screen = app.screenText();
        }
        return screen;
    }

    /** Launches the app and chooses a restaurant as the finder's detail screen stores it. */
    static AppDriver launchWithRestaurant(final String restaurantId) throws Exception {
        AppDriver app = AppDriver.launch();
        app.waitIdle(1500);
        final Activity a = app.activity();
        // The callback stores the details result's toString as the preferred restaurant and sets
        // the same four keys home writes; a failure becomes an AssertionError.
        LocationService.getInstance().getRestaurantDetails(a, restaurantId, false, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object o) {
                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(a, true);
                PreferenceManager.RESTAURANT_PREFERED.setStringValue(a, o.toString());
                PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(a, restaurantId);
                PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(a, restaurantId);
            }

            @Override
            public void onFailure(String e) {
                throw new AssertionError(e);
            }
        });
        // The preferences are written only inside the callback, so this wait must let the request
        // finish before the app is returned.
        app.waitIdle(1500);
        return app;
    }

    /** Signs in with the demo account through the app's own sign-in chain. */
    static void signIn(AppDriver app) throws Exception {
        // the sign-in helper is a singleton holding a context: drop the one of an earlier test's application
        Field f = LoginRequestUtils.class.getDeclaredField("mLoginService");
        f.setAccessible(true);
        f.set(null, null);
        // The one-element array lets the anonymous listener record success, since it can only
        // capture effectively final locals.
        final boolean[] ok = new boolean[1];
        LoginRequestUtils.getInstance(app.activity()).onRequestLogin("demo.guest@example.com", "Guest2024!",
                new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object o) {
                        ok[0] = true;
                    }

                    @Override
                    public void onFailure(String e) {
                        throw new AssertionError(e);
                    }
                });
        // If the callback has not run after 4 s, the sign-in is treated as failed instead of
        // letting the test go on signed out.
        app.waitIdle(4000);
        if (!ok[0]) {
            throw new AssertionError("sign-in did not finish");
        }
    }

    /** Starts an activity with the plain intent the navigation drawer builds for it. */
    static void open(AppDriver app, Class<? extends Activity> cls) {
        Activity a = app.activity();
        // An explicit intent naming the class, with no extras.
        a.startActivity(new Intent(a, cls));
        app.waitIdle(3000);
    }
}
