/*
 * Treats every start command as a token refresh, whatever its intent holds. It starts the
 * subclass's registration intent and then stops for that start id, with no token work of its own.
 */
package com.dorvavio.droid.talrino.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Legacy instance-id listener (a plain Service here, as GCM is not on the class path): when the
 * push token is refreshed it starts the app's registration service to fetch and send a new one.
 */
public abstract class CoreInstanceIDListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
        // The intent is built anew by the subclass on each refresh; the started service does the
        // fetching.
        startService(getRegistrationService());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The intent that starts the app's registration service.
     */
    public abstract Intent getRegistrationService();
}
