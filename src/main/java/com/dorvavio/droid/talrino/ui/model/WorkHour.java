/*
 * Serializable opening hours of one day: a day id, open and close strings, a holiday flag, and a
 * list of RestaurantWorkHourDetail services for that day.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A day's opening hours.
 */
public class WorkHour implements Serializable {

    private String dayId;
    private String open;
    private String close;
    /**
     * A primitive boolean, so a day counts as no holiday unless the flag is set.
     */
    private boolean holiday;
    private List<RestaurantWorkHourDetail> details;

    public String getDayId() {
        return dayId;
    }

    public void setDayId(String dayId) {
        this.dayId = dayId;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    /**
     * The details list can be set but not read here, and it is stored by reference, not copied.
     */
    public void setDetails(List<RestaurantWorkHourDetail> details) {
        this.details = details;
    }
}
