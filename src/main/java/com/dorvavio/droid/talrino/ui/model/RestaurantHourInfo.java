/*
 * Models one hours entry for a restaurant: an hour type, start and end dates, start and end times
 * and weekdays, and the messages shown for it. Entries sort by displayOrder, and those without one
 * go last. Equality is the identity test inherited from Object. Two setters each write a pair of
 * fields at once, so the text message and plain message stay in step unless setMessage or
 * setMessageDefault is called afterwards.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class RestaurantHourInfo implements Serializable, Cloneable, Comparable<RestaurantHourInfo> {

    /**
     * Fields have package access, so other classes in this package can read or write them directly
     * and bypass the setters that keep the message pairs in step.
     */
    HourCode hourCode;
    DateTimeStamp startDate;
    DateTimeStamp endDate;
    String message;
    String textMessage;
    String textMessageDefault;
    String messageDefault;
    String hourSource;
    String restHour;
    String startTime;
    String endTime;
    BrandMessage brandMessage;
    /**
     * Weekday numbers are plain ints with no range check, and they default to 0.
     */
    int startDayOfWeek;
    int endDayOfWeek;
    boolean showMessageOnly;
    /**
     * Boxed so that an entry can lack an order; compareTo sorts null last.
     */
    Integer displayOrder;

    public BrandMessage getBrandMessage() {
        return brandMessage;
    }

    public void setBrandMessage(BrandMessage brandMessage) {
        this.brandMessage = brandMessage;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        // The chained assignment sets textMessage first, then sets message to the same value.
        this.message = this.textMessage = textMessage;
    }
    public String getTextMessageDefault() {
        return textMessageDefault;
    }

    public void setTextMessageDefault(String textMessageDefault) {
        // The same pairing for the default text: both messageDefault and textMessageDefault get
        // the value.
        this.messageDefault = this.textMessageDefault = textMessageDefault;
    }

    public DateTimeStamp getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTimeStamp startDate) {
        this.startDate = startDate;
    }

    public DateTimeStamp getEndDate() {
        return endDate;
    }

    public void setEndDate(DateTimeStamp endDate) {
        this.endDate = endDate;
    }

    public HourCode getHourCode() {
        return hourCode;
    }


    public void setHourCode(HourCode hourCode) {
        this.hourCode = hourCode;
    }


    public String getRestHour() {
        return restHour;
    }

    public void setRestHour(String restHour) {
        this.restHour = restHour;
    }

    public String getHourSource() {
        return hourSource;
    }

    public void setHourSource(String hourSource) {
        this.hourSource = hourSource;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getStartDayOfWeek() {
        return startDayOfWeek;
    }

    public void setStartDayOfWeek(int startDayOfWeek) {
        this.startDayOfWeek = startDayOfWeek;
    }


    public int getEndDayOfWeek() {
        return endDayOfWeek;
    }

    public void setEndDayOfWeek(int endDayOfWeek) {
        this.endDayOfWeek = endDayOfWeek;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Writes message alone, so calling this after setTextMessage makes message and textMessage
        // differ.
        this.message = message;
    }
    public String getMessageDefault() {
        return messageDefault;
    }

    public void setMessageDefault(String messageDefault) {
        this.messageDefault = messageDefault;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isShowMessageOnly() {
        return showMessageOnly;
    }

    public void setShowMessageOnly(boolean showMessageOnly) {
        this.showMessageOnly = showMessageOnly;
    }

    @Override
    public int compareTo(RestaurantHourInfo restaurantHourInfo) {
        Integer thisDisplayOrder = this.displayOrder;
        Integer otherDisplayOrder = restaurantHourInfo.getDisplayOrder();
        // This check runs first, so when both orders are null the result is +1 rather than 0.
        if (thisDisplayOrder == null) {
            return +1;
        }
        if (otherDisplayOrder == null) {
            return -1;
        }
        // Ascending order: 2 against 5 gives -3, so the entry with 2 sorts first.
        return thisDisplayOrder - otherDisplayOrder;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash stay those of Object, so two entries with equal fields are still
        // different keys in a set or map.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy whose startDate, endDate, hourCode and brandMessage
        // are the same objects as this one's. It succeeds because the class implements Cloneable.
        return super.clone();
    }

    public static class DateTimeStamp implements Serializable {
        /**
         * The timestamp is a raw long returned as set; no unit or zone is applied here.
         */
        long time;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Hour type details: a name, its default form, a code and an image URL, all plain strings.
     */
    public static class HourCode implements Serializable {
        String hourTypeImagUrl;
        String hourTypeName;
        String hourCode;
        String hourTypeNameDefault;


        public String getHourTypeImagUrl() {
            return hourTypeImagUrl;
        }

        public void setHourTypeImagUrl(String hourTypeImagUrl) {
            this.hourTypeImagUrl = hourTypeImagUrl;
        }


        public String getHourTypeName() {
            return hourTypeName;
        }

        public void setHourTypeName(String hourTypeName) {
            this.hourTypeName = hourTypeName;
        }

        public String getHourCode() {
            return hourCode;
        }

        public void setHourCode(String hourCode) {
            this.hourCode = hourCode;
        }

        public String getHourTypeNameDefault() {
            return hourTypeNameDefault;
        }

        public void setHourTypeNameDefault(String hourTypeNameDefault) {
            this.hourTypeNameDefault = hourTypeNameDefault;
        }

    }
}
