/*
 * Callbacks the navigation drawer sends to its host: item selection with optional extras, closing,
 * sign-in, sign-out, profile and settings taps.
 */
package com.talrino.mobile.thecapitalgrille.ui.navigationDrawer;

import android.os.Bundle;

import com.talrino.mobile.thecapitalgrille.ui.enums.NavigationDrawerItem;

public interface NavigationDrawerEventListener {
    void onNavigationItemClicked(NavigationDrawerItem item, Bundle extras);

    void onNavigationDrawerClosed();

    void onSignInClicked();

    void onSignOutClicked();

    void onProfileClick();

    void onSettingClick();
}
