/*
 * Keeps one Volley RequestQueue for the app. It is created on the first getInstance call; the
 * method is synchronized, so two threads calling it at the same time still create only one queue.
 * Later calls ignore their context. Requests go to the queue through addToRequestQueue.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, used for the requests built outside the
 * framework's network client (the multipart uploads).
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        // The application context keeps the queue from holding on to an activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
