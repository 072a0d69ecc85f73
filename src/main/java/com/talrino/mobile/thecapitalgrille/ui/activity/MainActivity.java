/*
 * The home activity. onCreate sets the layout, builds the drawer controller, wires the footer
 * listeners, adds HomeScreenFragment under the tag "HOME" and, when the intent carries an offer
 * bundle, pushes its detail screen above home. Every onResume refreshes the drawer and footer,
 * acts once on a saved deep link, and starts the site-settings and state-list requests. The
 * site-settings reply decides the update notice through showInAppNotification. Fragment events
 * come back through onScreenNavigation and are passed to the drawer controller or other
 * activities. State shared across calls is the current fragment type, the preferred-restaurant
 * flag and the Twilio listener.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.ReservationDialog;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.interfaces.TwilioPermissionListener;
import com.talrino.mobile.thecapitalgrille.network.service.SiteConfigurationService;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.SpecialNewsDetailFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.ui.view.FooterView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.Constants;
import com.talrino.mobile.thecapitalgrille.util.UniversalLinkHandler;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.exception.OCFInitializationException;
import com.dorvavio.droid.core.components.AppUpgrade;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.text.ParseException;

/**
 * The home screen: hosts HomeScreenFragment with the navigation drawer and the restaurant footer,
 * and opens the screen a deep link asks for.
 */
public class MainActivity extends AbstractBaseActivity implements ScreenNavigation,
        FooterView.FooterClickedListener, FooterView.OnChangeLocationListener, FooterView.OnGetNewPreferredLocation {

    /**
     * What the restaurant finder is opened for; it decides the extra LocationActivity gets.
     */
    public enum ExtraType {
        RESERVATION,
        EVENT,
        WINE_LIST,
        PRIVATE_DINING,
        DEFAULT
    }

    /**
     * Fragments shown by this activity
     */
    public enum FragmentType {
        /**
         * The only value; its name is both the home fragment's tag and the screen name given to
         * refreshNavigationListener.
         */
        HOME
    }

    /**
     * The key under which the site-settings JSON is saved in the Constants.BRAND_APP_PREF
     * preferences file.
     */
    private static final String SITE_CONFIG_CACHE = "siteConfig";
    /**
     * These three values are passed to HomeScreenFragment.setInAppNotification to choose no
     * notice, the forced-update dialog or the update banner.
     */
    private static final int IN_APP_NOTIFICATION_NONE = 0;
    private static final int IN_APP_NOTIFICATION_FORCE_UPDATE = 1;
    private static final int IN_APP_NOTIFICATION_UPDATE = 2;
    /**
     * Compared case-insensitively with the saved ADB_DEEPLINK value in checkDeepLink.
     */
    private static final String DEEP_LINK_LOGIN = "login";
    private static final String DEEP_LINK_RESERVATIONS = "reservations";

    private FragmentType mCurrentFragmentType = FragmentType.HOME;
    private NavigationDrawerController mNavigationDrawerController;
    /**
     * Null until setTwilioListener is called, and permission results are ignored while it is null.
     */
    private TwilioPermissionListener mTwilioListener;
    /**
     * When set, the next resume runs the footer's preferred restaurant check instead of a plain
     * refresh.
     */
    private boolean isCheckPreferredRestaurant = true;

    @Override
    public void setPrepopulateId() {
        //Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        mNavigationDrawerController = new NavigationDrawerController(this);
        init();

        //Attach the footer view for all screens
        mFooterView.setFooterListener(this);
        mFooterView.setOnChangeLocationListener(this);
        mFooterView.setOnGetNewPreferredLocation(this);

        // Home is added first, without the back stack, so an offer pushed after it sits above home
        // and Back returns there.
        openHomeScreenFragment();
        // a specials link of the app's web pages (TalrinoParserUrlWebView) opens its offer
        Bundle offer = getIntent().getBundleExtra("specialNewsDetailDataKey");
        // Null when the activity was started without an offer.
        if (offer != null) {
            SpecialNewsDetailFragment fragment = new SpecialNewsDetailFragment();
            fragment.setArguments(offer);
            // The offer screen reports its navigation events to this activity's
            // onScreenNavigation.
            fragment.setNavigationListener(this);
            makeFragmentTransaction(fragment, true, FragmentNavigation.SPECIALS_AND_NEWS_DETAILS.name());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // HomeScreenFragment reads its extras from getIntent() on resume.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        // Every resume re-registers this activity as the navigation listener under the "HOME"
        // name.
        refreshNavigationListener(this, mCurrentFragmentType.name());
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.refreshUserdata();
        }
        try {
            // The flag is cleared before the check, so the preferred-restaurant check runs only on
            // the first resume, or on the next one after setIsCheckPreferredRestaurant(true);
            // every other resume does a plain refresh.
            if (isCheckPreferredRestaurant) {
                isCheckPreferredRestaurant = false;
                mFooterView.checkPreferredRestaurant();
            } else {
                mFooterView.refreshFooterData();
            }
            // The footer listener is set again on each resume.
            mFooterView.setFooterListener(this);
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
        // The deep link is handled before the two requests start. Their replies arrive later and
        // do not block the resume.
        checkDeepLink();
        requestSiteSettings();
        requestStateList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mNavigationDrawerController != null) {
            // Closing the drawer on stop means the activity shows it closed when the user comes
            // back.
            mNavigationDrawerController.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.onDestroy();
            // Cleared so later callbacks skip the controller through their null checks.
            mNavigationDrawerController = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mNavigationDrawerController != null) {
            // Called after onCreate and state restore, so the drawer toggle matches the drawer's
            // state.
            mNavigationDrawerController.syncState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The home fragment is rebuilt in onCreate, so no fragment state is restored.
        outState.clear();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the Back press first; only when the controller does not handle it
        // does the activity go back.
        if (mNavigationDrawerController != null && mNavigationDrawerController.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStackChanged(String fragmentName, int backStackCount) {
        // Home stays the current screen; only a specials link's offer goes on the back stack above it.
        mCurrentFragmentType = FragmentType.HOME;
        // A count of zero means the offer screen was popped and home is showing again.
        if (backStackCount == 0) {
            // Back on home from the offer: its resume shows the update banner again until the stored state decides.
            showInAppNotification(CommonUtils.getSiteConfig(this));
        }
    }

    private void openHomeScreenFragment() {
        mCurrentFragmentType = FragmentType.HOME;
        HomeScreenFragment fragment = getHomeScreenFragment();
        // Any fragment already under the "HOME" tag is reused, and the isAdded check keeps it from
        // being added twice.
        if (fragment == null) {
            fragment = new HomeScreenFragment();
        }
        fragment.setNavigationListener(this);
        if (!fragment.isAdded()) {
            makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
        }
    }

    private HomeScreenFragment getHomeScreenFragment() {
        Fragment fragment = getFragment(FragmentType.HOME.name());
        if (fragment instanceof HomeScreenFragment) {
            return (HomeScreenFragment) fragment;
        }
        return null;
    }

    @Override
    public void onScreenNavigation(FragmentNavigation fragmentNavigation, Bundle data) {
        switch (fragmentNavigation) {
            case HAMBURGER_MENU_ON:
                // The adapter is set before the drawer opens, so it shows the current items.
                mNavigationDrawerController.setNavigationAdapter();
                mNavigationDrawerController.openDrawer();
                break;
            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            case RESERVATIONS:
                openReservations();
                break;
            case WINE_LOCKER:
                checkAndSetNavigationWineLockerPage();
                break;
            case FOOD_AND_WINE_PAIRING:
                // Without a chosen restaurant, the restaurant finder opens in place of the menu.
                if (PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(this)) {
                    openMenuCategory();
                } else {
                    openRestaurantFinderFragment(ExtraType.DEFAULT);
                }
                break;
            case UPDATE_MESSAGE_COUNT:
                mNavigationDrawerController.updateMessageCount();
                break;
            case ERROR_RESERVATION:
                openCancelReservation(data);
                break;
            case DISMISS_DIALOG:
                setProgressDialog(false);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the reservations screen for the chosen restaurant, or the finder when there is none.
     */
    private void openReservations() {
        // The preferred restaurant is stored as JSON and parsed here; the drawer controller gets
        // both that result and the selection flag to choose the screen.
        final String restaurantResponse = PreferenceManager.RESTAURANT_PREFERED.getStringValue(this);
        final RestaurantDetail restaurantDetail = CommonUtils.convertResponseStringToJsonClass(this,
                restaurantResponse, RestaurantDetail.class);
        final boolean isRestaurantSelected = PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(this);
        mNavigationDrawerController.setNavigateReservation(restaurantDetail, isRestaurantSelected, false);
    }

    /**
     * Opens the cancel screen for the reservation in the bundle's CANCEL_DATA.
     */
    private void openCancelReservation(Bundle data) {
        Intent intent = new Intent(this, ReservationActivity.class);
        intent.putExtra("toCancelReservation", true);
        if (data != null) {
            // The bundle's extras are copied after toCancelReservation, and restaurantId is
            // written last, so the current restaurant id always overrides any restaurantId in the
            // bundle.
            intent.putExtras(data);
        }
        intent.putExtra("restaurantId", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(this));
        startActivity(intent);
    }

    /**
     * Opens the restaurant finder for the given purpose.
     *
     * @param extraType what the finder is opened for
     */
    public void openRestaurantFinderFragment(ExtraType extraType) {
        Intent intent = new Intent(this, LocationActivity.class);
        // The purpose is also stored by name, for example "EVENT", before the finder starts.
        PreferenceManager.RESTAURANT_FINDER_TYPE.setStringValue(this, extraType.toString());
        // DEFAULT adds no extra.
        switch (extraType) {
            case RESERVATION:
                intent.putExtra("reservation", true);
                break;
            case EVENT:
                intent.putExtra("events", true);
                break;
            case WINE_LIST:
                intent.putExtra("wineList", true);
                break;
            case PRIVATE_DINING:
                intent.putExtra("privateDining", true);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * Opens the menu of the chosen restaurant.
     */
    public void openMenuCategory() {
        startActivity(new Intent(this, MenuActivity.class));
    }

    /**
     * Opens the wine locker on its first tab; the user profile is fetched first to choose between
     * on-boarding and the locker.
     */
    public void checkAndSetNavigationWineLockerPage() {
        // Tab 0 is stored before the profile fetch, so the locker opens on its first tab whichever
        // screen the fetch leads to.
        PreferenceManager.SELECTED_WINE_LOCKER_TAB.setIntegerValue(this, 0);
        mNavigationDrawerController.updateUserProfile(false);
    }

    /**
     * Handles a reservations link by opening the reservations flow.
     *
     * @param link the link that asked for reservations
     */
    public void processReservationLink(String link) {
        Log.i("MainActivity", "Reservation link: " + link);
        // The link is only logged, so every reservations link leads to the same flow.
        openReservations();
    }

    public void setIsCheckPreferredRestaurant(boolean isCheckPreferredRestaurant) {
        // Setting true makes the next onResume run the footer's preferred-restaurant check instead
        // of a plain refresh.
        this.isCheckPreferredRestaurant = isCheckPreferredRestaurant;
    }

    public void refreshFooterView() {
        // Returns early when the footer has not been set up.
        if (mFooterView == null) {
            return;
        }
        try {
            mFooterView.refreshFooterData();
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
    }

    public FooterView getFooterView() {
        return mFooterView;
    }

    /**
     * Receives the permission results of the Twilio call started from the reservation dialog.
     */
    public void setTwilioListener(TwilioPermissionListener twilioListener) {
        mTwilioListener = twilioListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ReservationDialog.REQUEST_CODE_TWILIO_RESERVATION_CALL_PHONE:
            case ReservationDialog.REQUEST_CODE_TWILIO_RESERVATION_RECORD_AUDIO:
            case ReservationDialog.REQUEST_CODE_TWILIO_RESERVATION_READ_CONTACTS:
                // All three Twilio codes share this branch, and only the first result is checked:
                // results of [GRANTED, DENIED] still start the call.
                if (mTwilioListener != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mTwilioListener.onCallButtonTwilioListener();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the cached site settings, then lets the home screen show the update notice the
     * app version calls for. Offline, the cached settings are used.
     */
    private void requestSiteSettings() {
        // Offline, the stored settings are shown and no request is made.
        if (!com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(this)) {
            showInAppNotification(CommonUtils.getSiteConfig(this));
            return;
        }
        try {
            SiteConfigurationService.getInstance().getSiteSettings(this, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    SiteConfigModel siteConfigModel = CommonUtils.convertResponseStringToJsonClass(MainActivity.this,
                            response.toString(), SiteConfigModel.class);
                    if (siteConfigModel != null) {
                        // Kept where CacheUtils reads the site settings.
                        CacheUtils.getInstance();
                        getSharedPreferences(Constants.BRAND_APP_PREF, MODE_PRIVATE).edit()
                                .putString(SITE_CONFIG_CACHE, response.toString()).apply();
                    }
                    // When the reply cannot be parsed, the notice falls back to the previously
                    // stored settings.
                    showInAppNotification(siteConfigModel != null ? siteConfigModel : CommonUtils.getSiteConfig(MainActivity.this));
                }

                @Override
                public void onFailure(String error) {
                    Log.e("MainActivity", "Site settings request failed: " + error);
                    showInAppNotification(CommonUtils.getSiteConfig(MainActivity.this));
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
        }
    }

    /** Caches the states that have restaurants; the restaurant finder searches within them. */
    private void requestStateList() {
        try {
            SiteConfigurationService.getInstance().getStateList(this, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    com.talrino.mobile.thecapitalgrille.ui.model.RestaurantState states = CommonUtils.convertResponseStringToJsonClass(
                            MainActivity.this, response.toString(), com.talrino.mobile.thecapitalgrille.ui.model.RestaurantState.class);
                    // The cache is written only when the reply has a state list, so an empty or
                    // unparsable reply leaves the previous cache in place.
                    if (states != null && states.getAvailableStates() != null) {
                        CacheUtils.getInstance().setStateListCache(MainActivity.this, states);
                    }
                }

                @Override
                public void onFailure(String error) {
                    Log.e("MainActivity", "State list request failed: " + error);
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
        }
    }

    /**
     * A forced upgrade gets the update dialog, an optional one the update banner; the upgrade
     * state is the one the framework's version check stored. The tiles then follow the stored
     * site settings (app pay), whether they came before or after the footer's restaurant.
     */
    private void showInAppNotification(SiteConfigModel siteConfigModel) {
        HomeScreenFragment fragment = getHomeScreenFragment();
        // Replies can arrive after the home fragment is gone or while the activity is finishing,
        // and then nothing is shown.
        if (fragment == null || !fragment.isAdded() || isFinishing()) {
            return;
        }
        int result = IN_APP_NOTIFICATION_NONE;
        try {
            AppUpgrade appUpgrade = AppUpgrade.getInstance(getApplication());
            // The forced upgrade is checked first, so when both upgrades are flagged the result is
            // 1, the dialog.
            if (appUpgrade.hasForceUpgrade(this)) {
                result = IN_APP_NOTIFICATION_FORCE_UPDATE;
            } else if (appUpgrade.hasUpgrade(this)) {
                result = IN_APP_NOTIFICATION_UPDATE;
            }
        } catch (OCFInitializationException e) {
            // If the framework is not initialized, the result stays 0 and no notice is shown.
            Log.e("ERROR", "an initialization exception was thrown", e);
        }
        fragment.setInAppNotification(result, siteConfigModel);
        fragment.setNotifyDataChangeHomeScreenAdapter();
    }

    /**
     * Opens what a saved deep link asks for. The link is used once: both values are cleared first.
     */
    private void checkDeepLink() {
        final String deepLink = PreferenceManager.ADB_DEEPLINK.getStringValue(this);
        if (CommonUtils.isEmptyTextOrNull(deepLink)) {
            return;
        }
        final String deepLinkUri = PreferenceManager.ADB_DEEPLINK_URI.getStringValue(this);
        // Both values are cleared before acting, so a later resume, including one caused by the
        // screen opened here, does not open the link again.
        PreferenceManager.ADB_DEEPLINK.setStringValue(this, "");
        PreferenceManager.ADB_DEEPLINK_URI.setStringValue(this, "");

        if (DEEP_LINK_LOGIN.equalsIgnoreCase(deepLink)) {
            // Set when the session expired.
            if (!PreferenceManager.LOGIN.getBooleanValue(this)) {
                // The sign-in screen opens only when the user is not logged in; otherwise the link
                // is dropped.
                startActivity(new Intent(this, AuthenticationActivity.class));
            }
        } else if (DEEP_LINK_RESERVATIONS.equalsIgnoreCase(deepLink)) {
            // Set by the reservation reminder notification and by tcg://reservations links.
            processReservationLink(CommonUtils.isEmptyTextOrNull(deepLinkUri) ? deepLink : deepLinkUri);
        } else if (!CommonUtils.isEmptyTextOrNull(deepLinkUri)) {
            // Other links need a saved URI; with an empty URI the link is dropped, since it was
            // already cleared.
            UniversalLinkHandler.getInstance().executeLink(this, deepLinkUri);
        }
    }

    @Override
    public void onShowOfflineMenu() {
        // The footer asks for the offline dialog through this callback.
        showOfflineModeDialog();
    }

    @Override
    public void onShowSearchLocation() {
        openRestaurantFinderFragment(ExtraType.DEFAULT);
    }

    @Override
    public void onClickYesButton() {
    }

    @Override
    public void onClickNoButton() {
    }

    /** The footer loaded the preferred restaurant (e.g. the nearest one): the home screen's tiles follow it. */
    @Override
    public void onGetUpdateLocation() {
        HomeScreenFragment fragment = getHomeScreenFragment();
        // The tiles are redrawn only while the home fragment is attached.
        if (fragment != null && fragment.isAdded()) {
            fragment.setNotifyDataChangeHomeScreenAdapter();
        }
    }

    @Override
    public void onChangeLocation() {
        try {
            // A location change reruns the full preferred-restaurant check, not just the footer
            // refresh.
            mFooterView.checkPreferredRestaurant();
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
    }
}
