package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P7Explore {
    @Test
    public void explore() throws Exception {
        AppDriver app = AppDriver.launch();
        app.waitIdle(2000);
        final android.app.Activity a = app.activity();
        LocationService.getInstance().getRestaurantDetails(a, "8001", false, new ServiceCallBack.ServiceListener() {
            @Override public void onSuccess(Object o) {
                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(a, true);
                PreferenceManager.RESTAURANT_PREFERED.setStringValue(a, o.toString());
                PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(a, "8001");
                PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(a, "8001");
            }
            @Override public void onFailure(String e) { System.out.println("FAIL " + e); }
        });
        app.waitIdle(2000);
        if (Boolean.getBoolean("p7.login")) {
            com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils.getInstance(a).onRequestLogin("demo.guest@example.com", "Grille2024!", new ServiceCallBack.ServiceListener() {
                @Override public void onSuccess(Object o) { System.out.println("LOGIN OK " + o); }
                @Override public void onFailure(String e) { System.out.println("LOGIN FAIL " + e); }
            });
            app.waitIdle(4000);
        }
        String target = System.getProperty("p7.start", "WineListActivity");
        a.startActivity(new Intent(a, Class.forName("com.talrino.mobile.thecapitalgrille.ui.activity." + target)));
        app.waitIdle(4000);
        int n = 0;
        System.out.println("=== SCREEN " + n + "\n" + app.screenText());
        app.screenshot(new File("/tmp/p7-shots/" + n + ".png"));
        String steps = System.getProperty("p7.steps");
        if (steps != null) {
            for (String line : Files.readAllLines(new File(steps).toPath())) {
                line = line.trim();
                if (line.isEmpty()) continue;
                n++;
                System.out.println("=== STEP " + line);
                try {
                    if (line.startsWith("tap ")) app.tap(line.substring(4));
                    else if (line.startsWith("type ")) { String[] p = line.split(" ", 3); app.type(p[1], p[2]); }
                    else if (line.equals("back")) app.back();
                    else if (line.startsWith("wait ")) app.waitIdle(Long.parseLong(line.substring(5)));
                } catch (Throwable t) { t.printStackTrace(System.out); }
                app.waitIdle(1000);
                System.out.println("=== SCREEN " + n + "\n" + app.screenText());
                app.screenshot(new File("/tmp/p7-shots/" + n + ".png"));
            }
        }
    }
}
