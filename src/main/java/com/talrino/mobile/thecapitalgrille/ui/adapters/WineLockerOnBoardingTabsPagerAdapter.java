/*
 * Backs a tabbed pager with two lists matched by index, one of fragments and one of titles. It
 * extends FragmentPagerAdapter, so the fragment manager keeps each page fragment it has created
 * rather than saving its state and rebuilding it later.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given on-boarding fragments, each with the title at the same index.
 */
public class WineLockerOnBoardingTabsPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final List<String> titles;

    public WineLockerOnBoardingTabsPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional: a null list or a position past its end gives a null title, so the
        // title list may be shorter than the fragment list.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
