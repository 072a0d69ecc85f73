/*
 * Feeds a state-saving tab pager from a list of fragments and a parallel list of titles, where
 * index i of each list describes the same tab.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Tab pager adapter that shows a given list of fragments with one title per fragment.
 */
public class WineLockerTabPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragmentList;
    private final List<String> listOfTitles;

    public WineLockerTabPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList, List<String> listOfTitles) {
        super(fragmentManager);
        this.fragmentList = fragmentList;
        this.listOfTitles = listOfTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives no tabs.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title falls back to an empty string rather than null, so a title list shorter
        // than the fragment list leaves the later tabs untitled.
        if (listOfTitles != null && position < listOfTitles.size()) {
            return listOfTitles.get(position);
        }
        return "";
    }
}
