/*
 * Calls ReservationUtils' static helpers directly with fixed inputs. These cover the guest wording
 * for a count, splitting times into hour, minute and second, and choosing slots near a wanted
 * time.
 */
package com.talrino.mobile.thecapitalgrille.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The reservation rules: party wording, time parsing and which slots are offered around a wanted time. */
@RunWith(RobolectricTestRunner.class)
public class ReservationUtilsTest {

    @Test
    public void partySizeWording() {
        assertEquals(" guest", ReservationUtils.getGuestStringByCountOfGuest("1"));
        assertEquals(" guests", ReservationUtils.getGuestStringByCountOfGuest("4"));
        // The count 1 gets the singular; text that is not a number falls to the plural.
        assertEquals(" guests", ReservationUtils.getGuestStringByCountOfGuest("x"));
    }

    @Test
    public void timesAreSplitFromTwentyFourAndTwelveHourText() {
        assertArrayEquals(new String[]{"19", "30", "00"}, ReservationUtils.getTimeList("19:30", false));
        // Twelve-hour text is turned into 24-hour parts, and the missing seconds come back as 00.
        assertArrayEquals(new String[]{"19", "30", "00"}, ReservationUtils.getTimeList("7:30 PM", true));
        Calendar c = ReservationUtils.getCalendarModify("17:45:00", Calendar.getInstance());
        assertEquals(17, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, c.get(Calendar.MINUTE));
    }

    @Test
    public void slotsNearestTheWantedTimeAreOfferedInTimeOrder() {
        String f = "yyyy-MM-dd'T'HH:mm:ss";
        ArrayList<String> slots = new ArrayList<>(Arrays.asList("2030-05-01T17:00:00", "2030-05-01T18:00:00",
                "2030-05-01T19:15:00", "2030-05-01T19:45:00", "2030-05-01T21:00:00"));
        // With 19:00 wanted, the slots are 120, 60, 15, 45 and 120 minutes away, so the nearest
        // three are 19:15, 19:45 and 18:00, returned sorted by time.
        assertEquals(Arrays.asList("2030-05-01T18:00:00", "2030-05-01T19:15:00", "2030-05-01T19:45:00"),
                ReservationUtils.getQualifyTimeSlots(f, "2030-05-01T19:00:00", slots, 3));
        // fewer slots than asked for: all of them; none: none
        assertEquals(5, ReservationUtils.getQualifyTimeSlots(f, "2030-05-01T19:00:00", slots, 9).size());
        assertEquals(0, ReservationUtils.getQualifyTimeSlots(f, "2030-05-01T19:00:00", new ArrayList<String>(), 3).size());
        // An entry that does not parse with the pattern is left out, and the rest of the list is
        // still returned.
        assertEquals(Arrays.asList("19:15"), ReservationUtils.extractTimeFromDateTimeArray(f,
                new ArrayList<>(Arrays.asList("2030-05-01T19:15:00", "bad")), "HH:mm"));
    }
}
