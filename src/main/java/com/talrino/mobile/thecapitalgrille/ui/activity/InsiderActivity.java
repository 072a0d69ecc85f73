/*
 * Hosts the insider sign-up and sign-in screens inside the drawer layout. It opens on the join
 * screen and switches fragments whenever a fragment calls back through onScreenNavigation. Each
 * open method records its screen in mCurrentFragmentType. It then reuses a fragment found under
 * that enum's name as tag, or builds a new one wired back to this activity, and passes it to
 * makeFragmentTransaction with false as the flag. The settings and static page choices start other
 * activities instead. Back stack changes update currentBackStackEntryCount, which
 * onBackStackChanged reads together with mCurrentFragmentType to decide whether to leave for
 * MainActivity.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.AlreadyInsiderFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.CreateAccountConfirmationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.InsiderConfirmationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.InsiderCreateAccountFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.JoinInsiderFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * Activity of insider program fragment
 *
 * Shown all insider features
 */
public class InsiderActivity extends AbstractBaseActivity implements ScreenNavigation {

    //Fragment Type
    private FragmentNavigation mCurrentFragmentType;
    //Navigation Drawer
    NavigationDrawerController mNavigationDrawerController;

    /**
     * Set only by onStackChanged, so it holds the last back stack size the base class reported;
     * onBackStackChanged reads it.
     */
    int currentBackStackEntryCount;

    @Override
    protected void onStackChanged(String fragmentTag, int backStackEntryCount) {
        this.currentBackStackEntryCount = backStackEntryCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_drawer);
        // The controller must exist before any navigation callback arrives, because the
        // HAMBURGER_MENU cases call it without a null check.
        mNavigationDrawerController = new NavigationDrawerController(this);
        init();

        openJoinInsiderFragment(); // Open insider screen for both creating new account or returning insider guest
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with AEPUtils.lifecyclePause in onPause; it runs on every resume.
        AEPUtils.lifecycleStart(this);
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
        // Clearing after super drops everything the superclass wrote, so a recreated activity gets
        // none of it back and onCreate opens the join screen again.
        outState.clear();
    }


    /**
     * Insider fragment navigation
     */
    @Override
    public void onScreenNavigation(FragmentNavigation navigationType, Bundle data) {

        // Enum values without a case fall through and do nothing. Only INSIDER_CONFIRMATION and
        // STATIC_PAGE read data, and STATIC_PAGE calls getInt on it, so data must not be null
        // there.
        switch (navigationType) {
            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                break;
            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            case ALREADY_INSIDER:
                openAlreadyInsiderFragment();
                break;
            case INSIDER_CREATE_ACCOUNT:
                openInsiderCreateAccountFragment();
                break;
            case INSIDER_CONFIRMATION:
                openInsiderConfirmationFragment(data);
                break;
            case JOIN_INSIDER:
                openJoinInsiderFragment();
                break;
            case SETTINGS:
                openSettings();
                break;
            case INSIDER_MANAGE_ACCOUNT:
                openCreateAccountConfirmationFragment();
                break;
            case STATIC_PAGE:
                // The int stored under "id" is forwarded unchanged as the staticContentType extra
                // of the new activity.
                showStaticActivity(data.getInt("id"));
                break;
        }
    }

    /**
     * A fragment already registered under the ALREADY_INSIDER tag is reused. Only a newly built
     * one gets setNavigationListener, so a reused fragment keeps the listener it already had.
     */
    private void openAlreadyInsiderFragment() {

        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentNavigation.ALREADY_INSIDER;

        AlreadyInsiderFragment fragment = getAlreadyInsiderFragment();
        if (fragment == null) {
            fragment = new AlreadyInsiderFragment();
            fragment.setNavigationListener(this);
        }

        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
    }

    /**
     * Looks up by the enum name that the open method uses as the transaction tag. It returns null
     * when nothing is found or when the fragment under that tag is of another class.
     */
    public AlreadyInsiderFragment getAlreadyInsiderFragment() {
        Fragment fragment = getFragment(FragmentNavigation.ALREADY_INSIDER.name());

        if (fragment != null
                && fragment instanceof AlreadyInsiderFragment) {
            return (AlreadyInsiderFragment) fragment;
        }

        return null;
    }

    /**
     * Show Static Content Activity
     */
    private void showStaticActivity(int staticContentType) {
        Intent staticContentActivityIntent = new Intent(this, StaticContentActivity.class);
        staticContentActivityIntent.putExtra("staticContentType", staticContentType);
        startActivity(staticContentActivityIntent);
    }


    /**
     * Follows the same reuse-or-create pattern for INSIDER_CREATE_ACCOUNT: the footer is hidden,
     * the current type is set, then the transaction is made with false as the flag.
     */
    private void openInsiderCreateAccountFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentNavigation.INSIDER_CREATE_ACCOUNT;

        InsiderCreateAccountFragment fragment = getInsiderCreateAccountFragment();
        if (fragment == null) {
            fragment = new InsiderCreateAccountFragment();
            fragment.setNavigationListener(this);
        }

        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
    }

    public InsiderCreateAccountFragment getInsiderCreateAccountFragment() {
        Fragment fragment = getFragment(FragmentNavigation.INSIDER_CREATE_ACCOUNT.name());

        if (fragment != null
                && fragment instanceof InsiderCreateAccountFragment) {
            return (InsiderCreateAccountFragment) fragment;
        }

        return null;
    }

    private void openInsiderConfirmationFragment(Bundle bundle) {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentNavigation.INSIDER_CONFIRMATION;

        InsiderConfirmationFragment fragment = getInsiderConfirmationFragment();
        if (fragment == null) {
            fragment = new InsiderConfirmationFragment();
            fragment.setNavigationListener(this);
        }
        // Arguments are set on a reused fragment as well as a new one, so the bundle sent with
        // INSIDER_CONFIRMATION replaces any earlier bundle.
        fragment.setArguments(bundle);

        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
    }

    public InsiderConfirmationFragment getInsiderConfirmationFragment() {
        Fragment fragment = getFragment(FragmentNavigation.INSIDER_CONFIRMATION.name());

        if (fragment != null
                && fragment instanceof InsiderConfirmationFragment) {
            return (InsiderConfirmationFragment) fragment;
        }

        return null;
    }

    private void openJoinInsiderFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentNavigation.JOIN_INSIDER;

        JoinInsiderFragment fragment = getJoinInsiderFragment();
        if (fragment == null) {
            fragment = new JoinInsiderFragment();
            fragment.setNavigationListener(this);
        }

        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
    }

    public JoinInsiderFragment getJoinInsiderFragment() {
        Fragment fragment = getFragment(FragmentNavigation.JOIN_INSIDER.name());

        if (fragment != null
                && fragment instanceof JoinInsiderFragment) {
            return (JoinInsiderFragment) fragment;
        }

        return null;
    }

    /**
     * Unlike the other open methods, it leaves the footer as it is. Setting INSIDER_MANAGE_ACCOUNT
     * here is what makes the next onBackStackChanged start MainActivity and finish this activity.
     */
    public void openCreateAccountConfirmationFragment() {
        mCurrentFragmentType = FragmentNavigation.INSIDER_MANAGE_ACCOUNT;

        CreateAccountConfirmationFragment fragment = getCreateAccountConfirmFragment();
        if (fragment == null) {
            fragment = new CreateAccountConfirmationFragment();
            fragment.setNavigationListener(this);
        }

        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
    }

    /**
     * Returns null unless the fragment under the INSIDER_MANAGE_ACCOUNT tag is a
     * CreateAccountConfirmationFragment.
     */
    private CreateAccountConfirmationFragment getCreateAccountConfirmFragment() {
        Fragment fragment = getFragment(FragmentNavigation.INSIDER_MANAGE_ACCOUNT.name());

        if (fragment != null
                && fragment instanceof CreateAccountConfirmationFragment) {
            return (CreateAccountConfirmationFragment) fragment;
        }

        return null;
    }

    @Override
    public void setPrepopulateId() {
        //Do nothing
    }

    public void openSettings() {
        // Settings opens as a separate activity above this one, and this activity is not finished.
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored insider email is overwritten with an empty string whenever this activity is
        // destroyed.
        PreferenceManager.EMAIL_INSIDER.setStringValue(this, "");
    }
    @Override
    public void onBackStackChanged() {
        // Once the manage account screen is current, any back stack change leaves the flow:
        // MainActivity starts and this activity finishes. Otherwise the base handling runs only
        // when the last count from onStackChanged is zero, so changes that leave entries on the
        // stack are ignored here.
        if (mCurrentFragmentType == FragmentNavigation.INSIDER_MANAGE_ACCOUNT) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else if (currentBackStackEntryCount == 0) {
            super.onBackStackChanged();
        }
    }
}
