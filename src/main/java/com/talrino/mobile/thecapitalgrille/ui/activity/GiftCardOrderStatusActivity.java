/*
 * Hosts the gift card order status flow, a look-up form followed by a result page, inside the
 * shared drawer layout with the footer hidden. onCreate shows the look-up form, the fragments then
 * ask for screens through onScreenNavigation, and onStackChanged keeps mCurrentFragmentType in
 * step with the back stack. The drawer controller is closed on stop, released and nulled on
 * destroy, and synced in onPostCreate while it is still set.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.GCOrderLookUpFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.GCOrderStatusResultFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;

public class GiftCardOrderStatusActivity extends AbstractBaseActivity implements ScreenNavigation {
    private FragmentType mCurrentFragmentType;
    private NavigationDrawerController mNavigationDrawerController;

    @Override
    protected void onStackChanged(String fragmentName, int backStackEntryCount) {
        // An empty stack means the look-up form is the base screen; stacked entries must carry a
        // FragmentType constant name or valueOf throws.
        if (backStackEntryCount == 0) {
            mCurrentFragmentType = FragmentType.ORDER_LOOK_UP;
        } else { // we're deeper than the top level link
            mCurrentFragmentType = FragmentType.valueOf(fragmentName);
        }
    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        return true;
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
            case ORDER_LOOK_UP:
                openOrderLookUpFragment();
                break;
            // The bundle from the sender becomes the result fragment's arguments unchanged.
            case GIFT_CARD_ORDER_STATUS_RESULT:
                openGCOrderStatusResultFragment(bundle);
                break;
        }
    }

    @Override
    public void setPrepopulateId() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        mNavigationDrawerController = new NavigationDrawerController(this);
        init();
        openOrderLookUpFragment();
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

    /**
     * Used to open the order look up fragment
     */
    private void openOrderLookUpFragment() {
        mFooterView.setVisibility(View.GONE);//no footer menu
        mCurrentFragmentType = FragmentType.ORDER_LOOK_UP;
        GCOrderLookUpFragment gcOrderLookUpFragment = getOrderLookUpFragment();

        // Unlike the sibling activities, the listener is set on reused fragments too, so a
        // fragment found under the tag is pointed back at this instance.
        if (gcOrderLookUpFragment == null) {
            gcOrderLookUpFragment = new GCOrderLookUpFragment();
        }
        gcOrderLookUpFragment.setNavigationListener(this);

        // False leaves the root form off the back stack, so the stack is empty while it shows.
        makeFragmentTransaction(gcOrderLookUpFragment, false, mCurrentFragmentType.name());
    }

    private GCOrderLookUpFragment getOrderLookUpFragment() {
        Fragment fragment = getFragment(FragmentType.ORDER_LOOK_UP.name());
        if (fragment != null && fragment instanceof GCOrderLookUpFragment) {
            return (GCOrderLookUpFragment) fragment;
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards what super just wrote, so a recreated activity starts
        // again from the look-up form.
        outState.clear();
    }

    /**
     * Constant names serve as tags for getFragment and as back-stack names resolved by valueOf in
     * onStackChanged.
     */
    public enum FragmentType {
        ORDER_LOOK_UP,
        GIFT_CARD_ORDER_STATUS_RESULT
    }

    /**
     * Pushes the result page onto the back stack with the given bundle as its arguments; it
     * records ORDER_LOOK_UP as the current type and uses that name as the tag.
     */
    private void openGCOrderStatusResultFragment(Bundle bundle) {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.ORDER_LOOK_UP;

        GCOrderStatusResultFragment gcOrderStatusResultFragment = getGCOrderStatusResultFragment();

        if (gcOrderStatusResultFragment == null) {
            gcOrderStatusResultFragment = new GCOrderStatusResultFragment();
        }
        gcOrderStatusResultFragment.setNavigationListener(this);
        // setArguments replaces any earlier arguments rather than merging them.
        gcOrderStatusResultFragment.setArguments(bundle);

        makeFragmentTransaction(gcOrderStatusResultFragment, true, mCurrentFragmentType.name());

    }

    private GCOrderStatusResultFragment getGCOrderStatusResultFragment() {
        // Looks under the ORDER_LOOK_UP tag; when that tag holds the look-up form, the instanceof
        // check fails and a new result fragment is made.
        Fragment fragment = getFragment(FragmentType.ORDER_LOOK_UP.name());
        if (fragment != null && fragment instanceof GCOrderStatusResultFragment) {
            return (GCOrderStatusResultFragment) fragment;
        }
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the drawer each time the activity stops; this relies on the controller still
        // being set, which holds until onDestroy nulls it.
        mNavigationDrawerController.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard and the null assignment make a repeated teardown harmless and let onPostCreate
        // skip a released controller.
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.onDestroy();
            mNavigationDrawerController = null;
        }

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.syncState();
        }
    }
}
