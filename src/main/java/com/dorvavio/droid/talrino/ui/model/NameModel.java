/*
 * Holds a name in five string parts with getters and setters. setDataFromSignin fills the parts
 * from a NameUserModel, and setPostBody turns nulls into empty strings before posting. Call
 * setPostBody last, because any setter called after it can put a null back.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

public class NameModel implements Serializable {

    private String prefix;
    /**
     * NameUserModel has no counterpart for this field, so setDataFromSignin leaves it as it was.
     */
    private String saluation;
    private String firstname;
    private String lastname;
    private String suffix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSaluation() {
        return saluation;
    }

    public void setSaluation(String saluation) {
        this.saluation = saluation;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /**
     * Same as setFirstname.
     */
    public void setFirstName(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Copies the name parts of a sign-in reply; null parts are kept as null.
     */
    public void setDataFromSignin(NameUserModel name) {
        // A null argument leaves every part unchanged. A non-null one overwrites prefix, first
        // name, last name and suffix, so a reply with no prefix clears a prefix that was set
        // before.
        if (name != null) {
            setPrefix(name.getPrefix());
            setFirstname(name.getFirstName());
            setLastname(name.getLastName());
            setSuffix(name.getSuffix());
        }
    }

    /**
     * Readies the name to be posted: parts that are null become "", so every part is sent.
     */
    public void setPostBody() {
        // Example: a null prefix with suffix "Jr" gives prefix "" and suffix "Jr", and a second
        // call changes nothing more.
        prefix = prefix == null ? "" : prefix;
        saluation = saluation == null ? "" : saluation;
        firstname = firstname == null ? "" : firstname;
        lastname = lastname == null ? "" : lastname;
        suffix = suffix == null ? "" : suffix;
    }
}
