package com.talrino.mobile.thecapitalgrille.interfaces;

import android.os.Bundle;

import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;

/**
 * Screen Interface used for Navigating to Screen
 */


public interface ScreenNavigation {


    /**
     * The bundle carries the arguments for the target screen given by fragmentNavigation.
     */
    void onScreenNavigation(FragmentNavigation fragmentNavigation, Bundle mBundle);

}
