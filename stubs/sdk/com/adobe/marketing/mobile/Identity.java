// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), not the real SDK:
// only the members the app calls, so its analytics code runs without the vendor library.
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.Map;

/** Keeps the synced ids in memory; no visitor service, so URLs are returned unchanged. */
public final class Identity {
    private static final Map<String, String> SYNCED_IDS = new HashMap<>();

    private Identity() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtensionName("Identity");
    }

    public static void appendVisitorInfoForURL(String baseURL, AdobeCallback<String> callback) {
        if (callback != null) {
            callback.call(baseURL);
        }
    }

    /**
     * The authentication state is ignored and the ids only go into this map, whereas the SDK sends
     * both to the visitor service.
     */
    public static synchronized void syncIdentifiers(Map<String, String> identifiers,
                                                    VisitorID.AuthenticationState authenticationState) {
        if (identifiers != null) {
            SYNCED_IDS.putAll(identifiers);
        }
    }
}
