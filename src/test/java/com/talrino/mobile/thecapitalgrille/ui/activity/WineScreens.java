package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils;

import java.lang.reflect.Field;

/** Brings the app to the wine screens the way its own code does (finder choice, sign-in, drawer intents). */
final class WineScreens {

    private WineScreens() {
    }

    /** Launches the app and chooses a restaurant as the finder's detail screen stores it. */
    static AppDriver launchWithRestaurant(final String restaurantId) throws Exception {
        AppDriver app = AppDriver.launch();
        app.waitIdle(1500);
        final Activity a = app.activity();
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
        app.waitIdle(1500);
        return app;
    }

    /** Signs in with the demo account through the app's own sign-in chain. */
    static void signIn(AppDriver app) throws Exception {
        // the sign-in helper is a singleton holding a context: drop the one of an earlier test's application
        Field f = LoginRequestUtils.class.getDeclaredField("mLoginService");
        f.setAccessible(true);
        f.set(null, null);
        final boolean[] ok = new boolean[1];
        LoginRequestUtils.getInstance(app.activity()).onRequestLogin("demo.guest@example.com", "Grille2024!",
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
        app.waitIdle(4000);
        if (!ok[0]) {
            throw new AssertionError("sign-in did not finish");
        }
    }

    /** Starts an activity with the plain intent the navigation drawer builds for it. */
    static void open(AppDriver app, Class<? extends Activity> cls) {
        Activity a = app.activity();
        a.startActivity(new Intent(a, cls));
        app.waitIdle(3000);
    }
}
