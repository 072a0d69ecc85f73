/*
 * Hosts the shopping bag and gift card order review fragments inside a drawer layout, and routes
 * fragment navigation events to them or to other activities. mCurrentFragmentType follows the top
 * of the back stack. Its name is saved to LAST_FRAGMENT on resume, and it decides whether the
 * action bar shows the shopping bag icon. backToMenu either hands a result back to the caller or
 * starts a gift card screen, and it finishes this activity in every case.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.GiftCardOrderReview;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ShoppingBagFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class CartActivity extends AbstractBaseActivity implements ScreenNavigation {

    /**
     * Stays null when the Play Services check fails in onCreate, which is why the lifecycle
     * methods check it for null.
     */
    private NavigationDrawerController mNavigationDrawerController;
    private FragmentType mCurrentFragmentType = FragmentType.SHOPPING_BAG;
    /**
     * Set when the launching extras carry EXTRA_LANDING_FROM_GC_ORDER; backToMenu may overwrite it
     * from its own bundle.
     */
    private boolean isLandingFromGCOrderDetails = false;
    public static final String EXTRA_LANDING_FROM_GC_ORDER = "landingFromGCOrder";
    public static final String GIFT_CARD_CONTINUE_SHOPPING = "giftCardContinueShopping";
    /**
     * Read by shouldInflateDefaultActionBarMenu; each change is followed by invalidateOptionsMenu
     * so the menu is rebuilt.
     */
    private boolean isDisplayShoppingBagIcon = false;

    /**
     * Enum class with all cart related fragment types
     */
    public enum FragmentType {
        /**
         * Fragment type for Shopping bag
         */
        SHOPPING_BAG,
        BACK_TO_MENUS,
        /**
         * Fragment type for Order Gift Card by Mail review screen
         */
        GIFT_CARD_ORDER_REVIEW,
        EDIT_GIFT_CARD_INFORMATION
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_drawer);

        // Returning here leaves the drawer controller, footer setup and fragment uninitialized.
        if (!CommonUtils.checkGooglePlayServices(this)) return;

        mNavigationDrawerController = new NavigationDrawerController(this);
        init();
        mFooterView.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        // Only the key's presence counts here; its boolean value is ignored.
        if (bundle != null && bundle.containsKey(EXTRA_LANDING_FROM_GC_ORDER)) {
            this.isLandingFromGCOrderDetails = true;
        }
        openShoppingBag(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        // Saves the current fragment type on every resume.
        PreferenceManager.LAST_FRAGMENT.setStringValue(this, mCurrentFragmentType.name());
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.refreshUserdata();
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
        // Drops the saved state, fragments included, so recreation starts again from the shopping
        // bag.
        outState.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.close();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.syncState();
        }
    }

    /**
     * Open ShoppingBag Fragment.
     *
     * @param bundle parameters for fragment. can contain values if any.
     */
    private void openShoppingBag(Bundle bundle) {
        mCurrentFragmentType = FragmentType.SHOPPING_BAG;
        ShoppingBagFragment fragment = new ShoppingBagFragment();
        fragment.setNavigationListener(this);
        fragment.setArguments(bundle);
        this.isDisplayShoppingBagIcon = false;
        invalidateOptionsMenu();
        if (!fragment.isAdded()) {
            makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
        }
    }

    private void openGiftCardOrderReview(Bundle bundle) {
        mCurrentFragmentType = FragmentType.GIFT_CARD_ORDER_REVIEW;
        GiftCardOrderReview fragment = new GiftCardOrderReview();
        fragment.setNavigationListener(this);
        fragment.setArguments(bundle);
        this.isDisplayShoppingBagIcon = true;
        invalidateOptionsMenu();
        if (!fragment.isAdded()) {
            makeFragmentTransaction(fragment, true, mCurrentFragmentType.name());
        }
    }

    /**
     * Open OGC By Mail Input Order Detail Fragment.
     *
     * @param bundle parameters for fragment. can contain values if any.
     */
    private void openOGCByMailInputOrderDetailFragment(final Bundle bundle) {
        // Editing gift card details opens a separate activity with the same extras instead of a
        // fragment.
        Intent mailCardIntent = new Intent(CartActivity.this, OrderGiftCardByMailActivity.class);
        mailCardIntent.putExtras(bundle);
        startActivity(mailCardIntent);
    }

    @Override
    protected void onStackChanged(String name, int count) {
        this.isDisplayShoppingBagIcon = false;
        // An empty back stack means the shopping bag is showing. Otherwise the top entry's tag is
        // parsed; for example, the tag "GIFT_CARD_ORDER_REVIEW" turns the bag icon on. A tag that
        // is not an enum name would make valueOf throw.
        if (count == 0) {
            mCurrentFragmentType = FragmentType.SHOPPING_BAG;
        } else {
            mCurrentFragmentType = FragmentType.valueOf(name);
            if (mCurrentFragmentType == FragmentType.GIFT_CARD_ORDER_REVIEW) {
                this.isDisplayShoppingBagIcon = true;
            }
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onScreenNavigation(FragmentNavigation info, Bundle bundle) {
        switch (info) {
            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                break;
            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            case SHOPPING_BAG:
                openShoppingBag(bundle);
                break;
            case BACK_TO_MENUS:
                backToMenu(bundle);
                break;
            case GIFT_CARD_ORDER_REVIEW:
                openGiftCardOrderReview(bundle);
                break;
            case EDIT_GIFT_CARD_INFORMATION:
                openOGCByMailInputOrderDetailFragment(bundle);
                break;
            default:
                break;
        }
    }

    private void backToMenu(Bundle bundle) {
        // Defaults to 0 when the bundle has no continue-shopping value.
        int backValue = 0;
        if (bundle != null && bundle.containsKey(GIFT_CARD_CONTINUE_SHOPPING)) {
            backValue = bundle.getInt(GIFT_CARD_CONTINUE_SHOPPING);
        }
        if (bundle != null && bundle.containsKey(EXTRA_LANDING_FROM_GC_ORDER)) {
            this.isLandingFromGCOrderDetails = bundle.getBoolean(EXTRA_LANDING_FROM_GC_ORDER);
        }
        // A caller that came from gift card order details gets backValue as its result code, but
        // only when it is nonzero.
        if (this.isLandingFromGCOrderDetails) {
            if (backValue != 0) {
                setResult(backValue);
            }
        } else {

            Intent intent;
            Bundle bundleData = new Bundle();

            boolean isLandingToLandingScreen = false;
            if (bundle != null && bundle.containsKey("isLandingToLandingScreen")) {
                isLandingToLandingScreen = bundle.getBoolean("isLandingToLandingScreen", false);
            }
            // For example, a backValue of 5 with no landing flag opens the mail order screen with
            // isBackToGiftCardLanding. A backValue of 93, or a true landing flag, opens the gift
            // cards screen with extraOpenHomeScreen instead.
            if (backValue == 93 || isLandingToLandingScreen) {
                intent = new Intent(CartActivity.this, GiftCardsActivity.class);
                bundleData.putBoolean("extraOpenHomeScreen", true);
            } else {
                intent = new Intent(CartActivity.this, OrderGiftCardByMailActivity.class);
                bundleData.putBoolean("isBackToGiftCardLanding", true);
            }
            intent.putExtras(bundleData);
            startActivity(intent);
         }
        finish();
    }

    @Override
    public void setPrepopulateId() {

    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        // True only while the gift card order review is showing.
        return this.isDisplayShoppingBagIcon;
    }
}
