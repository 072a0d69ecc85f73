package com.dorvavio.droid.talrino.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorvavio.droid.talrino.ui.model.Category;

import java.util.List;

/**
 * One page per menu category; the tab title is the category name.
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
        if (mCategories == null || position >= mCategories.size() || mCategories.get(position).getName() == null) {
            return "";
        }
        return mCategories.get(position).getName();
    }
}
