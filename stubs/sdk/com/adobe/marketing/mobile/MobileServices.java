// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), not the real SDK:
// only the members the app calls, so its analytics code runs without the vendor library.
package com.adobe.marketing.mobile;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class MobileServices {
    private MobileServices() {
    }

    /**
     * Only logs the referrer extra, and nothing is sent or kept.
     */
    public static void processReferrer(Context context, Intent intent) {
        Log.d("MobileServices", "referrer: " + (intent == null ? null : intent.getStringExtra("referrer")));
    }
}
