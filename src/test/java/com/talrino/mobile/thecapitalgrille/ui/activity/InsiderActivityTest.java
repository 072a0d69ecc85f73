/*
 * Checks Insider sign-up twice with the same email: the first join is expected to offer account
 * creation, carrying over the email and birth date entered, and the second to recognise an
 * existing Insider. join opens InsiderActivity straight from the current activity and fills the
 * form, so both runs share one app and the backend's record of the first.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Insider (eClub) sign-up from the drawer's Insider entry. */
@RunWith(RobolectricTestRunner.class)
public class InsiderActivityTest {

    private static void join(AppDriver app, String email) {
        app.activity().startActivity(new Intent(app.activity(), InsiderActivity.class));
        app.waitIdle(1000);
        app.type("email", email);
        app.tap("create_account_date_layout");
        // The date goes in as year-month-day and is expected back on the create-account screen as
        // month/day/year.
        app.date("1985-06-23");
        app.tap("submit_join_insider");
        app.waitIdle(2500);
    }

    @Test
    public void newInsiderIsConfirmedAndThenKnownAsInsider() {
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(RuntimeEnvironment.getApplication(), true);
        AppDriver app = AppDriver.launch();
        app.waitIdle(1500);
        join(app, "joe.insider@example.com");
        assertTrue(app.screenText().contains("Create Account")); // confirmation offers an account to a new guest
        app.tap("create_account_insider");
        app.waitIdle(1000);
        assertTrue(app.screenText().contains("joe.insider@example.com") && app.screenText().contains("06/23/1985"));

        // Two backs leave the create-account and confirmation screens before the second join.
        app.back();
        app.back();
        join(app, "joe.insider@example.com");
        assertTrue(app.screenText().contains("Go to Home")); // already an Insider
    }
}
