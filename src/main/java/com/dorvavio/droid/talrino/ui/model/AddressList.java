/*
 * A Serializable holder for a list of AddressModel; the accessors are named getAddress and
 * setAddress but read and write the field addresses.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class AddressList implements Serializable {
    private List<AddressModel> addresses;

    public AddressList() {
    }

    public List<AddressModel> getAddress() {
        return addresses;
    }

    public void setAddress(List<AddressModel> address) {
        this.addresses = address;
    }
}
