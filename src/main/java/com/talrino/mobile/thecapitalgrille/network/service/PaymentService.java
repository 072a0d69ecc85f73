/*
 * Singleton client for payment, card profile, gift card, mobile-pay order and token endpoints;
 * every method hands its outcome to the caller's ServiceListener rather than returning it. Most
 * methods serialize a model with CommonUtils.convertClassToJson, resolve a path with
 * URLFactory.getRootURL and pass body, URL, listener and a CustomCryptoManager service code to the
 * inherited execute or sendRequest. getCors and getPayeezyToken instead build their URL from their
 * own settings and add explicit header lists, while getInitializeBAMSPage posts form data straight
 * through AsyncHttpClientAdapter. The credit card edits read the stored user profile from
 * PreferenceManager to fill in user id and email.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.ui.model.CorsModel;
import com.talrino.mobile.thecapitalgrille.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardCreateModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockCheckRequestModel;
import com.talrino.mobile.thecapitalgrille.ui.model.RemoveGiftCardModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SentReceiptRequestModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UpdateCard;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.GetSecurityTokenModel;
import com.dorvavio.droid.talrino.ui.model.PayeezyRequestModel;
import com.dorvavio.droid.talrino.ui.model.SessionTokenModel;
import com.dorvavio.droid.talrino.ui.model.SubmitMobilePayModel;
import com.dorvavio.droid.talrino.ui.model.TransactionCreditCardModel;
import com.dorvavio.droid.talrino.ui.model.TransactionModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.talrino.ui.model.ValidateTokenModel;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.network.AsyncHttpClientAdapter;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaymentService extends TCGBaseService {

    /**
     * Paths relative to the root URL from URLFactory.getRootURL, except the CORS and Payeezy
     * pieces, which are joined to their own bases in getCorsUrl and getPayeezyToken.
     */
    private static final String SESSION_TOKEN_URL = "/orders/sessiontoken";
	private static final String TRANSACTION_STATUS_URL = "/orders/transactionstatus";
	private static final String UPDATE_CARD_PROFILE = "/profile/card";
	private static final String MOBILE_PAY_ORDER = "/mobilepay/order/";
	private static final String GET_PAYMENT = "/mobilepay/orders";
	private static final String UPDATE_REWARDS_NUMBER = "/mobilepay/updateRewards";
    private static final String MOBILE_LOCK_CHECK = "/mobilepay/lockcheck";
    private static final String RSA_TOKEN_URL = "/paymentservice/rsatoken";
    private static final String VALIDATE_TOKEN_URL = "/paymentservice/validatetoken";
    private static final String PAYEEZY_URL = "/ucom/v1/account-tokens";
    /**
     * Production base for the CORS token call, chosen by getCorsUrl only when the configured
     * environment matches the production host.
     */
    private static final String CORS_BASE_PROD = "https://www.fdmobileservices.com/mAccountsWeb";
    private static final String CORS_PATH_URL = "/AccountService/v1/tokens";
    private static final String UPDATE_CARD = "/updateCard";
    /**
     * Ends in a slash so that sendEmailReceipt can append the order id directly.
     */
    private static final String SENT_RECEIPT_EMAIL = "/mobilepay/receipts/orders/";
    private static final String PAYMENTS = "/payments";
    private static final String ADD_GIFT_CARD_PROFILE = "/profile/giftcard";
    /**
     * Same path as ADD_GIFT_CARD_PROFILE; in this class the two calls differ only in the model
     * they serialize.
     */
    private static final String REMOVE_GIFT_CARD_PROFILE = "/profile/giftcard";


    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static PaymentService paymentService;
    /**
     * Cached by setUserId and kept for the life of the singleton once it holds a non-empty value.
     */
    private String userId = null;

    public enum PaymentInfoType {
        CREDIT_CARD,
    }

    /**
     * The constant name, lowercased, becomes the card transaction's action string, e.g. DELETE
     * becomes "delete".
     */
    public enum ActionType {
        GET, UPDATE, ADD, DELETE,DEFAULT;

    }


    private PaymentService() {
    }

    /**
     * The first call creates the instance; later calls return the same object, so the cached
     * userId is shared too.
     */
    public static PaymentService getInstance() {
        if (paymentService == null) {
            paymentService = new PaymentService();
        }
        return paymentService;
    }


    /**
     * Service to get session token from service to do the payment.
     *
     * @param context
     * @param transactionModel
     * @param aServiceListener
     * @throws BaseException
     */

    public void getSessionToken(Context context, TransactionModel transactionModel, final ServiceCallBack.ServiceListener aServiceListener) throws BaseException {
        // Same path and body as getPaymentSessionToken, but sent through execute with an explicit
        // POST.
        String postData = CommonUtils.convertClassToJson(transactionModel);
        String serviceURL = URLFactory.getRootURL(context, SESSION_TOKEN_URL, null);

        execute(context, aServiceListener, HttpVerb.POST, serviceURL, postData, CustomCryptoManager.SERVICE_CODE.SERVICE_PAYMENT_SESSION_TOKEN);
    }

	public void getTransactionStatus(Context context, TransactionModel transactionModel, final ServiceCallBack.ServiceListener aServiceListener) throws BaseException {
		// The whole transaction model becomes the JSON body of a POST to the transaction status
		// path.
		String postData = CommonUtils.convertClassToJson(transactionModel);
		String serviceURL = URLFactory.getRootURL(context, TRANSACTION_STATUS_URL, null);

		execute(context, aServiceListener, HttpVerb.POST, serviceURL, postData, CustomCryptoManager.SERVICE_CODE.SERVICE_PAYMENT_TRANS_STATUS);
	}

    private void setUserId(Context context) {
        // Loads only when nothing is cached yet; an empty string counts as missing, so a later
        // call retries the load.
        if (this.userId == null || "".equalsIgnoreCase(this.userId)) {
            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
            // A profile that parses to null leaves userId null, and the next call tries again.
            this.userId = userProfileModel != null ? userProfileModel.getUserId() : null;
        }
    }


    /**
     * This service removes a particular credit card from the Profile of the user.
     * @param context
     * @param creditCardFormModel
     * @param serviceListener
     * @throws BaseException
     */
    public void removeCreditCard(Context context, TransactionCreditCardModel creditCardFormModel, final ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        // Fills the cached userId; the request body below takes its user id from PREF_USERID
        // instead.
        setUserId(context);
        // The DELETE action marks the card for removal in the body posted to the same path that
        // updateCreditCard uses.
        String postData = constructUserInfoPostData
                (context, creditCardFormModel, ActionType.DELETE);

        String serviceURL = URLFactory.getRootURL(context, UPDATE_CARD_PROFILE, null);

        execute(context, serviceListener, HttpVerb.POST, serviceURL,
                postData, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    public void updateCreditCard(Context context, TransactionCreditCardModel creditCardFormModel,
                                 final ServiceCallBack.ServiceListener serviceListener) throws BaseException {

        setUserId(context);
        // Same body and path as removeCreditCard; only the action differs, "update" here.
        String postData = constructUserInfoPostData
                (context, creditCardFormModel, ActionType.UPDATE);

        String serviceURL = URLFactory.getRootURL(context, UPDATE_CARD_PROFILE, null);

        execute(context, serviceListener, HttpVerb.POST, serviceURL,
                postData, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /**
     * Builds a minimal profile holding only the card transaction, the user id and the email
     * instead of posting the whole stored profile. The object must be a TransactionCreditCardModel
     * or the cast throws ClassCastException.
     */
    private String constructUserInfoPostData(Context context, Object object, ActionType actionType) {
        String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(context);
        String userId = PreferenceManager.PREF_USERID.getStringValue(context);

        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(userProfileJson,
                UserProfileModel.class);

        UserProfileModel userProfileModelTemp = new UserProfileModel();
        userProfileModelTemp.setTransaction((TransactionCreditCardModel) object);
        // Changes the caller's card model itself, so after this call its action stays "update" or
        // "delete".
        userProfileModelTemp.getTransaction().setAction(actionType.name().toLowerCase());

        userProfileModelTemp.setUserId(userId);

        userProfileModelTemp.setUserInfo(new UserInfoModel());

        // Needs a stored profile with user info; if the stored JSON parses to null, this line
        // throws a NullPointerException.
        userProfileModelTemp.getUserInfo().setEmail(userProfileModel.getUserInfo().getEmail());

        return CommonUtils.convertClassToJson(userProfileModelTemp);
    }

    /**
     * Clears only the temporary profile setting; USER_PROFILE and the cached userId stay as they
     * are.
     */
    public void rollbackUserProfileData(Context context) {
        PreferenceManager.TEMP_USER_PROFILE.setStringValue(context, null);
    }


    public void getInitializeBAMSPage(Context context, RequestParams requestParams,
                                      final ServiceCallBack.ServiceListener aServiceListener) throws BaseException {


        // The full page URL comes from configuration as is; no root URL or path is added.
        String serviceURL = PreferenceManager.CONFIG_BAMS_WEBVIEW_URL.getStringValue(context);

        // The form is posted directly rather than through execute or sendRequest, so no service
        // code is attached and the listener receives the raw response text.
        AsyncHttpClientAdapter.getInstance(context).postFormEncoded(context, serviceURL, null, requestParams, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the listener gets the response body string, which may be null when no
                // body came back, rather than the status code or the Throwable.
                aServiceListener.onFailure(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                aServiceListener.onSuccess(responseString);
            }


        });

    }

	public void getPaymentMobilePayDetails(Context context, String paymentCode, final ServiceCallBack.ServiceListener aServiceListener) throws BaseException {

        // The payment code is passed as an extra query piece, e.g. paymentCode "P1" adds
        // "&paymentCode=P1".
        String serviceUrl = URLFactory.getRootURL(context, GET_PAYMENT, "&paymentCode=" + paymentCode);
        // This overload carries no body, since the request is described entirely by the URL.
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT, context, serviceUrl, aServiceListener);

    }

    public void sendEmailReceipt(Context context, String orderId, SentReceiptRequestModel
            sentReceiptRequestModel, final ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        String postData = CommonUtils.convertClassToJson(sentReceiptRequestModel);

        // The order id is appended unencoded, e.g. "123" gives "/mobilepay/receipts/orders/123"; a
        // null id becomes the text "null".
        String serviceURL = URLFactory.getRootURL(context, SENT_RECEIPT_EMAIL+orderId, null);

        execute(context, serviceListener, HttpVerb.POST, serviceURL,
                postData, CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT);
    }

    public void submitMobilePayPayment(Context context, String orderId, SubmitMobilePayModel
            submitMobilePayModel,
                                       final ServiceCallBack.ServiceListener aServiceListener) throws BaseException {

        // Set on the caller's model before serializing, so the flag is both in the body and left
        // on the object afterwards.
        submitMobilePayModel.setAppRequest(true);
        String postData = CommonUtils.convertClassToJson(submitMobilePayModel);
        // The path is built as order prefix, order id, then "/payments", e.g. orderId "123" gives
        // "/mobilepay/order/123/payments".
        String serviceUrl = URLFactory.getRootURL(context, MOBILE_PAY_ORDER+orderId+PAYMENTS, null);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT, context, postData, serviceUrl, aServiceListener);

    }

    public void mobilepayLockCheck(Context context, LockCheckRequestModel lockCheckRequestModel, final ServiceCallBack.ServiceListener aServiceListener) throws BaseException {


        String postData = CommonUtils.convertClassToJson(lockCheckRequestModel);
        String serviceUrl = URLFactory.getRootURL(context, MOBILE_LOCK_CHECK, null);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT, context, postData, serviceUrl, aServiceListener);

    }


	/**
	 * The caller supplies the JSON body ready-made; it is posted unchanged.
	 */
	public void updateAndRemoveRewardsNumber(Context context, String postData, final ServiceCallBack.ServiceListener serviceListener) throws BaseException {

		String serviceURL = URLFactory.getRootURL(context, UPDATE_REWARDS_NUMBER, null);

		execute(context, serviceListener, HttpVerb.POST, serviceURL,
				postData, CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT);
	}

    public void getPaymentSessionToken(Context context, TransactionModel transactionModel, final ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {

        String postData = CommonUtils.convertClassToJson(transactionModel);

        String serviceURL = URLFactory.getRootURL(context, SESSION_TOKEN_URL, null);

        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_PAYMENT_SESSION_TOKEN, context, postData, serviceURL, serviceListener);
    }

    public void getCors(Context context, SessionTokenModel sessionTokenModel, CorsModel corsModel, final ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {

        Date date = new Date();
        // Date.toString uses the default format in the device's time zone, e.g. "Mon Jan 01
        // 10:00:00 EST 2024"-style text, not an epoch number.
        String timestamp = date.toString();
        String postData = CommonUtils.convertClassToJson(corsModel);

        String serviceURL = getCorsUrl(context);

        // The headers are passed explicitly for this call; correlation id, session token and
        // customer id all come from the session token model, which must therefore be non-null.
        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Content-Type", "application/json"));
        headers.add(new BasicNameValuePair("X-Merchant-Id", "CAPGRL"));
        headers.add(new BasicNameValuePair("X-Message-Sending-PartnerId", "TALRINO_MOBILE"));
        headers.add(new BasicNameValuePair("X-Request-ID", sessionTokenModel.getCorrelationID()));
        headers.add(new BasicNameValuePair("X-Message-Timestamp", timestamp));
        headers.add(new BasicNameValuePair("X-User-SessionToken", sessionTokenModel.getSessionToken()));
        headers.add(new BasicNameValuePair("X-App-UserId", sessionTokenModel.getCustomerID()));
        headers.add(new BasicNameValuePair("Origin", "https://media.thecapitalgrille.com"));

        // Uses the CORS_SERVICE code, which getPayeezyToken also uses.
        sendRequest(CustomCryptoManager.SERVICE_CODE.CORS_SERVICE, context, postData, serviceURL, serviceListener, headers);
    }

    /**
     * Joins one of two bases with CORS_PATH_URL; the stage base comes from configuration, so an
     * unset stage setting makes the URL start with "null".
     */
    private String getCorsUrl(Context context) {
        String environment = PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(context);

        // Only an exact, case-insensitive match on "services.talrino.com" selects the production
        // base; any other value, including null or empty, falls through to the stage base (its setting).
        if ("services.talrino.com".equalsIgnoreCase(environment)) {
            return CORS_BASE_PROD + CORS_PATH_URL;
        } else {
            return PreferenceManager.CONFIG_CORS_STAGE_URL.getStringValue(context) + CORS_PATH_URL;
        }
    }

    public void updateCard(Context context, UpdateCard updateCard, final ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {

        // Posted to UPDATE_CARD under the mobile-pay service code through sendRequest, not
        // execute.
        String postData = CommonUtils.convertClassToJson(updateCard);

        String serviceURL = URLFactory.getRootURL(context, UPDATE_CARD, null);

        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT, context, postData, serviceURL, serviceListener);
    }

    public void updateCardProfile(Context context, CreditDebitCardDetails creditDebitCardDetails,
                                  final ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {

        // Same path as the credit card edits, but the body is the card details model itself, with
        // no profile wrapper or action field.
        String postData = CommonUtils.convertClassToJson(creditDebitCardDetails);

        String serviceURL = URLFactory.getRootURL(context, UPDATE_CARD_PROFILE, null);

        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT, context, postData, serviceURL, serviceListener);
    }

    public void addGiftCard(Context context, GiftCardCreateModel giftCardCreateModel,
                            final ServiceCallBack.ServiceListener serviceListener) {

        // The gift card model alone forms the body; unlike the credit card edits, no stored
        // profile data is added.
        String postData = CommonUtils.convertClassToJson(giftCardCreateModel);
        String serviceURL = URLFactory.getRootURL(context, ADD_GIFT_CARD_PROFILE, null);

        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT, context, postData, serviceURL, serviceListener);

    }

    public void removeGiftCard(Context context, RemoveGiftCardModel removeGiftCardModel,
                               final ServiceCallBack.ServiceListener serviceListener) {

        // Shares the add path, so only this body separates a removal from an add here.
        String postData = CommonUtils.convertClassToJson(removeGiftCardModel);
        String serviceURL = URLFactory.getRootURL(context, REMOVE_GIFT_CARD_PROFILE, null);

        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT, context, postData, serviceURL, serviceListener);

    }

    public void getSecurityToken(Context context, GetSecurityTokenModel securityModel, ServiceCallBack.ServiceListener serviceListener) throws BaseException{
        // Requests a token from the RSA token path; the body is the serialized security model.
        String postData = CommonUtils.convertClassToJson(securityModel);

        String serviceURL = URLFactory.getRootURL(context, RSA_TOKEN_URL,null);

        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT,context,postData,serviceURL,serviceListener);
    }

    public void validateToken(Context context, ValidateTokenModel securityModel, ServiceCallBack.ServiceListener serviceListener) throws BaseException{
        // Posted to the validate path with the same service code as getSecurityToken.
        String postData = CommonUtils.convertClassToJson(securityModel);

        String serviceURL = URLFactory.getRootURL(context, VALIDATE_TOKEN_URL,null);

        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_PAYMENT,context,postData,serviceURL,serviceListener);
    }

    /**
     * Unlike the other calls, the base host is read from CONFIG_PAYEEZY_URL and the caller
     * supplies all signing values as arguments.
     */
    public void getPayeezyToken(Context mContext, PayeezyRequestModel postData, String apikey, String authToken, String timeStamp,long token,ServiceCallBack.ServiceListener serviceListener) throws BaseException{
        String postDataString = CommonUtils.convertClassToJson(postData);

        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Api-Key",apikey));
        headers.add(new BasicNameValuePair("Authorization",authToken));
        // The timeStamp argument goes into Client-Request-Id, while the long token goes into
        // Timestamp as decimal text, e.g. 42 becomes "42".
        headers.add(new BasicNameValuePair("Client-Request-Id",timeStamp));
        headers.add(new BasicNameValuePair("Timestamp",token + ""));

        // The host comes from its own setting and does not depend on the configured environment.
        sendRequest(CustomCryptoManager.SERVICE_CODE.CORS_SERVICE, mContext, postDataString, PreferenceManager.CONFIG_PAYEEZY_URL.getStringValue(mContext) +
                        ""+ PAYEEZY_URL, serviceListener,
                headers);
    }

}
