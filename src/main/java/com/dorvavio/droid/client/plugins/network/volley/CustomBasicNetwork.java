/*
 * Times every network call Volley sends through this class and logs the outcome, leaving
 * BasicNetwork's behaviour otherwise unchanged.
 */
package com.dorvavio.droid.client.plugins.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.dorvavio.droid.common.utils.LOG;

/**
 * Volley's BasicNetwork over the given stack, logging each request's URL, status and time.
 */
public class CustomBasicNetwork extends BasicNetwork {

    private static final String TAG = CustomBasicNetwork.class.getSimpleName();

    public CustomBasicNetwork(HttpStack httpStack) {
        super(httpStack);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Taken before the super call, so the logged time covers BasicNetwork's whole request,
        // including any retries it makes internally.
        long start = System.currentTimeMillis();
        try {
            NetworkResponse response = super.performRequest(request);
            LOG.d(TAG, "[" + request.getUrl() + "][" + response.statusCode + "][" + (System.currentTimeMillis() - start) + " ms]");
            return response;
        } catch (VolleyError error) {
            LOG.e(TAG, "[" + request.getUrl() + "][failed after " + (System.currentTimeMillis() - start) + " ms]", error);
            // Rethrown unchanged so Volley still delivers the error to the request's error
            // listener.
            throw error;
        }
    }
}
