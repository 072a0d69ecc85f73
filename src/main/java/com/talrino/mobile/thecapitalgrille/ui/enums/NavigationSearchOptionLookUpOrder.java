/*
 * Two plain constants, phone number first, ordinals following declaration order.
 */
package com.talrino.mobile.thecapitalgrille.ui.enums;

public enum NavigationSearchOptionLookUpOrder {
    PHONE_NUMBER,
    EMAIL_ADDRESS
}
