/*
 * Shows the single onboarding fragment. When that fragment reports HOME navigation, the activity
 * records that the first install is done and hands over to MainActivity. Other navigation types
 * are ignored, and the back stack callback does nothing.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.OnBoardingFragment;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.talrino.mobile.thecapitalgrille.util.safetynet.SafetyNetHelper;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class OnBoardingActivity extends AbstractBaseActivity implements ScreenNavigation {

    /**
     * Its one constant's name is the tag the onboarding fragment is stored and looked up under.
     */
    public enum FragmentType
    {
        ON_BOARDING,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_no_footer);

        openOnBoarding();
        init();
        // Device integrity check starts once on creation.
        SafetyNetHelper.checkDeviceIntegrity(this);
    }

    private void openOnBoarding()
    {
        FragmentType current = FragmentType.ON_BOARDING;
        OnBoardingFragment fragment = getOnBoardingFragment();
        // Reuses a fragment already stored under the tag; only a new instance gets the listener.
        if( fragment == null )
        {
            fragment = new OnBoardingFragment();
            fragment.setNavigationListener( this );
        }

        // Passes false where the mobile pay screens pass IS_SHOULD_ADD_FRAGMENT.
        makeFragmentTransaction( fragment, false, current.name() );
    }

    public OnBoardingFragment getOnBoardingFragment() {
        Fragment fragment = getFragment( OnBoardingActivity.FragmentType.ON_BOARDING.name() );
        if (fragment != null && fragment instanceof OnBoardingFragment) {
            return (OnBoardingFragment)fragment;
        }
        else
            return null;
    }

    @Override
    public void onScreenNavigation(final FragmentNavigation type, Bundle bundle) {
        // HOME is the only navigation type handled; any other type does nothing.
        if (type == FragmentNavigation.HOME) {
            gotoMainActivity();
        }
    }

    @Override
    public void setPrepopulateId() {

    }

    private void gotoMainActivity() {
        // Stores the not-first-install flag before leaving, which records that onboarding
        // finished.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(this, true);
        Intent cardsScreen = new Intent(this,MainActivity.class);
        startActivity(cardsScreen);
        // Finishing removes this activity, so back from MainActivity does not return to
        // onboarding.
        finish();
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
        // Clearing after the super call drops all saved state, fragment state included, so
        // recreation starts from openOnBoarding again.
        outState.clear();
    }

    @Override
    protected void onStackChanged(String lastFragment, int backStackCount) {

    }
}
