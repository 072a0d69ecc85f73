/*
 * Holds one row of a weekly opening-hours table, with a day range, times, an hour type and a
 * display order, and sorts rows by that order. The time getters turn a three-part colon time into
 * hour and minute with an AM or PM suffix, and they store the result back into the field. Marking
 * a day as a holiday replaces both times.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class WeeklyHours implements Serializable , Comparable<WeeklyHours> {
    private int dayOfWeek;

    private String startDay;
    private String imageUrl;
    private String endDay;
    private String startTime;
    private String hourCode;
    private String openTimings;
    private String lnhhtime;
    private String endTime;
    private String hourTypeDesc;
    private Integer displayOrder;
    private boolean isHolidayToday;



    public boolean isHolidayToday() {
        return isHolidayToday;
    }

    /**
     * "0:00 AM" has only one colon, so getStartTime and getEndTime return it without conversion.
     */
    public void setHolidayToday(boolean holidayToday) {
        isHolidayToday = holidayToday;
        if(holidayToday){
            setStartTime("0:00 AM");
            setEndTime("0:00 AM");
        }
    }


    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getStartDay() {
        return startDay;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }

    public String getEndDay() {
        return endDay;
    }

    public void setEndDay(String endDay) {
        this.endDay = endDay;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Converts only when the value has three colon-separated parts. For example, "14:30:00"
     * becomes "14:30PM" and "09:15:00" becomes "09:15AM". The hour is kept as given, and the
     * result is written back, so later calls return it unchanged. A non-numeric hour part makes
     * parseInt throw NumberFormatException.
     */
    public String getStartTime() {
        if(startTime != null) {
            String[] splitedStartTime = startTime.split(":");
            if(splitedStartTime.length > 2) {
                int mTime = Integer.parseInt(splitedStartTime[0]);
                // Hours 12 and above count as PM, so "12:00:00" becomes "12:00PM".
                boolean isPM = mTime > 11;
                startTime = splitedStartTime[0] + ":" + splitedStartTime[1] + (isPM ? "PM" : "AM");
            }
        }
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }


    public String getHourCode() {
        return hourCode;
    }

    public void setHourCode(String hourCode) {
        this.hourCode = hourCode;
    }

    public String getOpenTimings() {
        return openTimings;
    }

    public void setOpenTimings(String openTimings) {
        this.openTimings = openTimings;
    }

    public String getLnhhtime() {
        return lnhhtime;
    }

    public void setLnhhtime(String lnhhtime) {
        this.lnhhtime = lnhhtime;
    }

    /**
     * Uses the same conversion as getStartTime, also storing the converted value back into
     * endTime.
     */
    public String getEndTime() {
        if(endTime != null) {
            String[] splitedEndTime = endTime.split(":");
            if(splitedEndTime.length > 2) {
                int mTime = Integer.parseInt(splitedEndTime[0]);
                boolean isPM = mTime > 11;
                endTime = splitedEndTime[0] + ":" + splitedEndTime[1] + (isPM ? "PM" : "AM");
            }
        }
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getHourTypeDesc() {
        return hourTypeDesc;
    }

    public void setHourTypeDesc(String hourTypeDesc) {
        this.hourTypeDesc = hourTypeDesc;
    }


    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Orders rows by ascending displayOrder, and a row with a null order sorts after rows that
     * have one. For example, orders 3 and 1 give 2, so the row with order 1 comes first.
     */
    @Override
    public int compareTo(WeeklyHours weeklyHours) {
        Integer from = this.displayOrder;
        Integer to = weeklyHours.getDisplayOrder();
        if(from == null) {
            return 1;
        } else if(to == null){
           return -1;
        }
        return from - to;
    }
    /**
     * Equality and hash code are the identity ones from Object, so two rows with the same display
     * order are still unequal.
     */
    @Override
    public boolean equals(Object other){
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
