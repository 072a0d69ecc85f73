/*
 * Hosts the user profile screen inside the shared drawer layout, but only for a logged-in user. On
 * create, getArgument checks the LOGIN preference: when it is set it shows ProfileFragment,
 * otherwise it starts AuthenticationActivity for request code 0, and onActivityResult either
 * repeats that check on success or finishes the activity. Drawer actions raised by the fragment
 * come back through onScreenNavigation and are passed to the NavigationDrawerController. Back
 * navigation ends by starting MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ProfileFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.text.ParseException;

public class UserActivity extends AbstractBaseActivity implements ScreenNavigation {
    private boolean isMessageShow = false;
    private FragmentType mCurrentFragmentType = FragmentType.USER_PROFILE;
    NavigationDrawerController mNavigationDrawerController;

    /**
     * Fragment Types
     */
    public enum FragmentType {
        USER_PROFILE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_drawer);
        mNavigationDrawerController = new NavigationDrawerController(this);

        init();

        getArgument();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);

        // Records the current screen under LAST_FRAGMENT on every resume, for example the string
        // USER_PROFILE.
        PreferenceManager.LAST_FRAGMENT.setStringValue(this, mCurrentFragmentType.name());

        // The preferred restaurant check can throw ParseException; it is only logged, so the
        // resume goes on.
        try {
            if (PreferenceManager.IS_AFTER_LOGIN.getBooleanValue(this)) {
                mFooterView.checkPreferredRestaurant();
            }
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super has written to it means no saved state is handed back if
        // the activity is recreated; onCreate then rebuilds the screen through getArgument from
        // the intent and preferences.
        outState.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP,
        // so any activities above an existing MainActivity in the task are finished.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void setPrepopulateId() {

    }

    @Override
    protected void onStackChanged(String topFragmentName, int backStackEntryCount) {

    }

    /**
     * Runs on create and again after a successful login. When logged in it reads the isShowMessage
     * extra and opens the profile; otherwise it starts AuthenticationActivity for request code 0,
     * with a bundle marked fromOptionMenu nested under intentFromOptionMenu.
     */
    private void getArgument() {
        if (PreferenceManager.LOGIN.getBooleanValue(this)) {
            Intent intent = getIntent();
            if (intent != null) {
                isMessageShow = intent.getBooleanExtra("isShowMessage", false);
            }
            openProfileFragment();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromOptionMenu", true);

            Intent sIntent = new Intent(this, AuthenticationActivity.class);
            sIntent.putExtra("intentFromOptionMenu", bundle);

            startActivityForResult(sIntent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0, the login started by getArgument, is handled. RESULT_OK runs the
        // LOGIN check again instead of opening the profile directly; any other result, such as a
        // cancelled login, finishes the activity.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                getArgument();
            } else {
                finish();
            }
        }
    }

    /**
     * Hides the footer and reuses a ProfileFragment already found under the USER_PROFILE name;
     * only a new fragment gets the navigation listener. The message flag is set only when true and
     * is never cleared on a reused fragment.
     */
    private void openProfileFragment() {
        mCurrentFragmentType = FragmentType.USER_PROFILE;
        mFooterView.setVisibility(View.GONE);

        ProfileFragment profileFragment = getProfileFragment();
        if (profileFragment == null) {
            profileFragment = new ProfileFragment();
            profileFragment.setNavigationListener(this);
        }

        if (isMessageShow) {
            profileFragment.setShowMessage(true);
        }

        makeFragmentTransaction(
                profileFragment, false, mCurrentFragmentType.name());
    }

    private ProfileFragment getProfileFragment() {
        Fragment fragment = getFragment(FragmentType.USER_PROFILE.name());
        ProfileFragment profileFragment = null;
        if (fragment instanceof ProfileFragment && fragment != null) {
            profileFragment = (ProfileFragment) fragment;
        }
        return profileFragment;
    }


    @Override
    public void onScreenNavigation(FragmentNavigation fragmentNavigation, Bundle bundle) {
        switch (fragmentNavigation) {
            case HAMBURGER_MENU_ON: {
                mNavigationDrawerController.openDrawer();
                break;
            }
            case HAMBURGER_MENU_OFF: {
                mNavigationDrawerController.closeDrawer();
                break;
            }
            case SIGN_OUT: {
                mNavigationDrawerController.signOutClicked();
                break;
            }
            case UPDATE_PROFILE_PIC: {
                mNavigationDrawerController.updatePic();
                break;
            }
            case UPDATE_MESSAGE_COUNT: {
                mNavigationDrawerController.updateMessageCount();
                break;
            }
        }
    }
}
