/*
 * Hosts the account-settings screens as fragments in one drawer layout and switches between them
 * when a fragment reports a FragmentNavigation value through onScreenNavigation. Each open method
 * records the target in mCurrentFragmentType, reuses a fragment already registered under that
 * type's name or creates a new one, and shows it with that name as its tag. onStackChanged turns
 * the tag back into mCurrentFragmentType, and onResume saves it as the last fragment. The
 * saved-card and edit-card paths first fetch a session token from PaymentService, then build a
 * query-string URL and start BAMSWebViewActivity from the current payment fragment.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.AddressFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.BuyGiftCardWebview;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ChangePassFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.CheckoutInfoFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.EditProfileFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.EmailFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ExpressSettingsFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ExpressSettingsLandingFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ExpressSettingsPayFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.FavoriteFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ForgotPassFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.PaymentInformationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.PhoneFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.PreferencesFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.PreferencesOnboarding2Fragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.SecurityQuestionFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.SettingsFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.SessionTokenModel;
import com.dorvavio.droid.talrino.ui.model.TransactionModel;
import com.dorvavio.droid.talrino.util.BamsController;

import java.util.HashMap;

/**
 * This class is the main entry point for all Settings screens and
 * to provide common navigation between them.
 *
 */
public class SettingsActivity extends AbstractBaseActivity implements ScreenNavigation {

    /**
     * Key values to be set or use for intent invocation
     */
    public static final String INTENT_FROM_CONTACT_US = "intentFromContactUs";
    /**
     * Boolean extra; when true, the activity opens on the payment-information screen instead of
     * the settings list.
     */
    public static final String INTENT_FROM_CARD_ACKNOWLEDGEMENT = "intentFromCardAcknowledgement";
    /**
     * Records which card flow (SAVEDCARD or EDITCARD) asked for a session token, so onGetSession
     * can later pick which URL to build once the asynchronous callback returns.
     */
    private FragmentNavigation mFragmentNavigation;


    /**
     * Class variables for Settings Module
     */
    private Bundle bundleContactUs;
    /**
     * Card chosen for editing, taken from the navigation bundle in the EDITCARD case and read only
     * in onGetSession. It must be set before the token request, which is why it is assigned before
     * getSessionToken is called.
     */
    private CreditCardSubmitModel creditCardData;
    /**
     * Type of the screen currently shown; its name() is the fragment tag and the value saved on
     * resume. onCreate always opens a screen, and each open method sets this field, so it is
     * non-null by the time onResume calls name().
     */
    private FragmentType mCurrentFragmentType;

    /**
     * Navigation functionality workers
     */
    private NavigationDrawerController mNavigationDrawerController;

    /**
     * The shared action-bar menu from the base activity is not inflated for this screen.
     */
    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        // The drawer controller is created before any screen opens, because refreshUserProfileData
        // and the hamburger cases rely on it.
        mNavigationDrawerController = new NavigationDrawerController(this);
        init();

        // The launch intent decides the first screen. A card-acknowledgement launch goes straight
        // to payment information; any other launch shows the settings list, which is the root
        // screen.
        if (isFromCardAcknowledgement()) {
            openPaymentInfoFragment();
        } else {
            openSettingsFragment();
        }

        // The contact-us bundle is read only after the first screen is shown. When it is present,
        // back handling runs at once on that screen.
        setExtrasDetail();
        if (bundleContactUs != null) {
            onBackPressed();
        }
    }

    /**
     * Returns false when there is no intent or the extra is absent, because getBooleanExtra falls
     * back to false.
     */
    private boolean isFromCardAcknowledgement() {

        Intent intent = getIntent();
        if (intent == null)
            return false;
        return intent.getBooleanExtra(INTENT_FROM_CARD_ACKNOWLEDGEMENT, false);
    }

    /**
     * Stores the contact-us bundle extra in bundleContactUs, or leaves it null when the intent or
     * the extra is missing.
     */
    private void setExtrasDetail() {

        Intent intent = getIntent();
        if (intent == null)
            return;

        bundleContactUs = intent.getBundleExtra(INTENT_FROM_CONTACT_US);
    }

    /**
     * Starts the analytics lifecycle and saves the current fragment type's name so the last screen
     * is remembered. onPause pauses the same lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        PreferenceManager.LAST_FRAGMENT.setStringValue(this,
                mCurrentFragmentType.name());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AEP SDK
        AEPUtils.lifecyclePause();
    }

    /**
     * Runs the default save and then empties the bundle. No saved fragment or view state reaches a
     * recreated activity, so onCreate rebuilds the screen from the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Method to navigate from on fragment to another.
     *
     * @param screenNavigation Enum value to be passed.
     * @param data             Bundle instance with data.
     */
    @Override
    public void onScreenNavigation(final FragmentNavigation screenNavigation,
                                   final Bundle data) {
        // Maps each navigation value to an action. The drawer values only open or close the
        // drawer, HOME finishes the activity, the two card values start the session-token request,
        // and every other value opens a fragment. A value not listed here does nothing.
        switch (screenNavigation) {
            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                break;
            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            case HOME:
                finish();
                break;
            case CHECKOUT_INFO:
                openCheckoutInfoFragment();
                break;
            case EDIT_PROFILE:
                openEditProfileFragment();
                break;
            case FAVORITES:
                // Favorites is always opened with null arguments, so no bundle from the caller
                // reaches it.
                openFavoriteFragment(null);
                break;
            case PREFERENCES:
                openPreferencesFragment();
                break;
            case PREFERENCES_SCREEN:
                openPreferencesScreenFragment();
                break;
            case EDIT_PHONE:
                openPhoneFragment(data);
                break;
            case EDIT_EMAIL:
                openEditEmailFragment();
                break;
            case EDIT_PASSWORD:
                openEditPasswordFragment();
                break;
            case EDIT_SECURITY_QUESTION:
                openSecurityQuestionFragment();
                break;
            case EDIT_ADDRESS:
                openAddressFragment(data);
                break;
            case FORGOT_PASSWORD:
                openForgotPasswordFragment(null);
                break;
            case PAYMENT_INFO:
                openPaymentInfoFragment();
                break;
            case EXPRESS_SETTINGS:
                openExpressSettingsLandingFragment();
                break;
            case EXPRESS_SETTINGS_GIFT_CARD_ORDERS:
                openExpressSettingsGiftCardOrdersFragment();
                break;
            case EXPRESS_PAYMENTS_GIFT_CARD_ORDERS:
                openExpressPaymentsOrdersFragment();
                break;
            case SAVEDCARD:
                // The flow type is recorded before the asynchronous token request so that
                // onGetSession knows to build the vault-card URL.
                mFragmentNavigation = FragmentNavigation.SAVEDCARD;
                getSessionToken();
                break;
            case EDITCARD:
                mFragmentNavigation = FragmentNavigation.EDITCARD;
                // Reads the card under the key "paymentInfoCreditCardDataKey". This case needs a
                // non-null bundle holding a CreditCardSubmitModel, because onGetSession reads its
                // fields.
                creditCardData = (CreditCardSubmitModel) data.getSerializable("paymentInfoCreditCardDataKey");
                getSessionToken();
                break;
            case ADD_GIFTCARD_WEBVIEW:
                mFragmentNavigation = FragmentNavigation.ADD_GIFTCARD_WEBVIEW;

                // Builds the analytics context for the add-gift-card state from the GPS-enabled
                // flag, the state name and the section. It then adds a gift-card-initiated flag of
                // "1" and sends the state before the web view opens.
                HashMap<String, Object> contextData = TalrinoAnalyticUtils.setDataStateAnalytic(getApplicationContext(),
                        CommonUtils.isGPSEnabled(getApplicationContext()),
                        "payment|add gift card", "my account");
                contextData.put("talrino.tcg.payment.giftCardInititated", "1");
                TalrinoAnalyticUtils.setStateAnalytic("payment|add gift card", contextData);

                openGiftCardWebview(data);
                break;
            case RESET_PASSWORD_WEB:
                openResetPasswordWeb(data);
                break;
        }
    }


    /**
     * Shows the gift-card web view. A new instance gets the listener and the bundle as its
     * arguments. An existing instance keeps its listener, and the new bundle's keys are merged
     * into its current arguments, so a key in both takes the new value.
     */
    private void openGiftCardWebview(Bundle data) {
        mCurrentFragmentType = FragmentType.ADD_GIFTCARD_WEBVIEW;

        BuyGiftCardWebview buyGiftCardWebview = getGiftCardWebview();
        if (buyGiftCardWebview == null) {
            buyGiftCardWebview = new BuyGiftCardWebview();
            buyGiftCardWebview.setNavigationListener(this);
            buyGiftCardWebview.setArguments(data);
        } else {
            Bundle bundle = buyGiftCardWebview.getArguments();
            bundle.putAll(data);
        }

        makeFragmentTransaction(buyGiftCardWebview, true,
                mCurrentFragmentType.name());
    }

    private BuyGiftCardWebview getGiftCardWebview() {
        Fragment fragment = getFragment(MobilePayActivity.FragmentType.ADD_GIFTCARD_WEBVIEW.name());

        if (fragment != null && fragment instanceof BuyGiftCardWebview) {
            return (BuyGiftCardWebview) fragment;
        } else {
            return null;
        }
    }

    /**
     * Follows the common open pattern: hide the footer, set the current type, reuse the fragment
     * found by tag or create one, and show it with the type name as its tag. The listener is set
     * again on reused instances too.
     */
    private void openPreferencesFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.PREFERENCES;

        PreferencesFragment preferencesFragment = getPreferencesFragment();
        if (preferencesFragment == null) {
            preferencesFragment = new PreferencesFragment();
        }
        preferencesFragment.setNavigationListener(this);
        makeFragmentTransaction(preferencesFragment, true, mCurrentFragmentType.name());
    }

    /**
     * Finds the fragment by tag and returns it only if it has the expected class; anything else
     * gives null, which tells the open method to create a new one. The other getters here work the
     * same way.
     */
    public PreferencesFragment getPreferencesFragment() {
        Fragment fragment = getFragment(FragmentType.PREFERENCES.name());
        if (fragment != null && fragment instanceof PreferencesFragment) {
            return (PreferencesFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * Opens the second preferences screen in its own entry tagged PREFERENCES_SCREEN, with the
     * listener set on every call.
     */
    private void openPreferencesScreenFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.PREFERENCES_SCREEN;

        PreferencesOnboarding2Fragment preferencesScreenFragment = getPreferencesScreenFragment();
        if (preferencesScreenFragment == null) {
            preferencesScreenFragment = new PreferencesOnboarding2Fragment();
        }
        preferencesScreenFragment.setNavigationListener(this);
        makeFragmentTransaction(preferencesScreenFragment, true, mCurrentFragmentType.name());
    }

    public PreferencesOnboarding2Fragment getPreferencesScreenFragment() {
        Fragment fragment = getFragment(FragmentType.PREFERENCES.name());
        if (fragment != null && fragment instanceof PreferencesOnboarding2Fragment) {
            return (PreferencesOnboarding2Fragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * setArguments replaces any earlier arguments with the given bundle, which is null when called
     * from onScreenNavigation.
     */
    private void openFavoriteFragment(final Bundle data) {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.FAVORITE;

        FavoriteFragment favoriteFragment = getFavoriteFragment();
        if (favoriteFragment == null) {
            favoriteFragment = new FavoriteFragment();
        }
        favoriteFragment.setNavigationListener(this);
        favoriteFragment.setArguments(data);
        makeFragmentTransaction(favoriteFragment, true,
                mCurrentFragmentType.name());
    }

    /**
     * Opens the address editor with the caller's bundle as its arguments and reattaches the
     * listener each time.
     */
    private void openAddressFragment(Bundle data) {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.EDIT_ADDRESS;

        AddressFragment addressFragment = getAddressFragment();
        if (addressFragment == null) {
            addressFragment = new AddressFragment();
        }
        addressFragment.setNavigationListener(this);
        addressFragment.setArguments(data);
        makeFragmentTransaction(addressFragment, true,
                mCurrentFragmentType.name());

    }

    /**
     * The listener is set only when a new instance is created; a reused fragment keeps the
     * listener it was given at creation. Several open methods below follow the same rule.
     */
    private void openSecurityQuestionFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.EDIT_SECURITY_QUESTION;

        SecurityQuestionFragment securityQuestionFragment = getSecurityQuestionFragment();
        if (securityQuestionFragment == null) {
            securityQuestionFragment = new SecurityQuestionFragment();
            securityQuestionFragment.setNavigationListener(this);
        }
        makeFragmentTransaction(securityQuestionFragment, true,
                mCurrentFragmentType.name());
    }

    private void openEditPasswordFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.EDIT_PASSWORD;

        ChangePassFragment changePassFragment = getChangePassFragment();
        if (changePassFragment == null) {
            changePassFragment = new ChangePassFragment();
            changePassFragment.setNavigationListener(this);
        }
        makeFragmentTransaction(changePassFragment, true, mCurrentFragmentType.name());

    }

    private void openEditEmailFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.EDIT_EMAIL;

        EmailFragment emailFragment = getEmailFragment();
        if (emailFragment == null) {
            emailFragment = new EmailFragment();
            emailFragment.setNavigationListener(this);
        }
        makeFragmentTransaction(emailFragment, true,
                mCurrentFragmentType.name());

    }

    private void openEditProfileFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.EDIT_PROFILE;

        EditProfileFragment editProfileFragment = getEditProfileFragment();
        if (editProfileFragment == null) {
            editProfileFragment = new EditProfileFragment();
        }
        editProfileFragment.setNavigationListener(this);
        makeFragmentTransaction(editProfileFragment, true,
                mCurrentFragmentType.name());
    }

    /**
     * Opens the phone editor. Like the address screen, it passes the navigation bundle through as
     * its arguments.
     */
    private void openPhoneFragment(Bundle data) {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.EDIT_PHONE;

        PhoneFragment phoneFragment = getPhoneFragment();
        if (phoneFragment == null) {
            phoneFragment = new PhoneFragment();
        }
        phoneFragment.setNavigationListener(this);
        phoneFragment.setArguments(data);
        makeFragmentTransaction(phoneFragment, true, mCurrentFragmentType.name());
    }

    /**
     * Unlike the other open methods, this one leaves the footer visibility unchanged. It always
     * receives null arguments from onScreenNavigation.
     */
    private void openForgotPasswordFragment(final Bundle data) {
        mCurrentFragmentType = FragmentType.FORGOT_PASSWORD;
        ForgotPassFragment forgotPassFragment = getForgotPassFragment();
        if (forgotPassFragment == null) {
            forgotPassFragment = new ForgotPassFragment();
            forgotPassFragment.setNavigationListener(this);
        }
        forgotPassFragment.setArguments(data);
        makeFragmentTransaction(forgotPassFragment, true,
                mCurrentFragmentType.name());
    }

    public PhoneFragment getPhoneFragment() {
        Fragment fragment = getFragment(FragmentType.EDIT_PHONE.name());
        if (fragment != null && fragment instanceof PhoneFragment) {
            return (PhoneFragment) fragment;
        } else {
            return null;
        }
    }

    public FavoriteFragment getFavoriteFragment() {
        Fragment fragment = getFragment(FragmentType.FAVORITE.name());
        if (fragment != null && fragment instanceof FavoriteFragment) {
            return (FavoriteFragment) fragment;
        } else {
            return null;
        }
    }

    public EditProfileFragment getEditProfileFragment() {
        Fragment fragment = getFragment(FragmentType.EDIT_PROFILE.name());
        if (fragment != null && fragment instanceof EditProfileFragment) {
            return (EditProfileFragment) fragment;
        } else {
            return null;
        }
    }

    public EmailFragment getEmailFragment() {
        Fragment fragment = getFragment(FragmentType.EDIT_EMAIL.name());
        if (fragment != null && fragment instanceof EmailFragment) {
            return (EmailFragment) fragment;
        } else {
            return null;
        }
    }

    public ChangePassFragment getChangePassFragment() {
        Fragment fragment = getFragment(FragmentType.EDIT_PASSWORD.name());
        if (fragment != null && fragment instanceof ChangePassFragment) {
            return (ChangePassFragment) fragment;
        } else {
            return null;
        }
    }

    public SecurityQuestionFragment getSecurityQuestionFragment() {
        Fragment fragment = getFragment(FragmentType.EDIT_SECURITY_QUESTION
                .name());
        if (fragment != null && fragment instanceof SecurityQuestionFragment) {
            return (SecurityQuestionFragment) fragment;
        } else {
            return null;
        }
    }

    public AddressFragment getAddressFragment() {
        Fragment fragment = getFragment(FragmentType.EDIT_PHONE.name());
        if (fragment != null && fragment instanceof AddressFragment) {
            return (AddressFragment) fragment;
        } else {
            return null;
        }
    }

    private ForgotPassFragment getForgotPassFragment() {
        Fragment fragment = getFragment(FragmentType.FORGOT_PASSWORD.name());
        if (fragment != null && fragment instanceof ForgotPassFragment) {
            return (ForgotPassFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * The root screen is the only one shown with false as the second transaction flag; every other
     * screen passes true.
     */
    private void openSettingsFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.SETTINGS;
        SettingsFragment settingsFragment = getSettingsFragment();
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        settingsFragment.setNavigationListener(this);
        makeFragmentTransaction(settingsFragment, false,
                mCurrentFragmentType.name());
    }

    /**
     * Opens payment information, which is one of only two fragment types that onGetSession will
     * use to start the card web view.
     */
    private void openPaymentInfoFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.PAYMENT_INFO;

        PaymentInformationFragment paymentInfoFragment = getPaymentInfoFragment();
        if (paymentInfoFragment == null) {
            paymentInfoFragment = new PaymentInformationFragment();
            paymentInfoFragment.setNavigationListener(this);
        }
        makeFragmentTransaction(paymentInfoFragment, true,
                mCurrentFragmentType.name());
    }

    /**
     * Opens checkout information. The listener is attached only when a new instance is created.
     */
    private void openCheckoutInfoFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.CHECKOUT_INFO;

        CheckoutInfoFragment checkoutInfoFragment = getCheckoutInfoFragment();
        if (checkoutInfoFragment == null) {
            checkoutInfoFragment = new CheckoutInfoFragment();
            checkoutInfoFragment.setNavigationListener(this);
        }
        makeFragmentTransaction(checkoutInfoFragment, true,
                mCurrentFragmentType.name());
    }

    /**
     * Opens the express-settings landing screen, tagged EXPRESS_SETTINGS.
     */
    private void openExpressSettingsLandingFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.EXPRESS_SETTINGS;
        ExpressSettingsLandingFragment expressSettingsLandingFragment = getExpressSettingsLandingFragment();
        if (expressSettingsLandingFragment == null) {
            expressSettingsLandingFragment = new ExpressSettingsLandingFragment();
            expressSettingsLandingFragment.setNavigationListener(this);
        }
        makeFragmentTransaction(expressSettingsLandingFragment, true,
                mCurrentFragmentType.name());
    }

    public ExpressSettingsLandingFragment getExpressSettingsLandingFragment() {
        Fragment fragment = getFragment(FragmentType.EXPRESS_SETTINGS.name());
        if (fragment != null && fragment instanceof ExpressSettingsLandingFragment) {
            return (ExpressSettingsLandingFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * This is the only screen that sets the action bar's home-button content description, so
     * talk-back reads a label for returning from the express gift-card orders screen.
     */
    private void openExpressSettingsGiftCardOrdersFragment() {
        mFooterView.setVisibility(View.GONE);
        setBackButtonAccesibility(R.string.talk_back_navigate_profile_express);
        mCurrentFragmentType = FragmentType.EXPRESS_SETTINGS_GIFT_CARD_ORDERS;

        ExpressSettingsFragment expressSettingsGiftCardOrderFragment = getExpressSettingsGiftCardOrdersFragment();
        if (expressSettingsGiftCardOrderFragment == null) {
            expressSettingsGiftCardOrderFragment = new ExpressSettingsFragment();
            expressSettingsGiftCardOrderFragment.setNavigationListener(this);
        }
        makeFragmentTransaction(expressSettingsGiftCardOrderFragment, true,
                mCurrentFragmentType.name());
    }

    public ExpressSettingsFragment getExpressSettingsGiftCardOrdersFragment() {
        Fragment fragment = getFragment(FragmentType.EXPRESS_SETTINGS_GIFT_CARD_ORDERS.name());
        if (fragment != null && fragment instanceof ExpressSettingsFragment) {
            return (ExpressSettingsFragment) fragment;
        } else {
            return null;
        }
    }

    private SettingsFragment getSettingsFragment() {
        Fragment fragment = getFragment(FragmentType.SETTINGS.name());
        if (fragment != null && fragment instanceof SettingsFragment) {
            return (SettingsFragment) fragment;
        } else {
            return null;
        }
    }

    public CheckoutInfoFragment getCheckoutInfoFragment() {
        Fragment fragment = getFragment(FragmentType.CHECKOUT_INFO.name());
        if (fragment != null && fragment instanceof CheckoutInfoFragment) {
            return (CheckoutInfoFragment) fragment;
        } else {
            return null;
        }
    }

    public PaymentInformationFragment getPaymentInfoFragment() {
        Fragment fragment = getFragment(FragmentType.PAYMENT_INFO.name());
        if (fragment != null && fragment instanceof PaymentInformationFragment) {
            return (PaymentInformationFragment) fragment;
        } else {
            return null;
        }
    }


    /**
     * Open Payment Fragment for Gift Card orders using express checkout.
     *
     */
    private void openExpressPaymentsOrdersFragment() {
        // Opens the express payment screen, which is the other fragment type that onGetSession can
        // launch the card web view from.
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.EXPRESS_PAYMENTS_GIFT_CARD_ORDERS;

        ExpressSettingsPayFragment expressSettingsOrderFragment = getExpressSettingsPayFragment();
        if (expressSettingsOrderFragment == null) {
            expressSettingsOrderFragment = new ExpressSettingsPayFragment();
        }
        expressSettingsOrderFragment.setNavigationListener(this);
        makeFragmentTransaction(expressSettingsOrderFragment, true,
                mCurrentFragmentType.name());
    }

    /**
     * Get an instance of {@link ExpressSettingsPayFragment}.
     *
     */
    private ExpressSettingsPayFragment getExpressSettingsPayFragment() {
        Fragment fragment = getFragment(FragmentType.EXPRESS_PAYMENTS_GIFT_CARD_ORDERS.name());
        if (fragment != null && fragment instanceof ExpressSettingsPayFragment) {
            return (ExpressSettingsPayFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * Keeps mCurrentFragmentType in step with the fragment stack. An empty stack means the root
     * settings screen; otherwise the top tag is turned back into the enum. valueOf throws
     * IllegalArgumentException for a tag that does not match a FragmentType name, so every
     * transaction here uses a type name as its tag.
     */
    @Override
    protected void onStackChanged(String tag, int stackSize) {
        if (stackSize == 0) {
            mCurrentFragmentType = FragmentType.SETTINGS;
        } else {
            mCurrentFragmentType = FragmentType.valueOf(tag);
        }
        // The drawer's user data is refreshed on every stack change, so profile edits show up
        // after returning from an editor.
        refreshUserProfileData();
    }


    /**
     * Skips the change when the activity has no support action bar.
     */
    private void setBackButtonAccesibility(int contentDescriptionId) {
        //For back button content description
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(contentDescriptionId);
        }
    }

    /**
     * Starts the asynchronous token request with agent "native" and an empty correlation ID. The
     * result arrives in sessionCallback. A BaseException thrown while setting up the request shows
     * the service-off dialog right away.
     */
    private void getSessionToken() {
        try {
            TransactionModel transactionModel = new TransactionModel();
            transactionModel.setAgentID("native");
            transactionModel.setCorrelationID("");
            PaymentService service = PaymentService.getInstance();
            service.getSessionToken(this, transactionModel, sessionCallback);
        } catch (BaseException exception) {
            Log.e("ERROR", "a base exception was thrown", exception);
            errorHandler();
        }
    }

    /**
     * Handles the token response. On success, the response text is parsed into a
     * SessionTokenModel, and its correlation and customer IDs are stored in BamsController; both
     * fall back to "" when parsing gives null. The logged-in flag is set to "Y" only when a stored
     * user ID is non-empty. Then onGetSession runs with the token, or with "" when there is no
     * model.
     */
    ServiceCallBack.ServiceListener sessionCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object data) {
            try {
                SessionTokenModel sessionTokenModel = CommonUtils.convertJsonToClass(
                        data.toString(), SessionTokenModel.class);
                BamsController.getInstance(SettingsActivity.this)
                        .setCorrelationId(sessionTokenModel != null ? sessionTokenModel.getCorrelationID() : "");
                // The customer ID stored here later becomes the CustomerID query parameter in
                // onGetSession.
                BamsController.getInstance(SettingsActivity.this)
                        .setUserId(sessionTokenModel != null ? sessionTokenModel.getCustomerID() : "");

                //logged in
                if (!CommonUtils.isEmptyTextOrNull(PreferenceManager.PREF_USERID.getStringValue(getApplicationContext()))) {
                    BamsController.getInstance(SettingsActivity.this)
                            .setIsUserLoggedIn("Y");
                } else {
                    BamsController.getInstance(SettingsActivity.this)
                            .setIsUserLoggedIn("N");
                }
                // A null model still reaches onGetSession, with an empty token, so the web view
                // can be launched with SessionToken left blank.
                if (sessionTokenModel!=null){
                    onGetSession(sessionTokenModel.getSessionToken());
                }else {
                    onGetSession("");
                }

            } catch (Exception e) {
                // Any exception from parsing or URL building is only logged. In that case no
                // dialog is shown and no web view starts.
                Log.e("ERROR", "an exception was thrown", e);
            }
        }

        @Override
        public void onFailure(String error) {
            // A failed token request is recorded as a settings server-error usage event before the
            // service-off dialog is shown.
            CommonUtils.setAnalyticsForUsageError("Settings",
                    "Settings service error", "SERVER_ERROR");
            errorHandler();
        }
    };


    /**
     * Shared error path for both a setup exception and a failed request; it shows the service-off
     * dialog on this activity.
     */
    private void errorHandler() {
        CommonUtils.showServiceOffDialog(this);
    }

    /**
     * Builds the web-view URL for the recorded card flow and starts BAMSWebViewActivity. The
     * activity is started from the current fragment with request code 8, so that fragment receives
     * the result. When the current fragment is not one of the two payment types, nothing is
     * launched.
     */
    public void onGetSession(String sessionToken) {
        Log.v("PaymentActivity", "session token received");
        Log.e("Payment", "USER ID :" + BamsController.getInstance(this).getUserId() + "\n" +
                " Correllation Id :" + BamsController.getInstance(this).getCorrelationId());
        // The configured web-view base gets a "?" appended so that the parameters below form its
        // query string.
        String bamsWebviewUrl = PreferenceManager.CONFIG_BAMS_WEBVIEW_URL.getStringValue(getApplicationContext()) + "?";
        String bamsRedirectUrl="";

        // The redirect URL's scheme follows the base URL: if the lower-cased base contains
        // "https", the https redirect is used; otherwise the http one is used.
        if (bamsWebviewUrl.toLowerCase().contains("https")){
            bamsRedirectUrl = "https%3A%2F%2Fmfake.restaurant.example";
        }else {
            bamsRedirectUrl = "http%3A%2F%2Fmfake.restaurant.example";
        }
        String url="";
        // The vault-card URL sends the session token, the stored customer and correlation IDs, the
        // redirect, fixed account, page and concept values, and the logged-in flag. For example, a
        // stored user gives LoggedIn=Y.
        if(mFragmentNavigation == FragmentNavigation.SAVEDCARD) {
            url = bamsWebviewUrl +
                    "SessionToken=" + sessionToken +
                    "&CustomerID=" + BamsController.getInstance(this).getUserId() +
                    "&SystemID=TALRINO_MOBILE" +
                    "&RedirectURL=" + bamsRedirectUrl +
                    "&CorrelationID=" + BamsController.getInstance(this).getCorrelationId() +
                    "&Language=EN-US" +
                    "&AccoutType=CREDIT" +
                    "&PageAction=vaultCard" +
                    "&SubmitType=" +
                    "&ConceptName=CAPGRL" +
                    "&Agent=mobile" +
                    "&LoggedIn="+BamsController.getInstance(this).getIsUserLoggedIn();

        }else if (mFragmentNavigation == FragmentNavigation.EDITCARD){
            // The second address line defaults to "" when the card has none. The other card and
            // billing fields are appended as returned by their getters, so each appears in the
            // ccUpdate URL in its string form.
            String address2="";
            if (creditCardData.getBillingAddress().getAddress2() !=null)
                address2=creditCardData.getBillingAddress().getAddress2();
            url = bamsWebviewUrl +
                    "SessionToken=" + sessionToken +
                    "&CustomerID=" + BamsController.getInstance(this).getUserId() +
                    "&SystemID=TALRINO_MOBILE" +
                    "&RedirectURL=" + bamsRedirectUrl +
                    "&CorrelationID=" + BamsController.getInstance(this).getCorrelationId() +
                    "&Token=" + creditCardData.getPaymentCardToken() +
                    "&Language=EN-US" +
                    "&AccoutType=CREDIT" +
                    "&PageAction=ccUpdate" +
                    "&UpCustomerName=" + creditCardData.getNameOnCard() +
                    "&UpAddress=" + creditCardData.getBillingAddress().getAddress1() +
                    "&UpAddress2=" + address2 +
                    "&UpCity=" + creditCardData.getBillingAddress().getCity() +
                    "&UpState=" + creditCardData.getBillingAddress().getState() +
                    "&UpZip=" + creditCardData.getBillingAddress().getZip() +
                    "&UpCountry=" + creditCardData.getBillingAddress().getCountry() +
                    "&UpCardAlias=" + creditCardData.getCardAlias() +
                    "&UpExpMon=" + creditCardData.getExpirationMonth() +
                    "&UpExpYear=" + creditCardData.getExpirationYear() +
                    "&SubmitType=" +
                    "&ConceptName=CAPGRL"+"&Agent=mobile";
        }
        Intent intent = new Intent(SettingsActivity.this, BAMSWebViewActivity.class);
        intent.putExtra("URL", url);
        // The fragment is looked up by the current type's tag. When there is none, or when it is
        // not a payment fragment, the URL is built but not used.
        Fragment fragment = getFragment(mCurrentFragmentType.name());
        if (fragment != null && checkInstanceOfFragment(fragment)) {
            fragment.startActivityForResult(intent, 8);
        }

    }

    /**
     * This method is used to check fragment instance
     *
     * @param fragment The fragment for BAMS activity
     * @return This returns true after checking fragment instance else false
     */
    private boolean checkInstanceOfFragment(Fragment fragment) {
        // True only for PaymentInformationFragment and ExpressSettingsPayFragment, the two screens
        // allowed to start the card web view.
        boolean isValidFragment;
        isValidFragment = fragment instanceof PaymentInformationFragment ||
                fragment instanceof ExpressSettingsPayFragment;
        return isValidFragment;
    }


    /**
     * Calling super lets FragmentActivity route the request-code-8 result back to the fragment
     * that started the web view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This method is used to refresh the user data shown in the navigation drawer.
     */
    public void refreshUserProfileData() {
        // The null check covers calls made before onCreate has created the controller.
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.refreshUserdata();
        }
    }
    /**
     * Opens the reset-password page in an external viewer, with the bundle's "resetPasswordToken"
     * appended as fptoken. The production host is used only when the configured environment equals
     * the services host, ignoring case; any other or null environment uses the alternative host.
     */
    private void openResetPasswordWeb(Bundle data){

        if (data != null) {
            String environment = PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(this);
            if (environment!=null &&
                    "services.restaurant.example".equalsIgnoreCase(environment)){
                String  url ="https://m.restaurant.example/customer-service/reset-password?fptoken=" + data.getString("resetPasswordToken");
                Intent sessionForgotPasswordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(sessionForgotPasswordIntent);
            }else {
                String  url ="https://m-uat-1.restaurant.example/customer-service/reset-password?fptoken=" + data.getString("resetPasswordToken");
                Intent sessionForgotPasswordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(sessionForgotPasswordIntent);

            }

        } else {
            // With no bundle there is no token to send, so the service-off dialog is shown
            // instead.
            CommonUtils.showServiceOffDialog(this);
        }
    }


    /**
     * This enum class is use to set the tag name which uses to identify fragment
     *
     */
    public enum FragmentType {
        /**
         * Each constant's name() is used as a fragment tag, is stored as the last fragment, and is
         * parsed back by valueOf in onStackChanged. Renaming a constant therefore changes all
         * three, and a saved name that no longer exists would no longer map to a constant.
         */
        SETTINGS,
        CHECKOUT_INFO,
        EDIT_PROFILE,
        EDIT_PHONE,
        EDIT_EMAIL,
        EDIT_PASSWORD,
        EDIT_SECURITY_QUESTION,
        EDIT_ADDRESS,
        FORGOT_PASSWORD,
        PAYMENT_INFO,
        FAVORITE,
        PREFERENCES,
        ADD_GIFTCARD_WEBVIEW,
        EXPRESS_SETTINGS,
        EXPRESS_SETTINGS_GIFT_CARD_ORDERS,
        PREFERENCES_SCREEN,
        EXPRESS_PAYMENTS_GIFT_CARD_ORDERS
    }

    @Override
    public void setPrepopulateId() {

    }

}
