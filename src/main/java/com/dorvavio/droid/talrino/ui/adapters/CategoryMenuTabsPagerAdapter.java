/*
 * Takes each page from the caller's fragment list and its title from the category at the same
 * index. The two lists are held as given and matched only by position. FragmentStatePagerAdapter
 * saves the state of pages that leave view rather than keeping whole fragments.
 */
package com.dorvavio.droid.talrino.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorvavio.droid.talrino.ui.model.Category;

import java.util.List;

/**
 * One page per menu category; the tab title is the category name (subclasses name pages by nameAt).
 */
public class CategoryMenuTabsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;
    private final List<Category> mCategories;

    public CategoryMenuTabsPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<Category> categories) {
        super(fm);
        this.mFragments = fragments;
        this.mCategories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String name = nameAt(position);
        // Example: three fragments and two categories give the third tab an empty title instead of
        // an error.
        return name == null ? "" : name;
    }

    /** The name of the page at position, or null when there is none. */
    protected String nameAt(int position) {
        return mCategories == null || position >= mCategories.size() ? null : mCategories.get(position).getName();
    }
}
