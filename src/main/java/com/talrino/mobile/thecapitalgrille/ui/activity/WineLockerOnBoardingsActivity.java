/*
 * Decides whether the user sees the wine locker onboarding fragment or goes straight to
 * WineLockerActivity, based on the WINE_LOCKER_NO_FIRST_TIME preference. When the onboarding
 * fragment asks for the locker, it opens only if location is enabled and a restaurant is stored.
 * Otherwise LocationActivity is started for a result, and a successful reply repeats the first
 * decision.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerOnBoardingFragment;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class WineLockerOnBoardingsActivity extends AbstractBaseActivity implements ScreenNavigation {
    public enum FragmentType {
        WINE_LOCKER_ON_BOARDING
    }
    /**
     * Refreshed from IS_HAVE_RESTAURANT on every navigation callback before it is used.
     */
    boolean isRestaurantSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewFirst();
        setContentView(R.layout.activity_main_no_footer);
        init();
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
        outState.clear();
    }

    private void setViewFirst() {
        boolean skipOnBoard = PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.getBooleanValue(this);
        if (skipOnBoard) {
            openWineLocker();
        } else {
            openOnBoardingWineLocker();
        }
    }

    private void openWineLocker(){
        // Finishes before starting the locker, so this screen leaves the task and back does not
        // return to the onboarding.
        finish();
        Intent intent = new Intent(this, WineLockerActivity.class);
        startActivity(intent);
    }

    private void openOnBoardingWineLocker(){
        FragmentType mCurrentFragmentType = FragmentType.WINE_LOCKER_ON_BOARDING;
        WineLockerOnBoardingFragment formFragment = getWineLockerOnBoardingFragment();

        // An existing onboarding fragment is reused; only a new one gets this activity as
        // listener.
        if (formFragment == null) {
            formFragment = new WineLockerOnBoardingFragment();
            formFragment.setNavigationListener(this);
        }

        makeFragmentTransaction(formFragment, false, mCurrentFragmentType.name());
    }

    public WineLockerOnBoardingFragment getWineLockerOnBoardingFragment(){
        Fragment fragment = getFragment(FragmentType.WINE_LOCKER_ON_BOARDING.name());
        if ((fragment != null) && (fragment instanceof WineLockerOnBoardingFragment)) {
            return((WineLockerOnBoardingFragment) fragment);
        }
        return null;
    }

    @Override
    public void onScreenNavigation(FragmentNavigation fragmentNavigation, Bundle arguments) {
        // Read first so the restaurant check reflects the latest preference. Only WINE_LOCKER
        // leads to any action.
        isRestaurantSelected = PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(this);
        if(fragmentNavigation == FragmentNavigation.WINE_LOCKER)
            wineLockerOpenPageByDefault();
    }

    @Override
    protected void onStackChanged(String fragmentStackName, int currentBackStack) {

    }

    private void wineLockerOpenPageByDefault(){
        if (isGPSEnabled() && isRestaurantSelected) {
            openWineLocker();
        } else {
            openWineLockerFinder();
        }
    }

    private void openWineLockerFinder(){
        Intent intent = new Intent(this, LocationActivity.class);
        intent.putExtra("wineLocker", true);
        // Request code 0 ties the reply to the check in onActivityResult.
        startActivityForResult(intent, 0);
    }

    private boolean isGPSEnabled(){
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on, so network location alone is
        // enough.
        return (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) || (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK reply to request 0 reruns setViewFirst. If the preference is now set, the
        // locker opens; otherwise the onboarding fragment is placed again. Any other result leaves
        // the current screen as it is.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                setViewFirst();
            }
        }
    }
}
