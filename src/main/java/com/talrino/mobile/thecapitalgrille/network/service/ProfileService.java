/*
 * Builds request bodies for guest-profile operations and posts each one through the inherited
 * execute or sendRequest, tagged with a CustomCryptoManager service code. Most profile edits go
 * through constructUserInfoPostData. It loads the stored profile JSON from
 * PreferenceManager.USER_PROFILE, stamps the id from PREF_USERID, strips non-mandatory data, and
 * merges in the single section being changed. It also attaches any pending re-authentication
 * password. Other calls serialize a caller-supplied model or string unchanged.
 * commitUserProfileData is the return path: it pulls any error message out of a response and
 * writes the profile back to USER_PROFILE only when there is no error. One instance is created on
 * the first getInstance call and shared after that, together with its cached userId.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.ui.model.ContactUsModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SubmissionModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.EClubModel;
import com.dorvavio.droid.talrino.ui.model.ErrorMessage;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.NameModel;
import com.dorvavio.droid.talrino.ui.model.PhoneModel;
import com.dorvavio.droid.talrino.ui.model.SecurityModel;
import com.dorvavio.droid.talrino.ui.model.SubscriptionModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;
import com.dorvavio.droid.modules.security.SimpleCrypto;

import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;

public class ProfileService extends TCGBaseService {
    /**
     * Sent as the channel value in setSubscription bodies.
     */
    public static final String DARDENMOBILEAPP = "DARDENMOBILEAPP";
    /**
     * Paths below are relative; URLFactory.getRootURL joins each to the root URL, and every call
     * in this class passes null as the query part.
     */
    private static final String VERIFY_GUEST_URL = "/verifyguest";
    private static final String USER_INFO_URL = "/profile";
    private static final String USER_INFO_URL_SWEEP_STAKE_URL = "/profile/sweepstakerestaurant";
    private static final String UPDATE_USER_EMAIL_URL = "/profile/email";
    private static final String UPDATE_USER_PASSWORD_URL = "/profile/changepassword";
    private static final String UPDATE_USER_PHONE_URL = "/profile/phone";
    private static final String UPDATE_USER_BASIC_URL = "/profile/basic";
    private static final String UPDATE_USER_QNA_URL = "/profile/qna";
    private static final String UPDATE_USER_ADDRESS_URL = "/profile/address";
    private static final String UPDATE_USER_SUBSCRIPTION_URL = "/profile/subscriptions";
    private static final String RESET_PASSWORD_BY_SECURITY = "/resetpasswordbysecurity";
    private static final String CONTACT_US_URL = "/notification/email";

    private static final String INSIDER_SIGN_UP_URL = "/profile/eclub";
    /**
     * A JSON key rather than a path: verifyInsider sends a one-key object keyed by this name.
     */
    private static final String EMAIL_INSIDER = "emailId";
    private static final String INSIDER_VERIFY_URL = "/profile/verifyeclub";

    /**
     * Cached user id from the stored profile. setUserId fills it only while it is null or empty,
     * so once it is set it keeps that value for the life of the shared instance.
     */
    private String userId = null;

    private static ProfileService mProfileService;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private ProfileService() {
    }

    /**
     * Lazily creates the shared instance on first use and returns the same one afterwards.
     */
    public static ProfileService getInstance() {
        if (mProfileService == null) {
            mProfileService = new ProfileService();
        }
        return mProfileService;
    }

    /**
     * Selects which section constructUserInfoPostData writes. TRANS_ARM_TOKENS and
     * PREFERRED_RESTAURANT have no branch of their own, so they add nothing beyond the stripped
     * stored profile.
     */
    public enum UserInfoType {
        NAME, EMAIL, DATE_OF_BIRTH, PHONE, ADDRESS, SECURITY_QUESTION, TRANS_ARM_TOKENS, PREFERRED_RESTAURANT, PASSWORD, SUBSCRIPTION, PHONE_RESERVATION
    }

    /**
     * The lowercased name becomes the action field on phone and address sections, e.g. ADD gives
     * "add".
     */
    public enum ActionType {
        GET, UPDATE, ADD, DELETE, DEFAULT
    }

    /**
     * The email goes into the newEmail field of a body built from the stored profile, then is
     * posted to the email endpoint.
     */
    public void setEmail(Context context, String email, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        setUserId(context);
        String userInfoString = constructUserInfoPostData(context, UserInfoType.EMAIL, email,
                com.talrino.mobile.thecapitalgrille.network.service.ProfileService.ActionType.UPDATE);
        String uRLString = URLFactory.getRootURL(context, UPDATE_USER_EMAIL_URL, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, userInfoString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * verifyUserInfo must already be the serialized body; it is posted as given.
     */
    public void verifyUser(Context context, String verifyUserInfo, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        setUserId(context);
        String uRLString = URLFactory.getRootURL(context, VERIFY_GUEST_URL, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, verifyUserInfo,
                CustomCryptoManager.SERVICE_CODE.SERVICE_VERIFY_GUEST);
    }

    /**
     * The PASSWORD branch swaps the whole info section for passwordData, so the body carries the
     * stored profile's top level plus the caller's password model.
     */
    public void changePassword(Context context, UserInfoModel passwordData, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        setUserId(context);
        String uRLString = URLFactory.getRootURL(context, UPDATE_USER_PASSWORD_URL, null);
        String userInfoString = constructUserInfoPostData(context, UserInfoType.PASSWORD, passwordData, ActionType.UPDATE);

        execute(context, serviceListener, HttpVerb.POST, uRLString, userInfoString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * Bypasses constructUserInfoPostData: it stamps the user id, "CG" and the channel directly
     * onto the caller's model, changing that object, and serializes it. It is also the only
     * request here sent through sendRequest.
     */
    public void setSubscription(Context context, UserProfileModel subscription, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        setUserId(context);
        subscription.setUserId(PreferenceManager.PREF_USERID.getStringValue(context));
        subscription.setSubscriptionFor("CG");
        subscription.setChannel(DARDENMOBILEAPP);
        String userInfoString = CommonUtils.convertClassToJson(subscription);
        String uRLString = URLFactory.getRootURL(context, UPDATE_USER_SUBSCRIPTION_URL, null);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE, context, userInfoString, uRLString, serviceListener);
    }

    /**
     * The caller picks the type. PHONE merges the phone into the stored info section, while
     * PHONE_RESERVATION sends only email, name and phone (see getUserInfoModel).
     */
    public void updateContactNumber(Context context, UserInfoType type, PhoneModel phoneData,
                                    ServiceCallBack.ServiceListener serviceListener,
                                    com.talrino.mobile.thecapitalgrille.network.service.ProfileService.ActionType action)
            throws BaseException {
        setUserId(context);
        String userInfoString = constructUserInfoPostData(context, type, phoneData, action);
        String uRLString = URLFactory.getRootURL(context, UPDATE_USER_PHONE_URL, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, userInfoString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * The body is a fresh profile model holding only the id from PREF_USERID, not the stored
     * profile.
     */
    public void getUserInfo(Context context, ServiceCallBack.ServiceListener serviceListener) throws BaseException {
        setUserId(context);
        String userIdString = PreferenceManager.PREF_USERID.getStringValue(context);
        UserProfileModel userInfo = new UserProfileModel();
        userInfo.setUserId(userIdString);
        String userInfoString = CommonUtils.convertClassToJson(userInfo);
        String uRLString = URLFactory.getRootURL(context, USER_INFO_URL, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, userInfoString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_GET_PROFILE);
    }

    /**
     * The caller's SubmissionModel is posted as is, under the same service code as getUserInfo.
     */
    public void getUserInfoSweepStake(Context context, SubmissionModel submissionModel, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        setUserId(context);
        String userInfoString = CommonUtils.convertClassToJson(submissionModel);
        String uRLString = URLFactory.getRootURL(context, USER_INFO_URL_SWEEP_STAKE_URL, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, userInfoString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_GET_PROFILE);
    }

    /**
     * The name is merged into the stored info section and posted to the basic-profile endpoint.
     */
    public void updateName(Context context, NameModel name, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        setUserId(context);
        String userInfoString = constructUserInfoPostData(context, UserInfoType.NAME, name, ActionType.UPDATE);
        String uRLString = URLFactory.getRootURL(context, UPDATE_USER_BASIC_URL, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, userInfoString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * Sends the security question and answer as the changed section under UPDATE.
     */
    public void setChallengeAnswer(Context context, SecurityModel challengeQuestion,
                                   ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        setUserId(context);
        String userInfoString = constructUserInfoPostData(context, UserInfoType.SECURITY_QUESTION,
                challengeQuestion, com.talrino.mobile.thecapitalgrille.network.service.ProfileService.ActionType.UPDATE);
        String uRLString = URLFactory.getRootURL(context, UPDATE_USER_QNA_URL, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, userInfoString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * The action comes from the caller and is written lowercased onto the address before posting.
     */
    public void updateAddress(Context context, AddressModel address, ServiceCallBack.ServiceListener serviceListener,
                              ActionType action)
            throws BaseException {
        setUserId(context);
        String userInfoString = constructUserInfoPostData(context, UserInfoType.ADDRESS, address, action);
        String uRLString = URLFactory.getRootURL(context, UPDATE_USER_ADDRESS_URL, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, userInfoString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * Does not call setUserId or read the stored profile. The body is a pre-serialized string, so
     * this can run before any profile is stored.
     */
    public void resetPasswordBySecurity(Context context, String resetPassWordModel,
                                        ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        String uRLString = URLFactory.getRootURL(context, RESET_PASSWORD_BY_SECURITY, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, resetPassWordModel,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * The caller's model is posted as is, with no stored-profile merge.
     */
    public void signUpInsider(Context context, EClubModel signUpData, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        String userInfoString = CommonUtils.convertClassToJson(signUpData);
        String uRLString = URLFactory.getRootURL(context, INSIDER_SIGN_UP_URL, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, userInfoString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * Posts the caller's model to the notification endpoint, under the profile-update service
     * code.
     */
    public void contactUsService(Context context, ContactUsModel contact, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        String userInfoString = CommonUtils.convertClassToJson(contact);
        String uRLString = URLFactory.getRootURL(context, CONTACT_US_URL, null);
        execute(context, serviceListener, HttpVerb.POST, uRLString, userInfoString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * Wraps the email in a single-key map, so the body holds only the emailId field.
     */
    public void verifyInsider(Context context, String emailData, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        LinkedHashMap<String, Object> insiderRequest = new LinkedHashMap<>();
        insiderRequest.put(EMAIL_INSIDER, emailData);

        String stringData = CommonUtils.convertClassToJson(insiderRequest);
        String serviceUrl = URLFactory.getRootURL(context, INSIDER_VERIFY_URL, null);

        execute(context, serviceListener, HttpVerb.POST, serviceUrl, stringData,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * Reads and parses the stored profile only while the cache is empty. If parsing yields nothing
     * or no id, the cache stays null and the next call tries again.
     */
    private void setUserId(Context context) {
        if (userId == null || "".equalsIgnoreCase(userId)) {
            String profileDataString = PreferenceManager.USER_PROFILE.getStringValue(context);
            UserProfileModel profileData = CommonUtils.convertJsonToClass(
                    profileDataString, UserProfileModel.class);
            if (profileData != null && profileData.getUserId() != null) {
                userId = profileData.getUserId();
            } else {
                userId = null;
            }
        }
    }

    /**
     * Order matters: load the stored profile, overwrite its id, strip optional data, write the
     * changed section, add any pending password, and reattach the info section. The stored profile
     * itself is not rewritten; only the returned JSON holds the changes.
     */
    private String constructUserInfoPostData(Context context, UserInfoType infoType,
                                             Object infoData, ActionType actionType) {
        String profileDataString = PreferenceManager.USER_PROFILE.getStringValue(context);
        String userIdStr = PreferenceManager.PREF_USERID.getStringValue(context);
        UserProfileModel userInfo = CommonUtils.convertJsonToClass(profileDataString, UserProfileModel.class);
        if (userInfo == null) {
            userInfo = new UserProfileModel();
        }
        // The id from PREF_USERID replaces whatever id the stored profile held.
        userInfo.setUserId(userIdStr);

        UserInfoModel infoModel = new UserInfoModel();
        // userInfo is never null here; without a stored profile it starts as an empty model
        // carrying only the user id.
        if (null != userInfo.getUserInfo()) {
            infoModel = userInfo.getUserInfo();
        }
        // Stripping runs before the switch so the section written below survives in the posted
        // body.
        userInfo.clearNonMandatoryData();
        infoModel.clearNonMandatoryData();

        switch (infoType) {
            case NAME:
                NameModel name = (NameModel) infoData;
                infoModel.setName(name);
                infoModel.getName().setPostBody();
                break;
            case EMAIL:
                String email = (String) infoData;
                infoModel.setNewEmail(email);
                break;
            case DATE_OF_BIRTH:
                String dateOfBirth = (String) infoData;
                infoModel.setDateOfBirth(dateOfBirth);
                break;
            case PHONE:
                PhoneModel phone = (PhoneModel) infoData;
                // The action is set on the caller's PhoneModel object itself, e.g. UPDATE gives
                // "update".
                phone.setAction(actionType.name().toLowerCase());
                infoModel.setPhone(phone);
                break;
            case ADDRESS:
                // Uses the existing info model's name directly, so it depends on the stored
                // profile having supplied one.
                infoModel.getName().setPostBody();
                AddressModel address = (AddressModel) infoData;
                address.setAction(actionType.name().toLowerCase());
                infoModel.setAddress(address);
                break;
            case SECURITY_QUESTION:
                SecurityModel security = (SecurityModel) infoData;
                infoModel.setSecurity(security);
                break;
            case SUBSCRIPTION:
                SubscriptionModel subscription = (SubscriptionModel) infoData;
                infoModel.setSubscription(subscription);
                break;
            case PASSWORD:
                // Discards the merged stored section and uses the caller's model instead, with its
                // name removed.
                infoModel = (UserInfoModel) infoData;
                infoModel.setName(null);
                // Clears the pending password before the block below reads it. That block then
                // finds null and leaves passwordData's password fields untouched.
                PreferenceManager.REAUTHENTICATE.setStringValue(context, null);
                break;
            case PHONE_RESERVATION:
                // Replaces the info section with a reduced model, so the body keeps none of the
                // other stored sections.
                infoModel = getUserInfoModel(infoModel, infoData, actionType);
                break;
            // PREFERRED_RESTAURANT and types with no branch fall through, and the body carries
            // only the stripped stored profile.
            case PREFERRED_RESTAURANT:
            default:
                break;
        }

        // A stored re-authentication password is kept encrypted; it is decrypted, used once, copied
        // into both password fields, then cleared so it is never resent. One kept in plain text by an
        // earlier version does not decrypt and is used as it is.
        String password = PreferenceManager.REAUTHENTICATE.getStringValue(context);
        if (null != password) {
            try {
                password = SimpleCrypto.getInstance().decrypt(context, "ENCRYPTION_KEY_PLACEHOLDER", password);
            } catch (GeneralSecurityException | NumberFormatException e) {
                com.dorvavio.droid.common.utils.CommonUtils.printStackTrace(e, ProfileService.class);
            }
            infoModel.setConfirmPassword(password);
            infoModel.setPassword(password);
            PreferenceManager.REAUTHENTICATE.setStringValue(context, null);
        }
        // Reattaching is needed because the PASSWORD and PHONE_RESERVATION branches replace
        // infoModel with a different object.
        userInfo.setUserInfo(infoModel);
        return CommonUtils.convertClassToJson(userInfo);
    }

    /**
     * Copies first and last name into a new NameModel and sets the lowercased action on the
     * caller's phone. It requires infoModel to carry a name, since getName() is dereferenced
     * without a check.
     */
    private UserInfoModel getUserInfoModel(UserInfoModel infoModel, Object infoData,
                                           ActionType actionType) {
        UserInfoModel reservationInfo = new UserInfoModel();

        NameModel model = new NameModel();
        model.setFirstName(infoModel.getName().getFirstname());
        model.setLastname(infoModel.getName().getLastname());
        PhoneModel phone = (PhoneModel) infoData;
        phone.setAction(actionType.name().toLowerCase());

        reservationInfo.setEmail(infoModel.getEmail());
        reservationInfo.setName(model);
        reservationInfo.setPhone(phone);

        return reservationInfo;
    }

    /**
     * With null data the overload below stores nothing and returns null, which is discarded here.
     */
    public void commitUserProfileData(Context context) {
        commitUserProfileData(context, null);
    }

    /**
     * Returns the response's error message, or null when there is none. A null or empty response
     * is skipped and also returns null. The profile is saved only when no message was found and
     * isProfileResponseValid accepts it; a response with error code "X" and message "Bad" returns
     * "Bad" and stores nothing.
     */
    public String commitUserProfileData(Context context, String profileData) {
        String errorMessage = null;
        if (profileData != null && !"".equalsIgnoreCase(profileData)) {
            errorMessage = getErrorMessage(profileData);
            UserProfileModel userInfo = CommonUtils.convertJsonToClass(profileData, UserProfileModel.class);
            if (errorMessage == null) {
                if (CommonUtils.isProfileResponseValid(userInfo)) {
                    PreferenceManager.USER_PROFILE.setStringValue(context, CommonUtils.convertClassToJson(userInfo));
                }
            }
        }
        return errorMessage;
    }

    /**
     * A message counts only when the error has a non-null code and a non-empty message. A code
     * with an empty message yields null, which commitUserProfileData treats as success.
     */
    private String getErrorMessage(String responseString) {
        ErrorModel errorModel = CommonUtils.convertJsonToClass(responseString, ErrorModel.class);
        ErrorMessage error = null;
        String errorMessageString = null;
        if (errorModel != null && errorModel.getError() != null) {
            error = errorModel.getError();
        }
        if (error != null) {
            if (error.getCode() != null && error.getMessage() != null
                    && !"".equalsIgnoreCase(error.getMessage())) {
                errorMessageString = error.getMessage();
            }
        }
        return errorMessageString;
    }

    /**
     * Clears only the temporary profile copy; USER_PROFILE is left as it is.
     */
    public void rollbackUserProfileData(Context context) {
        PreferenceManager.TEMP_USER_PROFILE.setStringValue(context, null);
    }
}
