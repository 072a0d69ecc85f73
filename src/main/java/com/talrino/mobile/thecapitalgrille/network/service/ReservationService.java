/*
 * Sends reservation requests (check, confirm, update, cancel, search, lookup and notification) as
 * POSTs through the inherited execute, each with its own CustomCryptoManager service code. Each
 * URL comes from URLFactory.getRootURL plus a query fragment built from format constants holding
 * system=MOBILEAPP and corp id "013". Check, confirm, update, cancel and search then rewrite
 * "/v1/" to "/v2/" in the built URL; lookup and notification do not. Bodies are either caller
 * models serialized by CommonUtils or small maps built here. One shared instance is created lazily
 * by getInstance.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;
import android.util.Log;

import com.talrino.mobile.thecapitalgrille.ui.model.ReservationNotificationModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationPayloadModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationPayloadUtils;
import com.talrino.mobile.thecapitalgrille.ui.model.ReservationProfileModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

import java.util.HashMap;
import java.util.Map;

public class ReservationService extends TCGBaseService {
    /**
     * Log tag used when lookUpReservation writes its request body to the log.
     */
    private static final String POST_DATA = "POST DATA";
    private static final String CHECK_RESERVATION_PATH = "/reservation/check";
    /**
     * For check requests: with "013" and restaurant "45" this yields
     * "&system=MOBILEAPP&corpId=013&restaurantNumber=45". Confirm and update use restaurantId
     * instead (see below).
     */
    private static final String RESERVATION_PARAM = "&system=MOBILEAPP&corpId=%s&restaurantNumber=%s";
    private static final String CONFIRM_RESERVATION_PATH = "/reservation/confirm";
    private static final String UPDATE_RESERVATION_PARAM = "&system=MOBILEAPP&corpId=%s&restaurantId=%s";
    private static final String UPDATE_RESERVATION_PATH = "/reservation/update";
    private static final String CANCEL_RESERVATION_PATH = "/reservation/cancel";
    private static final String CONFIRMATION_CODE = "confirmationNumber";
    private static final String EMAIL = "email";
    private static final String CANCEL_RESERVATION_PARAM = "&system=MOBILEAPP&corpId=%s";
    private static final String SEARCH_RESERVATION_PATH = "/reservation/search";
    /**
     * Its %s takes a whole fragment. Filled with CORP_ID_013 it yields
     * "&system=MOBILEAPP&corpId=013", the same as the cancel fragment.
     */
    private static final String SEARCH_RESERVATION_PARAM = "&system=MOBILEAPP%s";
    /**
     * STRING_013 fills the %s placeholders, while CORP_ID_013 is a complete fragment used where no
     * format is applied.
     */
    private static final String STRING_013 = "013";
    private static final String CORP_ID_013 = "&corpId=013";

    private static final String LOOK_UP_RESERVATION_PATH = "/reservation/lookup";
    private static final String NOTIFICATION_RESERVATION_PATH = "/notification/email";

    private static ReservationService mReservationService;

    public static ReservationService getInstance() {
        if (mReservationService == null) {
            mReservationService = new ReservationService();
        }
        return mReservationService;
    }

    /**
     * The body comes from ReservationPayloadUtils, which receives cardNumber, userData and i
     * unchanged.
     */
    public void checkReservation(Context context, String cardNumber, String userData, int i,
                                 String restaurantId, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        String postData = ReservationPayloadUtils.constructCheckReservationPostData(cardNumber,
                userData, i);
        String serviceUrl = URLFactory.getRootURL(context, CHECK_RESERVATION_PATH,
                String.format(RESERVATION_PARAM, STRING_013, restaurantId));
        // replaceAll treats "/v1/" as a regex, but it has no special characters, so each literal
        // occurrence becomes "/v2/". A URL without it passes through unchanged.
        execute(context, serviceListener, HttpVerb.POST, serviceUrl.replaceAll("/v1/", "/v2/"), postData,
                CustomCryptoManager.SERVICE_CODE.SERVICE_CHECK_RESERVATION);
    }

    /**
     * Posts the serialized payload with the restaurant passed as restaurantId.
     */
    public void confirmReservation(Context context, ReservationPayloadModel reservationPayload, String restaurantId,
                                   ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        String confirmReservationPayment = CommonUtils.convertClassToJson(reservationPayload);
        String serviceUrl = URLFactory.getRootURL(context, CONFIRM_RESERVATION_PATH,
                String.format(UPDATE_RESERVATION_PARAM, STRING_013, restaurantId));

        execute(context, serviceListener, HttpVerb.POST, serviceUrl.replaceAll("/v1/", "/v2/"), confirmReservationPayment,
                CustomCryptoManager.SERVICE_CODE.SERVICE_CONFIRM_RESERVATION);
    }

    /**
     * Same URL shape and body as confirm, sent to the update path with its own service code.
     */
    public void updateReservation(Context context, ReservationPayloadModel reservationPayload, String restaurantId,
                                  ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        String confirmReservationPayment = CommonUtils.convertClassToJson(reservationPayload);
        String serviceUrl = URLFactory.getRootURL(context, UPDATE_RESERVATION_PATH,
                String.format(UPDATE_RESERVATION_PARAM, STRING_013, restaurantId));
        execute(context, serviceListener, HttpVerb.POST, serviceUrl.replaceAll("/v1/", "/v2/"), confirmReservationPayment,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_RESERVATION);
    }

    /**
     * email must be non-null, since it is lowercased before the body is built.
     */
    public void cancelReservation(Context context, String email,
                                  String confirmationNumber, ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        String postData = constructCancelReservationPostData(email.toLowerCase(), confirmationNumber);
        String serviceUrl = URLFactory.getRootURL(context, CANCEL_RESERVATION_PATH,
                String.format(CANCEL_RESERVATION_PARAM, STRING_013));
        execute(context, serviceListener, HttpVerb.POST, serviceUrl.replaceAll("/v1/", "/v2/"), postData,
                CustomCryptoManager.SERVICE_CODE.SERVICE_CANCEL_RESERVATION);
    }

    /**
     * A HashMap does not fix key order, so the two fields may appear in either order in the JSON.
     */
    private String constructCancelReservationPostData(String email, String confirmationNumber) {
        Map<String, String> requestData = new HashMap<>();
        requestData.put(CONFIRMATION_CODE, confirmationNumber);
        requestData.put(EMAIL, email);
        return CommonUtils.convertClassToJson(requestData);
    }

    /**
     * Searches by lowercased email alone, with the corp id supplied as a ready-made fragment.
     */
    public void searchReservation(Context context, String email,
                                  ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        String postData = constructSearchReservationPostData(email.toLowerCase());
        String serviceUrl = URLFactory.getRootURL(context, SEARCH_RESERVATION_PATH,
                String.format(SEARCH_RESERVATION_PARAM, CORP_ID_013));
        execute(context, serviceListener, HttpVerb.POST, serviceUrl.replaceAll("/v1/", "/v2/"), postData,
                CustomCryptoManager.SERVICE_CODE.SERVICE_SEARCH_RESERVATION);
    }

    private String constructSearchReservationPostData(String email) {
        Map<String, String> requestData = new HashMap<>();
        requestData.put(EMAIL, email);
        return CommonUtils.convertClassToJson(requestData);
    }

    /**
     * Serializes the model twice, once for the log and once for the body. The query part is only
     * the corp id fragment, without system=MOBILEAPP, and no /v2/ rewrite is applied.
     */
    public void lookUpReservation(Context context, ReservationProfileModel lookUpData,
                                  ServiceCallBack.ServiceListener serviceListener) throws BaseException {
        Log.i(POST_DATA, CommonUtils.convertClassToJson(lookUpData));
        String serviceUrl = URLFactory.getRootURL(context, LOOK_UP_RESERVATION_PATH, CORP_ID_013);
        execute(context, serviceListener, HttpVerb.POST, serviceUrl, CommonUtils.convertClassToJson(
                lookUpData), CustomCryptoManager.SERVICE_CODE.SERVICE_LOOK_UP_RESERVATION);
    }

    /**
     * Uses the same path as ProfileService's contact-us request, but a different service code.
     */
    public void sendReservationNotification(Context context, ReservationNotificationModel notification,
                                            ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        String postLogMessageString = CommonUtils.convertClassToJson(notification);
        String serviceUrl = URLFactory.getRootURL(context, NOTIFICATION_RESERVATION_PATH, null);
        execute(context, serviceListener, HttpVerb.POST, serviceUrl, postLogMessageString,
                CustomCryptoManager.SERVICE_CODE.SERVICE_NOTIFICATION_RESERVATION);
    }
}
