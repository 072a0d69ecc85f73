/*
 * Builds a restaurant's weekly hours in memory and asks CommonUtils.getReservationTime whether a
 * moment is before, in or after the hours of a meal code, L or D. No screen or network is
 * involved; the Robolectric runner supplies the Android classes.
 */
package com.talrino.mobile.thecapitalgrille.util;

import static org.junit.Assert.assertEquals;

import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.WeeklyHours;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/** The lunch/dinner state the home screen's dine card is built from. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private static WeeklyHours hours(int day, String code, String start, String end) {
        WeeklyHours h = new WeeklyHours();
        h.setDayOfWeek(day);
        h.setHourCode(code);
        h.setStartTime(start);
        h.setEndTime(end);
        return h;
    }

    /**
     * Moves today to the given weekday of the same week and sets the hour and minute; seconds and
     * milliseconds stay those of now.
     */
    private static Calendar at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    @Test
    public void reservationTimeIsBeforeInOrAfterTheHoursOfItsCode() {
        RestaurantDetail restaurant = new RestaurantDetail();
        restaurant.setWeeklyHours(Arrays.asList(
                hours(Calendar.TUESDAY, "L", "11:30 AM", "3:00 PM"),
                hours(Calendar.TUESDAY, "D", "5:00 PM", "10:00 PM"),
                hours(Calendar.SATURDAY, "D", "5:00 PM", "1:00 AM")));
        // 16:59 is one minute before the 17:00 dinner start, so BEFORE_TIME; 17:00 itself is
        // IN_TIME, and 22:00, the end, counts as AFTER_TIME.
        assertEquals(CommonUtils.BEFORE_TIME, CommonUtils.getReservationTime(at(Calendar.TUESDAY, 16, 59), restaurant, "D"));
        assertEquals(CommonUtils.IN_TIME, CommonUtils.getReservationTime(at(Calendar.TUESDAY, 17, 0), restaurant, "D"));
        assertEquals(CommonUtils.AFTER_TIME, CommonUtils.getReservationTime(at(Calendar.TUESDAY, 22, 0), restaurant, "D"));
        assertEquals(CommonUtils.AFTER_TIME, CommonUtils.getReservationTime(at(Calendar.TUESDAY, 16, 0), restaurant, "L"));
        // hours past midnight, a day without lunch, no restaurant
        assertEquals(CommonUtils.IN_TIME, CommonUtils.getReservationTime(at(Calendar.SATURDAY, 23, 30), restaurant, "D"));
        // Above, 23:30 on Saturday falls inside dinner hours that run past midnight to 1:00 AM;
        // here, a day with no lunch row gives AFTER_TIME.
        assertEquals(CommonUtils.AFTER_TIME, CommonUtils.getReservationTime(at(Calendar.SATURDAY, 10, 0), restaurant, "L"));
        // A null restaurant yields AFTER_TIME, not an exception.
        assertEquals(CommonUtils.AFTER_TIME, CommonUtils.getReservationTime(at(Calendar.TUESDAY, 12, 0), null, "L"));
    }
}
