/*
 * Runs the order-a-gift-card-by-mail flow as a stack of fragments inside the drawer layout. Each
 * fragment reports user actions through onScreenNavigation with a FragmentNavigation value and a
 * Bundle. The activity then opens, reuses or pops fragments, each registered under a FragmentType
 * name so getFragment can find it again later. mCurrentFragmentType tracks the screen on top: the
 * open methods set it and onStackChanged resets it, and back handling and address forwarding both
 * read it. Intent extras choose the first screen and whether back from that screen returns to
 * GiftCardsActivity.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.interfaces.ShippingAddressListener;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.AddressFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.OGCByMailInputOrderDetailFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.OrderGiftCardByMailFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.OrderGiftCardByMailSelectGiftDesignFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.SelectShippingAddressFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.ui.model.AddressModel;

/**
 * Orders Gift Card by Mail
 */

public class OrderGiftCardByMailActivity extends AbstractBaseActivity implements
        ScreenNavigation, ShippingAddressListener {
    /**
     * Only the key's presence matters: onCreate sets isBackToGiftCardLanding when the key exists,
     * whatever its value.
     */
    public static final String IS_BACK_TO_GIFT_CARD_LANDING = "isBackToGiftCardLanding";

    public static final int REQUEST_CODE_GOTO_SHOPPING_BAG = 91;
    public static final int REQUEST_CODE_CONTINUE_SHOPPING = 92;
    public static final int REQUEST_CODE_GIFT_CARD_LANDING_PAGE = 93;

    private NavigationDrawerController mNavigationDrawerController;

    /**
     * Must always name the fragment on top. It starts as the default screen, each open method
     * overwrites it before its transaction, and onStackChanged recomputes it after pops.
     */
    private FragmentType mCurrentFragmentType = FragmentType.OGC_BY_MAIL_DEFAULT;

    /**
     * Also chooses which type onStackChanged assumes once the back stack becomes empty.
     */
    private boolean isEditGiftCard = false; // check incoming intent if going to edit giftcard in mobile bag.
    private boolean isBackToGiftCardLanding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and drawer controller must exist before init and before the first fragment
        // transaction below.
        setContentView(R.layout.activity_main_drawer);
        mNavigationDrawerController = new NavigationDrawerController(this);
        init();

        Bundle bundle = getIntent().getExtras();
        // The edit case starts on the order detail screen, passing false where navigation-driven
        // opens pass true. The default screen is never created in this case.
        if (bundle != null && bundle.containsKey("editGiftCardInBag")) {
            isEditGiftCard = true;
            openOGCByMailInputOrderDetailFragment(bundle, false);
        } else {
            // The bundle may be null here and is handed to the fragment as its arguments
            // unchanged.
            openOGCByMailDefaultFragment(bundle);
        }

        // Checked independently of the edit key, so an intent may carry both flags.
        if (bundle != null && bundle.containsKey(IS_BACK_TO_GIFT_CARD_LANDING)) {
            isBackToGiftCardLanding = true;
        }

        mFooterView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with lifecyclePause in onPause, so analytics see each foreground period.
        AEPUtils.lifecycleStart(this);
        // Refreshed on every resume, so the drawer reflects any user changes made while the
        // activity was in the background.
        mNavigationDrawerController.refreshUserdata();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.close();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything super just saved, including fragment state. A
        // recreated activity therefore rebuilds its screens from the intent extras in onCreate.
        outState.clear();
    }

    @Override
    public void onPostCreate(
            Bundle savedInstanceState,
            PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (mNavigationDrawerController != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mNavigationDrawerController.syncState();
        }
    }

    @Override
    protected void onStackChanged(String fragmentName, int fragmentCount) {
        // An empty stack means the root screen is showing, which is the order detail screen in
        // edit mode and the default screen otherwise.
        if (fragmentCount == 0) {
            if (isEditGiftCard) {
                mCurrentFragmentType = FragmentType.OGC_BY_MAIL_INPUT_ORDER_DETAIL;
            } else {
                mCurrentFragmentType = FragmentType.OGC_BY_MAIL_DEFAULT;
            }

        } else {
            // fragmentName must be exactly a FragmentType constant name, which is why every
            // transaction passes mCurrentFragmentType.name(). valueOf throws
            // IllegalArgumentException for any other name.
            mCurrentFragmentType = FragmentType.valueOf(fragmentName);
        }
    }

    /**
     * Open gift card by mail default fragment
     *
     * @param bundle - data
     */
    private void openOGCByMailDefaultFragment(final Bundle bundle) {
        // Unlike the other open methods, this one always builds a fresh instance. isAdded is then
        // false, so the transaction always runs.
        mCurrentFragmentType = FragmentType.OGC_BY_MAIL_DEFAULT;
        OrderGiftCardByMailFragment ogcByMailDefaultFragment = new OrderGiftCardByMailFragment();
        ogcByMailDefaultFragment.setNavigationListener(this);
        ogcByMailDefaultFragment.setArguments(bundle);

        if (!ogcByMailDefaultFragment.isAdded()) {
            makeFragmentTransaction(ogcByMailDefaultFragment, false, mCurrentFragmentType.name());
        }
    }

    /**
     * Return instance of OrderGiftCardByMailFragment.
     *
     * @return fragment
     */
    private OrderGiftCardByMailFragment getOGCByMailDefaultFragment() {
        // Returns null when no fragment carries this tag or when the tagged fragment is of another
        // class.
        final Fragment fragment = getFragment(FragmentType.OGC_BY_MAIL_DEFAULT.name());
        if (fragment != null && fragment instanceof OrderGiftCardByMailFragment) {
            return (OrderGiftCardByMailFragment) fragment;
        }

        return null;
    }

    /**
     * Open select Card Design fragment.
     *
     * @param bundle - data
     */
    private void openOGCByMailSelectCardDesignFragment(final Bundle bundle) {
        // Set before the lookup and transaction so the tag written matches the type later parsed
        // in onStackChanged.
        mCurrentFragmentType = FragmentType.OGC_BY_MAIL_SELECT_GIFT_DESIGN;

        OrderGiftCardByMailSelectGiftDesignFragment
                ogcByMailSelectGiftDesignFragment = getOGCByMailSelectGiftDesignFragment();
        // An existing instance is reused, so its listener and earlier arguments survive.
        if (ogcByMailSelectGiftDesignFragment == null) {
            ogcByMailSelectGiftDesignFragment = new OrderGiftCardByMailSelectGiftDesignFragment();
            ogcByMailSelectGiftDesignFragment.setNavigationListener(this);
        }

        // update argument
        if (ogcByMailSelectGiftDesignFragment.getArguments() != null) {
            // putAll merges: keys in the new bundle overwrite, and keys absent from it keep their
            // earlier values.
            ogcByMailSelectGiftDesignFragment.getArguments().putAll(bundle);
        } else {
            ogcByMailSelectGiftDesignFragment.setArguments(bundle);
        }

        // A fragment already attached only gets its arguments updated; it is not pushed a second
        // time.
        if (!ogcByMailSelectGiftDesignFragment.isAdded()) {
            makeFragmentTransaction(ogcByMailSelectGiftDesignFragment,
                    true,
                    mCurrentFragmentType.name());
        }
    }

    /**
     * Return instance of OrderGiftCardByMailSelectGiftDesignFragment.
     *
     * @return fragment
     */
    private OrderGiftCardByMailSelectGiftDesignFragment getOGCByMailSelectGiftDesignFragment() {
        final Fragment fragment = getFragment(FragmentType.OGC_BY_MAIL_SELECT_GIFT_DESIGN.name());
        if (fragment != null && fragment instanceof OrderGiftCardByMailSelectGiftDesignFragment) {
            return (OrderGiftCardByMailSelectGiftDesignFragment) fragment;
        }

        return null;
    }

    /**
     * Open input order detail fragment.
     *
     * @param bundle - data
     */
    private void openOGCByMailInputOrderDetailFragment(final Bundle bundle, boolean isTransact) {
        // isTransact is false only from onCreate's edit-in-bag start; navigation requests pass
        // true.
        mCurrentFragmentType = FragmentType.OGC_BY_MAIL_INPUT_ORDER_DETAIL;

        OGCByMailInputOrderDetailFragment
                ogcByMailInputOrderDetailFragment = getOGCByMailInputOrderDetailFragment();
        if (ogcByMailInputOrderDetailFragment == null) {
            ogcByMailInputOrderDetailFragment = new OGCByMailInputOrderDetailFragment();
            ogcByMailInputOrderDetailFragment.setNavigationListener(this);
        }

        // update argument
        if (ogcByMailInputOrderDetailFragment.getArguments() != null) {
            ogcByMailInputOrderDetailFragment.getArguments().putAll(bundle);
        } else {
            ogcByMailInputOrderDetailFragment.setArguments(bundle);
        }

        // Same reuse pattern as the design screen: when already attached, only the merged
        // arguments change.
        if (!ogcByMailInputOrderDetailFragment.isAdded()) {
            makeFragmentTransaction(ogcByMailInputOrderDetailFragment,
                    isTransact,
                    mCurrentFragmentType.name());
        }
    }

    /**
     * Return instance of OGCByMailInputOrderDetailFragment.
     *
     * @return fragment
     */
    private OGCByMailInputOrderDetailFragment getOGCByMailInputOrderDetailFragment() {
        final Fragment fragment = getFragment(FragmentType.OGC_BY_MAIL_INPUT_ORDER_DETAIL.name());
        if (fragment != null && fragment instanceof OGCByMailInputOrderDetailFragment) {
            return (OGCByMailInputOrderDetailFragment) fragment;
        }

        return null;
    }

    /**
     * Open Add edit shipping address fragment.
     *
     * @param bundle - data
     */
    private void openAddEditShippingAddressFragment(final Bundle bundle, boolean isTransact) {
        // Same open-or-reuse pattern, tagged ADD_EDIT_SHIPPING_ADDRESS.
        mCurrentFragmentType = FragmentType.ADD_EDIT_SHIPPING_ADDRESS;

        AddressFragment addressFragment = getAddressFragment();
        if (addressFragment == null) {
            addressFragment = new AddressFragment();
            addressFragment.setNavigationListener(this);
        }

        // update argument
        if (addressFragment.getArguments() != null) {
            addressFragment.getArguments().putAll(bundle);
        } else {
            addressFragment.setArguments(bundle);
        }

        if (!addressFragment.isAdded()) {
            makeFragmentTransaction(addressFragment, isTransact, mCurrentFragmentType.name());
        }
    }

    /**
     * Return instance of AddressFragment.
     *
     * @return fragment
     */
    private AddressFragment getAddressFragment() {
        final Fragment fragment = getFragment(
                FragmentType.ADD_EDIT_SHIPPING_ADDRESS.name());
        if (fragment != null && fragment instanceof AddressFragment) {
            return (AddressFragment) fragment;
        }

        return null;
    }

    /**
     * Open select shipping address fragment.
     *
     * @param bundle - data
     */
    private void openSelectShippingAddressFragment(Bundle bundle) {
        // Always opened with true, like the design screen.
        mCurrentFragmentType = FragmentType.SELECT_SHIPPING_ADDRESS;

        SelectShippingAddressFragment selectShippingAddressFragment =
                getSelectShippingAddressFragment();
        if (selectShippingAddressFragment == null) {
            selectShippingAddressFragment = new SelectShippingAddressFragment();
            selectShippingAddressFragment.setNavigationListener(this);
        }

        // update argument
        if (selectShippingAddressFragment.getArguments() != null) {
            selectShippingAddressFragment.getArguments().putAll(bundle);
        } else {
            selectShippingAddressFragment.setArguments(bundle);
        }

        if (!selectShippingAddressFragment.isAdded()) {
            makeFragmentTransaction(
                    selectShippingAddressFragment,
                    true,
                    mCurrentFragmentType.name());
        }
    }

    /**
     * Return instance of SelectShippingAddressFragment.
     *
     * @return fragment
     */
    private SelectShippingAddressFragment getSelectShippingAddressFragment() {
        final Fragment fragment = getFragment(FragmentType.SELECT_SHIPPING_ADDRESS.name());
        if (fragment != null && fragment instanceof SelectShippingAddressFragment) {
            return (SelectShippingAddressFragment) fragment;
        }

        return null;
    }

    @Override
    public void onScreenNavigation(
            FragmentNavigation fragmentNavigation,
            Bundle bundle) {
        // The keyboard is hidden before any navigation, so it does not stay open over the next
        // screen or the drawer.
        final View view = getCurrentFocus();
        if (view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    0);
        }

        // FragmentNavigation values without a case here do nothing beyond hiding the keyboard.
        switch (fragmentNavigation) {
            case HAMBURGER_MENU_ON: {
                mNavigationDrawerController.openDrawer();
            }
            break;

            case HAMBURGER_MENU_OFF: {
                mNavigationDrawerController.closeDrawer();
            }
            break;

            case OGC_BY_MAIL_SELECT_GIFT_DESIGN: {
                openOGCByMailSelectCardDesignFragment(bundle);
            }
            break;

            case OGC_BY_MAIL_INPUT_ORDER_DETAIL: {
                openOGCByMailInputOrderDetailFragment(bundle, true);
            }
            break;

            case OGC_BY_MAIL_DESIGN_SELECTED: {
                // Pops the design screen, then hands the chosen design to the default fragment,
                // found by its tag.
                getSupportFragmentManager().popBackStack();
                updateSelectedCardDesign(bundle);
            }
            break;

            case OGC_BY_MAIL_DEFAULT_CANCEL: {
                // Goes through onBackPressed so the redirect back to the gift card landing still
                // applies.
                onBackPressed();
            }
            break;

            case SELECT_SHIPPING_ADDRESS: {
                checkOpenAddressListForShippingAddress(bundle);
            }
            break;

            case ADD_EDIT_SHIPPING_ADDRESS: {
                openAddEditShippingAddressFragment(bundle, true);
            }
            break;

            case BACK_TO_MENUS: {
                onBackPressed();
            }
            break;

            case OGC_CANCEL_ORDER_GIFT_CARD: {
                // Pops only the top entry and does not call cancelOrderGiftCard.
                getSupportFragmentManager().popBackStack();
            }
            break;
        }
    }

    /**
     * With the isOpenAddressList flag and an existing address list, this pops the top entry and
     * reuses the list instead of pushing a second one. Example: the bundle {isOpenAddressList,
     * isFromLogin=true} with the list already present gives a pop, then setIsFromLogin(true).
     * Without the flag, the list is opened or reused and receives the bundle as arguments.
     */
    private void checkOpenAddressListForShippingAddress(Bundle bundle) {
        boolean isAddFragment = true;
        if (bundle != null && bundle.containsKey("isOpenAddressList")) {
            // Removed so the flag is not merged into the list fragment's arguments.
            bundle.remove("isOpenAddressList");

            // Looked up before the pop, so the presence check reflects the fragments attached at
            // the time of this call.
            Fragment fragment = getFragment(FragmentType.SELECT_SHIPPING_ADDRESS.name());
            if (fragment != null) {
                isAddFragment = false;
            }

            getSupportFragmentManager().popBackStack();
        }

        if (isAddFragment) {
            openSelectShippingAddressFragment(bundle);
        } else {
            SelectShippingAddressFragment selectShippingAddressFragment =
                    getSelectShippingAddressFragment();
            if (selectShippingAddressFragment != null) {
                // bundle is non-null here, because this branch is reached only after it contained
                // isOpenAddressList.
                if (bundle.containsKey("isFromLogin")) {
                    selectShippingAddressFragment
                            .setIsFromLogin(bundle.getBoolean("isFromLogin",
                            false));
                    return;
                }
            }
        }
    }

    @Override
    public void onAddressSelected(int index, AddressModel addressModel) {
        OGCByMailInputOrderDetailFragment fragment = getOGCByMailInputOrderDetailFragment();
        if (fragment != null) {
            // Selections are applied only while the order detail or address list screen is
            // current; in any other state they are dropped.
            if (mCurrentFragmentType == FragmentType.OGC_BY_MAIL_INPUT_ORDER_DETAIL ||
                    mCurrentFragmentType == FragmentType.SELECT_SHIPPING_ADDRESS) {
                fragment.updateSelectedShippingAddress(index, addressModel);
            }
        }
    }

    /**
     * After selecting desired card design image update the order gift card fragment
     * notifying of update.
     *
     * @param bundle - data
     */
    public void updateSelectedCardDesign(final Bundle bundle) {
        // No-op when the default fragment is absent, as in the edit-in-bag start.
        OrderGiftCardByMailFragment ogcByMailDefaultFragment = getOGCByMailDefaultFragment();

        if (ogcByMailDefaultFragment != null) {
            ogcByMailDefaultFragment.updateSelectedGiftCardDesign(bundle);
        }
    }

    public void cancelOrderGiftCard() {
        // Delegates to the default fragment by tag; does nothing if that fragment is not attached.
        OrderGiftCardByMailFragment ogcByMailDefaultFragment = getOGCByMailDefaultFragment();

        if (ogcByMailDefaultFragment != null) {
            ogcByMailDefaultFragment.cancelCreateOrder();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: the activity was started with IS_BACK_TO_GIFT_CARD_LANDING and back is pressed
        // on the default screen. That brings GiftCardsActivity to the front with
        // extraOpenHomeScreen true and finishes this activity instead of popping.
        if(isBackToGiftCardLanding && mCurrentFragmentType == FragmentType.OGC_BY_MAIL_DEFAULT) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extraOpenHomeScreen", true);

            Intent intent = new Intent(OrderGiftCardByMailActivity.this, GiftCardsActivity.class);
            intent.putExtras(bundle);
            // REORDER_TO_FRONT brings an existing GiftCardsActivity in the task forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else {
            // The list fragment commits its current choice before super pops it.
            if (mCurrentFragmentType == FragmentType.SELECT_SHIPPING_ADDRESS) {
                SelectShippingAddressFragment selectShippingAddressFragment =
                        getSelectShippingAddressFragment();
                if (selectShippingAddressFragment != null) {
                    selectShippingAddressFragment.updateSelectedShippingAddress();
                }
            }

            super.onBackPressed();
        }
    }

    /**
     * Constant names double as fragment tags and back-stack names that onStackChanged parses with
     * valueOf, so renaming a constant changes both.
     */
    public enum FragmentType {
        OGC_BY_MAIL_DEFAULT,
        OGC_BY_MAIL_SELECT_GIFT_DESIGN,
        OGC_BY_MAIL_INPUT_ORDER_DETAIL,
        SELECT_SHIPPING_ADDRESS,
        ADD_EDIT_SHIPPING_ADDRESS,
        OGC_CANCEL_ORDER_GIFT_CARD
    }

    @Override
    public void setPrepopulateId() {

    }
}
