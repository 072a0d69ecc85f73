/*
 * Fetches event content from the /content endpoint with GET requests. Both methods build a query
 * from an optional preview flag, fixed channel and appVersion values, and an events content name.
 * They then pass it to URLFactory.getRootURL and execute with the events service code, and results
 * come back through the listener.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;
import android.text.TextUtils;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

public class EventsService extends TCGBaseService {

    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static  EventsService mEventsService;

    private EventsService() {
        // No Implementation
    }

    public static EventsService getInstance() {
        if (mEventsService == null) {
            mEventsService = new EventsService();
        }
        return mEventsService;
    }

    public void getEventsData(final Context context, final String eventsEndpoint,
                              final ServiceCallBack.ServiceListener listener)
            throws BaseException {
        // With preview on and an endpoint of "upcoming", the query becomes
        // &preview=true&channel=mobileapp&appVersion=2&contentName=events/upcoming. The endpoint
        // is appended exactly as given.
        final String eventsDetailedServiceURL = URLFactory.getRootURL(context,
                "/content", getStaticContentPreviewParam(context) +
                        "&channel=mobileapp&appVersion=2&contentName=events/" + eventsEndpoint);
        execute(context, listener, HttpVerb.GET, eventsDetailedServiceURL, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_EVENTS);
    }

    public void getEventsDetailsData(final Context context, final String eventsEndpoint, final String restaurantNumber,
                                     final ServiceCallBack.ServiceListener listener)
            throws BaseException {
        // TextUtils.isEmpty is true for null and "", so either one drops the restNum parameter,
        // while "123" adds &restNum=123.
        String restaurantParam = TextUtils.isEmpty(restaurantNumber) ? "" : "&restNum=" + restaurantNumber;

        // Here the slash after events is written as %2F, whereas getEventsData uses a literal
        // slash.
        final String eventsDetailedServiceURL = URLFactory.getRootURL(context,
                "/content", getStaticContentPreviewParam(context) +
                        "&channel=mobileapp&appVersion=2&contentName=events%2F" + eventsEndpoint + restaurantParam);
        execute(context, listener, HttpVerb.GET, eventsDetailedServiceURL, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_EVENTS);
    }

    /**
     * The STATIC_CONTENT_PREVIEW preference is read on every call, so a change to it affects the
     * next request.
     */
    private String getStaticContentPreviewParam(Context context) {
        return PreferenceManager.STATIC_CONTENT_PREVIEW.getBooleanValue(context) ?
                "&preview=true" : "";
    }
}
