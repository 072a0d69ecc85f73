/*
 * Sends order requests: one order's details, creating orders, submitting orders and listing recent
 * orders. Each method resolves an endpoint through URLFactory.getRootURL and turns a model or a
 * small map into JSON with CommonUtils.convertClassToJson. It then posts that JSON through the
 * inherited execute or sendRequest with an order service code. Before serializing, createOrders
 * escapes newlines in gift messages and submitOrders sets a billing validation flag on each
 * payment detail. Both of these change the caller's model objects in place.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;
import android.util.Log;

import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.ui.model.CreateOrders;
import com.dorvavio.droid.talrino.ui.model.GiftCard;
import com.dorvavio.droid.talrino.ui.model.Item;
import com.dorvavio.droid.talrino.ui.model.SubmitOrderModel;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderService extends TCGBaseService {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static OrderService mOrderService = null;

    private OrderService() {

    }

    public static OrderService getInstance() {
        if (mOrderService == null) {
            mOrderService = new OrderService();
        }
        return mOrderService;
    }

    private static final String CREATE_ORDER = "/orders/manage";
    /**
     * POST
     * Get Order Details
     */
    public void getOrderDetails(Context context, String emailId, String orderId,
                                ServiceCallBack.ServiceListener loginResponseListener)
            throws BaseException {

        // The email goes in the JSON body as {"emailId":...}, while the order id becomes a path
        // segment, so "A1" gives "/order/A1".
        String postData = getOrderDetailsPostData(emailId);
        String url = "/order/" + orderId;
        String rootURL = URLFactory.getRootURL(context, url, null);
        execute(context, loginResponseListener, HttpVerb.POST, rootURL, postData,
                CustomCryptoManager.SERVICE_CODE.SERVICE_GET_ORDER_DETAILS);
    }

    /**
     * POST
     * Manage Orders
     */
    public void createOrders(Context context, CreateOrders createOrders,
                             ServiceCallBack.ServiceListener loginResponseListener)
            throws BaseException {

        final String serviceUrl = CREATE_ORDER;

        final String rootUrl = URLFactory.getRootURL(context, serviceUrl, null);

        // Escaping runs only when a gift card list is present, and it always runs before
        // serialization so the JSON carries the escaped text.
        if (createOrders.getGiftCards() != null) {
            setGiftMessage(createOrders);
        }


        String postData = CommonUtils.convertClassToJson(createOrders);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MANAGE_ORDER, context, postData,
                rootUrl, loginResponseListener);
    }

    private void setGiftMessage(CreateOrders createOrders) {
        // Any exception, such as a card with a null item list or an item with a null message, is
        // logged and ends the loop there. Items not yet reached keep their raw newlines, and the
        // order is still sent.
        try {
            List<GiftCard> listcard = createOrders.getGiftCards();

            for (GiftCard card : listcard) {
                List<Item> list = card.getItems();
                for (Item item : list) {
                    // Each real newline becomes the two characters backslash and n, so
                    // "Happy\nDay" with one line break becomes text of the form Happy\nDay.
                    String replace = item.getGiftMessages().replace("\n", "\\n");
                    item.setGiftMessages(replace);
                }
            }

        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
    }


    private static final String SUBMIT_ORDER = "/orders/submit";
    /**
     * POST
     * Submit Orders
     */
    public void submitOrders(Context context, SubmitOrderModel createOrders,
                             ServiceCallBack.ServiceListener loginResponseListener)
            throws BaseException {

        final String serviceUrl = SUBMIT_ORDER;

        final String rootUrl = URLFactory.getRootURL(context, serviceUrl, null);

        // Every payment detail is set to the string "true". An empty list changes nothing, while a
        // null list would throw before any request is made.
        for (int billingDetailsModel = 0; billingDetailsModel < createOrders.getPaymentDetails().size(); billingDetailsModel++) {
            createOrders.getPaymentDetails().get(billingDetailsModel).setValidateBillingAddress
                    ("true");
        }

        String postData = CommonUtils.convertClassToJson(createOrders);
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_MANAGE_ORDER, context, postData, rootUrl, loginResponseListener);
    }


    /**
     * Wraps the user id as {"userId":"..."} for the recent orders POST body.
     */
    private String getRecentOrderPostData(String userID) {
        Map<String, String> map = new HashMap<>();

        map.put("userId",userID);

        return CommonUtils.convertClassToJson(map);
    }

    private String getOrderDetailsPostData(String emailId) {
        Map<String, String> map = new HashMap<>();

        map.put("emailId",emailId);

        return CommonUtils.convertClassToJson(map);
    }


    /**
     * This service is used to find the list of recent orders.
     */
    public void getRecentOrder(Context context,  String userID,
                               ServiceCallBack.ServiceListener loginResponseListener)
            throws BaseException {

        String postData = getRecentOrderPostData(userID);
        String url = "/orders";
        // The query values are fixed: orderType 1, expiryDays -1000, and a page of 50 starting at
        // offset 0.
        String params = "orderType=1&expiryDays=-1000&offset=0&pageSize=50";
        String rootURL = URLFactory.getRootURL(context, url, params);
        // A POST that carries the user id in the body and the fixed paging values in the query.
        execute(context, loginResponseListener, HttpVerb.POST, rootURL, postData,
                CustomCryptoManager.SERVICE_CODE.SERVICE_ORDER_LIST);
    }
}
