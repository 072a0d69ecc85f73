/*
 * Works out a restaurant's opening hours for a day and which days in a range it is closed.
 * getWorkHourForSelectedDate looks for a matching special-hours entry first (findSpecialHour with
 * coversDay), then the first matching regular entry (hasHourCode with coversDayOfWeek), and
 * otherwise marks the day closed through closed(). getCalendarHoliday walks a range one day at a
 * time, combining an explicit closed-day list with that same lookup for the "OP" code.
 * searchLocalHolidayMessage instead checks message date ranges against the current instant with
 * coversTime. The singleton holds no state, so calls can come in any order.
 */
package com.dorvavio.droid.talrino.util;

import android.content.Context;

import com.dorvavio.droid.talrino.ui.model.RestaurantHourInfo;
import com.dorvavio.droid.talrino.ui.model.WorkHour;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Opening hours of a restaurant for a given day, from its regular hours (restHourInfo: hour code,
 * days of week startDayOfWeek..endDayOfWeek with Calendar numbering, times "HH:mm:ss") and its
 * special hours (specialHourInfo: the same for a date range startDate..endDate; an entry without
 * times closes the restaurant for that range).
 */
public class RestaurantHourUtil {

    /**
     * Used as both open and close of a closed day, so callers can tell closed days by isHoliday()
     * or by these times.
     */
    private static final String CLOSED_TIME = "00:00:00";

    /**
     * Created on the first getInstance call; since the class has no instance fields, every
     * instance would behave the same.
     */
    private static RestaurantHourUtil mInstance = null;

    private RestaurantHourUtil() {
    }

    public static RestaurantHourUtil getInstance() {
        if (mInstance == null) {
            mInstance = new RestaurantHourUtil();
        }
        return mInstance;
    }

    /**
     * Same instance as getInstance(); the hours need no context.
     */
    public static RestaurantHourUtil getInstance(Context context) {
        return getInstance();
    }

    /**
     * The text of the restaurant message whose date range covers now; null when none does.
     */
    public String searchLocalHolidayMessage(List<RestaurantHourInfo> messagesInfo) {
        if (messagesInfo == null) {
            return null;
        }
        // Read once, so every entry is compared against the same instant.
        long now = System.currentTimeMillis();
        for (RestaurantHourInfo info : messagesInfo) {
            if (info != null && coversTime(info, now)) {
                // getTextMessage is preferred and getMessage is the fallback; a blank result does
                // not stop the loop, so a later covering entry can still supply the text.
                String message = info.getTextMessage() != null ? info.getTextMessage() : info.getMessage();
                if (message != null && message.trim().length() > 0) {
                    return message;
                }
            }
        }
        return null;
    }

    public WorkHour getWorkHourForSelectedDateWithDefault(String type, Date date, List<RestaurantHourInfo> restHourInfo,
                                                         List<RestaurantHourInfo> specialHourInfo) {
        // Passing a null zone makes the calendar use the device's default zone.
        return getWorkHourForSelectedDate(type, date, restHourInfo, specialHourInfo, null);
    }

    /**
     * The hours of the given hour code (e.g. "OP", "PD") on the date, in the restaurant's time zone
     * (device zone when null). Special hours win over regular ones; a day without hours is a
     * holiday with open and close "00:00:00".
     */
    public WorkHour getWorkHourForSelectedDate(String type, Date date, List<RestaurantHourInfo> restHourInfo,
                                               List<RestaurantHourInfo> specialHourInfo, String timeZone) {
        // The calendar is put in the restaurant's zone so the weekday is the restaurant's: a Date
        // at 02:00 UTC on a Saturday is still Friday in America/New_York, giving DAY_OF_WEEK 6
        // (Calendar counts SUNDAY as 1 to SATURDAY as 7).
        Calendar calendar = Calendar.getInstance();
        if (timeZone != null) {
            calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        WorkHour workHour = new WorkHour();
        // The dayId uses the same zone and US English, so it is an abbreviation such as "Fri"
        // whatever the device language.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);
        dayFormat.setTimeZone(calendar.getTimeZone());
        workHour.setDayId(dayFormat.format(date));

        // Special hours are checked before regular ones, and the first matching entry in list
        // order wins.
        RestaurantHourInfo special = findSpecialHour(type, date.getTime(), specialHourInfo);
        if (special != null) {
            // A special entry with either time missing means closed for that range, even when
            // regular hours would open the restaurant.
            if (special.getStartTime() == null || special.getEndTime() == null) {
                return closed(workHour);
            }
            workHour.setOpen(special.getStartTime());
            workHour.setClose(special.getEndTime());
            workHour.setHoliday(false);
            return workHour;
        }
        if (restHourInfo != null) {
            for (RestaurantHourInfo info : restHourInfo) {
                // Regular entries missing either time are skipped rather than closing the day, so
                // a later complete entry for the same weekday can still apply.
                if (info != null && hasHourCode(info, type) && coversDayOfWeek(info, dayOfWeek)
                        && info.getStartTime() != null && info.getEndTime() != null) {
                    workHour.setOpen(info.getStartTime());
                    workHour.setClose(info.getEndTime());
                    workHour.setHoliday(false);
                    return workHour;
                }
            }
        }
        return closed(workHour);
    }

    /**
     * The days between min and max (inclusive) on which the restaurant is closed: listed in
     * closedDays (as "yyyy-MM-dd" or a weekday name) or without opening hours.
     */
    public Calendar[] getCalendarHoliday(List<String> closedDays, Calendar minCalendar, Calendar maxCalendar,
                                         List<RestaurantHourInfo> restHourInfo, String timeZone,
                                         List<RestaurantHourInfo> specialHourInfo) {
        List<Calendar> holidays = new ArrayList<Calendar>();
        // The empty list is created before this check, but a null bound still returns an empty
        // array.
        if (minCalendar == null || maxCalendar == null) {
            return new Calendar[0];
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.US);
        SimpleDateFormat shortDayFormat = new SimpleDateFormat("EEE", Locale.US);
        // A clone is stepped so the caller's minCalendar is not moved; all three formats use its
        // time zone so the texts match the days being walked.
        Calendar day = (Calendar) minCalendar.clone();
        dateFormat.setTimeZone(day.getTimeZone());
        dayFormat.setTimeZone(day.getTimeZone());
        shortDayFormat.setTimeZone(day.getTimeZone());
        // The end is inclusive, but the comparison is by instant: with min at 10:00 on day 1 and
        // max at 09:00 on day 3, only days 1 and 2 are visited, because day 3 at 10:00 is after
        // max.
        while (!day.after(maxCalendar)) {
            Date date = day.getTime();
            boolean closed = false;
            if (closedDays != null) {
                for (String closedDay : closedDays) {
                    // An entry counts when, trimmed, it equals the date in the "yyyy-MM-dd"
                    // pattern or, ignoring case, the full or short English weekday name, so
                    // "Monday", "monday" and "Mon" all close every Monday.
                    if (closedDay != null && (closedDay.trim().equals(dateFormat.format(date))
                            || closedDay.trim().equalsIgnoreCase(dayFormat.format(date))
                            || closedDay.trim().equalsIgnoreCase(shortDayFormat.format(date)))) {
                        closed = true;
                        break;
                    }
                }
            }
            // The hour lookup runs only when regular hours are given; with a null restHourInfo,
            // special-hour closures are not consulted and only closedDays count.
            if (!closed && restHourInfo != null) {
                closed = getWorkHourForSelectedDate("OP", date, restHourInfo, specialHourInfo, timeZone).isHoliday();
            }
            if (closed) {
                // A clone is stored because day is advanced in place on the next step.
                holidays.add((Calendar) day.clone());
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return holidays.toArray(new Calendar[holidays.size()]);
    }

    private RestaurantHourInfo findSpecialHour(String type, long time, List<RestaurantHourInfo> specialHourInfo) {
        if (specialHourInfo == null) {
            return null;
        }
        for (RestaurantHourInfo info : specialHourInfo) {
            // A special entry with no hour code applies to every code; one with a code must match
            // the requested type.
            if (info != null && coversDay(info, time) && (info.getHourCode() == null || hasHourCode(info, type))) {
                return info;
            }
        }
        return null;
    }

    private static WorkHour closed(WorkHour workHour) {
        workHour.setOpen(CLOSED_TIME);
        workHour.setClose(CLOSED_TIME);
        workHour.setHoliday(true);
        return workHour;
    }

    private static boolean hasHourCode(RestaurantHourInfo info, String type) {
        // A null type matches any entry; a given type never matches an entry without a code, and
        // the comparison ignores case.
        return type == null || (info.getHourCode() != null && type.equalsIgnoreCase(info.getHourCode().getHourCode()));
    }

    /**
     * Start day to end day, wrapping past Saturday (e.g. Friday..Monday).
     */
    private static boolean coversDayOfWeek(RestaurantHourInfo info, int dayOfWeek) {
        int start = info.getStartDayOfWeek();
        int end = info.getEndDayOfWeek();
        // A range of 0 to 0 means every day of the week.
        if (start == 0 && end == 0) {
            return true;
        }
        if (start <= end) {
            return dayOfWeek >= start && dayOfWeek <= end;
        }
        // For a wrapped range such as start 6 (Friday) to end 2 (Monday), the days 6, 7, 1 and 2
        // match and 3 to 5 do not.
        return dayOfWeek >= start || dayOfWeek <= end;
    }

    /**
     * True when time lies in the message's range; an open end means no limit on that side.
     */
    private static boolean coversTime(RestaurantHourInfo info, long time) {
        // Both ends are inclusive to the millisecond, and a null start or end leaves that side
        // open.
        boolean afterStart = info.getStartDate() == null || info.getStartDate().getTime() <= time;
        boolean beforeEnd = info.getEndDate() == null || info.getEndDate().getTime() >= time;
        return afterStart && beforeEnd;
    }

    /**
     * Like coversTime, but the end date counts until the end of its day.
     */
    private static boolean coversDay(RestaurantHourInfo info, long time) {
        // The start is moved back to midnight and the end is pushed to the following midnight. An
        // end date at 15:00 therefore covers the rest of that day, up to 00:00 on the next one.
        boolean afterStart = info.getStartDate() == null || startOfDay(info.getStartDate().getTime()) <= time;
        boolean beforeEnd = info.getEndDate() == null || startOfDay(info.getEndDate().getTime()) + 24L * 60 * 60 * 1000 > time;
        return afterStart && beforeEnd;
    }

    private static long startOfDay(long time) {
        // Calendar.getInstance() uses the device's default zone, so day boundaries here follow the
        // device and not the timeZone passed to getWorkHourForSelectedDate.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
