/*
 * Hosts the gift card screens (landing page, balance check and eGift card purchase).
 * setRouteGiftCard picks the first screen from the launch intent, and the fragments switch screens
 * later through onScreenNavigation. Each screen is added under its FragmentType name, and
 * mCurrentFragmentType follows the visible one through the open methods and onStackChanged.
 * onResume uses that type and the shared LAST_FRAGMENT preference to choose between a full
 * preferred-restaurant check in the footer and a lighter location recheck. When launched with
 * EXTRA_OPEN_HOME_SCREEN, back from the landing page goes to a fresh MainActivity task.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.CheckBalanceFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.EGiftCardFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.GiftCardsLandingFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.ui.view.FooterView;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.text.ParseException;

public class GiftCardsActivity extends AbstractBaseActivity implements ScreenNavigation,
        FooterView.FooterClickedListener, FooterView.OnChangeLocationListener {

    /**
     * Only the key's presence matters; onCreate ignores its value.
     */
    public static final String EXTRA_OPEN_HOME_SCREEN = "extraOpenHomeScreen";

    private FragmentType mCurrentFragmentType;

    NavigationDrawerController mNavigationDrawerController;

    /**
     * Set once in onCreate and read only by onBackPressed.
     */
    private boolean goToHomeScreen = false;

    /**
     * An empty back stack means the landing page is showing; otherwise the entry name is parsed
     * with valueOf, so back-stack names must match FragmentType constants.
     */
    @Override
    protected void onStackChanged(String name, int count) {
        if (count == 0) {
            mCurrentFragmentType = FragmentType.GIFT_CARDS;
        } else {
            mCurrentFragmentType = FragmentType.valueOf(name);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        mNavigationDrawerController = new NavigationDrawerController(this);
        init();
        // The first screen is chosen before the extras are checked for the home-screen key, which
        // only affects back handling.
        setRouteGiftCard();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(EXTRA_OPEN_HOME_SCREEN)) {
            goToHomeScreen = true;
        }
    }

    private void setRouteGiftCard() {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();

        FragmentNavigation param;

        // A bundle without the TalrinoParserUrlWebView extra falls back to the landing page, as
        // does no bundle at all; any FragmentNavigation value other than the three handled opens
        // nothing.
        if (bundle != null) {
            if (intent.getSerializableExtra("TalrinoParserUrlWebView") != null) {
                param = (FragmentNavigation) intent.getSerializableExtra("TalrinoParserUrlWebView");
            } else {
                param = FragmentNavigation.GIFT_CARDS;
            }
            switch (param) {
                case CHECK_GIFT_CARDS:
                    // At launch the balance screen is added with false as
                    // makeFragmentTransaction's second argument, while onScreenNavigation passes
                    // true.
                    openCheckBalanceFragment(false);
                    break;
                case EGIFT_CARDS:
                    openBuyEGiftCardFragment();
                    break;
                case GIFT_CARDS:
                    openGiftCardsLandingPage();
                    break;
                default:
                    break;
            }

        } else {
            openGiftCardsLandingPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        // The footer is looked up and its listener set on each resume.
        mFooterView = (FooterView) findViewById(R.id.footer);
        mFooterView.setFooterListener(this);
        String lastFragment = PreferenceManager.LAST_FRAGMENT.getStringValue(this);
        boolean isFromLogin = PreferenceManager.IS_AFTER_LOGIN.getBooleanValue(this);

        // Example: after the payment activity stored PAYMENT in LAST_FRAGMENT, resuming here on
        // GIFT_CARDS is a mismatch and gets a full check. Resuming on the same type runs the full
        // check only when IS_AFTER_LOGIN is set, and otherwise just checkLocationAfterMinimize.
        // The name comparison ignores case.
        if ((lastFragment == null) || !lastFragment.equalsIgnoreCase(mCurrentFragmentType.name())){
            checkPreferredRestaurant();
        } else if (isFromLogin){
            checkPreferredRestaurant();
        }
        else {
            mFooterView.checkLocationAfterMinimize();
        }
        // Stored after the comparison, so the next resume compares against this screen.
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
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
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
    public void onPostCreate(@Nullable final Bundle savedInstanceState, @Nullable final PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.syncState();
        }
    }

    @Override
    public void onShowOfflineMenu() {
        showOfflineModeDialog();
    }

    @Override
    public void onShowSearchLocation() {
        Intent locationIntent = new Intent(GiftCardsActivity.this, LocationActivity.class);
        startActivity(locationIntent);
    }

    @Override
    public void onClickYesButton() {

    }

    @Override
    public void onClickNoButton() {

    }

    /**
     * A location change from the footer reruns the preferred restaurant check.
     */
    @Override
    public void onChangeLocation() {
        checkPreferredRestaurant();
    }

    @Override
    public void onScreenNavigation(final FragmentNavigation fragType, final Bundle bundle) {

        switch (fragType) {
            case CHECK_GIFT_CARDS:
                openCheckBalanceFragment(true);
                break;
            case EGIFT_CARDS:
                openBuyEGiftCardFragment();
                break;
            case GIFT_CARDS:
                openGiftCardsLandingPage();
                break;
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

    public enum FragmentType {
        GIFT_CARDS,
        CHECK_GIFT_CARDS,
        EGIFT_CARDS,
    }

    private void openBuyEGiftCardFragment() {
        // The current type is set to EGIFT_CARDS and the fragment is added under that tag, so
        // getBuyEGiftFragment, which looks up the EGIFT_CARDS tag, finds it.
        mCurrentFragmentType = FragmentType.EGIFT_CARDS;
        EGiftCardFragment eGiftFragment = getBuyEGiftFragment();

        if (eGiftFragment == null) {
            eGiftFragment = new EGiftCardFragment();
            eGiftFragment.setNavigationListener(this);
        }

        if (!eGiftFragment.isAdded()) {
            makeFragmentTransaction(eGiftFragment, true, mCurrentFragmentType.name());
        }
    }

    private EGiftCardFragment getBuyEGiftFragment() {
        Fragment eGiftCardFragment = getFragment(FragmentType.EGIFT_CARDS.name());

        if (eGiftCardFragment != null && eGiftCardFragment instanceof EGiftCardFragment) {
            return (EGiftCardFragment) eGiftCardFragment;
        }
        return null;
    }

    /**
     * Reuses the fragment under the GIFT_CARDS tag if present and adds it with false, unlike the
     * eGift screen, which passes true.
     */
    private void openGiftCardsLandingPage() {
        mCurrentFragmentType = FragmentType.GIFT_CARDS;
        GiftCardsLandingFragment giftCardsFragment = getGiftCardsLandingFragment();

        if (giftCardsFragment == null) {
            giftCardsFragment = new GiftCardsLandingFragment();
            giftCardsFragment.setNavigationListener(this);
        }

        if (!giftCardsFragment.isAdded()) {
            makeFragmentTransaction(giftCardsFragment, false, mCurrentFragmentType.name());
        }
    }

    private GiftCardsLandingFragment getGiftCardsLandingFragment() {
        Fragment giftCardsFragment = getFragment(FragmentType.GIFT_CARDS.name());

        if (giftCardsFragment != null && giftCardsFragment instanceof GiftCardsLandingFragment) {
            return (GiftCardsLandingFragment) giftCardsFragment;
        }
        return null;
    }

    /**
     * An attached fragment under the CHECK_GIFT_CARDS tag is reused and not added again;
     * addToBackStack is only forwarded to makeFragmentTransaction.
     */
    private void openCheckBalanceFragment(final boolean addToBackStack) {
        mCurrentFragmentType = FragmentType.CHECK_GIFT_CARDS;
        CheckBalanceFragment checkBalanceFragment = getCheckBalanceFragment();

        if (checkBalanceFragment == null) {
            checkBalanceFragment = new CheckBalanceFragment();
            checkBalanceFragment.setNavigationListener(this);
        }

        if (!checkBalanceFragment.isAdded()) {
            makeFragmentTransaction(checkBalanceFragment, addToBackStack, mCurrentFragmentType.name());
        }
    }

    private CheckBalanceFragment getCheckBalanceFragment() {
        Fragment checkBalanceFragment = getFragment(FragmentType.CHECK_GIFT_CARDS.name());

        if (checkBalanceFragment != null && checkBalanceFragment instanceof CheckBalanceFragment) {
            return (CheckBalanceFragment) checkBalanceFragment;
        }
        return null;
    }

    @Override
    public void setPrepopulateId() {
    }

    /**
     * The listener is set again before the check; a ParseException from the footer is logged and
     * dropped, leaving the screen as it is.
     */
    private void checkPreferredRestaurant() {
        mFooterView.setFooterListener(this);
        try {
            mFooterView.checkPreferredRestaurant();
        } catch (final ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
    }

    /**
     * The home-screen jump applies only on the landing page of an activity launched with
     * EXTRA_OPEN_HOME_SCREEN. The flags clear the task so MainActivity starts as its new root, and
     * this activity is finished. Every other case uses the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (goToHomeScreen && mCurrentFragmentType == FragmentType.GIFT_CARDS) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
