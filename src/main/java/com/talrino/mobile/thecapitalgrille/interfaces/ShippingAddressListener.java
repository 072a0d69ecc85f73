/*
 * Callback that delivers a chosen AddressModel with an integer action code whose meaning callers
 * define.
 */
package com.talrino.mobile.thecapitalgrille.interfaces;

import com.dorvavio.droid.talrino.ui.model.AddressModel;

public interface ShippingAddressListener {


    void onAddressSelected(int action, AddressModel addressModel);
}
