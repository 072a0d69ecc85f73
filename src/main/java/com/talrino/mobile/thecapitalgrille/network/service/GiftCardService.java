/*
 * Sends the gift card requests: balance check, card list, order status looked up by email or by
 * phone, and landing page content. Each public method turns a path into a full URL with
 * URLFactory.getRootURL and may build a JSON body. It then passes the verb, URL, body and a
 * service code to the inherited execute, and the supplied ServiceListener receives the outcome.
 * Callers get the one shared instance through getInstance.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;
import android.util.Log;

import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.ui.model.GiftCardModel;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardService extends TCGBaseService {

	private static final String GIFT_CARD_URL = "/giftcards";
	private static final String GIFT_CARD_CHECK_BALANCE_URI = "/giftcard/balance";
	/**
	 * The order number is appended straight after this trailing slash, so order "12345" gives the
	 * path "/order/12345".
	 */
	private static final String GIFT_CARD_ORDER_STATUS_URI = "/order/";
	private static final String GIFT_CARD_LANDING_IMAGE = "/content";
	/**
	 * These fragments start with "&" and are joined into one string that is passed as getRootURL's
	 * third argument.
	 */
	private static final String MOBILE_CHANNEL = "&channel=mobileapp";
	private static final String CONTENT_NAME_GIFT_CARD= "&contentName=giftcardLanding&format=json";

	private static GiftCardService giftCardService = null;
	private GiftCardService() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GiftCardService getInstance() {
		if (giftCardService == null) {
			giftCardService = new GiftCardService();
		}
		return giftCardService;
	}

	public void getGiftCardBalance(Context context, GiftCardModel checkBalanceRequest, ServiceCallBack.ServiceListener serviceListener)
			throws BaseException {

		// The request model is serialized to JSON and sent as the POST body.
		String data = CommonUtils.convertClassToJson(checkBalanceRequest);

		String giftCardURL = URLFactory.getRootURL(context, GIFT_CARD_CHECK_BALANCE_URI, null);

		this.execute(context, serviceListener, HttpVerb.POST, giftCardURL, data,
				CustomCryptoManager.SERVICE_CODE.SERVICE_GIFTCARD_BALANCE);

	}

	public void getGiftCardList(Context context, ServiceCallBack.ServiceListener serviceListener) throws BaseException {

		String giftCardURL = URLFactory.getRootURL(context, GIFT_CARD_URL, null);

		// This is a GET request with no body, so null is passed as the data.
		this.execute(context, serviceListener, HttpVerb.GET, giftCardURL, null,
				CustomCryptoManager.SERVICE_CODE.SERVICE_GET_GIFTCARDS);

	}

	public void getGiftCardOrderStatusEmail(Context context, ServiceCallBack.ServiceListener serviceListener, String orderNumber, String emailAddress)
			throws BaseException {

		// The body holds only the email, under the key "emailId". If put throws, execute is never
		// reached and the error is only logged.
		JSONObject object = new JSONObject();
		try {
			object.put("emailId", emailAddress);

			String giftCardURL = URLFactory.getRootURL(context, GIFT_CARD_ORDER_STATUS_URI + orderNumber, null);

			this.execute(context, serviceListener, HttpVerb.POST, giftCardURL, object.toString(),
					CustomCryptoManager.SERVICE_CODE.SERVICE_GET_ORDER_DETAILS);

		} catch (JSONException e) {
			Log.e("ERROR", "a json exception was thrown", e);

		}

	}
	public void getGiftCardOrderStatusPhone(Context context, ServiceCallBack.ServiceListener serviceListener, String orderNumber, String phoneNumber)
			throws BaseException {

		// This is the same flow as the email variant, but the body carries "phoneNumber" instead.
		JSONObject object = new JSONObject();
		try {
			object.put("phoneNumber", phoneNumber);

			String giftCardURL = URLFactory.getRootURL(context, GIFT_CARD_ORDER_STATUS_URI + orderNumber, null);

			this.execute(context, serviceListener, HttpVerb.POST, giftCardURL, object.toString(),
					CustomCryptoManager.SERVICE_CODE.SERVICE_GET_ORDER_DETAILS);

		} catch (JSONException e) {
			Log.e("ERROR", "a json exception was thrown", e);

		}
	}

	public void getGiftCardlandingImage(Context context, ServiceCallBack.ServiceListener serviceListener) throws BaseException {

		// The joined query is "&channel=mobileapp&contentName=giftcardLanding&format=json",
		// requested against "/content".
		String menuURL = URLFactory.getRootURL(context, GIFT_CARD_LANDING_IMAGE, MOBILE_CHANNEL + CONTENT_NAME_GIFT_CARD);

		this.execute(context, serviceListener, HttpVerb.GET, menuURL, null,
				CustomCryptoManager.SERVICE_CODE.SERVICE_GIFT_CARD_LANDING_IMAGE);
	}
}
