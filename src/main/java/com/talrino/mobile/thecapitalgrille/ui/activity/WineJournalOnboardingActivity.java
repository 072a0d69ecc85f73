/*
 * Entry screen for the wine journal; it either shows the onboarding page or hands straight over to
 * WineJournalActivity. onCreate makes this choice first, from a stored preference flag. When the
 * flag is set, openWineJournal finishes this activity and starts the journal, passing on deep-link
 * details. Otherwise the onboarding fragment is shown and an analytics event is sent. The
 * navigation and back-stack callbacks are empty, so no screen changes happen here after that
 * choice.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalOnboardingFragment;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class WineJournalOnboardingActivity extends AbstractBaseActivity implements ScreenNavigation {


    /**
     * The single constant's name is the tag the onboarding fragment is shown and looked up under.
     */
    public enum FragmentType {
        WINE_JOURNAL_ON_BOARDING,
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The choice is made before the layout is set. When the journal is opened instead,
        // finish() has already been called by the time setContentView and init() run.
        setViewFirst();
        setContentView(R.layout.activity_main_no_footer);
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing what super wrote means a recreated activity makes the choice in setViewFirst
        // again from the preference.
        outState.clear();
    }

    private void setViewFirst() {
        if (PreferenceManager.WINE_JOURNAL_NO_FIRST_TIME.getBooleanValue(this)) {
            openWineJournal();
        } else {
            openOnBoardingWineJournal();
        }
    }


    public void openWineJournal() {
        Intent i = getIntent();
        Bundle wineMomentDetails = null;
        boolean fromLink = false;
        if (i != null) {
            wineMomentDetails = getIntent().getBundleExtra("wineMomentDetails");
            fromLink = getIntent().getBooleanExtra("fromLink", false);
        }

        // Onboarding was already seen, so this screen is replaced by the wine journal
       finish();

        Intent intent = new Intent(WineJournalOnboardingActivity.this, WineJournalActivity.class);
        // Extras are passed on only as a pair: the details bundle together with fromLink true. For
        // example, a details bundle without fromLink opens the journal with no extras.
        if (wineMomentDetails != null && fromLink) {
            intent.putExtra("fromLink", fromLink);
            intent.putExtra("wineMomentDetails", wineMomentDetails);
        }
        startActivity(intent);
    }


    private void openOnBoardingWineJournal() {

        FragmentType mCurrentFragmentType;
        mCurrentFragmentType = FragmentType.WINE_JOURNAL_ON_BOARDING;
        WineJournalOnboardingFragment wineJournalOnboardingFragment = getWineJournalOnboardingFragment();
        // An onboarding fragment already under this tag is reused; only a new one gets this
        // activity as its navigation listener.
        if (null == wineJournalOnboardingFragment) {
            wineJournalOnboardingFragment = new WineJournalOnboardingFragment();
            wineJournalOnboardingFragment.setNavigationListener(this);
        }

        CommonUtils.setAnalyticsForWineJournal(getApplicationContext(), "Wine Vault|Welcome");

        makeFragmentTransaction(wineJournalOnboardingFragment, false, mCurrentFragmentType.name());
    }

    @Override
    public void setPrepopulateId() {

    }

    @Override
    public void onScreenNavigation(FragmentNavigation fragmentNavigation, Bundle dataList) {

    }

    public WineJournalOnboardingFragment getWineJournalOnboardingFragment() {
        // Returns null when no fragment has the tag or the one found belongs to another class.
        Fragment fragment = getFragment(FragmentType.WINE_JOURNAL_ON_BOARDING.name());
        if (fragment != null && fragment instanceof WineJournalOnboardingFragment) {
            return (WineJournalOnboardingFragment) fragment;
        } else {
            return null;
        }
    }

    @Override
    protected void onStackChanged(String fragmentName, int backStackCount) {

    }
}
