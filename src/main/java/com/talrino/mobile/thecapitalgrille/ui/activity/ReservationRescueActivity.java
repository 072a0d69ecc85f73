/*
 * Runs the reservation rescue sweepstakes flow. When the activity resumes, it reads the site
 * configuration and the current time to decide whether the event is in its entry period, its
 * announcement phase or closed. It then shows one of eight flow fragments or sends the user to the
 * home activity. Routing depends on the login flag and on the cached user profile JSON in
 * preferences, where the sweepstakes record, its enrolment status and email lists saved in
 * preferences pick the screen. Fragments ask for their next screen through onScreenNavigation, and
 * each open method records the screen in mCurrentFragmentType, which onBackPressed reads to decide
 * whether to leave the flow. Launch extras, read once in onCreate, set flags that change back
 * handling and whether the profile is fetched from the server before routing.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RRAlreadyEnteredFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RRAnimationScreeRejectionFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RRAnimationScreenFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RRConfirmationEntryFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RRLoginToEnterFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RRSubmissionFormFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RRWinnerConfirmationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RRWinnerFinalConfirmationFragment;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.ui.view.FooterView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.SweepStakesModel;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements ScreenNavigation so the flow fragments it creates, which get this activity as their
 * listener, can request screens through onScreenNavigation; the footer interfaces route footer
 * taps to the overrides below.
 */
public class ReservationRescueActivity extends AbstractBaseActivity implements ScreenNavigation,
        FooterView.FooterClickedListener, FooterView.OnChangeLocationListener {


    public static final int REQUEST_LOGIN = 200;
    public static final int RESERVATION_REQUEST_CODE = 300;
    public static final String RESTAURANT_DETAIL = "RESTAURANT_DETAIL";
    /**
     * Created in onCreate only after the Play Services check passes; progressDialog dereferences
     * it without a null check.
     */
    private ProgressDialog pdialog;
    /**
     * Holds the screen last opened by an open method and is read by onBackPressed; nothing in this
     * class resets it when the back stack changes, since onStackChanged is empty.
     */
    private FragmentType mCurrentFragmentType;
    /**
     * Stays null when onCreate returns early, which is why onResume and updateUserProfile test it
     * before use.
     */
    NavigationDrawerController mNavigationDrawerController;

    public static final String EXTRA_TO_MAKE_RESERVATION_RESCUE = "EXTRA_TO_MAKE_RESERVATION_RESCUE";
    /**
     * Bundle key telling the rejection screen which variant to show, holding NON_LOGIN, REJECTION
     * or LOGIN_NOT_ENTERED.
     */
    public static final String POSITION = "POSITION";

    /**
     * These values 0 to 2 are stored under POSITION; NON_LOGIN is also the case label that matches
     * enrolment status 0 in setNavigationLoginUser.
     */
    public static final int NON_LOGIN = 0;
    public static final int REJECTION = 1;
    public static final int LOGIN_NOT_ENTERED = 2;
    // from event landing
    private boolean isFromEventLanding;

    /**
     * Set as a side effect of isSweepStakeObjNotNull; the status branches and both email checks
     * read it, so that call must come first.
     */
    private UserProfileModel userProfile;

    /**
     * Argument key for the final confirmation screen: enrolment status 3 puts true and status 4
     * puts false.
     */
    public static final String IS_WINNER_CONFIRMATION = "IS_WINNER_CONFIRMATION";
    /**
     * Launch extra keys read in setArgument; a key that is absent reads as false.
     */
    private static final String IS_FROM_EVENT_LANDING_PAGE = "IS_FROM_EVENT_LANDING_PAGE";
    private static final String FROM_LOCAL_NOTIFICATION = "FROM_LOCAL_NOTIFICATION";
    public static final String EXTRA_RESTAURANT_ID = "EXTRA_RESTAURANT_ID";
private static final String  TAP_IN_DEVICE_TRAY = "TAP_IN_DEVICE_TRAY";

    /**
     * Possible results of CommonUtils.eventStatusReservationRescue matched in
     * setRouteReservationRescuePAge; CLOSE_ENTRY and any unmatched value send the user home.
     */
    private static final String ENTRY_PERIOD = "ENTRY_PERIOD";
    private static final String ANNOUNCEMENT_DATE = "ANNOUNCEMENT_DATE";
    private static final String CLOSE_ENTRY = "CLOSE_ENTRY";

    // from local notification
    private boolean isFromNotification;


    //mark if user tap in notification deviceTray
    private boolean isFromDeviceTray =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        // Returning here leaves pdialog and mNavigationDrawerController null and the footer
        // listeners unattached; onResume then skips routing because of its null check.
        if (!CommonUtils.checkGooglePlayServices(this)) {
            return;
        }
        pdialog = new ProgressDialog(this);

        // drawer controller created
        mNavigationDrawerController = new NavigationDrawerController(this);
        // adjust the layout when keypads are displayed
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        init();

        //Attach the footer view for all screens
        mFooterView.setFooterListener(this);
        //Attach for getting the location change
        mFooterView.setOnChangeLocationListener(this);

        // The flags are read in onCreate, before onResume does its routing, so the first routing
        // pass already sees isFromDeviceTray and isFromEventLanding.
        setArgument();
    }

    public FooterView getFooterView() {
        return this.mFooterView;
    }


    @Override
    public void onShowOfflineMenu() {
        showOfflineModeDialog();
    }

    /**
     * For Footer for searching restaurants
     */
    @Override
    public void onShowSearchLocation() {
        // just open LocationActivity
        openRestaurantFinderFragment();
    }

    /**
     * Starts LocationActivity instead of showing a fragment.
     */
    private void openRestaurantFinderFragment() {
        startActivity(new Intent(this, LocationActivity.class));
    }



    /**
     * to handle when change location option is clicked
     */
    @Override
    public void onChangeLocation() {
        // A ParseException from the preferred restaurant check is only logged, and the activity
        // carries on.
        try {
            this.mFooterView.checkPreferredRestaurant();
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
    }

    @Override
    protected void onResume() {
        // Routing runs on every resume, not only after creation, so returning from login or
        // another activity re-evaluates the event phase and cached profile and can replace the
        // shown screen.
        super.onResume();
        AEPUtils.lifecycleStart(this);

        // update user profile
        updateUserProfile();
        // Skipped when onCreate returned early after the Play Services check.
        if (mNavigationDrawerController != null) {
            setRouteReservationRescuePAge();
        }

        // refresh footer data while coming from another activity
        try {
            if (mFooterView != null) {
                mFooterView.refreshFooterData();
                // The listener is attached again on each resume, after the footer data refresh; a
                // ParseException skips this step.
                mFooterView.setFooterListener(this);
            }
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards everything super wrote into the bundle, so a recreated
        // activity keeps no saved state and depends on the onResume routing to rebuild its screen.
        outState.clear();
    }

    @Override
    protected void onStackChanged(String currentFragmentTag, int backStackCount) {

    }

    /**
     * Without an extras bundle the three flags keep their current values; a bundle missing a key
     * sets that flag to false.
     */
    private void setArgument() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromEventLanding = bundle.getBoolean(IS_FROM_EVENT_LANDING_PAGE);
            isFromNotification = bundle.getBoolean(FROM_LOCAL_NOTIFICATION);
            isFromDeviceTray = bundle.getBoolean(TAP_IN_DEVICE_TRAY, false);
        }
    }

    /**
     * Only when launched from a local notification, appends the logged-in user's email to the JSON
     * list in SAVED_ACCOUNT_LOCAL_NOTIFICATION. A missing profile, missing user info or empty
     * email skips the write. The email is added without checking the list first, so repeated calls
     * store it again each time, for example a list holding one address grows to two copies of it.
     */
    private void setLocalNotificationToPreference() {
        if (isFromNotification) {
            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(this), UserProfileModel.class);
            if (userProfileModel != null && userProfileModel.getUserInfo() != null && !CommonUtils.isEmptyTextOrNull(userProfileModel.getUserInfo().getEmail())) {
                // The stored JSON is parsed as a raw ArrayList, and a null result starts a new
                // list holding just this email.
                ArrayList<String> emailList = CommonUtils.convertJsonToClass(PreferenceManager.SAVED_ACCOUNT_LOCAL_NOTIFICATION.getStringValue(this), ArrayList.class);
                if (emailList == null) {
                    emailList = new ArrayList<>();
                    emailList.add(userProfileModel.getUserInfo().getEmail());
                } else {
                    emailList.add(userProfileModel.getUserInfo().getEmail());
                }
                PreferenceManager.SAVED_ACCOUNT_LOCAL_NOTIFICATION.setStringValue(this, CommonUtils.convertClassToJson(emailList));
            }
        }
    }

    /**
     * Both config checks take the current time in whole seconds, so 1,700,000,000,999 ms becomes
     * 1,700,000,000. When the option is hidden, the phase is closed or the status is unmatched,
     * the user goes home. Because the switch is on a String, a null status would throw
     * NullPointerException.
     */
    public void setRouteReservationRescuePAge() {

        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfigReservation(this, false);
        Date today = Calendar.getInstance().getTime();
        long timeInSecond = today.getTime() / 1000;

        //check if enable reservation rescue or not
        if (CommonUtils.isShowingReservationRescueOption(siteConfigModel, timeInSecond)) {
            // check case what is displayed
            String eventStatus = CommonUtils.eventStatusReservationRescue(siteConfigModel, timeInSecond);
            switch (eventStatus) {
                case ANNOUNCEMENT_DATE:
                    announcementDate();
                    break;
                case ENTRY_PERIOD:
                    checkEnrollStatusBeforeAnnouncement();
                    break;
                case CLOSE_ENTRY:
                default:
                    gotoHomePageNavigation();
                    break;
            }
        } else {
            // go to home
            gotoHomePageNavigation();
        }
    }


    /**
     * Logged-in users who tapped the notification in the device tray get a fresh profile from the
     * server before routing, other logged-in users route on the cached profile, and guests get the
     * non-login rejection screen. The tray flag is cleared synchronously, before the fetch
     * completes, so later resumes take the cached path.
     */
    private void announcementDate() {
        // check login
        if (PreferenceManager.LOGIN.getBooleanValue(this)) {

            // check we should update user profile
            if (isFromDeviceTray){
                updateUserProfileReservationRescue();
            }else {
                // check login status and navigate to nextpage
                setNavigationLoginUser();
            }
            isFromDeviceTray =false;

        } else {
            setNavigationGuestUser();
        }
    }

    /**
     * Shows the blocking dialog and asks ProfileService for the user info. The response is cached
     * in USER_PROFILE only when it passes isProfileResponseValid. Routing through
     * setNavigationLoginUser happens on success, on failure and on a thrown BaseException alike,
     * so in each outcome the user gets a screen based on whatever profile is then cached.
     */
    public void updateUserProfileReservationRescue() {
        progressDialog(true);
        try {
            ProfileService.getInstance().getUserInfo(this,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object response) {
                            progressDialog(false);
                            // The response's string form is parsed as profile JSON, and that same
                            // string is what gets cached when it's valid.
                            UserProfileModel userProfileModel=CommonUtils.convertJsonToClass(response.toString(), UserProfileModel.class);
                            boolean isProfileValid=CommonUtils.isProfileResponseValid(userProfileModel);
                            if (isProfileValid){
                                PreferenceManager.USER_PROFILE.setStringValue(
                                        ReservationRescueActivity.this, response.toString());
                            }
                            setNavigationLoginUser();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            progressDialog(false);
                            setNavigationLoginUser();
                        }
                    });
        } catch (BaseException e) {
            progressDialog(false);
            Log.e("ERROR", "a base exception was thrown", e);
            setNavigationLoginUser();
        }
    }

    /**
     * Entry period routing: guests get the login-to-enter screen, logged-in users with a
     * sweepstakes record get the already-entered screen, and those without one get the submission
     * form. None of these are added to the back stack.
     */
    private void checkEnrollStatusBeforeAnnouncement() {
        Bundle bundle = new Bundle();
        // check login
        if (PreferenceManager.LOGIN.getBooleanValue(this)) {
            // logged in
            updateUserProfile();
            // check sweep Stake obj
            if (isSweepStakeObjNotNull()) {
                // every case the same already entered screen
                openAlreadyEnterFragment(bundle, false);
            } else {
                // if sweepstake null is mean user not submitting form
                openSubmissionFormFragment(bundle, false);
            }
        } else {
            // not logged in yet
            openRRLoginToEnterFragment(bundle, false);
        }
    }

    /**
     * Announcement phase routing. The login flag is checked again here, which also covers calls
     * coming from the profile fetch callbacks. A logged-in user with no sweepstakes record gets
     * the rejection screen with LOGIN_NOT_ENTERED, and otherwise the enrolment status picks the
     * screen.
     */
    private void setNavigationLoginUser() {
        Bundle bundle = new Bundle();
        // check login
        if (PreferenceManager.LOGIN.getBooleanValue(this)) {
            // logged in
            updateUserProfile();
            // check sweep Stake obj
            if (isSweepStakeObjNotNull()) {
                // already sumbission form

                SweepStakesModel sweepStakesModel = userProfile.getUserInfo().getSweepStakes();

                // set local notification
                setLocalNotificationToPreference();
                // setLocalNotificationToPreference writes a different key, so this list holds only
                // what is stored under SAVED_ACCOUNT_ANIMATION_SCREEN and may be null.
                ArrayList<String> emailList = CommonUtils.convertJsonToClass(PreferenceManager.SAVED_ACCOUNT_ANIMATION_SCREEN.getStringValue(this), ArrayList.class);

                // check enroll status
                switch (Integer.parseInt(sweepStakesModel.getEnrolledStatus())) {
                    // Non-Entry status
                    case NON_LOGIN:
                        // go to animation screen
                        bundle.putInt(POSITION, REJECTION);
                        // Status 0 goes straight to the rejection screen with POSITION set to
                        // REJECTION. The status string is read with Integer.parseInt, so a null or
                        // non-numeric value throws NumberFormatException out of this method.
                        openAnimationScreenRejection(bundle, false);
                        break;
                    // Entry -Winner Confirmation
                    case 1:
                        // check local storage
                        // if found go to winner confirmation
                        checkAlreadyInputEmailForWinner(bundle, emailList);


                        break;
                    // login and in Non-Prize Status in Local Storage
                    case 2:
                        // check local storage
                        // if found go to animation screen rejection
                        // already sumnmision
                        chekAlreadyInputEmailToLocalStorage(bundle, emailList);
                        break;
                    // Statuses 3 and 4 both log the winners analytics event and open the final
                    // confirmation, differing only in IS_WINNER_CONFIRMATION. A status outside 0
                    // to 4 opens nothing and leaves the current screen.
                    case 4:
                        // go directly to final confirmation form
                        TalrinoAnalyticUtils.setActionAnalyticWithParam("Reservation Rescue Carousel - Winners",null);
                        bundle.putBoolean(IS_WINNER_CONFIRMATION,false);
                        openWinnerFinalConfirmation(bundle);
                        break;
                    case 3:
                        // go directly to final confirmation form
                        TalrinoAnalyticUtils.setActionAnalyticWithParam("Reservation Rescue Carousel - Winners",null);
                        bundle.putBoolean(IS_WINNER_CONFIRMATION,true);
                        openWinnerFinalConfirmation(bundle);
                        break;
                    default:
                        break;
                }


            } else {
                // else if null mean user not submitting form
                // go to animation screen verification
                bundle.putInt(POSITION, LOGIN_NOT_ENTERED);
                openAnimationScreenRejection(bundle, false);
            }
            //  nonlogin
        } else {
            // go to RR login to Enter
            openRRLoginToEnterFragment(bundle, false);
        }
    }



/**
 * Status 1: if the user's email isn't in the animation-screen list, the animation screen plays
 * first; once it is there, the winner confirmation opens directly.
 */
private void checkAlreadyInputEmailForWinner(Bundle bundle, ArrayList<String> emailList){
    if (!CommonUtils.isUserEmailAlreadyInputToLocalStorage(emailList, userProfile)) {
        // go to animation screen confirmation
        openAnimationScreenFragment(bundle, false);
    } else {
        // go to winner confirmation
        openWinnerConfirmationFragment(bundle);
    }
}

    /**
     * Status 2 uses the same list check as the winner path, but a user whose email is already
     * recorded gets the rejection screen with POSITION REJECTION rather than a winner screen.
     */
    private void chekAlreadyInputEmailToLocalStorage(Bundle bundle, ArrayList<String> emailList) {
        // if email not in localstorage mean they
        // accessing without opt in


        if (!CommonUtils.isUserEmailAlreadyInputToLocalStorage(emailList, userProfile)) {
            // go to animation screen confirmation
            openAnimationScreenFragment(bundle, false);
        } else {
            // go to animation screen rejection
            bundle.putInt(POSITION, REJECTION);
            openAnimationScreenRejection(bundle, false);
        }

    }

    /**
     * During the announcement phase, guests get the rejection screen with POSITION NON_LOGIN,
     * without a back stack entry.
     */
    private void setNavigationGuestUser() {
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, NON_LOGIN);
        openAnimationScreenRejection(bundle, false);
    }

    /**
     * Update the user profile data in real time while
     * the app is running.
     */
    private void updateUserProfile() {
        // add must check first for not null
        if (mNavigationDrawerController != null) {
            mNavigationDrawerController.refreshUserdata();
        }
    }

    /**
     * Parses the cached USER_PROFILE JSON and stores the result in userProfile, even when it is
     * null. Returns true only when profile, user info and sweepstakes record are all present.
     */
    private boolean isSweepStakeObjNotNull() {
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(this), UserProfileModel.class);
        userProfile = userProfileModel;
        return (userProfileModel != null && userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getSweepStakes() != null) ? true : false;
    }

    /**
     * Callback when navigation in fragment is occured
     *
     * @param navigation state for indicating the corresponding
     *                   navigation operation to perform.
     */
    @Override
    public void onScreenNavigation(FragmentNavigation navigation, Bundle bundle) {
        // The two hamburger cases open or close the drawer, and every other listed value opens the
        // matching screen without a back stack entry; unlisted values are ignored.
        switch (navigation) {
            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                break;

            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;

            // <editor-fold desc="From Reservation Rescue Animation Screen">
            case RESERVATION_CONFIRMATION_ENTRY:
                openConfirmationPostEntry(bundle);
                break;
            case ANIMATION_SCREEN_REJECTION:
                openAnimationScreenRejection(bundle, false);
                break;
            case WINNER_FINAL_CONFIRMATION:
                openWinnerFinalConfirmation(bundle);
                break;
            case LOGIN_TO_ENTER:
                openRRLoginToEnterFragment(bundle, false);
                break;
            // </editor-fold>
            case SUBMISSION_FORM://new email
                openSubmissionFormFragment(bundle, false);
                break;
            case ANIMATION_SCREEN://2nd submission for winner modal
                openAnimationScreenFragment(bundle, false);
                break;
            case ALREADY_ENTER:// when user already entered before
                openAlreadyEnterFragment(bundle, false);
                break;
            case WINNER_CONFIRMATION:
                openWinnerConfirmationFragment(bundle);
                break;
            default:
                break;
        }
    }


    @Override
    public void setPrepopulateId() {
    }

    @Override
    public void onBackPressed() {
        // super runs first, so any back stack pop happens before the check. For the four listed
        // screens the user then leaves the flow: the activity finishes when it was opened from the
        // event landing page, and otherwise it starts the home activity.
        super.onBackPressed();

        if (mCurrentFragmentType == FragmentType.RESERVATION_CONFIRMATION_ENTRY
                || mCurrentFragmentType == FragmentType.ANIMATION_SCREEN_REJECTION
                || mCurrentFragmentType == FragmentType.WINNER_FINAL_CONFIRMATION
                || mCurrentFragmentType == FragmentType.ALREADY_ENTER) {
            if (isFromEventLanding) {
                finish();
            } else {
                gotoHomePageNavigation();
            }
        }
    }

    private void openConfirmationPostEntry(Bundle bundle) {
        // Reuses a fragment already tagged RESERVATION_CONFIRMATION_ENTRY when there is one, and
        // otherwise creates one with this activity as its listener.
        mCurrentFragmentType = FragmentType.RESERVATION_CONFIRMATION_ENTRY;
        RRConfirmationEntryFragment rrConfirmationEntryFragment = getConfirmationPostEntryFragment();
        if (rrConfirmationEntryFragment == null) {
            rrConfirmationEntryFragment = new RRConfirmationEntryFragment();
            rrConfirmationEntryFragment.setNavigationListener(this);
        }
        if (rrConfirmationEntryFragment.getArguments() != null) {
            rrConfirmationEntryFragment.getArguments().putAll(bundle);
        } else {
            rrConfirmationEntryFragment.setArguments(bundle);
        }
        rrConfirmationEntryFragment.setArguments(bundle);
        makeFragmentTransaction(rrConfirmationEntryFragment, false, mCurrentFragmentType.name());

    }

    private RRConfirmationEntryFragment getConfirmationPostEntryFragment() {
        // The lookup tag is the enum name, the same tag the open method passes to
        // makeFragmentTransaction, so a fragment placed earlier is found again.
        Fragment fragmentByTag = getFragment(FragmentType.RESERVATION_CONFIRMATION_ENTRY.name());
        if (fragmentByTag != null && fragmentByTag instanceof RRConfirmationEntryFragment) {
            return (RRConfirmationEntryFragment) fragmentByTag;
        }
        return null;
    }

    /**
     * Unlike the other open methods, this one always creates a new fragment, so the given bundle
     * becomes its entire argument set with nothing merged from earlier calls.
     */
    private void openAnimationScreenRejection(Bundle bundle, boolean addToBackStack) {
        mCurrentFragmentType = FragmentType.ANIMATION_SCREEN_REJECTION;
        RRAnimationScreeRejectionFragment rrAnimationScreeRejectionFragment = new RRAnimationScreeRejectionFragment();
        rrAnimationScreeRejectionFragment.setNavigationListener(this);
        rrAnimationScreeRejectionFragment.setArguments(bundle);
        makeFragmentTransaction(rrAnimationScreeRejectionFragment, addToBackStack, mCurrentFragmentType.name());
    }

    /**
     * The existing arguments are merged with putAll, so keys from an earlier call stay unless the
     * new bundle repeats them. For example, an earlier POSITION stays while IS_WINNER_CONFIRMATION
     * takes the new value. This screen is never added to the back stack.
     */
    private void openWinnerFinalConfirmation(Bundle bundle) {
        mCurrentFragmentType = FragmentType.WINNER_FINAL_CONFIRMATION;
        RRWinnerFinalConfirmationFragment rrWinnerFinalConfirmationFragment = getWinnerFinalConfirmationFragment();
        if (rrWinnerFinalConfirmationFragment == null) {
            rrWinnerFinalConfirmationFragment = new RRWinnerFinalConfirmationFragment();
            rrWinnerFinalConfirmationFragment.setNavigationListener(this);
        }
        // shouldn't overwrite the argument
        // instead append the new argument to it
        if (rrWinnerFinalConfirmationFragment.getArguments() != null) {
            rrWinnerFinalConfirmationFragment.getArguments().putAll(bundle);
        } else {
            rrWinnerFinalConfirmationFragment.setArguments(bundle);
        }
        makeFragmentTransaction(rrWinnerFinalConfirmationFragment, false, mCurrentFragmentType.name());

    }

    private RRWinnerFinalConfirmationFragment getWinnerFinalConfirmationFragment() {
        Fragment fragmentByTag = getFragment(FragmentType.WINNER_FINAL_CONFIRMATION.name());
        if (fragmentByTag != null && fragmentByTag instanceof RRWinnerFinalConfirmationFragment) {
            return (RRWinnerFinalConfirmationFragment) fragmentByTag;
        }
        return null;
    }


    /**
     * Same reuse-and-merge pattern as above; every call site in this class passes false for
     * addToBackStack.
     */
    private void openRRLoginToEnterFragment(Bundle bundle, boolean addToBackStack) {
        mCurrentFragmentType = FragmentType.LOGIN_TO_ENTER;
        RRLoginToEnterFragment rrLoginToEnterFragment = getRRLoginToEnterFragment();
        if (rrLoginToEnterFragment == null) {
            rrLoginToEnterFragment = new RRLoginToEnterFragment();
            rrLoginToEnterFragment.setNavigationListener(this);
        }
        if (rrLoginToEnterFragment.getArguments() != null) {
            rrLoginToEnterFragment.getArguments().putAll(bundle);
        } else {
            rrLoginToEnterFragment.setArguments(bundle);
        }
        makeFragmentTransaction(rrLoginToEnterFragment, addToBackStack, mCurrentFragmentType.name());

    }

    private RRLoginToEnterFragment getRRLoginToEnterFragment() {
        Fragment fragmentByTag = getFragment(FragmentType.LOGIN_TO_ENTER.name());
        if (fragmentByTag != null && fragmentByTag instanceof RRLoginToEnterFragment) {
            return (RRLoginToEnterFragment) fragmentByTag;
        }
        return null;
    }

    /**
     * Reached during the entry period when the profile has no sweepstakes record, or through
     * SUBMISSION_FORM navigation.
     */
    private void openSubmissionFormFragment(Bundle bundle, boolean addToBackStack) {
        mCurrentFragmentType = FragmentType.SUBMISSION_FORM;
        RRSubmissionFormFragment rrSubmissionFormFragment = getRRSubmissionFormFragment();
        if (rrSubmissionFormFragment == null) {
            rrSubmissionFormFragment = new RRSubmissionFormFragment();
            rrSubmissionFormFragment.setNavigationListener(this);
        }
        // shouldn't overwrite the argument
        // instead append the new argument to it
        if (rrSubmissionFormFragment.getArguments() != null) {
            rrSubmissionFormFragment.getArguments().putAll(bundle);
        } else {
            rrSubmissionFormFragment.setArguments(bundle);
        }
        makeFragmentTransaction(rrSubmissionFormFragment, addToBackStack, mCurrentFragmentType.name());

    }

    private RRSubmissionFormFragment getRRSubmissionFormFragment() {
        Fragment fragmentByTag = getFragment(FragmentType.SUBMISSION_FORM.name());
        if (fragmentByTag != null && fragmentByTag instanceof RRSubmissionFormFragment) {
            return (RRSubmissionFormFragment) fragmentByTag;
        }
        return null;
    }

    /**
     * Opened for statuses 1 and 2 when the email isn't yet in the animation-screen list, and
     * through ANIMATION_SCREEN navigation.
     */
    private void openAnimationScreenFragment(Bundle bundle, boolean addToBackStack) {
        mCurrentFragmentType = FragmentType.ANIMATION_SCREEN;
        RRAnimationScreenFragment rrAnimationScreenFragment = getRRAnimationScreenFragment();
        if (rrAnimationScreenFragment == null) {
            rrAnimationScreenFragment = new RRAnimationScreenFragment();// for second submission winer
            rrAnimationScreenFragment.setNavigationListener(this);
        }
        // shouldn't overwrite the argument
        // instead append the new argument to it
        if (rrAnimationScreenFragment.getArguments() != null) {
            rrAnimationScreenFragment.getArguments().putAll(bundle);
        } else {
            rrAnimationScreenFragment.setArguments(bundle);
        }
        makeFragmentTransaction(rrAnimationScreenFragment, addToBackStack, mCurrentFragmentType.name());

    }

    private RRAnimationScreenFragment getRRAnimationScreenFragment() {
        Fragment fragmentByTag = getFragment(FragmentType.ANIMATION_SCREEN.name());
        if (fragmentByTag != null && fragmentByTag instanceof RRAnimationScreenFragment) {
            return (RRAnimationScreenFragment) fragmentByTag;
        }
        return null;
    }

    /**
     * Opened during the entry period for users with a sweepstakes record; it is one of the four
     * screens where onBackPressed leaves the flow.
     */
    private void openAlreadyEnterFragment(Bundle bundle, boolean addToBackStack) {
        mCurrentFragmentType = FragmentType.ALREADY_ENTER;
        RRAlreadyEnteredFragment rrAlreadyEnteredFragment = getRRAlreadyEnteredFragment();
        if (rrAlreadyEnteredFragment == null) {
            rrAlreadyEnteredFragment = new RRAlreadyEnteredFragment();
            rrAlreadyEnteredFragment.setNavigationListener(this);
        }
        // shouldn't overwrite the argument
        // instead append the new argument to it
        if (rrAlreadyEnteredFragment.getArguments() != null) {
            rrAlreadyEnteredFragment.getArguments().putAll(bundle);
        } else {
            rrAlreadyEnteredFragment.setArguments(bundle);
        }
        makeFragmentTransaction(rrAlreadyEnteredFragment, addToBackStack, mCurrentFragmentType.name());

    }

    private RRAlreadyEnteredFragment getRRAlreadyEnteredFragment() {
        Fragment fragmentByTag = getFragment(FragmentType.ALREADY_ENTER.name());
        if (fragmentByTag != null && fragmentByTag instanceof RRAlreadyEnteredFragment) {
            return (RRAlreadyEnteredFragment) fragmentByTag;
        }
        return null;
    }

    /**
     * Reached only for status 1 with the email already recorded, or through WINNER_CONFIRMATION
     * navigation; it is not in onBackPressed's list, so pressing back stays in the activity.
     */
    private void openWinnerConfirmationFragment(Bundle bundle) {
        mCurrentFragmentType = FragmentType.WINNER_CONFIRMATION;
        RRWinnerConfirmationFragment rrWinnerConfirmationFragment = getWinnerConfirmationFragment();
        if (rrWinnerConfirmationFragment == null) {
            rrWinnerConfirmationFragment = new RRWinnerConfirmationFragment();
            rrWinnerConfirmationFragment.setNavigationListener(this);
        }
        // shouldn't overwrite the argument
        // instead append the new argument to it
        if (rrWinnerConfirmationFragment.getArguments() != null) {
            rrWinnerConfirmationFragment.getArguments().putAll(bundle);
        } else {
            rrWinnerConfirmationFragment.setArguments(bundle);
        }
        makeFragmentTransaction(rrWinnerConfirmationFragment, false, mCurrentFragmentType.name());

    }

    private RRWinnerConfirmationFragment getWinnerConfirmationFragment() {
        Fragment fragmentByTag = getFragment(FragmentType.WINNER_CONFIRMATION.name());
        if (fragmentByTag != null && fragmentByTag instanceof RRWinnerConfirmationFragment) {
            return (RRWinnerConfirmationFragment) fragmentByTag;
        }
        return null;
    }

    public void gotoHomePageNavigation() {
        // go to HomePage
        Intent intent = new Intent(this, MainActivity.class);
        // When MainActivity is already in the task, CLEAR_TOP closes the activities above it, this
        // one included, instead of stacking a new home screen on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Passes null and the cached IS_HAVE_RESTAURANT flag to the drawer controller, and
     * dereferences the controller without the null check used elsewhere.
     */
    public void setNavigationToMakeReservation() {
        boolean isHaveRestoPref = PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(this);
        mNavigationDrawerController.setNavigateReservation(null, isHaveRestoPref, true);
    }

    @Override
    public void onClickYesButton() {

    }

    @Override
    public void onClickNoButton() {

    }

    public boolean isFromEventLanding() {
        return isFromEventLanding;
    }

    /**
     * Showing is skipped while the dialog is already visible, so repeated true calls don't stack,
     * while dismiss runs every time. The dialog can't be cancelled by the user, so only a false
     * call removes it.
     */
    private void progressDialog(boolean showProgress) {
        if (showProgress) {
            if (!pdialog.isShowing()) {
                pdialog.setCancelable(false);
                pdialog.setMessage(getString(R.string.common_progress_message));
                pdialog.show();
            }
        } else {

            pdialog.dismiss();

        }
    }

    /**
     * The enum names also serve as fragment tags in the lookups and transactions; no method in
     * this class sets DEFAULT as the current type.
     */
    public enum FragmentType {
        RESERVATION_CONFIRMATION_ENTRY,
        ANIMATION_SCREEN_REJECTION,
        WINNER_FINAL_CONFIRMATION,
        LOGIN_TO_ENTER,
        SUBMISSION_FORM,
        ANIMATION_SCREEN,
        ALREADY_ENTER,
        WINNER_CONFIRMATION,
        DEFAULT,
    }
}
