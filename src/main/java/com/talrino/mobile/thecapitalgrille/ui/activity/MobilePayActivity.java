/*
 * Runs the mobile pay flow inside one activity by swapping fragments for onboarding, landing,
 * help, QR scanning, check review, payment, confirmation and a gift card web view. The launching
 * intent and the stored ongoing-payment value choose the first screen in setViewFirst. After that,
 * each fragment calls onScreenNavigation through the listener it was given, which opens the next
 * fragment and records an analytics state. mCurrentFragmentType is the shared state that back
 * handling and tooltip hiding branch on. Every open method sets it, and onStackChanged re-derives
 * it from the back stack, so the fragment tags and the enum names must match.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.BuyGiftCardWebview;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayConfirmationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayHelpFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayLandingScreenFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayOnboardingFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayPaymentFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayReviewCheckFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayScanQRCodeFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.util.HashMap;

public class MobilePayActivity extends AbstractBaseActivity implements ScreenNavigation {

    /**
     * Created in onCreate, opened and closed by the hamburger navigation events, closed in onStop
     * and refreshed in onResume through refreshUserData.
     */
    NavigationDrawerController mNavigationDrawerController;
    /**
     * Intent extra key read in checkIntentExtra; when it is true, the landing screen and the lock
     * check dialog are shown first, and back finishes the activity.
     */
    public static final String INTENT_FROM_CHARGEBACK = "intentFromChargeBack";
    /**
     * Set only through setFromChargeback; onBackPressed finishes the activity when either this
     * flag or isFromChargebackDialog is true.
     */
    private boolean isFromChargeback;
    private boolean isFromChargebackDialog;
    /**
     * Passed as the second argument of makeFragmentTransaction by every open method except the
     * review check, which passes shouldAddFragment instead.
     */
    public static final boolean IS_SHOULD_ADD_FRAGMENT = true;
    /**
     * Bundle key read by openSettleCheckLandingFragment; a true value sets fromPaymentLocked, so
     * back then starts MainActivity instead of popping a screen.
     */
    public static final String PAYMENT_LOCKED_NAVIGATION = "PAYMENT_LOCKED_NAVIGATION";

    /**
     * Each constant's name is also the tag its fragment is stored under; onStackChanged turns the
     * last back stack name back into a constant with valueOf, so renaming a constant breaks both
     * lookup and back tracking for that screen.
     */
    public enum FragmentType {
        SETTLE_CHECK_ONBOARDING_SCREEN,
        SETTLE_CHECK_lANDING_SCREEN,
        SETTLE_CHECK_HELP,
        SETTLE_CHECK_SCAN_QR_CODE,
        SETTLE_CHECK_REVIEW_CHECK,
        SETTLE_CHECK_PAYMENT,
        SETTLE_CHECK_CONFIRMATION,
        ADD_GIFTCARD_WEBVIEW,
    }

    /**
     * Starts at onboarding, the screen on which back finishes the activity.
     */
    private FragmentType mCurrentFragmentType = FragmentType.SETTLE_CHECK_ONBOARDING_SCREEN;
    /**
     * Cached payment fragment, reassigned when the payment screen opens and when tooltips are
     * hidden; onBackPressed reads it only while the current type is SETTLE_CHECK_PAYMENT.
     */
    private MobilePayPaymentFragment mobilePayPaymentFragment;
    /**
     * Cleared only when launch resumes an ongoing payment, so that the review check opened then is
     * passed false instead of IS_SHOULD_ADD_FRAGMENT.
     */
    private boolean shouldAddFragment = true;
    /**
     * When true, back on the review check or confirmation screen finishes the activity; both of
     * those navigations set it to true, and the public setter lets other code clear it.
     */
    private boolean shouldNavigateToHomePage = true;
    /**
     * Updated only when the landing screen opens with a non-null bundle; a null bundle leaves the
     * previous value in place.
     */
    private boolean fromPaymentLocked = false;

    public boolean isShouldNavigateToHomePage() {
        return shouldNavigateToHomePage;
    }

    public void setShouldNavigateToHomePage(boolean shouldNavigateToHomePage) {
        this.shouldNavigateToHomePage = shouldNavigateToHomePage;
    }

    /**
     * Bundle from the "mobilePay" intent extra; it is null when the launching intent did not carry
     * one.
     */
    private Bundle mobilePayBundle;

    public Bundle getMobilePayBundle() {
        return mobilePayBundle;
    }

    public void setMobilePayBundle(Bundle mobilePayBundle) {
        this.mobilePayBundle = mobilePayBundle;
    }

    /**
     * @return the isFromChargeback
     */
    public boolean isFromChargeback() {
        return isFromChargeback;
    }

    /**
     * @param isFromChargeback the isFromChargeback to set
     */
    public void setFromChargeback(boolean isFromChargeback) {
        this.isFromChargeback = isFromChargeback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        mNavigationDrawerController = new NavigationDrawerController(this);
        init();
        mFooterView.setVisibility(View.GONE);
        // Extras must be read before setViewFirst, because its first branch depends on
        // isFromChargebackDialog.
        checkIntentExtra();
        setViewFirst();
    }

    /**
     * Reads the chargeback dialog flag and the mobile pay bundle from the launching intent
     */
    private void checkIntentExtra(){
        final Intent intent =  getIntent();

        // Defaults to false when the extra is absent.
        isFromChargebackDialog = intent.getBooleanExtra(INTENT_FROM_CHARGEBACK, false);
        setMobilePayBundle(intent.getBundleExtra("mobilePay"));
    }


    /**
     * Condition to set first view
     */
    private void setViewFirst() {
        // A null or empty value means no payment is in progress.
        String state = PreferenceManager.ON_GOING_PAYMENT.getStringValue(this);
        // The chargeback dialog takes priority over an ongoing payment. For example, with the flag
        // true and a stored payment state, the landing screen opens, not the review check.
        if(isFromChargebackDialog) {
            // Passing a null bundle leaves fromPaymentLocked unchanged.
            openSettleCheckLandingFragment(null);
            CommonUtils.showLockCheckDialog(this, null);
        }
        else if (!CommonUtils.isEmptyTextOrNull(state)) {
            // Must be cleared before openSettleReviewCheckFragment, which reads it.
            shouldAddFragment = false;
            PreferenceManager.HAS_PAYMENT.setBooleanValue(this, true);
            openSettleReviewCheckFragment();
        } else {
            PreferenceManager.HAS_PAYMENT.setBooleanValue(this,false);
            openOnBoardingSettleCheck();
            trackMobilePayUsage("mobile pay|Welcome");
        }
    }


    /* Settle Check On boarding Screen */
    private void openOnBoardingSettleCheck() {
        // Clearing the stored state means setViewFirst on a later launch takes the onboarding
        // branch again, not the review branch.
        PreferenceManager.ON_GOING_PAYMENT.setStringValue(this, "");
        mCurrentFragmentType = FragmentType.SETTLE_CHECK_ONBOARDING_SCREEN;
        MobilePayOnboardingFragment mobilePayOnboardingFragment = getMobilePayOnboardingFragment();
        // Reuses the fragment already stored under this tag; only a new instance needs the
        // navigation listener attached.
        if (mobilePayOnboardingFragment == null) {
            mobilePayOnboardingFragment = new MobilePayOnboardingFragment();
            mobilePayOnboardingFragment.setNavigationListener(this);
        }
        makeFragmentTransaction(mobilePayOnboardingFragment, IS_SHOULD_ADD_FRAGMENT, mCurrentFragmentType.name());
    }

    private MobilePayOnboardingFragment getMobilePayOnboardingFragment() {
        Fragment fragment = getFragment(FragmentType.SETTLE_CHECK_ONBOARDING_SCREEN.name());
        if (fragment != null && fragment instanceof MobilePayOnboardingFragment) {
            return (MobilePayOnboardingFragment)fragment;
        } else
            return null;
    }

    /* Settle Check landing fragment */
    private void openSettleCheckLandingFragment(Bundle mobilePayBundle) {
        mCurrentFragmentType = FragmentType.SETTLE_CHECK_lANDING_SCREEN;
        MobilePayLandingScreenFragment settleCheckLandingFragment = getSettleCheckLandingFragment();
        if (settleCheckLandingFragment == null) {
            settleCheckLandingFragment = new MobilePayLandingScreenFragment();
            settleCheckLandingFragment.setNavigationListener(this);
        }
        // A bundle without the key gives false, so landing from any other source turns the
        // locked-back behaviour off.
        if (mobilePayBundle != null)
            fromPaymentLocked = mobilePayBundle.getBoolean(PAYMENT_LOCKED_NAVIGATION, false);

        makeFragmentTransaction(settleCheckLandingFragment, IS_SHOULD_ADD_FRAGMENT, mCurrentFragmentType.name());
    }
    private MobilePayLandingScreenFragment getSettleCheckLandingFragment() {
        Fragment fragment = getFragment(FragmentType.SETTLE_CHECK_lANDING_SCREEN.name());
        if (fragment != null && fragment instanceof MobilePayLandingScreenFragment) {
            return (MobilePayLandingScreenFragment)fragment;
        } else
            return null;
    }

    /* Settle Check Help Fragment */
    private void openSettleCheckHelpFragment(Bundle mobilePayBundle) {
        mCurrentFragmentType = FragmentType.SETTLE_CHECK_HELP;
        MobilePayHelpFragment settleHelpFragment = getSettleHelpFragment();
        if (settleHelpFragment == null) {
            settleHelpFragment = new MobilePayHelpFragment();
            settleHelpFragment.setNavigationListener(this);
        }
        // Arguments are replaced on both new and reused instances, so the help screen reflects the
        // latest bundle.
        settleHelpFragment.setArguments(mobilePayBundle);
        makeFragmentTransaction(settleHelpFragment, IS_SHOULD_ADD_FRAGMENT, mCurrentFragmentType.name());
    }
    private MobilePayHelpFragment getSettleHelpFragment() {
        Fragment fragment = getFragment(FragmentType.SETTLE_CHECK_HELP.name());
        if (fragment != null && fragment instanceof MobilePayHelpFragment) {
            return (MobilePayHelpFragment)fragment;
        } else
            return null;
    }

    /* Settle Check Scan QR Fragment */
    private void openSettleScanQRCodeFragment() {
        mCurrentFragmentType = FragmentType.SETTLE_CHECK_SCAN_QR_CODE;
        // The old scanner fragment is removed, so each visit gets a fresh instance rather than the
        // reuse the other screens use.
        resetMobilePayScanQRCodeFragment();
        MobilePayScanQRCodeFragment mobilePayScanQRCodeFragment = new MobilePayScanQRCodeFragment();
        mobilePayScanQRCodeFragment.setNavigationListener(this);
        makeFragmentTransaction(mobilePayScanQRCodeFragment, IS_SHOULD_ADD_FRAGMENT, mCurrentFragmentType.name());
    }

    /**
     * Removes an existing scan QR code fragment before a new one is added
     */
    private void resetMobilePayScanQRCodeFragment() {
        Fragment fragment = getFragment(FragmentType.SETTLE_CHECK_SCAN_QR_CODE.name());
        if (fragment != null && fragment instanceof MobilePayScanQRCodeFragment) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /* Settle Review Check Fragment */
    private void openSettleReviewCheckFragment() {
         mCurrentFragmentType = FragmentType.SETTLE_CHECK_REVIEW_CHECK;
        MobilePayReviewCheckFragment settleReviewCheckFragment = getSettleReviewCheckFragment();
        if (settleReviewCheckFragment == null) {
            settleReviewCheckFragment = new MobilePayReviewCheckFragment();
            settleReviewCheckFragment.setNavigationListener(this);
        }
        // False only on the launch path that resumes an ongoing payment; every later navigation
        // reaches here with true.
        makeFragmentTransaction(settleReviewCheckFragment, shouldAddFragment, mCurrentFragmentType.name());

    }
    private MobilePayReviewCheckFragment getSettleReviewCheckFragment() {
        Fragment fragment = getFragment(FragmentType.SETTLE_CHECK_REVIEW_CHECK.name());
        if (fragment != null && fragment instanceof MobilePayReviewCheckFragment) {
            return (MobilePayReviewCheckFragment)fragment;
        } else
            return null;
    }

    /* Settle Payment Fragment */
    private void openSettleCheckPaymentFragment() {
        mCurrentFragmentType = FragmentType.SETTLE_CHECK_PAYMENT;

        // Stored in the field because onBackPressed and hideSimpleTooltip work on this instance.
        mobilePayPaymentFragment = getSettleCheckPaymentFragment();
        if (mobilePayPaymentFragment == null) {
            mobilePayPaymentFragment = new MobilePayPaymentFragment();
            mobilePayPaymentFragment.setNavigationListener(this);
        }

        makeFragmentTransaction(mobilePayPaymentFragment, IS_SHOULD_ADD_FRAGMENT, mCurrentFragmentType.name());

    }

    private MobilePayPaymentFragment getSettleCheckPaymentFragment() {
        Fragment fragment = getFragment(FragmentType.SETTLE_CHECK_PAYMENT.name());
        if (fragment != null && fragment instanceof MobilePayPaymentFragment) {
            return (MobilePayPaymentFragment)fragment;
        } else
            return null;
    }

    /* Settle Confirmation Fragment */
    private void openSettleCheckConfirmationFragment(Bundle argument) {
        mCurrentFragmentType = FragmentType.SETTLE_CHECK_CONFIRMATION;
        MobilePayConfirmationFragment settleCheckConfirmationFragment = getSettleCheckConfirmationFragment();
        if (settleCheckConfirmationFragment == null) {
            settleCheckConfirmationFragment = new MobilePayConfirmationFragment();
            settleCheckConfirmationFragment.setNavigationListener(this);
        }
        // Arguments are replaced even when an existing confirmation fragment is reused.
        settleCheckConfirmationFragment.setArguments(argument);
        makeFragmentTransaction(settleCheckConfirmationFragment, IS_SHOULD_ADD_FRAGMENT, mCurrentFragmentType.name());
    }

    private MobilePayConfirmationFragment getSettleCheckConfirmationFragment() {
        Fragment fragment = getFragment(FragmentType.SETTLE_CHECK_CONFIRMATION.name());
        if (fragment != null && fragment instanceof MobilePayConfirmationFragment) {
            return (MobilePayConfirmationFragment)fragment;
        } else
            return null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with lifecycleStart in onResume, so AEP lifecycle tracking covers only the time
        // in the foreground.
        AEPUtils.lifecyclePause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        // Refreshes the drawer's user data each time the activity returns to the foreground.
        refreshUserData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.mNavigationDrawerController != null) {
            this.mNavigationDrawerController.close();
        }
    }


    @Override
    public void onBackPressed() {

        // Tooltips are hidden before any branch, so none stays on screen after the activity
        // finishes or changes screens.
        hideSimpleTooltip();

        // The branches are checked in order, so earlier ones win. For example, on the payment
        // screen in split mode with fromPaymentLocked true, MainActivity is started rather than
        // leaving split mode.
        if (mCurrentFragmentType == FragmentType.SETTLE_CHECK_ONBOARDING_SCREEN) {
            finish();
        } else if ((mCurrentFragmentType == FragmentType.SETTLE_CHECK_REVIEW_CHECK ||
                mCurrentFragmentType == FragmentType.SETTLE_CHECK_CONFIRMATION) && isShouldNavigateToHomePage()) {
            finish();
        } else if (fromPaymentLocked) {
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
            // forward and the activities above it, this one included, are cleared; finish is not
            // called here.
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivityIntent);
        } else if (isFromChargeback() || isFromChargebackDialog) {
            finish();
        } else if (mCurrentFragmentType == FragmentType.SETTLE_CHECK_PAYMENT && mobilePayPaymentFragment.isSplitPaymentMode()) {
            // Without a gift card adapter, back behaves normally; otherwise split mode is turned
            // off, and calling onResume redraws the payment screen in its normal mode, leaving the
            // fragment in place.
            if(mobilePayPaymentFragment.getScGCAdapter() == null) {
                super.onBackPressed();
            }else{
                mobilePayPaymentFragment.setFromBackButton(true);
                mobilePayPaymentFragment.setSplitPaymentMode(false);
                mobilePayPaymentFragment.onResume();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after the super call discards everything the superclass saved, fragment state
        // included, so a recreated activity builds its first screen again through setViewFirst.
        outState.clear();
    }


    private void hideSimpleTooltip() {
        // Only the payment and review check screens have tooltips; other types fall through
        // without action.
        switch (mCurrentFragmentType) {
            case SETTLE_CHECK_PAYMENT:
                // Looked up again by tag instead of trusting the cached field, and a null result
                // is skipped.
                mobilePayPaymentFragment = getSettleCheckPaymentFragment();
                if (mobilePayPaymentFragment != null) {
                    mobilePayPaymentFragment.hideCvvTooltip();
                    if (mobilePayPaymentFragment.getSavedCardAdapter() != null) {
                        mobilePayPaymentFragment.getSavedCardAdapter().hideCvvTooltip();
                    }
                }
                break;

            case SETTLE_CHECK_REVIEW_CHECK:
                MobilePayReviewCheckFragment mobilePayReviewCheckFragment = getSettleReviewCheckFragment();
                if (mobilePayReviewCheckFragment != null) {
                    mobilePayReviewCheckFragment.hideTipTooltip();
                }
                break;
        }
    }


    @Override
    public void onScreenNavigation(FragmentNavigation type, Bundle bundle) {

        // Default tag used by the landing and help cases; the other cases overwrite it, and null
        // means nothing is recorded.
        String analyticsTag = "mobile pay|pay your check";
        switch (type) {
            case SETTLE_CHECK_ONBOARDING_SCREEN:
                openOnBoardingSettleCheck();
                analyticsTag = "mobile pay|Welcome";
                break;

            case SETTLE_CHECK_lANDING_SCREEN:
                openSettleCheckLandingFragment(bundle);
                break;

            case SETTLE_CHECK_HELP:
                openSettleCheckHelpFragment(bundle);
                break;

            case SETTLE_CHECK_SCAN_QR_CODE:
                openSettleScanQRCodeFragment();
                analyticsTag = "mobile pay|pay your check|scan qr code";
                break;

            case SETTLE_CHECK_REVIEW_CHECK:
                setShouldNavigateToHomePage(true);
                openSettleReviewCheckFragment();
                analyticsTag = "mobile pay|pay your check|payment";
                break;
            case SETTLE_CHECK_PAYMENT:
                openSettleCheckPaymentFragment();
                analyticsTag = "mobile pay|pay your check|select payment";
                break;

            case SETTLE_CHECK_CONFIRMATION:
                // Removes the up arrow on the confirmation screen.
                if (getSupportActionBar() != null){
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                // Makes back on the confirmation screen finish the activity instead of returning
                // to payment.
                setShouldNavigateToHomePage(true);
                openSettleCheckConfirmationFragment(bundle);
                analyticsTag = null;
                break;

            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                analyticsTag = null;
                break;

            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                analyticsTag = null;
                break;
            case ADD_GIFTCARD_WEBVIEW:
                openGiftCardWebview(bundle);
                analyticsTag = "payment|add gift card";
                break;
            default:
                analyticsTag = null;
                break;
        }

        if (analyticsTag != null) {
            // Builds the analytics data map for the chosen tag; only the gift card tag adds the
            // initiated flag with value "1" before the state is sent.
            HashMap<String, Object> hashMap = TalrinoAnalyticUtils.setDataStateAnalytic(getApplicationContext(), CommonUtils.isGPSEnabled(getApplicationContext()), analyticsTag, "mobile pay");
            if(analyticsTag.equalsIgnoreCase("payment|add gift card")) {
                hashMap.put("talrino.tcg.payment.giftCardInititated", "1");
            }
            TalrinoAnalyticUtils.setStateAnalytic(analyticsTag, hashMap);
        }
    }

    private void openGiftCardWebview(Bundle bundle) {
        mCurrentFragmentType = FragmentType.ADD_GIFTCARD_WEBVIEW;
        BuyGiftCardWebview buyGiftCardWebview = getGiftCardWebview();
        if (buyGiftCardWebview == null) {
            buyGiftCardWebview = new BuyGiftCardWebview();
            buyGiftCardWebview.setNavigationListener(this);
            // A new web view takes the bundle as its arguments; a reused one merges it into its
            // existing arguments, so keys in the new bundle overwrite older values.
            buyGiftCardWebview.setArguments(bundle);
        } else {
            buyGiftCardWebview.getArguments().putAll(bundle);
        }
        makeFragmentTransaction(buyGiftCardWebview, IS_SHOULD_ADD_FRAGMENT, mCurrentFragmentType.name());
    }

    private BuyGiftCardWebview getGiftCardWebview() {
        Fragment fragment = getFragment(FragmentType.ADD_GIFTCARD_WEBVIEW.name());
        if (fragment != null && fragment instanceof BuyGiftCardWebview) {
            return (BuyGiftCardWebview) fragment;
        } else
            return null;
    }

    @Override
    public void setPrepopulateId() {

    }

    /**
     * Sends the same state analytics as onScreenNavigation but without extra keys; called only for
     * the onboarding branch at launch.
     */
    private void trackMobilePayUsage(String analyticsId){
        TalrinoAnalyticUtils.setStateAnalytic(analyticsId,
                TalrinoAnalyticUtils.setDataStateAnalytic(getApplicationContext(), CommonUtils.isGPSEnabled(getApplicationContext()),
                        analyticsId, "mobile pay"));
    }

    @Override
    protected void onStackChanged(String lastFragment, int backStackCount) {
        // An empty back stack maps to onboarding, so back there finishes the activity. Otherwise,
        // the last entry's name must be a FragmentType name, or valueOf throws
        // IllegalArgumentException.
        if (backStackCount == 0){
            mCurrentFragmentType = FragmentType.SETTLE_CHECK_ONBOARDING_SCREEN;
        } else{
            mCurrentFragmentType = FragmentType.valueOf(lastFragment);
        }



    }

    public void refreshUserData() {
         // Guarded because the controller is null until onCreate has run.
         if ( mNavigationDrawerController != null)
             mNavigationDrawerController.refreshUserdata();
    }
}
