package com.dorvavio.droid.talrino.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorvavio.droid.talrino.ui.model.SubCategory;

import java.util.List;

/**
 * One page per subcategory of a menu category; the tab title is the subcategory name. The
 * fragment list is read live, so pages added to it later show after notifyDataSetChanged.
 */
public class SubcategoryMenuTabsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;
    private final List<SubCategory> mSubcategories;

    public SubcategoryMenuTabsPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<SubCategory> subcategories) {
        super(fm);
        this.mFragments = fragments;
        this.mSubcategories = subcategories;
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
        if (mSubcategories == null || position >= mSubcategories.size() || mSubcategories.get(position).getName() == null) {
            return "";
        }
        return mSubcategories.get(position).getName();
    }
}
