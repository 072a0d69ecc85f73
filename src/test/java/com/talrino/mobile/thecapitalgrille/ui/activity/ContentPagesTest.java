package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Static pages, events and the sweepstakes, opened with the intents the app's link parser builds. */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

    private static void open(AppDriver app, Intent intent) {
        app.activity().startActivity(intent);
        app.waitIdle(2500);
    }

    @Test
    public void faqAndLegalPagesShowTheSiteText() {
        AppDriver app = AppDriver.launch();
        open(app, new Intent(app.activity(), StaticContentActivity.class).putExtra("staticContentType", 1));
        assertTrue(app.screenText(), app.screenText().contains("How do I make a reservation?"));
        app.back();
        open(app, new Intent(app.activity(), StaticContentActivity.class).putExtra("staticContentType", 2));
        assertTrue(app.screenText(), app.screenText().contains("Terms of Use"));
    }

    @Test
    public void eventDetailsTakeTheTitleOfTheEventPage() {
        AppDriver app = AppDriver.launch();
        open(app, new Intent(app.activity(), EventsActivity.class).putExtra("eventsDetailsData", "winemaker-dinner"));
        assertTrue(app.screenText(), app.screenText().contains("Winemaker Dinner"));
    }

    @Test
    public void contactFormNamesEachMissingOrWrongField() {
        AppDriver app = AppDriver.launch();
        open(app, new Intent(app.activity(), ContactUsActivity.class));
        app.type("email_address_field", "ann.lee@example.com");
        app.type("confirm_email_address_field", "ann.lee@example.org");
        app.tap("Submit");
        String s = app.screenText();
        assertTrue(s, s.contains("Please enter your comments.") && s.contains("Email addresses do not match.")
                && s.contains("Please select a state.") && !s.contains("Please enter a valid email address."));
    }
}
