/*
 * Serializable record of one service within a day's hours: its name, hour code, opening and
 * closing strings, and display order, all filled through setters. WorkHour holds a list of these
 * through setDetails.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * One service (e.g. dinner) of a day's hours.
 */
public class RestaurantWorkHourDetail implements Serializable {

    private String serviceName;
    private String hourCode;
    private String open;
    private String close;
    /**
     * Boxed Integer, so it stays null when no order has been set.
     */
    private Integer displayOrder;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setHourCode(String hourCode) {
        this.hourCode = hourCode;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }
}
