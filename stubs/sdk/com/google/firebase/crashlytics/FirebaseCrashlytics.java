// Stand-in for Firebase Crashlytics (not the real SDK; the served versions need a newer AndroidX
// than this build): recorded exceptions are written to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * Only writes to the log, so no non-fatal report is kept or sent.
     */
    public void recordException(Throwable throwable) {
        Log.e(TAG, "recorded exception", throwable);
    }
}
