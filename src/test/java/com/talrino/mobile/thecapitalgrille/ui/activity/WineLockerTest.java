package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineListDetailFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerChooseWineToGiftFragment;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The wine locker jobs from the home screen's drawer, as the demo guest (a VIP with the locker "Guest Cellar" at the
 * Washington DC restaurant) and, where a gift or an invitation reaches another guest, as the owner of "Harbor Reserve".
 */
@RunWith(RobolectricTestRunner.class)
public class WineLockerTest {

    /** The demo guest signs in from the drawer and opens "My Wine Locker" there. */
    static AppDriver myLockers(boolean seenOnboarding) {
        AppDriver app = fromDrawer(seenOnboarding, "demo.guest@example.com", "Guest2024!");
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
        waitForScreen(app, "UserActivity");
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
        waitForScreen(app, "MainActivity");
        app.tap("hamburger_menu");
        app.tap("SIGN IN");
        app.waitIdle(1000);
        AuthenticationActivityTest.signIn(app, email, password);
        waitForScreen(app, "UserActivity");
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
        if (PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.getBooleanValue(app.activity())) {
            waitForScreen(app, "WineLockerActivity");
        }
    }

    /** Waits (up to 20 s, the network and a busy machine) until this activity is on top. */
    static void waitForScreen(AppDriver app, String activity) {
        for (int i = 0; i < 40 && !activity.equals(app.activity().getClass().getSimpleName()); i++) {
            app.waitIdle(500);
        }
    }

    /** Waits (up to 20 s) for the network until the screen shows this text and no spinner; returns the screen. */
    static String waitFor(AppDriver app, String text) {
        String screen = app.screenText();
        for (int i = 0; i < 40 && (!screen.contains(text) || screen.contains("Please wait...")); i++) {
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
        // "Add Wine" leads to the wine list, where a wine's details add it to the locker
        app.tap("Add Wine");
        app.waitIdle(2000);
        assertEquals("WineListActivity", app.activity().getClass().getSimpleName());
    }

    /** Tapping a wine of the owner's locker opens its details, with its origin. */
    @Test
    public void ownerOpensAWineOfTheLocker() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("GUEST CELLAR");
        waitFor(app, "Brunello di Montalcino 2016");
        app.tap("Brunello di Montalcino 2016");
        app.waitIdle(2000);
        boolean details = false;
        for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            details |= f instanceof WineListDetailFragment && f.isVisible();
        }
        assertTrue(app.screenText(), details);
        // its origin: subregion, region
        assertTrue(app.screenText(), app.screenText().contains("Montalcino, Tuscany"));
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
    public void ownerRemovesAKeyholder() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("GUEST CELLAR");
        waitFor(app, "View Keyholders");
        app.tap("View Keyholders");
        waitFor(app, "Add a keyholder");
        app.tap("Add a keyholder");
        app.type("wl_keyholder_input_first_name", "Sam");
        app.type("wl_keyholder_input_last_name", "Short");
        app.type("wl_keyholder_input_email_address", "sam.short@example.com");
        app.tap("wl_keyholder_add_new");
        waitFor(app, "Your invitation was sent.");
        app.tap("OK");
        assertTrue(app.screenText().contains("sam.short@example.com"));
        app.tap("Edit");
        // the delete mark of Sam's row (other tests may have added keyholders)
        ArrayList<View> found = new ArrayList<>();
        app.activity().getWindow().getDecorView().findViewsWithText(found, "sam.short@example.com", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (row.findViewById(com.talrino.mobile.thecapitalgrille.R.id.key_holder_delete_item) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(com.talrino.mobile.thecapitalgrille.R.id.key_holder_delete_item).performClick();
        app.waitIdle(300);
        assertTrue(app.screenText().contains("Remove this keyholder from your locker?"));
        app.tap("Remove");
        String screen = app.screenText();
        for (int i = 0; i < 40 && screen.contains("sam.short@example.com"); i++) {
            app.waitIdle(500);
            screen = app.screenText();
        }
        assertTrue(screen, screen.contains("Type: Owner") && !screen.contains("sam.short@example.com"));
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

    /** The owner's Guest Cellar, its Send a Wine Gift screen open. */
    private static AppDriver openSendGift() throws Exception {
        AppDriver app = myLockers(true);
        app.tap("GUEST CELLAR");
        waitFor(app, "Send a Wine Gift");
        app.tap("Send a Wine Gift");
        app.waitIdle(1000);
        return app;
    }

    /** With the recipient's locker open, one bottle of its Brunello is chosen and the gift reviewed. */
    private static String reviewOneBottle(AppDriver app) throws Exception {
        waitFor(app, "Brunello di Montalcino 2016");
        app.tap("qty_bottle_layout");
        chooseQuantity(app, 1);
        app.tap("wine_count_layout");
        app.tap("Review Gift");
        return waitFor(app, "Review Your Gift");
    }

    /** From the owner screen: a recipient is found by e-mail or by locker name (the own locker is not offered). */
    @Test
    public void ownerPicksTheGiftRecipientByLockerName() throws Exception {
        AppDriver app = openSendGift();
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Harbor Reserve") && !screen.contains("Guest Cellar"));
        app.type("search_recipient_by_mail", "kim.lee@");
        app.tap("go_button_email");
        assertTrue(app.screenText().contains("Enter a valid email address"));
        app.type("search_recipient_by_locker", "guest");
        assertFalse(app.screenText().contains("Harbor Reserve"));
        app.type("search_recipient_by_locker", "harb");
        app.tap("Harbor Reserve");
        screen = reviewOneBottle(app);
        assertTrue(screen, screen.contains("1 bottle") && screen.contains("Harbor Reserve"));
    }

    /** Go with a word from the middle of one locker's name picks that locker as the recipient, as the list filter does. */
    @Test
    public void goWithAWordInsideTheLockerNamePicksTheRecipient() throws Exception {
        AppDriver app = openSendGift();
        app.type("search_recipient_by_locker", "reserve");
        app.tap("go_button_locker");
        String screen = reviewOneBottle(app);
        assertTrue(screen, screen.contains("Harbor Reserve"));
    }

    /** The app's wine locker link opens the locker (here for a guest not signed in, who is asked to sign in). */
    @Test
    public void wineLockerLinkOpensTheLocker() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(ctx, true);
        PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.setBooleanValue(ctx, true);
        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(ctx, "8001");
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(ctx, "8001");
        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(ctx, true);
        AppDriver app = AppDriver.open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("tcg://home?module=wine-locker")));
        String screen = waitFor(app, "Sign in or create an account");
        assertEquals("WineLockerActivity", app.activity().getClass().getSimpleName());
        assertTrue(screen, screen.contains("MY LOCKERS") && screen.contains("Sign in or create an account"));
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

    /** Redeeming a gift sends its id: the gift comes back redeemed (no screen calls the redeem request). */
    @Test
    public void redeemingAGiftRedeemsIt() throws Exception {
        AppDriver app = myLockers(true);
        String token = CommonUtils.getUserSingleSignOn(app.activity()).getToken();
        final List<String> answers = new ArrayList<>();
        ServiceCallBack.ServiceListener answer = new ServiceCallBack.ServiceListener() {
            public void onSuccess(Object response) { answers.add(response.toString()); }
            public void onFailure(String response) { answers.add(response); }
        };
        WineLockerService.getInstance().sendAGift(app.activity(),
                "{\"lockerID\":501,\"venueWineIDs\":[9001],\"recipientLockerID\":502}", token, answer);
        for (int i = 0; i < 40 && answers.isEmpty(); i++) {
            app.waitIdle(500);
        }
        int giftId = new org.json.JSONObject(answers.get(0)).getInt("giftID");

        WineLockerService.getInstance().redeemWineGift(app.activity(), Collections.singletonList(giftId), token, answer);
        for (int i = 0; i < 40 && answers.size() < 2; i++) {
            app.waitIdle(500);
        }
        assertTrue(answers.toString(), answers.size() == 2 && answers.get(1).contains("\"giftID\":" + giftId)
                && answers.get(1).contains("Redeemed"));
    }
}
