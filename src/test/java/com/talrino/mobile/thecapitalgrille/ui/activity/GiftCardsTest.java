/*
 * Checks the gift-card screens: the landing page's choices and web pages, order look-up by
 * confirmation number with an email or phone, the home page's status link, and the signed-in
 * guest's order list. openGiftCards starts the app as a returning user, then opens
 * GiftCardsActivity with the same extra the app's link handler sets. lookUp builds on it to fill
 * and submit the order status form. Drop-down choices live in their own popup window, so popup
 * scans the window manager's views from the newest down, and find walks each view tree depth first
 * for a matching entry.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Gift cards: landing and e-gift card, check balance, order status (against the backend stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
public class GiftCardsTest {

    /**
     * A returning user's start, then the gift-card screens with the Intent the app's link handler
     * (TalrinoParserUrlWebView) builds.
     */
    static AppDriver openGiftCards(FragmentNavigation type) {
        // The flag is written before AppDriver.launch so the start screens already see it.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(RuntimeEnvironment.getApplication(), true);
        AppDriver app = AppDriver.launch();
        app.waitIdle(1500);
        Intent intent = new Intent(app.activity(), GiftCardsActivity.class);
        // The FragmentNavigation value under this key picks the first gift-card screen; for
        // example, CHECK_GIFT_CARDS opens straight on the balance page.
        intent.putExtra("TalrinoParserUrlWebView", type);
        app.activity().startActivity(intent);
        app.waitIdle(2000);
        return app;
    }

    private static String loadedUrl(AppDriver app, int webViewId) {
        WebView web = app.activity().findViewById(webViewId);
        // The last URL the shadow saw loaded; null if nothing was loaded, which makes the callers'
        // contains or startsWith throw.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void landingListsTheChoicesAndBuysAnEGiftCardOnItsWebPage() {
        AppDriver app = openGiftCards(FragmentNavigation.GIFT_CARDS);
        String landing = app.screenText();
        // The title followed by a line break requires it on its own line of screen text, not just
        // inside a longer label.
        assertTrue(landing, landing.contains("Gift Cards\n") && landing.contains("Buy eGift Cards")
                && landing.contains("Check Balance") && landing.contains("Order Status"));

        app.tap("Buy eGift Cards");
        assertTrue(app.screenText().contains("Buy eGift Cards"));
        assertTrue(loadedUrl(app, R.id.e_giftcard_webview).contains("wgiftcard.com/responsive/personalize_responsive"));

        // Back from the eGift page returns to the landing page, whose phone-order text shows it is
        // in view again.
        app.back();
        assertTrue(app.screenText().contains("Order Gift Cards By Phone"));
    }

    @Test
    public void checkBalanceOpensTheBalancePage() {
        AppDriver app = openGiftCards(FragmentNavigation.CHECK_GIFT_CARDS);
        assertTrue(app.screenText().contains("Check Balance"));
        assertTrue(loadedUrl(app, R.id.check_balance_webview).startsWith("https://merchant.wgiftcard.com/"));
    }

    /** The seeded order CG100500 of the demo account (stubs/backend/seed.json). */
    @Test
    public void orderStatusByEmailShowsTheOrder() {
        AppDriver app = lookUp("CG100500", "Email Address", "email_address", "demo.guest@example.com");
        String screen = app.screenText();
        assertEquals("GiftCardOrderStatusActivity", app.activity().getClass().getSimpleName());
        assertTrue(screen, screen.contains("Order Details") && screen.contains("Confirmation number\nCG100500") && screen.contains("Shipped")
                && screen.contains("12 Elm Street, Springfield, IL 62701") && screen.contains("Total\n$100.00"));
    }

    /** A /giftCard/status link of the app's web pages (here the home page's) opens the order look-up. */
    @Test
    public void orderStatusLinkOpensTheOrderLookUp() {
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        WebView page = app.activity().findViewById(R.id.promos_carousel_webview_content);
        // The test expects the client to route on the /giftCard/status path, whatever the host,
        // and to open the look-up screen rather than load the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://media.brand.example/giftCard/status");
        app.waitIdle(1500);
        assertEquals("GiftCardOrderStatusActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screenText(), app.screenText().contains("Look Up Order"));
    }

    @Test
    public void orderLookUpRejectsBadInputAndUnknownOrders() {
        // The phone number here is expected to fail the app's phone check.
        AppDriver app = lookUp("CG100500", "Phone Number", "phone_number_id", "555-0199");
        assertTrue(app.screenText().contains("Please enter a valid phone number."));

        // Switching the search option to email replaces the phone field with the email field.
        app.tap("search_option_order");
        popup(app, "Email Address");
        // An address with nothing after the @ fails the on-screen format check.
        app.type("email_address", "demo.guest@");
        app.tap("Look Up Order");
        assertTrue(app.screenText().contains("Please enter a valid email address."));

        // A well-formed address that is not the order's passes the format check and needs the wait
        // for the request; no match is reported as a bad confirmation number, with no details
        // shown.
        app.type("email_address", "someone.else@example.com");
        app.tap("Look Up Order");
        app.waitIdle(2000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Please enter a valid confirmation number."));
        assertFalse(screen.contains("Order Details"));
    }

    /** Signs the guest in and opens the profile's gift-card tab. */
    private static AppDriver myOrders(String email, String password) {
        AppDriver app = AuthenticationActivityTest.openSignIn();
        AuthenticationActivityTest.signIn(app, email, password);
        app.tap("GIFT CARDS");
        app.waitIdle(3000);
        return app;
    }

    /** My orders: the profile's gift-card tab lists the signed-in guest's orders (/orders, then /order/{id} each). */
    @Test
    public void myOrdersListTheGuestsOrdersAndOpenOne() {
        AppDriver app = myOrders("demo.guest@example.com", "Guest2024!");
        String orders = app.screenText();
        assertTrue(orders, orders.contains("ORDER CONFIRMATION: CG100500") && orders.contains("Classic")
                && orders.contains("$50.00") && orders.contains("Ann Lee") && orders.contains("1Z9990001234567890"));

        // Tapping the order's heading opens its details, which the test expects in
        // GiftCardPaymentActivity.
        app.tap("ORDER CONFIRMATION: CG100500");
        app.waitIdle(3000);
        String order = app.screenText();
        assertEquals("GiftCardPaymentActivity", app.activity().getClass().getSimpleName());
        assertTrue(order, order.contains("Confirmation number CG100500") && order.contains("12 Elm Street, Springfield, IL, 62701")
                && order.contains("VISA ***1881") && order.contains("$100.00"));
    }

    /** A signed-in guest without orders (/orders answers an empty list) is told so. */
    @Test
    public void myOrdersWithoutOrdersSaysThereAreNone() {
        AppDriver app = myOrders("pay.guest@example.com", "Steak2024!");
        String orders = app.screenText();
        assertTrue(orders, orders.contains(app.activity().getString(R.string.gc_no_gift_card_orders)));
    }

    /**
     * Opens the landing page, goes to Order Status and submits the form; field is the view id of
     * the second input and value its text, so one helper drives both the email and the phone
     * search.
     */
    private static AppDriver lookUp(String number, String option, String field, String value) {
        AppDriver app = openGiftCards(FragmentNavigation.GIFT_CARDS);
        app.tap("Order Status");
        app.tap("search_option_order");
        popup(app, option);
        app.type("confirmation_number_id", number);
        app.type(field, value);
        app.tap("Look Up Order");
        app.waitIdle(2500);
        return app;
    }

    /** Picks an entry of the open drop-down list (a popup window, outside the activity's views). */
    static void popup(AppDriver app, String text) {
        // Popups are added straight to the WindowManager, so its Robolectric shadow's view list is
        // where they are found.
        WindowManager wm = (WindowManager) app.activity().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Going from the last window back reaches the newest popup before older windows that may
        // also hold lists.
        for (int w = windows.size() - 1; w >= 0; w--) {
            // Only the first AdapterView found in each window is searched.
            AdapterView<?> list = find(windows.get(w), AdapterView.class, null);
            // Only the list's laid-out children are checked, so an entry scrolled out of view is
            // not found and the method ends in the AssertionError.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), TextView.class, text) != null) {
                    // The adapter position, not the child index, goes to performItemClick; the two
                    // differ once the list has scrolled.
                    int pos = list.getPositionForView(list.getChildAt(i));
                    list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
                    // The short wait lets the selection's listener run before the caller goes on.
                    app.waitIdle(300);
                    return;
                }
            }
        }
        throw new AssertionError("no list entry " + text);
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // With text given, the match is on trimmed text, ignoring case, so " email address "
        // matches "Email Address"; the cast to TextView means type must be TextView or a subclass
        // whenever text is not null.
        if (type.isInstance(v) && (text == null || text.equalsIgnoreCase(((TextView) v).getText().toString().trim()))) {
            return type.cast(v);
        }
        // Depth first, children in order, so the first match in that order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
