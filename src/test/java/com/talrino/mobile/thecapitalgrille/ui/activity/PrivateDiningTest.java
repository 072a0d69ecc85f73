package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Private dining as the restaurant finder opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrivateDiningTest {

    private AppDriver open() {
        AppDriver app = AppDriver.launch();
        // as RestaurantFinderFragment.makeReservationClicked
        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(app.activity(), "8001");
        Intent intent = new Intent(app.activity(), PrivateDiningActivity.class);
        intent.putExtra("toPrivateDining", true);
        intent.putExtra("restaurantId", "8001");
        app.activity().startActivity(intent);
        app.waitIdle(2500);
        return app;
    }

    @Test
    public void requestFormIsSentAndConfirmed() {
        AppDriver app = open();
        assertTrue(app.screenText(), app.screenText().contains("TCG Washington DC"));
        app.tap("View rooms");
        assertTrue(app.screenText(), app.screenText().contains("WINE ROOM"));
        // the floor plan PDF is fetched from the backend into the viewer
        app.tap("download_floor_plans_button");
        app.waitIdle(2000);
        assertTrue(app.activity() instanceof PdfViewerActivity);
        assertTrue(new java.io.File(app.activity().getCacheDir(), "floorplan-0801.pdf").length() > 0);
        app.back();
        app.back();
        app.tap("Request form");
        app.tap("form_time");
        app.tap("OK");
        app.type("guest_number", "14");
        app.tap("next_button");
        app.type("form_two_first_name", "Ann");
        app.type("form_two_last_name", "Lee");
        app.type("form_two_email", "ann.lee.pd@example.com");
        app.type("form_two_phone", "2025550142");
        app.tap("form_two_submit_button");
        app.waitIdle(2500);
        String s = app.screenText();
        assertTrue(s, s.contains(app.activity().getString(com.talrino.mobile.thecapitalgrille.R.string.p910_request_sent)));
    }

    @Test
    public void multiCityEventRequestIsConfirmed() {
        AppDriver app = open();
        app.tap("Multi-city event request");
        app.waitIdle(1500);
        app.tap("submitBtn");
        app.type("firstName", "Ann");
        app.type("lastName", "Lee");
        app.type("emailAddress", "ann.lee.mc@example.com");
        app.type("confirmEmailAddress", "ann.lee.mc@example.com");
        app.type("contactNumber", "2025550142");
        app.tap("submitContent");
        app.waitIdle(2500);
        String s = app.screenText();
        assertTrue(s, s.contains("[dialog]") && s.contains("ann.lee.mc@example.com"));
    }
}
