/*
 * Five plain constants with ordinals 0 to 4 in declaration order.
 */
package com.talrino.mobile.thecapitalgrille.ui.enums;

/**
 * Contact us session items
 */
public enum ContactUsInfoItem {
    RESTAURANT_STATE,
    RESTAURANT_LOCATION,
    DATE_OF_VISIT,
    TIME_OF_VISIT,
    SERVER_NAME
}
