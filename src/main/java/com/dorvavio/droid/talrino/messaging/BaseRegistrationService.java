/*
 * Requests a push token on the IntentService worker thread, so the blocking getToken call stays
 * off the main thread. Every start intent asks Firebase Instance ID for a token in the "FCM" scope
 * under the sender id the subclass returns. A non-null token goes to sendRegistrationToServer; a
 * null token sends nothing.
 */
package com.dorvavio.droid.talrino.messaging;

import android.app.IntentService;
import android.content.Intent;

import com.dorvavio.droid.common.utils.LOG;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Fetches the push token for the app's sender id and hands it to sendRegistrationToServer.
 */
public abstract class BaseRegistrationService extends IntentService {

    private static final String TAG = BaseRegistrationService.class.getSimpleName();
    private static final String TOKEN_SCOPE = "FCM";

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public BaseRegistrationService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken blocks until it has an answer and can throw, for example on a network
            // failure; any exception lands in the catch below.
            String token = FirebaseInstanceId.getInstance().getToken(getStringDefaultSenderId(), TOKEN_SCOPE);
            if (token != null) {
                sendRegistrationToServer(token);
            }
        } catch (Exception e) {
            // No Firebase app or no Google services: there is no token to send.
            LOG.e(TAG, e);
        }
    }

    /**
     * Stores or sends the new push token.
     */
    public abstract void sendRegistrationToServer(String token);

    /**
     * The push sender id the token is requested for.
     */
    public abstract String getStringDefaultSenderId();
}
