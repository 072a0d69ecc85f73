// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), not the real SDK:
// only the members the app calls, so its analytics code runs without the vendor library.
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** User attributes kept in memory for the life of the process. */
public final class UserProfile {
    private static final Map<String, Object> ATTRIBUTES = new HashMap<>();

    private UserProfile() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtensionName("UserProfile");
    }

    public static void updateUserAttribute(String name, Object value) {
        synchronized (ATTRIBUTES) {
            ATTRIBUTES.put(name, value);
        }
    }

    /**
     * Answers on the calling thread before returning, with only the stored keys; a null key list
     * gives an empty map, whereas the SDK replies asynchronously.
     */
    public static void getUserAttributes(List<String> keys, AdobeCallback<Map<String, Object>> callback) {
        final Map<String, Object> result = new HashMap<>();
        synchronized (ATTRIBUTES) {
            if (keys != null) {
                for (String key : keys) {
                    if (ATTRIBUTES.containsKey(key)) {
                        result.put(key, ATTRIBUTES.get(key));
                    }
                }
            }
        }
        if (callback != null) {
            callback.call(result);
        }
    }
}
