package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WLProbeTest {
    int n;
    void show(AppDriver app, String s) throws Exception {
        app.screenshot(new File(String.format("/tmp/p8-screens/%02d.png", n)));
        System.out.println("=== " + (n++) + " " + s + "\n" + app.screenText());
    }

    @Test
    public void probe() throws Exception {
        AppDriver app = AppDriver.launch();
        app.waitIdle(2000);
        final String[] res = new String[1];
        LoginRequestUtils.getInstance(app.activity()).onRequestLogin("demo.guest@example.com", "Grille2024!", new ServiceCallBack.ServiceListener() {
            public void onSuccess(Object o) { res[0] = "OK " + o; }
            public void onFailure(String m) { res[0] = "FAIL " + m; }
        });
        app.waitIdle(5000);
        System.out.println("LOGIN: " + res[0]);
        System.out.println("SSO: " + PreferenceManager.USER_SINGLE_SIGN_ON.getStringValue(app.activity()));
        show(app, "after login");
        final android.content.Context ctx = app.activity();
        com.talrino.mobile.thecapitalgrille.network.service.LocationService.getInstance().getRestaurantDetails(ctx, "8001", false, new ServiceCallBack.ServiceListener() {
            public void onSuccess(Object o) {
                PreferenceManager.RESTAURANT_PREFERED.setStringValue(ctx, o.toString());
                PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(ctx, "8001");
                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(ctx, true); PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.setBooleanValue(ctx, true);
            }
            public void onFailure(String m) { System.out.println("REST FAIL " + m); }
        });
        app.waitIdle(2000);
        app.activity().startActivity(new Intent(app.activity(), WineLockerOnBoardingsActivity.class));
        app.waitIdle(3000);
        show(app, "onboarding");
        String steps = System.getProperty("wlsteps", "");
        for (String line : steps.split(";")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String[] w = line.split("\\s+", 3);
            try {
                if (w[0].equals("popup")) {
                    for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
                        if (f instanceof com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerChooseWineToGiftFragment) {
                            java.lang.reflect.Field fl = f.getClass().getDeclaredField("mBottleQtyDropDown");
                            fl.setAccessible(true);
                            ((androidx.appcompat.widget.ListPopupWindow) fl.get(f)).performItemClick(Integer.parseInt(w[1]));
                        }
                    }
                    app.waitIdle(500);
                } else if (w[0].equals("desc")) {
                    java.util.ArrayList<android.view.View> out = new java.util.ArrayList<>();
                    app.activity().getWindow().getDecorView().findViewsWithText(out, line.substring(5).trim(), android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    out.get(0).performClick(); app.waitIdle(500);
                } else if (w[0].equals("tap")) app.tap(line.substring(4).trim());
                else if (w[0].equals("type")) app.type(w[1], w.length > 2 ? w[2] : "");
                else if (w[0].equals("back")) app.back();
                else app.waitIdle(Long.parseLong(w[1]));
            } catch (Exception e) { System.out.println("STEP FAIL " + line + ": " + e); e.printStackTrace(System.out); break; }
            show(app, line);
        }
        System.out.println("WGL: " + PreferenceManager.WINE_GIFT_LOCKER.getStringValue(app.activity()));
    }
}
