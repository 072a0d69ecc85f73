package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerChooseWineToGiftFragment;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The wine locker jobs from the home screen's drawer, as the demo guest (a VIP with the locker "Guest Cellar" at the
 * Washington DC restaurant) and, where a gift or an invitation reaches another guest, as the owner of "Harbor Reserve".
 */
@RunWith(RobolectricTestRunner.class)
public class WineLockerTest {

    /** The demo guest signs in from the drawer and opens "My Wine Locker" there. */
    static AppDriver myLockers(boolean seenOnboarding) {
        AppDriver app = fromDrawer(seenOnboarding, "demo.guest@example.com", "Grille2024!");
        if (seenOnboarding) {
            waitFor(app, "GUEST CELLAR");
        }
        return app;
    }

    /**
     * A returning guest (restaurant 8001 chosen earlier) signs in from the drawer and opens the drawer's
     * "My Wine Locker" (onboarding first unless seen before).
     */
    private static AppDriver fromDrawer(boolean seenOnboarding, String email, String password) {
        AuthenticationActivityTest.forgetLoginRequestUtils();
        PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.setBooleanValue(RuntimeEnvironment.getApplication(), seenOnboarding);
        AppDriver app = com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest.launchHome("8001");
        app.tap("hamburger_menu");
        app.tap("SIGN IN");
        app.waitIdle(1000);
        AuthenticationActivityTest.signIn(app, email, password);
        openLockerFromDrawer(app);
        return app;
    }

    /** Signs the current guest out on the profile and the given one in from the drawer; ends on the profile. */
    static void switchGuest(AppDriver app, String email, String password) {
        // the drawer header's intent (NavigationDrawerController.openUserFragment)
        app.activity().startActivity(new Intent(app.activity(), UserActivity.class));
        app.waitIdle(1500);
        app.tap("sign_out_profile");
        app.waitIdle(2000);
        app.tap("hamburger_menu");
        app.tap("SIGN IN");
        app.waitIdle(1000);
        AuthenticationActivityTest.signIn(app, email, password);
    }

    /** From the profile, back home and into the drawer's "My Wine Locker". */
    static void openLockerFromDrawer(AppDriver app) {
        app.back();
        app.tap("hamburger_menu");
        app.waitIdle(500);
        android.widget.ListView rows = app.activity().findViewById(com.talrino.mobile.thecapitalgrille.R.id.navigation_items);
        rows.setSelection(rows.getCount() - 1);
        app.waitIdle(300);
        app.tap("My Wine Locker");
        app.waitIdle(2000);
    }

    /** Waits (up to 10 s) for the network until the screen shows this text; returns the screen. */
    static String waitFor(AppDriver app, String text) {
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

    /** The owner sees the wines, makes the locker private (comments go) and public again (comments come back). */
    @Test
    public void ownerSeesTheWinesAndChangesTheLockerVisibility() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("GUEST CELLAR");
        String screen = waitFor(app, "Brunello di Montalcino 2016");
        assertTrue(screen, screen.contains("My Wine Locker") && screen.contains("Brunello di Montalcino 2016")
                && screen.contains("Cabernet Sauvignon, Napa Valley 2018") && screen.contains("0 comments"));
        app.tap("lock_image");
        assertTrue(app.screenText().contains("Make this locker private?"));
        app.tap("OK");
        app.waitIdle(2000);
        screen = app.screenText();
        assertTrue(screen, !screen.contains("0 comments") && screen.contains("Brunello di Montalcino 2016"));
        app.tap("lock_image");
        assertTrue(app.screenText().contains("Make this locker public?"));
        app.tap("OK");
        screen = waitFor(app, "0 comments");
        assertTrue(screen, screen.contains("0 comments"));
    }

    /** The invitee opens the invitation message; the app calls no accept endpoint: the locker lists them as keyholder. */
    @Test
    public void invitedKeyholderOpensTheLockerFromTheInvitation() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("GUEST CELLAR");
        waitFor(app, "View Keyholders");
        app.tap("View Keyholders");
        waitFor(app, "Add a keyholder");
        app.tap("Add a keyholder");
        app.type("wl_keyholder_input_first_name", "Morgan");
        app.type("wl_keyholder_input_last_name", "Hale");
        app.type("wl_keyholder_input_email_address", "harbor.reserve@example.com");
        app.tap("wl_keyholder_add_new");
        String screen = waitFor(app, "Your invitation was sent.");
        assertTrue(screen, screen.contains("Your invitation was sent.") && screen.contains("harbor.reserve@example.com"));

        switchGuest(app, "harbor.reserve@example.com", "Harbor2024!");
        app.tap("Wine locker invitation");
        app.waitIdle(1500);
        app.tap("VIEW YOUR LOCKER");
        screen = waitFor(app, "Guest Cellar (Keyholder)");
        assertEquals("WineLockerActivity", app.activity().getClass().getSimpleName());
        assertTrue(screen, screen.contains("Guest Cellar (Keyholder)") && screen.contains("HARBOR RESERVE"));
        app.tap("Guest Cellar (Keyholder)");
        screen = waitFor(app, "Brunello di Montalcino 2016");
        assertTrue(screen, screen.contains("Brunello di Montalcino 2016"));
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

    /**
     * The demo guest gifts both bottles to a public locker; its owner finds the gift in the locker and accepts it
     * (the bottles move); the sender then reads the reply.
     */
    @Test
    public void giftSentToAPublicLockerIsAcceptedByItsOwner() throws Exception {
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

        switchGuest(app, "harbor.reserve@example.com", "Harbor2024!");
        openLockerFromDrawer(app);
        screen = waitFor(app, "HARBOR RESERVE");
        assertTrue(screen, screen.contains("Wine gifts for you"));
        app.tap("wine_gift_notification");
        screen = waitFor(app, "Accept gift");
        assertTrue(screen, screen.contains("2 bottles available"));
        app.tap("Accept gift");
        screen = waitFor(app, "3 bottles available");
        assertTrue(screen, screen.contains("HARBOR RESERVE") && screen.contains("3 bottles available")
                && !screen.contains("Wine gifts for you"));

        // the sender finds the reply in the locker list
        switchGuest(app, "demo.guest@example.com", "Grille2024!");
        openLockerFromDrawer(app);
        screen = waitFor(app, "Gift replies");
        assertTrue(screen, screen.contains("GUEST CELLAR") && screen.contains("0 bottles available"));
        app.tap("wine_gift_thank_you");
        screen = waitFor(app, "Gift Replies");
        assertTrue(screen, screen.contains("HARBOR RESERVE") && screen.contains("Brunello di Montalcino 2016"));
    }

    /** Picks the quantity in the drop-down the quantity row opened (a popup window outside the screen's views). */
    static void chooseQuantity(AppDriver app, int bottles) throws Exception {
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
