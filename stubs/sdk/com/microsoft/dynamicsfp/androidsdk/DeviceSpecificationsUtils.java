// Stand-in for the Microsoft Dynamics Fraud Protection SDK (not the real SDK): collects basic
// device attributes from android.os.Build and the display.
package com.microsoft.dynamicsfp.androidsdk;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

class DeviceSpecificationsUtils {

    private final Context context;
    private final Fingerprints fingerprints;
    private final JSONObject cachedFingerprints;

    DeviceSpecificationsUtils(Context context, Fingerprints fingerprints, JSONObject cachedFingerprints) {
        this.context = context;
        this.fingerprints = fingerprints;
        this.cachedFingerprints = cachedFingerprints;
    }

    void collectDeviceSpecificationsAttributes() {
        fingerprints.addAttribute("manufacturer", Build.MANUFACTURER);
        fingerprints.addAttribute("model", Build.MODEL);
        fingerprints.addAttribute("osVersion", Build.VERSION.RELEASE);
        fingerprints.addAttribute("sdkInt", Build.VERSION.SDK_INT);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        fingerprints.addAttribute("screenWidth", metrics.widthPixels);
        fingerprints.addAttribute("screenHeight", metrics.heightPixels);
        fingerprints.addAttribute("screenDensity", metrics.densityDpi);
        if (cachedFingerprints != null) {
            fingerprints.addAttribute("cached", cachedFingerprints.length() > 0);
        }
    }
}
