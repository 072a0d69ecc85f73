/*
 * Fetches a signed-in user's wine locker messages and marks a single message as read. Both calls
 * take the user id and token from the SingleSignOnModel, which must be non-null. The token always
 * travels in a userToken header. The id goes in the query string for reads and in the JSON body
 * for the read mark. Requests are built with getServiceRequest, with the flag set to true and the
 * header map passed in, then sent through the inherited execute.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;
import com.dorvavio.droid.talrino.util.URLFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MessageService extends TCGBaseService {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static MessageService messageService = null;

    private static final String GET_MESSAGE = "/winelocker/messages";

    public static MessageService getInstance() {
        if (messageService == null) {
            messageService = new MessageService();
        }
        return messageService;
    }

    public void getMessage(Context context, SingleSignOnModel signInModel,
                           ServiceCallBack.ServiceListener loginResponseListener) throws BaseException {

        // A user id of 15 gives the fragment "&userID=15" on the messages endpoint.
        final String serviceUrl = URLFactory.getRootURL(context, GET_MESSAGE,
                "&userID=" + signInModel.getUserID());
        Map<String, String> header = new HashMap<>();
        header.put("userToken", signInModel.getToken());

        // A GET with a null body. Only the header map carries the token.
        execute(context, loginResponseListener,
                getServiceRequest(HttpVerb.GET, serviceUrl, null, context, true, header));
    }


    private static final String MARK_AS_MESSAGE = "/winelocker/message/read";

    public void markAsReadMessage(Context context, int messageID, SingleSignOnModel signInModel,
                                  ServiceCallBack.ServiceListener loginResponseListener) throws BaseException {

        int userID = signInModel.getUserID();
        Calendar calendar = Calendar.getInstance();

        // In this pattern 'T' and 'Z' are quoted, so both are written as literal characters
        // between the date, the time and the end of the string.
        SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String readDate = dateFormat.format(calendar.getTime());

        final String serviceUrl = URLFactory.getRootURL(context, MARK_AS_MESSAGE, null);

        Map<String, String> header = new HashMap<>();
        header.put("userToken", signInModel.getToken());

        String postData = markAsReadPostData(messageID, userID, readDate);
        // A PUT whose JSON body names the message, the user and the read time.
        execute(context, loginResponseListener,
                getServiceRequest(HttpVerb.PUT, serviceUrl, postData, context, true, header));
    }

    /**
     * Produces a flat Gson object, for example {"messageID":3,"userID":15,"readDate":"..."}, with
     * the ids as numbers and the date as a string.
     */
    private String markAsReadPostData(int messageID, int userID, String readDate) {
        JsonObject object = new JsonObject();
        object.addProperty("messageID", messageID);
        object.addProperty("userID", userID);
        object.addProperty("readDate", readDate);
        return object.toString();
    }

}
