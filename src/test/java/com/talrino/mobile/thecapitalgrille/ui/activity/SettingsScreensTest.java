/*
 * Drives the app's settings screens in Robolectric through AppDriver, as a user would, and checks
 * each change twice: on screen and in the account the backend returns. The static helpers post and
 * session talk to the backend over HTTP, letting a test seed or read an account as another device
 * would; GiftCardPaymentTest seeds its accounts through them too. fromStart registers an account,
 * launches the app and walks drawer, sign-in and profile into SettingsActivity, where every test
 * starts. A change that needs the password is confirmed through reauthenticate with the password
 * fromStart registered. Each test registers its own email address.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;


/**
 * The settings screens reached from the app's start (drawer -> sign in -> profile -> settings): phone, address,
 * security question, preferences, favorites, payment information and express checkout; each change is kept by the
 * backend and shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The Robolectric application, used here to read string resources and the preferences the
     * app's screens write.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Posts JSON to the backend stand-in with a session cookie (null for none); answers the body. */
    static String post(String cookie, String path, String json) throws Exception {
        URL url = new URL("http://" + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(RuntimeEnvironment.getApplication())
                + "/api/v1" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // setDoOutput is needed before getOutputStream can send the JSON body of the POST.
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Register and sign-in calls pass null and go out without a Cookie header.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // Closing the stream ends the request body before the response is read below.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws for an error status (400 and up), so a call the
        // backend refuses fails the test here.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole body one token. An empty body has no token, so
            // next() throws NoSuchElementException.
            String body = in.useDelimiter("\\A").next();
            String set = c.getHeaderField("Set-Cookie");
            // Only a /signin answer with a Set-Cookie header returns the cookie's first part:
            // "SESSION=abc; Path=/" gives "SESSION=abc". Every other call returns the body, and so
            // does a sign-in without the header.
            return set != null && path.equals("/signin") ? set.split(";")[0] : body;
        }
    }

    /** A session of the account on the backend (as another device of the guest would have). */
    static String session(String email, String password) throws Exception {
        // The returned cookie is meant as post's first argument; a failed sign-in yields the body
        // instead.
        return post(null, "/signin", "{\"userInfo\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}");
    }

    /** A later start of the app: the home screen. */
    static AppDriver launch() {
        AuthenticationActivityTest.forgetLoginRequestUtils();
        // Setting the not-first-install flag before AppDriver.launch is what makes this a later
        // start rather than a first run.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(RuntimeEnvironment.getApplication(), true);
        AppDriver app = AppDriver.launch();
        // Gives the home screen time to settle before the caller's first tap.
        app.waitIdle(2500);
        return app;
    }

    /** Registers an account (extra: more userInfo members), then goes drawer -> sign in -> profile -> settings. */
    static AppDriver fromStart(String email, String extra) throws Exception {
        AppDriver app = launch();
        // extra is spliced right after the name object inside userInfo, so it must begin with a
        // comma (",\"phone\":\"2025550100\"" or HOME_ADDRESS); "" adds nothing. The password here
        // must match the one reauthenticate and the sessions use.
        post(null, "/register", "{\"userInfo\":{\"email\":\"" + email + "\",\"password\":\"Wagyu2024x\","
                + "\"name\":{\"firstname\":\"Sam\",\"lastname\":\"Lee\"}" + extra + "}}");
        // The sign-in path starts from the drawer's hamburger menu, as on a real launch.
        app.tap("hamburger_menu");
        app.waitIdle(500);
        app.tap("SIGN IN");
        app.waitIdle(1000);
        AuthenticationActivityTest.signIn(app, email, "Wagyu2024x");
        // Checking the activity's class after each hop makes a wrong turn fail here, not at a
        // later tap.
        assertEquals("UserActivity", app.activity().getClass().getSimpleName());
        // On the profile screen, menu_edit is the entry to SettingsActivity.
        app.tap("menu_edit");
        app.waitIdle(2000);
        assertEquals("SettingsActivity", app.activity().getClass().getSimpleName());
        return app;
    }

    /**
     * Answers the password prompt that saves and deletes in Personal Information raise, then waits
     * for the change to reach the backend.
     */
    private static void reauthenticate(AppDriver app) {
        // The password goes into the view with id reauthenticate_dialog_message, the dialog's
        // input field.
        app.type("reauthenticate_dialog_message", "Wagyu2024x");
        app.tap("reauthenticate_dialog_ok_button");
        app.waitIdle(2500);
    }

    /** Personal Information, Add Phone, the number, save, confirmed with the password. */
    private static void addPhone(AppDriver app, String number) {
        app.tap("Personal Information");
        app.waitIdle(1500);
        app.tap("Add Phone");
        app.waitIdle(500);
        app.type("phoneNumberField", number);
        // Saving a new phone is what raises the password prompt, hence reauthenticate right after.
        app.tap("menu_edit");
        reauthenticate(app);
    }

    @Test
    public void phoneIsAddedThenEdited() throws Exception {
        AppDriver app = fromStart("phone.guest@example.com", "");
        addPhone(app, "2025550123");
        assertTrue(app.screenText(), app.screenText().contains("(202) 555-0123"));

        app.tap("editPhoneListLabel");
        app.tap("(202) 555-0123");
        app.waitIdle(500);
        assertTrue(app.screenText(), app.screenText().contains("Edit Phone"));
        app.type("phoneNumberField", "");
        app.type("phoneNumberField", "3125550188");
        app.tap("menu_edit");
        // Editing an existing number saves here without a password prompt; the test waits only for
        // the save.
        app.waitIdle(2500);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("(312) 555-0188"));
        assertFalse(screen, screen.contains("(202) 555-0123"));
        // The app's cached profile keeps the digits unformatted: the screen shows "(312)
        // 555-0188", the preference holds "3125550188".
        assertTrue(PreferenceManager.USER_PROFILE.getStringValue(ctx).contains("\"phonenumber\":\"3125550188\""));
    }

    /** The password given to re-authenticate is kept only encrypted, and the change it confirms still reaches the backend. */
    @Test
    public void reauthenticationPasswordIsNotKeptInPlainText() throws Exception {
        AppDriver app = fromStart("plain.guest@example.com", "");
        List<String> kept = new ArrayList<>();
        // Records every value written under the reauthentication key, so the check below sees
        // intermediate writes, not just the last one.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
            if (PreferenceManager.REAUTHENTICATE.getKey().equals(key)) {
                kept.add(prefs.getString(key, null));
            }
        };
        // Registered after fromStart, so only writes made while adding the phone are recorded.
        // SharedPreferences keeps listeners weakly; the local variable keeps this one alive for
        // the test.
        ctx.getSharedPreferences("TalrinoPrefs", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
        addPhone(app, "2025550123");
        // The backend must still get the phone, so the password kept encrypted still confirms the
        // change.
        assertTrue(post(session("plain.guest@example.com", "Wagyu2024x"), "/profile", "{}").contains("2025550123"));
        // If the key is never written, kept stays empty and this check passes as well.
        assertFalse(kept.toString(), kept.contains("Wagyu2024x"));
    }

    /** The profile's default address, as the sign-up's extra userInfo. */
    private static final String HOME_ADDRESS = ",\"address\":{\"nickname\":\"Home\",\"address1\":\"1 Main St\","
            + "\"city\":\"Boston\",\"state\":\"MA\",\"zipcode\":\"02110\",\"country\":\"US\"}";

    /** Adds a Work address to the account, then, in Personal Information's address list, taps that row's delete. */
    private void deleteWorkAddress(AppDriver app, String cookie) throws Exception {
        // Adds Work as the account's second address straight through the backend; Home from
        // HOME_ADDRESS is the first.
        post(cookie, "/profile/address", "{\"userInfo\":{\"address\":{\"nickname\":\"Work\",\"address1\":\"9 Harbor Way\","
                + "\"city\":\"Boston\",\"state\":\"MA\",\"zipcode\":\"02110\",\"country\":\"US\"}}}");
        // the profile as the app fetches it on the next sign-in
        PreferenceManager.USER_PROFILE.setStringValue(ctx, post(cookie, "/profile", "{}"));
        // Opens Personal Information after the cached profile is replaced, so its address list
        // includes Work.
        app.tap("Personal Information");
        app.waitIdle(1500);
        // Edit mode gives each address row a delete button; the next line clicks the second row's,
        // Work after Home. The helper stops at the password prompt and leaves confirming or
        // closing it to the caller.
        app.tap("editAddressListLabel");
        ((ListView) app.activity().findViewById(R.id.address_items)).getChildAt(1).findViewById(R.id.delete_button).performClick();
    }

    /** An address delete left at the password prompt does not turn a later phone delete into an address delete. */
    @Test
    public void phoneDeleteAfterAClosedAddressDeleteDeletesThePhone() throws Exception {
        AppDriver app = fromStart("stale.guest@example.com", ",\"phone\":\"2025550100\"" + HOME_ADDRESS);
        String cookie = session("stale.guest@example.com", "Wagyu2024x");
        // A second phone makes sure phone_items has a row at index 1 to delete below.
        post(cookie, "/profile/phone", "{\"userInfo\":{\"phone\":{\"phonenumber\":\"2025550188\",\"type\":\"Mobile\"}}}");
        deleteWorkAddress(app, cookie);
        // Closes the password prompt without confirming, leaving the address delete pending.
        app.tap("close_button");
        // The first tap leaves address edit mode; the second enters phone edit mode.
        app.tap("editAddressListLabel");
        app.tap("editPhoneListLabel");
        ((ListView) app.activity().findViewById(R.id.phone_items)).getChildAt(1).findViewById(R.id.delete_button).performClick();
        // Confirming now must delete the second phone; the address delete left at the prompt must
        // not run instead.
        reauthenticate(app);
        assertFalse(app.screenText(), post(cookie, "/profile", "{}").contains("2025550188"));
    }

    /** An address that is not the default is deleted from the profile through the password prompt. */
    @Test
    public void secondAddressIsDeleted() throws Exception {
        AppDriver app = fromStart("remove.guest@example.com", HOME_ADDRESS);
        String cookie = session("remove.guest@example.com", "Wagyu2024x");
        deleteWorkAddress(app, cookie);
        reauthenticate(app);
        // The profile is fetched with the session made before the delete, so the same account is
        // checked.
        assertFalse(app.screenText(), post(cookie, "/profile", "{}").contains("9 Harbor Way"));
    }

    /** A new address takes its city and state from the zip code once the zip field is left. */
    @Test
    public void newAddressFillsCityAndStateFromTheZipCode() throws Exception {
        AppDriver app = fromStart("zip.guest@example.com", "");
        app.tap("Personal Information");
        app.waitIdle(1500);
        app.tap("Add Address");
        app.waitIdle(1000);
        app.tap("zipField");
        app.type("zipField", "20004");
        // Tapping the city field moves focus off the zip field, which starts the look-up; the wait
        // gives its answer time to arrive.
        app.tap("cityField");
        app.waitIdle(2000);
        String screen = app.screenText();
        // screenText puts each field on its own line, so city, state and zip must appear in that
        // order.
        assertTrue(screen, screen.contains("Washington\nDC\n20004"));
    }

    @Test
    public void addressIsEditedAndSecurityAnswerChanged() throws Exception {
        AppDriver app = fromStart("address.guest@example.com", ",\"address\":{\"address1\":\"1 Main St\","
                + "\"city\":\"Boston\",\"state\":\"MA\",\"zipcode\":\"02110\",\"country\":\"US\",\"type\":\"Home\"}");
        editFirstAddress(app, "9 Harbor Way");
        assertTrue(app.screenText(), app.screenText().contains("9 Harbor Way"));

        app.tap("Security Question");
        app.waitIdle(1000);
        app.type("answerSecurityQuestion", "Biscuit");
        app.tap("menu_edit");
        app.waitIdle(2500);
        // the new answer now resets the password
        String reset = post(null, "/resetpasswordbysecurity", "{\"emailId\":\"address.guest@example.com\",\"answer\":\"biscuit\"}");
        // The answer is sent lowercase although "Biscuit" was typed, so this passes only if the
        // backend ignores case.
        assertTrue(reset, reset.contains("resetPasswordToken"));
        // reopened, it shows the saved question and answer
        app.tap("Security Question");
        app.waitIdle(1000);
        assertTrue(app.screenText(), app.screenText().contains("Biscuit"));
    }

    @Test
    public void canadianAddressStaysCanadianWhenEdited() throws Exception {
        AppDriver app = fromStart("canada.guest@example.com", ",\"address\":{\"address1\":\"1 King St W\","
                + "\"city\":\"Toronto\",\"state\":\"Ontario\",\"zipcode\":\"M5H1A1\",\"country\":\"CA\",\"type\":\"Home\"}");
        editFirstAddress(app, "9 Bay St");
        String profile = post(session("canada.guest@example.com", "Wagyu2024x"), "/profile", "{}");
        // The edited profile must keep "CA", not fall back to "US", and carry the new street.
        assertTrue(profile, profile.contains("9 Bay St") && profile.contains("\"country\":\"CA\""));
    }

    /** Opens the first saved address, types a name and the given first line, saves and signs in again. */
    private static void editFirstAddress(AppDriver app, String addressLine) {
        app.tap("Personal Information");
        app.waitIdle(1500);
        app.tap("editAddressListLabel");
        app.tap("addressTextView");
        app.waitIdle(1000);
        // Names are filled because an empty first name stops the save, as
        // settingsFormsCheckTheirFieldsAndThePassword shows.
        app.type("firstNameText", "Sam");
        app.type("lastNameText", "Lee");
        app.type("addressLineOneText", addressLine);
        app.tap("menu_edit");
        reauthenticate(app);
    }

    @Test
    public void preferencesAreSavedAndShownAgain() throws Exception {
        AppDriver app = fromStart("prefs.guest@example.com", "");
        app.tap("Preferences");
        app.tap("Edit Preferences");
        app.waitIdle(500);
        app.tap("Red Wine");
        app.tap("Wine Dinners");
        app.tap("saveBtn");
        app.waitIdle(2500);
        assertEquals("SettingsActivity", app.activity().getClass().getSimpleName());
        String profile = post(session("prefs.guest@example.com", "Wagyu2024x"), "/profile", "{}");
        // These substrings rely on the backend writing "checked" right after
        // "preferenceOptionName".
        assertTrue(profile.contains("{\"preferenceOptionName\":\"Red Wine\",\"checked\":true"));
        assertTrue(profile.contains("{\"preferenceOptionName\":\"Wine Dinners\",\"checked\":true"));
        // White Wine was not tapped and must stay false, so only the tapped options changed.
        assertTrue(profile.contains("{\"preferenceOptionName\":\"White Wine\",\"checked\":false"));
    }

    @Test
    public void favoriteRestaurantIsListedAndRemoved() throws Exception {
        AppDriver app = fromStart("fav.guest@example.com", ",\"preferredRestaurantId\":\"8001\"");
        // a favorite chosen earlier on the restaurant's page
        String cookie = session("fav.guest@example.com", "Wagyu2024x");
        // A second favorite, added through the backend, must show beside the one set at
        // registration.
        post(cookie, "/profile/restaurant", "{\"userInfo\":{\"favoriteRestaurant\":{\"id\":\"8002\",\"action\":\"add\"}}}");
        // Going back to the profile and reopening settings makes the Favorites screen load the
        // account as it is now.
        app.back();
        app.tap("menu_edit");
        app.waitIdle(2000);
        app.tap("Favorites");
        app.waitIdle(3000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("TCG Washington DC") && screen.contains("TCG Boston"));

        app.tap("menu_edit");
        app.tap("delete_button");
        app.waitIdle(3000);
        assertFalse(app.screenText().contains("TCG Boston"));
        // The removal must reach the backend, not just the list on screen.
        assertFalse(post(cookie, "/profile", "{}").contains("\"id\":\"8002\""));
    }

    /** Saves a card to the account as checkout does (the card's number stays with the payment processor). */
    private static void saveCard(String cookie, String token, String type, String alias, boolean accepted) throws Exception {
        // With accepted true the JSON has no isAccepted key at all; with false it gets
        // "\"isAccepted\":false," before billingAddress. The billing address is the same for every
        // card.
        post(cookie, "/profile/card", "{\"transaction\":{\"action\":\"add\",\"cardToken\":\"" + token + "\",\"cardType\":\""
                + type + "\",\"cardAlias\":\"" + alias + "\",\"nameOnCard\":\"Sam Lee\",\"expirationMonth\":\"12\","
                + "\"expirationYear\":\"2030\"," + (accepted ? "" : "\"isAccepted\":false,") + "\"billingAddress\":{\"address1\":\"1 Main St\",\"city\":\"Boston\","
                + "\"state\":\"MA\",\"zip\":\"02110\",\"country\":\"US\"}}}");
    }

    @Test
    public void savedCardIsListedAndRemoved() throws Exception {
        AppDriver app = fromStart("card.guest@example.com", "");
        String cookie = session("card.guest@example.com", "Wagyu2024x");
        saveCard(cookie, "tok-visa", "Visa", "1111", true);
        // A gift card seeded as well, for the Gift Cards tab at the end of the test.
        post(cookie, "/profile/giftcard", "{\"giftCardNumber\":\"6006491234567890\",\"giftCardBalance\":\"50.00\"}");
        // Returning to the profile lets openPaymentInformation reopen settings and load the seeded
        // cards.
        app.back();
        openPaymentInformation(app);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("1111") && screen.contains("Sam Lee"));

        // menu_edit_done switches the card list into edit mode, which shows each card's delete
        // button; Yes confirms the delete.
        app.tap("menu_edit_done");
        app.tap("delete_button_card");
        app.tap("Yes");
        app.waitIdle(2500);
        assertFalse(app.screenText(), app.screenText().contains("1111"));
        assertFalse(post(cookie, "/profile", "{}").contains("tok-visa"));

        // with no card left the screen hides its Edit; the Gift Cards tab leaves the cards' edit mode
        app.tap("Gift Cards");
        // The seeded gift card shows by its last four digits, 7890.
        assertTrue(app.screenText(), app.screenText().contains("7890"));
        app.tap("menu_edit_done");
        app.tap("delete_button_gift_card");
        app.tap("Yes");
        app.waitIdle(2500);
        assertFalse(app.screenText(), app.screenText().contains("7890"));
        assertFalse(post(cookie, "/profile", "{}").contains("6006491234567890"));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void savedCardTermsAreAcceptedOnUpdateAndListTheCardsLeft() throws Exception {
        AppDriver app = fromStart("terms.guest@example.com", "");
        String cookie = session("terms.guest@example.com", "Wagyu2024x");
        // Saved with isAccepted false, so the card still lacks the saved-card terms.
        saveCard(cookie, "tok-visa", "Visa", "1111", false);
        app.back();
        app.tap("menu_edit");
        app.waitIdle(2000);
        // the site settings ask for the saved-card terms; the list of cards without them counts as seen
        SharedPreferences prefs = ctx.getSharedPreferences("TcgPreferences", Context.MODE_PRIVATE);
        // Rewrites the cached site settings in place; if that exact false text is absent, replace
        // changes nothing. commit writes before the next screen opens.
        prefs.edit().putString("siteConfig", prefs.getString("siteConfig", "{}")
                .replace("\"enableSavedCardMandate\":false", "\"enableSavedCardMandate\":true")).commit();
        // Marks the list of unaccepted cards as already shown, so the update path below asks for
        // the terms first.
        PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(ctx, true);
        app.tap("Checkout Information");
        app.tap("Payment Information");
        app.waitIdle(2500);

        // updating the card asks for its terms first
        app.tap("menu_edit_done");
        // In edit mode, tapping a card opens its update form; submitting it raises the terms.
        app.tap("Visa ****1111");
        app.waitIdle(1500);
        app.tap("submit_payment_button");
        String terms = app.screenText();
        // The terms name the card masked with degree signs followed by its last four digits.
        assertTrue(terms, terms.contains(ctx.getString(R.string.card_acknowledgement_terms)) && terms.contains("Visa \u00b0\u00b0\u00b0\u00b01111"));
        app.tap("Accept");
        app.waitIdle(2500);
        assertTrue(post(cookie, "/profile", "{}").contains("\"isAccepted\":true"));

        // a card saved later without its terms is listed for them on the next visit
        saveCard(cookie, "tok-mc", "Mastercard", "4444", false);
        // Clearing the flag lets the list of unaccepted cards appear on the next visit.
        PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(ctx, false);
        // Three backs return to the profile, where openPaymentInformation starts.
        app.back();
        app.back();
        app.back();
        openPaymentInformation(app);
        String list = app.screenText();
        // Only 4444 is listed, since 1111 was accepted above.
        assertTrue(list, list.contains(ctx.getString(R.string.card_acknowledgement_terms_multiple))
                && list.contains("\u00b0\u00b0\u00b0\u00b04444") && !list.contains("\u00b0\u00b0\u00b0\u00b01111"));
        app.tap("Accept");
        app.waitIdle(2500);
        // After accepting, no card on the account is left with isAccepted false.
        assertFalse(post(cookie, "/profile", "{}").contains("\"isAccepted\":false"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void expressCheckoutKeepsCardAddressAndShipping() throws Exception {
        // The address carries names and both street keys, so the express shipping list has a full
        // address to pick.
        AppDriver app = fromStart("express.guest@example.com", ",\"address\":{\"nickname\":\"Home\",\"firstName\":\"Sam\","
                + "\"lastName\":\"Lee\",\"address1\":\"1 Main St\",\"addressLine1\":\"1 Main St\",\"city\":\"Boston\","
                + "\"state\":\"MA\",\"zipcode\":\"02110\",\"country\":\"US\",\"type\":\"Home\"}");
        String cookie = session("express.guest@example.com", "Wagyu2024x");
        saveCard(cookie, "tok-visa", "Visa", "1111", true);
        // Two cards, so choosing Amex changes the default away from the card saved first.
        saveCard(cookie, "tok-amex", "Amex", "0005", true);
        app.back();
        app.tap("menu_edit");
        app.waitIdle(2000);
        app.tap("Checkout Information");
        app.tap("Express Checkout Settings");
        app.tap("Payment Card");
        app.waitIdle(1500);
        app.tap("Amex");
        app.tap("express_online_save_button");
        app.waitIdle(2500);
        // Takes the text after the Amex token up to the next brace, the rest of that card's
        // object. "tok-amex\",\"defaultList\":true}" gives ",\"defaultList\":true". If the token
        // is missing, index 1 throws ArrayIndexOutOfBoundsException.
        String amex = post(cookie, "/profile", "{}").split("\"paymentCardToken\":\"tok-amex\"")[1].split("}")[0];
        assertTrue(amex, amex.contains("\"defaultList\":true"));

        app.tap("Shipping Address and Method");
        app.waitIdle(1000);
        app.tap("1 Main St");
        // The address row and the method row are picked by their text.
        app.tap("Express");
        app.tap("express_settings_save");
        app.waitIdle(2500);
        assertTrue(app.screenText(), app.screenText().contains(ctx.getString(R.string.express_settings_saved)));
        String profile = post(cookie, "/profile", "{}");
        assertTrue(profile, profile.contains("\"defaultShippingAddress\":\"Home\"") && profile.contains("\"shippingMethod\":\"EXPRESS\""));

        // reopened, the chosen method shows chosen: its row is drawn unlike the others
        app.tap("OK");
        app.back();
        app.tap("Shipping Address and Method");
        app.waitIdle(1000);
        // A chosen row is told apart only by how it is drawn, so the background colors of two rows
        // are compared.
        assertTrue(rowColor(app, "Express") != rowColor(app, "Standard"));
    }

    /** The color a row of the shipping methods is drawn with, at its corner (its background). */
    private static int rowColor(AppDriver app, String method) {
        // Only rows attached to the list are searched, as getChildCount counts them; a row
        // scrolled off is not found.
        ListView list = app.activity().findViewById(R.id.express_settings_shipping_method_list);
        // The row is found by its preferred_method_text, not by position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (method.equals(((TextView) row.findViewById(R.id.preferred_method_text)).getText().toString())) {
                // The test's native graphics mode makes drawing fill real pixels. A row of zero
                // width or height makes createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
                row.draw(new Canvas(bitmap));
                // Pixel (1, 1), just inside the corner, reads the background rather than the text.
                return bitmap.getPixel(1, 1);
            }
        }
        // The screen text in the message shows which rows were there.
        throw new AssertionError("no row " + method + " in " + app.screenText());
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void settingsFormsCheckTheirFieldsAndThePassword() throws Exception {
        AppDriver app = fromStart("rules.guest@example.com", "");
        app.tap("Personal Information");
        app.waitIdle(1500);
        app.tap("Add Phone");
        // Five digits fail the phone check before any password prompt.
        app.type("phoneNumberField", "20255");
        app.tap("menu_edit");
        assertTrue(app.screenText(), app.screenText().contains(ctx.getString(R.string.i6_phone_regex_alert)));
        // a valid number asks for the password; a wrong one keeps the dialog open and saves nothing
        app.type("phoneNumberField", "");
        app.type("phoneNumberField", "2025550123");
        app.tap("menu_edit");
        // A wrong password must keep the prompt open and save nothing.
        app.type("reauthenticate_dialog_message", "Wrong2024x");
        app.tap("reauthenticate_dialog_ok_button");
        app.waitIdle(1000);
        // The prompt's text stays, showing it was not dismissed.
        assertTrue(app.screenText(), app.screenText().contains("Please enter your password to continue."));
        app.tap("close_button");
        app.back();
        // A fresh session confirms the backend never got the number.
        assertFalse(post(session("rules.guest@example.com", "Wagyu2024x"), "/profile", "{}").contains("2025550123"));

        // Back on Personal Information, an empty address form is saved to hit the first-name
        // check.
        app.tap("Add Address");
        app.waitIdle(500);
        app.tap("menu_edit");
        assertTrue(app.screenText(), app.screenText().contains(ctx.getString(R.string.empty_first_name_alert)));
        app.back();
        app.tap("Security Question");
        app.type("answerSecurityQuestion", "");
        app.tap("menu_edit");
        assertTrue(app.screenText(), app.screenText().contains(ctx.getString(R.string.i6_security_empty_alert)));
        // Two backs return to the settings list for Checkout Information.
        app.back();
        app.back();

        // with no card, express payment offers only to add one (no Save); the card added there is listed
        app.tap("Checkout Information");
        app.tap("Express Checkout Settings");
        app.tap("Payment Card");
        app.waitIdle(1500);
        // With no card on the account, the screen offers no Save.
        assertFalse(app.screenText(), app.screenText().contains("Save"));
        app.tap(ctx.getString(R.string.add_credit_cards));
        app.waitIdle(1500);
        enterCard(app, "4111111111111111", "Sam Lee", "12/30", "1 Main St", "02110");
        app.tapApproved("submit_payment_button", 3000);
        assertTrue(app.screenText(), app.screenText().contains("VISA") && app.screenText().contains("Exp 12/30"));
    }

    @Test
    public void malformedNewEmailIsRefusedAndNotSent() throws Exception {
        AppDriver app = fromStart("email.guest@example.com", "");
        app.tap("Personal Information");
        app.waitIdle(1500);
        app.tap("editEmailContent");
        app.waitIdle(1000);
        // The new address lacks a top-level domain, and the confirmation differs from it.
        app.type("newEmailField", "sam.lee@example");
        app.type("confirmNewEmailField", "sam.lee@example.com");
        app.tap("menu_edit");
        app.waitIdle(2500);
        assertTrue(app.screenText(), app.screenText().contains(ctx.getString(R.string.reg_error_email_invalid)));
        // The backend must still hold the original email, so nothing was sent.
        assertTrue(post(session("email.guest@example.com", "Wagyu2024x"), "/profile", "{}").contains("email.guest@example.com"));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void newCardIsDeclinedByTheProcessorThenSavedOnceApproved() throws Exception {
        AppDriver app = fromStart("newcard.guest@example.com", "");
        app.tap("Checkout Information");
        app.tap("Payment Information");
        app.waitIdle(2000);
        app.tap("Add Credit Card");
        app.waitIdle(1500);
        assertEquals("AddCreditCardActivity", app.activity().getClass().getSimpleName());
        enterCard(app, "4111111111111111", "Sam Lee", "12/30", "1 Main St", "02110");
        // the zip code's city and state come from the geocoder
        assertTrue(app.screenText(), app.screenText().contains("Boston") && app.screenText().contains("MA"));
        // The first submit ends at the card error message; the backend check below proves no card
        // was stored.
        app.tap("submit_payment_button");
        app.waitIdle(2000);
        // the card processor declines the card's token
        assertTrue(app.screenText(), app.screenText().contains(ctx.getString(R.string.card_error_message)));
        // Until a card is saved, the profile has no paymentCardToken at all.
        assertFalse(post(session("newcard.guest@example.com", "Wagyu2024x"), "/profile", "{}").contains("paymentCardToken"));
        app.tap("OK");
        app.tapApproved("submit_payment_button", 3000);
        assertEquals("SettingsActivity", app.activity().getClass().getSimpleName());
        // Back in settings, the saved card shows its type and last four digits.
        assertTrue(app.screenText(), app.screenText().contains("VISA ****1111"));
        assertTrue(post(session("newcard.guest@example.com", "Wagyu2024x"), "/profile", "{}").contains("paymentCardToken"));
        // the saved card's edit form shows its last four digits
        app.tap("menu_edit_done");
        app.tap("VISA ****1111");
        app.waitIdle(1500);
        // The edit form masks all but the last four digits of the card number.
        assertTrue(app.screenText(), app.screenText().contains("**** **** **** 1111"));
    }

    @Test
    public void newsAndOffersSubscriptionIsKept() throws Exception {
        AppDriver app = fromStart("news.guest@example.com", "");
        SwitchCompat news = app.activity().findViewById(R.id.newsAndOffersSwitch);
        // A newly registered account starts with the switch off.
        assertFalse(news.isChecked());
        app.tap("newsAndOffersSwitch");
        app.waitIdle(2500);
        String cookie = session("news.guest@example.com", "Wagyu2024x");
        // Turning the switch on sets the status to "P"; turning it off, below, sets "U".
        assertTrue(post(cookie, "/profile", "{}").contains("\"emailOptinStatus\":\"P\""));

        // turning it off asks first
        app.tap("newsAndOffersSwitch");
        app.tap(ctx.getString(R.string.insider_modal_yes_btn));
        app.waitIdle(2500);
        assertFalse(news.isChecked());
        // Both the switch and the backend must show the change once the confirmation is accepted.
        assertTrue(post(cookie, "/profile", "{}").contains("\"emailOptinStatus\":\"U\""));
    }

    /** Fills the add-card form (number, name, expiry, CVV, billing street and zip) and lets the zip's look-up answer. */
    /** From the profile, the settings' Checkout Information > Payment Information. */
    private static void openPaymentInformation(AppDriver app) {
        // Starts from the profile screen, where menu_edit opens settings.
        app.tap("menu_edit");
        app.waitIdle(2000);
        app.tap("Checkout Information");
        app.tap("Payment Information");
        app.waitIdle(2500);
    }

    /**
     * Types each field by view id in the form's order; the CVV is always "123".
     */
    static void enterCard(AppDriver app, String number, String name, String expiry, String street, String zip) {
        app.type("add_cc_tab_cc_number_input", number);
        app.type("add_cc_tab__name_input", name);
        app.type("add_cc_tab_exp_date_input", expiry);
        app.type("add_cc_tab_cvv_number_input", "123");
        app.type("avs_cc_address_1", street);
        app.type("avs_zip_code_number_input", zip);
        // The wait after the zip lets its look-up fill city and state before the caller submits;
        // newCardIsDeclinedByTheProcessorThenSavedOnceApproved checks they appear.
        app.waitIdle(3000);
    }
}
