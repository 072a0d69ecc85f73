package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.util.Log;

import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time formatting and current-day checks that use the restaurant time zone.
 */
public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();

    /**
     * The method <b>convert24HoursTimeToAmPmTimeFormat</b> takes two parameters, one is hourOfDay and other is minuteOfDay.
     * <p/>
     * It'll return the String in "hourOfDay : minuteOfDay Am/Pm" format.
     *
     * @param hourOfDay   - int hour of the day.
     * @param minuteOfDay - int minute of the day.
     * @return String
     */
    public static String convert24HoursTimeToAmPmTimeFormat(int hourOfDay, int minuteOfDay) {
        // Only the minute field is set on a calendar holding the current time, and it is read
        // straight back, so the calendar adds nothing beyond minuteOfDay.
        Calendar calL = Calendar.getInstance();
        calL.set(Calendar.MINUTE, minuteOfDay);
        String strSuffixStr = "PM";
        // Hour 12 stays 12 PM and hours 13 to 23 drop by 12, but hour 0 stays "0", e.g. (0, 5)
        // gives "0:05AM". No space comes before the suffix.
        if (hourOfDay < 12) {
            strSuffixStr = "AM";
        } else if (!(hourOfDay > 11 && hourOfDay < 13)) {
            hourOfDay = hourOfDay - 12;
        }
        String min = String.valueOf(calL.get(Calendar.MINUTE));
        if (minuteOfDay < 10) {
            min = "0" + minuteOfDay;
        }
        return hourOfDay + ":" + min + strSuffixStr;
    }

    /**
     * On a parse failure the input string is returned unchanged, so callers cannot tell failure
     * from a string that was already in the new format.
     */
    public static String convertDateFormat(String oldDate, String oldFormat, String newFormat) {
        try {
            SimpleDateFormatterUS oldDateFormat = new SimpleDateFormatterUS(oldFormat);
            Date date = oldDateFormat.parse(oldDate);
            // The same formatter is reused for output, so locale and time-zone settings carry over
            // from parsing.
            oldDateFormat.applyPattern(newFormat);
            oldDate = oldDateFormat.format(date);
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
        return oldDate;
    }

    /**
     * Without a restaurant time zone the device default is kept. TimeZone.getTimeZone falls back
     * to GMT for an ID it does not recognise.
     */
    public static Calendar instanceCalendarByTimeZone(RestaurantDetail restaurantDetail){
        Calendar calendar = Calendar.getInstance();
        // set timezone
        if(restaurantDetail != null && restaurantDetail.getTimeZoneInUTC() != null){
            calendar.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        }
        return  calendar;
    }

    /**
     * Converts the 24 hours format to 12 hours format.
     *
     * @param hours   - 0 to 24 hours
     * @param minutes - 0 to 59 minutes
     * @return time such as "01:00 AM"
     */
    public static String convert24Hours12HoursFormat(int hours, int minutes) {
        String timeSet = "";
        // Midnight is mapped to 24 so the branch below turns it into "12:00 AM"; (13, 5) gives
        // "01:05 PM".
        hours = hours == 0 ? 24 : hours;
        if (hours > 12) {
            if (hours == 24) {
                hours -= 12;
                timeSet = "AM";
            } else {
                hours -= 12;
                timeSet = "PM";
            }
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String hour = Integer.toString(hours);
        String minute = Integer.toString(minutes);

        // Pads single digits to two, so 9 becomes "09".
        if (hour.length() <= 1)
            hour = Integer.toString(0) + Integer.toString(hours);
        if (minute.length() <= 1)
            minute = Integer.toString(0) + Integer.toString(minutes);

        return hour + ":" + minute + " " + timeSet;
    }


    /**
     * Checks whether the given time falls on the current day in the restaurant's time zone.
     *
     * @param timeInMil time in milliseconds
     * @param restaurantDetail restaurant whose time zone is used
     * @return true if the time is on the current day
     */
    public static boolean isCurrentDay(long timeInMil , RestaurantDetail restaurantDetail) {
        // given time
        Calendar selectedOrderCalendar = instanceCalendarByTimeZone(restaurantDetail);
        // current time to compare with given time
        Calendar internetCalendar = instanceCalendarByTimeZone(restaurantDetail);

        // new Date(long) does not throw, so date is always set here.
        Date date = null;
        try {
            date = new Date(timeInMil);
        } catch (Exception ex) {
            LOG.e(TAG, ex);
        }
        selectedOrderCalendar.setTime(date);

        // Both sides use the same time zone, so days are compared in local restaurant time. The
        // "current" side is the device clock, not internet time.
        return selectedOrderCalendar.get(Calendar.YEAR) == internetCalendar.get(Calendar.YEAR)
                && selectedOrderCalendar.get(Calendar.DAY_OF_YEAR) == internetCalendar.get(Calendar.DAY_OF_YEAR);
    }




    /**
     * The method get current Internet time
     *
     * @param context context used for preferences and dialogs
     * @param restaurantDetail restaurant whose time zone is used, US/Eastern otherwise
     * @param isInternetTimeEnabled whether internet time is used
     * @return calendar set to the current time
     */

    public static Calendar getCurrentInternetTime(final Context context,
                                                  final RestaurantDetail restaurantDetail,
                                                  boolean isInternetTimeEnabled) {
        // If the time source returns 0 or the context is null, this returns the device clock in
        // the device time zone.
        Calendar calendar = Calendar.getInstance();
        if (context != null) {
            long currentTime = CommonUtils.getCurrentTime(context, isInternetTimeEnabled);
            if (currentTime != 0) {
                if (restaurantDetail != null && !CommonUtils.isEmptyTextOrNull(restaurantDetail.getTimeZoneInUTC()))
                    calendar.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
                else
                    calendar.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
                // currentTime is in seconds, so it is multiplied by 1000 for milliseconds:
                // 1700000000 becomes 1700000000000.
                calendar.setTimeInMillis(currentTime * 1000);
                PreferenceManager.INTERNET_TIME_AVAILABLE.setBooleanValue(context, true);
            } else {
                PreferenceManager.INTERNET_TIME_AVAILABLE.setBooleanValue(context, false);
                CommonUtils.showInternetTimeNotAvailableDialog(context);
            }
        }
        return calendar;
    }

    public static Calendar getCurrentInternetTime(final Context context,
                                                  final RestaurantDetail restaurantDetail) {

        return getCurrentInternetTime(context, restaurantDetail,
                PreferenceManager.INTERNET_TIME.getBooleanValue(context));
    }

    /**
     * Checks whether the given date is on the current day in the restaurant's time zone.
     *
     * @param selectDate selected calendar date
     * @return true if the date is on the current day
     */
    public static boolean isSameDay(final Calendar selectDate, final RestaurantDetail restaurantDetail) {
        // current time to compare with selected time
        Calendar internetCalendar = instanceCalendarByTimeZone(restaurantDetail);
        // selectDate keeps its own time zone, so a date near midnight in another zone can fall on
        // a different day.
        return internetCalendar.get(Calendar.YEAR) == selectDate.get(Calendar.YEAR)
                && internetCalendar.get(Calendar.DAY_OF_YEAR) == selectDate.get(Calendar.DAY_OF_YEAR);
    }

}
