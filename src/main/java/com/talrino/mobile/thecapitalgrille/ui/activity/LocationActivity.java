/*
 * Hosts the restaurant finder screens (list, details, change location and favorites) inside the
 * drawer layout, choosing the first screen from the starting intent's extras. Fragments call back
 * through onScreenNavigation. Each open method sets mCurrentFragmentType and commits a fragment
 * tagged with that FragmentType's name. onStackChanged parses the top tag back into a
 * FragmentType, so the field follows the visible screen, and onBackPressed and
 * openRestaurantDetailFromFavorite branch on it. onResume stores the current type in the
 * LAST_FRAGMENT preference.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.FavoriteFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RestaurantFinderDetailFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * Activity of location flow fragment
 * <p>
 * Shown all location features
 * <p>
 */
public class LocationActivity extends AbstractBaseActivity implements ScreenNavigation {

    public static final int RESTAURANT_REQUEST_CODE = 0;
    public static final String EXTRA_RESTAURANT_DETAILS = "RestaurantDetail";
    public static final String EXTRA_CHANGE_LOCATION = "changeLocation";
    /**
     * Starts as LIST and returns to LIST whenever the back stack empties, so it is never null.
     */
    private FragmentType mCurrentFragmentType = FragmentType.LIST;
    NavigationDrawerController mNavigationDrawerController;
    /**
     * Filled from the "createVault" extra in onCreate; the public setter lets other code change it
     * afterwards.
     */
    private boolean isCreateVaultFlow;

    public boolean isCreateVaultFlow() {
        return isCreateVaultFlow;
    }

    public void setCreateVaultFlow(boolean createVaultFlow) {
        isCreateVaultFlow = createVaultFlow;
    }

    @Override
    public void setPrepopulateId() {
        //Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_drawer);
        // When the Play services check fails, the method stops right after setting the layout. The
        // drawer controller then stays null, init() does not run and no fragment opens; onResume
        // checks for that null controller.
        if (!CommonUtils.checkGooglePlayServices(this)) {
            return;
        }

        setNavigationDrawer();
        init();
        mFooterView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The extras are checked in order: a details bundle wins over a change location bundle.
        // With neither present, the whole extras bundle, which may be null, goes to the list
        // screen.
        Bundle detailsBundle = intent.getBundleExtra(EXTRA_RESTAURANT_DETAILS);
        Bundle changeLocationBundle = intent.getBundleExtra(EXTRA_CHANGE_LOCATION);

        Bundle bundle = intent.getExtras();
        isCreateVaultFlow = false;
        if (bundle != null) {
            // Stays false when the key is absent or when the intent has no extras at all.
            isCreateVaultFlow = bundle.getBoolean("createVault", false);
        }

        if (detailsBundle != null) {
            // The details screen opened from the intent is tagged DETAILS and committed with false
            // as the flag. It is also told not to open a previous location list.
            detailsBundle.putBoolean("isOpenPreviousLocationList", false);
            openRestaurantFinderDetailFragment(detailsBundle, false);
        } else if (changeLocationBundle != null) {
            openChangeRestaurantFragment(changeLocationBundle);
        } else {
            openRestaurantFinderFragment(bundle);
        }
    }

    public void setNavigationDrawer() {
        mNavigationDrawerController = new NavigationDrawerController(this);
    }

    public void refreshNavigationDrawerAdapter() {
        mNavigationDrawerController.setNavigationAdapter();
    }

    @Override
    protected void onStackChanged(String fragmentTag, int backStackEntryCount) {
        // For example, after openFavoriteFragment commits a fragment tagged "FAVORITE", a count of
        // 1 with that tag sets FAVORITE, and popping to a count of 0 sets LIST whatever the tag.
        // valueOf throws IllegalArgumentException for any tag that is not a FragmentType name, so
        // every tag committed here must come from FragmentType.name().
        if (backStackEntryCount == 0) {
            mCurrentFragmentType = FragmentType.LIST;
        } else {
            mCurrentFragmentType = FragmentType.valueOf(fragmentTag);
        }
    }

    private void openRestaurantFinderFragment(Bundle bundle) {
        // Always builds a new list fragment with the given bundle as its arguments, without
        // looking for one already tagged LIST.
        mCurrentFragmentType = FragmentType.LIST;

        RestaurantFinderFragment fragment = new RestaurantFinderFragment();
        fragment.setArguments(bundle);
        fragment.setNavigationListener(this);

        if (!fragment.isAdded()) {
            makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        // The type current at resume is written as its enum name.
        PreferenceManager.LAST_FRAGMENT.setStringValue(this, mCurrentFragmentType.name());

        // This is null only when onCreate returned early after the Play services check.
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.refreshUserdata();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
    }

    //To clear the saved data on screen rotation
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    private void openChangeRestaurantFragment(Bundle bundle) {
        // A fragment already tagged CHANGELOCATION is reused. When its arguments exist, putAll
        // overwrites matching keys with the new bundle's values and keeps the rest. The listener
        // is set on every call, and the transaction passes true as the flag.
        mCurrentFragmentType = FragmentType.CHANGELOCATION;

        RestaurantFinderFragment fragment = getChangeRestaurantFragment();
        if (fragment == null) {
            fragment = new RestaurantFinderFragment();
        }

        if (!fragment.isAdded()) {
            //this is to handle the case when fragment is in backstack
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(bundle);
            } else {
                fragment.setArguments(bundle);
            }
        }
        fragment.setNavigationListener(this);

        makeFragmentTransaction(fragment, true, mCurrentFragmentType.name());
    }

    @Override
    public void onScreenNavigation(FragmentNavigation navigationType, Bundle data) {

        switch (navigationType) {
            case HAMBURGER_MENU_ON:
                // The adapter is reset each time before the drawer opens; closing the drawer does
                // not touch it.
                mNavigationDrawerController.setNavigationAdapter();
                mNavigationDrawerController.openDrawer();
                break;
            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            case FIND_RESTAURANT:
                openRestaurantFinderFragment(data);
                break;
            case FIND_RESTAURANT_DETAILS:
                openRestaurantDetailFragment(data);
                break;
            case CHANGE_LOCATION:
                openChangeRestaurantFragment(data);
                break;
            case FAVORITE:
                openFavoriteFragment(data);
                break;
            case FIND_RESTAURANT_DETAILS_FROM_FAVORITE:
                openRestaurantDetailFromFavorite(data);
                break;
        }
    }

    /**
     * Opens no screen; it picks an existing detail fragment from the current type and pushes data
     * into it. LOCATIONDETAILS maps to its own tag. LIST maps to DETAILS, because onStackChanged
     * reports LIST whenever the stack is empty, which is also the case with the intent's DETAILS
     * fragment at the root. Any other type leaves the tag null, and nothing is updated.
     */
    private void openRestaurantDetailFromFavorite(Bundle data) {
        String mTag = null;
        if (mCurrentFragmentType == FragmentType.LOCATIONDETAILS) {
            mTag = FragmentType.LOCATIONDETAILS.name();
        } else if (mCurrentFragmentType == FragmentType.LIST) {
            mTag = FragmentType.DETAILS.name();
        }

        if (!CommonUtils.isEmptyTextOrNull(mTag)) {
            // A fragment under that tag that is not a RestaurantFinderDetailFragment is ignored.
            Fragment fragment = getFragment(mTag);
            if (fragment instanceof RestaurantFinderDetailFragment) {
                ((RestaurantFinderDetailFragment) fragment).updateRestaurantDetailData(data, true);
            }
        }
    }

    /**
     * Always creates a new fragment tagged LOCATIONDETAILS and commits it with true, kept apart
     * from the DETAILS fragment opened from the intent.
     */
    private void openRestaurantDetailFragment(Bundle bundle) {
        mCurrentFragmentType = FragmentType.LOCATIONDETAILS;

        RestaurantFinderDetailFragment fragment = new RestaurantFinderDetailFragment();
        fragment.setNavigationListener(this);

        if (!fragment.isAdded()) {
            fragment.setArguments(bundle);
        }
        makeFragmentTransaction(fragment, true, mCurrentFragmentType.name());
    }

    /**
     * The only shown caller is onCreate, which passes false for addToBackStack.
     */
    private void openRestaurantFinderDetailFragment(Bundle bundle, Boolean addToBackStack) {
        mCurrentFragmentType = FragmentType.DETAILS;

        RestaurantFinderDetailFragment fragment = new RestaurantFinderDetailFragment();
        fragment.setNavigationListener(this);

        if (!fragment.isAdded()) {
            fragment.setArguments(bundle);
        }
        makeFragmentTransaction(fragment, addToBackStack, mCurrentFragmentType.name());
    }

    private RestaurantFinderFragment getRestaurantFinderFragment() {
        // Looks only under the LIST tag, whichever screen is current.
        Fragment fragment = getFragment(FragmentType.LIST.name());

        if (fragment != null && fragment instanceof RestaurantFinderFragment) {
            return (RestaurantFinderFragment) fragment;
        }

        return null;
    }

    private RestaurantFinderFragment getChangeRestaurantFragment() {
        Fragment fragment = getFragment(FragmentType.CHANGELOCATION.name());

        if (fragment != null && fragment instanceof RestaurantFinderFragment) {
            return (RestaurantFinderFragment) fragment;
        }

        return null;
    }

    /**
     * Reuses a fragment tagged FAVORITE when one exists and merges the new bundle into its
     * arguments, overwriting matching keys. The listener is set on every call.
     */
    private void openFavoriteFragment(Bundle bundle) {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.FAVORITE;

        FavoriteFragment fragment = getFavoriteFragment();
        if (fragment == null) {
            fragment = new FavoriteFragment();
        }
        fragment.setNavigationListener(this);

        if (fragment.getArguments() != null) {
            fragment.getArguments().putAll(bundle);
        } else {
            fragment.setArguments(bundle);
        }
        makeFragmentTransaction(fragment, true, mCurrentFragmentType.name());
    }

    public FavoriteFragment getFavoriteFragment() {
        Fragment fragment = getFragment(FragmentType.FAVORITE.name());

        if (fragment != null
                && fragment instanceof FavoriteFragment) {
            return (FavoriteFragment) fragment;
        }

        return null;
    }

    /**
     * On the restaurant list, back first hides a visible state search view
     */
    @Override
    public void onBackPressed() {
        // In CHANGELOCATION too, the check uses the fragment tagged LIST, not the one tagged
        // CHANGELOCATION. When no such fragment exists, or its state list is not visible, back
        // goes to the default handling.
        if ((mCurrentFragmentType == FragmentType.LIST) || (mCurrentFragmentType == FragmentType.CHANGELOCATION)) {
            RestaurantFinderFragment restaurantFinderFragment = getRestaurantFinderFragment();
            if (restaurantFinderFragment != null && restaurantFinderFragment.getStateListLayout().getVisibility() == View.VISIBLE) {
                restaurantFinderFragment.hideStateSearchView();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fragments shown by this activity
     */
    public enum FragmentType {
        /**
         * Each constant's name doubles as a fragment tag and is parsed back by valueOf in
         * onStackChanged, so renaming a constant changes the tag it commits and looks up.
         */
        LIST,
        DETAILS,
        LOCATIONDETAILS,
        CHANGELOCATION,
        FAVORITE
    }
}
