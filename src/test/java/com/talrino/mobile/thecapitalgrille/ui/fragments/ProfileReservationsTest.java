/*
 * Books a reservation as the signed-in demo guest, then walks from the drawer into the profile and
 * taps the booked restaurant's row, expecting the confirmation dialog. The steps and the
 * confirmation text come from ReservationJobsTest's static helpers.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import static org.junit.Assert.assertTrue;

import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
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

    /**
     * Reuses ReservationJobsTest's rule, so the default zone is New York during the test and is
     * put back afterwards.
     */
    @Rule
    public final TestRule phoneZone = ReservationJobsTest.phoneInWashington();

    /** The profile's upcoming reservation row opens its confirmation when its name is tapped. */
    @Test
    public void profileReservationRowOpensItsConfirmation() throws Exception {
        AppDriver app = ReservationJobsTest.home();
        ReservationJobsTest.signIn(app);
        // Null names leave the signed-in form's details as they are, so the dialog greets the
        // guest as Demo.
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
