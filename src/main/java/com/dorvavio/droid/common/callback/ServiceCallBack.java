/*
 * Adapts a network ResponseListener to a simpler ServiceListener and post-processes successful
 * responses. The response text is decrypted and parsed as JSON. When that JSON holds a
 * reservations array, each entry's date and time are reformatted and the resulting JSON string
 * replaces the response. Failures pass only the response text on, and retries are always declined.
 */
package com.dorvavio.droid.common.callback;

import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.modules.network.internal.ResponseListener;
import com.dorvavio.droid.modules.security.XmlEncryptionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCallBack<T> implements ResponseListener<T> {
    private static final String TAG = ServiceCallBack.class.getSimpleName();

    public interface ServiceListener<T> {
        void onSuccess(T response);

        void onFailure(String response);
    }

    /**
     * Raw type, so the listener receives whatever object onSuccess ends up with; when it is null,
     * both callbacks do nothing.
     */
    private ServiceListener mServiceListener = null;
    /**
     * Returned by getTargetType; stays null when the one-argument constructor is used.
     */
    private Class<T> tClass = null;

    public ServiceCallBack(ServiceListener serviceListener) {
        mServiceListener = serviceListener;
    }

    public ServiceCallBack(ServiceListener serviceListener, Class<T> clazz) {
        mServiceListener = serviceListener;
        tClass = clazz;
    }

    @Override
    public void onFailure(Throwable e, String response) {
        if (mServiceListener != null) {
            mServiceListener.onFailure(response);
        }
    }

    @Override
    public void onSuccess(T response) {
        XmlEncryptionUtils xmlEncryptionUtils = XmlEncryptionUtils.getInstance();
        if (mServiceListener != null) {
            try {
                // Any exception from here on is caught below, and the original response object is
                // then delivered unchanged.
                String jsonString = xmlEncryptionUtils.decrypt(response.toString());
                JSONObject jsonObj = new JSONObject(jsonString);
                if (jsonObj.has("reservations") && jsonObj.get("reservations") instanceof JSONArray) {
                    // Unchecked cast: the listener then gets the reformatted JSON String rather
                    // than an object of the declared type.
                    response = (T) handleResponseForReservation(jsonObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mServiceListener.onSuccess(response);
        }
    }

    @Override
    public void onSuccess(String response) {
        LOG.i(TAG, response);
    }

    @Override
    public boolean onRetry(Throwable e, int retry_count) {
        return false;
    }

    @Override
    public Class<T> getTargetType() {
        return tClass;
    }

    private String handleResponseForReservation(JSONObject responseJson) throws Exception {
        JSONObject reservationJsonInnerObject = null;
        String dateReserved = null;
        String timeReserved = null;
        JSONArray reservationArray = (JSONArray) responseJson.get("reservations");

        if (reservationArray != null && reservationArray.length() > 0) {
            for (int index = 0; index < reservationArray.length(); index++) {
                reservationJsonInnerObject = (JSONObject) reservationArray.get(index);
                dateReserved = reservationJsonInnerObject.getString("dateReserved");
                timeReserved = reservationJsonInnerObject.getString("timeReserved");
                // Dates arrive month first with dashes and are rewritten year first, so MM-dd-yyyy
                // becomes yyyy-MM-dd.
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                Date formatedDate = sdf1.parse(dateReserved);
                sdf1.applyPattern("yyyy-MM-dd");

                // The time is parsed together with its date because this pattern needs both; a
                // timeReserved of 02:30 PM is stored as 14:30:00.
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy hh:mm aa", Locale.US);
                Date formatedTime = sdf2.parse(dateReserved + " " + timeReserved);
                sdf2.applyPattern("HH:mm:ss");

                // Entries are edited in place inside responseJson; a missing key or an unparsable
                // value throws out of the loop.
                reservationJsonInnerObject.put("dateReserved", sdf1.format(formatedDate));
                reservationJsonInnerObject.put("timeReserved", sdf2.format(formatedTime));
            }
        }
        return responseJson.toString();
    }
}
