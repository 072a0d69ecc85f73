/*
 * Signs a user in by email and password, by a social id, or from a Google Sign-In result, then
 * runs a fixed chain of service calls that fills the app's preferences with the session. Every
 * entry point stores its listener, email and password in fields of one lazily created instance,
 * and the asynchronous callbacks read those fields later. After sign-in, requestGetUserInfo stores
 * the profile and preferred restaurant. VIP or key-holder users then go through the wine locker
 * single sign-on and locker lookup, and every user ends at the reservation search, which reports
 * success. Failures at the sign-in, profile or single sign-on stages go through requestLogout,
 * which clears session preferences and reports failure.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.AccountService;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.network.service.ReservationService;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.model.LocationIdModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerOwnersModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SignInAfterPaymentModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnPostModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerModel;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.NameModel;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.PreferredRestaurantModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.RestaurantMobileSiteModel;
import com.dorvavio.droid.talrino.ui.model.UserInfo;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.talrino.ui.model.UserProfile;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-login state lives in fields of the shared instance and is read by callbacks that run later,
 * so each entry point must set its inputs before it starts the chain.
 */
public class LoginRequestUtils {

    /**
     * Listener of the current login. Each entry point overwrites it, and the chain's exits
     * (afterLogin, the reservation search and requestLogout) report through it.
     */
    private ServiceCallBack.ServiceListener mServiceListener;
    private static LoginRequestUtils mLoginService;
    /**
     * JSON key that carries the account id in sign-in and relink responses.
     */
    private static final String USER_ID = "userId";

    /**
     * Built by setSingleSignOnPostBody and read by requestSingleSignOn. It is kept in a field
     * because the failure callback rebuilds it before the second attempt.
     */
    SingleSignOnPostModel postSingleSignOn;
    Context mCtx;
    /**
     * Password from setParam. It is null for a social sign-in, and requestLogin copies it into a
     * local before the call.
     */
    String mPassword;
    String mEmail;
    /**
     * Social id from the last relink, social or Google sign-in. getmSocialUID returns it, and it
     * is sent in the relink profile.
     */
    String mSocialUID;
    /**
     * Set only by checkSocialLoginExist, together with emailUser, from the Google account JSON.
     */
    private String socialUID;
    private String emailUser;
    /**
     * Chooses the social media type in the relink body and decides whether requestLoginWSocialId
     * marks the login as the non-Google kind. Only requestRelinkAccount and checkSocialLoginExist
     * set it, so onRequestLoginWSocial uses whatever value a previous call left.
     */
    private boolean isLoginFromGoogle;
    /**
     * Owner type that setLockerID matches, ignoring case, to pick the lockers the signed-in user
     * owns.
     */
    public static final String PRIMARY = "Primary";
    /**
     * Passed to signIn. It stays null until setSignInModel is called and then persists on the
     * shared instance for later logins.
     */
    private SignInAfterPaymentModel signInModel;

    /**
     * Package-private so callers go through getInstance. The stored context is used for every
     * service call, resource lookup and preference write.
     */
    LoginRequestUtils(Context context) {
        this.mCtx = context;
    }

    /**
     * Creates the instance on the first call only. Later calls return it and ignore their context
     * argument, so the first caller's context is the one kept.
     */
    public static LoginRequestUtils getInstance(Context context) {
        if (mLoginService == null)
            mLoginService = new LoginRequestUtils(context);
        return mLoginService;
    }

    /**
     * Stores the inputs that the asynchronous callbacks read later, so it must run before the
     * request is sent.
     */
    private void setParam(String email, String password, ServiceCallBack.ServiceListener listener) {
        mServiceListener = listener;
        mEmail = email;
        mPassword = password;
    }

    /**
     * Must be called before the login request for the model to reach signIn.
     */
    public void setSignInModel(SignInAfterPaymentModel signInModel) {
        this.signInModel = signInModel;
    }

    /**
     * Signs in with the password. Because requestLogin gets true, a successful sign-in is followed
     * by sendRelinkRequest, which links the social id given here to the account before the profile
     * is loaded.
     */
    public void requestRelinkAccount(String pass, String email, boolean isLoginFromGoogle, String socialUID, ServiceCallBack.ServiceListener listener) {
        setParam(email, pass, listener);
        mSocialUID = socialUID;
        this.isLoginFromGoogle = isLoginFromGoogle;
        requestLogin(true);
    }

    /**
     * Reads mEmail and mServiceListener, which onRequestLoginWSocial or checkSocialLoginExist must
     * set first. The bundle must carry the social id under "id", and that value is what gets
     * encrypted into the SUID preference.
     */
    public void requestLoginWSocialId(final String socialUID, final Bundle bundle, final Context activty) {
        mSocialUID = socialUID;
        try {
            AccountService.getInstance().signInWSocialId(mCtx, mEmail, mSocialUID,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object object) {
                            try {
                                JSONObject jsonObj = new JSONObject(object.toString());
                                // A response with an "error" key goes to this listener's own
                                // onFailure, which forwards the raw JSON to the caller.
                                if (jsonObj.has("error")) {
                                    onFailure(object.toString());
                                } else {
                                    String userID = jsonObj.get(USER_ID).toString();
                                    PreferenceManager.PREF_USERID.setStringValue(mCtx, userID);
                                    // save social UID
                                    try {
                                        SimpleCrypto sg = SimpleCrypto.getInstance();

                                        // Stores the bundle's id encrypted with SimpleCrypto. An
                                        // encryption failure is only logged, and the login
                                        // continues without it.
                                        PreferenceManager.SUID.setStringValue(mCtx, sg.encrypt(mCtx, "ENCRYPTION_KEY_PLACEHOLDER", bundle.getString("id")));
                                    } catch (GeneralSecurityException e) {
                                        Log.e("ERROR", "a general security exception was thrown", e);
                                    }
                                    // When the flag is false, the login is recorded as the
                                    // non-Google social kind. When it is true,
                                    // saveGoogleDataToLocalStorage has already written the Google
                                    // flags.
                                    if (!isLoginFromGoogle) {
                                        PreferenceManager.IS_FB_LOGIN.setBooleanValue(mCtx, true);
                                        PreferenceManager.IS_GOOGLE_LOGIN.setBooleanValue(mCtx, false);
                                    }
                                    AEPUtils.setVisitorIdentifier(userID);
                                    // Passes the activity context and the social id, with an empty
                                    // string where requestLogin passes the password, and true
                                    // where requestLogin passes false.
                                    CommonUtils.setLoginPreferences(activty, userID, mEmail, mSocialUID, "", true);
                                    requestGetUserInfo();
                                }
                            } catch (JSONException e) {
                                Log.e("ERROR", "a json exception was thrown", e);
                                onFailure(object.toString());
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            mServiceListener.onFailure(errorMsg);
                        }
                    });

        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            requestLogout();
        }
    }

    /**
     * Plain email and password login. There is no relink step, so a success goes straight to
     * requestGetUserInfo.
     */
    public void onRequestLogin(String email, String password, ServiceCallBack.ServiceListener listener) {
        setParam(email, password, listener);
        requestLogin(false);
    }


    /**
     * Starts a social login with no password. The email stored here is the one sent to
     * signInWSocialId.
     */
    public void onRequestLoginWSocial(String email,
                                      String socialUID, Bundle bundle, ServiceCallBack.ServiceListener listener, Activity activity) {
        setParam(email, null, listener);
        requestLoginWSocialId(socialUID, bundle, activity);
    }

    /**
     * When mIsPasswordChanged is true, the relink step runs between sign-in and the profile load.
     */
    private void requestLogin(final boolean mIsPasswordChanged) {
        // Captured before the asynchronous call so the callback saves and encrypts the password
        // that was actually sent, even if mPassword changes in between.
        final String pwd = mPassword;
        try {
            AccountService.getInstance().signIn(mCtx, signInModel, mEmail, pwd, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        JSONObject jsonObj = new JSONObject(object.toString());
                        if (!jsonObj.has("error")) {

                            Log.d("SESSION TIME OUT", "LOGIN SUCCESS, SAVE LOGIN TIME");

                            Date currentDate = new Date();
                            PreferenceManager.LOGIN_SESSION_TIME.setLongValue(mCtx, currentDate.getTime());

                            String userID = jsonObj.get(USER_ID).toString();
                            PreferenceManager.PREF_USERID.setStringValue(mCtx, userID);

                            CommonUtils.setLoginPreferences(mCtx, userID, mEmail, "", pwd, false);
                            AEPUtils.setVisitorIdentifier(userID);
                            // save encrypted password in SP
                            try {
                                SimpleCrypto sg = SimpleCrypto.getInstance();
                                // Only the encrypted form is written to EP. A
                                // GeneralSecurityException is logged and the login continues.
                                String encryptedPassword = sg.encrypt(mCtx, "ENCRYPTION_KEY_PLACEHOLDER", pwd);
                                PreferenceManager.EP.setStringValue(mCtx, encryptedPassword);
                            } catch (GeneralSecurityException e) {
                                Log.e("ERROR", "a general security exception was thrown", e);
                            }

                            if (mIsPasswordChanged) {
                                sendRelinkRequest(jsonObj.get(USER_ID).toString());
                            } else {
                                requestGetUserInfo();
                            }
                        } else {
                            // Error responses are reported three ways. If there is no parseable
                            // error object, the raw JSON is sent. If the message contains "account
                            // is locked", that message is sent. Anything else sends the error
                            // code. All of these go through this listener's onFailure, so a code
                            // equal to the droplet exception name triggers a logout.
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(object.toString(), ErrorModel.class);
                            if (errorModel == null || errorModel.getError() == null) {
                                onFailure(object.toString());
                            } else {

                                if (errorModel.getError().getMessage() != null &&
                                        errorModel.getError().getMessage().contains("account is locked")) {
                                    onFailure(errorModel.getError().getMessage());
                                } else {
                                    onFailure(errorModel.getError().getCode());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("ERROR", "a json exception was thrown", e);
                        // A success body that is not JSON is reported as the service-off message
                        // rather than the raw text.
                        mServiceListener.onFailure(mCtx.getResources().getString(R.string.service_off_message));
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    // When the failure string equals this name, compared ignoring case, the user
                    // is signed out. The caller then gets the logout's failure message instead of
                    // this one.
                    if ("atg.droplet.DropletException".equalsIgnoreCase(errorMsg)) {
                        requestLogout();
                    } else {
                       mServiceListener.onFailure(errorMsg);
                    }
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            mServiceListener.onFailure(mCtx.getResources().getString(R.string.service_off_message));
        }
    }

    /**
     * Runs only after a password sign-in with the relink flag. A success must carry userId, which
     * replaces the stored id before the profile load.
     */
    private void sendRelinkRequest(final String userId) {
        try {
            UserProfile userProfile = getUserProfileForRelink(userId);
            AccountService.getInstance().relinkAccount(mCtx, userProfile, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        JSONObject jsonObj = new JSONObject(object.toString());
                        if (jsonObj.has(USER_ID)) {
                            PreferenceManager.PREF_USERID.setStringValue(mCtx, jsonObj.get(USER_ID).toString());
                            requestGetUserInfo();
                        } else {
                            // A body without userId is passed through raw as the failure, whether
                            // or not it has an error key.
                            mServiceListener.onFailure(object.toString());
                        }
                    } catch (JSONException e) {
                        Log.e("ERROR", "a json exception was thrown", e);
                        mServiceListener.onFailure(object.toString());
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    mServiceListener.onFailure(errorMsg);
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            mServiceListener.onFailure(mCtx.getResources().getString(R.string.service_off_message));
        }
    }

    /**
     * Uses the login email for both the email and the social email. The media type is "googleplus"
     * when isLoginFromGoogle is set and the other type string otherwise.
     */
    private UserProfile getUserProfileForRelink(String userId) {
        UserProfile userProfile = new UserProfile();
        UserInfo userInfo = new UserInfo();
        String mEmail = this.mEmail;
        userInfo.setEmail(mEmail);
        userInfo.setSocialEmail(mEmail);
        userInfo.setSocialUID(mSocialUID);
        userInfo.setSocialMediaType(isLoginFromGoogle ? "googleplus" : "facebook");
        userProfile.setUserInfo(userInfo);
        userProfile.setUserId(userId);
        return userProfile;
    }

    /**
     * Loads the signed-in profile and decides the rest of the chain. VIP or key-holder users go to
     * single sign-on, and others go straight to the reservation search. An invalid profile or a
     * service failure signs the user out. It needs mServiceListener set, since every outcome
     * reports through it.
     */
    public void requestGetUserInfo() {
        try {
            ProfileService.getInstance().getUserInfo(mCtx, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        UserProfileModel profile
                                = CommonUtils.convertJsonToClass(object.toString(), UserProfileModel.class);
                        // check if json is valid
                        if (profile != null && profile.getUserInfo() != null) {

                            // The raw profile JSON is saved because setSingleSignOnPostBody later
                            // reads it back from this preference instead of from the parsed
                            // object.
                            PreferenceManager.USER_PROFILE.setStringValue(mCtx, object.toString());
                            PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(mCtx, true);
                            PreferenceManager.IS_USER_SUPER_WINE.setBooleanValue(mCtx, profile.getSuperWineUser());

                            // Check if user prefferedRestaurantID is null
                            String preRestaurantId = PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(mCtx);
                            // Location tracking is set up only when no earlier login stored a
                            // preferred restaurant id.
                            if (preRestaurantId == null)
                                CommonUtils.setLatLongForLocationTracking(mCtx, "Login");

                            // get Preffered Restaurant
                            PreferredRestaurantModel restaurant = null;
                            UserInfoModel userInfoModel = profile.getUserInfo();
                            if (userInfoModel != null && userInfoModel.getPreferredRestaurant() != null &&
                                    !userInfoModel.getPreferredRestaurant().isEmpty()) {
                                // Takes the first entry whose site id matches one of four
                                // spellings of the same id, including one with spaces written as
                                // %20. Other entries are ignored.
                                for (PreferredRestaurantModel restaurants : userInfoModel.getPreferredRestaurant()) {
                                    if ("thecapitalgrilleMobileSite".equalsIgnoreCase(restaurants.getSiteId()) ||
                                    "CapitalGrilleSite".equalsIgnoreCase(restaurants.getSiteId()) ||
                                    "The Capital Grille Mobile Site".equalsIgnoreCase(restaurants.getSiteId()) ||
                                            "The%20Capital%20Grille%20Mobile%20Site".equalsIgnoreCase(restaurants.getSiteId())) {
                                        restaurant = restaurants;
                                        break;
                                    }
                                }
                            }

                            // check if preffered restaurant is not null
                            if (restaurant != null && restaurant.getPreferredRestaurant() != null) {

                                RestaurantMobileSiteModel preferredRestaurant = restaurant.getPreferredRestaurant();
                                String id = "";
                                // Fetches the restaurant's name only when an identifier exists.
                                // That request runs on its own, and this chain does not wait for
                                // it.
                                if(!TextUtils.isEmpty(preferredRestaurant.getRestaurantIdentifier())) {
                                    id = preferredRestaurant.getRestaurantIdentifier();
                                    getRestaurantPrefferedName(id);
                                }

                                // The nested site id is checked again against the same four
                                // spellings. On a match the id is stored, even when it is empty.
                                // Otherwise the preferred restaurant is cleared and IS_AFTER_LOGIN
                                // is turned back off.
                                if ("thecapitalgrilleMobileSite".equalsIgnoreCase(preferredRestaurant.getSiteId()) ||
                                        "The Capital Grille Mobile Site".equalsIgnoreCase(preferredRestaurant.getSiteId()) ||
                                        "CapitalGrilleSite".equalsIgnoreCase(preferredRestaurant.getSiteId()) ||
                                        "The%20Capital%20Grille%20Mobile%20Site".equalsIgnoreCase(preferredRestaurant.getSiteId())) {
                                    PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(
                                            mCtx, id
                                    );

                                } else {
                                    PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(mCtx, false);
                                    PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(mCtx, null);
                                }
                            }


                            // VIP and key-holder users get the wine locker single sign-on first.
                            // The reservation search ends both branches.
                            if (CommonUtils.isVipUser(profile) || CommonUtils.isKeyHolder(profile))
                                setSingleSignOnPostBody(false);
                            else
                                requestReservation();
                        } else {
                            requestLogout();
                        }

                    } catch (Exception e) {
                        Log.e("ERROR", "an exception was thrown", e);
                        afterLogin();
                    }

                }

                @Override
                public void onFailure(String errorMsg) {
                    requestLogout();
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            requestLogout();
        }
    }

    /**
     * Best effort. On success it stores the restaurant name for analytics and the raw detail JSON.
     * A failure or a BaseException leaves both preferences as they were.
     */
    private void getRestaurantPrefferedName(String restaurantId) {

        try {

            LocationService.getInstance().getRestaurantDetails(mCtx, restaurantId, false, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    RestaurantDetail restaurantDetail = CommonUtils.convertResponseStringToJsonClass(mCtx, object.toString(), RestaurantDetail.class);
                    if (restaurantDetail != null) {
                        PreferenceManager.RESTAURANT_PREFFERED_FOR_ANALYTIC.setStringValue(mCtx, restaurantDetail.getName());
                        PreferenceManager.RESTAURANT_PREFERED.setStringValue(mCtx, object.toString());
                    }


                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });

        } catch (BaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs USER_PROFILE, written by requestGetUserInfo, and a numeric userId; for example,
     * "12345" becomes account id 12345. The first attempt sends the account id, email, first and
     * last name, the first phone's id ("" when there are none) and the email again as username.
     * The retry sends only the account id.
     */
    private void setSingleSignOnPostBody(boolean isFailureRequest) {
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mCtx), UserProfileModel.class);
        postSingleSignOn = new SingleSignOnPostModel();
        if(!isFailureRequest) {
            postSingleSignOn.setExternalAccountID(Long.parseLong(userProfileModel.getUserId()));
            postSingleSignOn.setEmail(userProfileModel.getUserInfo().getEmail());
            postSingleSignOn.setFirstName(userProfileModel.getUserInfo().getName().getFirstname());
            postSingleSignOn.setLastName(userProfileModel.getUserInfo().getName().getLastname());

            List<PhoneModel> phones = userProfileModel.getUserInfo().getPhones();
            if (phones == null || phones.isEmpty())
                postSingleSignOn.setPhoneNumber("");
            else {
                postSingleSignOn.setPhoneNumber(phones.get(0).getPhoneId());
            }

            postSingleSignOn.setUsername(userProfileModel.getUserInfo().getEmail());

            // false marks this as the first attempt, so a failure gets one retry with the reduced
            // body.
            requestSingleSignOn(false);
        }else {
            postSingleSignOn.setExternalAccountID(Long.parseLong(userProfileModel.getUserId()));
            requestSingleSignOn(true);
        }
    }

    /**
     * The flag tells the failure callback whether this was the first attempt. A failed retry still
     * moves on to requestLockerForOwner.
     */
    private void requestSingleSignOn(final boolean isFailureRequest) {
        try {
            WineLockerService.getInstance().wineLockerSingleSignOn(mCtx, postSingleSignOn,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object object) {
                            try {
                                JSONObject jsonObj = new JSONObject(object.toString());
                                // A success body with an error key signs the user out instead of
                                // retrying, unlike a transport failure.
                                if (jsonObj.has("error")) {
                                    requestLogout();
                                } else {
                                    Date currentDate = new Date();
                                    PreferenceManager.IS_WINE_LOCKER_LOGIN.setBooleanValue(mCtx, true);
                                    PreferenceManager.SSO_SESSION_TIME.setLongValue(mCtx, currentDate.getTime());
                                    // The raw response is stored because requestLockerForOwner
                                    // reads the user id and token back from this preference.
                                    PreferenceManager.USER_SINGLE_SIGN_ON.setStringValue(mCtx, object.toString());
                                    requestLockerForOwner();
                                }
                            } catch (JSONException e) {
                                Log.e("ERROR", "an exception was thrown", e);
                                requestLogout();
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            if (!isFailureRequest) {
                                setSingleSignOnPostBody(true);
                            } else {
                                // After two failures the locker step still runs. It reads
                                // USER_SINGLE_SIGN_ON, which this attempt did not write, so it
                                // uses a value kept from before, or goes to the reservation search
                                // when there is none.
                                requestLockerForOwner();
                            }
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            requestLogout();
        }
    }

    /**
     * Every outcome, including a missing or unparseable stored single sign-on response, ends in
     * requestReservation, so locker problems never fail the login.
     */
    private void requestLockerForOwner() {
        String data = PreferenceManager.USER_SINGLE_SIGN_ON.getStringValue(mCtx);
        SingleSignOnModel singleSignOnModel = null;
        if (!com.dorvavio.droid.common.utils.CommonUtils.isEmptyTextOrNull(data))
            singleSignOnModel = CommonUtils.convertJsonToClass(data, SingleSignOnModel.class);
        if (singleSignOnModel != null) {
            try {
                final SingleSignOnModel finalSingleSignOnModel = singleSignOnModel;
                WineLockerService.getInstance().wineLockerForOwner(mCtx, String.valueOf(singleSignOnModel.getUserID()),
                        singleSignOnModel.getToken(),
                        new ServiceCallBack.ServiceListener() {
                            @Override
                            public void onSuccess(Object object) {

                                try {
                                    JSONObject jsonObj = new JSONObject(object.toString());

                                    if (jsonObj.has("error")) {
                                        requestReservation();
                                    } else {
                                        // set locationId
                                        WineLockerModel wineLockerModel = CommonUtils.convertJsonToClass(object.toString(), WineLockerModel.class);
                                        if (wineLockerModel != null)
                                            setLockerID(wineLockerModel, finalSingleSignOnModel);

                                        requestReservation();
                                    }
                                } catch (JSONException e) {
                                    Log.e("ERROR", "a json exception was thrown", e);
                                    requestReservation();
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                requestReservation();
                            }
                        });
            } catch (BaseException e) {
                Log.e("ERROR", "a base exception was thrown", e);
                requestReservation();
            }
        } else requestReservation();
    }

    /**
     * Collects the location id of each locker that has a Primary owner whose user id equals the
     * single sign-on user id, compared as decimal strings; for example, owner 42 and sign-on user
     * 42 match. A locker with two matching owners adds its location twice. An empty locker list
     * writes nothing and keeps the previous value.
     */
    private void setLockerID(WineLockerModel wineLockerModel, SingleSignOnModel singleSignOnModel) {
        if(!wineLockerModel.getLockers().isEmpty()) {
            LocationIdModel locationIdModel = new LocationIdModel();
            List<String> list = new ArrayList<>();
            for (WineLockerListModel lockerList : wineLockerModel.getLockers()) {

                for (LockerOwnersModel ownersModel : lockerList.getLockerOwners()) {
                    if (ownersModel.getLockerOwnerType().equalsIgnoreCase(PRIMARY) &&
                            Integer.toString(ownersModel.getUserID()).equalsIgnoreCase(String.valueOf(singleSignOnModel.getUserID()))) {
                        list.add(lockerList.getLocationID());
                    }
                }
            }
            locationIdModel.setListLocationId(list);
            String data = com.dorvavio.droid.common.utils.CommonUtils.convertClassToJson(locationIdModel);
            PreferenceManager.WINE_LOCKER_LOCATION_ID.setStringValue(mCtx, data);
        }
    }

    /**
     * Last step of every successful chain. Whether the search succeeds or fails, it marks the user
     * logged in and reports success, so a reservation problem does not fail the login.
     */
    private void requestReservation() {
        ReservationService lookupService = ReservationService.getInstance();
        try {
            lookupService.searchReservation(mCtx, mEmail, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object inMessage) {
                    // Turns each run of three double quotes into quote, apostrophe, quote before
                    // parsing. For example, "note":""" becomes "note":"'", so a value holding a
                    // lone double quote becomes a parseable string.
                    final String message = inMessage.toString().replace("\"\"\"", "\"'\"");

                    PreferenceManager.LOGIN.setBooleanValue(mCtx, true);
                    ReservationProfileModel reservationProfileModel
                            = CommonUtils.convertResponseStringToJsonClass(mCtx, message, ReservationProfileModel.class);

                    // The reservation profile is stored only when reservations are present. The
                    // push notification flag is set either way.
                    if (reservationProfileModel != null &&
                            reservationProfileModel.getReservations() != null) {
                        PreferenceManager.RESERVATION_PROFILE.setStringValue(mCtx, message);
                        PreferenceManager.ALREADY_PUSH_NOTIFICATION.setBooleanValue(mCtx, true);
                    } else {
                        PreferenceManager.ALREADY_PUSH_NOTIFICATION.setBooleanValue(mCtx, true);
                    }
                    // Reports success even when no reservation profile was stored.
                    mServiceListener.onSuccess("success");
                }

                @Override
                public void onFailure(String errorMsg) {
                    PreferenceManager.LOGIN.setBooleanValue(mCtx, true);
                    PreferenceManager.ALREADY_PUSH_NOTIFICATION.setBooleanValue(mCtx, true);
                    afterLogin();
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            afterLogin();
        }
    }

    /**
     * Failure exit of the chain: both outcomes clear the session preferences and report failure to
     * the caller. The visitor id is cleared only when the sign-out call succeeds.
     */
    public void requestLogout() {
        try {

            AccountService.getInstance().signOut(mCtx, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    resetDataPreference();
                    AEPUtils.setVisitorIdentifier(null);
                    // The caller gets the generic service-off message here, not a reason from the
                    // step that failed earlier.
                    mServiceListener.onFailure(mCtx.getResources().getString(R.string.service_off_message));
                }

                @Override
                public void onFailure(String errorMsg) {
                    resetDataPreference();
                    mServiceListener.onFailure(errorMsg);
                }
            });

        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            resetDataPreference();
            mServiceListener.onFailure(mCtx.getResources().getString(R.string.service_off_message));
        }

    }

    /**
     * Clears only these session keys. The encrypted password, SUID, social login flags, stored
     * single sign-on response and locker location ids are left as they were.
     * OVERRIDE_PROFILE_LOYALTY is set to true, and the current restaurant name is set to an empty
     * string rather than null.
     */
    private void resetDataPreference() {
        PreferenceManager.USER_PROFILE.setStringValue(mCtx, null);
        PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(mCtx, null);
        PreferenceManager.LOGIN.setBooleanValue(mCtx, false);
        PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(mCtx, false);
        PreferenceManager.ALREADY_PUSH_NOTIFICATION.setBooleanValue(mCtx, false);
        PreferenceManager.PREF_USERID.setStringValue(mCtx, null);
        PreferenceManager.EVER_CREATE_VAULT_BEFORE.setBooleanValue(mCtx, false);
        PreferenceManager.OVERRIDE_PROFILE_LOYALTY.setBooleanValue(mCtx, true);
        PreferenceManager.CURRENT_RESTAURANT_NAME.setStringValue(mCtx, "");
    }

    /**
     * Success exit shared by the reservation search's failure paths and the profile-processing
     * exception handler.
     */
    private void afterLogin() {
        mServiceListener.onSuccess("success");
    }


    /**
     * Only the listener is set here. The email comes from the Google account later, in
     * checkSocialLoginExist, and mPassword keeps whatever an earlier login left.
     */
    public void handleSignInGoogleAccount(Intent data, ServiceCallBack.ServiceListener listener) {
        mServiceListener = listener;

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(task);
    }

    /**
     * Writes a minimal profile from the Google account before the server sign-in, with the Google
     * id as the user id; a later successful requestGetUserInfo overwrites it. A missing key throws
     * JSONException, which is only printed, and the flags are then not written.
     */
    private void saveGoogleDataToLocalStorage(JSONObject objResponse) {
        NameModel name = new NameModel();
        try {
            name.setLastname(objResponse.getString("last_name"));
            name.setFirstname(objResponse.getString("first_name"));


            UserInfoModel userInfo = new UserInfoModel();
            userInfo.setName(name);
            // JSONObject.isNull is true for a missing key, and handleSignInResult never puts
            // "birthday", so from that caller the date of birth is always "".
            userInfo.setDateOfBirth(!objResponse.isNull("birthday") ?
                    objResponse.getString("birthday").replace("\\", "") : "");
            userInfo.setEmail(objResponse.getString("email"));

            UserProfileModel userProfileModel = new UserProfileModel();
            userProfileModel.setUserInfo(userInfo);
            userProfileModel.setUserId(objResponse.getString("id"));

            String profile = CommonUtils.convertClassToJson(userProfileModel);
            PreferenceManager.USER_PROFILE.setStringValue(mCtx, profile);
            PreferenceManager.IS_GOOGLE_LOGIN.setBooleanValue(mCtx, true);
            PreferenceManager.IS_FB_LOGIN.setBooleanValue(mCtx, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * getResult throws ApiException when the sign-in did not succeed, and the caller then gets the
     * status code and message joined by " : ".
     */
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            Log.i("login", acct.toString());


            if (acct != null) {

                JSONObject jsonObject = new JSONObject();
                try {
                    String photoUrl = "";
                    if (acct.getPhotoUrl() != null)
                        photoUrl = acct.getPhotoUrl().toString();
                    // Rewrites the s96-c segment of the photo URL to s400-c. An absent photo
                    // leaves "".
                    photoUrl = photoUrl.replaceAll("s96-c", "s400-c");
                    // Absent account fields become empty strings, so the later getString calls
                    // find every key.
                    jsonObject.put("id", acct.getId() != null ? acct.getId() : "");
                    jsonObject.put("email", acct.getEmail() != null ? acct.getEmail() : "");
                    jsonObject.put("first_name", acct.getGivenName() != null ? acct.getGivenName() : "");
                    jsonObject.put("last_name", acct.getFamilyName() != null ? acct.getFamilyName() : "");
                    jsonObject.put("picture", photoUrl);

                    // photoUrl is never null here, so the picture path is always saved, keyed by
                    // the preference name, a slash and the account email.
                    if (photoUrl != null) {
                        String key = PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + acct.getEmail();
                        PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(mCtx, key, photoUrl);
                    }
                    saveGoogleDataToLocalStorage(jsonObject);
                    // The local profile and Google flag are already written when the server
                    // sign-in starts.
                    checkSocialLoginExist(jsonObject, mCtx);
                } catch (JSONException e) {
                    mServiceListener.onFailure(e.toString());
                }
            }
        } catch (ApiException e) {
            mServiceListener.onFailure(e.getStatusCode() + " : " + e.getMessage());
        }
    }

    /**
     * Copies the Google id and email into the shared fields, marks the login as Google and starts
     * the social-id sign-in. Any exception shows the service-off dialog and does not call the
     * listener.
     */
    private void checkSocialLoginExist(JSONObject object, Context context) {
        try {
            socialUID = object.getString("id");
            emailUser = object.getString("email");
            mEmail = object.getString("email");

            Bundle bundle = new Bundle();
            bundle.putString("email", emailUser);
            bundle.putString("id", socialUID);

            isLoginFromGoogle = true;
            requestLoginWSocialId(socialUID, bundle, context);

        } catch (Exception e) {
            CommonUtils.showServiceOffDialog(mCtx);
        }
    }

    /**
     * Returns the social id from the last relink or social sign-in on the shared instance, or null
     * before either has run.
     */
    public String getmSocialUID() {
        return mSocialUID;
    }
}
