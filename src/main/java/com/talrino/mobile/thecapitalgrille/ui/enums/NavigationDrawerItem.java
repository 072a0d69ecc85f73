/*
 * Fifteen plain constants; ordinals follow declaration order, so inserting or reordering entries
 * changes the ordinal any stored or compared value relies on.
 */
package com.talrino.mobile.thecapitalgrille.ui.enums;

/**
 * Menu items listed in left navigation menu
 */
public enum NavigationDrawerItem {
    WINE_LIST,
    MENU_PAIRING,
    WINE_LOCKER,
    FIND_RESTAURANT,
    RESERVATIONS,
    EVENTS,
    BUY_A_GIFT,
    INSIDER,
    PRIVATE_DINING,
    CONTACT_US,
    HOME,
    RESERVATION_RESCUE,
    SETTLE_CHECK,
    WINE_VAULT,
    ORDER_TO_GO
}
