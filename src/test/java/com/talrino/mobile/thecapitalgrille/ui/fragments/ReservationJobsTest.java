package com.talrino.mobile.thecapitalgrille.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;
import com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The reservation jobs from the home screen against the stand-in, which offers slots computed from the restaurant's
 * hours: make one (signed out, from the Reservations tile), view, edit and cancel one (signed in, from the drawer),
 * look one up by e-mail (from the profile's reservations tab).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReservationJobsTest {

    static final String CONFIRMED = "we are pleased to confirm your reservation for 2 guests";

    @Rule
    public final TestRule phoneZone = phoneInWashington();

    /**
     * The phone is in Washington DC: the look-up and the profile keep reservations whose start, read in the phone's
     * zone, is ahead.
     */
    static TestRule phoneInWashington() {
        return new ExternalResource() {
            private TimeZone machineZone;

            @Override
            protected void before() {
                machineZone = TimeZone.getDefault();
                TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(machineZone);
            }
        };
    }

    /** Home screen with the Washington DC restaurant, signed out. */
    static AppDriver home() {
        return HomeScreenFragmentTest.launchHome("8001");
    }

    /** Signs in as the demo guest through the drawer's sign-in screen and comes back home. */
    static void signIn(AppDriver app) throws Exception {
        // the app's login singleton keeps the context of an earlier test's application
        java.lang.reflect.Field single = LoginRequestUtils.class.getDeclaredField("mLoginService");
        single.setAccessible(true);
        single.set(null, null);
        app.tap("hamburger_menu");
        app.waitIdle(1000);
        app.tap("SIGN IN");
        app.waitIdle(1500);
        app.type("email", "demo.guest@example.com");
        app.type("password", "Guest2024!");
        app.tap("loginBtn");
        app.waitIdle(4000);
        app.back();
        app.waitIdle(1000);
    }

    /** From home: the Reservations tile's form, with its nearest slot already chosen; fills what is empty, confirms. */
    static String reserve(AppDriver app, String first, String last, String email) {
        app.tap("Reservations");
        app.waitIdle(4000);
        if (!app.activity().findViewById(com.talrino.mobile.thecapitalgrille.R.id.timeslot_layout).isShown()) {
            // no slot today (late in the evening, past the last table): the guest picks tomorrow and its nearest slot
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            app.tap("reservation_date_option");
            app.date(String.format("%tF", tomorrow));
            app.waitIdle(4000);
        }
        if (first != null) {
            app.type("reservation_first_name_edit_text", first);
            app.type("reservation_last_name_edit_text", last);
            app.type("reservation_email_edit_text", email);
            app.type("reservation_phone_number_edit_text", "(202) 555-0199");
        }
        app.tap("confirm_button");
        app.waitIdle(4000);
        return app.screenText();
    }

    /** Closes the confirmation (and the rate-the-app prompt that follows) back to the home screen. */
    static void closeConfirmation(AppDriver app) {
        app.tap("close_modal");
        app.waitIdle(1000);
        app.tap("Not now");
        app.waitIdle(500);
    }

    @Test
    public void makeQuickReservationFromTheReservationsTile() {
        AppDriver app = home();
        String screen = reserve(app, "Ann", "Lee", "ann.lee@example.com");
        assertTrue(screen, screen.contains("Ann, " + CONFIRMED));
        assertTrue(screen, screen.contains("TCG Washington DC") && screen.contains("Cancel reservation"));
    }

    /** The party-size picker pop-up shows its picker, Cancel and Done, and none of the other pop-ups' buttons. */
    @Test
    public void partySizePickerShowsOnlyItsOwnControls() {
        AppDriver app = home();
        app.tap("Reservations");
        app.waitIdle(4000);
        app.tap("reservation_guest_option");
        String screen = app.screenText();
        String dialog = screen.substring(screen.indexOf("[dialog]"));
        assertTrue(screen, dialog.startsWith("[dialog]\n[number picker] 2 Guests of 1 Guest, ")
                && dialog.endsWith("\nCancel\nDone\n") && dialog.split("\n").length == 4);
    }

    @Test
    public void viewEditAndCancelReservation() throws Exception {
        AppDriver app = home();
        signIn(app);
        assertTrue(reserve(app, null, null, null).contains("Demo, " + CONFIRMED));
        closeConfirmation(app);
        app.tap("hamburger_menu");
        app.waitIdle(1000);
        app.tap("Reservations");
        app.waitIdle(4000);
        String list = app.screenText();
        assertTrue(list, list.contains("2 GUESTS") && list.contains("TCG Washington DC"));

        // edit: back to the form with the reservation's details, confirmed again as an update
        app.tap("Edit");
        app.tap("OK");
        app.waitIdle(4000);
        assertTrue(app.screenText(), app.screenText().contains("EDIT RESERVATION"));
        app.tap("confirm_button");
        app.waitIdle(4000);
        assertTrue(app.screenText(), app.screenText().contains("Demo, " + CONFIRMED));
        closeConfirmation(app);

        app.tap("hamburger_menu");
        app.waitIdle(1000);
        app.tap("Reservations");
        app.waitIdle(4000);
        app.tap("Cancel reservation");
        app.tap("Yes, cancel");
        app.waitIdle(4000);
        String cancelled = app.screenText();
        assertTrue(cancelled, cancelled.contains("your reservation for 2 guests"));
        assertTrue(cancelled, cancelled.contains("has been cancelled"));
    }

    /** Signed in, from the drawer's profile to its reservations tab's look-up. */
    private static void openLookUp(AppDriver app) {
        app.tap("hamburger_menu");
        app.waitIdle(1000);
        app.tap("demo.guest@example.com");
        app.waitIdle(3000);
        app.tap("Look up a reservation");
        app.waitIdle(1500);
    }

    /** Signs in and looks up the email's reservations, which are found (and sent to it). */
    private static void lookUpFinds(AppDriver app, String email) throws Exception {
        signIn(app);
        openLookUp(app);
        app.type("email_look_up_reservation", email);
        app.tap("lookup_reservation_button");
        app.waitIdle(4000);
        assertTrue(app.screenText(), app.screenText().contains("Email sent successfully"));
    }

    @Test
    public void lookUpReservationByEmail() throws Exception {
        AppDriver app = home();
        reserve(app, "Bea", "Ray", "bea.ray@example.com");
        closeConfirmation(app);
        lookUpFinds(app, "bea.ray@example.com");
    }

    @Test
    public void lookUpOfAnEmailWithoutReservationsFindsNothing() throws Exception {
        AppDriver app = home();
        signIn(app);
        openLookUp(app);
        app.type("email_look_up_reservation", "nobody@example.com");
        app.tap("lookup_reservation_button");
        app.waitIdle(3000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("No matching reservation was found."));
        assertFalse(screen, screen.contains("Email sent successfully"));
    }

    @Test
    public void signedInGuestsFormHoldsTheirPhone() throws Exception {
        AppDriver app = home();
        signIn(app);
        app.tap("Reservations");
        app.waitIdle(4000);
        android.widget.TextView phone = app.activity().findViewById(com.talrino.mobile.thecapitalgrille.R.id.reservation_phone_number_edit_text);
        // the profile's default phone (defaultPhoneId)
        assertEquals("2025550199", phone.getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void formWithAnInvalidEmailIsNotSent() {
        AppDriver app = home();
        String screen = reserve(app, "Cy", "Moe", "cy.moe@example");
        assertTrue(screen, screen.contains("Please enter a valid email address."));
        assertFalse(screen, screen.contains(CONFIRMED));
        assertEquals("ReservationActivity", app.activity().getClass().getSimpleName());
    }

    /** Another guest books a party of 12 at TCG Boston through the backend, on the day and at the time given. */
    private static void bookTwelveAtBoston(Date at) throws Exception {
        URL url = new URL("http://" + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(RuntimeEnvironment.getApplication())
                + "/api/v1/reservation/confirm?restaurantId=8002");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(String.format(Locale.US, "{\"dateReserved\":\"%tm/%<td/%<tY\",\"timeReserved\":\"%<tI:%<tM %<Tp\",\"numberOfGuest\":12,"
                    + "\"guestInfo\":{\"email\":\"big.party@example.com\",\"firstName\":\"Big\",\"lastName\":\"Party\"}}", at)
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** From the confirmation just made: Edit, then Change to TCG Boston, whose slots the form then offers. */
    private static void editAtBoston(AppDriver app) {
        app.tap("Edit");
        app.tap("OK");
        app.tap("change_location_button_layout");
        app.waitIdle(3000);
        app.tap("searchCityStateZip");
        app.type("searchCityStateZip", "Massach");
        app.tap("Massachusetts");
        app.waitIdle(3000);
        app.tap("Select");
        app.waitIdle(4000);
    }

    /** An edit moved to TCG Boston, whose chosen table is taken meanwhile, leaves the Washington reservation booked. */
    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void editToAnotherRestaurantThatCannotBookKeepsTheReservation() throws Exception {
        AppDriver app = home();
        assertTrue(reserve(app, "Dee", "Fox", "dee.fox@example.com").contains("Dee, " + CONFIRMED));
        editAtBoston(app);
        String when = ((TextView) app.activity().findViewById(R.id.reservation_date_text)).getText() + " "
                + ((TextView) app.activity().findViewById(R.id.reservation_time_text)).getText();
        Date at = new SimpleDateFormat("EEE, MMMM d, yyyy h:mma", Locale.US).parse(when);
        // meanwhile other guests take Boston's last tables at that time
        for (int i = 0; i < 3; i++) {
            bookTwelveAtBoston(at);
        }
        app.tap("confirm_button");
        app.waitIdle(4000);
        assertFalse(app.screenText(), app.screenText().contains(CONFIRMED));
        app.tap("OK");
        app.back();
        app.waitIdle(1000);

        lookUpFinds(app, "dee.fox@example.com");
    }

    /** On a phone still on Tokyo time, where the evening's tables are already the next day, a move keeps its day. */
    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void editMovedToAnotherRestaurantKeepsTheDayShownOnAPhoneAhead() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        AppDriver app = home();
        reserve(app, "Gil", "Hart", "gil.hart@example.com");
        editAtBoston(app);
        String day = ((TextView) app.activity().findViewById(R.id.reservation_date_text)).getText().toString();
        app.tap("confirm_button");
        app.waitIdle(4000);
        String done = app.screenText();
        // "Fri, December 18, 2026" on the form, "Friday, December 18, 2026 at 7:00PM" in the confirmation
        assertTrue(day + "\n" + done, done.contains(day.substring(day.indexOf(' ')) + " at "));
    }
}
