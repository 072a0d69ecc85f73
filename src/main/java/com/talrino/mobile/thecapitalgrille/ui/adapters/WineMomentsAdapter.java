/*
 * Drives the wine journal pager. Page content comes from the caller's fragment list, while page
 * titles come from a fixed table of three string resources looked up through the stored Context.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talrino.mobile.thecapitalgrille.R;

import java.util.List;

/**
 * Pager adapter for the wine journal tabs: shared vault feed, my vault and trending wines, in the
 * order WineJournalFragment hands them over. A new adapter always shows the fragments it was given.
 */
public class WineMomentsAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed by page position, so the fragment list must follow this order for the titles to
     * match their pages.
     */
    private static final int[] PAGE_TITLES = new int[]{R.string.wine_journal_tab_feed,
            R.string.wine_journal_tab_my_moments, R.string.wine_journal_tab_trending};

    private final Context mContext;
    private final List<Fragment> fragments;

    public WineMomentsAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.mContext = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the three known titles get an empty title; for example, a fourth fragment
        // at position 3 shows as an untitled tab.
        if (position < PAGE_TITLES.length) {
            return mContext.getString(PAGE_TITLES[position]);
        }
        return "";
    }
}
