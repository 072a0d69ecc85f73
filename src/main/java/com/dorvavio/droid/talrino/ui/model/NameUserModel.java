/*
 * Holds a prefix, first name, last name and suffix with getters and setters. The extra lower-case
 * setFirstname and setLastname write the same fields, so either spelling of the setter stores the
 * value.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * A person's name as sent with a registration or an order.
 */
public class NameUserModel implements Serializable {

    /**
     * There is no salutation field here, which is why NameModel.setDataFromSignin cannot fill its
     * saluation from this type.
     */
    private String prefix;
    private String firstName;
    private String lastName;
    private String suffix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Same as setFirstName.
     */
    public void setFirstname(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Same as setLastName.
     */
    public void setLastname(String lastName) {
        this.lastName = lastName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
