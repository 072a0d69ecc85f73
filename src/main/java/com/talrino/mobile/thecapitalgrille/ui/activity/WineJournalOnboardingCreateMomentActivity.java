/*
 * Routes the wine-moment creation flow. On create it collects a wine bundle and two flags from the
 * launching intent, then either forwards straight to WineJournalCreateWineMomentActivity and
 * finishes, or shows the onboarding fragment inside this activity. The
 * WINE_JOURNAL_CREATE_MOMENT_NO_FIRST_TIME preference decides which. setExtrasDetail must run
 * before setViewFirst, because the forwarding step reads the fields it fills.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalOnboardingCreateMomentFragment;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class WineJournalOnboardingCreateMomentActivity extends AbstractBaseActivity implements ScreenNavigation {
    public enum FragmentType {
        WINE_JOURNAL_ON_BOARDING_CREATE_WINE_MOMENT
    }

    public static final String INTENT_FROM_WINEDETAIL = "intentFromWineDetail";
    private Bundle wineBundle;
    private boolean fromWineVault;
    private boolean isLovedTab;

    public boolean isFromWineVault() {
        return fromWineVault;
    }

    public void setFromWineVault(boolean fromWineVault) {
        this.fromWineVault = fromWineVault;
    }

    public boolean isLovedTab() {
        return isLovedTab;
    }

    public void setLovedTab(boolean lovedTab) {
        isLovedTab = lovedTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from the saved state so something is still forwarded when the intent carries no
        // wine bundle; setExtrasDetail replaces it when the extra exists.
        wineBundle = savedInstanceState;
        setExtrasDetail();
        // Runs before setContentView. On the skip path it has already started the next activity
        // and called finish, yet the layout and init below still run for this closing instance.
        setViewFirst();
        setContentView(R.layout.activity_main_no_footer);
        init();
    }

    private void setExtrasDetail() {
        Intent extras = getIntent();

        if (extras == null) {
            return;
        }
        // Each extra is read only when present, so a missing key leaves the field as it was: false
        // for the flags, the saved state for the bundle.
        if (extras.hasExtra(WineJournalOnboardingCreateMomentActivity.INTENT_FROM_WINEDETAIL)) {
            wineBundle = extras.getBundleExtra(WineJournalOnboardingCreateMomentActivity.INTENT_FROM_WINEDETAIL);
        }

        if (extras.hasExtra("fromWineVault")){
            setFromWineVault(extras.getBooleanExtra("fromWineVault", false));
        }

        if (extras.hasExtra("isLovedTab")){
            setLovedTab(extras.getBooleanExtra("isLovedTab", false));
        }
    }

    @Override
    public void setPrepopulateId() {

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
        // Empties the bundle after super has written to it, so state the superclass saved, such as
        // fragment state, is not restored on recreation.
        outState.clear();
    }

    private void setViewFirst() {
        boolean skipOnBoard = PreferenceManager.WINE_JOURNAL_CREATE_MOMENT_NO_FIRST_TIME.getBooleanValue(this);
        if (skipOnBoard) {
            openWineJournalCreateWineMoment();
        } else {
            openOnBoardingCreateWineMoment();
        }
    }

    private void openWineJournalCreateWineMoment() {
        Intent createMoment = new Intent(this, WineJournalCreateWineMomentActivity.class);
        createMoment.putExtra("wineBundle", wineBundle);
        createMoment.putExtra("fromWineVault", isFromWineVault());
        createMoment.putExtra("isLovedTab", isLovedTab());
        startActivity(createMoment);
        // Finishing removes this routing screen, so back from the create screen does not return
        // here.
        finish();
    }

    private void openOnBoardingCreateWineMoment(){
        FragmentType mCurrentFragmentType = FragmentType.WINE_JOURNAL_ON_BOARDING_CREATE_WINE_MOMENT;
        WineJournalOnboardingCreateMomentFragment formFragment = getWineJournalOnboardingFragment();

        // An existing fragment is reused unchanged; only a newly built one gets this activity as
        // listener and the wine bundle as arguments.
        if (formFragment == null) {
            formFragment = new WineJournalOnboardingCreateMomentFragment();
            formFragment.setNavigationListener(this);
            formFragment.setArguments(wineBundle);
        }

        makeFragmentTransaction(formFragment, false, mCurrentFragmentType.name());
    }


    @Override
    public void onScreenNavigation(FragmentNavigation fragmentNavigation, Bundle arguments) {

    }

    @Override
    protected void onStackChanged(String fragmentStackName, int currentBackStack) {

    }

    public WineJournalOnboardingCreateMomentFragment getWineJournalOnboardingFragment(){
        // The lookup uses the tag name from WineJournalOnboardingActivity's enum and returns null
        // when nothing is found or the fragment has another type.
        Fragment fragment = getFragment(WineJournalOnboardingActivity.FragmentType.WINE_JOURNAL_ON_BOARDING.name());
        if ((fragment != null) && (fragment instanceof WineJournalOnboardingCreateMomentFragment)) {
            return((WineJournalOnboardingCreateMomentFragment) fragment);
        }
        return null;
    }
}
