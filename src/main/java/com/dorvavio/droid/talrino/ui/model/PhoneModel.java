/*
 * Holds an editable phone entry with id, type, number, extension, default flag and action.
 * setDataFromSignin fills it from a PhoneNumberModel, so the id and action must be set separately.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class PhoneModel implements Serializable {

    private String phoneId;
    private String type;
    private String phonenumber;
    private String extension;
    /**
     * The default flag is a primitive boolean read through isDefault and written through
     * setIsDefault, and it reads false when never set.
     */
    private boolean isDefault;
    private String action;

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Copies the phone of a sign-in reply.
     */
    public void setDataFromSignin(PhoneNumberModel phone) {
        // A null phone leaves everything unchanged. Otherwise type, number, extension and the
        // default flag are overwritten, even with nulls, while phoneId and action keep their
        // values.
        if (phone != null) {
            setType(phone.getType());
            setPhonenumber(phone.getPhoneNumber());
            setExtension(phone.getExtension());
            setIsDefault(phone.isDefault());
        }
    }
}
