/*
 * Holds one sweepstakes enrollment: the sweepstakes name, the enrolled email, phone and
 * restaurant, an enrollment status string and an enrollment date, each with a plain getter and
 * setter.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class SweepStakesModel implements Serializable {
    /**
     * Stored as a primitive long, so a date that was never set reads 0, while the other fields are
     * references and read null instead. The status is a free-form string with no check on its
     * value.
     */
    private long enrolledDate;
    private String enrolledEmail;
    private String enrolledPhone;
    private String enrolledRestaurant;
    private String enrolledStatus;
    private String sweepStakesName;

    public long getEnrolledDate() {
        return enrolledDate;
    }

    public void setEnrolledDate(long enrolledDate) {
        this.enrolledDate = enrolledDate;
    }

    public String getEnrolledEmail() {
        return enrolledEmail;
    }

    public void setEnrolledEmail(String enrolledEmail) {
        this.enrolledEmail = enrolledEmail;
    }

    public String getEnrolledPhone() {
        return enrolledPhone;
    }

    public void setEnrolledPhone(String enrolledPhone) {
        this.enrolledPhone = enrolledPhone;
    }

    public String getEnrolledRestaurant() {
        return enrolledRestaurant;
    }

    public void setEnrolledRestaurant(String enrolledRestaurant) {
        this.enrolledRestaurant = enrolledRestaurant;
    }

    public String getEnrolledStatus() {
        return enrolledStatus;
    }

    public void setEnrolledStatus(String enrolledStatus) {
        this.enrolledStatus = enrolledStatus;
    }

    public String getSweepStakesName() {
        return sweepStakesName;
    }

    public void setSweepStakesName(String sweepStakesName) {
        this.sweepStakesName = sweepStakesName;
    }
}
