package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerChooseWineToGiftFragment;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The wine locker jobs, run as the demo guest (a VIP with the locker "Guest Cellar" at the Washington DC restaurant). */
@RunWith(RobolectricTestRunner.class)
public class WineLockerTest {

    /** Launches the app, signs in as the sign-in screen does and picks the restaurant as the footer does. */
    private static AppDriver signedIn() throws Exception {
        AppDriver app = AppDriver.launch();
        final Context ctx = app.activity();
        // the app's singleton keeps the context of an earlier test's application
        java.lang.reflect.Field single = LoginRequestUtils.class.getDeclaredField("mLoginService");
        single.setAccessible(true);
        single.set(null, null);
        LoginRequestUtils.getInstance(ctx).onRequestLogin("demo.guest@example.com", "Grille2024!", new ServiceCallBack.ServiceListener() {
            public void onSuccess(Object o) { }
            public void onFailure(String m) { }
        });
        app.waitIdle(3000);
        LocationService.getInstance().getRestaurantDetails(ctx, "8001", false, new ServiceCallBack.ServiceListener() {
            public void onSuccess(Object o) {
                PreferenceManager.RESTAURANT_PREFERED.setStringValue(ctx, o.toString());
                PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(ctx, "8001");
                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(ctx, true);
            }
            public void onFailure(String m) { }
        });
        app.waitIdle(1500);
        return app;
    }

    /** Opens the locker with the Intent the drawer's WINE_LOCKER item builds. */
    private static AppDriver myLockers(boolean seenOnboarding) throws Exception {
        AppDriver app = signedIn();
        PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.setBooleanValue(app.activity(), seenOnboarding);
        app.activity().startActivity(new Intent(app.activity(), WineLockerOnBoardingsActivity.class));
        app.waitIdle(2000);
        if (seenOnboarding) {
            waitFor(app, "GUEST CELLAR");
        }
        return app;
    }

    /** Waits (up to 10 s) for the network until the screen shows this text; returns the screen. */
    private static String waitFor(AppDriver app, String text) {
        String screen = app.screenText();
        for (int i = 0; i < 20 && !screen.contains(text); i++) {
            app.waitIdle(500);
            screen = app.screenText();
        }
        return screen;
    }

    /** Taps the shown view with this content description (the onboarding pages are images). */
    private static void tapDescribed(AppDriver app, String description) {
        ArrayList<View> found = new ArrayList<>();
        app.activity().getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        app.waitIdle(1500);
    }

    @Test
    public void onboardingLeadsToMyLockerAfterSignOn() throws Exception {
        AppDriver app = myLockers(false);
        assertEquals("WineLockerOnBoardingsActivity", app.activity().getClass().getSimpleName());
        tapDescribed(app, "Next: send a gift");
        tapDescribed(app, "Next: the community");
        tapDescribed(app, "Open my wine locker");
        String screen = waitFor(app, "GUEST CELLAR");
        assertEquals("WineLockerActivity", app.activity().getClass().getSimpleName());
        assertTrue(screen, screen.contains("GUEST CELLAR") && screen.contains("2 bottles available"));
        assertNotNull(CommonUtils.getUserSingleSignOn(app.activity()).getToken());
        assertTrue(PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.getBooleanValue(app.activity()));
    }

    @Test
    public void ownerSeesTheLockerWines() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("GUEST CELLAR");
        app.waitIdle(2500);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("My Wine Locker") && screen.contains("Brunello di Montalcino 2016")
                && screen.contains("Cabernet Sauvignon, Napa Valley 2018") && screen.contains("Send a Wine Gift"));
    }

    @Test
    public void ownerInvitesAKeyholder() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("GUEST CELLAR");
        app.waitIdle(2500);
        app.tap("View Keyholders");
        app.waitIdle(2000);
        app.tap("Add a keyholder");
        app.type("wl_keyholder_input_first_name", "Kim");
        app.type("wl_keyholder_input_last_name", "Lee");
        app.type("wl_keyholder_input_email_address", "kim.lee.keyholder@example.com");
        app.tap("wl_keyholder_add_new");
        app.waitIdle(3000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Your invitation was sent.") && screen.contains("kim.lee.keyholder@example.com"));
    }

    @Test
    public void keyholderFormRejectsABadOrAnOwnersEmail() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("GUEST CELLAR");
        waitFor(app, "View Keyholders");
        app.tap("View Keyholders");
        waitFor(app, "Add a keyholder");
        app.tap("Add a keyholder");
        app.type("wl_keyholder_input_first_name", "Kim");
        app.type("wl_keyholder_input_last_name", "Lee");
        app.type("wl_keyholder_input_email_address", "kim.lee@");
        app.tap("wl_keyholder_add_new");
        assertTrue(app.screenText().contains("Enter a valid email address"));
        app.type("wl_keyholder_input_email_address", "demo.guest@example.com");
        app.tap("wl_keyholder_add_new");
        String screen = app.screenText();
        assertTrue(screen, screen.contains(app.activity().getString(com.talrino.mobile.thecapitalgrille.R.string.wl_alert_duplicate_email_msg)));
    }

    @Test
    public void historyListsTheLockerBottles() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("GUEST CELLAR");
        app.waitIdle(2500);
        app.tap("View Wine Locker History");
        app.waitIdle(2500);
        String screen = app.screenText();
        System.out.println(screen);
        assertTrue(screen, screen.contains("Guest Cellar") && screen.contains("PURCHASED"));
    }

    @Test
    public void guestReadsAndCommentsOnAPublicLocker() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("PUBLIC LOCKERS");
        waitFor(app, "Harbor Reserve");
        app.tap("Harbor Reserve");
        String screen = waitFor(app, "Sauvignon Blanc, Marlborough 2022");
        assertTrue(screen, screen.contains("Public Wine Locker") && screen.contains("1 bottle"));
        app.type("comment_input_area", "Lovely bottle");
        app.tap("Post");
        screen = waitFor(app, "Demo: Lovely bottle");
        assertTrue(screen, screen.contains("Demo: Lovely bottle"));
    }

    @Test
    public void ownerSendsAGiftToAPublicLocker() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("PUBLIC LOCKERS");
        waitFor(app, "Harbor Reserve");
        app.tap("Harbor Reserve");
        waitFor(app, "Sauvignon Blanc, Marlborough 2022");
        app.tap("Send a Gift");
        app.tap("Guest Cellar");
        app.tap("Done");
        waitFor(app, "Brunello di Montalcino 2016");
        app.tap("qty_bottle_layout");
        chooseQuantity(app, 2);
        app.tap("Review Gift");
        String screen = waitFor(app, "Review Your Gift");
        assertTrue(screen, screen.contains("2 bottles") && screen.contains("Harbor Reserve"));
        app.tap("Send a Gift");
        screen = waitFor(app, "Gift Sent");
        assertTrue(screen, screen.contains("Your gift was sent to") && screen.contains("Harbor Reserve"));
    }

    /** Picks the quantity in the drop-down the quantity row opened (a popup window outside the screen's views). */
    private static void chooseQuantity(AppDriver app, int bottles) throws Exception {
        for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            if (f instanceof WineLockerChooseWineToGiftFragment) {
                java.lang.reflect.Field popup = WineLockerChooseWineToGiftFragment.class.getDeclaredField("mBottleQtyDropDown");
                popup.setAccessible(true);
                assertTrue(((ListPopupWindow) popup.get(f)).isShowing());
                ((ListPopupWindow) popup.get(f)).performItemClick(bottles - 1);
            }
        }
        app.waitIdle(500);
    }
}
