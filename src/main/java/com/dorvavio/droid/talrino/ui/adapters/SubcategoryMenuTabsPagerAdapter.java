/*
 * Passes null categories to the parent, so the parent's own nameAt would always give null. The
 * override reads the subcategory list instead, with the same null and out-of-range checks, which
 * getPageTitle turns into an empty title.
 */
package com.dorvavio.droid.talrino.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvavio.droid.talrino.ui.model.SubCategory;

import java.util.List;

/**
 * One page per subcategory of a menu category; the tab title is the subcategory name. The
 * fragment list is read live, so pages added to it later show after notifyDataSetChanged.
 */
public class SubcategoryMenuTabsPagerAdapter extends CategoryMenuTabsPagerAdapter {

    private final List<SubCategory> mSubcategories;

    public SubcategoryMenuTabsPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<SubCategory> subcategories) {
        super(fm, fragments, null);
        this.mSubcategories = subcategories;
    }

    @Override
    protected String nameAt(int position) {
        return mSubcategories == null || position >= mSubcategories.size() ? null : mSubcategories.get(position).getName();
    }
}
