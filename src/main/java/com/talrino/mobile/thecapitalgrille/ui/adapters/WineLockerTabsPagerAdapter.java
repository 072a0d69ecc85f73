package com.talrino.mobile.thecapitalgrille.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Wine Locker tab pager adapter
 */

public class WineLockerTabsPagerAdapter extends WineLockerTabPagerAdapter {


    /**
     *
     * @param fragmentManager  using fragment manager
     * @param fragmentList  using fragmentList to setup tabs
     * @param listOfTitles using listOfTitles to set titles for fragments
     */

    public WineLockerTabsPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList, List<String> listOfTitles) {
        // All behavior comes from the parent; this subclass only forwards the fragments and their
        // titles.
        super(fragmentManager, fragmentList, listOfTitles);
    }


}
