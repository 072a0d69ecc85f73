// Stand-in for the Microsoft Dynamics Fraud Protection SDK (not the real SDK): logging.
package com.microsoft.dynamicsfp.androidsdk;

import android.util.Log;

final class DFPLog {

    private static final String TAG = "DFP";

    private DFPLog() {
    }

    static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
