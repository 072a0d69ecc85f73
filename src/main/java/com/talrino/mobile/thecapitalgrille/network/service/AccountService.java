/*
 * Builds account requests and hands each one to the TCGBaseService helpers; the requests cover
 * sign-in, sign-up, social sign-in, relinking, sign-out, password check and password reset. Each
 * method turns its input into a JSON body built from a JsonObject, a model passed to
 * CommonUtils.convertClassToJson, or a one-entry map. It resolves the endpoint path through
 * URLFactory.getRootURL and passes body, URL, listener and a CustomCryptoManager service code to
 * execute, which takes an explicit HTTP verb, or to sendRequest. Results reach callers only
 * through the listener.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.ui.model.CreateAccountAfterPaymentModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SignInAfterPaymentModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.ui.model.CreateAccount;
import com.dorvavio.droid.talrino.ui.model.UserProfile;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

import java.util.HashMap;
import java.util.Map;

/*
* Service class for Account related services
* */
public class AccountService extends TCGBaseService {

    private static final String SIGN_IN_SOCIAL_URL = "/signin";
    private static final String RELINK_ACCOUNT_URL = "/profile/sociallink";
    /**
     * Body keys used by social sign-in in place of emailId and password.
     */
    private static final String SOCIAL_EMAIL = "socialEmail";
    private static final String SOCIAL_UID = "socialUID";
    private static final String EMAIL_PARAM = "email";
    private static final String EMAILID_PARAM = "emailId";
    private static final String RESET_PASSWORD_WITH_EMAIL_URL = "/resetpasswordbyemail";
    private static final String SIGN_IN_URL = "/signin";
    private static final String SIGN_UP_URL = "/register";
    private static final String SIGN_OUT_URL = "/signout";
    // Single Instance
    private static AccountService mAccountService = null;

    private AccountService(){

    }

    /*
    *  Create Object and return it for Singleton.
    * */
    public static AccountService getInstance(){
        // Created on the first call and reused afterwards. Because the constructor is private,
        // this is the only way to get an instance.
        if(mAccountService == null){
            mAccountService = new AccountService();
        }
        return mAccountService;
    }

    /**
     * Checks a password by posting the email and password to the sign-in endpoint. The request is
     * tagged with the reset-password service code rather than the sign-in one, and the outcome
     * arrives at the listener.
     */
    public void checkCurrentPassword(final Context context, final String emailId, final String password,
                              final ServiceCallBack.ServiceListener listener)
            throws BaseException {
        JsonObject accountJsonObject = new JsonObject();
        accountJsonObject.addProperty("emailId",emailId);
        accountJsonObject.addProperty("password",password);

        final String accountServiceURL = URLFactory.getRootURL(context, SIGN_IN_URL, null);

        execute(context, listener, HttpVerb.POST, accountServiceURL,
                accountJsonObject.toString(),
                CustomCryptoManager.SERVICE_CODE.SERVICE_RESET_PASSWORD);
    }

    /*
     *Calls to the SIGN data service.
     * */
    public void signUp(final Context context,final CreateAccount createAccount,
                       final ServiceCallBack.ServiceListener listener)
            throws BaseException {
        // The whole CreateAccount model is serialized, so the body carries every field the
        // serializer emits for it.
        String signUpInfoJSON = CommonUtils.convertClassToJson(createAccount);
        final String accountServiceURL = URLFactory.getRootURL(context, SIGN_UP_URL, null);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_REGISTER, context, signUpInfoJSON,
                accountServiceURL, listener);
    }

    /*
     *Calls to the SIGN data service.
     * */
    public void signUpAfterPayment(final Context context,final CreateAccountAfterPaymentModel
                                           signUpObj, final ServiceCallBack.ServiceListener listener)
            throws BaseException {
        // Uses the same endpoint and service code as signUp; only the model being serialized
        // differs.
        String signUpInfoJSON = CommonUtils.convertClassToJson(signUpObj);
        final String accountServiceURL = URLFactory.getRootURL(context, SIGN_UP_URL, null);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_REGISTER, context, signUpInfoJSON,
                accountServiceURL, listener);
    }

    /**
     * Calls to server to sign in with social Id
     */
    public void signInWSocialId(final Context context, final String socialEmail,
                                final String socialUid, final ServiceCallBack.ServiceListener
                                        listener) throws BaseException {
        JsonObject socialIdJsonObject = new JsonObject();
        socialIdJsonObject.addProperty(SOCIAL_EMAIL,socialEmail);
        socialIdJsonObject.addProperty(SOCIAL_UID,socialUid);
        // Social sign-in uses the ordinary sign-in path and service code. Only the body fields,
        // socialEmail and socialUID, differ from email sign-in.
        final String signInWithSocialEmailServiceURL = URLFactory.getRootURL(context,
                SIGN_IN_URL, null);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_SIGN_IN, context,
                socialIdJsonObject.toString(), signInWithSocialEmailServiceURL, listener);
    }

    /*
     *Calls to the SIGN data service.
     * */
    public void signIn(final Context context,final String username,final String password,
                       final ServiceCallBack.ServiceListener listener)
            throws BaseException {
        JsonObject signInJsonObject = new JsonObject();
        // The username goes under the emailId key, the same key checkCurrentPassword uses.
        signInJsonObject.addProperty("emailId",username);
        signInJsonObject.addProperty("password",password);
        final String signInWithEmailServiceURL = URLFactory.getRootURL(context, SIGN_IN_URL, null);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_SIGN_IN, context,
                signInJsonObject.toString(), signInWithEmailServiceURL, listener);
    }

    /*
     *Calls to the SIGN IN data service After Payment Info.
     * */
    public void signInAfterPayment(final Context context,final SignInAfterPaymentModel signInInfo,
                                   final ServiceCallBack.ServiceListener listener)
            throws BaseException {
        String signInfoJSON = CommonUtils.convertClassToJson(signInInfo);
        final String signInWithEmailServiceURL = URLFactory.getRootURL(context, SIGN_IN_URL, null);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_SIGN_IN, context, signInfoJSON,
                signInWithEmailServiceURL, listener);
    }

    /**
     * Picks the request shape. A null signInInfo sends an emailId/password body built from
     * userName and password. Otherwise the serialized payment-time model is sent, and userName and
     * password are ignored.
     */
    public void signIn(final Context context,final SignInAfterPaymentModel signInInfo,
                       final String userName, final String password,
                       final ServiceCallBack.ServiceListener listener) throws BaseException {
        if (signInInfo == null) {
            signIn(context, userName, password, listener);
        } else {
            signInAfterPayment(context, signInInfo, listener);
        }
    }


    /*
     *  Signs out of the service.
     * */
    public void signOut(final Context context, final ServiceCallBack.ServiceListener listener)
            throws BaseException {

        // Sign-out is a GET with no body, so only the URL and service code travel with it.
        final String signOutServiceURL = URLFactory.getRootURL(context, SIGN_OUT_URL, null);
        execute(context, listener, HttpVerb.GET, signOutServiceURL, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_SIGN_OUT);
    }

    public void relinkAccount(final Context context,final UserProfile accountModel,
                              final ServiceCallBack.ServiceListener listener)
            throws BaseException {
        // The full user profile becomes the request body for the social-link endpoint.
        String signUpInfoJSON = CommonUtils.convertClassToJson(accountModel);
        final String accountServiceURL = URLFactory.getRootURL(context, RELINK_ACCOUNT_URL, null);
        execute(context, listener, HttpVerb.POST, accountServiceURL,
                signUpInfoJSON,
                CustomCryptoManager.SERVICE_CODE.SERVICE_LINK_SOCIAL_ACCOUNT);
    }

    /*
     * Calls SERVICE_CODE to reset password with Email
     */
    public void resetPasswordByEmail(final Context context, final String emailText,
                                     final ServiceCallBack.ServiceListener listener) throws BaseException {
        // Reset posts a one-entry JSON object keyed "email", unlike the "emailId" key used by
        // sign-in.
        final String emailJSONBody = getResetPasswordWithEmail(emailText);
        final String resetPasswordUrl = URLFactory.getRootURL(context, RESET_PASSWORD_WITH_EMAIL_URL, null);
        execute(context, listener, HttpVerb.POST, resetPasswordUrl, emailJSONBody,
                CustomCryptoManager.SERVICE_CODE.SERVICE_RESET_PASSWORD);

    }

    /*
     *Helper method to build the JSON body for the password reset request.
     * */
    private String getResetPasswordWithEmail(final String email) {
        // A fresh map per call holds only the EMAIL_PARAM entry, so nothing else reaches the body.
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put(EMAIL_PARAM, email);
        return CommonUtils.convertClassToJson(mapParam);
    }
}
