/*
 * Turns restaurant data and server time-slot strings into what the reservation screens display and
 * allow. Most methods pick a time zone through getTimeZone, look up the day's WorkHour through
 * getWorkHour, then place open and close times on a cloned Calendar through getCalendarModify, so
 * they work on copies rather than the caller's calendar. Slot lists pass through separate filters
 * (opening hours, future only, lunch cutoff, nearest N), each returning a new list and logging and
 * dropping entries it can't parse. requestAudioFocus and abandonAudioFocus share the static
 * audioFocusRequest and belong around a call in that order.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.TheCapitalGrilleApplication;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationAdapterListModel;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.WorkHour;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.dorvavio.droid.talrino.util.WeeklyHoursUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the reservation screens: time slot filtering, opening hours, time pickers,
 * guest wording, error dialogs, sharing and the click-to-call token. Times are "HH:mm:ss" and
 * dates "yyyy-MM-dd", both in the restaurant's time zone.
 */
public final class ReservationUtils {

    private static final String TAG = "ReservationUtils";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT_12 = "h:mma";
    /**
     * Used whenever a day's hours are missing or marked holiday, so time math always has a value.
     */
    private static final String DEFAULT_OPEN_TIME = "11:00:00";
    private static final String DEFAULT_CLOSE_TIME = "21:00:00";
    /**
     * Hour code for regular opening hours; also the fallback when a caller passes an empty code.
     */
    private static final String OPEN_HOURS_CODE = "OP";
    /**
     * Tried in this order by getDayCalendar; the first one that parses strictly wins.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "yyyyMMdd", "MM/dd/yyyy", "MMM dd, yyyy"};
    /**
     * Picker step in minutes; getMinTimePicker rounds the current time up to a multiple of it.
     */
    private static final int PICKER_INTERVAL_MINUTE = 15;
    /**
     * Holds the API 26+ focus request so abandonAudioFocus can release the same object; a second
     * request before abandoning replaces it.
     */
    private static AudioFocusRequest audioFocusRequest;

    private ReservationUtils() {
    }

    /**
     * The word after a guest count, with its leading space: " guest" for 1, " guests" otherwise.
     */
    public static String getGuestStringByCountOfGuest(String countOfGuest) {
        // A null or non-numeric count is logged and stays 0, which gives the plural: "abc" yields
        // " guests".
        int count = 0;
        try {
            count = Integer.parseInt(countOfGuest == null ? "" : countOfGuest.trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "invalid guest count " + countOfGuest);
        }
        return count == 1 ? " guest" : " guests";
    }

    /**
     * Shows the message of a reservation service error, or the service-off dialog when the
     * response carries none.
     */
    public static void errorHandlerReservationService(Context context, String errorResponse) {
        String message = null;
        // The body is parsed as JSON into ErrorModel; only a non-empty nested error message is
        // shown.
        if (!CommonUtils.isEmptyTextOrNull(errorResponse)) {
            try {
                ErrorModel errorModel = CommonUtils.convertJsonToClass(errorResponse, ErrorModel.class);
                if (errorModel != null && errorModel.getError() != null) {
                    message = errorModel.getError().getMessage();
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON leaves message null, so the service-off dialog is shown instead.
                Log.e(TAG, "a json syntax exception was thrown", e);
            }
        }
        if (!CommonUtils.isEmptyTextOrNull(message)) {
            showErrorReservationMessage(context, message);
        } else {
            CommonUtils.showServiceOffDialog(context);
        }
    }

    /**
     * A popup with the message and an OK button.
     */
    public static void showErrorReservationMessage(Context context, String message) {
        // Final so the anonymous listener below can dismiss this same dialog.
        final CommonPopupDialog dialog = new CommonPopupDialog(context);
        dialog.createDialog(null, message, context.getString(R.string.button_text_ok), null, false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The calendar as "HH:mm:ss" (isHourFormat) or "yyyy-MM-dd", in the restaurant's time zone.
     */
    public static String getTimeFormatted(boolean isHourFormat, Calendar calendar, RestaurantDetail restaurantDetail) {
        SimpleDateFormat format = new SimpleDateFormatterUS(isHourFormat ? TIME_FORMAT : DATE_FORMAT);
        // Uses the restaurant's zone when it has one, else the calendar's own zone.
        format.setTimeZone(getTimeZone(restaurantDetail, calendar));
        return format.format(calendar.getTime());
    }

    /**
     * Splits a time into hours, minutes and seconds; "19:30" gives {"19", "30", "00"}. With
     * isTwelveHourFormat the text is read as "h:mma" first, e.g. "7:30PM".
     */
    public static String[] getTimeList(String time, boolean isTwelveHourFormat) {
        String value = time == null ? "" : time.trim();
        if (isTwelveHourFormat) {
            try {
                // Spaces are removed and the text upper-cased first, so "7:30 pm" parses like
                // "7:30PM" and becomes "19:30:00".
                Date date = new SimpleDateFormatterUS(TIME_FORMAT_12).parse(value.replace(" ", "").toUpperCase(Locale.US));
                value = new SimpleDateFormatterUS(TIME_FORMAT).format(date);
            } catch (ParseException e) {
                // On a parse failure, value is left as typed and split on ':' as it stands.
                Log.e(TAG, "a parse exception was thrown", e);
            }
        }
        String[] parts = value.split(":");
        // Missing or empty parts stay "00": "19" gives {"19", "00", "00"}, and null or "" gives
        // all zeros; parts past the third are ignored.
        String[] result = {"00", "00", "00"};
        for (int i = 0; i < parts.length && i < result.length; i++) {
            if (!parts[i].isEmpty()) {
                result[i] = parts[i];
            }
        }
        return result;
    }

    /**
     * A copy of the calendar with its time of day set from "HH:mm[:ss]".
     */
    public static Calendar getCalendarModify(String time, Calendar calendar) {
        // Cloned so the caller's calendar, often a shared "now", is not moved.
        Calendar result = (Calendar) calendar.clone();
        String[] parts = getTimeList(time, false);
        // Every part must be numeric; otherwise Integer.parseInt throws NumberFormatException to
        // the caller.
        result.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        result.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        result.set(Calendar.SECOND, Integer.parseInt(parts[2]));
        // Milliseconds are cleared so before/after comparisons against other built times are
        // exact.
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * Opens the share sheet with the reservation's restaurant, date, time and party size.
     */
    public static void shareInfoClicked(ReservationAdapterListModel reservation) {
        if (reservation == null) {
            return;
        }
        // Uses the application context, which is why the chooser needs FLAG_ACTIVITY_NEW_TASK
        // below.
        Context context = TheCapitalGrilleApplication.getInstance();
        StringBuilder text = new StringBuilder("Join me at ").append(context.getString(R.string.app_name));
        if (!CommonUtils.isEmptyTextOrNull(reservation.getRestaurantName())) {
            text.append(" - ").append(reservation.getRestaurantName());
        }
        // "yyyy-MM-dd" becomes e.g. "Friday, March 7, 2031"; a value in another format is appended
        // unchanged.
        String date = formatOrKeep(reservation.getDayReservation(), DATE_FORMAT, "EEEE, MMMM d, yyyy");
        String time = formatOrKeep(reservation.getTimeReservation(), TIME_FORMAT, TIME_FORMAT_12);
        if (!CommonUtils.isEmptyTextOrNull(date)) {
            text.append(" on ").append(date);
        }
        if (!CommonUtils.isEmptyTextOrNull(time)) {
            text.append(" at ").append(time);
        }
        if (!CommonUtils.isEmptyTextOrNull(reservation.getNumberOfGuests())) {
            text.append(" for ").append(reservation.getNumberOfGuests())
                    .append(getGuestStringByCountOfGuest(reservation.getNumberOfGuests()));
        }
        text.append(".");
        StringBuilder address = new StringBuilder();
        // Separators are placed only between present parts: address lines and city on separate
        // lines, then ", " before the state and a space before the zip, so city A, state B, zip C
        // gives "A, B C".
        appendPart(address, reservation.getAddrLineOne(), "\n");
        appendPart(address, reservation.getAddrLineTwo(), "\n");
        appendPart(address, reservation.getCity(), "\n");
        appendPart(address, reservation.getState(), ", ");
        appendPart(address, reservation.getZipCode(), " ");
        if (address.length() > 0) {
            text.append("\n").append(address);
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "The Capital Grille reservation");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, "Share reservation");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * True while the restaurant is open now: today's hours, not a holiday, open &lt;= now &lt;
     * close (11:00 to 21:00 when the hours are missing).
     */
    public static boolean checkStatusOpenRestaurant(RestaurantDetail restaurantDetail) {
        // The current moment is read in the restaurant's zone, so the weekday and hours used are
        // the restaurant's, not the device's.
        Calendar now = Calendar.getInstance(getTimeZone(restaurantDetail, null));
        WorkHour workHour = getWorkHour(restaurantDetail, now, OPEN_HOURS_CODE);
        // A holiday is closed all day, before any hours are compared.
        if (workHour != null && workHour.isHoliday()) {
            return false;
        }
        Calendar open = getCalendarModify(getOpenTime(workHour), now);
        Calendar close = getCalendarModify(getCloseTime(workHour), now);
        // Opening time is inclusive and closing time exclusive: with hours 11:00 to 21:00,
        // 11:00:00 is open and 21:00:00 is closed.
        return !now.before(open) && now.before(close);
    }

    /**
     * The latest time the picker offers: the closing time of the selected day moved by
     * minuteOffset minutes (e.g. -29).
     */
    public static Calendar getMaxTimePicker(int minuteOffset, String date, RestaurantDetail restaurantDetail,
                                            Calendar calendar, String hourCode) {
        // A null or unreadable date keeps the calendar's own day.
        Calendar day = getDayCalendar(date, calendar, restaurantDetail);
        WorkHour workHour = getWorkHour(restaurantDetail, day, hourCode);
        Calendar max = getCalendarModify(getCloseTime(workHour), day);
        // E.g. close 21:00 with offset -29 gives 20:31; a positive offset moves past closing.
        max.add(Calendar.MINUTE, minuteOffset);
        return max;
    }

    /**
     * The earliest time the picker offers: the opening time of the selected day; on the current
     * day not earlier than now rounded up to the next quarter hour, unless ignoreCurrentTime.
     */
    public static Calendar getMinTimePicker(String date, RestaurantDetail restaurantDetail, Calendar calendar,
                                            String hourCode, boolean ignoreCurrentTime) {
        Calendar day = getDayCalendar(date, calendar, restaurantDetail);
        WorkHour workHour = getWorkHour(restaurantDetail, day, hourCode);
        Calendar min = getCalendarModify(getOpenTime(workHour), day);
        if (!ignoreCurrentTime) {
            Calendar now = Calendar.getInstance(getTimeZone(restaurantDetail, calendar));
            // Only on the same calendar day does the current time raise the minimum; future days
            // start at opening time.
            if (isSameDate(now, day)) {
                Calendar rounded = (Calendar) now.clone();
                rounded.set(Calendar.SECOND, 0);
                rounded.set(Calendar.MILLISECOND, 0);
                int minute = rounded.get(Calendar.MINUTE);
                // Rounds up to the next quarter hour: 19:07 becomes 19:15, and 19:53 adds 7
                // minutes and rolls to 20:00; 19:30 stays.
                int remainder = minute % PICKER_INTERVAL_MINUTE;
                if (remainder != 0) {
                    rounded.add(Calendar.MINUTE, PICKER_INTERVAL_MINUTE - remainder);
                }
                // The opening time still wins when it is later than the rounded current time, e.g.
                // before the restaurant opens.
                if (rounded.after(min)) {
                    min = rounded;
                }
            }
        }
        return min;
    }

    /**
     * The latest reservable moment of the calendar's day: that day's closing time.
     */
    public static Calendar getMaxTimeToReserve(RestaurantDetail restaurantDetail, Calendar calendar, String hourCode) {
        // No date and offset 0, so the result is the closing time of the calendar's own day.
        return getMaxTimePicker(0, null, restaurantDetail, calendar, hourCode);
    }

    /**
     * A selected date before the restaurant's current day becomes now; later dates are kept.
     */
    public static Date getValidRSelectedDate(RestaurantDetail restaurantDetail, Date selectedDate) {
        Calendar now = Calendar.getInstance(getTimeZone(restaurantDetail, null));
        // Compares instants, so any moment before now, including earlier today, is replaced by
        // now; null also becomes now.
        if (selectedDate == null || selectedDate.before(now.getTime())) {
            return now.getTime();
        }
        return selectedDate;
    }

    /**
     * True when the time ("HH:mm:ss") on the date is still ahead of the restaurant's current time
     * and not after the day's closing time.
     */
    public static boolean isAvailableToReserve(Context context, String time, String date, RestaurantDetail restaurantDetail) {
        if (CommonUtils.isEmptyTextOrNull(time)) {
            return false;
        }
        // The "now" comes from DateUtils.getCurrentInternetTime rather than Calendar.getInstance
        // here.
        Calendar now = DateUtils.getCurrentInternetTime(context, restaurantDetail);
        Calendar day = getDayCalendar(date, now, restaurantDetail);
        Calendar reservation = getCalendarModify(time, day);
        // Always checks against the regular OP hours, whatever meal the time belongs to.
        Calendar close = getMaxTimeToReserve(restaurantDetail, day, OPEN_HOURS_CODE);
        // The slot must be strictly after now but may equal the closing time.
        return reservation.after(now) && !reservation.after(close);
    }

    /**
     * "HH:mm:ss" slots as shown in the slot list, e.g. "19:30:00" becomes "7:30PM".
     */
    public static ArrayList<String> timeslotArrayTimeFormatter(ArrayList<String> timeSlots, RestaurantDetail restaurantDetail) {
        ArrayList<String> result = new ArrayList<>();
        if (timeSlots == null) {
            return result;
        }
        for (String slot : timeSlots) {
            // Slots that don't parse as "HH:mm:ss" are kept as they are, not dropped.
            result.add(formatOrKeep(slot, TIME_FORMAT, TIME_FORMAT_12));
        }
        return result;
    }

    /**
     * The Twilio access token for click-to-call, built from the configured Twilio ids; null when
     * it can't be made.
     */
    public static String generateCapabilityToken(Context context) {
        try {
            // Any failure while building the token surfaces as DomainException; callers must
            // handle a null result.
            return new TwilioCapabilityCustom(context.getString(R.string.twilio_application_sid),
                    context.getString(R.string.twilio_account_sid),
                    context.getString(R.string.twilio_api_key),
                    context.getString(R.string.twilio_api_secret)).generateToken();
        } catch (DomainException e) {
            Log.e(TAG, "a domain exception was thrown", e);
            return null;
        }
    }

    /**
     * Takes transient audio focus for a voice call and switches to communication mode.
     */
    public static void requestAudioFocus(AudioManager audioManager) {
        if (audioManager == null) {
            return;
        }
        // API 26 and up use AudioFocusRequest; older versions use the stream-based call, which
        // takes no request object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                        }
                    })
                    .build();
            // Stored before requesting so abandonAudioFocus can release this exact request.
            audioFocusRequest = request;
            audioManager.requestAudioFocus(request);
        } else {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // Set after taking focus so the voice path of the call uses communication routing.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Gives back the audio focus taken by requestAudioFocus.
     */
    public static void abandonAudioFocus(AudioManager audioManager) {
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If no request was stored, there is nothing to release on this path.
            if (audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
                audioFocusRequest = null;
            }
        } else {
            // Matches the null listener passed by the older requestAudioFocus branch.
            audioManager.abandonAudioFocus(null);
        }
    }

    /**
     * Keeps the slots (in dateFormat) that fall inside their day's opening hours and at least
     * minutesBeforeClose minutes before closing. The meal type is the caller's label ("L", "D",
     * "OP"); all use the restaurant's open hours.
     */
    public static ArrayList<String> getAvailableTimeToReservation(String reservationType, ArrayList<String> timeSlots,
                                                                  String date, Calendar calendar,
                                                                  RestaurantDetail restaurantDetail,
                                                                  int minutesBeforeClose, String dateFormat) {
        ArrayList<String> result = new ArrayList<>();
        if (timeSlots == null) {
            return result;
        }
        // Parses in the restaurant's zone, falling back to the given calendar's zone.
        SimpleDateFormat format = getFormat(dateFormat, restaurantDetail, calendar);
        for (String slot : timeSlots) {
            try {
                // Each slot gets its own clone so the day lookup uses that slot's date and zone.
                Calendar slotCalendar = (Calendar) calendar.clone();
                slotCalendar.setTime(format.parse(slot));
                WorkHour workHour = getWorkHour(restaurantDetail, slotCalendar, OPEN_HOURS_CODE);
                // Slots on a holiday are skipped entirely.
                if (workHour != null && workHour.isHoliday()) {
                    continue;
                }
                Calendar open = getCalendarModify(getOpenTime(workHour), slotCalendar);
                Calendar lastSlot = getCalendarModify(getCloseTime(workHour), slotCalendar);
                // E.g. close 21:00 with minutesBeforeClose 30 sets the last slot at 20:30; 20:30
                // is kept and 20:45 dropped, and opening time is inclusive.
                lastSlot.add(Calendar.MINUTE, -minutesBeforeClose);
                if (!slotCalendar.before(open) && !slotCalendar.after(lastSlot)) {
                    result.add(slot);
                }
            } catch (ParseException e) {
                Log.e(TAG, "a parse exception was thrown", e);
            }
        }
        return result;
    }

    /**
     * Keeps the slots (in dateFormat) that are still ahead of the restaurant's current time.
     */
    public static ArrayList<String> getFutureTimeToReserve(Context context, String dateFormat, ArrayList<String> timeSlots,
                                                           RestaurantDetail restaurantDetail) {
        ArrayList<String> result = new ArrayList<>();
        if (timeSlots == null) {
            return result;
        }
        Calendar now = DateUtils.getCurrentInternetTime(context, restaurantDetail);
        SimpleDateFormat format = getFormat(dateFormat, restaurantDetail, now);
        for (String slot : timeSlots) {
            try {
                // Only slots strictly after now are kept; a slot equal to now is dropped.
                if (format.parse(slot).after(now.getTime())) {
                    result.add(slot);
                }
            } catch (ParseException e) {
                Log.e(TAG, "a parse exception was thrown", e);
            }
        }
        return result;
    }

    /**
     * The maxSlots slots closest to the requested date-time, in time order.
     */
    public static ArrayList<String> getQualifyTimeSlots(String dateFormat, String requestedDate, ArrayList<String> timeSlots,
                                                        int maxSlots) {
        ArrayList<String> result = new ArrayList<>();
        if (timeSlots == null || timeSlots.isEmpty()) {
            return result;
        }
        final SimpleDateFormat format = new SimpleDateFormatterUS(dateFormat);
        // An unparsable requested date counts as time 0.
        final long requested = parseMillis(format, requestedDate, 0);
        List<String> byDistance = new ArrayList<>(timeSlots);
        Collections.sort(byDistance, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                // Unparsable slots get a huge distance so they sort last and are picked only if
                // too few others exist.
                long firstDistance = Math.abs(parseMillis(format, first, Long.MAX_VALUE / 2) - requested);
                long secondDistance = Math.abs(parseMillis(format, second, Long.MAX_VALUE / 2) - requested);
                return firstDistance < secondDistance ? -1 : (firstDistance == secondDistance ? 0 : 1);
            }
        });
        // maxSlots must not be negative, or subList throws. E.g. requested 19:00 with slots 17:00,
        // 18:30, 19:15, 20:00 and maxSlots 2 gives distances 120, 30, 15 and 60 minutes, so 19:15
        // and 18:30 are chosen.
        result.addAll(byDistance.subList(0, Math.min(maxSlots, byDistance.size())));
        // The chosen slots are put back in time order, so the example returns 18:30 then 19:15;
        // Collections.sort is stable, so equal distances keep input order.
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                long firstMillis = parseMillis(format, first, 0);
                long secondMillis = parseMillis(format, second, 0);
                return firstMillis < secondMillis ? -1 : (firstMillis == secondMillis ? 0 : 1);
            }
        });
        return result;
    }

    /**
     * Keeps the lunch slots ("...'T'HH:mm:ss") that start before the site's lunch cutoff time;
     * all slots when no cutoff is configured.
     */
    public static ArrayList<String> filterTimeSlotForTodayLunch(Context context, ArrayList<String> timeSlots) {
        ArrayList<String> result = new ArrayList<>();
        if (timeSlots == null) {
            return result;
        }
        SiteConfigModel siteConfig = CommonUtils.getSiteConfigReservation(context, true);
        String cutoff = siteConfig != null ? siteConfig.getLunchUnavailableDefaultTime() : null;
        for (String slot : timeSlots) {
            int index = slot.indexOf('T');
            // The time is the text after 'T'; a slot with no 'T' is compared whole.
            String time = index >= 0 ? slot.substring(index + 1) : slot;
            // Kept only when strictly before the cutoff: with cutoff "14:00:00", "...T13:45:00"
            // stays and "...T14:00:00" goes.
            if (CommonUtils.isEmptyTextOrNull(cutoff) || compareTimes(time, cutoff) < 0) {
                result.add(slot);
            }
        }
        return result;
    }

    /**
     * Reformats each date-time from inputFormat to outputFormat; unparsable entries are dropped.
     */
    public static ArrayList<String> extractTimeFromDateTimeArray(String inputFormat, ArrayList<String> dateTimes,
                                                                 String outputFormat) {
        ArrayList<String> result = new ArrayList<>();
        if (dateTimes == null) {
            return result;
        }
        // Both formats are built the same way with no zone set here, so the parsed moment is
        // formatted in that same zone.
        SimpleDateFormat input = new SimpleDateFormatterUS(inputFormat);
        SimpleDateFormat output = new SimpleDateFormatterUS(outputFormat);
        for (String dateTime : dateTimes) {
            try {
                result.add(output.format(input.parse(dateTime)));
            } catch (ParseException e) {
                Log.e(TAG, "a parse exception was thrown", e);
            }
        }
        return result;
    }

    /**
     * Parses each date-time (in dateFormat, restaurant time zone); unparsable entries are dropped.
     */
    public static ArrayList<Date> getDateFromDateString(String dateFormat, ArrayList<String> dateTimes,
                                                        RestaurantDetail restaurantDetail) {
        ArrayList<Date> result = new ArrayList<>();
        if (dateTimes == null) {
            return result;
        }
        SimpleDateFormat format = getFormat(dateFormat, restaurantDetail, null);
        for (String dateTime : dateTimes) {
            try {
                result.add(format.parse(dateTime));
            } catch (ParseException e) {
                Log.e(TAG, "a parse exception was thrown", e);
            }
        }
        return result;
    }

    /**
     * The time ("HH:mm:ss", restaurant time zone) of the date closest to the target; "" for an
     * empty list.
     */
    public static String getNearestDate(ArrayList<Date> dates, Date target, RestaurantDetail restaurantDetail) {
        if (dates == null || dates.isEmpty() || target == null) {
            return "";
        }
        Date nearest = dates.get(0);
        // A strict < keeps the earliest-listed date when two are equally close.
        for (Date date : dates) {
            if (Math.abs(date.getTime() - target.getTime()) < Math.abs(nearest.getTime() - target.getTime())) {
                nearest = date;
            }
        }
        // Only the time of day is returned, in the restaurant's zone or the device default.
        SimpleDateFormat format = getFormat(TIME_FORMAT, restaurantDetail, null);
        return format.format(nearest);
    }

    /**
     * The site's default reservation times ("HH:mm:ss") for lunch or dinner that are still ahead
     * of the restaurant's current time today, earliest first.
     */
    public static ArrayList<String> filterSiteConfigDefaultTime(Context context, RestaurantDetail restaurantDetail,
                                                                boolean isLunch) {
        ArrayList<String> result = new ArrayList<>();
        SiteConfigModel siteConfig = CommonUtils.getSiteConfigReservation(context, true);
        if (siteConfig == null) {
            return result;
        }
        List<String> defaults = new ArrayList<>();
        if (isLunch) {
            // Lunch has one configured default and dinner up to five, gathered in this order
            // before filtering.
            defaults.add(siteConfig.getLunchDefaultTime());
        } else {
            defaults.add(siteConfig.getDineDefaultTime());
            defaults.add(siteConfig.getDineDefaultTime2());
            defaults.add(siteConfig.getDineDefaultTime3());
            defaults.add(siteConfig.getDineDefaultTime4());
            defaults.add(siteConfig.getDineDefaultTime5());
        }
        Calendar now = DateUtils.getCurrentInternetTime(context, restaurantDetail);
        for (String time : defaults) {
            // Empty entries, duplicates and times not later than now today are dropped.
            if (!CommonUtils.isEmptyTextOrNull(time) && !result.contains(time)
                    && getCalendarModify(time, now).after(now)) {
                result.add(time);
            }
        }
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return compareTimes(first, second);
            }
        });
        return result;
    }

    // ---- helpers ----

    private static TimeZone getTimeZone(RestaurantDetail restaurantDetail, Calendar fallback) {
        // Order of choice: the restaurant's zone id, then the fallback calendar's zone, then the
        // device default. An id TimeZone doesn't recognize resolves to GMT.
        if (restaurantDetail != null && !CommonUtils.isEmptyTextOrNull(restaurantDetail.getTimeZoneInUTC())) {
            return TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC());
        }
        return fallback != null ? fallback.getTimeZone() : TimeZone.getDefault();
    }

    private static SimpleDateFormat getFormat(String pattern, RestaurantDetail restaurantDetail, Calendar fallback) {
        SimpleDateFormat format = new SimpleDateFormatterUS(pattern);
        format.setTimeZone(getTimeZone(restaurantDetail, fallback));
        return format;
    }

    /**
     * The day's hours for the hour code, from the restaurant's weekly hours; null when unknown.
     */
    private static WorkHour getWorkHour(RestaurantDetail restaurantDetail, Calendar day, String hourCode) {
        if (restaurantDetail == null || restaurantDetail.getWeeklyHours() == null) {
            return null;
        }
        // Weekly hours are expanded for the hour code (OP when none is given) and the restaurant's
        // zone.
        List<WorkHour> week = WeeklyHoursUtil.getInstance().getWeeklyHours(restaurantDetail.getWeeklyHours(),
                CommonUtils.isEmptyTextOrNull(hourCode) ? OPEN_HOURS_CODE : hourCode, restaurantDetail.getTimeZoneInUTC());
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.US);
        dayName.setTimeZone(day.getTimeZone());
        // A US-locale short weekday name such as "Fri", taken in the calendar's own zone, is
        // matched against each entry's day id.
        String dayId = dayName.format(day.getTime());
        WorkHour result = null;
        for (WorkHour workHour : week) {
            if (workHour.getDayId() != null && workHour.getDayId().equalsIgnoreCase(dayId)) {
                // There's no break, so if several entries share a day id the last one wins.
                result = workHour;
            }
        }
        return result;
    }

    private static String getOpenTime(WorkHour workHour) {
        // A holiday entry or missing open time yields the 11:00 default.
        return workHour != null && workHour.getOpen() != null && !workHour.isHoliday() ? workHour.getOpen() : DEFAULT_OPEN_TIME;
    }

    private static String getCloseTime(WorkHour workHour) {
        return workHour != null && workHour.getClose() != null && !workHour.isHoliday() ? workHour.getClose() : DEFAULT_CLOSE_TIME;
    }

    /**
     * The calendar moved to the given date (any of DATE_PATTERNS or an ISO date-time prefix);
     * the calendar's own day when the date is empty or unreadable.
     */
    private static Calendar getDayCalendar(String date, Calendar calendar, RestaurantDetail restaurantDetail) {
        // Works on a clone, or on the restaurant's current time when no calendar is given.
        Calendar day = calendar != null ? (Calendar) calendar.clone()
                : Calendar.getInstance(getTimeZone(restaurantDetail, null));
        if (CommonUtils.isEmptyTextOrNull(date)) {
            return day;
        }
        String value = date.trim();
        int index = value.indexOf('T');
        // A date-time such as "yyyy-MM-ddTHH:mm:ss" keeps only the part before 'T'; index > 0
        // leaves a leading 'T' in place.
        if (index > 0) {
            value = value.substring(0, index);
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormatterUS(pattern);
            // Strict parsing rejects out-of-range fields instead of rolling them into another
            // month.
            format.setLenient(false);
            format.setTimeZone(day.getTimeZone());
            try {
                Calendar parsed = Calendar.getInstance(day.getTimeZone());
                parsed.setTime(format.parse(value));
                // Only year, month and day are copied; the time of day stays as the source
                // calendar had it.
                day.set(parsed.get(Calendar.YEAR), parsed.get(Calendar.MONTH), parsed.get(Calendar.DAY_OF_MONTH));
                return day;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return day;
    }

    private static boolean isSameDate(Calendar first, Calendar second) {
        // Each calendar's fields are read in its own zone, so both should share a zone for a
        // meaningful result.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the first non-zero hour, minute or second difference, so only the sign matters:
     * "19:30" vs "19:15:00" gives 15.
     */
    private static int compareTimes(String first, String second) {
        String[] a = getTimeList(first, false);
        String[] b = getTimeList(second, false);
        for (int i = 0; i < a.length; i++) {
            int diff = Integer.parseInt(a[i]) - Integer.parseInt(b[i]);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long parseMillis(SimpleDateFormat format, String value, long fallback) {
        try {
            return format.parse(value).getTime();
        } catch (ParseException | NullPointerException e) {
            return fallback;
        }
    }

    private static String formatOrKeep(String value, String inputPattern, String outputPattern) {
        if (CommonUtils.isEmptyTextOrNull(value)) {
            // Null or empty input is returned as it came.
            return value;
        }
        try {
            return new SimpleDateFormatterUS(outputPattern).format(new SimpleDateFormatterUS(inputPattern).parse(value));
        } catch (ParseException e) {
            // Text that doesn't match the input pattern is shown unchanged rather than dropped.
            return value;
        }
    }

    private static void appendPart(StringBuilder builder, String part, String separator) {
        if (!CommonUtils.isEmptyTextOrNull(part)) {
            // The separator goes only before a part that follows another, never at the start.
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
    }
}
