package com.talrino.mobile.thecapitalgrille.ui.enums;

/**
 * This defines available grid item
 * income to main screen fragment grid adapter
 */
public enum HomeScreenItem {
    /**
     * Grid tiles on the main screen.
     */
    DINE_AND_LUNCH,
    WINE_LOCKER,
    RESERVATIONS,
    WINE_VAULT,
    FOOD_AND_WINE_PAIRING,
    SETTLE_CHECK_OR_GC
}
