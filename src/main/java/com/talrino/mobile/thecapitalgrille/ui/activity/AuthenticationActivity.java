/*
 * Runs the sign-in screens inside one activity: it swaps in the authentication, forgot-password,
 * reset-password and create-account-confirmation fragments, and it handles fragment navigation
 * requests through onScreenNavigation. Facebook sign-in goes through these steps: getFBLogin
 * records where the user came from and starts the login; the result returns through
 * onActivityResult to the callback registered in getTokenFBLogin; a Graph "me" request builds and
 * stores a user profile; and sendSocialIdAccount asks the backend to log in. A successful backend
 * login reaches afterLogin, which uses the origin flags to decide where to go. Failures go through
 * handleSocialResponse, which either maps a known error message to a prepopulate or relink step or
 * shows a service dialog, and then clears the cached session. mCurrentFragmentType is shared by
 * navigation, onStackChanged, onResume and onBackPressed.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.AuthenticationAccountDialog;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.AuthenticationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.CreateAccountConfirmationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ForgotPassFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ResetPasswordFragment;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.LoginRequestUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.NameModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is responsible for all authentication.
 * Each authentication fragment should be a fragment called by this activity
 */
public class AuthenticationActivity extends AbstractBaseActivity implements ScreenNavigation {
    /**
     * Intent extra keys. Callers put a Bundle under one of the INTENT_FROM_* keys, and
     * setExtrasDetail takes it as the arguments for the first fragment.
     */
    public static final String INTENT_FROM_RESERVATION_RESCUE = "INTENT_FROM_RESERVATION_RESCUE";
    public static final String INTENT_FROM_DINE_OR_LUNCH = "INTENT_FROM_DINE_OR_LUNCH";
    public static final String INTENT_FROM_SETTING = "intentFromSetting";
    public static final String INTENT_FROM_OPTION_MENU = "intentFromOptionMenu";
    public static final String INTENT_FROM_WINEDETAIL = "intentFromWineDetail";
    public static final String TO_CREATE_ACCOUNT = "TO_CREATE_ACCOUNT";
    public static final String FROM_RESERVATION_RESCUE = "FROM_RESERVATION_RESCUE";
    public static final int LOGIN_REQUEST_CODE = 0;
    public static final String TO_CREATE_ACCOUNT_PAGE ="TO_CREATE_ACCOUNT_PAGE";
    public static final int AUTHENTICATION_REQUEST_CODE = 0;
    public static final String FROM_HAMBURGER_MENU = "FROM_HAMBURGER_MENU";
    /**
     * Origin flags set by getFBLogin from the fragment's bundle and read only by afterLogin after
     * a successful social login; at most one of them is set per call.
     */
    boolean isFromOptionMenu = false;
    boolean isFromReservationRescue = false;
    boolean isFromWineDetails = false;
    boolean isFromDtLt = false;
    /**
     * Set once the confirmation fragment opens, so onResume stops auto-finishing the activity
     * while that screen shows the new account.
     */
    boolean isFromCreateAccountConfirmation = false;

    /**
     * Used as the fragment transaction tag and restored by onStackChanged, so it must always hold
     * a FragmentType name for FragmentType.valueOf to work.
     */
    private FragmentType mCurrentFragmentType = FragmentType.FORGOT_PASSWORD;
    private AuthenticationFragment authenticationFragment;
    ProgressDialog pDialog;
    private CallbackManager callbackManager;

    /**
     * Arguments for the authentication and confirmation fragments, chosen from the launching
     * intent by setExtrasDetail.
     */
    private Bundle bundleSetting;
    /**
     * Social identity (email and id) passed to the backend login request and to the relink dialog.
     * It is rebuilt by the Graph callback or by setBundle before each use.
     */
    private Bundle fbBundle;
    NavigationDrawerController mNavigationDrawerController;

    //from menu item(clicking hamburger menu)
    private boolean isFromHamburgerMenu;
    /**
     * When the TO_CREATE_ACCOUNT_PAGE extra is true, setExtrasDetail takes the fragment arguments
     * from the TO_CREATE_ACCOUNT bundle instead.
     */
    private boolean toCreateAccount;
    /**
     * Wine detail payload taken from the bundle in getFBLogin and handed on to the moment-creation
     * screen after a successful login.
     */
    private String wine;

    /**
     * The order of steps matters: the callback manager must exist before getTokenFBLogin registers
     * with it, and the launch flags must be read before setExtrasDetail, which uses
     * toCreateAccount. setExtrasDetail must also run before openAuthenticationFragment, which
     * attaches bundleSetting as arguments.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pDialog = new ProgressDialog(this);
        // Initializes the Facebook SDK before LoginManager and GraphRequest are used below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main_drawer);
        mNavigationDrawerController = new NavigationDrawerController(this);
        callbackManager = CallbackManager.Factory.create();
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // The hamburger-menu flag wins: TO_CREATE_ACCOUNT_PAGE is checked only when
            // FROM_HAMBURGER_MENU is false or absent.
            if (extra.getBoolean(FROM_HAMBURGER_MENU)) {
                isFromHamburgerMenu = true;
            }else if(extra.getBoolean(TO_CREATE_ACCOUNT_PAGE)){
                toCreateAccount = true;
            }
        }
        getTokenFBLogin();

        init();
        setExtrasDetail();
        openAuthenticationFragment();
    }

    /**
     * Registers the single Facebook login callback. It fires after onActivityResult forwards the
     * login result to callbackManager.
     */
    private void getTokenFBLogin() {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // On a successful token, asks the Graph API for the user's own profile,
                        // using the fields set below. The login then continues asynchronously in
                        // onCompleted.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(final JSONObject object, final GraphResponse response) {
                                        // A null object means no profile came back: the user gets
                                        // the service dialog and the Facebook session is closed.
                                        if (null != object) {
                                            progressDialog(true);
                                            final JSONObject graphJSONObject = response.getJSONObject();
                                            try {
                                                NameModel nameModel = new NameModel();
                                                nameModel.setLastname(graphJSONObject.getString("last_name"));
                                                nameModel.setFirstname(graphJSONObject.getString("first_name"));
                                                UserInfoModel userInfoModel = new UserInfoModel();
                                                userInfoModel.setName(nameModel);
                                                // A missing or JSON-null birthday becomes an empty
                                                // string; a present one has its backslashes
                                                // stripped.
                                                userInfoModel.setDateOfBirth((graphJSONObject.isNull("birthday") ? "" : graphJSONObject.getString("birthday").replace("\\", "")));
                                                String SOCIAL_PROFILE_PIC_URL = "https://graph.facebook.com/" + graphJSONObject.getString("id") + "/picture?width=200&height=200";
                                                // Stores the profile picture address under a key
                                                // built from the preference name and the user's
                                                // email, so each account gets its own entry.
                                                PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(AuthenticationActivity.this, PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + graphJSONObject.getString("email"), SOCIAL_PROFILE_PIC_URL);
                                                userInfoModel.setEmail(graphJSONObject.getString("email"));

                                                UserProfileModel userProfileModel = new UserProfileModel();
                                                userProfileModel.setUserInfo(userInfoModel);
                                                userProfileModel.setUserId(graphJSONObject.getString("id"));
                                                String userProfile = CommonUtils.convertClassToJson(userProfileModel);
                                                // The profile is saved as JSON before the backend
                                                // call. mappingDataByErrorResponse reads it back to
                                                // relink an account that is not linked.
                                                PreferenceManager.USER_PROFILE.setStringValue(AuthenticationActivity.this, userProfile);
                                                PreferenceManager.IS_USER_SUPER_WINE.setBooleanValue(AuthenticationActivity.this, userInfoModel.isSuperWineUser());
                                                // fbBundle must be filled before
                                                // sendSocialIdAccount, which passes it to the login
                                                // request.
                                                fbBundle = new Bundle();
                                                fbBundle.putString("email", graphJSONObject.getString("email"));
                                                fbBundle.putString("id", graphJSONObject.getString("id"));

                                                // Marks this as a Facebook login and clears the
                                                // Google flag, so at most one social-login flag
                                                // stays true.
                                                PreferenceManager.IS_FB_LOGIN.setBooleanValue(AuthenticationActivity.this, true);
                                                //reset google login
                                                PreferenceManager.IS_GOOGLE_LOGIN.setBooleanValue(AuthenticationActivity.this, false);
                                                CommonUtils.setAnalyticsForLoginWithFacebook();
                                                // Passes the email as the first argument and the
                                                // Graph id as the second.
                                                sendSocialIdAccount(graphJSONObject.getString("email"), graphJSONObject.getString("id"));

                                            } catch (JSONException e) {
                                                // getString throws when a required key such as
                                                // first_name, last_name, id or email is missing. The
                                                // progress dialog is then dismissed, the Facebook
                                                // session is closed and the service dialog is shown.
                                                Log.e("ERROR", "a json exception was thrown", e);
                                                progressDialog(false);
                                                LoginManager.getInstance().logOut();
                                                CommonUtils.showServiceOffDialog(AuthenticationActivity.this);
                                            }
                                        } else {
                                            CommonUtils.showServiceOffDialog(AuthenticationActivity.this);
                                            LoginManager.getInstance().logOut();
                                        }
                                    }
                                });
                        // Fields requested from the Graph API. The callback above reads id,
                        // first_name, last_name, email and birthday from this response.
                        final Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,first_name, last_name,link,email,birthday,gender,picture.width(150).height(150)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    // A cancelled login records an analytics failure of the form "appValidation
                    // Facebook Cancel" and shows nothing to the user.
                    @Override
                    public void onCancel() {
                        setTalrinoAnalyticsForError(false, "Facebook Cancel", "");
                    }

                    // A Facebook error records both analytics events and then shows the service
                    // dialog.
                    @Override
                    public void onError(final FacebookException e) {
                        Log.e("ERROR", "a facebook exception was thrown", e);
                        CommonUtils.setAnalyticsForUsageError("Login", "Service error", "SERVER_ERROR");
                        setTalrinoAnalyticsForError(true, "Facebook Error", "FACEBOOK_ERROR");
                        CommonUtils.showServiceOffDialog(AuthenticationActivity.this);
                    }
                });

    }


    /**
     * Sends the social identity and fbBundle to the backend login. Success dismisses the progress
     * dialog and routes through afterLogin. Failure passes the raw error text to
     * handleSocialResponse, which also dismisses the dialog.
     */
    public void sendSocialIdAccount(final String accountId, final String socialFlag) {
        LoginRequestUtils.getInstance(this).onRequestLoginWSocial(accountId, socialFlag, fbBundle, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(final Object resultModel) {
                progressDialog(false);
                afterLogin();
            }

            @Override
            public void onFailure(final String errorResponse) {
                handleSocialResponse(errorResponse);
            }
        }, AuthenticationActivity.this);
    }

    /**
     * Saves the current fragment name on every resume. If the user is already logged in and the
     * confirmation screen is not showing, the activity returns RESULT_OK and closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        PreferenceManager.LAST_FRAGMENT.setStringValue(this, mCurrentFragmentType.name());
        if (PreferenceManager.LOGIN.getBooleanValue(this) && !isFromCreateAccountConfirmation) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
    }

    /**
     * Clears whatever the superclass just saved, so a recreated activity gets no saved fragment or
     * view state and rebuilds its screens from the intent in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    public boolean getNetworkAvailableStatus() {
        return com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(this);
    }


    /**
     * Call facebooklogin
     *
     * @param resultModel for callback
     */

    public void getFBLogin(final Bundle resultModel) {
        // Only the first matching key is read, in this order: option menu, reservation rescue,
        // dine or lunch, wine detail. A null bundle sets no flag but still starts the login.
        if (resultModel != null && resultModel.containsKey("fromOptionMenu")) {
            this.isFromOptionMenu = resultModel.getBoolean("fromOptionMenu", false);
        } else if (resultModel != null && resultModel.containsKey(FROM_RESERVATION_RESCUE)) {
            this.isFromReservationRescue = resultModel.getBoolean(FROM_RESERVATION_RESCUE, false);
        } else if (resultModel != null && resultModel.containsKey("FROM_DINE_OR_LUNCH")) {
            this.isFromDtLt = resultModel.getBoolean("FROM_DINE_OR_LUNCH", false);
        } else if (resultModel != null && resultModel.containsKey("FROM_WINE_DETAIL")) {
            this.isFromWineDetails = resultModel.getBoolean("FROM_WINE_DETAIL", false);
            wine = resultModel.getString("WINE_DETAIL_DATA");
        }
        // The result of this login comes back through onActivityResult to the callback registered
        // in getTokenFBLogin.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile, user_friends, email," + "user_birthday"));
    }


    /**
     * The first INTENT_FROM_* extra found, in this order, supplies bundleSetting. With none
     * present, it falls back to the INTENT_FROM_SETTING bundle, which may be null.
     */
    private void setExtrasDetail() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Stays true unless the intent came from reservation rescue; the relink dialog receives
        // this value.
        isNotFromReservationRescue = true;
        if (intent.hasExtra(INTENT_FROM_OPTION_MENU)) {
            bundleSetting = intent.getBundleExtra(INTENT_FROM_OPTION_MENU);
        } else if (intent.hasExtra(INTENT_FROM_RESERVATION_RESCUE)) {
            bundleSetting = intent.getBundleExtra(INTENT_FROM_RESERVATION_RESCUE);
            isNotFromReservationRescue = false;
        } else if (intent.hasExtra(INTENT_FROM_DINE_OR_LUNCH)) {
            bundleSetting = intent.getBundleExtra(INTENT_FROM_DINE_OR_LUNCH);
        } else if (intent.hasExtra(INTENT_FROM_WINEDETAIL)) {
            bundleSetting = intent.getBundleExtra(INTENT_FROM_WINEDETAIL);
        } else {
            bundleSetting = intent.getBundleExtra(INTENT_FROM_SETTING);
        }
        // The create-account bundle replaces any bundle chosen above, even when it is null.
        if(toCreateAccount){
            bundleSetting = intent.getBundleExtra(TO_CREATE_ACCOUNT);
        }
    }

    /**
     * Forward activity results to the Facebook callback manager
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers the Facebook login result to the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Initialize Authentication fragment
     */
    private void openAuthenticationFragment() {
        // Builds a new authentication fragment each time and keeps a reference to it, so
        // mappingDataByErrorResponse can prepopulate it later. The footer is hidden on this
        // screen.
        mCurrentFragmentType = FragmentType.AUTHENTICATION;
        mFooterView.setVisibility(View.GONE);
        authenticationFragment = new AuthenticationFragment();
        authenticationFragment.setNavigationListener(this);
        if (bundleSetting != null) {
            authenticationFragment.setArguments(bundleSetting);
        }
        makeFragmentTransaction(authenticationFragment, false, mCurrentFragmentType.name());
    }

    /**
     * Initialize Create Account Confirmation fragment
     */
    public void openCreateAccountConfirmationFragment() {
        // Sets the flag first so that onResume no longer finishes the activity once login is true.
        mCurrentFragmentType = FragmentType.CREATE_ACCOUNT_CONFIRMATION;
        isFromCreateAccountConfirmation = true;
        CreateAccountConfirmationFragment confirmFragment = getCreateAccountConfirmFragment();
        // Reuses a fragment already held under the confirmation tag; otherwise it creates one and
        // wires its navigation listener.
        if (confirmFragment == null) {
            confirmFragment = new CreateAccountConfirmationFragment();
            confirmFragment.setNavigationListener(this);
        }
        // Merges bundleSetting into the existing arguments rather than replacing them, so values
        // the fragment already holds are kept unless bundleSetting overrides them.
        if (bundleSetting != null) {
            if (confirmFragment.getArguments() != null) {
                confirmFragment.getArguments().putAll(bundleSetting);
            } else {
                confirmFragment.setArguments(bundleSetting);
            }
        }
        // Skips the transaction when the fragment is already added, so the screen is not added
        // twice.
        if (!confirmFragment.isAdded()) {
            makeFragmentTransaction(confirmFragment, false,
                    mCurrentFragmentType.name());
        }
    }

    /**
     * Initialize Forgot Password fragment
     *
     * @param bundle Bundle
     */
    public void openForgotPasswordFragment(final Bundle bundle) {
        // Always replaces the arguments with the given bundle, even when the fragment is reused,
        // and passes true to the transaction, unlike the first screen.
        mCurrentFragmentType = FragmentType.FORGOT_PASSWORD;
        ForgotPassFragment forgotPassFragment = getForgotPassFragment();
        if (forgotPassFragment == null) {
            forgotPassFragment = new ForgotPassFragment();
            forgotPassFragment.setNavigationListener(this);
        }
        forgotPassFragment.setArguments(bundle);
        makeFragmentTransaction(forgotPassFragment, true,
                mCurrentFragmentType.name());
    }

    /**
     * Initialize ResetPassword fragment
     *
     * @param bundle Bundle
     */
    private void openResetPasswordFragment(final Bundle bundle) {
        // Looks up the reset-password fragment by its own tag but records the AUTHENTICATION type,
        // so the transaction tag and later back handling follow AUTHENTICATION.
        mCurrentFragmentType = FragmentType.AUTHENTICATION;
        ResetPasswordFragment resetPassFragment = getResetPassFragment();
        if (resetPassFragment == null) {
            resetPassFragment = new ResetPasswordFragment();
            resetPassFragment.setNavigationListener(this);
        }
        resetPassFragment.setArguments(bundle);
        makeFragmentTransaction(resetPassFragment, true,
                mCurrentFragmentType.name());
    }

    /*******************************************************
     * -- Follow home configuration flow open home screen ---
     ******************************************************/
    private void openHomeScreen() {
        startActivity(new Intent(this, MainActivity.class));
    }

    /******************************************************
     * Get specific fragment by fragment type name         *
     *****************************************************/

    private CreateAccountConfirmationFragment getCreateAccountConfirmFragment() {
        // Each lookup returns the fragment under its type's tag only when the class matches;
        // otherwise it returns null, and the caller then creates a new one.
        Fragment fragment = getFragment(FragmentType.CREATE_ACCOUNT_CONFIRMATION.name());
        if (fragment != null && fragment instanceof CreateAccountConfirmationFragment) {
            return (CreateAccountConfirmationFragment) fragment;
        }
        return null;
    }

    private ForgotPassFragment getForgotPassFragment() {
        Fragment fragment = getFragment(FragmentType.FORGOT_PASSWORD.name());
        if (fragment != null && fragment instanceof ForgotPassFragment) {
            return (ForgotPassFragment) fragment;
        }
        return null;
    }

    private ResetPasswordFragment getResetPassFragment() {
        Fragment fragment = getFragment(FragmentType.RESET_PASSWORD.name());
        if (fragment != null && fragment instanceof ResetPasswordFragment) {
            return (ResetPasswordFragment) fragment;
        }
        return null;
    }


    /**
     * Keeps mCurrentFragmentType in step with the back stack. An empty stack maps to
     * FORGOT_PASSWORD; otherwise the entry name must be a FragmentType name, or valueOf throws
     * IllegalArgumentException.
     */
    @Override
    protected void onStackChanged(String name, int backStackCount) {
        if (backStackCount == 0) {
            mCurrentFragmentType = FragmentType.FORGOT_PASSWORD;
        } else {
            mCurrentFragmentType = FragmentType.valueOf(name);
        }
    }


    /**
     * Dispatches navigation requests from the fragments. Any value without a case is ignored.
     */
    @Override
    public void onScreenNavigation(FragmentNavigation navigation, Bundle bundle) {
        switch (navigation) {
            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                break;
            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            case HOME:
                openHomeScreen();
                break;
            case LOGIN_CREATE_ACCOUNT:
                openAuthenticationFragment();
                break;
            case SETTINGS:
                openSetting();
                break;
            case RELINK_ACCOUNT:
                goToRelinkAccount(bundle);
                break;
            case FORGOT_PASSWORD:
                openForgotPasswordFragment(bundle);
                break;
            case RESET_PASSWORD:
                openResetPasswordFragment(bundle);
                break;
            case STATIC_PAGE:
                openStaticPage(bundle);
                break;
            case RESET_PASSWORD_WEB:
                openResetPasswordWeb(bundle);
                break;

        }
    }


    /**
     * A null bundle shows the service dialog instead of opening a page.
     */
    private void openResetPasswordWeb(Bundle bundle) {
        if (bundle != null) {
            String changePasswordURL;
            String configEnv = PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(this);
            // A stored environment that matches the service host, ignoring case, picks the first
            // reset page. Any other value, including null, picks the second. The token from the
            // bundle is appended as given.
            if (configEnv != null && "services.restaurant.example".equalsIgnoreCase(configEnv)) {
                changePasswordURL = "https://m.restaurant.example/customer-service/reset-password?fptoken=" + bundle.getString("resetPasswordToken");
            } else {
                changePasswordURL = "https://m-uat-1.restaurant.example/customer-service/reset-password?fptoken=" + bundle.getString("resetPasswordToken");
            }

            // Opens the reset page in whatever app handles ACTION_VIEW for that address.
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(changePasswordURL));
            startActivity(browse);
        } else {
            CommonUtils.showServiceOffDialog(this);
        }
    }

    /**
     * The bundle is handed to the dialog together with the reservation-rescue flag set in
     * setExtrasDetail.
     */
    private void goToRelinkAccount(Bundle bundle) {

        // 2: relink account dialog type
        new AuthenticationAccountDialog(this, 2, bundle, isNotFromReservationRescue).show();

    }

    private void openSetting() {
        finish();
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * The bundle must not be null. A missing staticContentType key is read as 0.
     */
    private void openStaticPage(Bundle bundle) {
        Intent intent = new Intent(this, StaticContentActivity.class);
        intent.putExtra("staticContentType", bundle.getInt("staticContentType"));
        startActivity(intent);
    }


    /**
     * Its names double as fragment transaction tags and back-stack entry names, which
     * onStackChanged turns back into values.
     */
    public enum FragmentType {
        AUTHENTICATION,
        FORGOT_PASSWORD,
        RESET_PASSWORD,
        CREATE_ACCOUNT_CONFIRMATION,
        CREATE_ACCOUNT_HAS_REGISTERED
    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        return false;
    }

    @Override
    public void setPrepopulateId() {
        //leaving empty
    }

    /**
     * Progress Dialog Handler
     *
     * @param showProgress The boolean is show progress or not
     */
    private void progressDialog(final boolean showProgress) {
        // Shows the dialog only when it is not already showing, so repeated calls do not stack
        // dialogs. It cannot be cancelled by the user.
        if (showProgress) {
            if (!pDialog.isShowing()) {
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.common_progress_message));
                pDialog.show();
            }
        } else {
            // Dismisses the dialog without first checking whether it is showing.
            pDialog.dismiss();
        }
    }

    /**
     * Chooses where to go after a successful social login, based on the origin flags set in
     * getFBLogin.
     */
    public void afterLogin() {
        // Option menu, reservation rescue and dine or lunch callers get RESULT_OK, so control
        // returns to the screen that started the login.
        if (isFromOptionMenu || isFromReservationRescue || isFromDtLt) {

            setResult(RESULT_OK);
            finish();

        } else if (isFromWineDetails) {
            // For wine details, the saved wine payload is forwarded to the moment-creation screen
            // under the INTENT_FROM_WINEDETAIL key.
            finish();
            Bundle data = new Bundle();
            data.putString("WINE_DETAIL_DATA", wine);
            Intent intent = new Intent(AuthenticationActivity.this, WineJournalOnboardingCreateMomentActivity.class);
            intent.putExtra(INTENT_FROM_WINEDETAIL, data);
            startActivity(intent);

        } else {
            // Any other origin opens the user screen in a new task.
            finish();
            Intent intent = new Intent(this, UserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    /**
     * An empty or null error response only dismisses the progress dialog; nothing else happens.
     */
    public void handleSocialResponse(String errorResponse) {
        progressDialog(false);
        if (!TextUtils.isEmpty(errorResponse)) {
            try {
                ErrorModel errorModelResponse = CommonUtils.convertJsonToClass(errorResponse, ErrorModel.class);

                // A parsed error with an error body goes to the message mapping. A parsed response
                // without one closes the Facebook session and shows the service dialog.
                if (errorModelResponse != null && errorModelResponse.getError() != null) {
                    mappingDataByErrorResponse(errorModelResponse);
                } else {
                    LoginManager.getInstance().logOut();
                    CommonUtils.setAnalyticsForUsageError("Login", "Service error", "SERVER_ERROR");
                    setTalrinoAnalyticsForError(true, "Service/Connection error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(this);
                }
                // The cached session is cleared after both parsed outcomes. It runs after
                // mappingDataByErrorResponse, which needs the stored profile, has already read it.
                onLogOut();
            } catch (JsonSyntaxException e) {
                // Malformed JSON logs analytics, closes the Facebook session and shows the dialog,
                // but leaves the cached session in place.
                Log.e("ERROR", "a json syntax exception was thrown", e);
                CommonUtils.setAnalyticsForUsageError("Login", "Service error", "SERVER_ERROR");
                setTalrinoAnalyticsForError(true, "Service/Connection error", "SERVER_ERROR");

                LoginManager.getInstance().logOut();
                CommonUtils.showServiceOffDialog(this);
            }
        }
    }

    /**
     * Compares the backend message without regard to case. "not registered" prepopulates the
     * authentication screen. "not linked", when a stored profile exists, opens the relink dialog.
     * Anything else resets the login preferences and shows the service dialog.
     */
    public void mappingDataByErrorResponse(ErrorModel errorModelResponse) {
        final String errorMsg = errorModelResponse.getError().getMessage();
        // Reads the profile saved by the Graph callback; it is null when nothing parses from the
        // stored value.
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(this), UserProfileModel.class);
        if ("The account is not registered".equalsIgnoreCase(errorMsg)) {
            CommonUtils.setAnalyticsForUsageError("Login", "Account not registered", errorModelResponse.getError().getCode());
            setTalrinoAnalyticsForError(true, errorMsg, errorModelResponse.getError().getCode());
            // Relies on openAuthenticationFragment having run in onCreate, which sets
            // authenticationFragment.
            authenticationFragment.onPrepopulatedFBData(null);
        } else if ("The account is not linked".equalsIgnoreCase(errorMsg) && userProfileModel != null) {
            CommonUtils.setAnalyticsForUsageError("Login", "Account not linked", errorModelResponse.getError().getCode());
            setTalrinoAnalyticsForError(true, errorMsg, errorModelResponse.getError().getCode());
            // Rebuilds fbBundle from the stored profile using the keys the relink dialog reads
            // (email, isLoginFromGoogle and socialUID) before opening the dialog.
            setBundle(userProfileModel.getUserInfo().getEmail(), userProfileModel.getUserId());
            goToRelinkAccount(fbBundle);
        } else {
            // "not linked" without a stored profile also lands here.
            LoginManager.getInstance().logOut();
            PreferenceManager.PREF_USERID.setStringValue(this, null);
            PreferenceManager.IS_FB_LOGIN.setBooleanValue(this, false);
            PreferenceManager.IS_GOOGLE_LOGIN.setBooleanValue(this, false);
            CommonUtils.setAnalyticsForUsageError("Login", "Service error", "SERVER_ERROR");
            setTalrinoAnalyticsForError(true, "Service/Connection error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(this);
        }
    }

    /**
     * Destroy all cached data after logout
     */
    private void onLogOut() {
        // Clears the profile, cookies, sign-on data, restaurant name and locker and gift card
        // caches, so no data from the failed login remains.
        PreferenceManager.USER_PROFILE.setStringValue(this, null);
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(this, null);
        PreferenceManager.USER_SINGLE_SIGN_ON.setStringValue(this, null);
        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(this, false);
        PreferenceManager.ALREADY_PUSH_NOTIFICATION.setBooleanValue(this, false);
        PreferenceManager.CURRENT_RESTAURANT_NAME.setStringValue(this, "");
        CacheUtils.clearLockerCache(this);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 0 for this app.
        notificationManager.cancel(0);

        // Setting LOGIN to false keeps onResume from treating the user as signed in and finishing
        // the activity.
        PreferenceManager.LOGIN.setBooleanValue(this, false);
        PreferenceManager.PREF_USERID.setStringValue(this, null);
        PreferenceManager.RESERVATION_PROFILE.setStringValue(this, null);
        PreferenceManager.TOTAL_MESSAGES.setIntegerValue(this, 0);
        CacheUtils.getInstance().clearGiftCardOrderCache(this);
    }

    /**
     * Records a failed Facebook login. The source is always "Facebook" and the result is always
     * "Fail".
     */
    private void setTalrinoAnalyticsForError(boolean isErrorCode, String message, String code) {
        String errorMsg;
        Map<String, Object> map = new HashMap<>();
        map.put("tcg.loginAcct.Source", "Facebook");
        map.put("tcg.loginAcct.Result", "Fail");

        // With a code, the cause is the code, then a space, then the message: (true, "Facebook
        // Error", "FACEBOOK_ERROR") gives "FACEBOOK_ERROR Facebook Error". Without one, it is
        // "appValidation " plus the message.
        if (isErrorCode) {
            errorMsg = code + " " + message;
        } else {
            errorMsg = "appValidation " + message;
        }
        map.put("tcg.loginAcct.FailCause", errorMsg);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("User Login Result", map);

    }

    /**
     * Back goes to the main screen from the confirmation screen, or from the authentication screen
     * when it was opened from the hamburger menu. Otherwise the default back handling applies.
     */
    @Override
    public void onBackPressed() {
        if ((isFromHamburgerMenu && mCurrentFragmentType == FragmentType.AUTHENTICATION) || mCurrentFragmentType == FragmentType.CREATE_ACCOUNT_CONFIRMATION) {
            startActivity(new Intent(this,MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces fbBundle with the relink keys: email, the current Google-login flag and the social
     * id stored as socialUID.
     */
    public void setBundle(String email, String id) {
        fbBundle = new Bundle();
        fbBundle.putString("email", email);
        fbBundle.putBoolean("isLoginFromGoogle", PreferenceManager.IS_GOOGLE_LOGIN.getBooleanValue(this));
        fbBundle.putString("socialUID", id);
    }

    /**
     * Starts true; setExtrasDetail sets it false only for intents carrying the reservation-rescue
     * extra.
     */
    boolean isNotFromReservationRescue = true;

}
