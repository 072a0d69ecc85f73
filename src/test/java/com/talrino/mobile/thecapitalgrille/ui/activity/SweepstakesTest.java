/*
 * Sets the sweepstakes dates through the app's environment screen, then walks the drawer entry as
 * a guest or as an entrant and checks what each phase shows. setDates turns day offsets from now
 * into epoch seconds. launch opens home and sets the first dates; enter signs in and submits an
 * entry; seeTheResult ends the announcement video by hand. Winner and loser tests choose who
 * BackendServer draws, and undoDraw clears that after every test. Accounts for those tests are
 * created over HTTP by account before entering.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;
import com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.backend.BackendServer;

/**
 * Reservation Rescue from the drawer: the phase follows the sweepstakes dates entered on the environment screen
 * (coming soon, entry period, entries closed, announcement, over), the screen follows the guest's entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
public class SweepstakesTest {

    /**
     * Seconds in a day; the date fields take epoch seconds, not milliseconds.
     */
    private static final long DAY = 86400;
    /** Coming soon two days ago, entries open since this morning, close tomorrow; announcement in two days, over in three. */
    private static final double[] ENTRY_PERIOD = {-2, -0.1, 1, 2, 3};
    /**
     * Coming soon three days ago, entries open two days ago and closed yesterday; the announcement
     * began about 2.4 hours ago and the end comes tomorrow.
     */
    private static final double[] ANNOUNCEMENT = {-3, -2, -1, -0.1, 1};

    @After
    public void undoDraw() {
        // Runs after every test and passes no names to the draw that the winner and loser tests
        // set. The cast makes null the whole argument array.
        BackendServer.drawSweepstakes((String[]) null);
    }

    /**
     * Enters the sweepstakes dates on the environment screen (nothing in the app opens it), as days from now: coming
     * soon, entries open, entries close, announcement, end.
     */
    private static void setDates(AppDriver app, double... days) {
        // The screen is opened by an explicit intent from the current activity.
        app.activity().startActivity(new Intent(app.activity(), AppConfigActivity.class));
        app.waitIdle(500);
        String[] fields = {"comingSoonStartDate", "sweepStakeStartDate", "closedEntryDate", "announcementDate",
                "sweepStakeExpirationDate"};
        // Epoch seconds. Each offset is multiplied by DAY and truncated to long: -0.1 gives -8640
        // (2.4 hours ago), 1 gives +86400. days needs at least five values; fewer throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < fields.length; i++) {
            app.type(fields[i], String.valueOf(now + (long) (days[i] * DAY)));
        }
        // Back leaves the environment screen for the one setDates was called from.
        app.back();
    }

    private static AppDriver launch(double... days) {
        AuthenticationActivityTest.forgetLoginRequestUtils();
        // Home is launched first and the dates are set on top of it, so each test starts from the
        // dates of its first setDates.
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        setDates(app, days);
        return app;
    }

    /** An account of the backend, as one made earlier on the create-account screen. */
    private static void account(String email) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Unlike the settings tests' body, this endpoint takes the fields at the top level with a
        // conceptCode query.
        URL url = new URL("http://" + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(ctx) + "/api/v1/register?conceptCode=TCG");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"Guest2024!\",\"name\":{\"firstname\":\"Ann\","
                    + "\"lastname\":\"Lee\"},\"phone\":\"2025550142\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading only the status fails the test on any refused registration.
        assertEquals(200, c.getResponseCode());
    }

    /** From the home screen: Reservation Rescue, log in to enter, sign in, enter with the preferred restaurant. */
    private static void enter(AppDriver app, String email) {
        PrivateDiningTest.drawer(app, "Reservation Rescue");
        app.tap("Log in to enter");
        app.waitIdle(1000);
        AuthenticationActivityTest.signIn(app, email, "Guest2024!");
        // No phone is typed here; the accounts created by account already carry one.
        app.tap("Enter now");
        app.waitIdle(2500);
    }

    @Test
    public void guestLogsInAndEnters() {
        AppDriver app = launch(ENTRY_PERIOD);
        // No account call precedes this, so this email must already exist on the backend.
        enter(app, "demo.guest@example.com");
        assertTrue(app.screenText(), app.screenText().contains(app.activity().getString(R.string.i12_rr_entry_received)));
        app.tap("Go to home");
        app.waitIdle(1000);
        // entered once: the drawer now leads to the already-entered screen
        PrivateDiningTest.drawer(app, "Reservation Rescue");
        assertTrue(app.screenText(), app.screenText().contains("You have already entered Reservation Rescue."));
    }

    @Test
    public void entryWithAWrongPhoneNumberIsRefused() throws Exception {
        AppDriver app = launch(ENTRY_PERIOD);
        account("ann.lee.rr3@example.com");
        PrivateDiningTest.drawer(app, "Reservation Rescue");
        app.tap("Log in to enter");
        app.waitIdle(1000);
        AuthenticationActivityTest.signIn(app, "ann.lee.rr3@example.com", "Guest2024!");
        // Six digits are refused and the entry button stays; the formatted ten-digit number below
        // is accepted.
        app.type("input_phone_number_field", "202555");
        app.tap("Enter now");
        app.waitIdle(1500);
        String s = app.screenText();
        assertTrue(s, s.contains("Please enter a valid phone number.") && s.contains("Enter now"));
        app.type("input_phone_number_field", "(202) 555-0142");
        app.tap("Enter now");
        app.waitIdle(2500);
        assertTrue(app.screenText(), app.screenText().contains(app.activity().getString(R.string.i12_rr_entry_received)));
    }

    @Test
    public void phaseFollowsTheDates() {
        // All five dates are in the future, so even coming soon has not begun.
        AppDriver app = launch(1, 2, 3, 4, 5);
        app.tap("hamburger_menu");
        app.waitIdle(500);
        // before the coming-soon date the drawer has no entry
        assertFalse(app.screenText(), app.screenText().contains("Reservation Rescue"));
        app.back();

        // Only the coming-soon date has passed, so the drawer entry opens a dialog instead of the
        // entry screen.
        setDates(app, -1, 2, 3, 4, 5);
        PrivateDiningTest.drawer(app, "Reservation Rescue");
        String s = app.screenText();
        assertTrue(s, s.contains("[dialog]") && s.contains("Reservation Rescue opens on"));
        app.tap("OK");

        // Entries closed 2.4 hours ago and the announcement is tomorrow.
        setDates(app, -3, -2, -0.1, 1, 2);
        PrivateDiningTest.drawer(app, "Reservation Rescue");
        // entries closed, no announcement yet: the entry leads home
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());

        setDates(app, ANNOUNCEMENT);
        PrivateDiningTest.drawer(app, "Reservation Rescue");
        // announcement: a guest is asked to log in to see the result
        assertTrue(app.screenText(), app.screenText().contains("Log in to see whether you won."));
        app.back();

        // Every date has passed, the end included, so the drawer entry is gone again.
        setDates(app, -4, -3, -2, -1, -0.1);
        app.tap("hamburger_menu");
        app.waitIdle(500);
        assertFalse(app.screenText(), app.screenText().contains("Reservation Rescue"));
    }

    @Test
    public void winnerIsShownAndAccepts() throws Exception {
        AppDriver app = launch(ENTRY_PERIOD);
        account("ann.lee.rr1@example.com");
        enter(app, "ann.lee.rr1@example.com");
        app.tap("Go to home");
        // The draw is set after entering and before the dates move to the announcement.
        BackendServer.drawSweepstakes("ann.lee.rr1@example.com");
        setDates(app, ANNOUNCEMENT);
        PrivateDiningTest.drawer(app, "Reservation Rescue");
        seeTheResult(app);
        assertTrue(app.screenText(), app.screenText().contains("Congratulations, Ann! You won."));
        app.tap("Accept");
        app.waitIdle(2500);
        assertTrue(app.screenText(), app.screenText().contains("Congratulations Ann!"));
    }

    @Test
    public void entrantWhoDidNotWinIsTold() throws Exception {
        AppDriver app = launch(ENTRY_PERIOD);
        account("ann.lee.rr2@example.com");
        enter(app, "ann.lee.rr2@example.com");
        app.tap("Go to home");
        BackendServer.drawSweepstakes("someone.else@example.com");
        setDates(app, ANNOUNCEMENT);
        PrivateDiningTest.drawer(app, "Reservation Rescue");
        seeTheResult(app);
        String s = app.screenText();
        assertTrue(s, s.contains("Ann") && s.contains("You did not win this time.") && s.contains("MAKE A RESERVATION"));
    }

    /** Taps the announcement video; Robolectric plays no video, so its end is signalled as the player would. */
    private static void seeTheResult(AppDriver app) {
        app.tap("video_content");
        VideoView video = app.activity().findViewById(R.id.video_announcement);
        // The app's own completion listener is called with no player, standing in for the end of
        // playback.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        app.waitIdle(2500);
    }
}
