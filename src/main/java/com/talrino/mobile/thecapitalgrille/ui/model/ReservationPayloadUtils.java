/*
 * Builds the request JSON for a reservation check. The full date and the guest count go in as
 * given, while a start and end time are derived three hours either side of the reserved time. The
 * Gson JsonObject is then passed to CommonUtils.convertClassToJson, and that result is returned.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.utils.LOG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class ReservationPayloadUtils {

    private static final String FULL_DATE_RESERVED = "fullDateReserved";
    private static final String NUMBER_OF_GUEST = "numberOfGuest";
    private static final String START_TIME = "startTime";
    private static final String END_TIME = "endTime";

    public static String constructCheckReservationPostData(String fullDateReserved, String timeReserved, int numberOfGuest){
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(FULL_DATE_RESERVED, fullDateReserved);

        SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            // The pattern holds no date, so the parsed time falls on the epoch day in the default
            // time zone.
            Date bookingDate = inFormat.parse(timeReserved);

            // Apply + and - 3 hours on the current time reservation
            Date threeHoursPlusDate = DateUtils.addHours(bookingDate, 3);
            Date threeHoursLessDate = DateUtils.addHours(bookingDate, -3);

            Calendar threeHoursPlusCal = Calendar.getInstance();
            threeHoursPlusCal.setTime(threeHoursPlusDate);

            Calendar threeHoursLessCal = Calendar.getInstance();
            threeHoursLessCal.setTime(threeHoursLessDate);

            Date startTimeDate = threeHoursLessDate;
            Date endTimeDate = threeHoursPlusDate;

            // Check if plus 3 hours is on a different day, the time for the end time should be 23:59:59
            // instead
            if (threeHoursLessCal.get(Calendar.DATE) < threeHoursPlusCal.get(Calendar.DATE)){
                // For 22:30:00 the window runs from 19:30 to 01:30 the next day, so the end
                // becomes 23:59:59.
                endTimeDate = inFormat.parse("23:59:59");
            }

            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
            String startTime = outputFormat.format(startTimeDate);
            String endTime = outputFormat.format(endTimeDate);

            // Seconds are dropped: 10:15:45 gives 07:15:00 and 13:15:00, and 23:59:59 is written
            // as 23:59:00.
            jsonObject.addProperty(START_TIME,  startTime + ":00");
            jsonObject.addProperty(END_TIME,  endTime + ":00");

        } catch (ParseException e) {
            // The failure is only logged; startTime and endTime are then missing, while the date
            // and guest count are still added.
            LOG.e("constructCheckReservationPostData", e.toString());
        }

        jsonObject.addProperty(NUMBER_OF_GUEST,  numberOfGuest);


        return CommonUtils.convertClassToJson(jsonObject);
    }
}
