package com.dorvavio.droid.modules.analytics;

import android.content.Context;

import com.dorvavio.droid.Client;
import com.dorvavio.droid.OCFFramework;
import com.dorvavio.droid.client.NetworkClient;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.models.response.AppAnalyticsResponse;
import com.dorvavio.droid.modules.network.internal.ResponseListener;
import com.dorvavio.droid.modules.network.internal.ServiceRequest;
import com.dorvavio.droid.modules.network.listener.ServiceResponseListener;

import java.util.Map;

public class AppAnalyticsHelper {

    private static String TAG = AppAnalyticsHelper.class.getSimpleName();
    private static String URI = "BASE URI";

    /**
     * Static helper class; not meant to be instantiated.
     */
    private AppAnalyticsHelper() {

    }

    /**
     * This method used to send the generic analytical trace for applications.
     * @param context
     * @param key                      Key for identify the analytical trace.
     * @param analyticsValue           Trace values like category, action, label, pageName and value.
     * @param serviceResponseListener callback for the service.
     */
    public static void doAnalyticsTraceAction(final Context context, String key,
                                              Map<String, Object> analyticsValue, ServiceResponseListener<AppAnalyticsResponse> serviceResponseListener) {

        // Both the key and the whole value map are written to the info log before the request is
        // built.
        LOG.i(TAG, "[Key = " + key + "] [AnalyticsValue = " + analyticsValue + "]");
        // Todo need to set API URL
        ServiceRequest request = new ServiceRequest.Builder(URI).build();
        // The request carries only the URI; key and analyticsValue are logged but never sent.
        doAnalyticRequest(context, request, serviceResponseListener);

    }

    /**
     *
     * @param context
     * @param key                       Key for identify the analytical trace.
     * @param analyticsValue            Trace values like category, action, label, pageName and value.
     * @param serviceResponseListener   callback for the service.
     */
    public static void doAnalyticsTraceState(final Context context, String key, Map<String, Object> analyticsValue,
                                             ServiceResponseListener<AppAnalyticsResponse> serviceResponseListener) {

        LOG.i(TAG, "[Key = " + key + "] [AnalyticsValue = " + analyticsValue + "]");
        final ServiceRequest request = new ServiceRequest.Builder(URI).build();
        doAnalyticRequest(context, request, serviceResponseListener);

    }

    /**
     * Shared by both trace methods. A BaseException from getting the network client is logged and
     * swallowed, so the listener gets no callback in that case.
     */
    private static void doAnalyticRequest(final Context context, final ServiceRequest request, ServiceResponseListener<AppAnalyticsResponse> serviceResponseListener) {

        try {
            // The cast assumes the framework returns a NetworkClient for Client.NETWORK; anything
            // else throws ClassCastException, which is not caught here.
            final NetworkClient client = (NetworkClient) OCFFramework.getInstance().getClient(Client.NETWORK);
            client.executeAsyncByJSON(context, request, new Response(serviceResponseListener));
        } catch (BaseException e) {
            LOG.e(TAG, e);
        }
    }

    /**
     * Listener class for the server response callback.
     */
    private static class Response implements ResponseListener<AppAnalyticsResponse> {

        /**
         * May be null; every callback checks before forwarding.
         */
        private final ServiceResponseListener<AppAnalyticsResponse> serviceResponseListener;

        public Response(ServiceResponseListener<AppAnalyticsResponse> serviceResponseListener) {
            this.serviceResponseListener = serviceResponseListener;
        }

        /**
         * The error and content are dropped; the caller always receives onFailure(null).
         */
        @Override
        public void onFailure(Throwable error, String content) {
            if (serviceResponseListener != null) {
                serviceResponseListener.onFailure(null);
            }
        }

        @Override
        public void onSuccess(AppAnalyticsResponse response) {
            if (serviceResponseListener != null) {
                serviceResponseListener.onSuccess(response);
            }
        }

        /**
         * Raw string responses are ignored; only the typed onSuccess reaches the caller.
         */
        @Override
        public void onSuccess(String content) {

        }

        /**
         * Tells the network layer which class to map the JSON response into.
         */
        @Override
        public Class<AppAnalyticsResponse> getTargetType() {
            return AppAnalyticsResponse.class;
        }

        /**
         * Returning false means a failed analytics call is never retried.
         */
        @Override
        public boolean onRetry(Throwable throwable, int tryCount) {
            return false;
        }
    }
}
