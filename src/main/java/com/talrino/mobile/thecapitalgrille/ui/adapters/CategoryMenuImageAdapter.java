/*
 * Supplies a pager with a fixed list of fragments, returning the fragment at each position and no
 * pages when the list is null.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of a category's hero images, one CategoryMenuImageFragment each.
 */
public class CategoryMenuImageAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;

    public CategoryMenuImageAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of failing; getItem indexes the list directly,
        // so positions must stay below this count.
        return mFragments != null ? mFragments.size() : 0;
    }
}
