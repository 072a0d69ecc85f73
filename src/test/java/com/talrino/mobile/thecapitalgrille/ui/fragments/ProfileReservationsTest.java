package com.talrino.mobile.thecapitalgrille.ui.fragments;

import static org.junit.Assert.assertTrue;

import com.talrino.mobile.thecapitalgrille.AppDriver;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The profile's reservations tab, against its own stand-in (the reservation it makes stays booked, so it runs apart
 * from the reservation jobs, whose Reservations tile would then open it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileReservationsTest {

    private TimeZone machineZone;

    /** The phone is in Washington DC: upcoming reservations are those whose start, in the phone's zone, is ahead. */
    @Before
    public void phoneInWashington() {
        machineZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(machineZone);
    }

    /** The profile's upcoming reservation row opens its confirmation when its name is tapped. */
    @Test
    public void profileReservationRowOpensItsConfirmation() throws Exception {
        AppDriver app = ReservationJobsTest.home();
        ReservationJobsTest.signIn(app);
        ReservationJobsTest.reserve(app, null, null, null);
        ReservationJobsTest.closeConfirmation(app);
        app.tap("hamburger_menu");
        app.waitIdle(1000);
        app.tap("demo.guest@example.com");
        app.waitIdle(3000);
        app.tap("TCG Washington DC");
        app.waitIdle(1000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("[dialog]\nDemo, " + ReservationJobsTest.CONFIRMED));
    }
}
