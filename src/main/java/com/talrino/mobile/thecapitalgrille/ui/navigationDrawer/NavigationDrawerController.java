/*
 * Drives the side navigation drawer for each screen that hosts it. The constructor binds the
 * drawer views and the toolbar toggle, and it shows the stored login state in the profile header
 * and the footer button. List-row and header clicks turn into navigation that starts activities.
 * When the current activity is in a create-vault flow, a cancel confirmation comes first. After
 * that, each click goes either to a weakly held NavigationDrawerEventListener, if one is still
 * alive, or to built-in routing that reads preferences such as login, the selected restaurant and
 * the cached profile JSON. Some routes call the profile, payment or account services first, show a
 * shared progress dialog, and navigate from the service callbacks.
 */
package com.talrino.mobile.thecapitalgrille.ui.navigationDrawer;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.TheCapitalGrilleApplication;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.AccountService;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ContactUsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.EventsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.InsiderActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MenuActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MobilePayActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.PrivateDiningActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.ReservationRescueActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.UserActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalCreateWineMomentActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineListActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineLockerActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineLockerOnBoardingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.NavigationDrawerItem;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MobilePayConfirmationFragment;
import com.talrino.mobile.thecapitalgrille.ui.model.MobilePayOrder;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationItem;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomListView;
import com.talrino.mobile.thecapitalgrille.ui.view.RoundedImageView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.facebook.login.LoginManager;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.NameModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller for the navigation drawer: sets up the toolbar drawer toggle and controls the drawer layout and its events
 *
 * @see ActionBarDrawerToggle
 * @see CustomListView
 * @see AdapterView.OnItemClickListener
 * @see DrawerLayout.DrawerListener
 */
public class NavigationDrawerController implements AdapterView.OnItemClickListener,
        DrawerLayout.DrawerListener, CustomListView.OnItemClickTrackedListener, View.OnClickListener {
    /**
     * Literal footer text shown when the user is logged out, set directly instead of from
     * resources.
     */
    private static final String SIGN_IN = "SIGN IN";
    /**
     * Matched case-insensitively against the status string from
     * CommonUtils.eventStatusReservationRescue, so the spelling must match that method's output
     * exactly.
     */
    private static final String ANNOUNCEMENT_DATE = "ANNOUNCEMENT_DATE";
    /**
     * Status that makes the reservation-rescue menu item show an availability popup instead of
     * navigating; matched the same case-insensitive way as ANNOUNCEMENT_DATE.
     */
    private static final String COMMING_SOON = "COMMING_SOON";
    /**
     * Enrolled-status codes parsed from the profile's sweepstakes data; any of these three values
     * triggers a profile refresh before the reservation rescue screen opens.
     */
    private static final int WINNER = 1, LOSER = 2, ENROLL = 0;
    /**
     * Holds the same activity as mActivityAppCompat. This plain Activity reference is used for
     * intents, resources and preferences.
     */
    private Activity mActivity = null;
    /**
     * AppCompat view of the same activity, needed for invalidateOptionsMenu and for the support
     * fragment manager used by the offline dialog.
     */
    private AppCompatActivity mActivityAppCompat = null;
    /**
     * Simple class name of the hosting activity, compared with mainActivityString to decide
     * whether routes must first bring the main screen forward.
     */
    private String mActivityString;
    /**
     * Cached login flag. It is re-read in refreshUserdata, onDrawerSlide and onLogout;
     * setNavigationByUserLoginStatus uses the cached value as it stands.
     */
    private boolean isLogin = false;
    private ActionBarDrawerToggle mActionBarDrawerToggle = null;
    private DrawerLayout mDrawerLayout = null;
    private View mNavigationDrawerView = null;
    private LinearLayout mProfileNavigationView = null;
    private CustomListView mDrawerListView = null;
    private NavigationDrawerAdapter mDrawerAdapter = null;

    /**
     * Weak reference, so the controller does not keep the listener alive. It wraps null when no
     * listener was given, and it reads null after collection or after onDestroy; in those cases
     * the controller's own routing runs.
     */
    private WeakReference<NavigationDrawerEventListener> mNavigationDrawerEventListenerRef = null;
    /**
     * Replaced with a new instance before each service call; progressDialog and the sign-out
     * callbacks act on whichever instance is current.
     */
    private ProgressDialog pdialog;
    private ActionBar mActionBar = null;
    private TextView mSignInButton = null;
    private TextView mSettingButton = null;
    private ImageView mSettingViewImage = null;
    private TextView messagesCount;
    /**
     * Compared case-insensitively with the host's simple class name, so renaming MainActivity
     * changes every "already on home" decision in this class.
     */
    private String mainActivityString = "MainActivity";
    /**
     * Refreshed from IS_HAVE_RESTAURANT at the start of navigationItemClicked. The helpers it
     * calls, including openWineLockerFragment run later from a service callback, read this cached
     * value.
     */
    boolean isRestaurantSelected = false;
    private Toolbar toolbar = null;
    private UserProfileModel profileModel;
    TextView mFooterButtonText = null;
    private static final String HAMBURGER_MENU = "Hamburger Menu";
    private RoundedImageView profilePicture; // set profile picture
    /**
     * Stored picture path captured by setProfileNavigationData; updatePic tests this field, not
     * the freshly read path, to decide how to load the image.
     */
    private String profilePictureUrl;
    /**
     * Set by setNavigateReservation and read later by goToReservation, which changes the
     * reservation intent extras when it is true.
     */
    private boolean isFromReservationRescue = false;

    /**
     * enum coming with intent the next activity
     */
    public enum ExtraType {
        /**
         * The constant's name is stored as RESTAURANT_FINDER_TYPE and selects the boolean extra
         * passed to LocationActivity; DEFAULT and RESERVATION_RESCUE add no extra.
         */
        RESERVATION,
        EVENT,
        WINE_LIST,
        PRIVATE_DINING,
        DEFAULT,
        RESERVATION_RESCUE
    }

    /**
     * Instantiates a new Navigation drawer controller.
     *
     * @param activity the activity where controller has to be applied
     */
    public NavigationDrawerController(AppCompatActivity activity) {
        // Without a listener the weak reference holds null, so every click is routed by this
        // controller itself.
        this.setDrawerControllerData(activity, null);
    }

    /**
     * Instantiates a new Navigation drawer controller.
     *
     * @param activity      the activity where controller has to be applied
     * @param eventListener the event listener
     */
    public NavigationDrawerController(AppCompatActivity activity, NavigationDrawerEventListener eventListener) {
        // A non-null listener takes over profile, settings, sign-in and list-item handling, but
        // only while something else keeps it strongly reachable.
        this.setDrawerControllerData(activity, eventListener);
    }

    /**
     * Sets drawer controller's data in {@link #NavigationDrawerController(AppCompatActivity)} or {@link #NavigationDrawerController(AppCompatActivity, NavigationDrawerEventListener)}
     *
     * @param activity      the activity
     * @param eventListener the event listener
     */
    private void setDrawerControllerData(AppCompatActivity activity, NavigationDrawerEventListener eventListener) {
        // Every findViewById below assumes the host layout contains these ids. A missing view
        // returns null and fails at the first setOnClickListener call.
        mActivity = activity;
        mActivityAppCompat = activity;
        mActivityString = mActivity.getClass().getSimpleName().toString();
        // Login state is captured once here and decides below whether the profile header is shown.
        isLogin = PreferenceManager.LOGIN.getBooleanValue(mActivity);
        mNavigationDrawerEventListenerRef = new WeakReference<>(eventListener);
        mNavigationDrawerView = activity.findViewById(R.id.left_drawer);

        mDrawerListView = (CustomListView) mNavigationDrawerView.findViewById(R.id.navigation_items);
        mSignInButton = (TextView) mNavigationDrawerView.findViewById(R.id.signin_item);
        mSignInButton.setOnClickListener(this);
        mSettingButton = (TextView) mNavigationDrawerView.findViewById(R.id.setting);
        mSettingButton.setOnClickListener(this);
        mSettingViewImage = (ImageView) mNavigationDrawerView.findViewById(R.id.settingViewImage);
        mSettingViewImage.setOnClickListener(this);
        // The list view must be assigned before setNavigationAdapter runs, because that method
        // sets the adapter on mDrawerListView.
        setNavigationAdapter();
        mDrawerListView.setOnItemClickListener(this);
        mDrawerListView.setOnItemClickTrackedListener(this);

        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.layout_main_page);
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // setSupportActionBar must run first; until then getSupportActionBar on the next line
        // would not return this toolbar's action bar.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.color.black);
        mActionBar = activity.getSupportActionBar();
        mActionBarDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, toolbar, R.string.drawer_open_content_description, /* "open
		                                            drawer" description for accessibility */
                R.string.drawer_close_content_description/*
			                                                                                                                             * "close
			                                                                                                                             * drawer"
			                                                                                                                             * description
			                                                                                                                             * for
			                                                                                                                             * accessibility
			                                                                                                                             */);
        // With the built-in indicator off, toolbar navigation-icon clicks go to this controller's
        // onClick through the listener set on the next line.
        mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        mActionBarDrawerToggle.setToolbarNavigationClickListener(this);
        // The toggle is registered first so that syncState runs while it is the drawer listener.
        // DrawerLayout keeps a single listener, so the later call replaces the toggle with this
        // controller, which forwards each drawer event to the toggle by hand.
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(this);

        /*Show drawer hamburger icon. Keeping home icon enabled to avoid wrong behavior when click on left corner in action bar*/
        mActionBar.setHomeButtonEnabled(true);
        // Only the main screen hides the up arrow; every other host shows it.
        if (mActivityString.equalsIgnoreCase(mainActivityString)) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The left drawer cannot be swiped open or closed by the user; it moves only through
        // openDrawer and closeDrawer called from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);

        // profile set enable and disable
        mProfileNavigationView = (LinearLayout) mDrawerLayout.findViewById(R.id.profile_view_content);
        mProfileNavigationView.setOnClickListener(this);
        // The same signin_item view as mSignInButton, looked up through the drawer layout. Its
        // text switches between the messages label and the sign-in literal.
        mFooterButtonText = (TextView) mDrawerLayout.findViewById(R.id.signin_item);
        if (isLogin) {
            mProfileNavigationView.setVisibility(View.VISIBLE);
            mFooterButtonText.setText(mActivity.getResources().getString(R.string.nav_item_messages));
            setProfileNavigationData();
        } else {
            mProfileNavigationView.setVisibility(View.GONE);
            mFooterButtonText.setText(SIGN_IN);
        }
        // Init the progress dialog
        pdialog = new ProgressDialog(mActivity);
    }

    /**
     * Rebuilds the drawer adapter with the current mobile pay and order to go flags
     */
    public void setNavigationAdapter() {
        // Flags are read afresh on each call. Calling this again after either setting changes
        // rebuilds the adapter and replaces the one on the list.
        final boolean isMobilePayEnabled = MobilePayUtil.isMobilePayEnabled(mActivity);
        final boolean isOrderToGoEnabled = CommonUtils.isOrderToGoEnabled(mActivity);
        mDrawerAdapter = new NavigationDrawerAdapter(isMobilePayEnabled, isOrderToGoEnabled);
        mDrawerListView.setAdapter(mDrawerAdapter);
    }

    /**
     * Re-reads the login flag and redraws the header and footer with the same branches as the
     * constructor, reloading the profile data when logged in; call it after login state changes
     * elsewhere.
     */
    public void refreshUserdata() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(mActivity);
        if (isLogin) {
            mProfileNavigationView.setVisibility(View.VISIBLE);

            mFooterButtonText.setText(mActivity.getResources().getString(R.string.nav_item_messages));
            setProfileNavigationData();
        } else {
            mProfileNavigationView.setVisibility(View.GONE);
            mFooterButtonText.setText(SIGN_IN);
        }
    }

    /**
     * Close the {@link NavigationDrawerController}
     */
    public void close() {
        closeDrawer();
    }

    /**
     * Is drawer open boolean.
     *
     * @return the boolean
     */
    public boolean isDrawerOpen() {
        // The drawer child passed here is the left_drawer view found in the constructor, the same
        // one opened and closed by this class.
        return this.mDrawerLayout.isDrawerOpen(mNavigationDrawerView);
    }

    /**
     * Closes the drawer if it is open.
     *
     * @return true if the drawer was open and has been closed
     */
    public boolean onBackPressed() {
        // If the drawer is open, back button should close it
        if (this.mDrawerLayout.isDrawerOpen(mNavigationDrawerView)) {
            // Returning true tells the caller that back was consumed and default back handling
            // should be skipped.
            closeDrawer();
            return true;
        }
        return false;
    }

    /**
     * On configuration changed.
     *
     * @param newConfig the new config
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwarded so that the toggle can refresh its indicator for the new configuration.
        this.mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Must be called to release all the references
     */
    public void onDestroy() {

        // Detaches the list and drawer listeners and drops view references; most public methods
        // use these fields, so this must be the last call on the controller. mActivity and
        // signOutCallback are left set.
        this.mDrawerListView.setOnItemClickListener(null);
        this.mDrawerListView.setOnItemClickTrackedListener(null);
        this.mDrawerLayout.setDrawerListener(null);
        this.mActionBarDrawerToggle = null;
        this.mNavigationDrawerView = null;
        this.mDrawerListView = null;
        this.mDrawerAdapter = null;
        this.mDrawerLayout = null;
        // Clearing before dropping the reference means a listener fetched later reads null and the
        // controller's own routing takes over.
        this.mNavigationDrawerEventListenerRef.clear();
        this.mNavigationDrawerEventListenerRef = null;
    }

    /**
     * Passes the options item selection to the drawer toggle.
     *
     * @param item the item
     * @return the boolean
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns whether the toggle consumed the item, letting the caller fall through to its own
        // menu handling otherwise.
        return this.mActionBarDrawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Select the item from menu triggered by code
     *
     * @param drawerItem Drawer item to be selected
     */
    public void selectDrawerItem(NavigationDrawerItem drawerItem) {
        // Uses the enum ordinal as the list position, so the adapter's rows must follow
        // NavigationDrawerItem declaration order for the right row to be checked.
        this.mDrawerListView.setItemChecked(drawerItem.ordinal(), true);
    }

    /**
     * Sync state.
     */
    public void syncState() {
        this.mActionBarDrawerToggle.syncState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The drawer is closed before routing, and even if the vault popup is then cancelled it
        // stays closed.
        closeDrawer();
        if (this.isCreateVaultFlow()) {
            showPopUpCancelCreateVault(position);
        } else {
            continueToClickedItem(position);
        }
    }

    /**
     * Continue to clicked item selected by user from menu
     *
     * @param position to specify the position of selected item
     */
    private void continueToClickedItem(int position) {
        // The item is resolved now, before any delay, so a later adapter rebuild cannot change
        // what is routed.
        final NavigationDrawerEventListener eventListener = this.getNavigationDrawerEventListener();
        final NavigationDrawerItem item = (NavigationDrawerItem) this.mDrawerAdapter.getItem(position);
        if (eventListener != null) {
            // The second argument is always null from this path.
            eventListener.onNavigationItemClicked(item, null);
        } else {
            // Without a listener, routing is posted 300 ms later on the calling thread's looper,
            // after closeDrawer has already started the close.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigationItemClicked(item);
                }
            }, 300);
        }
    }

    /**
     * Shows the dialog to cancel the create vault flow
     *
     * @param position the position for clicked item to fragment specified in menu
     */
    private void showPopUpCancelCreateVault(final int position) {
        // Confirming dismisses the popup and continues with the clicked row; cancelling only
        // dismisses, leaving the user on the current screen.
        CommonPopupDialog commonPopupDialog = new CommonPopupDialog(mActivity);
        CommonUtils.showPopUpCancelCreateVault(commonPopupDialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
                continueToClickedItem(position);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
            }
        });
    }

    @Override
    public Map<String, String> onItemClickTracked(View view, int position, long id) {
        // Drawer list clicks carry no extra tracking parameters, so an empty map is returned.
        return new HashMap<>();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The toggle must be notified by hand because this controller, not the toggle, is the
        // registered drawer listener.
        this.mActionBarDrawerToggle.onDrawerClosed(drawerView);
        final NavigationDrawerEventListener eventListener = this.getNavigationDrawerEventListener();
        if (eventListener != null) {
            // The listener hears about every close, including the ones that closeDrawer reports
            // directly.
            eventListener.onNavigationDrawerClosed();
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Refreshing the rows on each open makes them re-read adapter state that may have changed
        // while the drawer was hidden.
        this.mActionBarDrawerToggle.onDrawerOpened(drawerView);
        this.mDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Open drawer.
     */
    public void openDrawer() {
        // onDrawerOpened runs at once instead of waiting for the layout. The layout reports the
        // open again when it settles, so this work can run twice for one open.
        this.mDrawerLayout.openDrawer(mNavigationDrawerView);
        onDrawerOpened(null);
    }

    /**
     * Close drawer.
     */
    public void closeDrawer() {
        // Reports the close directly as well, so onNavigationDrawerClosed fires even when the
        // drawer was already closed, as in onItemClick. It can also fire a second time when the
        // layout settles.
        this.mDrawerLayout.closeDrawer(mNavigationDrawerView);
        onDrawerClosed(null);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // A slideOffset above zero means any partly open position, so the collapse icon shows and
        // the keyboard hides as soon as the drawer starts moving. At zero the hamburger icon
        // returns.
        MenuItem item = toolbar.getMenu().findItem(R.id.hamburger_menu);
        if (item != null) {
            if (slideOffset > 0) {
                item.setIcon(R.drawable.ic_collapse);
                CommonUtils.hideSoftKeyboard(mActivity);
            } else {
                item.setIcon(R.drawable.ic_drawer);
            }
        }

        // Login is re-read on every slide frame so that the header and footer follow login changes
        // made since construction. The profile text and picture are not reloaded here.
        isLogin = PreferenceManager.LOGIN.getBooleanValue(mActivity);
        if (isLogin) {
            mProfileNavigationView.setVisibility(View.VISIBLE);
            mFooterButtonText.setText(mActivity.getResources().getString(R.string.nav_item_messages));
        } else {
            mProfileNavigationView.setVisibility(View.GONE);
            mFooterButtonText.setText(SIGN_IN);
        }

        // Forwarded last so the toggle sees the same offset the icon logic used.
        this.mActionBarDrawerToggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        this.mActionBarDrawerToggle.onDrawerStateChanged(newState);
    }

    /**
     * Gets navigation drawer event listener.
     *
     * @return the navigation drawer event listener
     */
    private NavigationDrawerEventListener getNavigationDrawerEventListener() {
        // Null when onDestroy has run, when no listener was supplied, or when the listener has
        // been collected.
        return this.mNavigationDrawerEventListenerRef != null ? this.mNavigationDrawerEventListenerRef.get() : null;
    }

    @Override
    public void onClick(final View v) {
        // Every click, including one on the toolbar navigation icon, first toggles the drawer: a
        // click from inside the open drawer closes it, and any other opens it.
        if (this.mDrawerLayout.isDrawerOpen(mNavigationDrawerView)) {
            closeDrawer();
        } else {
            openDrawer();
        }

        // The click is then routed by view id, behind the cancel-vault confirmation when the host
        // is in a create-vault flow.
        if (this.isCreateVaultFlow()) {
            showPopUpCancelCreateVault(v);
        } else {
            continueToClickedItem(v);
        }
    }

    /**
     * True on the wine-moment creation screen in all cases, or on the wine list or location screen
     * when that activity reports its own create-vault flag.
     */
    private boolean isCreateVaultFlow() {
        boolean isWineVaultFlow, isWineListFlow, isLocationFlow;

        isWineVaultFlow = mActivity instanceof WineJournalCreateWineMomentActivity;
        isWineListFlow = mActivity instanceof WineListActivity &&
                ((WineListActivity) mActivity).isCreateVaultFlow();
        isLocationFlow = mActivity instanceof LocationActivity &&
                ((LocationActivity) mActivity).isCreateVaultFlow();

        return (isWineVaultFlow || isWineListFlow || isLocationFlow);
    }

    private boolean isSettleCheckFlow() {
        boolean isSettleCheckFlow, isFragmentReview;

        // The cast holds because mActivity is always an AppCompatActivity. When no fragment has
        // the confirmation tag, findFragmentByTag gives null and instanceof yields false.
        isFragmentReview = ((FragmentActivity) mActivity).getSupportFragmentManager()
                .findFragmentByTag(MobilePayActivity.FragmentType.SETTLE_CHECK_CONFIRMATION.name())
                instanceof MobilePayConfirmationFragment;
        // Example: on MobilePayActivity with the confirmation fragment shown, this is false, so
        // the settle-check item reloads payment data. On that screen without the fragment it is
        // true and the item does nothing.
        isSettleCheckFlow = (mActivity instanceof MobilePayActivity) && (!isFragmentReview);

        return isSettleCheckFlow;
    }

    /**
     * Continue to clicked item selected by user from menu
     *
     * @param v to specify the item clicked from menu
     */
    private void continueToClickedItem(final View v) {
        final NavigationDrawerEventListener eventListener = this.getNavigationDrawerEventListener();
        // Offline, no header or footer route runs; only the offline dialog shows.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(mActivity)) {
            // Set before routing for every online header or footer click, including ids that match
            // no case below.
            PreferenceManager.IS_ALREADY_NOTIFY.setBooleanValue(mActivity, true);

            switch (v.getId()) {
                case R.id.profile_view_content:
                    this.setNavigationToProfilePage(eventListener);
                    break;
                // The settings text and the settings image lead to the same page.
                case R.id.setting:
                    this.openToSettingPage(eventListener);
                    break;
                case R.id.settingViewImage:
                    this.openToSettingPage(eventListener);
                    break;
                case R.id.signin_item:
                    this.setNavigationByUserLoginStatus(eventListener);
                    break;
                default:
                    break;

            }

        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Shows the dialog to cancel the create vault flow
     *
     * @param view the clicked view to continue with when the user confirms
     */
    private void showPopUpCancelCreateVault(final View view) {
        CommonPopupDialog commonPopupDialog = new CommonPopupDialog(mActivity);
        CommonUtils.showPopUpCancelCreateVault(commonPopupDialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
                continueToClickedItem(view);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
            }
        });
    }

    /**
     * Set user navigation by login status of user
     *
     * @param eventListener interface listener of close drawer edge
     */
    private void setNavigationByUserLoginStatus(final NavigationDrawerEventListener eventListener) {
        // Uses the cached isLogin, not a fresh read. When logged in, the footer shows the messages
        // label, so this click opens the profile with its message view.
        if (isLogin) {
            // The fragment is using the new api
            final NavigationDrawerEventListener listener = getNavigationDrawerEventListener();
            if (listener != null) {
                listener.onProfileClick();
            } else if (isDifferentScreen(mActivity.getResources().getString(R.string.user_profile), false)) {
                openUserFragment(true);
            }
        } else if (eventListener != null) {
            eventListener.onSignInClicked();
        } else if (isDifferentScreen(mActivity.getResources().getString(R.string.auth_screen_title), true)) {
            openLoginFragment();
        }
    }

    /**
     * Set navigation to profile page
     *
     * @param eventListener event listener to set profile page
     */
    private void setNavigationToProfilePage(final NavigationDrawerEventListener eventListener) {
        // Unlike the footer path, this opens the profile without the message extra.
        if (eventListener != null) {
            eventListener.onProfileClick();
        } else if (this.isDifferentScreen(mActivity.getResources().getString(R.string.user_profile), false)) {
            openUserFragment(false);
        }
    }

    /**
     * Open to setting page as selected from menu
     *
     * @param eventListener event listener to set navigate to particular screen
     */
    private void openToSettingPage(final NavigationDrawerEventListener eventListener) {
        // With no listener, the settings page opens only when the current title differs from the
        // settings title, with the home redirect applied first.
        if (eventListener != null) {
            eventListener.onSettingClick();
        } else if (isDifferentScreen(mActivity.getResources().getString(R.string.settings_title), false)) {
            openSettingsFragment();
        }
    }

    /**
     * On logout.
     */
    public void onLogout() {
        // Clears the login flag, user id, stored reservation profile, message count and card
        // mandate data, and marks the user as returning.
        PreferenceManager.LOGIN.setBooleanValue(mActivity, false);
        PreferenceManager.PREF_USERID.setStringValue(mActivity, null);
        // INFO: clear reservation data from shared preference
        PreferenceManager.RESERVATION_PROFILE.setStringValue(mActivity, null);
        // INFO: reset message count number to 0
        PreferenceManager.TOTAL_MESSAGES.setIntegerValue(mActivity, 0);
        //reset card mandate
        PreferenceManager.CARD_MANDATE.setStringValue(mActivity, "");
        PreferenceManager.CARD_MANDATE_POSITION.setIntegerValue(mActivity, 0);
        PreferenceManager.IS_FROM_PAYMENT_MANDATE.setBooleanValue(mActivity, false);
        PreferenceManager.CURRENT_RESTAURANT_NAME.setStringValue(mActivity, "");

        PreferenceManager.IS_RETURNING_USER.setBooleanValue(mActivity, true);
        // Also hides the gift card number and drops the cached gift card order.
        TheCapitalGrilleApplication.getInstance().setShowGiftCardNumber(false);
        CacheUtils.getInstance().clearGiftCardOrderCache(mActivity);

        // Re-read instead of set, so the field mirrors the preference just written.
        this.isLogin = PreferenceManager.LOGIN.getBooleanValue(mActivity);
        mProfileNavigationView.setVisibility(View.GONE);
        mFooterButtonText.setText(SIGN_IN);

        // invalidate options menu to reset to default menu
        mActivityAppCompat.invalidateOptionsMenu();
    }

    /**
     * Sets profile navigation data.
     */
    private void setProfileNavigationData() {
        // Parses the cached profile JSON. The header fields are filled only when the user info has
        // a name; otherwise the header keeps whatever it showed before.
        String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(mActivity);
        profileModel = CommonUtils.convertJsonToClass(userProfileJson, UserProfileModel.class);
        boolean isUserNameValid = profileModel != null && profileModel.getUserInfo() != null && profileModel.getUserInfo().getName() != null;
        if (isUserNameValid) {
            // The default value is built from the preference key's string form, a slash and the
            // email, so each account has its own fallback entry.
            profilePictureUrl = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(mActivity, PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + profileModel.getUserInfo().getEmail());
            TextView txtProfileMail = (TextView) mProfileNavigationView.findViewById(R.id.txtProfileMail);
            TextView txtProfileName = (TextView) mProfileNavigationView.findViewById(R.id.txtProfileName);
            messagesCount = (TextView) mProfileNavigationView.findViewById(R.id.messages_count);
            //Setting VIP
            checkVIP();

            updateMessageCount();
            // profilePicture must be assigned before updatePic runs at the end, which also needs
            // profileModel and profilePictureUrl from above.
            profilePicture = (RoundedImageView) mProfileNavigationView.findViewById(R.id.imgProfile);
            txtProfileMail.setText(profileModel.getUserInfo().getEmail());
            NameModel nameModel = profileModel.getUserInfo().getName();
            // Greeting prefix from resources followed by the first name with its first letter
            // upper-cased.
            txtProfileName.setText(mActivity.getResources().getString(R.string.nav_hello_text) + upperCaseFirstName(nameModel.getFirstname()));
            updatePic();
        }
    }

    /**
     * Update message count.
     */
    public void updateMessageCount() {
        // The badge view is looked up lazily, so this works even before setProfileNavigationData
        // has run. Example: a stored count of 3 shows "3"; zero or any negative value hides the
        // badge.
        final int totalMessages = PreferenceManager.TOTAL_MESSAGES.getIntegerValue(mActivity);
        if (messagesCount == null) {
            messagesCount = (TextView) mProfileNavigationView.findViewById(R.id.messages_count);
        }
        if (totalMessages > 0) {
            this.messagesCount.setText(String.valueOf(totalMessages));
            this.messagesCount.setVisibility(View.VISIBLE);
        } else {
            this.messagesCount.setVisibility(View.GONE);
        }
    }

    public void updatePic() {
        // Needs profileModel with user info already loaded by setProfileNavigationData; the path
        // is read again with the same per-email default key.
        String profilePath = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(mActivity, PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + profileModel.getUserInfo().getEmail());
        boolean isPictureExisted = !CommonUtils.isEmptyTextOrNull(profilePictureUrl);

        // With no captured picture, or with a social-login flag set, an http path loads through
        // Picasso, another path loads as a file URI, and a null path shows the default avatar.
        if (!isPictureExisted || PreferenceManager.IS_FB_LOGIN.getBooleanValue(mActivity) || PreferenceManager.IS_GOOGLE_LOGIN.getBooleanValue(mActivity)) {
            if (profilePath != null) {
                if (profilePath.startsWith("http")) {
                    PicassoUtil.getInstance().loadImage(mActivity, profilePicture, profilePath);
                } else {
                    final File saveFile = new File(profilePath);
                    final Uri mImageUri = Uri.fromFile(saveFile);
                    profilePicture.setImageURI(mImageUri);
                }
            } else {
                profilePicture.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_profile_default));
            }
        } else {
            // Otherwise a picture was captured and no social login is set, so the current path is
            // treated as a local file and the avatar becomes clickable.
            final File saveFile = new File(profilePath);
            final Uri mImageUri = Uri.fromFile(saveFile);
            profilePicture.setImageURI(mImageUri);
            profilePicture.setClickable(true);
        }
    }

    /*
     * VipUser
     */
    private void checkVIP() {
        // The VIP badge shows only when the profile has user info, a non-empty designation list
        // and CommonUtils.isVipUser is true; a null designation list is not checked before size().
        TextView txtVipStatus = (TextView) mProfileNavigationView.findViewById(R.id.member);
        String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(mActivity);
        UserProfileModel profileModel = CommonUtils.convertJsonToClass(userProfileJson, UserProfileModel.class);
        if (profileModel != null && profileModel.getUserInfo() != null && profileModel.getUserInfo().getGuestDesignations().size() != 0) {
            if (CommonUtils.isVipUser(profileModel)) {
                txtVipStatus.setVisibility(View.VISIBLE);
            } else {
                txtVipStatus.setVisibility(View.GONE);
            }
        } else {
            txtVipStatus.setVisibility(View.GONE);
        }
    }

    private String upperCaseFirstName(String firstName) {
        // Example: "anna" becomes "Anna". Null or empty input gives an empty string. The
        // upper-casing uses the default locale.
        if (!TextUtils.isEmpty(firstName)) {
            return firstName.substring(0, 1).toUpperCase() + firstName.substring(1, firstName.length());
        } else {
            return "";
        }
    }

    /**
     * Navigation item clicked.
     *
     * @param navigationDrawerItem the navigation drawer item
     */
    private void navigationItemClicked(NavigationDrawerItem navigationDrawerItem) {
        // Reads the selected-restaurant flag into the field, the preferred restaurant (null if
        // absent or unparsable) and the menu cache state, then stamps the analytics source before
        // any route runs.
        isRestaurantSelected = PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(mActivity);
        final String restaurantResponse = PreferenceManager.RESTAURANT_PREFERED.getStringValue(mActivity);
        final RestaurantDetail restaurantDetail = CommonUtils.convertResponseStringToJsonClass(mActivity, restaurantResponse,
                RestaurantDetail.class);
        boolean isMenuCache = CacheUtils.isMenuCached(mActivity);
        PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(mActivity, HAMBURGER_MENU);

        // Offline, only menu pairing can continue, and only from cache; every other item shows the
        // offline dialog.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(mActivity)) {
            PreferenceManager.IS_ALREADY_NOTIFY.setBooleanValue(mActivity, true);

            switch (navigationDrawerItem) {

                case WINE_LIST:
                    setNavigationToWineList();
                    break;

                case FIND_RESTAURANT:
                    this.openRestaurantFinderFragment(ExtraType.DEFAULT);
                    break;

                case MENU_PAIRING:
                    setNavigationToMenuPairing();
                    break;

                case WINE_LOCKER:
                    // Resets the wine locker to its first tab. The profile is then fetched, and
                    // openWineLockerFragment runs from the callback without a progress dialog,
                    // because isToRescue is false.
                    PreferenceManager.SELECTED_WINE_LOCKER_TAB.setIntegerValue(mActivity, 0);
                    updateUserProfile(false); // INFO: to open wine-locker tab need to fetch user profile first.
                    break;
                case RESERVATIONS:
                    // False marks this as a plain reservation, not one started from reservation
                    // rescue.
                    this.setNavigateReservation(restaurantDetail, isRestaurantSelected, false);
                    break;

                case EVENTS:
                    setNavigationToEventPage();
                    break;

                case BUY_A_GIFT:
                    // isDifferentScreen may first bring the main screen forward; the gift card web
                    // page then opens above it.
                    if (this.isDifferentScreen(mActivity.getResources().getString(R.string.gift_card_header_title), false)) {
                        this.openGiftCardsFragment();
                    }
                    break;

                case INSIDER:
                    setNavigationToInsiderPage();
                    break;

                case PRIVATE_DINING:
                    setPrivateDiningNavigation(restaurantDetail);
                    break;

                case CONTACT_US:
                    // Contact Us is tracked twice: as an action here and as a state inside
                    // openContactUsPage.
                    this.setTalrinoAnalytics("Contact Us", new HashMap<String, Object>(), "trackAction");
                    this.openContactUsPage();
                    break;

                case HOME:
                    setNavigationToHomeScreen();
                    break;

                case RESERVATION_RESCUE:
                    setTalrinoAnalytics("Reservation Rescue Hamburger Menu", null, "trackAction");
                    SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(mActivity, false);
                    // Milliseconds divided by 1000 give whole epoch seconds, for example 5,500 ms
                    // becomes 5 s, the unit the status method receives.
                    long currentTime = (Calendar.getInstance().getTime()).getTime() / 1000;
                    String reservationStatus = CommonUtils.eventStatusReservationRescue(siteConfigModel, currentTime);
                    if (reservationStatus.equalsIgnoreCase(COMMING_SOON)) {
                        // The popup shows the sweepstakes start date formatted with the given
                        // pattern inside a resource string and has only an OK button.
                        String annDate = CommonUtils.getDateFormatted("MMMM d, yyyy", siteConfigModel.getSweepStakeStartDate());
                        String announceDate = mActivity.getResources().getString(R.string.rr_not_available_text, annDate);
                        CommonPopupDialog pDialog = new CommonPopupDialog(mActivity);
                        pDialog.createDialog(null, announceDate, mActivity.getResources().getString(R.string.button_text_ok), null, false);
                        pDialog.show();
                    } else {
                        setNavigationReservationRescue();
                    }

                    break;
                // Reloads any in-progress mobile payment before opening the settle-check screen,
                // unless that flow is already showing.
                case SETTLE_CHECK:
                    setNavigationSettleCheck();
                    break;
                case WINE_VAULT:
                    setNavigationWineJournal();
                    break;
                case ORDER_TO_GO:
                    // Opens the configured takeout URL in whatever app handles ACTION_VIEW instead
                    // of an in-app screen.
                    final String orderToGoURL = CommonUtils.getOrderTakeoutURL(mActivity);
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(orderToGoURL));
                    mActivity.startActivity(intent);
                    break;
                default:
                    break;
            }
        } else {
            switch (navigationDrawerItem) {
                case MENU_PAIRING:
                    setNavigationByMenuCache(isMenuCache);
                    break;
                default:
                    showOfflineModeDialog();
                    break;
            }

        }
    }

    private void setNavigationWineJournal() {
        // Does nothing when already on the wine journal or its onboarding; otherwise it opens the
        // onboarding screen, not the journal itself.
        boolean isWineJournal = mActivity instanceof WineJournalActivity;
        boolean isWineJournalOnboarding = mActivity instanceof WineJournalOnboardingActivity;

        if (!isWineJournal && !isWineJournalOnboarding) {
            if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(mActivity)) {
                Intent intent = new Intent(mActivity, WineJournalOnboardingActivity.class);
                mActivity.startActivity(intent);
            } else {
                showOfflineModeDialog();
            }
        }
    }

    private void setNavigationSettleCheck() {
        // Inside the settle-check flow the menu item has no effect.
        if (!isSettleCheckFlow()) {
            requestPaymentDataMobilePay();
        }
    }

    /**
     * Navigate to settle check page
     */
    private void navigateToSettleCheck() {
        // Starts MobilePayActivity with no extras, so that screen works from whatever payment data
        // the preferences hold.
        final Intent intent = new Intent(mActivity, MobilePayActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Called the {@link PaymentService#getPaymentMobilePayDetails(Activity, String, ServiceCallBack.ServiceListener)} if the id exist in preference.
     <br> </br>the progress dialog will be shown in the process
     * Otherwise call the {@link #navigateToSettleCheck()}
     * @see PaymentService
     */
    private void requestPaymentDataMobilePay() {
        // Three cases: a stored order with a payment code fetches fresh details; a stored order
        // that fails to parse or lacks a code is cleared and the screen opens; no stored order
        // opens the screen directly.
        final String currentOrder = PreferenceManager.ON_GOING_PAYMENT.getStringValue(mActivity);
        if (!CommonUtils.isEmptyTextOrNull(currentOrder)) {
            final MobilePayOrder mobilePayOrder = CommonUtils.convertJsonToClass(currentOrder, MobilePayOrder.class);
            if (mobilePayOrder != null && !CommonUtils.isEmptyTextOrNull(mobilePayOrder.getPaymentCode())) {
                callGetPaymentDetails(mobilePayOrder.getPaymentCode());
            } else {
                PreferenceManager.ON_GOING_PAYMENT.setStringValue(mActivity, "");
                navigateToSettleCheck();
            }
        } else {
            navigateToSettleCheck();
        }
    }

    /**
     * Requests the payment details for the payment code, then navigates to the settle check page <br></br>
     * On failure the stored payment data is reset
     * @param codePayment mobile payment id
     */
    private void callGetPaymentDetails(String codePayment) {
        try {
            // A fresh dialog is created per request, so a dialog left from an earlier call is not
            // reused.
            pdialog = new ProgressDialog(mActivity);
            progressDialog(true);
            PaymentService.getInstance().getPaymentMobilePayDetails(mActivity, codePayment, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    succesGetPaymentDetails(response);
                }

                @Override
                public void onFailure(String responseError) {
                    // On failure the stored payment is reset before navigating, so the screen
                    // starts without the stale order.
                    CommonUtils.resetPaymentDataMobilePay(mActivity);
                    navigateToSettleCheck();
                    progressDialog(false);
                }
            });
        } catch (Exception e) {
            LOG.e("ERROR", "an exception was thrown", e);
            navigateToSettleCheck();
            progressDialog(false);
        }
    }

    /**
     * If response contain error message, It will remove the payment data
     * @param response object response from API
     */
    private void succesGetPaymentDetails(Object response) {
        // An error-shaped response resets stored payment data only when it parses into an error
        // model with an error and a message; otherwise the stored data stays. A normal response
        // replaces the stored payment.
        if (CommonUtils.isResponseError(response.toString())) {
            ErrorModel errorModel = CommonUtils.convertJsonToClass(response.toString(), ErrorModel.class);
            if (errorModel != null && errorModel.getError() != null && CommonUtils.hasErrorMessage(response.toString())) {
                CommonUtils.resetPaymentDataMobilePay(mActivity);
            }
        } else {
            CommonUtils.updatePaymentMobilePayToPreference(response.toString(), mActivity);
        }
        // Reached in every branch, so a successful request always ends on the settle-check screen
        // with the dialog hidden.
        navigateToSettleCheck();
        progressDialog(false);
    }

    private void setNavigationToWineList() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tcg.wineList.From", HAMBURGER_MENU);
        // Tracked before the restaurant check, so the event is sent even when the user is sent to
        // pick a location.
        this.setTalrinoAnalytics("View Wine List", param, "trackAction");
        if (isRestaurantSelected) {
            final String currentTitle = mActivity.getResources().getString(R.string.wine_list_header_title);
            final boolean isCreateVaultFlow = isCreateVaultFlow();
            // In a create-vault flow the wine list reopens even when its title already matches, so
            // the user leaves the vault flow.
            if (this.isDifferentScreen(currentTitle, false) || isCreateVaultFlow) {
                // Clears refine, sort and tab state so the new wine list starts unfiltered on its
                // first tab.
                CommonUtils.clearAllDataRefineCategory();
                PreferenceManager.REFINE_DATA.setStringValue(mActivity, null);
                PreferenceManager.REFINE_DATA_NEW.setStringValue(mActivity, null);
                PreferenceManager.SORT_BY_CATEGORY.setStringValue(mActivity, null);
                PreferenceManager.REFINE_DATA_SORT.setStringValue(mActivity, null);
                PreferenceManager.CURRENT_TAB.setIntegerValue(mActivity, 0);
                final Intent intent = new Intent(mActivity, WineListActivity.class);
                if (isCreateVaultFlow) {
                    // In a create-vault flow the current screen is finished before the new wine
                    // list starts.
                    mActivity.finish();
                }
                mActivity.startActivity(intent);
            }
        } else {
            // With no restaurant chosen, the location picker opens tagged WINE_LIST.
            openRestaurantFinderFragment(ExtraType.WINE_LIST);
        }
    }

    private void setNavigationToMenuPairing() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tcg.menuPairings.From", HAMBURGER_MENU);
        this.setTalrinoAnalytics("View Menu Pairings", param, "trackAction");
        // The menu needs a chosen restaurant; without one the location picker opens with no extra.
        if (isRestaurantSelected) {
            // If user is in any other page then menu page should open as selected by user from menu list
            openMenuCategory();
        } else {
            this.openRestaurantFinderFragment(ExtraType.DEFAULT);
        }
    }

    /**
     * Set navigation to event page
     */
    private void setNavigationToEventPage() {
        // Events need a chosen restaurant; without one the location picker opens tagged EVENT.
        if (isRestaurantSelected) {
            final String currentTitle = mActivity.getResources().getString(R.string.events_header_title);
            if (isDifferentScreen(currentTitle, false)) {
                this.openEventsFragment();
            }
        } else {
            this.openRestaurantFinderFragment(ExtraType.EVENT);
        }
    }

    /**
     * Set navigation to insider page
     */
    private void setNavigationToInsiderPage() {
        // The insider page needs no restaurant and only checks that it is not already on screen.
        String currentTitle = mActivity.getResources().getString(R.string.insider_header_title);
        if (isDifferentScreen(currentTitle, false)) {
            PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(mActivity, HAMBURGER_MENU);
            openInsiderFragment();
        }
    }

    /**
     * Set navigation to private dining page
     *
     * @param restaurantDetail the preferred restaurant, used for analytics
     */
    private void setPrivateDiningNavigation(RestaurantDetail restaurantDetail) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tcg.PrivateDining.From", HAMBURGER_MENU);

        // Location details are added to the analytics only when both the restaurant number and the
        // name are present.
        if (restaurantDetail != null) {
            if (restaurantDetail.getRestaurantNumber() != null && restaurantDetail.getName() != null) {
                param.put("tcg.PrivateDining.LocationName", restaurantDetail.getName());
                param.put("tcg.PrivateDining.LocationID", restaurantDetail.getRestaurantNumber());
            }
        }

        this.setTalrinoAnalytics("Start Private Dining Booking", param, "trackAction");

        // Private dining needs a chosen restaurant; without one the location picker opens tagged
        // PRIVATE_DINING.
        if (isRestaurantSelected) {
            final String currentTitle = mActivity.getResources().getString(R.string.private_dining_title);

            if (isDifferentScreen(currentTitle, false)) {
                openPrivateDiningFragment();
            }
        } else {
            this.openRestaurantFinderFragment(ExtraType.PRIVATE_DINING);
        }
    }

    /**
     * Set navigation on home screen page
     */
    private void setNavigationToHomeScreen() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tcg.home.From", HAMBURGER_MENU);
        this.setTalrinoAnalytics("Home", param, "trackAction");
        // On the main screen this only tracks the click. Elsewhere CLEAR_TOP brings back the
        // existing main screen and removes the activities above it.
        if (!mActivityString.equalsIgnoreCase(mainActivityString)) {
            final Intent mainIntent = new Intent(mActivity, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(mainIntent);
        }
    }

    /**
     * Set navigation on reservation rescue screen page
     */
    private void setNavigationReservationRescue() {
        final String title = mActivity.getResources().getString(R.string.rr_header_title);
        // In the closed-entry phase the item leads home instead of to the rescue screen.
        if (isCloseEntry()) {
            final Intent mainIntent = new Intent(mActivity, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(mainIntent);
        } else if (isDifferentScreen(title, false)) {
            // Logged-in users may need a profile refresh first; guests open the rescue screen
            // directly.
            if (isLogin) {
                setReservationRescueNavigation();
            } else {
                openReservationRescue();
            }
        }
    }

    /**
     * @return is reservation state = close_entry
     */
    private boolean isCloseEntry() {
        // Recomputes the status for the current time in epoch seconds, like the menu item does.
        final SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(mActivity, false);
        final long currentTime = (Calendar.getInstance().getTime()).getTime() / 1000;
        final String reservationStatus = CommonUtils.eventStatusReservationRescue(siteConfigModel, currentTime);

        return reservationStatus.equalsIgnoreCase("CLOSE_ENTRY");
    }

    /**
     * Set navigation to menu pairing with cache key parameter <br></br>
     * if parameter is true, it will populate to category menu. otherwise it will show popup of offline mode
     *
     * @param isMenuCache is menu cached or not
     */
    private void setNavigationByMenuCache(boolean isMenuCache) {
        // A cached menu can be opened offline; without the cache only the offline dialog shows.
        if (isMenuCache) { // If user is in any other page then menu page should open as selected
            // by user from menu list
            openMenuCategory();
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * On the announcement date, if the user has a sweepstakes enroll status, it fetches the user profile first.
     * Then navigate to {@link ReservationRescueActivity}
     */
    private void setReservationRescueNavigation() {
        final SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(mActivity, false);
        final long currentTime = (Calendar.getInstance().getTime()).getTime() / 1000;
        final String reservationStatus = CommonUtils.eventStatusReservationRescue(siteConfigModel, currentTime);

        // Only on the announcement status, and only when the profile holds sweepstakes data, is
        // the enrolled status read; every other case opens the rescue screen directly.
        if (reservationStatus.equalsIgnoreCase(ANNOUNCEMENT_DATE)) {
            final String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(mActivity);
            UserProfileModel profileModel = CommonUtils.convertJsonToClass(userProfileJson, UserProfileModel.class);

            if (profileModel != null && profileModel.getUserInfo() != null && profileModel.getUserInfo().getSweepStakes() != null) {
                // A non-numeric status makes parseInt throw NumberFormatException, which this
                // method does not catch.
                int enrollStatus = Integer.parseInt(profileModel.getUserInfo().getSweepStakes().getEnrolledStatus());
                // Example: a status of 1 refreshes the profile before opening, so the rescue
                // screen reads the latest result; a status of 5 opens directly.
                if (enrollStatus == ENROLL || enrollStatus == WINNER || enrollStatus == LOSER) {
                    updateUserProfile(true); // To be first fetch the profile and show Reservation rescue on next screen
                } else {
                    openReservationRescue();
                }
            } else {
                openReservationRescue();
            }
        } else {
            openReservationRescue();
        }
    }

    /**
     * Called every time user request the api endpoint {@link ProfileService#getUserInfo(Activity, ServiceCallBack.ServiceListener)}
     * <br></br> save the response to the preferences then handle the navigate after fetching the api request
     * @param isToRescue true to open reservation rescue afterwards, false to open the wine locker
     */
    public void updateUserProfile(final boolean isToRescue) {
        // The progress dialog shows only for a rescue fetch started from the main screen; wine
        // locker fetches run without one.
        pdialog = new ProgressDialog(mActivity);
        boolean isShowProgress = isToRescue && mActivityString.equalsIgnoreCase(mainActivityString);
        progressDialog(isShowProgress);
        try {
            ProfileService.getInstance().getUserInfo(mActivity, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    progressDialog(false);
                    final UserProfileModel profileModel = CommonUtils.convertJsonToClass(response.toString(), UserProfileModel.class);
                    final boolean isResponseValid = CommonUtils.isProfileResponseValid(profileModel);
                    // The response is cached only when it passes the validity check; an invalid
                    // body leaves the earlier profile in place.
                    if (isResponseValid) {
                        PreferenceManager.USER_PROFILE.setStringValue(mActivity, response.toString());
                    }
                    // Success, failure and a synchronous exception all navigate, so the target
                    // screen opens whether or not the fetch worked.
                    setNavigateAfterUpdateUserProfile(isToRescue);
                }

                @Override
                public void onFailure(String message) {
                    progressDialog(false);
                    setNavigateAfterUpdateUserProfile(isToRescue);
                }
            });
        } catch (BaseException e) {
            progressDialog(false);
            Log.e("ERROR", "a base exception was thrown", e);
            setNavigateAfterUpdateUserProfile(isToRescue);
        }
    }

    private void setNavigateAfterUpdateUserProfile(boolean isToRescue) {

        // True opens the reservation rescue screen; false continues to the wine locker.
        if (isToRescue) {
            openReservationRescue();
        } else {
            openWineLockerFragment();
        }

    }

    /**
     * Set navigate reservation start the {@link ReservationActivity} or {@link LocationActivity}
     *
     * @param restaurantDetail    restaurant details from the preference
     * @param isRestaurantSelected the switch value of restaurant is selected
     * @param isToReservationRescue whether the reservation is opened from reservation rescue
     */
    public void setNavigateReservation(RestaurantDetail restaurantDetail, boolean isRestaurantSelected, boolean isToReservationRescue) {
        // Must be stored before openReservationsFragment, because goToReservation reads it later
        // to shape the intent.
        this.isFromReservationRescue = isToReservationRescue;
        Map<String, Object> param = new HashMap<>();
        param.put("tcg.Reservation.From", HAMBURGER_MENU);
        if (restaurantDetail != null) {
            if (restaurantDetail.getRestaurantNumber() != null && restaurantDetail.getName() != null) {
                param.put("tcg.Reservation.LocationName", restaurantDetail.getName());
                param.put("tcg.Reservation.LocationID", restaurantDetail.getRestaurantNumber());
            }
        }

        // Compares the activity title with the stored reservation title and opens reservations
        // only when they differ; without a chosen restaurant the location picker opens tagged
        // RESERVATION.
        if (isRestaurantSelected) {
            String currentTitle = String.valueOf(mActivity.getTitle());
            String reservationTitle = PreferenceManager.RESERVE_TITLE.getStringValue(mActivity);
            if (!currentTitle.equalsIgnoreCase(reservationTitle)) {
                // If user is in any other page then menu page should open as selected by user
                // from menu list

                openReservationsFragment();
            }
        } else {
            openRestaurantFinderFragment(ExtraType.RESERVATION);
        }
    }

    private boolean isDifferentScreen(String screen, boolean isLogin) {
        // Compares the current activity title with the given screen title, ignoring case. The
        // parameter isLogin shadows the field and only controls the redirect.
        final boolean result = (!String.valueOf(mActivity.getTitle()).equalsIgnoreCase(screen));

        // Side effect: off the main screen, when titles differ and isLogin is false, the main
        // screen is brought forward first, so the caller's activity then opens above it. Example:
        // from the events screen, asking for the menu title returns true and restarts the main
        // screen before the menu starts.
        if ((!mActivityString.equalsIgnoreCase(mainActivityString)) && result && !isLogin) {
            final Intent mainIntent = new Intent(mActivity, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(mainIntent);
        }
        return result;
    }

    private boolean isCheckRestaurantType(String screen) {
        boolean result = true;
        // The result is false only when the stored finder type equals the requested one. Example:
        // stored EVENT with requested EVENT gives false; requested WINE_LIST gives true.
        if (PreferenceManager.RESTAURANT_FINDER_TYPE.getStringValue(mActivity) != null && screen.equalsIgnoreCase(PreferenceManager.RESTAURANT_FINDER_TYPE.getStringValue(mActivity))) {
            result = false;
        }
        // Same redirect side effect as isDifferentScreen whenever the type differs and the host is
        // not the main screen.
        if ((!mActivityString.equalsIgnoreCase(mainActivityString)) && result) {
            final Intent mainIntent = new Intent(mActivity, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(mainIntent);
        }
        return result;
    }

    /**
     * Open the gift cards web page
     */
    private void openGiftCardsFragment() {
        // Opens a fixed web page in whatever app handles ACTION_VIEW.
        Intent giftCardIntent = new Intent(Intent.ACTION_VIEW);
        giftCardIntent.setData(Uri.parse("https://m.steakhouse.example/gift-cards"));
        mActivity.startActivity(giftCardIntent);
    }

    /**
     * Open to Contact us page
     */
    private void openContactUsPage() {
        final Intent intent = new Intent(mActivity, ContactUsActivity.class);
        final boolean isLogin = PreferenceManager.LOGIN.getBooleanValue(mActivity);
        final boolean isFbLogin = PreferenceManager.IS_FB_LOGIN.getBooleanValue(mActivity);
        HashMap<String, Object> param = new HashMap<>();
        // Either the regular login flag or the social-login flag counts as logged in for this
        // analytics value.
        if (isLogin || isFbLogin) {
            param.put("tcg.userPref.LoginStatus", "Logged in");
        } else {
            param.put("tcg.userPref.LoginStatus", "Not logged in");
        }
        this.setTalrinoAnalytics("Contact Us", param, "trackState");
        mActivity.startActivity(intent);
    }

    /**
     * Open to Private dining page
     */
    private void openPrivateDiningFragment() {
        final Intent privateDiningActivity = new Intent(mActivity, PrivateDiningActivity.class);
        mActivity.startActivity(privateDiningActivity);

    }

    /**
     * Open insider fragment
     */
    private void openInsiderFragment() {
        final Intent intent = new Intent(mActivity, InsiderActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Open to Reservation Fragment
     */
    private void openReservationsFragment() {
        // Without an email in the cached profile, the reservation screen opens with no data,
        // skipping the stored reservations and the title check.
        final String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(mActivity);
        String guestEmailId = null;
        UserProfileModel profileModel = CommonUtils.convertJsonToClass(userProfileJson, UserProfileModel.class);
        if (profileModel != null && profileModel.getUserInfo() != null) {
            guestEmailId = profileModel.getUserInfo().getEmail();
        }
        if (CommonUtils.isEmptyTextOrNull(guestEmailId)) {
            goToReservation(false, null);

        } else {
            final String reservationProfile;
            final ReservationProfileModel reservationProfileModel;
            reservationProfile = PreferenceManager.RESERVATION_PROFILE.getStringValue(mActivity);
            // The stored reservation profile may be absent; it is passed on as parsed.
            reservationProfileModel = CommonUtils.convertResponseStringToJsonClass(mActivity, reservationProfile,ReservationProfileModel.class);
            // Checked against the stored reservation title, which may also bring the main screen
            // forward first.
            if (isDifferentScreen(PreferenceManager.RESERVE_TITLE.getStringValue(mActivity), false)) {
                // If user is in any other page then reservation page should open as selected
                // by user from menu list
                filterReservationsData(reservationProfileModel, mActivity);
            }
        }
    }

    //Filter Reservation data on the basis of different type of reservations.
    private void filterReservationsData(ReservationProfileModel profileModel, Activity activity) {
        // An empty filtered list opens the screen with no data. Otherwise the model's reservations
        // are replaced by the filtered list, and emptyReservation is passed as true.
        List<ReservationItem> reservationList = CommonUtils.getReservationList(profileModel, activity);
        if (reservationList.isEmpty()) {
            goToReservation(false, null);
        } else {
            profileModel.setReservations(reservationList);
            goToReservation(true, profileModel);
        }
    }

    private void goToReservation(boolean emptyReservation, ReservationProfileModel reservationProfileModel) {
        PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(mActivity, HAMBURGER_MENU);
        final Intent reservationIntent = new Intent(mActivity, ReservationActivity.class);

        // From reservation rescue, the screen opens in make-reservation mode with emptyReservation
        // forced to false and the current restaurant id passed. Otherwise the id extra is an empty
        // string.
        boolean toMakeReservation = this.isFromReservationRescue, isAutoFill = false;
        emptyReservation = !this.isFromReservationRescue && emptyReservation;
        try {
            // isAutoFill is true only while today is before the fixed parsed date; a
            // ParseException leaves it false.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date todaysDate = new Date();
            Date autoFilledDate = simpleDateFormat.parse("2020-02-15");
            isAutoFill = todaysDate.before(autoFilledDate);
        } catch (ParseException e) {
            LOG.e("goToReservation", e.toString());
        }

        reservationIntent.putExtra("EMPTY_RESERVATION", emptyReservation);
        reservationIntent.putExtra("RESERVATION_DATA", reservationProfileModel);
        reservationIntent.putExtra("FROM_HAMBURGER_MENU", true);
        reservationIntent.putExtra("toMakeReservation", toMakeReservation);
        // The autoFillDate extra is added only for rescue reservations made before that date.
        if (toMakeReservation && isAutoFill) {
            Bundle bundle = new Bundle();
            bundle.putString("autoFillDate", "2020-02-15");
            reservationIntent.putExtras(bundle);
        }
        reservationIntent.putExtra("restaurantId", this.isFromReservationRescue ? PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(mActivity) : "");
        mActivity.startActivity(reservationIntent);
    }

    /**
     * Open to RestaurantFinder Fragment
     *
     * @param extraType the extra tpe
     */
    private void openRestaurantFinderFragment(ExtraType extraType) {
        // The picker opens when its title is not current or when the requested type differs from
        // the stored one; the second check runs only if the first is false. Example: on the picker
        // tagged EVENT, requesting EVENT does nothing, while requesting WINE_LIST stores the new
        // type and reopens with the wineList extra.
        if (isDifferentScreen(mActivity.getResources().getString(R.string.select_location_title), false) || isCheckRestaurantType(extraType.toString())) {

            Intent intent = new Intent(mActivity, LocationActivity.class);
            // The type is saved before starting, so the next call can tell whether the picker
            // already serves this purpose.
            PreferenceManager.RESTAURANT_FINDER_TYPE.setStringValue(mActivity, extraType.toString());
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
            }
            mActivity.startActivity(intent);
        }
    }

    /**
     * Open menu category.
     */
    private void openMenuCategory() {
        // Starts the menu only when the menu title is not current, after any home redirect.
        if (isDifferentScreen(mActivity.getResources().getString(R.string.menu_screen_title), false)) {
            final Intent menuActivity = new Intent(mActivity, MenuActivity.class);
            mActivity.startActivity(menuActivity);
        }
    }

    /**
     * Open to user profile page
     *
     * @param isOpenMessage the is open message
     */
    public void openUserFragment(boolean isOpenMessage) {
        final Intent profileIntent = new Intent(mActivity, UserActivity.class);
        // The message extra is added only when true, so the profile screen sees it as absent
        // otherwise.
        if (isOpenMessage) {
            profileIntent.putExtra("isShowMessage", isOpenMessage);
        }
        mActivity.startActivity(profileIntent);
    }

    /**
     * Open to Setting page
     */
    public void openSettingsFragment() {
        final Intent intent = new Intent(mActivity, SettingsActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Open login fragment.
     */
    public void openLoginFragment() {
        // Offline, login is not attempted; the offline dialog shows instead.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(mActivity)) {
            CommonUtils.setAnalyticsForLoginFrom(HAMBURGER_MENU);
            final Intent intent = new Intent(mActivity, AuthenticationActivity.class);
            // Flag help to check when user is selected to login from hamburger menu
            intent.putExtra("FROM_HAMBURGER_MENU", true);
            mActivity.startActivity(intent);
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Start {@link WineLockerOnBoardingsActivity} and {@link WineLockerActivity}
     */
    private void openWineLockerFragment() {
        // A false flag means the user has not finished the wine locker onboarding, so the
        // onboarding screen opens.
        boolean firstTimeUser = PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.getBooleanValue(mActivity);

        if (!firstTimeUser) {
            final Intent intent = new Intent(mActivity, WineLockerOnBoardingsActivity.class);
            mActivity.startActivity(intent);
        } else {
            final String currentTitle;
            // Without a chosen restaurant the title checked is the location picker's. The locker
            // screen is what opens in both cases.
            if (isRestaurantSelected) {
                currentTitle = mActivity.getResources().getString(R.string.wine_locker_header_title);
            } else {
                currentTitle = mActivity.getResources().getString(R.string.select_location_title);
            }
            if (isDifferentScreen(currentTitle, false)) {
                final Intent intent = new Intent(mActivity, WineLockerActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Open to Events page
     */
    private void openEventsFragment() {
        final Intent eventsIntent = new Intent(mActivity, EventsActivity.class);
        mActivity.startActivity(eventsIntent);
    }

    /**
     * Sign out clicked.
     */
    public void signOutClicked() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(mActivity)) {
            // A modal progress dialog that cannot be cancelled stays up until signOutCallback or
            // the catch below dismisses it.
            pdialog = ProgressDialog.show(mActivity, null, mActivity.getResources().getString(R.string.common_progress_message), true, false);
            final AccountService accountService = AccountService.getInstance();
            try {
                // Social sessions from Facebook login are closed through LoginManager before the
                // server sign-out request.
                if (PreferenceManager.IS_FB_LOGIN.getBooleanValue(mActivity)) {
                    LoginManager.getInstance().logOut();
                }
                accountService.signOut(mActivity, signOutCallback);
            } catch (BaseException e) {
                pdialog.dismiss();
                Log.e("ERROR", "a base exception was thrown", e);
            }
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Report to analytics for action and state
     *
     * @param eventName  Analytics event name
     * @param params     dictionary for value of parameter
     * @param actionType type of action where , trackState ,trackAction expected
     */
    private void setTalrinoAnalytics(String eventName, HashMap<String, Object> params, String actionType) {
        // Any actionType other than "trackAction", ignoring case, is reported as a state event.
        if (actionType.equalsIgnoreCase("trackAction")) {
            TalrinoAnalyticUtils.setActionAnalyticWithParam(eventName, params);
        } else {
            TalrinoAnalyticUtils.setStateAnalytic(eventName, params);
        }
    }

    /**
     * Show offline mode dialog.
     */
    public void showOfflineModeDialog() {
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(mActivity);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }

            @Override
            public void onBackPressed(boolean isBackPressed) {
            }
        });
        customDialog.setTitle(R.string.offline_title);
        customDialog.setMessage(R.string.offline_message);
        customDialog.setPositiveButtonText(R.string.offline_positive_btn);
        customDialog.setNegativeButtonText(R.string.offline_negative_btn);
        customDialog.show(mActivityAppCompat.getSupportFragmentManager(), "");
        // Outside touches are disabled after show, so only the buttons close the dialog.
        customDialog.shouldOutsideTouchDismiss(false);
    }

    private void openReservationRescue() {
        final Intent rrIntent = new Intent(mActivity, ReservationRescueActivity.class);
        mActivity.startActivity(rrIntent);
    }

    /**
     * Shows or hides the progress dialog while the activity is still active
     * @param show true to show the dialog, false to hide it
     */
    private void progressDialog(boolean show) {
        // Does nothing once the activity is finishing or gone, which avoids touching windows of a
        // closing screen.
        if (!isStillActive()) {
            return;
        }
        if (show) {
            // Show only when not already visible, so repeated calls don't stack dialogs; the
            // dialog can't be cancelled by the user.
            if (!pdialog.isShowing()) {
                pdialog.setCancelable(false);
                pdialog.setMessage(mActivity.getString(R.string.common_progress_message));

                pdialog.show();
            }
        } else if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
    }

    /**
     * Verify state of activity
     * @return true if the activity exists and is not finishing
     */
    public boolean isStillActive() {
        return mActivity != null && !mActivity.isFinishing();
    }

    /**
     * Callback for removing the cached data after sign out user
     */
    ServiceCallBack.ServiceListener signOutCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object object) {
            PreferenceManager.USER_PROFILE.setStringValue(mActivity, null);
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(mActivity, null);
            PreferenceManager.USER_SINGLE_SIGN_ON.setStringValue(mActivity, null);
            PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(mActivity, false);
            PreferenceManager.ALREADY_PUSH_NOTIFICATION.setBooleanValue(mActivity, false);
            PreferenceManager.OVERRIDE_PROFILE_LOYALTY.setBooleanValue(mActivity, true);
            PreferenceManager.EVER_CREATE_VAULT_BEFORE.setBooleanValue(mActivity, false);
            CommonUtils.resetPaymentDataMobilePay(mActivity);
            CacheUtils.clearLockerCache(mActivity);
            AEPUtils.setVisitorIdentifier(null);

            // cancel the shown notification
            NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(mActivity.NOTIFICATION_SERVICE);
            // Cancels the notification posted with id 0 and no tag.
            notificationManager.cancel(0);
            onLogout();
            // Off the main screen, the main screen restarts as a new task with the stack above it
            // cleared, and the current activity finishes. On the main screen, the host itself
            // refreshes its footer; the cast relies on the simple-name comparison.
            if (!mActivityString.equalsIgnoreCase(mainActivityString)) {
                Intent mainIntent = new Intent(mActivity, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(mainIntent);
                mActivity.finish();
            } else {
                final MainActivity mainActivity = (MainActivity) mActivity;
                mainActivity.refreshFooterView();
            }

            if (pdialog != null && pdialog.isShowing()) {
                // The dialog is dismissed only while the activity is still active.
                if (!isStillActive()) {
                    return;
                } else {
                    pdialog.dismiss();
                }
            }
        }

        @Override
        public void onFailure(String message) {
            // On failure the session data is kept, so the user stays logged in; a service-off
            // dialog is shown and the error is tracked.
            CommonUtils.setAnalyticsForUsageError(HAMBURGER_MENU, "Sign Out service error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(mActivity);
            Log.i("FAILED", message + " ");
            // The dialog is dismissed only when the activity is neither finishing nor destroyed.
            if (!mActivity.isFinishing() && !mActivity.isDestroyed() && pdialog != null && pdialog.isShowing()) {
                if (!isStillActive()) {
                    return;
                } else {
                    pdialog.dismiss();
                }
            }
        }
    };
}
