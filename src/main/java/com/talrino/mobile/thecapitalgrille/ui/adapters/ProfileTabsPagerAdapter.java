/*
 * Drives a three-tab profile pager for reservations, messages and gift cards. Tab titles come from
 * a fixed array whose length sets the page count. getItem builds a new fragment for a position.
 * instantiateItem captures whichever fragment the FragmentManager hands back, new or restored.
 * This keeps the cached references on the live instances and connects the messages tab to the
 * parent ProfileFragment's unread-message listener. onChangePosition marks the cached fragment for
 * a position as visible and triggers its analytics call.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talrino.mobile.thecapitalgrille.ui.fragments.GiftCardsFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MessagesProfileFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ProfileFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ReservationsFragment;

public class ProfileTabsPagerAdapter extends FragmentPagerAdapter {

    private String[] pageName = new String[] { "RESERVATIONS", "MESSAGES",
                                                "GIFT CARDS" };
    /**
     * The parent fragment; it must be a ProfileFragment, because it is cast to that type to serve
     * as the messages tab's listener.
     */
    private Fragment fragment;
    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int INDEX_3 = 3;

    private ReservationsFragment reservationsFragment;
    private MessagesProfileFragment messagesProfileFragment;
    private GiftCardsFragment giftCardsFragment;

    public ProfileTabsPagerAdapter(FragmentManager fm, Fragment fragment) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 fall through and return null.
        switch (position) {
            case INDEX_0:
                reservationsFragment = new ReservationsFragment();
                return reservationsFragment;

            case INDEX_1:
                messagesProfileFragment = new MessagesProfileFragment();
                messagesProfileFragment.setOnUnreadMessageListener((ProfileFragment) fragment);
                return messagesProfileFragment;

            case INDEX_2:
                giftCardsFragment = new GiftCardsFragment();
                return giftCardsFragment;
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter calls getItem only when no fragment already exists for the
        // position. Without this step, a fragment restored after recreation would never be cached
        // or given its listener; reading the result here covers both new and restored fragments.
        Object item = super.instantiateItem(container, position);
        switch (position) {
            case INDEX_0:
                reservationsFragment = (ReservationsFragment) item;
                break;
            case INDEX_1:
                messagesProfileFragment = (MessagesProfileFragment) item;
                messagesProfileFragment.setOnUnreadMessageListener((ProfileFragment) fragment);
                break;
            case INDEX_2:
                giftCardsFragment = (GiftCardsFragment) item;
                break;
        }
        return item;
    }

    @Override
    public int getCount() {
        // Three titles, matching the three positions handled by getItem, instantiateItem and
        // onChangePosition.
        return pageName.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws for positions outside the titles array.
        return pageName[position];
    }

    /**
     * Positions other than 0 to 2 are ignored.
     */
    public void onChangePosition(int position) {
        switch (position) {
            case INDEX_0: {
                reservationZeroIndex();
                break;
            }
            case INDEX_1: {
                reservationFirstIndex();
                break;
            }
            case INDEX_2: {
                reservationSecondIndex();
                break;
            }

        }
    }

    /**
     * If no fragment is cached yet, a new instance is created so the visibility and analytics
     * calls have a target. The other two tabs follow the same pattern.
     */
    private void reservationSecondIndex() {
        if (null == giftCardsFragment) {
            giftCardsFragment = new GiftCardsFragment();
        }
        giftCardsFragment.setUserVisibleHint(true);
        giftCardsFragment.setTalrinoAnalyticsData();
    }

    private void reservationFirstIndex() {
        if (null == messagesProfileFragment) {
            messagesProfileFragment = new MessagesProfileFragment();
            // A freshly created messages fragment gets the listener here too, as it does in
            // getItem and instantiateItem.
            messagesProfileFragment.setOnUnreadMessageListener((ProfileFragment) fragment);
        }
        messagesProfileFragment.setUserVisibleHint(true);
        messagesProfileFragment.setTalrinoAnalyticsData();
    }

    private void reservationZeroIndex() {
        if (null == reservationsFragment) {
            reservationsFragment = new ReservationsFragment();
        }
        reservationsFragment.setUserVisibleHint(true);
        reservationsFragment.setTalrinoAnalyticsData();
    }

}
