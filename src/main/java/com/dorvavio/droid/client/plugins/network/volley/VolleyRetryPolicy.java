/*
 * Extends Volley's default retry policy so a ResponseListener can veto each retry, being told how
 * many retries remain. Without a listener it behaves like DefaultRetryPolicy. Retry counts above
 * MAX_RETRIES are refused by the four-argument constructor.
 */
package com.dorvavio.droid.client.plugins.network.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.dorvavio.droid.modules.network.internal.OCFRetryPolicy;
import com.dorvavio.droid.modules.network.internal.ResponseListener;

/**
 * <p>
 * <b>Retry policy that asks the response listener before each retry</b>
 */
public class VolleyRetryPolicy extends DefaultRetryPolicy {

    public static final int MAX_RETRIES = 3;

    private final int maxNumRetries;
    private final ResponseListener responseListener;

    public VolleyRetryPolicy(OCFRetryPolicy restRetryPolicy, ResponseListener responseListener) {

        super();
        this.responseListener = responseListener;
        this.maxNumRetries=DefaultRetryPolicy.DEFAULT_MAX_RETRIES;

    }

    /**
     * Defaults are a 30000 ms first timeout, 2 retries and backoff 2.0, so attempts time out after
     * 30000, 90000 and 270000 ms.
     */
    public VolleyRetryPolicy(ResponseListener responseListener) {
        this(30000, 2, 2.0F, responseListener);
    }


    public VolleyRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier, ResponseListener responseListener) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        // Checked after super, so any count above 3 throws IllegalArgumentException before the
        // listener is stored.
        if(maxNumRetries > MAX_RETRIES) {
            throw new IllegalArgumentException("Retry count can't exceed MAX_RETRIES which is set to "+MAX_RETRIES);
        }
        this.responseListener = responseListener;
        this.maxNumRetries = maxNumRetries;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        boolean retry = true;
        if(null != responseListener) {
             // Remaining retries are counted before this one: with 2 allowed and none used yet,
             // the listener gets 2. Returning false ends the request with the original error.
             retry = responseListener.onRetry(error,maxNumRetries-getCurrentRetryCount());
            if(retry) {
                super.retry(error);
            } else {
                throw error;
            }
        } else {
            super.retry(error);
        }
    }
}
