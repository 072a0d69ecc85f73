/*
 * Builds and sends the app's HTTP requests for service subclasses. Requests carry the saved
 * session cookie, the phone IP header and, for some calls, a user token, and bodies can be
 * encrypted as XML. There are two send paths: execute builds a ServiceRequest for the framework
 * NetworkClient, while sendRequest posts or gets through AsyncHttpClientAdapter with a header
 * list. Before sending, both check a stored session time and, for an allowlisted service code,
 * sign in again or fetch a fresh single sign-on token, then send the original request. Responses
 * are decrypted where enabled, new cookies are merged into preferences, and bodies with an "error"
 * key are reported to Crashlytics. The URL, body and headers sit in shared instance fields, so
 * each call overwrites the previous call's values.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.TheCapitalGrilleApplication;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnPostModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dorvavio.droid.Client;
import com.dorvavio.droid.OCFFramework;
import com.dorvavio.droid.client.NetworkClient;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.callback.ServiceCallBack.ServiceListener;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.exception.ServiceException;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.modules.network.AsyncHttpClientAdapter;
import com.dorvavio.droid.modules.network.BaseService;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;
import com.dorvavio.droid.modules.security.CustomCryptoManager;
import com.dorvavio.droid.modules.security.SimpleCrypto;
import com.dorvavio.droid.modules.security.XmlEncryptionUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclasses use the protected builders and senders. The class declares no constructor, so the
 * shared fields below start as null.
 */
public abstract class TCGBaseService extends BaseService {

    private static final String COOKIE = "Cookie";
    private static final String ERROR = "ERROR";
    private static final String A_BASE_EXCEPTION_WAS_THROWN = "a base exception was thrown";
    /**
     * Headers of the latest sendRequest call. startSendRequest posts with this list and
     * sendErrorLogToCrashlytics checks it. It stays null until a sendRequest overload runs.
     */
    List<NameValuePair> reqHeaderList;
    /**
     * URL of the most recent request from any path. startSendRequest reads it, and Crashlytics
     * reports include it.
     */
    String completeUrl;
    /**
     * Body of the most recent request. startSendRequest posts this field rather than a parameter,
     * so it must be set before that call.
     */
    String postData;

    /**
     * Some Application pages require some request headers that some pages do not.
     */
    protected ServiceRequest getServiceRequest(HttpVerb aVerb, String aUrl, String aRequestBody, Context aContext) {

        // Sends the saved cookie by default and delegates to the six-argument builder.
        return getServiceRequest(aVerb, aUrl, aRequestBody, aContext, true);
    }

    protected ServiceRequest getServiceRequest(HttpVerb aVerb, String aUrl, String aRequestBody,
                                               Context aContext, boolean isSavedAppCookie) {

        // Passes null headers, so only the content type, user agent, IP and optional cookie
        // headers are set.
        return getServiceRequest(aVerb, aUrl, aRequestBody, aContext, isSavedAppCookie, null);
    }

    protected ServiceRequest getXMLServiceRequest(HttpVerb verb, String url,
                                                  String body, Context context) {
        // Sends the saved cookie by default.
        return getXMLServiceRequest(verb, url, body, context, true);
    }

    protected ServiceRequest getXMLServiceRequest(HttpVerb verb, String url,
                                                  String body, Context context, boolean isSavedAppCookie) {
        String _body = body;
        final ServiceRequest.Builder serviceRequestBuilder = new ServiceRequest.Builder(url);
        serviceRequestBuilder.verb(verb);
        // The XML content type matches the body, because a non-empty body is replaced below by
        // XmlEncryptionUtils output.
        serviceRequestBuilder.addHeader("Content-Type", "application/xml");
        serviceRequestBuilder.addHeader("User-Agent", "okhttp/3.12.1");

        String appCookie = PreferenceManager.SAVED_APP_COOKIE.getStringValue(context);
        // The cookie is left off when none is stored or the caller passes false. It is also left
        // off whenever the URL contains the text privatedining, whatever the caller asked.
        if (appCookie != null && isSavedAppCookie && !url.contains("privatedining")) {
            CommonUtils.logFromMainThread(context, null, "COOKIE : [redacted]");
            serviceRequestBuilder.addHeader(COOKIE, appCookie);
        }
        // The IP header is always added, even when the stored value is null.
        String iPAddress = PreferenceManager.PHONE_IP_ADDRESS.getStringValue(context);
        serviceRequestBuilder.addHeader("ipaddress", iPAddress);
        // A null or empty body produces a request with no body; only non-empty text is encrypted.
        if (!TextUtils.isEmpty(_body)) {
            XmlEncryptionUtils xmlEncryptionUtils = XmlEncryptionUtils.getInstance();
            try {
                // initialize runs with the given context before every encrypt call.
                xmlEncryptionUtils.initialize(context);
                _body = xmlEncryptionUtils.encrypt(_body);
            } catch (Exception e) {
                Log.e(ERROR, "an exception was thrown", e);
            }
            serviceRequestBuilder.body(_body);
        }

        return serviceRequestBuilder.build();
    }

    /**
     * Builds a JSON request. Caller headers are added after the fixed ones and before the cookie,
     * which is how userToken is attached. Unlike the XML builder, a stored cookie is attached for
     * every URL when requested.
     */
    protected ServiceRequest getServiceRequest(HttpVerb aVerb, String aUrl, String aRequestBody,
                                               Context aContext, boolean isSavedAppCookie,
                                               Map<String, String> headers) {

        final ServiceRequest.Builder serviceRequestBuilder = new ServiceRequest.Builder(aUrl);
        serviceRequestBuilder.verb(aVerb);
        serviceRequestBuilder.addHeader("Content-Type", "application/json");
        serviceRequestBuilder.addHeader("User-Agent", "okhttp/3.12.1");
        String iPAddress = PreferenceManager.PHONE_IP_ADDRESS.getStringValue(aContext);
        serviceRequestBuilder.addHeader("ipaddress", iPAddress);

        // A null map adds no extra headers.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                serviceRequestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        String appCookie = PreferenceManager.SAVED_APP_COOKIE.getStringValue(aContext);
        if (appCookie != null && isSavedAppCookie) {
            serviceRequestBuilder.addHeader(COOKIE, appCookie);
        }

        // The body is sent as given and never encrypted here; empty text sends no body.
        if (!TextUtils.isEmpty(aRequestBody)) {
            serviceRequestBuilder.body(aRequestBody);
        }
        return serviceRequestBuilder.build();
    }

    /**
     * Sends a JSON or encrypted XML request through the NetworkClient, renewing an expired login
     * first. Re-login happens only when three things hold: the login session has timed out, the
     * LOGIN flag is set, and isAllowed accepts the service code. In that case the original request
     * goes out from the re-login callback, not directly.
     */
    protected void execute(final Context aContext, final ServiceListener aServiceListener,
                           final HttpVerb aHttpVerb, final String aUrl, final String postData,
                           final CustomCryptoManager.SERVICE_CODE SERVICE_CODE) throws BaseException {
        // These are recorded before any callback runs, so Crashlytics reports name this request.
        completeUrl = aUrl;
        this.postData = postData;
        boolean isAllowRequest = false;
        // isFbLogin reads the LOGIN flag, not IS_FB_LOGIN. isFacebookLogin and isGoogleLogin
        // choose between signIn and signInWSocialId.
        boolean isFbLogin = PreferenceManager.LOGIN.getBooleanValue(aContext);
        boolean isFacebookLogin = PreferenceManager.IS_FB_LOGIN.getBooleanValue(aContext);
        boolean isGoogleLogin = PreferenceManager.IS_GOOGLE_LOGIN.getBooleanValue(aContext);

        // Receives the sign-in response. A response without an error key refreshes the stored
        // profile and then sends the original request. An error key, a sign-in failure or a
        // BaseException from the profile call logs the user out through resetAppToLoginPage.
        final ServiceListener serviceListener = new ServiceListener() {

            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject resObj = new JSONObject(object.toString());

                    if (!resObj.has("error")) {
                        // The original request is sent whether the profile fetch succeeds or
                        // fails, so a failing profile call does not block it.
                        ProfileService.getInstance().getUserInfo(aContext, new ServiceListener() {
                            @Override
                            public void onSuccess(Object object) {
                                UserProfileModel profileModel = com.talrino.mobile.thecapitalgrille.util.CommonUtils.convertJsonToClass(object.toString(), UserProfileModel.class);
                                // Only a profile that passes isProfileResponseValid replaces
                                // USER_PROFILE; otherwise the previous one is kept.
                                if (com.talrino.mobile.thecapitalgrille.util.CommonUtils.isProfileResponseValid(profileModel)) {
                                    PreferenceManager.USER_PROFILE.setStringValue(aContext, object.toString());
                                }
                                try {
                                    startExecuteRequest(aContext, aServiceListener, aHttpVerb, aUrl, postData, SERVICE_CODE);
                                } catch (BaseException e) {
                                    Log.e(ERROR, A_BASE_EXCEPTION_WAS_THROWN, e);
                                    // A BaseException while sending after a successful profile
                                    // fetch logs the user out. The same exception in onFailure
                                    // below only reports the service-off message.
                                    resetAppToLoginPage(aContext);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                try {
                                    startExecuteRequest(aContext, aServiceListener, aHttpVerb, aUrl, postData, SERVICE_CODE);
                                } catch (BaseException e) {
                                    Log.e(ERROR, A_BASE_EXCEPTION_WAS_THROWN, e);
                                    aServiceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
                                }
                            }
                        });
                    } else {
                        resetAppToLoginPage(aContext);
                    }
                } catch (BaseException e) {
                    Log.e(ERROR, A_BASE_EXCEPTION_WAS_THROWN, e);
                    resetAppToLoginPage(aContext);
                } catch (JSONException e) {
                    Log.e(ERROR, "a json exception was thrown", e);
                }
            }

            @Override
            public void onFailure(String error) {
                resetAppToLoginPage(aContext);
            }
        };


        // Example: SESSION_TIME_OUT is 30, the last login was 31 minutes ago, LOGIN is true and
        // the code is SERVICE_GET_PROFILE, so this branch signs in again. With 29 minutes, or with
        // a code missing from isAllowed, the request goes straight out.
        if (isLimitReached(aContext, "LOGIN") && isFbLogin && isAllowed(SERVICE_CODE)) {
            isAllowRequest = true;
            Date currentTime = new Date();
            // The session time is stamped before signing in. Calls made while sign-in is pending
            // then see zero elapsed minutes and do not start another re-login.
            PreferenceManager.LOGIN_SESSION_TIME.setLongValue(aContext, currentTime.getTime());

            Log.d("SESSION TIME OUT", "DO RE-LOGIN, NORMAL LOGIN? " + !isFacebookLogin);

            String profileStr = PreferenceManager.USER_PROFILE.getStringValue(aContext);
            UserProfileModel profileModel = com.talrino.mobile.thecapitalgrille.util.CommonUtils.convertJsonToClass(profileStr, UserProfileModel.class);
            try {
                SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
                // The username comes from the profile email, falls back to the REMEMBER_ME value,
                // and stays empty when no profile is stored.
                String username = "";
                if (profileModel != null) {
                    UserInfoModel userModel = profileModel.getUserInfo();
                    if (userModel != null && userModel.getEmail() != null) {
                        username = userModel.getEmail();
                    } else if (!com.talrino.mobile.thecapitalgrille.util.CommonUtils.isEmptyTextOrNull(PreferenceManager.REMEMBER_ME.getStringValue(aContext))) {
                        username = PreferenceManager.REMEMBER_ME.getStringValue(aContext);
                    }
                }

                // The old cookie is cleared so the sign-in request goes out without it.
                PreferenceManager.SAVED_APP_COOKIE.setStringValue(aContext, null);

                if (!isFacebookLogin && !isGoogleLogin) {
                    // The decrypted EP value is passed to signIn. When either social flag is set,
                    // the decrypted SUID value goes to signInWSocialId instead.
                    String ep = simpleCrypto.decrypt(aContext, "YOUR_SECRET_KEY", PreferenceManager.EP.getStringValue(aContext));
                    AccountService.getInstance().signIn(aContext, username, ep, serviceListener);
                } else {
                    String userId = simpleCrypto.decrypt(aContext, "YOUR_SECRET_KEY", PreferenceManager.SUID.getStringValue(aContext));
                    AccountService.getInstance().signInWSocialId(aContext, username, userId, serviceListener);
                }
            } catch (GeneralSecurityException e) {
                Log.e(ERROR, "a general security exception was thrown", e);
                aServiceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
            }
        }

        // isAllowRequest is true only when the re-login branch ran; in that case the callback
        // sends the request instead.
        if (!isAllowRequest) {
            startExecuteRequest(aContext, aServiceListener, aHttpVerb, aUrl, postData, SERVICE_CODE);
        }
    }

    /**
     * Logs the user out locally and returns to MainActivity. It clears the cookie, profile, single
     * sign-on data, payment and locker caches, and resets related flags. aContext must be an
     * Activity, since it is cast to one, used to start MainActivity and then finished.
     */
    private void resetAppToLoginPage(Context aContext) {

        MobilePayUtil.resetMobilePayChargeBackData(aContext);
        PreferenceManager.USER_PROFILE.setStringValue(aContext, null);
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(aContext, null);
        PreferenceManager.USER_SINGLE_SIGN_ON.setStringValue(aContext, null);
        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(aContext, false);
        PreferenceManager.ALREADY_PUSH_NOTIFICATION.setBooleanValue(aContext, false);
        PreferenceManager.OVERRIDE_PROFILE_LOYALTY.setBooleanValue(aContext, true);
        PreferenceManager.EVER_CREATE_VAULT_BEFORE.setBooleanValue(aContext, false);
        com.talrino.mobile.thecapitalgrille.util.CommonUtils.resetPaymentDataMobilePay(aContext);
        CacheUtils.clearLockerCache(aContext);

        NotificationManager notificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification with id 0.
        notificationManager.cancel(0);

        PreferenceManager.LOGIN.setBooleanValue(aContext, false);
        PreferenceManager.PREF_USERID.setStringValue(aContext, null);
        PreferenceManager.RESERVATION_PROFILE.setStringValue(aContext, null);
        PreferenceManager.TOTAL_MESSAGES.setIntegerValue(aContext, 0);

        PreferenceManager.CARD_MANDATE.setStringValue(aContext, "");
        PreferenceManager.CARD_MANDATE_POSITION.setIntegerValue(aContext, 0);
        PreferenceManager.IS_FROM_PAYMENT_MANDATE.setBooleanValue(aContext, false);
        TheCapitalGrilleApplication.getInstance().setShowGiftCardNumber(false);
        CacheUtils.getInstance().clearGiftCardOrderCache(aContext);
        // Set before startActivity, so the value is in place when MainActivity starts.
        PreferenceManager.ADB_DEEPLINK.setStringValue(aContext, "login");

        Activity activity = (Activity) aContext;
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP with NEW_TASK brings up MainActivity and clears activities above it; the
        // current activity is finished as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Chooses the request format and sends it. The XML builder runs only when the service code is
     * marked encrypted, the body is non-null and encryption is enabled in config; otherwise the
     * JSON builder runs. Both include the saved cookie. The listener is wrapped in
     * CustomBaseListener, which decrypts and reports responses.
     */
    private void startExecuteRequest(final Context aContext, final ServiceListener aServiceListener,
                                     final HttpVerb aHttpVerb, final String aUrl, final String postData,
                                     CustomCryptoManager.SERVICE_CODE SERVICE_CODE) throws BaseException {

        CustomBaseListener baseListener;
        NetworkClient client = (NetworkClient) OCFFramework.getInstance().getClient(Client.NETWORK);
        ServiceRequest serviceRequest;
        if (CustomCryptoManager.isRequestEncrypted(SERVICE_CODE) && postData != null && PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(aContext)) {
            serviceRequest = getXMLServiceRequest(aHttpVerb, aUrl, postData, aContext);
        } else {
            serviceRequest = getServiceRequest(aHttpVerb, aUrl, postData, aContext);
        }
        baseListener = new CustomBaseListener(aServiceListener, aContext, SERVICE_CODE);
        client.executeAsyncByJSON(aContext, serviceRequest, new ServiceCallBack<>(baseListener));
    }

    /**
     * Sends a request carrying a user token header; once the SSO session has timed out,
     * a new token is fetched through single sign-on first.
     */
    protected void execute(final Context aContext, final ServiceListener aServiceListener, final String aRequestBody,
                           final CustomCryptoManager.SERVICE_CODE serviceCode, final HttpVerb aHttpVerb,
                           final String userToken, final String url, final boolean isSavedAppCookie) throws BaseException {

        // The body is recorded later, by the three-argument execute.
        completeUrl = url;
        // Handles the single sign-on response. The raw JSON is saved to USER_SINGLE_SIGN_ON, and
        // its token replaces the caller's userToken in the header. A response that parses to null
        // throws NullPointerException, which is caught and reported as the service-off message.
        final ServiceListener serviceListener = new ServiceListener() {

            @Override
            public void onSuccess(Object object) {

                try {
                    SingleSignOnModel singleSignOnModel = com.talrino.mobile.thecapitalgrille.util.CommonUtils.convertJsonToClass(object.toString(), SingleSignOnModel.class);
                    PreferenceManager.USER_SINGLE_SIGN_ON.setStringValue(aContext, object.toString());

                    Map<String, String> headers = new HashMap<>();
                    headers.put("userToken", singleSignOnModel.getToken());
                    ServiceRequest serviceRequest = getServiceRequest(aHttpVerb, url, aRequestBody, aContext, isSavedAppCookie, headers);

                    // Sent without CustomBaseListener, so the response is neither decrypted nor
                    // reported to Crashlytics on this path.
                    execute(aContext, aServiceListener, serviceRequest);

                } catch (BaseException | JsonSyntaxException | NullPointerException e) {
                    Log.e(ERROR, "a base / json syntax / null pointer exception was thrown", e);
                    aServiceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
                }
            }

            @Override
            public void onFailure(String error) {
                // Falls back to fixed English text when there is no context or resources to look
                // up the string.
                if (aContext != null && aContext.getResources() != null) {
                    aServiceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
                } else {
                    aServiceListener.onFailure("An error occurred. Please try again later");
                }
            }
        };

        // Uses SSO_SESSION_TIME instead of the login time and needs no LOGIN flag; the same
        // isAllowed list applies.
        if (isLimitReached(aContext, "SSO") && isAllowed(serviceCode)) {
            Log.d("SSO SESSION TIME OUT", "DO REQUEST, SSO SERVICE");
            try {
                // Building the body reads the stored profile. Missing user info or name throws
                // NullPointerException, which is caught below.
                SingleSignOnPostModel postModel = getSingleSignOnPostBody(aContext);
                WineLockerService.getInstance().wineLockerSingleSignOn(aContext, postModel, serviceListener);

            } catch (JsonSyntaxException | NullPointerException e) {
                Log.e(ERROR, "a json syntax / null pointer exception was thrown", e);
                aServiceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
            }
        } else {
            // While the session is live, the caller's userToken is used as is.
            Map<String, String> headers = new HashMap<>();
            headers.put("userToken", userToken);

            ServiceRequest serviceRequest = getServiceRequest(aHttpVerb, url, aRequestBody, aContext, isSavedAppCookie, headers);
            execute(aContext, aServiceListener, serviceRequest);
        }
    }

    /**
     * Builds the single sign-on body from the stored profile JSON; with no stored profile, the
     * model comes back with no fields set. A user id, when present, must be numeric text: "12345"
     * becomes 12345L, and anything else makes Long.parseLong throw NumberFormatException.
     */
    private SingleSignOnPostModel getSingleSignOnPostBody(Context aContext) {

        String profileStr = PreferenceManager.USER_PROFILE.getStringValue(aContext);
        UserProfileModel profileModel = com.talrino.mobile.thecapitalgrille.util.CommonUtils.convertJsonToClass(profileStr, UserProfileModel.class);

        SingleSignOnPostModel postModel = new SingleSignOnPostModel();
        if (profileModel != null) {
            if (!com.talrino.mobile.thecapitalgrille.util.CommonUtils.isEmptyTextOrNull(profileModel.getUserId())) {
                postModel.setExternalAccountID(Long.parseLong(profileModel.getUserId()));
            }
            // The email fills both the email and the username fields.
            postModel.setEmail(profileModel.getUserInfo().getEmail());
            postModel.setFirstName(profileModel.getUserInfo().getName().getFirstname());
            postModel.setLastName(profileModel.getUserInfo().getName().getLastname());
            postModel = getPhoneNumber(profileModel, postModel);
            postModel.setUsername(profileModel.getUserInfo().getEmail());
        }
        return postModel;
    }

    /**
     * Uses only the first phone in the list, formatted by formatPhoneNumber. A null or empty list
     * sets an empty string. It returns the same postModel it was given.
     */
    private SingleSignOnPostModel getPhoneNumber(UserProfileModel profileModel, SingleSignOnPostModel postModel) {

        List<PhoneModel> phoneModelList = profileModel.getUserInfo().getPhones();
        String formattedPhoneNumber;
        if (phoneModelList != null && !phoneModelList.isEmpty()) {
            formattedPhoneNumber = com.talrino.mobile.thecapitalgrille.util.CommonUtils.formatPhoneNumber(phoneModelList.get(0).getPhonenumber());
            postModel.setPhoneNumber(formattedPhoneNumber);
        } else {
            postModel.setPhoneNumber("");
        }
        return postModel;
    }

    /**
     * Returns true when at least SESSION_TIME_OUT whole minutes have passed since the stored time
     * for the session type. "LOGIN" in any case selects the login time; any other value, including
     * null, selects the SSO time.
     */
    private boolean isLimitReached(Context aContext, String sessionType) {

        long lastSessionTime;

        if (sessionType != null && "LOGIN".equalsIgnoreCase(sessionType)) {
            lastSessionTime = PreferenceManager.LOGIN_SESSION_TIME.getLongValue(aContext);
        } else {
            lastSessionTime = PreferenceManager.SSO_SESSION_TIME.getLongValue(aContext);
        }

        int sessionTimeOutIntervalMinutes = PreferenceManager.SESSION_TIME_OUT.getIntegerValue(aContext);

        // Integer division truncates: 119,999 ms gives 119 seconds and then 1 minute, so a
        // 2-minute timeout is not yet reached. A timeout of 0 treats any non-negative difference
        // as expired.
        long difference = new Date().getTime() - lastSessionTime;
        long elapsedSeconds = difference / 1000;
        long elapsedMinutes = elapsedSeconds / 60;

        Log.d("SESSION TIME OUT", "LAST LOGIN: " + elapsedMinutes + " Minutes Against Session TimeOut: " + sessionTimeOutIntervalMinutes + " Minutes");

        return elapsedMinutes >= sessionTimeOutIntervalMinutes;
    }

    /**
     * Services that renew the session automatically once it has timed out.
     */
    private boolean isAllowed(CustomCryptoManager.SERVICE_CODE serviceCode) {
        // Any code not listed falls to the default branch, never renews the session and is sent as
        // is. The switch throws NullPointerException for a null code.
        switch (serviceCode) {
            case SERVICE_MANAGE_ORDER:
            case SERVICE_SUBMIT_ORDER:
            case SERVICE_SEARCH_ORDER_BY:
            case SERVICE_GET_PROFILE:
            case SERVICE_UPDATE_PROFILE:
            case SERVICE_UPDATE_PROFILE_EXPRESS:
            case SERVICE_ORDER_LIST:
            case SERVICE_GET_ORDER_DETAILS:
            case SERVICE_SEARCH_RESERVATION:
            case SERVICE_CREATE_RESERVATION:
            case SERVICE_UPDATE_RESERVATION:
            case SERVICE_CANCEL_RESERVATION:
            case SERVICE_GET_RESERVATION:
            case SERVICE_LOCK_RESERVATION:
            case SERVICE_SUBMIT_RESERVATION:
            case SERVICE_REQ_PRIVATE_RESERVATION:
            case SERVICE_CHECK_RESERVATION:
            case SERVICE_CONFIRM_RESERVATION:
            case SERVICE_SUBMIT_PRIVATE_DINING:
            case SERVICE_SUBMIT_MULTI_CITY_EVENT:
            case SERVICE_GET_COMMENT:
            case SERVICE_POST_COMMENT:
            case SERVICE_LOCKER_FOR_OWNER:
            case SERVICE_ADD_WINE_TO_LOCKER:
            case SERVICE_EDIT_LOCKER:
            case SERVICE_SEND_GIFT_LOCKER:
            case SERVICE_INVITE_LOCKER_OWNER:
            case SERVICE_REMOVE_LOCKER_OWNER:
            case SERVICE_GET_LOCKER_HISTORY:
            case SERVICE_ACCEPT_INVITATION_LOCKER:
            case SERVICE_ACCEPT_WINE_GIFT:
            case SERVICE_GET_GIFT_NOTIFICATION:
            case SERVICE_GET_REDEEM_GIFT:
            case SERVICE_GET_LOCKER_DETAILS:
            case SERVICE_MOBILE_PAY_PAYMENT:
            case SERVICE_WINE_MOMENTS:
            case KALTURA_SERVICE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sends a prebuilt request through the NetworkClient with the listener unwrapped. It records
     * the URL and body for Crashlytics reports but does no re-login, decryption or cookie
     * handling.
     */
    protected void execute(final Context context, final ServiceListener aServiceListener,
                           ServiceRequest serviceRequest) throws BaseException {
        completeUrl = serviceRequest.getURL();
        this.postData = serviceRequest.getBody();

        NetworkClient client = (NetworkClient) OCFFramework.getInstance().getClient(Client.NETWORK);

        client.executeAsyncByJSON(context, serviceRequest, new ServiceCallBack<>(aServiceListener));
    }

    /**
     * Constructs Url from given baseUrl and the parameter passed. @remarks
     * parameter will be encoded.
     *
     * @param baseUrl    Base url to construct complete url
     * @param parameters String parameter
     * @return Complete url
     */
    protected String constructUrl(final String baseUrl, final String parameters) {
        // baseUrl is a format string whose first specifier takes the encoded parameter. A second
        // specifier would make String.format throw MissingFormatArgumentException.
        return String.format(baseUrl, com.talrino.mobile.thecapitalgrille.util.CommonUtils.encodeUrlParam(parameters));

    }

    /**
     * Posts through AsyncHttpClientAdapter, renewing an expired login first, as the first execute
     * does. The headers carry the cookie when one is stored and always carry the IP. The request
     * is sent from the shared fields, so completeUrl, postData and reqHeaderList are set before
     * any send.
     */
    protected void sendRequest(final CustomCryptoManager.SERVICE_CODE SERVICE_CODE, final Context aContext,
                               final String aRequestBody, final String aUrl, final ServiceListener aServiceListener) {
        boolean isAllowRequest = false;
        // This local list is copied to the field below and captured by the callbacks.
        List<NameValuePair> reqHeaderList = new ArrayList<NameValuePair>();

        String cookieValue = PreferenceManager.SAVED_APP_COOKIE.getStringValue(aContext);
        CommonUtils.logFromMainThread(aContext, null, "REQUEST PAYLOAD : " + aRequestBody);
        // Unlike the JSON builder, an empty cookie string is also left out here.
        if (!com.talrino.mobile.thecapitalgrille.util.CommonUtils.isEmptyTextOrNull(cookieValue)) {
            BasicNameValuePair headerLogin = new BasicNameValuePair(COOKIE, cookieValue);
            reqHeaderList.add(headerLogin);
            CommonUtils.logFromMainThread(aContext, null, "COOKIE : [redacted]");
        }
        String ipAddress = PreferenceManager.PHONE_IP_ADDRESS.getStringValue(aContext);
        BasicNameValuePair ipAddressHeader = new BasicNameValuePair("ipaddress", ipAddress);
        reqHeaderList.add(ipAddressHeader);

        Log.i(">>>>>>>>>>>>", "IP ADDRESS: " + PreferenceManager.PHONE_IP_ADDRESS.getStringValue(aContext));
        completeUrl = aUrl;
        this.postData = aRequestBody;
        this.reqHeaderList = reqHeaderList;
        boolean isFbLogin = PreferenceManager.LOGIN.getBooleanValue(aContext);
        boolean isFacebookLogin = PreferenceManager.IS_FB_LOGIN.getBooleanValue(aContext);
        boolean isGoogleLogin = PreferenceManager.IS_GOOGLE_LOGIN.getBooleanValue(aContext);
        final ServiceListener serviceListener = new ServiceListener() {

            @Override
            public void onSuccess(Object object) {

                try {
                    JSONObject resObj = new JSONObject(object.toString());

                    if (!resObj.has("error")) {
                        ProfileService.getInstance().getUserInfo(aContext, new ServiceListener() {
                            @Override
                            public void onSuccess(Object object) {
                                UserProfileModel profileModel = com.talrino.mobile.thecapitalgrille.util.CommonUtils.convertJsonToClass(object.toString(), UserProfileModel.class);
                                if (com.talrino.mobile.thecapitalgrille.util.CommonUtils.isProfileResponseValid(profileModel)) {
                                    PreferenceManager.USER_PROFILE.setStringValue(aContext, object.toString());
                                }

                                // The fields are restored from this call's values before sending.
                                // Other requests may have overwritten the shared fields while
                                // sign-in and the profile fetch were running.
                                completeUrl = aUrl;
                                postData = aRequestBody;
                                TCGBaseService.this.reqHeaderList = reqHeaderList;
                                startSendRequest(aContext, aServiceListener, SERVICE_CODE);
                            }

                            @Override
                            public void onFailure(String error) {
                                completeUrl = aUrl;
                                postData = aRequestBody;
                                TCGBaseService.this.reqHeaderList = reqHeaderList;
                                startSendRequest(aContext, aServiceListener, SERVICE_CODE);
                            }
                        });
                    } else {
                        resetAppToLoginPage(aContext);
                    }
                } catch (BaseException e) {
                    Log.e(ERROR, A_BASE_EXCEPTION_WAS_THROWN, e);
                    aServiceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
                } catch (JSONException e) {
                    Log.e(ERROR, "a json exception was thrown", e);
                }
            }

            @Override
            public void onFailure(String error) {
                resetAppToLoginPage(aContext);
            }
        };

        // Uses the same re-login rule and session stamp as execute; the worked example there
        // applies.
        if (isLimitReached(aContext, "LOGIN") && isFbLogin && isAllowed(SERVICE_CODE)) {
            isAllowRequest = true;
            Date currentTime = new Date();
            PreferenceManager.LOGIN_SESSION_TIME.setLongValue(aContext, currentTime.getTime());
            Log.d("SESSION TIME OUT", "DO RE-LOGIN, NORMAL LOGIN? " + !isFacebookLogin);

            String profileStr = PreferenceManager.USER_PROFILE.getStringValue(aContext);
            UserProfileModel profileModel = com.talrino.mobile.thecapitalgrille.util.CommonUtils.convertJsonToClass(profileStr, UserProfileModel.class);
            try {
                SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
                String username = "";
                if (profileModel != null) {
                    UserInfoModel userModel = profileModel.getUserInfo();
                    if (userModel != null && userModel.getEmail() != null) {
                        username = userModel.getEmail();
                    } else if (!com.talrino.mobile.thecapitalgrille.util.CommonUtils.isEmptyTextOrNull(PreferenceManager.REMEMBER_ME.getStringValue(aContext))) {
                        username = PreferenceManager.REMEMBER_ME.getStringValue(aContext);
                    }
                }

                PreferenceManager.SAVED_APP_COOKIE.setStringValue(aContext, null);

                if (!isFacebookLogin && !isGoogleLogin) {

                    String ep = simpleCrypto.decrypt(aContext, "YOUR_SECRET_KEY", PreferenceManager.EP.getStringValue(aContext));
                    // A BaseException from sign-in is only printed: no listener is told and the
                    // request is not sent.
                    try {
                        AccountService.getInstance().signIn(aContext, username, ep, serviceListener);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                } else {
                    String userId = simpleCrypto.decrypt(aContext, "YOUR_SECRET_KEY", PreferenceManager.SUID.getStringValue(aContext));
                    try {
                        AccountService.getInstance().signInWSocialId(aContext, username, userId, serviceListener);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
            } catch (GeneralSecurityException e) {
                Log.e(ERROR, "a general security exception was thrown", e);
                aServiceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
            }
        }

        // The request is sent directly only when no re-login started.
        if (!isAllowRequest) {
            startSendRequest(aContext, aServiceListener, SERVICE_CODE);
        }


    }

    /**
     * Posts the values in completeUrl, reqHeaderList and postData rather than parameters, so
     * callers must set those fields first. Encryption follows the current config flag, and the
     * service code is passed on to the adapter.
     */
    private void startSendRequest(final Context aContext, final ServiceListener aServiceListener,
                                  CustomCryptoManager.SERVICE_CODE SERVICE_CODE) {

        JsonHttpResponseHandlerImpl jsonHttpResponseHandlerImpl = new JsonHttpResponseHandlerImpl(aContext, aServiceListener);
        CommonUtils.logFromMainThread(aContext, null, "REQUEST URL : " + completeUrl);
        AsyncHttpClientAdapter.getInstance(aContext).post(aContext,
                completeUrl, reqHeaderList, postData, null, PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(aContext), SERVICE_CODE,
                jsonHttpResponseHandlerImpl);
    }

    /**
     * Posts with caller-built headers and no re-login check. With a null context, encryption is
     * treated as enabled.
     */
    protected void sendRequest(final CustomCryptoManager.SERVICE_CODE SERVICE_CODE, final Context aContext, final String aRequestBody, final String aUrl, final ServiceListener aServiceListener,
                               List<NameValuePair> reqHeaderList) {

        completeUrl = aUrl;
        this.reqHeaderList = reqHeaderList;
        this.postData = aRequestBody;

        JsonHttpResponseHandlerImpl jsonHttpResponseHandlerImpl = new JsonHttpResponseHandlerImpl(aContext, aServiceListener);
        CommonUtils.logFromMainThread(aContext, null, "REQUEST URL : " + completeUrl);
        boolean ifConfigMsgEncrypEnabled = true;
        if (null != aContext) {
            ifConfigMsgEncrypEnabled = PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(aContext);
        }
        AsyncHttpClientAdapter.getInstance(aContext).post(aContext,
                completeUrl, reqHeaderList, aRequestBody, null, ifConfigMsgEncrypEnabled, SERVICE_CODE,
                jsonHttpResponseHandlerImpl);
    }

    /**
     * Sends a GET with the cookie and IP headers and no re-login check. postData keeps whatever
     * the previous call set.
     */
    protected void sendRequest(final CustomCryptoManager.SERVICE_CODE SERVICE_CODE, final Context aContext, final String aUrl, final ServiceListener aServiceListener) {

        List<NameValuePair> reqHeaderList = new ArrayList<NameValuePair>();

        String cookieValue = PreferenceManager.SAVED_APP_COOKIE.getStringValue(aContext);
        if (!com.talrino.mobile.thecapitalgrille.util.CommonUtils.isEmptyTextOrNull(cookieValue)) {
            BasicNameValuePair headerLogin = new BasicNameValuePair(COOKIE, cookieValue);
            reqHeaderList.add(headerLogin);
            CommonUtils.logFromMainThread(aContext, null, "COOKIE : [redacted]");
        }
        String ipAddress = PreferenceManager.PHONE_IP_ADDRESS.getStringValue(aContext);
        BasicNameValuePair ipAddressHeader = new BasicNameValuePair("ipaddress", ipAddress);
        reqHeaderList.add(ipAddressHeader);

        Log.i(">>>>>>>>>>>>", "IP ADDRESS: " + PreferenceManager.PHONE_IP_ADDRESS.getStringValue(aContext));

        completeUrl = aUrl;
        this.reqHeaderList = reqHeaderList;

        JsonHttpResponseHandlerImpl jsonHttpResponseHandlerImpl = new JsonHttpResponseHandlerImpl(aContext, aServiceListener);
        CommonUtils.logFromMainThread(aContext, null, "REQUEST URL : " + completeUrl);
        AsyncHttpClientAdapter.getInstance(aContext).get(aContext,
                completeUrl, reqHeaderList, null, SERVICE_CODE,
                jsonHttpResponseHandlerImpl);
    }

    /**
     * Adapts the async HTTP client's callbacks to a ServiceListener: it saves cookies, decrypts
     * string bodies and reports error responses.
     */
    class JsonHttpResponseHandlerImpl extends JsonHttpResponseHandler {

        Context aContext;
        ServiceListener aServiceListener;

        public JsonHttpResponseHandlerImpl(Context aContext, ServiceListener aServiceListener) {
            this.aContext = aContext;
            this.aServiceListener = aServiceListener;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Cookies are saved only when some response header value contains the app's domain
            // text. Any header counts, not only set-cookie.
            boolean shouldSaveCookie = false;
            List<String> srList = new ArrayList<String>();
            // Each set-cookie value is filtered and collected in order. For example, two
            // set-cookie headers give a two-item list, which replaceCookie merges into the stored
            // cookie.
            for (int i = 0; i < headers.length; i++) {
                if ("set-cookie".equalsIgnoreCase(headers[i].getName())) {
                    String currentCookie = CommonUtils.filterCookie(headers[i].getValue());
                    srList.add(currentCookie);
                }
                if (headers[i].getValue().contains("restaurant.example"))
                    shouldSaveCookie = true;
                Log.i(">>>>>>>>>>>>>", "onSuccess: " + headers[i]);
            }
            if (shouldSaveCookie) {
                String prevCookie = PreferenceManager.SAVED_APP_COOKIE.getStringValue(aContext);
                String newCookie = CommonUtils.replaceCookie(prevCookie, srList);
                PreferenceManager.SAVED_APP_COOKIE.setStringValue(aContext, newCookie);
            }

            // The listener gets the JSON as a string, and the Crashlytics check runs after it.
            aServiceListener.onSuccess(response.toString());
            sendErrorLogToCrashlytics(headers, response.toString(), aContext);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            // This override does not call the listener; only the error check runs after the parent
            // handler.
            super.onSuccess(statusCode, headers, response);
            sendErrorLogToCrashlytics(headers, response, aContext);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // With no listener or context, nothing is reported. A JSON error body is passed on as
            // the failure text. Otherwise the service-off message is sent and an empty body is
            // checked, which never parses and so is never recorded.
            if (aServiceListener != null && aContext != null) {
                if (errorResponse != null) {
                    aServiceListener.onFailure(errorResponse.toString());
                    sendErrorLogToCrashlytics(headers, errorResponse.toString(), aContext);
                } else {
                    aServiceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
                    sendErrorLogToCrashlytics(headers, "", aContext);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Non-JSON bodies arrive here. The text is tried as an XML-encrypted response, and if
            // it decrypts the listener gets onSuccess even though this is a failure callback.
            String decryptedResponse = responseString;
            XmlEncryptionUtils xmlEncryptionUtils = XmlEncryptionUtils.getInstance();
            try {
                decryptedResponse = xmlEncryptionUtils.decrypt(responseString);
                aServiceListener.onSuccess(decryptedResponse);
            } catch (XmlPullParserException e) {
                Log.e(ERROR, "a pull parser exception was thrown", e);
                Log.i(this.toString(), "Error decrypting the response : Not XML document!");
                // Text that is not XML still counts as success on status 200 and is passed on
                // unchanged; any other status reports the service-off message.
                if (statusCode == 200) {
                    aServiceListener.onSuccess(decryptedResponse);
                } else {
                    aServiceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
                }
                sendErrorLogToCrashlytics(headers, responseString, aContext);
            } catch (Exception e) {
                Log.e(ERROR, "an exception was thrown", e);
                aServiceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
                sendErrorLogToCrashlytics(headers, responseString, aContext);
            }
        }
    }

    /**
     * Reports a response to Crashlytics only when it parses as JSON with an error key. Non-JSON
     * text, including the empty string some callers pass, throws JSONException and is dropped by
     * the catch. With response headers and a non-empty request header list the report adds the
     * response headers; otherwise it holds only the URL and body.
     */
    public void sendErrorLogToCrashlytics(Header[] headers, String errorResponse, Context mContext) {
        try {

            JSONObject resObj = new JSONObject(errorResponse);

            if (resObj.has("error")) {
                // headers is checked first, so calls with null headers, such as those from
                // CustomBaseListener, never read reqHeaderList.
                if (headers != null && !reqHeaderList.isEmpty()) {
                    String requestHeaderString = "";
                    String responseHeaderString = "";
                    for (int i = 0; i < reqHeaderList.size(); i++) {
                        requestHeaderString += "\n" + reqHeaderList.get(i).getName() + " : " + reqHeaderList.get(i).getValue();
                    }
                    for (int i = 0; i < headers.length; i++) {
                        responseHeaderString += "\n" + headers[i].getName() + " : " + headers[i].getValue();
                    }
                    // The URL comes from completeUrl, the latest request recorded on this
                    // instance.
                    FirebaseCrashlytics.getInstance().recordException(new ServiceException("\n\nURL : " + completeUrl + "=====\n\nResponse Header :\n" + responseHeaderString + "=====\n\nResponse Body :\n" + errorResponse));
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new ServiceException("\n\nURL : " + completeUrl + "=====\n\nResponse Body :\n" + errorResponse));
                }

            }

        } catch (Exception e) {
            Log.e(ERROR, "an exception was thrown", e);
        }
    }

    /**
     * Wraps a listener for execute requests. It decrypts successful bodies when encryption is
     * enabled, reports error bodies and then forwards the result.
     */
    class CustomBaseListener implements ServiceListener {
        ServiceListener serviceListener;
        Context context;

        /**
         * SERVICE_FAQ is only a default; the constructor always replaces it.
         */
        CustomCryptoManager.SERVICE_CODE SERVICE_CODE = CustomCryptoManager.SERVICE_CODE.SERVICE_FAQ;

        CustomBaseListener(ServiceListener serviceListener, Context context, CustomCryptoManager.SERVICE_CODE SERVICE_CODE) {
            this.serviceListener = serviceListener;
            this.context = context;
            this.SERVICE_CODE = SERVICE_CODE;
        }

        @Override
        public void onSuccess(Object object) {

            Object decryptedResponse = object;
            XmlEncryptionUtils xmlEncryptionUtils = XmlEncryptionUtils.getInstance();
            try {
                // Decrypts whenever the config flag is on, whatever the service code, and runs
                // initialize first each time.
                if (PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(context)) {
                    xmlEncryptionUtils.initialize(context);
                    // The cast needs a String; any other type throws ClassCastException, which is
                    // caught below, and the original object is forwarded.
                    decryptedResponse = xmlEncryptionUtils.decrypt((String) object);
                }
            } catch (XmlPullParserException e) {
                Log.e(ERROR, "an xml pull parser exception was thrown", e);
            } catch (Exception e) {
                Log.e(ERROR, "an exception was thrown", e);
            }

            // A null response is checked as empty text, so it is never recorded.
            if (decryptedResponse != null)
                sendErrorLogToCrashlytics(null, decryptedResponse.toString(), context);
            else
                sendErrorLogToCrashlytics(null, "", context);

            serviceListener.onSuccess(decryptedResponse);
        }

        @Override
        public void onFailure(String error) {
            // The error text is checked before forwarding, so only JSON error bodies are recorded.
            sendErrorLogToCrashlytics(null, error, context);
            serviceListener.onFailure(error);
        }
    }
}
