// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), not the real SDK:
// only the members the app calls, so its analytics code runs without the vendor library.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Logs the tracking calls instead of sending them to an Adobe server. */
public final class MobileCore {
    private static final String TAG = "MobileCore";
    private static final List<String> EXTENSIONS = new ArrayList<>();
    private static Application application;
    private static LoggingMode logLevel = LoggingMode.ERROR;
    private static MobilePrivacyStatus privacyStatus = MobilePrivacyStatus.UNKNOWN;
    private static String appId;
    private static String pushIdentifier;
    private static String advertisingIdentifier;

    private MobileCore() {
    }

    /**
     * Only records the name once in a list; no extension is loaded or started as in the SDK.
     */
    static synchronized void registerExtensionName(String name) {
        if (!EXTENSIONS.contains(name)) {
            EXTENSIONS.add(name);
        }
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Calls the callback at once on the calling thread, whereas the SDK calls it later, once
     * startup is done.
     */
    public static void start(AdobeCallback<?> callback) {
        if (callback != null) {
            callback.call(null);
        }
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        privacyStatus = status;
    }

    public static void configureWithAppID(String id) {
        appId = id;
    }

    /** Answers with the identities known here: none, as the SDK does before its first sync. */
    public static void getSdkIdentities(AdobeCallback<String> callback) {
        if (callback != null) {
            callback.call("{\"users\":[]}");
        }
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        if (privacyStatus != MobilePrivacyStatus.OPT_OUT) {
            log("trackAction " + action + " " + contextData);
        }
    }

    public static void trackState(String state, Map<String, String> contextData) {
        if (privacyStatus != MobilePrivacyStatus.OPT_OUT) {
            log("trackState " + state + " " + contextData);
        }
    }

    public static void setPushIdentifier(String token) {
        pushIdentifier = token;
    }

    public static void setAdvertisingIdentifier(String id) {
        advertisingIdentifier = id;
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        log("lifecycleStart");
    }

    public static void lifecyclePause() {
        log("lifecyclePause");
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
    }

    /**
     * Always a fixed text, not the version number the SDK returns.
     */
    public static String extensionVersion() {
        return "stand-in";
    }

    /**
     * Only DEBUG and VERBOSE write anything, so at the default ERROR no tracking or lifecycle call
     * leaves any trace.
     */
    private static void log(String message) {
        if (logLevel == LoggingMode.DEBUG || logLevel == LoggingMode.VERBOSE) {
            Log.d(TAG, message);
        }
    }
}
