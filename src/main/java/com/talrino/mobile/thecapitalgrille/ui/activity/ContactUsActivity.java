/*
 * Hosts the contact-us screen inside the shared drawer layout. onCreate inflates the layout,
 * builds the drawer controller, runs the base init and then shows the contact form fragment with
 * the footer hidden. The form reports back through onScreenNavigation, which only opens or closes
 * the drawer. The base class reports back-stack changes through onStackChanged, which keeps
 * mCurrentFragmentType in step.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ContactUsFormFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;

public class ContactUsActivity extends AbstractBaseActivity implements ScreenNavigation {

    /**
     * The fragment on top; its name is the third argument given to makeFragmentTransaction and the
     * key later read back through getFragment.
     */
    private FragmentType mCurrentFragmentType;

    NavigationDrawerController navigationDrawerController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        // Built before the form is shown, so drawer events sent by the form find a controller.
        navigationDrawerController = new NavigationDrawerController(this);
        init();
        openContactUsFormFragment();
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
        // Clearing after super discards what super just wrote, so a recreated activity gets an
        // empty bundle and onCreate builds the form anew.
        outState.clear();
    }

    @Override
    public void onScreenNavigation(FragmentNavigation state, Bundle bundle) {
        switch (state) {
            case HAMBURGER_MENU_ON: {
                navigationDrawerController.openDrawer();
                break;
            }
            case HAMBURGER_MENU_OFF: {
                navigationDrawerController.closeDrawer();
                break;
            }
        }
    }

    @Override
    protected void onStackChanged(String fragmentName, int backStackEntryCount) {
        // An empty back stack means the root form is showing; otherwise the entry name must match
        // a FragmentType constant, as valueOf throws IllegalArgumentException for any other name.
        if (backStackEntryCount == 0) {
            mCurrentFragmentType = FragmentType.CONTACT_US_FORM;
        } else {
            mCurrentFragmentType = FragmentType.valueOf(fragmentName);
        }
    }

    public enum FragmentType {
        CONTACT_US_FORM
    }

    @Override
    public void setPrepopulateId() {

    }

    private void openContactUsFormFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.CONTACT_US_FORM;
        ContactUsFormFragment contactUsFormFragment = getContactUsFormFragment();

        // Reuses a form already registered under the CONTACT_US_FORM name; only a newly made one
        // is given this activity as its listener.
        if (contactUsFormFragment == null) {
            contactUsFormFragment = new ContactUsFormFragment();
            contactUsFormFragment.setNavigationListener(this);
        }

        // The false argument, like shouldSaveToStack in the sibling activities, leaves this root
        // screen off the back stack.
        makeFragmentTransaction(contactUsFormFragment, false, mCurrentFragmentType.name());
    }

    public void gotoHomePageNavigation() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task instead of
        // stacking another copy on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public ContactUsFormFragment getContactUsFormFragment() {
        Fragment fragment = getFragment(FragmentType.CONTACT_US_FORM.name());
        // Returns null both when nothing is found under the tag and when the tagged fragment is of
        // another class.
        if (fragment != null && fragment instanceof ContactUsFormFragment) {
            return (ContactUsFormFragment) fragment;
        }
        return null;
    }
}
