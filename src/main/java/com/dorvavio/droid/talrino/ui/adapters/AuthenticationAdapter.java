/*
 * Takes the page count and order from the caller's fragment list. Titles ignore the list: position
 * 0 is titled as login and every later position as create account.
 */
package com.dorvavio.droid.talrino.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talrino.mobile.thecapitalgrille.R;

import java.util.List;

/**
 * Pages of the authentication screen: login first, create account second. The tab titles follow
 * the same order.
 */
public class AuthenticationAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final List<Fragment> mFragments;

    public AuthenticationAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.mContext = context;
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Reads the list the caller passed, live, so the list must hold this position.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? mContext.getString(R.string.auth_tab_login)
                : mContext.getString(R.string.auth_tab_create_account);
    }
}
