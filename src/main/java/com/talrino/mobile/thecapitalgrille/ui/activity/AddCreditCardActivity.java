/*
 * Hosts a single AddCreditCardFragment. It passes the intent extras through and adds a
 * billing-address flag derived from the payment amount. onCreate reads the extras, compares the
 * amount against a stored threshold, bundles the arguments and shows the fragment without a
 * back-stack entry. The drawer controller exists only when the Play Services check passes, which
 * is why the lifecycle methods null-check it. Saved state is cleared, so every creation builds the
 * screen from the intent.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.interfaces.ShippingAddressListener;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.AddCreditCardFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressModel;

/**
 * Activity to edit and add credit card details
 */

public class AddCreditCardActivity extends AbstractBaseActivity implements ScreenNavigation, ShippingAddressListener {

    /**
     * Set only in onCreate after the Play Services check; onResume persists its name.
     */
    private FragmentType mCurrentFragmentType;
    private NavigationDrawerController mNavigationDrawerController;
    private String amountDue; //Holds the amount Due field
    private String orderId;
    private boolean isFromSetting;
    private boolean isEditCard;
    private boolean isBillingShipping = false; //true when the payment amount reaches the billing address threshold

    /**
     * Its only value's name serves as the fragment tag and the back-stack name.
     */
    public enum FragmentType {
        ADD_CREDIT_CARD;
    }

    /**
     * Overrides the base version without hiding the keyboard, and pops with popBackStack, which is
     * asynchronous, instead of the immediate variant.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        // Without Play Services, onCreate returns early, leaving mNavigationDrawerController null
        // and mCurrentFragmentType unset; onResume then stores no fragment type.
        if (!CommonUtils.checkGooglePlayServices(this))
            return;
        //Getting our handle on the Navigation Drawer
        mNavigationDrawerController = new NavigationDrawerController(this);
        // init must run first, because the footer it looks up is hidden on the next line.
        init();
        mFooterView.setVisibility(View.GONE);
        // The intent must carry extras, since containerBundle is dereferenced without a null
        // check.
        Bundle containerBundle = getIntent().getExtras();
        //To get the value of Amount due to display on Credit card view
        amountDue = containerBundle.getString("amountDue");
        orderId = containerBundle.getString("orderIdData");
        isFromSetting = containerBundle.getBoolean("fromSettingPageFlag", false);
        isEditCard = containerBundle.getBoolean("editCardFlag", false);
        // Defaults to 0 when absent, which sets the flag only if the threshold is 0 or less.
        float amount = containerBundle.getFloat("amountPayment", 0);
        // Equality counts as reaching the threshold. With a threshold of 100, an amount of 100 or
        // 150 sets the flag, while 99.5 does not.
        if ((amount >= PreferenceManager.GC_BILLING_ADDRESS_AMOUNT.getIntegerValue(this)))
            isBillingShipping = true;
        Bundle args = new Bundle();
        args.putString("orderIdData", this.orderId);
        args.putBoolean("isBillingShipping", this.isBillingShipping);
        args.putString("amountDue", this.amountDue);
        args.putBoolean("fromSettingPageFlag", isFromSetting);
        args.putBoolean("editCardFlag", isEditCard);
        // Forwarded as is; it is null when the intent has no edit card.
        args.putSerializable("editCardData", containerBundle.getSerializable("editCardData"));
        mCurrentFragmentType = FragmentType.ADD_CREDIT_CARD;
        // Reuses a fragment already registered under the tag. Only a newly created fragment is
        // given this activity as its navigation listener.
        AddCreditCardFragment addCreditCardFragment = getAddCreditCardFragment();
        if (addCreditCardFragment == null) {
            addCreditCardFragment = new AddCreditCardFragment();
            addCreditCardFragment.setNavigationListener(this);
        }
        addCreditCardFragment.setArguments(args);
        // Adds the fragment without a back-stack entry, so back from it leaves the activity.
        if (!addCreditCardFragment.isAdded())
            makeFragmentTransaction(addCreditCardFragment, false, mCurrentFragmentType.name());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removes everything the superclass saved, so a recreated activity gets no fragments or
        // view state back and onCreate rebuilds the screen.
        outState.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the AEP lifecycle session, paired with lifecyclePause in onPause.
        AEPUtils.lifecycleStart(this);
        //Save the last opened Credit Card fragment type to preference
        if (mCurrentFragmentType != null)
            PreferenceManager.LAST_FRAGMENT.setStringValue(this, mCurrentFragmentType.name());
        // The controller is null when the Play Services check ended onCreate early.
        if (mNavigationDrawerController != null) {
            //Refresh user data
            mNavigationDrawerController.refreshUserdata();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mNavigationDrawerController != null) {
            // Closes the drawer when the activity stops, so it is shut when the activity is next
            // seen.
            mNavigationDrawerController.close();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onStackChanged(String fragmentName, int backStackCount) {
        //not used
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Syncs the drawer toggle state only when the controller was created.
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.syncState();
        }
    }

    private AddCreditCardFragment getAddCreditCardFragment() {
        Fragment fragment = getFragment(FragmentType.ADD_CREDIT_CARD.name());
        // The instanceof check also rejects null, so any other fragment under the tag yields null.
        if (fragment != null && fragment instanceof AddCreditCardFragment)
            return (AddCreditCardFragment) fragment;
        return null;
    }

    @Override
    public void onScreenNavigation(FragmentNavigation fragmentNavigation, Bundle params) {
        switch (fragmentNavigation) {
            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                break;
            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            default:
                break;
        }
    }


    /**
     * Required by ShippingAddressListener; this screen selects no address, so the method does
     * nothing.
     */
    @Override
    public void onAddressSelected(int index, AddressModel addressModel) {
        //not used

    }

    @Override
    public void setPrepopulateId() {
        //not used
    }
}
