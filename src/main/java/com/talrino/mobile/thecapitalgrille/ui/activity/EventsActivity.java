/*
 * Hosts the events screens, a landing list and a details page, inside the shared drawer layout
 * with the footer shown. onCreate picks the first screen from the launching intent's extras, later
 * switches come through onScreenNavigation, and onStackChanged keeps mCurrentFragmentType in step
 * with the back stack. The footer is found and bound again on every resume. After a pause, the
 * activity compares the fragment stored in PreferenceManager.LAST_FRAGMENT with the current one to
 * choose between a full preferred-restaurant check and the footer's lighter check after
 * minimizing. Restaurant changes reported by the footer refresh its data.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.EventsDetailsFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.EventsLandingFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.ui.view.FooterView;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.text.ParseException;

public class EventsActivity extends AbstractBaseActivity
        implements ScreenNavigation, FooterView.FooterClickedListener, FooterView.OnChangeLocationListener {

    public static final String EVENTS_DETAILS_DATA = "eventsDetailsData";
    /**
     * Boolean extra; when true, onCreate opens the landing page even though extras are present.
     */
    public static final String EXTRA_TO_EVENTS_LANDING = "toEventsLanding";
    NavigationDrawerController mNavigationDrawerController;
    private FragmentType mCurrentFragmentType;
    /**
     * Set in onPause and cleared on the next onResume, so the first resume after onCreate skips
     * the restaurant checks.
     */
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        mNavigationDrawerController = new NavigationDrawerController(this);
        init();

        // With no intent, no screen is opened here.
        if (getIntent() == null) return;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key reads as false, so any other extras are taken as details arguments and
            // shown without a back-stack entry; for example, extras holding toEventsLanding=true
            // open the landing page instead.
            if (bundle.getBoolean(EXTRA_TO_EVENTS_LANDING)) {
                openEventsLandingPage();
            } else {
                openEventsDetailsPage(bundle, false);
            }
        } else {
            openEventsLandingPage();
        }
    }

    @Override
    protected void onStackChanged(String fragmentName, int backStackEntryCount) {
        // At the root the footer is shown again because the landing page is the base screen;
        // deeper entries must be named after a FragmentType constant or valueOf throws.
        if (backStackEntryCount == 0) {
            mFooterView.setVisibility(View.VISIBLE);
            mCurrentFragmentType = FragmentType.EVENTS;

        } else { // we're deeper than the top level link
            mCurrentFragmentType = FragmentType.valueOf(fragmentName);
        }
    }

    @Override
    public void onScreenNavigation(FragmentNavigation state, Bundle bundle) {
        switch (state) {
            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                break;
            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            case EVENTS:
                openEventsLandingPage();
                break;
            case EVENTS_DETAILS:
                // Details opened from inside the activity are saved to the stack, unlike the
                // intent-launched case in onCreate.
                openEventsDetailsPage(bundle, true);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        AEPUtils.lifecyclePause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * When this activity resumes after a pause, re-checks the location in the footer or the selected restaurant
     */
    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);

        //Manually find the footer view
        mFooterView = (FooterView) findViewById(R.id.footer);
        // Rebinding on each resume keeps the footer's callbacks routed to this activity instance.
        mFooterView.setFooterListener(this);

        if (isPaused) {
            isPaused = false;
            String lastFragment = PreferenceManager.LAST_FRAGMENT.getStringValue(this);
            //check after login flag to decide whether to call the checker
            boolean checkAfterLogin = PreferenceManager.IS_AFTER_LOGIN.getBooleanValue(this);
            // Example: a stored EVENTS while EVENTS_DETAILS is current, or IS_AFTER_LOGIN true,
            // runs the full check; a matching name (compared ignoring case) with the flag false
            // only rechecks the location.
            if (lastFragment == null || !lastFragment.equalsIgnoreCase(mCurrentFragmentType.name()) || checkAfterLogin) {
                checkPreferredRestaurant();
            } else {
                mFooterView.checkLocationAfterMinimize();
            }
            // Stored after the decision, so the next resume compares against the fragment shown
            // now.
            PreferenceManager.LAST_FRAGMENT.setStringValue(this, mCurrentFragmentType.name());
        }
        mNavigationDrawerController = new NavigationDrawerController(this);
        init();
    }

    /**
     * Invokes the footer's validation of the selected restaurant
     */
    private void checkPreferredRestaurant() {
        mFooterView.setFooterListener(this);
        // A ParseException from the footer is logged and not rethrown, so the resume carries on.
        try {
            mFooterView.checkPreferredRestaurant();
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
    }

    private void openEventsLandingPage() {
        mFooterView.setVisibility(View.VISIBLE);
        mCurrentFragmentType = FragmentType.EVENTS;

        // Reuses the fragment tagged EVENTS if present; only a new one is given this activity as
        // its listener.
        EventsLandingFragment eventsLandingFragment = getEventsLandingFragment();

        if (eventsLandingFragment == null) {
            eventsLandingFragment = new EventsLandingFragment();
            eventsLandingFragment.setNavigationListener(this);
        }

        makeFragmentTransaction(eventsLandingFragment, false, mCurrentFragmentType.name());

    }

    private EventsLandingFragment getEventsLandingFragment() {
        Fragment fragment = getFragment(FragmentType.EVENTS.name());
        if (fragment != null && fragment instanceof EventsLandingFragment) {
            return (EventsLandingFragment) fragment;
        }
        return null;
    }

    /**
     * Shows the details fragment. The given bundle's keys are merged into any arguments the
     * fragment already holds, overwriting keys of the same name, or become its arguments if it has
     * none.
     */
    private void openEventsDetailsPage(Bundle bundle, boolean shouldSaveToStack) {
        mFooterView.setVisibility(View.VISIBLE);
        mCurrentFragmentType = FragmentType.EVENTS_DETAILS;

        EventsDetailsFragment eventsDetailsFragment = getEventsDetailsFragment();

        if (eventsDetailsFragment == null) {
            eventsDetailsFragment = new EventsDetailsFragment();
            eventsDetailsFragment.setNavigationListener(this);
        }
        if (eventsDetailsFragment.getArguments() != null) {
            eventsDetailsFragment.getArguments().putAll(bundle);
        } else {
            eventsDetailsFragment.setArguments(bundle);
        }

        makeFragmentTransaction(eventsDetailsFragment, shouldSaveToStack, mCurrentFragmentType.name());
    }

    private EventsDetailsFragment getEventsDetailsFragment() {
        Fragment fragment = getFragment(FragmentType.EVENTS_DETAILS.name());
        if (fragment != null && fragment instanceof EventsDetailsFragment) {
            return (EventsDetailsFragment) fragment;
        }
        return null;
    }

    /**
     * This will refresh the footer data since we are changing restaurant
     */
    @Override
    public void onChangeLocation() {
        // As in checkPreferredRestaurant, a parse failure is logged and swallowed.
        try {
            mFooterView.refreshFooterData();
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
    }

    /**
     * Footer button and menu callbacks do nothing here; only location changes act.
     */
    @Override
    public void onClickNoButton() { }
    @Override
    public void onClickYesButton() { }
    @Override
    public void onShowOfflineMenu() { }
    @Override
    public void onShowSearchLocation() { }

    @Override
    public void setPrepopulateId() {

    }

    /**
     * For tracking the activity
     */
    public enum FragmentType {
        /**
         * Constant names double as fragment tags and back-stack names, so renaming one breaks
         * valueOf in onStackChanged for stacked entries.
         */
        EVENTS,
        EVENTS_DETAILS
    }

}
