/*
 * Describes one day's settings: a day name, a lead time with a string naming its source, and start
 * and end times, each wrapped in a DateTimeStamp that carries a single long.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class SelDays implements Serializable {
    private String dayName;
    private String baseLeadTimeSource;
    /**
     * Primitive int, so it reads 0 until setBaseLeadTime is called.
     */
    private int baseLeadTime;
    private DateTimeStamp startTime;
    private DateTimeStamp endTime;

    public String getDayName() {
        return dayName;
    }

    public void setDayName(final String dayName) {
        this.dayName = dayName;
    }

    public String getBaseLeadTimeSource() {
        return baseLeadTimeSource;
    }

    public void setBaseLeadTimeSource(final String baseLeadTimeSource) {
        this.baseLeadTimeSource = baseLeadTimeSource;
    }

    public int getBaseLeadTime() {
        return baseLeadTime;
    }

    public void setBaseLeadTime(final int baseLeadTime) {
        this.baseLeadTime = baseLeadTime;
    }

    public DateTimeStamp getStartTime() {
        return startTime;
    }

    public void setStartTime(final DateTimeStamp startTime) {
        this.startTime = startTime;
    }

    public DateTimeStamp getEndTime() {
        return endTime;
    }

    public void setEndTime(final DateTimeStamp endTime) {
        this.endTime = endTime;
    }

    /**
     * Wraps one long value in its own object; the field has package access, so other classes in
     * this package can read and write it without the accessors. It reads 0 until set.
     */
    public static class DateTimeStamp implements Serializable {
        long time;

        public long getTime() {
            return time;
        }

        public void setTime(final long time) {
            this.time = time;
        }
    }
}
